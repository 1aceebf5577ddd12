package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

/**
 * Stored settings that outlive a login: the server that lists the universities, the chosen
 * university's URLs, the device key, the push key and the fingerprint flag.
 */
public class AppPrefs {
    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        reload();
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    /**
     * Points AppConfig.SERVER_URL at the stored server again.
     */
    public void reload() {
        AppConfig.SERVER_URL = getServerUrl();
    }

    public String getServerUrl() {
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
        return getFingerprintFlag();
    }

    public void setFingerprintFlag(String flag) {
        prefs.edit().putString("fingerprint_yn", flag).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
        reload();
    }
}
