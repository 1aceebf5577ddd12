/*
 * Shows a fingerprint prompt that starts listening as soon as its view is created, using a compat
 * callback handed to a FingerprintHelper. An error shows a failure label followed by the system's
 * message. A finger that does not match shows a failure text while listening carries on. A match
 * shows success, opens FindActivity only when nextActivityId is "FIND_START_PAGE", and then
 * finishes the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

/**
 * The fingerprint check: each failure is shown, and a match opens the screen that
 * nextActivityId names ("FIND_START_PAGE" is FindActivity).
 */
public class FingerPrintFragment extends BaseFragment {
    private final String nextActivityId;
    private TextView statusText;
    private FingerprintHelper fingerprintHelper;

    public FingerPrintFragment(String nextActivityId) {
        this.nextActivityId = nextActivityId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fingerprint_fragment, container, false);
        statusText = rootView.findViewById(R.id.fingerprint_status_tv);
        fingerprintHelper = new FingerprintHelper(getActivity(), new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                statusText.setText(getString(R.string.fingerprint_failed_reason) + " " + errString);
            }

            @Override
            public void onAuthenticationFailed() {
                statusText.setText(R.string.fingerprint_failed);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                statusText.setText(R.string.fingerprint_success);
                if ("FIND_START_PAGE".equals(nextActivityId)) open(FindActivity.class, null, null);
                // The host activity is finished after any match, whatever nextActivityId holds, so
                // for other ids the screen just closes.
                getActivity().finish();
            }
        });
        // Listening restarts with each view creation, and the helper cancels its own earlier
        // request first.
        fingerprintHelper.startListening();
        return rootView;
    }
}
