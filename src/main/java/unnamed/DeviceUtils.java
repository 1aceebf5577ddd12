/*
 * One static check that returns true on the first sign of root, testing the build tags first and
 * then each listed su path in order.
 */
package unnamed;

import android.os.Build;

import java.io.File;

/**
 * Root check: a build signed with test keys, or an su binary in one of the usual places.
 */
public class DeviceUtils {
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : SU_PATHS) {
            // exists only checks that the path is present; it does not test whether the file can
            // run.
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
