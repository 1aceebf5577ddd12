/*
 * Static strings that any screen reads directly. AppPrefs.reload rewrites SERVER_URL and the four
 * login values, while accountInfo, userInfo and sessionInfo are never touched by AppPrefs.
 */
package unnamed;

/**
 * Values the login reply hands to the rest of the app: the contact line, the KakaoStory link, the
 * homepage's web service name and the rooted-device setting, and the push-token server's URL.
 * AppPrefs keeps them equal to the stored settings.
 */
public class AppConfig {
    public static String SERVER_URL = "";

    public static String rootedDeviceAllowed = "";
    public static String contactNumber = "";
    public static String kakaoStoryLink = "";
    public static String webServiceName = "";

    public static String accountInfo = "";
    public static String userInfo = "";
    public static String sessionInfo = "";
}
