/*
 * Signs a professor in from a view that shows the chosen university, a button to pick another, and
 * id and password fields. login() checks the fields, picks a device key, fetches the push token
 * and posts them along with the OS release and model. The reply's value object fills LoginSession,
 * AppPrefs and the static ApiConfig fields, then the fragment leaves for FindActivity. onResume
 * rereads the university name, so it updates on return from SelectUnivActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SelectUnivActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The professor's login: id and password, sent to the chosen university's API. A successful login
 * stores the session, card data and settings, then opens FindActivity.
 */
public class LoginFragment extends BaseFragment {
    private TextView univName;
    private EditText idInput;
    private EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.login_fragment, container, false);
        univName = rootView.findViewById(R.id.login_univ_name_tv);
        idInput = rootView.findViewById(R.id.login_id_et);
        passwordInput = rootView.findViewById(R.id.login_pwd_et);
        rootView.findViewById(R.id.login_select_univ_btn).setOnClickListener(v -> startActivity(new Intent(getContext(), SelectUnivActivity.class)));
        rootView.findViewById(R.id.login_btn).setOnClickListener(v -> login());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        univName.setText(AppPrefs.getInstance(getContext()).getUnivName());
    }

    private void login() {
        // The id is trimmed, but the password is sent exactly as typed, spaces included.
        String userId = idInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // Empty fields stop here with a toast and no request.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), getString(R.string.msg_input_id_pwd), Toast.LENGTH_SHORT).show();
            return;
        }

        final AppPrefs appPrefs = AppPrefs.getInstance(getContext());
        // A stored device key is reused, otherwise a random UUID is made. The new key is saved
        // only after a successful login, so a failed try makes a new one next time.
        final String deviceKey = TextUtils.isEmpty(appPrefs.getDeviceKey()) ? UUID.randomUUID().toString() : appPrefs.getDeviceKey();
        final String pushKey = FirebaseInstanceId.getInstance().getToken();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("user_pwd", password);
        params.put("device_key", deviceKey);
        params.put("push_key", pushKey);
        params.put("mobile_os", Build.VERSION.RELEASE);
        params.put("mobile_model", Build.MODEL);
        // This request goes to ApiConfig.apiUrl, while the other screens post to
        // ApiConfig.baseUrl.
        post(ApiConfig.apiUrl + "/api/pro/login.do", params, reply -> {
            JSONObject value = reply.getJSONObject("value");
            LoginSession session = LoginSession.getInstance(getContext());
            session.setToken(value.optString("token"));
            session.setUserName(value.optString("user_nm"));
            session.setUserNo(value.optString("user_no"));
            // For user_no 1234 the stored key is "21234".
            session.setUserKey("2" + value.optString("user_no")); // as the card screen stores it
            session.setDeptName(value.optString("dept_nm"));
            session.setPhoneNumber(value.optString("phone_number"));
            session.setQrCode(value.optString("qr_code"));
            session.setNfcCardKey(value.optString("nfc_card_key"));

            // The push key and fingerprint flag go both to AppPrefs and to the ApiConfig statics,
            // so readers of either see the new values. The whole value object is also passed to
            // setLoginValues.
            appPrefs.setDeviceKey(deviceKey);
            appPrefs.setPushKey(pushKey);
            appPrefs.setFingerprintFlag(value.optString("fingerprint_yn"));
            ApiConfig.pushKey = pushKey;
            ApiConfig.fingerprintFlag = value.optString("fingerprint_yn");
            appPrefs.setLoginValues(value);

            leaveFor(FindActivity.class, null, null);
        });
    }
}
