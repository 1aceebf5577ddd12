/*
 * Collects the check-in survey and, once every question is answered, stores the answers with the
 * session's user details in the inherited accessUserInfo field before the scanner opens. onCreate
 * inflates the form into mainContainer, fills the user line from LoginSession and binds the three
 * answer groups and two text fields. scan() then checks them, builds one AccessUserInfoItem and
 * starts the scan. The last check-in line appears only when the opening intent carries
 * IS_FORCE_RESULT.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.AccessUserInfoItem;
import com.google.zxing.integration.android.IntentIntegrator;

import unnamed.LoginSession;

/**
 * The check-in survey: the user's details from the session, the health and visit questions, and
 * the scan button that starts the QR scanner for request code 2. BaseFragmentActivity then posts
 * the scanned code with these answers. After a check-in it shows the last building and time.
 */
public class SurveyActivity extends BaseFragmentActivity {
    /**
     * Each group's radio buttons carry their answer in their view tag, which answer() reads.
     */
    private RadioGroup tempGroup, coronaGroup, outGroup;
    private EditText purposeInput, placeInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.menu_access_record));
        // Inflating with mainContainer as root attaches the form, so content is the container and
        // the lookups below search the whole form.
        View content = getLayoutInflater().inflate(R.layout.survey_activity, mainContainer);

        LoginSession session = LoginSession.getInstance(this);
        ((TextView) content.findViewById(R.id.survey_user_tv)).setText(getString(R.string.survey_user,
                session.getUserName(), session.getUserKey(), session.getDeptName(), session.getPhoneNumber()));

        TextView lastCheckin = content.findViewById(R.id.survey_last_checkin_tv);
        // Without IS_FORCE_RESULT the line is hidden rather than left blank; with it,
        // FORCE_LOCATION and FORCE_DATE fill the format.
        if (getIntent().getBooleanExtra("IS_FORCE_RESULT", false)) {
            lastCheckin.setText(getString(R.string.survey_last_checkin,
                    getIntent().getStringExtra("FORCE_LOCATION"), getIntent().getStringExtra("FORCE_DATE")));
        } else {
            lastCheckin.setVisibility(View.GONE);
        }

        tempGroup = content.findViewById(R.id.survey_temp_rg);
        coronaGroup = content.findViewById(R.id.survey_corona_rg);
        outGroup = content.findViewById(R.id.survey_out_rg);
        purposeInput = content.findViewById(R.id.survey_purpose_et);
        placeInput = content.findViewById(R.id.survey_place_et);
        content.findViewById(R.id.survey_scan_btn).setOnClickListener(v -> scan());
    }

    /**
     * Returns the checked button's tag as text, which becomes the value that is posted, or null
     * when nothing in the group is checked (id -1).
     */
    private static String answer(RadioGroup group) {
        int checked = group.getCheckedRadioButtonId();
        if (checked == -1) return null;
        return group.findViewById(checked).getTag().toString();
    }

    private void scan() {
        String temp = answer(tempGroup), corona = answer(coronaGroup), out = answer(outGroup);
        // Trimming first means input made only of spaces counts as unanswered.
        String purpose = purposeInput.getText().toString().trim(), place = placeInput.getText().toString().trim();
        // Any missing answer stops here with a toast, so accessUserInfo keeps its earlier value
        // and no scan starts.
        if (temp == null || corona == null || out == null || TextUtils.isEmpty(purpose) || TextUtils.isEmpty(place)) {
            Toast.makeText(this, getString(R.string.survey_unanswered), Toast.LENGTH_SHORT).show();
            return;
        }

        // The user fields are read from the session again at scan time, not taken from the line
        // shown in onCreate.
        LoginSession session = LoginSession.getInstance(this);
        AccessUserInfoItem info = new AccessUserInfoItem();
        info.userName = session.getUserName();
        info.userKey = session.getUserKey();
        info.userDeptName = session.getDeptName();
        info.userPhone = session.getPhoneNumber();
        info.userTempYn = temp;
        info.coronaYn = corona;
        info.outYn = out;
        info.visitPurpose = purpose;
        info.visitPlace = place;
        // Set before the scanner starts, because the result for request code 2 arrives later and
        // reads this field.
        accessUserInfo = info;

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomQRReaderActivity.class);
        integrator.setRequestCode(2);
        // Portrait lock and silent scans reach CustomQRReaderActivity through the integrator's
        // intent.
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }
}
