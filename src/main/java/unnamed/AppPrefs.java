/*
 * Wraps one SharedPreferences file and mirrors part of it into AppConfig's static fields. Every
 * instance reloads when it is built, and each setter of a mirrored value applies its edit and then
 * calls reload, so AppConfig matches storage as soon as the call returns. The university URLs,
 * device key, push key and fingerprint flag are only stored here; this class never writes them to
 * ApiConfig.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import org.json.JSONObject;

/**
 * Stored settings: the server that lists the universities, which outlives a logout, and the chosen
 * university's URLs, the device key, the push key, the fingerprint flag and the login reply's
 * values for AppConfig, which a logout empties.
 */
public class AppPrefs {
    /**
     * These are both the stored keys and, by position, the AppConfig fields that reload fills;
     * reordering the array swaps those fields.
     */
    private static final String[] LOGIN_KEYS = {"contact_number", "kakao_story_link", "web_service_name", "rooted_device_allowed"};

    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        // Only the application context is kept, so an instance does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        reload();
    }

    /**
     * Not a shared instance: each call builds a new wrapper and re-runs reload, which overwrites
     * AppConfig from storage.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    /**
     * Points AppConfig.SERVER_URL at the stored server again and puts the stored login values back
     * into AppConfig.
     */
    public void reload() {
        // SharedPreferences reads see the in-memory values, so edits just made with apply are
        // already visible here.
        AppConfig.SERVER_URL = getServerUrl();
        AppConfig.contactNumber = prefs.getString(LOGIN_KEYS[0], "");
        AppConfig.kakaoStoryLink = prefs.getString(LOGIN_KEYS[1], "");
        AppConfig.webServiceName = prefs.getString(LOGIN_KEYS[2], "");
        AppConfig.rootedDeviceAllowed = prefs.getString(LOGIN_KEYS[3], "");
    }

    public String getServerUrl() {
        // Falls back to the default_server_url resource when nothing is stored.
        return prefs.getString("server_url", context.getString(R.string.default_server_url));
    }

    public void setServerUrl(String url) {
        prefs.edit().putString("server_url", url).apply();
        reload();
    }

    public String getBaseUrl() {
        return prefs.getString("base_url", "");
    }

    public String getApiUrl() {
        return prefs.getString("api_url", "");
    }

    public String getUnivName() {
        return prefs.getString("univ_name", "");
    }

    public void setUniv(String univName, String baseUrl, String apiUrl) {
        // The three values go into one edit and are applied together; nothing is copied into
        // ApiConfig here.
        prefs.edit().putString("univ_name", univName).putString("base_url", baseUrl).putString("api_url", apiUrl).apply();
    }

    public String getDeviceKey() {
        return prefs.getString("device_key", "");
    }

    public void setDeviceKey(String deviceKey) {
        prefs.edit().putString("device_key", deviceKey).apply();
    }

    public String getPushKey() {
        return prefs.getString("push_key", "");
    }

    public void setPushKey(String pushKey) {
        prefs.edit().putString("push_key", pushKey).apply();
    }

    public String getFingerprintFlag() {
        return prefs.getString("fingerprint_yn", "");
    }

    public String getFingerprintYn() {
        // The same stored value as getFingerprintFlag, under a second name.
        return getFingerprintFlag();
    }

    public void setFingerprintFlag(String flag) {
        prefs.edit().putString("fingerprint_yn", flag).apply();
    }

    /**
     * Keeps the login reply's contact number, KakaoStory link, web service name and rooted-device
     * setting, and hands them to AppConfig.
     */
    public void setLoginValues(JSONObject value) {
        SharedPreferences.Editor editor = prefs.edit();
        // optString stores an empty string for a key the reply lacks, replacing any earlier value.
        for (String key : LOGIN_KEYS) editor.putString(key, value.optString(key));
        editor.apply();
        reload();
    }

    /**
     * Empties every setting but the server URL.
     */
    public void clear() {
        // getServerUrl is read while the edit is still being built, before clear takes effect, so
        // the current server is written back; when none was stored, the default is now stored
        // explicitly.
        prefs.edit().clear().putString("server_url", getServerUrl()).apply();
        // After the clear, reload empties the four login values in AppConfig.
        reload();
    }
}
