package unnamed;

/**
 * Values the login reply hands to the rest of the app for this run: the contact line, the
 * KakaoStory link, the homepage's web service name, and the push-token server's URL, which
 * AppPrefs keeps equal to the stored server URL.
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
