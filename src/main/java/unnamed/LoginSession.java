/*
 * Keeps the login session as strings in the private SharedPreferences file "session2", opened
 * through the application context. Every getter returns "" for an unset key. Every setter writes
 * at once with apply(), which saves in the background. getInstance builds a new wrapper on each
 * call, and all wrappers read the same file, so a value set through one is seen by the others.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login session: the professor's token, name and number, and the card data (department,
 * phone, photo, QR code, NFC card key). The professor number is the user number.
 */
public class LoginSession {
    private final SharedPreferences prefs;

    private LoginSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session2", Context.MODE_PRIVATE);
    }

    public static LoginSession getInstance(Context context) {
        return new LoginSession(context);
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * logout and clearSession both call this, so each removes every key, saved_token included.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }

    public void logout() {
        clear();
    }

    public void clearSession() {
        clear();
    }

    public String getToken() { return get("token"); }
    public void setToken(String token) { put("token", token); }

    public String getUserName() { return get("user_name"); }
    public void setUserName(String userName) { put("user_name", userName); }

    public String getUserNo() { return get("user_no"); }
    public void setUserNo(String userNo) { put("user_no", userNo); }

    /**
     * getUserNumber and getProfNum both return the user_no value; neither has its own key.
     */
    public String getUserNumber() { return getUserNo(); }

    public String getProfNum() { return getUserNo(); }

    /**
     * Login stores "2" followed by user_no here.
     */
    public String getUserKey() { return get("user_key"); }
    public void setUserKey(String userKey) { put("user_key", userKey); }

    public String getDeptName() { return get("dept_name"); }
    public void setDeptName(String deptName) { put("dept_name", deptName); }

    public String getPhoneNumber() { return get("phone_number"); }
    public void setPhoneNumber(String phoneNumber) { put("phone_number", phoneNumber); }

    public String getPhotoUrl() { return get("photo_url"); }
    public void setPhotoUrl(String photoUrl) { put("photo_url", photoUrl); }

    public String getQrCode() { return get("qr_code"); }
    public void setQrCode(String qrCode) { put("qr_code", qrCode); }

    public String getNfcCardKey() { return get("nfc_card_key"); }
    public void setNfcCardKey(String nfcCardKey) { put("nfc_card_key", nfcCardKey); }

    public String getNfcEnabled() { return get("nfc_enabled"); }
    public void setNfcEnabled(String enabled) { put("nfc_enabled", enabled); }

    /**
     * saved_token is kept apart from token, but clear() removes both.
     */
    public String getSavedToken() { return get("saved_token"); }
    public void setSavedToken(String token) { put("saved_token", token); }
}
