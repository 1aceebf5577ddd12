/*
 * Logging hooks whose three methods all discard the message they receive.
 */
package unnamed;

public class DebugLog {
    public static void logInfo(String msg) {
    }

    public static void logWarning(String msg) {
    }

    public static void logError(String msg) {
    }
}
