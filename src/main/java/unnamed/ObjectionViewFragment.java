/*
 * Shows one objection, fetched by its number, and lets the professor decide it. refresh() posts
 * objection_no and fills the views with the shared row text from ObjectionListFragment.describe,
 * the student's reason and any earlier answer. The accept and reject buttons post the same number
 * with process code "A" or "R" and the answer as typed, then leave for
 * LectureObjectionListActivity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureObjectionListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ObjectionItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One objection with the student's reason; the professor accepts ("A") or rejects ("R") it with a
 * short answer.
 */
public class ObjectionViewFragment extends BaseFragment {
    private final ObjectionItem objectionItem;
    private TextView infoText, reasonText;
    private EditText answerInput;

    public ObjectionViewFragment(ObjectionItem objectionItem) {
        this.objectionItem = objectionItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.objection_view_fragment, container, false);
        infoText = rootView.findViewById(R.id.objection_info_tv);
        reasonText = rootView.findViewById(R.id.objection_reason_tv);
        answerInput = rootView.findViewById(R.id.objection_answer_et);
        rootView.findViewById(R.id.objection_accept_btn).setOnClickListener(v -> decide("A"));
        rootView.findViewById(R.id.objection_reject_btn).setOnClickListener(v -> decide("R"));
        refresh();
        return rootView;
    }

    private Map<String, String> objectionParams() {
        Map<String, String> params = new HashMap<>();
        // Each call builds a new map, so decide() can add keys without touching later requests.
        params.put("objection_no", String.valueOf(objectionItem.objectionNo));
        return params;
    }

    public void refresh() {
        post(ApiConfig.baseUrl + "/api/pro/selectObjectionDetail.do", objectionParams(), reply -> {
            JSONObject value = reply.getJSONObject("value");
            infoText.setText(ObjectionListFragment.describe(getContext(), value));
            reasonText.setText(value.optString("reason"));
            // A stored answer is put back into the input, so a second decision sends it again
            // unless it is edited.
            answerInput.setText(value.optString("answer"));
        });
    }

    private void decide(String processCode) {
        Map<String, String> params = objectionParams();
        params.put("process_cd", processCode);
        // The answer is neither trimmed nor checked, so an empty one is sent as "".
        params.put("answer", answerInput.getText().toString());
        post(ApiConfig.baseUrl + "/api/pro/updateObjection.do", params, reply -> handleBack());
    }

    public void handleBack() {
        // Also called once the server replies to a decision.
        leaveFor(LectureObjectionListActivity.class, null, null);
    }
}
