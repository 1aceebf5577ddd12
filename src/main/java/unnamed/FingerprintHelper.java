/*
 * Starts a fingerprint request through the compat manager for an activity, with no crypto object
 * and no handler, and sends every result to the given callback.
 */
package unnamed;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Listens for a fingerprint on behalf of a screen and reports to its callback.
 */
public class FingerprintHelper {
    private final Activity activity;
    private final FingerprintManagerCompat.AuthenticationCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(Activity activity, FingerprintManagerCompat.AuthenticationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startListening() {
        // Cancelling the previous signal first means at most one request from this helper runs
        // when startListening is called again.
        if (cancellationSignal != null) cancellationSignal.cancel();
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(activity).authenticate(null, 0, cancellationSignal, callback, null);
    }
}
