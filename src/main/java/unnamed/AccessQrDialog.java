/*
 * Runs a QR check-in as a dialog in one of two modes chosen at construction. With a QR code it
 * shows a progress view, posts the code and the user's details to the server's check-in endpoint,
 * and turns the JSON reply into a survey screen, a logout or an on-screen result. Without one it
 * shows an animated prompt, and OK waits half a second through resultHandler. After that pause it
 * either starts fingerprint authentication, which first sets up Android keystore keys and an AES
 * cipher for FingerprintAuthenticator, or tells the dismiss listener and closes. The five layout
 * visibilities form the dialog's state, and the steps switch them between the input, progress,
 * fingerprint and result screens.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SurveyActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.AccessUserInfoItem;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

/**
 * Receives FingerprintAuthenticator's outcome through onFallbackToInput and onAuthFailed;
 * startFingerprint passes this dialog in as the callback when authentication starts.
 */
public class AccessQrDialog extends BaseDialog implements FingerprintAuthenticator.FingerprintCallback {
    private TextView resultMessageTv;
    private LinearLayout processLayout, resultLayout, inputLayout, progressLayout;
    private ImageView resultIv, animeImage, fingerprintIcon;
    private Button inputCancelButton, inputOkButton, closeButton;
    private DismissListener dismissListener;
    /**
     * The constructor's context. Later code casts it to Activity to open the security settings and
     * to finish the host after a logout, so it must be an Activity for those paths.
     */
    private Context context;
    private String qrCode;
    /**
     * setupKeystore fills cipher, keyStore and keyGenerator. createKey and initCipher read
     * keyStore and keyGenerator, so both depend on setupKeystore having run first, which
     * startFingerprint arranges.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Set in startFingerprint; setupKeystore fetches the same service into a local of the same
     * name instead of using this field.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Wraps the cipher after initCipher has run; startFingerprint hands it to
     * FingerprintAuthenticator.authenticate.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private LinearLayout fingerprintLayout;
    private TextView fingerprintText;
    /**
     * Stays null until startFingerprint creates it, which is why every cancel call checks it
     * first.
     */
    private FingerprintAuthenticator fingerprintAuth;
    /**
     * The constructor sets it, and the request parameters read it when the request is built.
     */
    public AccessUserInfoItem userInfo;
    /**
     * Limits initCipher to a single delete-and-retry per dialog instance. Once true it stays true,
     * so a later key failure skips the deletion and goes straight to generating a replacement key.
     */
    private boolean keyInvalidationRetried = false;

    /**
     * notifyAndDismiss calls it just before the dialog closes on the input path; nothing is called
     * if no listener is set.
     */
    public interface DismissListener {
        public void onFinished();
    }

