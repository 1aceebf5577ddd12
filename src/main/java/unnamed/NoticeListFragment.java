/*
 * Loads the professor's notices when the view is created and on refresh(), one row per notice: the
 * title, then the lecture name and registration date. Tapping a row copies its number, title,
 * lecture and date into a NoticeItem and opens NoticeViewActivity with it under "NOTICE_DATA". The
 * write button opens NoticeWriteActivity, and goBack() leaves for MyLectureListActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeWriteActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.NoticeItem;

import java.util.HashMap;

/**
 * The professor's notices, newest first; a tap opens one, the write button a new one.
 */
public class NoticeListFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        rootView.findViewById(R.id.notice_write_btn).setOnClickListener(v -> open(NoticeWriteActivity.class, null, null));
        refresh();
        return rootView;
    }

    public void refresh() {
        ready = false;
        // No parameters are sent, so the reply alone decides which notices appear and in what
        // order.
        post(ApiConfig.baseUrl + "/api/pro/selectNoticeList.do", new HashMap<>(), reply -> {
            showRows(listView, reply.getJSONArray("value"),
                    row -> row.getString("title") + "\n" + row.optString("lecture_nm") + " | " + row.optString("reg_date"),
                    row -> {
                        NoticeItem notice = new NoticeItem();
                        // getInt throws if notice_no is missing or not a number, while the other
                        // fields fall back to "".
                        notice.noticeNo = row.getInt("notice_no");
                        notice.title = row.optString("title");
                        notice.lectureName = row.optString("lecture_nm");
                        notice.regDate = row.optString("reg_date");
                        open(NoticeViewActivity.class, "NOTICE_DATA", notice);
                    });
            ready = true;
        });
    }

    public void goBack() {
        leaveFor(MyLectureListActivity.class, null, null);
    }
}
