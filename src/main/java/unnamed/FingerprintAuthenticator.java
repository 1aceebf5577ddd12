/*
 * Wraps platform FingerprintManager authentication (API 23+) for a dialog that owns the icon and
 * text views. authenticate() makes a fresh CancellationSignal and starts the request with this
 * object as its callback, and cancel() stops that request. A match and a hard error both call
 * onFallbackToInput. A finger that does not match calls onAuthFailed while the system keeps
 * listening.
 */
package unnamed;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

/**
 * Runs one fingerprint authentication for a dialog, showing its progress in the dialog's icon and
 * text. A match or an error hands back to the dialog's input step; a failed try is reported and
 * the reader keeps listening.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {
    public interface FingerprintCallback {
        void onFallbackToInput();

        void onAuthFailed();
    }

    private final FingerprintManager fingerprintManager;
    private final ImageView icon;
    private final TextView text;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(FingerprintManager fingerprintManager, ImageView icon, TextView text, FingerprintCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.text = text;
        this.callback = callback;
    }

    public void authenticate(FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is made for every call because a cancelled signal stays cancelled. cancel()
        // always acts on the latest one.
        cancellationSignal = new CancellationSignal();
        text.setText(R.string.fingerprint_request);
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public void cancel() {
        // Before the first authenticate() the signal is null, so cancel() does nothing.
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // errString comes from the system and is shown unchanged. Any error ends the request,
        // including the one the system reports after cancel().
        text.setText(errString);
        callback.onFallbackToInput();
    }

    @Override
    public void onAuthenticationFailed() {
        icon.setImageResource(R.drawable.x_red);
        text.setText(R.string.fingerprint_failed);
        callback.onAuthFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        icon.setImageResource(R.drawable.check_green);
        text.setText(R.string.fingerprint_success);
        callback.onFallbackToInput();
    }
}
