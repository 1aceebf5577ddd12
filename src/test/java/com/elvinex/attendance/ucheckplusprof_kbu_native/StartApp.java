/*
 * Launches IntroActivity with the launcher Intent and follows each screen it hands off to, for at
 * most five hops. Each next activity is built from the Intent the previous one started. The screen
 * it stops on is printed with its title, texts and hints. The device state is chosen before launch
 * because the intro decides during setup.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android launches it, against the stand-in server, and prints each screen that
 * shows with its visible texts. Run by the README's start command; not part of the test suite.
 * -Dstart.permissions=denied starts it on a device whose permissions are not granted yet.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        if ("denied".equals(System.getProperty("start.permissions"))) {
            // Only the GPS provider is switched on and readyDevice is skipped, so the intro meets
            // permissions that are not granted.
            shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        } else {
            readyDevice();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroActivity.class);
        Activity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        for (int screens = 0; screens < 5; screens++) {
            // The condition is already true, so this only gives waitFor twenty turns for the
            // screen's work to finish before its handoff is read.
            for (int turn = 0; turn < 20; turn++) waitFor(() -> true);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen that started nothing, or started something without finishing, is the one
            // the user sees, so it is printed and the run ends.
            if (next == null || !activity.isFinishing()) {
                print(activity);
                return;
            }
            System.out.println("[start] " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
            try {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        print(activity);
    }

    private static void print(Activity activity) {
        System.out.println("[start] showing: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts(activity.getWindow().getDecorView())) System.out.println("[start]   " + text.replace('\n', ' '));
        System.out.println("[start]   hints: " + hints(activity.getWindow().getDecorView()));
    }

    private static String hints(android.view.View view) {
        StringBuilder hints = new StringBuilder();
        // Each shown EditText adds its hint and "; ", depth first, and a null hint is appended as
        // null.
        if (view instanceof android.widget.EditText && view.isShown()) hints.append(((android.widget.EditText) view).getHint()).append("; ");
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) hints.append(hints(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return hints.toString();
    }
}
