/*
 * Shows one lecture week's students with their attendance state and lets the user set a new state
 * through a dialog. It can also start VirtualBeaconService with a beacon item fetched for the
 * lecture. Every request goes through BaseFragment's post with lectureParams(lectureItem). A state
 * change reloads the list through refresh, so the rows show what the server now holds.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Service.VirtualBeaconService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.RemoteVirtualtem;

import org.json.JSONObject;

import java.util.Map;

/**
 * The students of one lecture week and their attendance. A tap offers the states and changes the
 * student's; the beacon button starts phone-to-phone attendance with the lecture's beacon item.
 */
public class StudentListFragment extends BaseFragment {
    private final LectureItem lectureItem;
    private ListView listView;

    /**
     * lectureItem supplies the request parameters, the title and the extra handed back in goBack.
     */
    public StudentListFragment(LectureItem lectureItem) {
        this.lectureItem = lectureItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.student_list_fragment, container, false);
        listView = rootView.findViewById(R.id.list_fragment_lv);
        ((TextView) rootView.findViewById(R.id.student_list_lecture_tv)).setText(
                getString(R.string.lecture_week_title, lectureItem.lectureName, lectureItem.lectureWeek));
        rootView.findViewById(R.id.student_list_beacon_btn).setOnClickListener(v -> startBeacon());
        refresh();
        return rootView;
    }

    public void refresh() {
        // ready stays false from the request until showRows has run in the reply callback.
        ready = false;
        post(ApiConfig.baseUrl + "/api/pro/selectStudentList.do", lectureParams(lectureItem), reply -> {
            showRows(listView, reply.getJSONArray("value"),
                    row -> row.getString("student_nm") + " (" + row.optString("student_no") + ")\n"
                            + LocalizedText.getAttendStateName(getContext(), row.getInt("attend_state_cd")),
                    this::chooseState);
            ready = true;
        });
    }

    /**
     * Offers states 1 to 8; the chosen one is sent and the list reloaded.
     */
    private void chooseState(final JSONObject student) {
        String[] states = new String[8];
        // Labels are built in code order, index 0 holding state 1, so the dialog position lines up
        // with the code sent below.
        for (int i = 0; i < states.length; i++) states[i] = LocalizedText.getAttendStateName(getContext(), i + 1);
        new AlertDialog.Builder(getContext())
                .setTitle(student.optString("student_nm"))
                .setItems(states, (dialog, which) -> {
                    Map<String, String> params = lectureParams(lectureItem);
                    params.put("student_no", student.optString("student_no"));
                    // which is zero-based: tapping the third entry (which 2) sends attend_state_cd
                    // 3, so the eight entries cover codes 1 to 8.
                    params.put("attend_state_cd", String.valueOf(which + 1));
                    // The callback ignores reply and reloads the whole list.
                    post(ApiConfig.baseUrl + "/api/pro/updateAttendState.do", params, reply -> refresh());
                })
                .show();
    }

    private void startBeacon() {
        post(ApiConfig.baseUrl + "/api/pro/selectBeaconItem.do", lectureParams(lectureItem), reply -> {
            JSONObject value = reply.getJSONObject("value");
            RemoteVirtualtem beacon = new RemoteVirtualtem();
            // Missing fields fall back to the opt defaults: an empty id, a duration of 0 and a
            // power level of 0.
            beacon.itemId = value.optString("item_id");
            beacon.durationMillis = value.optLong("duration_millis");
            beacon.txPowerLevel = value.optInt("tx_power_level");
            Intent intent = new Intent(getContext(), VirtualBeaconService.class);
            // The beacon travels as an Intent extra under REMOTE_BEACON_DATA, which putExtra
            // accepts only because RemoteVirtualtem is Parcelable or Serializable.
            intent.putExtra("REMOTE_BEACON_DATA", beacon);
            getContext().startService(intent);
        });
    }

    public void goBack() {
        // Returns to the week's lecture list, passing lectureItem back under LECTURE_DATA.
        leaveFor(LectureListForWeekActivity.class, "LECTURE_DATA", lectureItem);
    }
}
