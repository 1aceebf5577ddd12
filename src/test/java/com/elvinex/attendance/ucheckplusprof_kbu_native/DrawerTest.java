/*
 * Checks the drawer of the lecture list screen: the screen each entry opens, what logout clears,
 * the homepage URL, the refusal on a rooted build and the contact line with and without a stored
 * number. pick taps an entry, confirms the dialog that entries from index 5 on show before
 * leaving, and returns the class of the next started screen.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureObjectionListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PadActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SurveyActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.MyFirebaseInstanceIDService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.RegistrationIntentService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

import unnamed.ApiConfig;
import unnamed.AppConfig;
import unnamed.AppPrefs;
import unnamed.LoginSession;

public class DrawerTest extends AppTestBase {
    private MyLectureListActivity screen() {
        loginAs("1001", "김교수");
        return launch(MyLectureListActivity.class);
    }

    private static String pick(MyLectureListActivity screen, int index) {
        choose(screen, index);
        // Entries from index 5 on ask for confirmation first, so the positive button is pressed
        // before the next screen is read.
        if (index >= 5) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreenAndLogoutClearsTheStoresButTheServer() {
        MyLectureListActivity screen = screen();
        Class<?>[] screens = {MyLectureListActivity.class, PadActivity.class, SurveyActivity.class, NoticeListActivity.class,
                LectureObjectionListActivity.class, SitinWebViewActivity.class, LoginActivity.class};
        // The indexes follow the drawer order, and the last one, logout, leads to LoginActivity.
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), pick(screen, i));
        // Logout empties the session token, the university name and the static contact number,
        // while the server URL stays so the next login still works.
        assertEquals("", LoginSession.getInstance(app).getToken());
        assertEquals("", AppPrefs.getInstance(app).getUnivName());
        assertEquals("", AppConfig.contactNumber);

        nextStarted(typeLogin("P1002", "pass1002"));
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The registration service is built from the intent that the instance-id service started,
        // and the token it sends must reach the server for professor 1002.
        Robolectric.buildService(RegistrationIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(server.pushTokens.get("1002")));
    }

    @Test
    public void theHomepageShowsTheUniversitysAddress() {
        SitinWebViewActivity homepage = launch(SitinWebViewActivity.class);
        WebView web = (WebView) ((FrameLayout) homepage.findViewById(R.id.main_container)).getChildAt(0);
        // The homepage loads ApiConfig.baseUrl as its page.
        assertEquals(ApiConfig.baseUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aRootedDeviceIsRefused() throws Exception {
        // The test-keys build tag together with rooted_device_allowed N in the login values make
        // the screen refuse to run.
        ShadowBuild.setTags("test-keys");
        AppPrefs.getInstance(app).setLoginValues(new JSONObject().put("rooted_device_allowed", "N"));
        MyLectureListActivity screen = screen();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.device_is_rooted_error), shadowOf(refusal).getMessage());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the refusal finishes the screen.
        waitFor(screen::isFinishing);
    }

    private static String contactLine(MyLectureListActivity screen) {
        return ((TextView) screen.findViewById(R.id.cont_name_tv)).getText().toString();
    }

    @Test
    public void withoutANumberTheContactLineOffersTheLink() {
        MyLectureListActivity screen = screen();
        // With no stored number, the contact line shows the link text, and tapping it shows the
        // link message.
        assertEquals(app.getString(R.string.kakao_kakaostory_link), contactLine(screen));
        screen.findViewById(R.id.cont_version_block_ll).performClick();
        assertEquals(app.getString(R.string.kakao_kakaostory_link_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRestartWithTheSavedLoginBringsBackTheLoginsValues() throws Exception {
        nextStarted(typeLogin("P1001", "pass1001"));
        // newProcess empties AppConfig and ApiConfig, so what the screens show next must come from
        // the values this login saved.
        newProcess();
        readyDevice();
        ShadowBuild.setTags("test-keys");
        IntroActivity intro = launch(IntroActivity.class);
        // The rooted message appears, yet the intro still starts PadActivity, so with the values
        // saved by this login the warning does not stop the start.
        assertEquals(app.getString(R.string.device_is_rooted_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(PadActivity.class.getName(), nextStarted(intro).getComponent().getClassName());

        Locale locale = Locale.getDefault();
        // The Korean default locale makes the contact line show the number and a tap ask to dial;
        // finally restores the old locale for other tests.
        Locale.setDefault(Locale.KOREA);
        try {
            MyLectureListActivity screen = launch(MyLectureListActivity.class);
            assertEquals(app.getString(R.string.contact_number) + " 02-1577-1234", contactLine(screen));
            screen.findViewById(R.id.cont_version_block_ll).performClick();
            assertEquals(app.getString(R.string.contacts_dial_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // Entry 5 asks before moving to the web service, and its message names that service.
            choose(screen, 5);
            assertEquals(String.format(app.getString(R.string.msg_move_to_web_service_msg), "학사 서비스"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
