/*
 * Wraps a private SharedPreferences file named session. Each getInstance call builds a new
 * wrapper, but all of them read and write the same file through the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device-state store, kept apart from the login session: whether Bluetooth was on at start.
 */
public class SessionManager {
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public void setBluetoothEnabled(boolean enabled) {
        prefs.edit().putBoolean("bluetooth_enabled", enabled).apply();
    }

    /**
     * Removes every key in the session file, not only the Bluetooth flag.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
