/*
 * Tests push handling. A message that arrives while the app is in front opens
 * PushAlertDialogActivity; one that arrives while it is behind posts a notification. Both carry
 * the links found in the body under URLS. push sets the process importance that decides which path
 * is taken, then delivers a message to MyFirebaseMessagingService. The token test counts
 * registrationComplete broadcasts to know when each RegistrationIntentService run has finished. It
 * also checks the token is sent only once per logged-in user.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.MyFirebaseInstanceIDService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.RegistrationIntentService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LoginSession;

public class PushTest extends AppTestBase {
    private static final String BODY = "휴강 안내 https://notice.example.ac.kr/1 와 https://notice.example.ac.kr/2 를 보세요";
    /**
     * The two links in BODY in the order they appear; both paths must extract them exactly so.
     */
    private static final String[] URLS = {"https://notice.example.ac.kr/1", "https://notice.example.ac.kr/2"};

    private void push(int importance) {
        // The app's own process is the only one reported running, with the importance given.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // The extras use the Firebase notification keys for title and body.
        Intent message = new Intent().putExtra("gcm.notification.title", "공지").putExtra("gcm.notification.body", BODY);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aPushInFrontShowsTheDialogWithItsLinks() {
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PushAlertDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        assertArrayEquals(URLS, dialogIntent.getStringArrayExtra("URLS"));

        PushAlertDialogActivity dialog = launch(PushAlertDialogActivity.class, dialogIntent);
        ListView links = dialog.findViewById(R.id.popup_listview);
        // Row 1 is the second link; tapping it opens that link as the next activity's data and
        // closes the dialog.
        assertEquals(URLS[1], rows(links, 2).get(1));
        links.performItemClick(null, 1, 1);
        assertEquals(URLS[1], shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aPushBehindPostsANotificationThatCarriesTheLinks() {
        push(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification is posted, and its tap intent opens PushProcessSelectActivity
        // with the links.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushProcessSelectActivity.class.getName(), tap.getComponent().getClassName());
        assertArrayEquals(URLS, tap.getStringArrayExtra("URLS"));
    }

    @Test
    public void theSelectScreenOpensTheChosenLinkOrTheApp() {
        PushProcessSelectActivity select = launch(PushProcessSelectActivity.class, new Intent(app, PushProcessSelectActivity.class).putExtra("URLS", URLS));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Four items are offered for two links; clicking index 3 must open URLS[1].
        assertEquals(4, shadowOf(choice).getItems().length);
        shadowOf(choice).clickOnItem(3);
        assertEquals(URLS[1], shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(select.isFinishing());

        // Without URLS the select screen goes straight to IntroActivity.
        PushProcessSelectActivity plain = launch(PushProcessSelectActivity.class);
        assertEquals(IntroActivity.class.getName(), shadowOf(plain).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads sentTokenToServer from the default shared preferences, false when the key is absent.
     */
    private boolean sentFlag() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false);
    }

    /**
     * Runs one registration and waits for the completion count to rise by one, so later checks see
     * that run's result.
     */
    private void register(AtomicInteger completions) {
        int before = completions.get();
        Robolectric.buildService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).create().startCommand(0, 1);
        waitFor(() -> completions.get() == before + 1);
    }

    @Test
    public void aRefreshedTokenIsRegisteredOnceForTheProfessor() throws Exception {
        AtomicInteger completions = new AtomicInteger();
        // Each registrationComplete broadcast marks one finished registration run.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions.incrementAndGet();
            }
        }, new IntentFilter("registrationComplete"));

        LoginSession.getInstance(app).setUserNo("1001");
        newProcess(); // Android may start the process for the token refresh alone
        // The refresh service must hand the work on to RegistrationIntentService rather than send
        // the token itself.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        register(completions);
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server must hold this token for user 1001, and the sent flag must be set.
        waitFor(() -> token.equals(server.pushTokens.get("1001")) && sentFlag());
        waitFor(() -> token.equals(LoginSession.getInstance(app).getSavedToken()));

        // A second run with the same token and user sends no new updatePushToken.do, so exactly
        // one is recorded.
        register(completions);
        assertEquals(1, server.requests.stream().filter(path -> path.endsWith("updatePushToken.do")).count());
        assertTrue(sentFlag());

        // With the session cleared there is no user, and a run must leave the sent flag false.
        LoginSession.getInstance(app).clear();
        register(completions);
        assertFalse(sentFlag());
    }
}
