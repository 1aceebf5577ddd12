/*
 * Loads the students' objections when the view is created and on refresh(), with no request
 * parameters, and shows each one as a formatted row. describe() builds that row text and is also
 * used by ObjectionViewFragment for its header, so both screens word an objection the same way. A
 * tap copies the row's number, names, week, state codes and process flag into an ObjectionItem and
 * opens ObjectionViewActivity with it under "OBJECTION_DATA". goBack() leaves for
 * MyLectureListActivity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.ObjectionViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ObjectionItem;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The students' objections to their attendance in the professor's lectures.
 */
public class ObjectionListFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        refresh();
        return rootView;
    }

    public void refresh() {
        // ready stays false until the rows are shown.
        ready = false;
        post(ApiConfig.baseUrl + "/api/pro/selectObjectionList.do", new HashMap<>(), reply -> {
            showRows(listView, reply.getJSONArray("value"), row -> describe(getContext(), row),
                    row -> {
                        ObjectionItem objection = new ObjectionItem();
                        // getInt throws if objection_no is absent, while the other fields fall
                        // back to 0 or "".
                        objection.objectionNo = row.getInt("objection_no");
                        objection.studentName = row.optString("student_nm");
                        objection.lectureName = row.optString("lecture_nm");
                        objection.lectureWeek = row.optInt("lecture_week");
                        objection.attendState = row.optInt("attend_state_cd");
                        objection.claimState = row.optInt("claim_state_cd");
                        objection.processYn = row.optString("process_yn");
                        open(ObjectionViewActivity.class, "OBJECTION_DATA", objection);
                    });
            ready = true;
        });
    }

    /**
     * The student, lecture, week, recorded and claimed states and whether it is decided.
     */
    static String describe(Context context, JSONObject objection) {
        // The recorded and claimed states go through the same code-to-name lookup. The status
        // reads as processed only for an exact "Y", so "y", "N" or a missing flag all read as
        // waiting.
        return context.getString(R.string.objection_row, objection.optString("student_nm"), objection.optString("lecture_nm"),
                objection.optInt("lecture_week"),
                LocalizedText.getAttendStateName(context, objection.optInt("attend_state_cd")),
                LocalizedText.getAttendStateName(context, objection.optInt("claim_state_cd")),
                context.getString("Y".equals(objection.optString("process_yn")) ? R.string.objection_processed : R.string.objection_waiting));
    }

    public void goBack() {
        leaveFor(MyLectureListActivity.class, null, null);
    }
}
