/*
 * Fetches the professor's lectures with the term parameters when the view is created and on
 * refresh(), and lists them. Each row shows the lecture name, then on a second line the localized
 * type and the start and end times joined by " ~ ". A tap converts the row to a LectureItem and
 * opens LectureListForWeekActivity with it under "LECTURE_DATA".
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

/**
 * The professor's lectures of the current term; a tap opens that lecture's weeks.
 */
public class MyLectureListFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        refresh();
        return rootView;
    }

    public void refresh() {
        // ready is false while the request runs and is set true only after the rows are shown.
        ready = false;
        post(ApiConfig.baseUrl + "/api/pro/selectMyLectureList.do", termParams(), reply -> {
            showRows(listView, reply.getJSONArray("value"),
                    row -> row.getString("lecture_nm") + "\n" + LocalizedText.getLectureTypeName(getContext(), row.optString("lecture_type"))
                            + " " + formatTime(row.optString("start_time")) + " ~ " + formatTime(row.optString("end_time")),
                    row -> open(LectureListForWeekActivity.class, "LECTURE_DATA", toLectureItem(row)));
            ready = true;
        });
    }
}
