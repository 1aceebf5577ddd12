/*
 * Static helpers with no shared state; BaseFragment.post adds getHmac and getLocale to the params
 * of every request.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request helpers: the hmac, app version and locale that every API call sends.
 */
public class AppUtils {
    /**
     * Runtime location checks exist from Android 6.0 on.
     */
    public static boolean isLocationSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * HmacSHA256 of the current minute, keyed with the app's package name, in hex.
     */
    public static String getHmac() {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("com.elvinex.attendance.ucheckplusprof_kbu_native".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // The message is the number of whole minutes since the epoch, so the value changes
            // every minute: 120000 ms gives "2". A request built just before a minute boundary
            // carries the previous minute's value.
            byte[] digest = mac.doFinal(String.valueOf(System.currentTimeMillis() / 60000).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros, so each of the 32 digest bytes becomes two characters and
            // the result is 64 characters long.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Any crypto failure yields an empty string instead of an exception, and callers still
            // send it.
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned only when the package lookup fails.
            return 0;
        }
    }

    public static String getLocale(Context context) {
        // Only the language part, such as "ko" or "en", without a country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Joins parts with no separator; a null part appends "null".
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) builder.append(part);
        return builder.toString();
    }
}
