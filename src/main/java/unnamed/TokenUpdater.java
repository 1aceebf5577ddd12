/*
 * Sends a professor number and a push token, with an HMAC from AppUtils, as a form POST through
 * Volley, and records the outcome in the default SharedPreferences. The constructor reloads
 * AppPrefs first. update then runs asynchronously, and only a reply whose JSON result is 1 saves
 * the token in LoginSession and sets the flag true.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a push token for a professor number. On success the token becomes the saved one and
 * sentTokenToServer is set; otherwise the flag is cleared.
 */
public class TokenUpdater {
    private final Context context;

    public TokenUpdater(Context context) {
        // Keeps the application context, so the request callbacks never hold a caller's activity.
        this.context = context.getApplicationContext();
        // Points AppConfig.SERVER_URL, which the caller reads next for update(), at the stored
        // server, also in a process that no screen has started.
        AppPrefs.getInstance(this.context).reload();
    }

    public void update(String serverUrl, final String profNum, final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, serverUrl + "/api/pro/updatePushToken.do",
                response -> {
                    boolean sent = false;
                    try {
                        // Any other result, an unparsable body or a network error leaves sent
                        // false, which clears the flag.
                        sent = new JSONObject(response).optInt("result") == 1;
                    } catch (Exception e) {
                        DebugLog.logInfo("토큰 등록 응답 오류 : " + e.getMessage());
                    }
                    // The token is saved before the flag is set, so a true flag always has its
                    // token stored.
                    if (sent) LoginSession.getInstance(context).setSavedToken(token);
                    setSent(sent);
                },
                error -> setSent(false)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("prof_num", profNum);
                params.put("push_token", token);
                params.put("hmac", AppUtils.getHmac());
                return params;
            }
        };
        // Each call builds a new request queue.
        Volley.newRequestQueue(context).add(request);
    }

    private void setSent(boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", sent).apply();
    }
}
