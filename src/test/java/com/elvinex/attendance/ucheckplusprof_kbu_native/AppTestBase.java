/*
 * Gives Robolectric tests a fresh StandInServer per test and points AppPrefs and ApiConfig at its
 * URL, with both university URLs under the /kbu path. The helpers drive screens: they seed a login
 * or type one, tap drawer entries, and pump the main looper with waitFor until the server's
 * asynchronous answers arrive. The lifecycle helpers replay Android's pause, stop, restart and
 * resume order by hand, because Robolectric controllers move only when told.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;
import unnamed.ApiConfig;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.LoginSession;

/**
 * Starts the stand-in server for each test and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPrefs prefs = AppPrefs.getInstance(app);
        prefs.setServerUrl(server.url());
        prefs.setUniv("경복대학교", server.url() + "/kbu", server.url() + "/kbu");
        // Setting the static fields as well means requests built from ApiConfig.baseUrl reach the
        // server without any prefs reload.
        ApiConfig.baseUrl = server.url() + "/kbu";
        ApiConfig.apiUrl = server.url() + "/kbu";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A device where location is on and every permission is granted. */
    protected void readyDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Stores a logged-in session of the seeded professor userNo, as a login does. */
    protected void loginAs(String userNo, String userName) {
        LoginSession session = LoginSession.getInstance(app);
        // The token is issued by the server for userNo, so the session matches what a login
        // through the server would leave.
        session.setToken(server.issueToken(userNo));
        session.setUserName(userName);
        session.setUserNo(userNo);
        AppPrefs.getInstance(app).setDeviceKey("device-1");
    }

    /** Types the id and password into a new login screen and sends them. */
    protected static LoginActivity typeLogin(String id, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_id_et)).setText(id);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Taps entry index of screen's drawer menu. */
    protected static void choose(Activity screen, int index) {
        RecyclerView menu = screen.findViewById(R.id.drawer_recycler_list);
        // Scrolling first lets the RecyclerView bind the holder. waitFor then pumps layout until a
        // holder exists at index, because an unbound position has no view to click.
        menu.scrollToPosition(index);
        waitFor(() -> menu.findViewHolderForAdapterPosition(index) != null);
        menu.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /** Empties the static settings, as a new process of the app has them. */
    protected static void newProcess() throws Exception {
        for (Class<?> settings : new Class<?>[]{AppConfig.class, ApiConfig.class}) {
            // getFields returns only public fields, inherited ones included. Each is set to an
            // empty string, so every public field of both classes must be a static String, or set
            // throws.
            for (Field field : settings.getFields()) field.set(null, "");
        }
    }

    /**
     * Runs the main looper, 100 ms of its clock a turn, until condition holds, as the stand-in's
     * answers arrive.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // Real time bounds the wait at 8 seconds. The looper's clock moves 100 ms per turn so
        // delayed posts run, and the short sleep gives the server's threads time to answer.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked only after an idle, so even a condition that already holds
            // pumps the looper once for 100 ms.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reaching here means the condition never held within the 8 seconds.
        throw new AssertionError("timed out waiting");
    }

    /** Waits until activity starts another screen, and returns that screen's intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent it saw, because getNextStartedActivity
        // removes it from the queue and a second call would return the next one or null.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts intent's screen over the screen under, in Android's order: under pauses, the new screen resumes, under stops. */
    protected static <T extends Activity> ActivityController<T> cover(ActivityController<?> under, Class<T> screen, Intent intent) {
        under.pause();
        ActivityController<T> top = Robolectric.buildActivity(screen, intent).setup();
        // under stops only after the new screen has resumed, as Android orders it.
        under.stop();
        return top;
    }

    /**
     * Hands screen the result of the screen that started covered it, in Android's order: screen
     * pauses and stops, then restarts, gets the result and resumes.
     */
    protected static void returnResult(ActivityController<?> screen, Intent started, Intent data) {
        // The screen goes through pause and stop before restart, so the result arrives between
        // restart and resume.
        screen.pause().stop().restart();
        shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK, data);
        screen.resume();
    }

    /**
     * Brings back the screen under for intent as Android does in standard launch mode: with
     * SINGLE_TOP the same instance gets the intent and restarts; without it CLEAR_TOP finishes that
     * instance and builds a new one.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T bringBack(ActivityController<T> under, Intent intent) {
        // Fails the test if intent targets a class other than that of the screen under.
        assertEquals(under.get().getClass().getName(), intent.getComponent().getClassName());
        // With SINGLE_TOP the same instance receives the intent through onNewIntent, then restarts
        // and resumes.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) return under.newIntent(intent).restart().resume().get();
        under.destroy();
        // under.get() still returns the destroyed instance, used here only for its class.
        return Robolectric.buildActivity((Class<T>) under.get().getClass(), intent).setup().get();
    }

    /** The texts that the views below view show, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        // ListView children are skipped; their rows are read through rows instead.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The rows of the list once it has count rows. */
    protected static List<String> rows(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<>();
        // Each row is the item's String.valueOf, so an item that is not a string appears as its
        // toString.
        for (int i = 0; i < count; i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }
}
