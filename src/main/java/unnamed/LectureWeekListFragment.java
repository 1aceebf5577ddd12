/*
 * Loads one lecture's weeks when the view is created and on refresh(), and shows one text row per
 * week. Each row shows the week number, the date and the attend, late and absent counts; a missing
 * count shows as 0 through optInt. Tapping a row turns it into a LectureItem, copies the parent
 * lecture's name onto it and opens LectureStudentListActivity with it under "LECTURE_DATA".
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;

/**
 * The weeks of one lecture with their dates and attendance counts; a tap opens that week's
 * students.
 */
public class LectureWeekListFragment extends BaseFragment {
    private final LectureItem lectureItem;
    private ListView listView;

    public LectureWeekListFragment(LectureItem lectureItem) {
        this.lectureItem = lectureItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        refresh();
        return rootView;
    }

    public void refresh() {
        // ready is cleared before the request and set only in the reply handler, after the rows
        // are in place.
        ready = false;
        post(ApiConfig.baseUrl + "/api/pro/selectLectureWeekList.do", lectureParams(lectureItem), reply -> {
            showRows(listView, reply.getJSONArray("value"),
                    row -> getString(R.string.week_row, row.getInt("lecture_week"), row.optString("lecture_date"),
                            row.optInt("attend_cnt"), row.optInt("late_cnt"), row.optInt("absent_cnt")),
                    row -> {
                        LectureItem week = toLectureItem(row);
                        // The name is copied from the lecture passed in rather than read from the
                        // week row.
                        week.lectureName = lectureItem.lectureName;
                        open(LectureStudentListActivity.class, "LECTURE_DATA", week);
                    });
            ready = true;
        });
    }

    public void goBack() {
        leaveFor(MyLectureListActivity.class, null, null);
    }
}
