/*
 * Shows one notice fetched from the server by its number, and lets the professor delete it.
 * refresh() posts notice_no and fills the title, lecture, date, content and file name from the
 * reply's value object; optString gives "" for any missing field. Deleting posts the same number
 * and, once the server replies, leaves for NoticeListActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.NoticeItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One notice: title, lecture, date, text and attachment name; the professor can delete it.
 */
public class NoticeDetailFragment extends BaseFragment {
    /**
     * Not final, because refresh() replaces it, and both requests read their number from this
     * field.
     */
    private NoticeItem noticeItem;
    private TextView titleText, lectureText, dateText, contentText, fileText;

    public NoticeDetailFragment(NoticeItem noticeItem) {
        this.noticeItem = noticeItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notice_detail_fragment, container, false);
        titleText = rootView.findViewById(R.id.notice_title_tv);
        lectureText = rootView.findViewById(R.id.notice_lecture_tv);
        dateText = rootView.findViewById(R.id.notice_date_tv);
        contentText = rootView.findViewById(R.id.notice_content_tv);
        fileText = rootView.findViewById(R.id.notice_file_tv);
        rootView.findViewById(R.id.notice_delete_btn).setOnClickListener(v -> delete());
        refresh(noticeItem);
        return rootView;
    }

    private Map<String, String> noticeParams() {
        Map<String, String> params = new HashMap<>();
        params.put("notice_no", String.valueOf(noticeItem.noticeNo));
        return params;
    }

    public void refresh(NoticeItem item) {
        // The item is set before the request so that noticeParams() sends the new notice's number.
        noticeItem = item;
        // ready stays false until the fields are filled.
        ready = false;
        post(ApiConfig.baseUrl + "/api/pro/selectNoticeDetail.do", noticeParams(), reply -> {
            JSONObject value = reply.getJSONObject("value");
            titleText.setText(value.optString("title"));
            lectureText.setText(value.optString("lecture_nm"));
            dateText.setText(value.optString("reg_date"));
            contentText.setText(value.optString("content"));
            fileText.setText(value.optString("file_name"));
            ready = true;
        });
    }

    private void delete() {
        // No confirmation is asked: the delete is posted on the first tap.
        post(ApiConfig.baseUrl + "/api/pro/deleteNotice.do", noticeParams(), reply -> goBack());
    }

    public void goBack() {
        leaveFor(NoticeListActivity.class, null, null);
    }
}
