/*
 * Starts the app. It loads server settings from AppPrefs into the static ApiConfig, records the
 * Bluetooth state, and on each resume checks Bluetooth, location services and runtime permissions.
 * It then either opens the login screen or sends a token refresh. The server's answer comes back
 * as numbered messages to the handler, which opens PadActivity, runs a fingerprint check, shows an
 * error or a network dialog, or closes the screen. The handler's message numbers act as the
 * protocol between the request callbacks, the fingerprint callback and the UI, and
 * permissionRequested ties the permission result to later onResume calls.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.BluetoothHelper;
import unnamed.LocalizedText;
import unnamed.FingerprintHelper;
import unnamed.LoginSession;
import unnamed.SessionManager;

public class IntroActivity extends BaseFragmentActivity {

    /**
     * Set to this in onCreate; the handler and the token callbacks use it for toasts, intents and
     * the login session.
     */
    private Context activityContext;

    /**
     * The splash stays visible unless checkLocationService finds permissions missing, when it is
     * swapped for the permission introduction below.
     */
    private RelativeLayout splashLayout;

    private LinearLayout permissionIntroLayout;
    private Button permissionIntroButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //failed
                case 0:

                    // obj is the result_msg_cd from updateToken; an empty code shows nothing and
                    // leaves the splash on screen.
                    String resultCode = (String) msg.obj;

                    if(!TextUtils.isEmpty(resultCode)) {

                        Toast.makeText(activityContext, LocalizedText.getErrorMessage(resultCode, activityContext), Toast.LENGTH_SHORT).show();

                        //token invalid
                        if (resultCode.equalsIgnoreCase("error.api.tokeninvalid")) {
                            LoginSession.getInstance(activityContext).clearSession();
                            Intent i = new Intent(activityContext, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                        }
                    }

                    break;

                //success
                case 1:

                    // fingerprintFlag was loaded from AppPrefs in loadApiConfig; only "Y", in any
                    // letter case, adds the fingerprint step, and an empty or other value goes
                    // straight to PadActivity.
                    if(TextUtils.isEmpty(ApiConfig.fingerprintFlag) == false && ApiConfig.fingerprintFlag.equalsIgnoreCase("Y")) {
                        //check fingerprint
                        requestFingerprintCheck();
                    } else {

                        // Same navigation as openPadActivity: CLEAR_TOP with SINGLE_TOP reuses a
                        // PadActivity already in the task instead of stacking a new one, and
                        // finish drops this screen.
                        Intent intent = new Intent(getActivityContext(), PadActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();


                    }

                    break;

                case 2:
                    // Reached when updateToken gets result 2, with obj set to "error"; the toast
                    // shows when obj is non-empty, and the screen closes either way.
                    String resultCodeError = (String) msg.obj;

                    if(!TextUtils.isEmpty(resultCodeError)) {
                        Toast.makeText(activityContext, LocalizedText.getErrorMessage(resultCodeError, activityContext), Toast.LENGTH_SHORT).show();
                    }

                    finish();
                    break;

                //fingerprint
                case 3 :

                    // Below Android 9 (API 28) the check is handed to FingerPrintCheckActivity;
                    // from API 28 it runs on this screen through FingerprintHelper.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        startFingerPrintCheck("FIND_START_PAGE");
                    } else {
                        FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                super.onAuthenticationError(errorCode, errString);
                                // A permanent lockout shows the too-many-tries dialog. A cancel
                                // opens the retry dialog (message 5). Any other code falls back
                                // to the fingerprint activity (message 6). Messages are sent
                                // 500 ms later, with errString as obj.
                                switch (errorCode){
                                    case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                                        showAlertDialog(getString(R.string.dialog_tag), getString(R.string.fingerprint_many_try), false, true);
                                        break;
                                    case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                                        handler.sendMessageDelayed(Message.obtain(handler, 5, errString), 500);
                                        break;
                                    default:
                                        handler.sendMessageDelayed(Message.obtain(handler, 6, errString), 500);
                                        break;
                                }
                            }

                            @Override
                            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                openPadActivity();
                            }

                            // A non-matching finger posts no message, so the screen keeps waiting
                            // instead of leaving the start flow.
                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                            }
                        };

                        // Kept in the field because the retry button of message 5 restarts
                        // listening on this same helper; message 5 is only sent from this
                        // callback, so the field is set by then.
                        fingerprintHelper = new FingerprintHelper(IntroActivity.this, authenticationCallback);
                        fingerprintHelper.startListening();
                    }
                    break;

                case 5 :
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
                    // msg.obj is the errString from the cancel callback, shown after the fixed
                    // reason text.
                    builder.setMessage(getString(R.string.fingerprint_failed_reason) + " " + msg.obj);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fingerprintHelper.startListening();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                    break;

                case 6:
                    // Any fingerprint error other than permanent lockout or cancel moves the check
                    // to the separate fingerprint activity.
                    startFingerPrintCheck("FIND_START_PAGE");
                    break;

                // network error
                case 4 :
                    // Posted at once when a response body cannot be parsed, and after 1 s when the
                    // request itself fails.
                    showAlertDialog(getString(R.string.dialog_tag), getString(R.string.network_error), true, true);
                    break;

                // Any message number without its own case closes the screen, for example an
                // unexpected server result from updateToken.
                default: finish(); break;
            }
        }
    };

    private FingerprintHelper fingerprintHelper;

    /**
     * Set true on the first non-empty permission result. After that, requestRequiredPermissions
     * does nothing and onResume no longer restarts the start sequence.
     */
    private boolean permissionRequested;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestRequiredPermissions.
     */
    private final int REQ_CODE_REQUIRED_PERMISSIONS = 181818;
    /**
     * Every entry must be granted: hasRequiredPermissions counts them, and
     * onRequestPermissionsResult closes the screen on any denial.
     */
    private String[] requiredPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityContext = this;

        setContentView(R.layout.intro);
        // Runs before onResume, whose token request reads ApiConfig.apiUrl.
        loadApiConfig();

        splashLayout = (RelativeLayout) findViewById(R.id.splash_intro_rl);

        permissionIntroLayout = (LinearLayout) findViewById(R.id.runtime_permission_introduce_ll);
        permissionIntroButton = (Button) findViewById(R.id.runtime_permission_introduce_btn);
        permissionIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRequiredPermissions();
            }
        });

        // Stores only whether Bluetooth was on when the screen was created.
        if(BluetoothHelper.getInstance().isEnabled()) {
            SessionManager.getInstance(this).setBluetoothEnabled(true);
        } else {
            SessionManager.getInstance(this).setBluetoothEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isBluetoothReady is false only when Bluetooth is off and the device reports no support,
        // so only then does this dialog appear, and its button closes the screen.
        if(!isBluetoothReady()) {
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activityContext);
            alertDialog.setCancelable(false);
            alertDialog.setTitle(getString(R.string.dialog_tag));
            alertDialog.setMessage(getString(R.string.bluetooth_init_failed));
            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    return;
                }
            });

            // No dialog is shown once the activity is finishing.
            if(isFinishing() == false) {
                alertDialog.show();
            }
        } else if (!permissionRequested) {
            // Once the permission result was handled, that result went on with the start, and
            // the onResume that follows it must not start it again.
            //check GPS Permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 location services and runtime permissions are checked first, while
                // older releases go straight on. Returning from the location settings screen
                // resumes the activity, so this check runs again.
                checkLocationService();
            } else {
                continueStart();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQ_CODE_REQUIRED_PERMISSIONS: {
                // An interrupted request gives an empty grant array: nothing was decided, so the
                // introduction stays and its button asks again.
                if (grantResults.length == 0) break;
                // Only the first full answer proceeds. For example, results [granted, granted,
                // denied, granted, granted] stop at index 2 with a toast and finish.
                if(!permissionRequested) {
                    permissionRequested = true;

                    for(int idx=0; idx<grantResults.length; idx++) {
                        if(grantResults[idx] != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(activityContext, getString(R.string.reject_permission_error), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }

                    // All five are granted. The onResume that follows sees permissionRequested and
                    // starts nothing more.
                    continueStart();
                }
            }
        }
    }

    private void loadApiConfig() {
        AppPrefs appPrefs = AppPrefs.getInstance(getActivityContext());

        // iconUrl is built from the stored baseUrl, so it follows whatever base URL AppPrefs
        // holds; kakaoUrl and defaultFlag are fixed values, not read from preferences.
        ApiConfig.baseUrl = appPrefs.getBaseUrl();
        ApiConfig.apiUrl = appPrefs.getApiUrl();
        ApiConfig.iconUrl = ApiConfig.baseUrl + "/sacApp/images/icon.png";
        ApiConfig.kakaoUrl = "http://channel.example/_exampleChannel";
        ApiConfig.pushKey = appPrefs.getPushKey();
        ApiConfig.fingerprintFlag = appPrefs.getFingerprintFlag();
        ApiConfig.defaultFlag = "N";

    }

    /**
     * Used when fingerprint authentication succeeds on API 28 and later.
     */
    private void openPadActivity() {
        Intent intent = new Intent(getActivityContext(), PadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * nextId is sent as NEXT_ACTIVITY_ID, and both callers pass "FIND_START_PAGE". This screen
     * finishes, so back from the fingerprint screen does not come here.
     */
    private void startFingerPrintCheck(String nextId) {

        Intent intent = new Intent(this, FingerPrintCheckActivity.class);
        intent.putExtra("NEXT_ACTIVITY_ID", nextId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    private boolean hasRequiredPermissions() {
        // Below API 23 permissions are granted at install time, so the answer is true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Counts granted entries and returns true only when every one is granted; for example, 4
        // of 5 granted gives 4 != 5 and false.
        int permissionCount = 0;

        for(int idx=0; idx<requiredPermissions.length; idx++) {
            if(ContextCompat.checkSelfPermission(this, requiredPermissions[idx]) == PackageManager.PERMISSION_GRANTED) {
                permissionCount++;
            }
        }

        if(permissionCount == requiredPermissions.length) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * With a complete saved login, the token is refreshed and the handler picks the next screen;
     * without one, the login screen opens and this one finishes.
     */
    private void continueStart() {

        if(hasSavedLogin()) {
            updateToken(this);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private boolean hasSavedLogin() {
        LoginSession session = LoginSession.getInstance(this);
        String userName = session.getUserName();
        String userToken = session.getToken();
        String userNo = session.getUserNo();
        String deviceKey = AppPrefs.getInstance(getActivityContext()).getDeviceKey();

        // All four values must be non-empty. A missing device key alone, for example, sends the
        // user to login even with a saved token.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userToken) || TextUtils.isEmpty(userNo) || TextUtils.isEmpty(deviceKey)) {
            return false;
        } else {
            return true;
        }
    }

    private void requestRequiredPermissions() {
        // Does nothing below API 23 or once a permission result has been handled, so later taps on
        // the introduction button do not ask again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) {
            requestPermissions(requiredPermissions, REQ_CODE_REQUIRED_PERMISSIONS);
        }
    }

    private void checkLocationService() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // The dialog appears only when both the GPS and network providers are off and either
        // AppUtils.isLocationSupported is true or the device runs API 26 or later.
        if ((AppUtils.isLocationSupported() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            showLocationDisabledDialog();
        } else {
            if(hasRequiredPermissions()) {
                continueStart();
            } else {
                if(hasRequiredPermissions()) {
                    continueStart();
                } else {
                    // Permissions are missing: the splash is replaced by the introduction, whose
                    // button calls requestRequiredPermissions.
                    splashLayout.setVisibility(View.GONE);
                    permissionIntroLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showLocationDisabledDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.dialog_tag));
        alertDialog.setMessage(getString(R.string.turnoff_gps_feature));
        alertDialog.setCancelable(false);
        // Retry repeats the whole check, so the dialog comes back while both providers stay off.
        alertDialog.setPositiveButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationService();
            }
        });
        alertDialog.setNeutralButton(getString(R.string.pref_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opening settings leaves this activity. Coming back resumes it, and onResume runs
                // the location check again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton(getString(R.string.close_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        if(!isFinishing()) {
            alertDialog.show();
        }
    }

    private boolean isBluetoothReady() {
        // Returns true when Bluetooth is on; when it is off, returns whether the device supports
        // it.
        if(!BluetoothHelper.getInstance().isEnabled()) {
            return BluetoothHelper.getInstance().isSupported();
        } else {
            return true;
        }
    }

    /*****************************************************
    * Biometric policy
    * **************************************************/
    private void requestFingerprintCheck() {
        // The fingerprint step runs through message 3 of the handler, where the choice by API
        // level is made.
        handler.sendEmptyMessage(3);
    }

    /*******************************************************
    * Backgroud process
    * *****************************************************/
    /**
     * 토큰기반 사용자 로그인
     */
    private synchronized void updateToken(final Context context) {
        // A result of 1 stores the new token, user name and user number, then posts success after
        // 1 s. A result of 0 posts result_msg_cd. Any other result is posted with its own value as
        // the message code. An empty body posts nothing; one that fails to parse, or a result of 1
        // without a value, posts the network error.
        StringRequest req = new StringRequest(Request.Method.POST, ApiConfig.apiUrl + "/api/pro/updateToken.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject responseObject = new JSONObject(response);

                        // optInt gives 0 when "result" is missing or not a number, so such a body
                        // takes the case-0 path. There optString gives "" for a missing
                        // result_msg_cd, and message 0 then shows nothing.
                        int resultCode = responseObject.optInt("result");
                        JSONObject valueObject = responseObject.optJSONObject("value");

                        switch (resultCode) {
                            case 1:
                                //token
                                String token = valueObject.optString("token");

                                String userName = valueObject.optString("user_nm");

                                //user no
                                String userNo = valueObject.optString("user_no");

                                LoginSession session = LoginSession.getInstance(activityContext);
                                session.setToken(token);
                                session.setUserName(userName);
                                session.setUserNo(userNo);

                                // The session already holds the new token, user name and user
                                // number when message 1 arrives, so later screens and starts read
                                // the refreshed values.
                                handler.sendEmptyMessageDelayed(resultCode, 1000);
                                break;
                            case 0:
                                String resultErrorCode = responseObject.optString("result_msg_cd");
                                handler.sendMessage(Message.obtain(handler, resultCode, resultErrorCode));
                                break;
                            default:
                                handler.sendMessage(Message.obtain(handler, resultCode, "error"));
                                break;
                        }
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(4);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request, for example no connection or a timeout, shows the network
                // dialog after 1 s.
                handler.sendEmptyMessageDelayed(4, 1000);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // The token is read from LoginSession when the request body is built, so it is the
                // saved token that hasSavedLogin checked. An HMAC, OS release, device model, app
                // version code and locale are sent with it.
                Map<String, String> params = new HashMap<String, String>();

                LoginSession session = LoginSession.getInstance(context);

                params.put("token", session.getToken());
                params.put("hmac", AppUtils.getHmac());

                params.put("mobile_os", Build.VERSION.RELEASE);
                params.put("mobile_model", Build.MODEL);
                params.put("app_version", String.valueOf(AppUtils.getAppVersionCode(getActivityContext())));
                params.put("locale", AppUtils.getLocale(getActivityContext()));

                return params;
            }
        };

        // retryPolicy and requestQueue are not declared in this class and come from the base
        // activity; the request runs asynchronously and its outcome reaches the handler.
        req.setRetryPolicy(retryPolicy);
        requestQueue.add(req);
    }
}