    /**
     * Starts the check-in request from inside the constructor when qrCode is non-empty, so
     * userInfo and qrCode are assigned before initViews runs.
     */
    public AccessQrDialog(Context context, String qrCode, AccessUserInfoItem userInfo) {
        super(context);
        // Must come before setContentView in initViews, since Android accepts window features only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.userInfo = userInfo;
        this.context = context;
        this.qrCode = qrCode;
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent, so the root's own layout params are dropped and the dialog
        // window decides its size.
        View dialogView = LayoutInflater.from(this.getContext()).inflate(R.layout.access_qr_dialog, null);

        resultMessageTv = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_result_message_tv);
        processLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_dialog_process_ll);
        resultLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_dialog_result_ll);
        inputLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_qr_inner_input_ll);
        progressLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_qr_inner_progress_ll);
        resultIv = (ImageView) dialogView.findViewById(R.id.attendance_check_dialog_result_iv);
        animeImage = (ImageView) dialogView.findViewById(R.id.attendance_check_qr_anime_iv);
        inputCancelButton = (Button) dialogView.findViewById(R.id.attendance_check_qr_input_cancel_btn);
        inputOkButton = (Button) dialogView.findViewById(R.id.attendance_check_qr_input_ok_btn);
        closeButton = (Button) dialogView.findViewById(R.id.attendance_check_dialog_close_btn);

        //지문인식 관련 뷰
        fingerprintLayout = dialogView.findViewById(R.id.fingerprint_check_dialog_process_ll);
        fingerprintIcon = (ImageView) dialogView.findViewById(R.id.fingerprint_icon_attend_iv);
        fingerprintText = (TextView) dialogView.findViewById(R.id.fingerprint_text_attend_tv);

        setContentView(dialogView);

        // Chooses the mode. A non-empty qrCode sends the check-in at once while the progress view
        // shows; a null or empty one shows the input prompt and waits for OK.
        if (!TextUtils.isEmpty(qrCode)) {
            processLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            AppPrefs.getInstance(this.getContext()).reload();
            // The endpoint is the reloaded server URL with "/api/checkin" appended directly, with
            // no separator added.
            String apiUrl = AppPrefs.getInstance(this.getContext()).getServerUrl() + "/api/checkin";
            postCheckin(apiUrl, qrCode);
        }

        else {
            inputOkButton.setOnClickListener((view) -> onInputOkClicked(view));
            inputCancelButton.setOnClickListener((view) -> onCancelClicked(view));
            // Glide plays the animated QR drawable into the image view through a drawable target.
            DrawableImageViewTarget target = new DrawableImageViewTarget(animeImage);
            Glide.with(this.getContext()).load(R.drawable.qr_anime).into(target);
        }

        // Registered in both modes; showServerResult later swaps in onErrorCloseClicked, which
        // also just dismisses.
        closeButton.setOnClickListener((view) -> onCloseClicked(view));
    }

    private void onInputOkClicked(View v) {
        // Posts message 0 with a 500 ms delay. resultHandler then chooses between fingerprint and
        // closing, so OK never closes the dialog synchronously.
        resultHandler.sendEmptyMessageDelayed(0, 500L);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Part of the FingerprintCallback contract, and also called directly by startFingerprint when
     * the device is below Android M or has no usable fingerprint hardware. It restores the
     * input-mode visibilities, then notifies the listener and closes, the same end as when the
     * fingerprint option is off.
     */
    @Override
    public void onFallbackToInput() {
        processLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        fingerprintLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        notifyAndDismiss();
    }

    /**
     * Only logs the failure and changes no layout, so the fingerprint view stays on screen.
     */
    @Override
    public void onAuthFailed() {
        DebugLog.logInfo("지문 인식 실패2.");
    }

    /**
     * Gets the Android keystore, an AES key generator bound to it and an AES/CBC/PKCS7 cipher, and
     * turns any lookup failure into a RuntimeException. It then requires a secure lock screen and
     * at least one enrolled fingerprint. If either is missing it shows a non-cancellable alert
     * whose button opens the system security settings and dismisses this dialog, and it returns
     * before any key is made. NewApi is suppressed because its only caller checks for Android M
     * first.
     */
    @SuppressLint("NewApi")
    private void setupKeystore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);

        // The secure keyguard (PIN, pattern or password) is checked first because keys that
        // require user authentication can only be created while one is set.
        if (!keyguardManager.isKeyguardSecure()) {
            // Show a message that the user hasn't set up a lock screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(context.getString(R.string.dialog_tag));
            builder.setMessage(context.getString(R.string.fingerprint_not_locked));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //액티비티 이동
                            ((Activity)context).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                            // Dismisses this QR dialog as well; the alert closes on its own after
                            // the button press.
                            dismiss();
                        }
                    }
            );
            builder.show();
            return;
        }

        try {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                //지문 기능에 등록이 되어 있지 않을 때
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(context.getString(R.string.dialog_tag));
                builder.setMessage(context.getString(R.string.fingerprint_not_registration));
                builder.setCancelable(false);
                builder.setPositiveButton(
                        context.getString(R.string.close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //액티비티 이동
                                ((Activity)context).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                                dismiss();
                            }
                        }
                );
                builder.show();
                return;
            }
        } catch (SecurityException e) {
            // Raised when the fingerprint permission is missing at call time; this alert only
            // offers closing the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle(context.getString(R.string.dialog_tag));
            builder.setMessage(context.getString(R.string.fingerprint_permission_rejected));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    }
            );
            builder.show();
        }

        // Creates two keys: default_key, which a newly enrolled fingerprint invalidates on Android
        // N and later, and key_not_invalidated, which survives that. startFingerprint then uses
        // only default_key.
        createKey("default_key", true);
        createKey("key_not_invalidated", false);
    }

    /**
     * Generates an AES key under keyName for encryption and decryption in CBC mode with PKCS7
     * padding, usable only after the user authenticates. Checked keystore and parameter errors
     * become a RuntimeException that propagates out of setupKeystore.
     */
    @SuppressLint("NewApi")
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            // Loading with null opens the Android keystore, which takes no password stream; a
            // KeyStore must be loaded before use.
            keyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // setInvalidatedByBiometricEnrollment exists only from Android N, so on M the flag is
            // skipped and the platform default applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            // The generator stores the key in the Android keystore under keyName. The returned key
            // object is not kept, because initCipher reads it back by name.
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException
                exc) {
            throw new RuntimeException(exc);
        }
    }


    /**
     * Puts cipher into encrypt mode with the key named keyName. It returns false only when that
     * key is permanently invalidated, and true on every other handled path, including the one that
     * only shows a toast. A missing key is generated on the spot without a user-authentication
     * requirement. On a keystore or key error the entry is deleted once and the method recurses.
     * For example, an InvalidKeyException sets keyInvalidationRetried and deletes the entry, and
     * the second call then finds no key and generates one.
     */
    @SuppressLint("NewApi")
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            // getKey needs a loaded store, so the load happens on every call, recursive retries
            // included.
            keyStore.load(null);

            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);

            // A null key means no entry under keyName, for instance right after the retry path
            // deleted it.
            if (key == null) {
                try {
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }

                    keyGenerator.init(builder.build());
                    // Generation errors are only logged and leave key null.
                    key = keyGenerator.generateKey();
                } catch (Exception e) {
                    DebugLog.logInfo("failed to make secret key : " + e.getMessage());
                }
            }

            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (CertificateException
                | IOException
                | NoSuchAlgorithmException e) {
            // Load and algorithm failures are not retried; they surface as a RuntimeException.
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (KeyStoreException
                | InvalidKeyException
                | UnrecoverableKeyException e) {
            // key를 가져오거나 사용하지 못하면 키를 한 번 삭제해 보고
            // 키 생성에 재시도한다.
            try {
                // The recursive call runs with the flag already set, so a second failure there
                // cannot recurse again.
                if (!keyInvalidationRetried) {
                    keyInvalidationRetried = true;
                    keyStore.deleteEntry(keyName);
                    return initCipher(cipher, keyName);
                }
                // After the one retry, a new key is generated under keyName and the cipher is
                // initialised with it directly.
                SecretKey secretKey = null;
                try {
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }

                    keyGenerator.init(builder.build());
                    secretKey = keyGenerator.generateKey();
                } catch (Exception ee) {
                    DebugLog.logInfo("failed to make secret key : " + ee.getMessage());
                }
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                return true;
            } catch (KeyStoreException | InvalidKeyException e1) {
                Toast.makeText(getContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
                return true;
            }
        }
    }

    /**
     * Stores the wrapper that startFingerprint later passes to authenticate.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    /**
     * Calls the listener first and then dismisses, so the listener runs while the dialog is still
     * showing.
     */
    private void notifyAndDismiss() {
        if (dismissListener != null) {
            dismissListener.onFinished();
        }
        dismiss();
    }

    /**
     * Moves the dialog to fingerprint authentication, picking the path by device state. Below
     * Android M or without detected hardware it falls back to input mode; without the permission
     * it shows a toast and leaves the screen unchanged; with no enrolled fingerprint it shows an
     * alert that closes the dialog. Otherwise it shows the fingerprint view, prepares the keystore
     * and the default_key cipher, and starts FingerprintAuthenticator with this dialog as
     * callback.
     */
    private void startFingerprint() {
        // FingerprintManager and checkSelfPermission exist only from Android M, so older devices
        // never reach them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onFallbackToInput();
        }
        else {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "No Fingerprint Permission", Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    fingerprintManager = context.getSystemService(FingerprintManager.class);
                } catch(Exception e){
                    Toast.makeText(getContext(), "No Fingerprint Hardware", Toast.LENGTH_SHORT).show();
                    onFallbackToInput();
                }

                // Checks the field, so a null service and a missing sensor both lead to the input
                // fallback.
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    if(!fingerprintManager.hasEnrolledFingerprints()){
                        // This happens when no fingerprints are registered.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                        builder.setCancelable(false);
                        builder.setTitle(context.getString(R.string.dialog_tag));
                        builder.setMessage(context.getString(R.string.fingerprint_not_registration));
                        builder.setPositiveButton(
                                context.getString(R.string.close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss();
                                    }
                                }
                        );
                        builder.show();
                        return;
                    } else {
                        fingerprintLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        processLayout.setVisibility(View.GONE);

                        // Order matters: setupKeystore creates the cipher and keys that initCipher
                        // and the CryptoObject below use.
                        setupKeystore();
                        initCipher(cipher, "default_key");
                        setCryptoObject(new FingerprintManager.CryptoObject(cipher));

                        // The authenticator gets the icon and text views to update, and this
                        // dialog to receive onFallbackToInput and onAuthFailed.
                        fingerprintAuth = new FingerprintAuthenticator(fingerprintManager, fingerprintIcon, fingerprintText, this);
                        if (cipher != null) {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    fingerprintAuth.authenticate(cryptoObject);
                                }
                            } catch (Exception e) {
                                DebugLog.logInfo("fingerprint exception : " + e.getMessage());
                            }
                        }
                    }
                } else {
                    onFallbackToInput();
                }
            }
        }
    }

    /**
     * A running authentication is cancelled when a dismiss listener is registered, and in onStop
     * when the dialog is dismissed.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(fingerprintAuth != null)
                    fingerprintAuth.cancel();
            }
        } catch (Exception e) {
            DebugLog.logInfo("fingerprint exception : " + e.getMessage());
        }
        super.setOnDismissListener(listener);
    }

    @Override
    protected void onStop() {
        if (fingerprintAuth != null) fingerprintAuth.cancel();
        super.onStop();
    }

    /**
     * Switches to the result screen and acts on the server code. For 1, the value string is parsed
     * as JSON, and its last_building and last_check_time go to the survey screen, with empty
     * strings when they are absent. The survey screen starts as a fresh task before this dialog is
     * dismissed, and a parse failure is only logged. Any other code shows a red failure mark with
     * the localized message for value.
     */
    private void showServerResult(int resultCode, String value) {
        fingerprintLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        processLayout.setVisibility(View.GONE);

        if (resultCode == 1) {
            try {
                JSONObject result = new JSONObject(value);
                Intent i = new Intent(getContext(), SurveyActivity.class);
                i.putExtra("IS_FORCE_RESULT", true);
                i.putExtra("FORCE_LOCATION", result.optString("last_building"));
                i.putExtra("FORCE_DATE", result.optString("last_check_time"));
                // CLEAR_TASK only works together with NEW_TASK; together they clear the current
                // task so the survey screen becomes its only activity.
                i.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getContext().startActivity(i);
                this.dismiss();
            } catch (Exception e) {
                DebugLog.logInfo("failed to parse json : " + e.getMessage());
            }
            showResult(
                    R.drawable.check_green, context.getString(R.string.access_result_ok));
        }

        else {
            showResult(
                    R.drawable.x_red,
                    context.getString(R.string.access_result_failed)
                            + " " + LocalizedText.getErrorMessage(value, this.getContext()));
            closeButton.setOnClickListener((view) -> onErrorCloseClicked(view));
        }
    }

    private void onErrorCloseClicked(View v) {
        dismiss();
    }

    /**
     * Sends a form-encoded POST through Volley, with the response going to handleResponse and any
     * error to onNetworkError. Volley delivers both on the main thread, so they may update views
     * directly.
     */
    private void postCheckin(String url, String qrCode) {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                (response) -> handleResponse(response),
                (error) -> onNetworkError(error)) {
            @Override
            protected Map<String, String> getParams() {
                // Parameters are built when the request is sent, from this dialog's userInfo;
                // user_type is always "P".
                Map<String, String> pMap = new HashMap<>();
                pMap.put("user_name", userInfo.userName);
                pMap.put("user_key", userInfo.userKey);
                pMap.put("user_dept_name", userInfo.userDeptName);
                pMap.put("user_type", "P");
                pMap.put("user_phone", userInfo.userPhone);
                // qrCode here is the method parameter captured by the anonymous request, which
                // holds the same value as the field.
                pMap.put("qr_code", qrCode);
                pMap.put("user_temp_yn", userInfo.userTempYn);
                pMap.put("visit_purpose", userInfo.visitPurpose);
                pMap.put("visit_place", userInfo.visitPlace);
                pMap.put("out_yn", userInfo.outYn);
                pMap.put("corona_yn", userInfo.coronaYn);
                return pMap;
            }
        };
        // Uses the inherited retry policy and request queue.
        request.setRetryPolicy(getRetryPolicy());
        getRequestQueue().add(request);
    }

    /**
     * Reads the reply's result code. For 1 the value field goes on to showServerResult. For 0, an
     * invalid-token or wrong-phone message code ends the session, and any other non-empty code
     * shows its localized message. A result of 0 with no message code, or any other number,
     * matches nothing and leaves the screen as it is.
     */
    private void handleResponse(String response) {
        // Empty responses are dropped silently and leave the progress view on screen. Unparsable
        // JSON, including a missing "result" key, shows the network error.
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                // getInt also accepts a numeric string, so {"result":"1"} is handled like
                // {"result":1}.
                int resultCode = json.getInt("result");
                String resultMessageCode = json.optString("result_msg_cd");
                switch (resultCode) {
                    case 1:
                        String value = json.optString("value");
                        showServerResult(resultCode, value);
                        break;
                    case 0:
                        if (!TextUtils.isEmpty(resultMessageCode)) {
                            // These two codes mean the session can't continue: the dialog closes,
                            // a toast names the reason, the login is cleared and the login screen
                            // replaces the whole task.
                            if ("error.api.tokeninvalid".equalsIgnoreCase(resultMessageCode)
                                    || "error.api.incorrect_phone".equalsIgnoreCase(resultMessageCode)
                                    ) {
                                this.dismiss();
                                Toast.makeText(this.getContext(),
                                        LocalizedText.getErrorMessage(resultMessageCode, this.getContext()),
                                        Toast.LENGTH_SHORT)
                                        .show();
                                LoginSession.getInstance(this.getContext()).logout();
                                Intent loginIntent = new Intent(getContext(), LoginActivity.class);
                                loginIntent.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The login screen starts in a new cleared task, and the host
                                // activity is finished as well; the cast needs the constructor's
                                // context to be an Activity.
                                this.getContext().startActivity(loginIntent);
                                ((Activity) context).finish();
                            }else {
                                showResult(R.drawable.x_red, LocalizedText.getErrorMessage(resultMessageCode, this.getContext()));
                            }
                        }
                        break;
                } // case문 Bracket
            }
        } catch (Exception e) {
            onNetworkError(null);
        }
    }

    /**
     * Bound to the looper of the thread that builds the dialog, normally the main thread, so its
     * delayed message runs there and may touch views.
     */
    final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //여기서 이제 지문인식에 대한 옵션에 대해서 체크하고, 해야할 상황인 경우 지문 인식창을 띄워줌.
            String isFingerprint = AppPrefs.getInstance(getContext()).getFingerprintYn();
            // Only a stored value of Y, in any case, turns fingerprint on; null, empty or anything
            // else closes the dialog through notifyAndDismiss.
            if(!TextUtils.isEmpty(isFingerprint) && isFingerprint.equalsIgnoreCase("Y")){
                //여기서 지문인식 시작
                startFingerprint();
            }else{
                processLayout.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                fingerprintLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                notifyAndDismiss();
            }
        } // handleMessage Bracket
    }; // Handler Bracket

    /**
     * The VolleyError is ignored, so every network or unparsable-reply failure routed here shows
     * the same network_error text. getErrorMessage returns that text unchanged unless it equals
     * one of its codes.
     */
    private void onNetworkError(VolleyError error) {
        showResult(
                R.drawable.x_red,
                LocalizedText.getErrorMessage(
                        context.getString(R.string.network_error),
                        this.getContext()));
    }

    /**
     * Hides the process view and shows the result view, with the given icon above the current
     * local time, two line breaks and then the message.
     */
    private void showResult(int iconId, String message) {
        processLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        // A new formatter is made on every call, because SimpleDateFormat is not thread-safe; the
        // pattern gives 24-hour time to the second.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        resultIv.setImageResource(iconId);
        resultMessageTv.setText(sdf.format(new Date()) + "\n\n" + message);
    }
}
