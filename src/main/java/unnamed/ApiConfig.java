/*
 * Process-wide static fields that screens such as SitinWebViewActivity read directly; they start
 * empty and stay empty until something assigns them.
 */
package unnamed;

/**
 * The chosen university's server addresses and flags, copied from AppPrefs at start and when a
 * university is chosen.
 */
public class ApiConfig {
    public static String baseUrl = "";
    public static String apiUrl = "";
    public static String iconUrl = "";
    public static String kakaoUrl = "";
    public static String pushKey = "";
    public static String fingerprintFlag = "";
    public static String defaultFlag = "";
}
