package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.LoginSession;

public class StartTest extends AppTestBase {
    @Test
    public void withNothingSavedTheStartOpensLogin() {
        readyDevice();
        IntroActivity intro = launch(IntroActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void withoutPermissionsTheIntroductionShows() {
        // Only GPS is on and readyDevice is not called, so the permissions stay ungranted.
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled("gps", true);
        IntroActivity intro = launch(IntroActivity.class);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.runtime_permission_introduce_ll).getVisibility());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionsRenewTheTokenOnce() throws Exception {
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled("gps", true);
        loginAs("1001", "김교수");
        // A controller is used instead of launch so the test can pause and resume the intro around
        // the permission result.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
        // Takes and drops whatever the click started, so the check below sees only what follows
        // the permission result.
        shadowOf(intro).getNextStartedActivity();
        // On a phone the system's permission screen pauses the intro, and its result comes before onResume.
        controller.pause();
        // The device is made ready only after the request, as if the user granted it on the system
        // screen.
        readyDevice();
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every asked permission
        // comes back granted.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        controller.resume();
        assertEquals(PadActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        // Gives any second renewal time to reach the server, so that a duplicate would be counted.
        Thread.sleep(200);
        assertEquals(1, Collections.frequency(server.requests, "/kbu/api/pro/updateToken.do"));
    }

    @Test
    public void aSavedLoginRenewsTheTokenAndOpensTheCard() {
        readyDevice();
        loginAs("1001", "김교수");
        String oldToken = LoginSession.getInstance(app).getToken();
        IntroActivity intro = launch(IntroActivity.class);
        assertEquals(PadActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(server.requests.contains("/kbu/api/pro/updateToken.do"));
        // The server answers a renewal with a freshly issued token, so the saved one must change.
        assertTrue(!oldToken.equals(LoginSession.getInstance(app).getToken()));
    }

    @Test
    public void anInvalidTokenClearsTheSessionAndOpensLogin() {
        readyDevice();
        loginAs("1001", "김교수");
        // The server never issued this token, so renewal fails with tokeninvalid.
        LoginSession.getInstance(app).setToken("expired");
        IntroActivity intro = launch(IntroActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertEquals(app.getString(R.string.error_api_tokeninvalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginSession.getInstance(app).getUserNo());
    }

    @Test
    public void aNetworkFailureShowsTheErrorDialog() {
        readyDevice();
        loginAs("1001", "김교수");
        // With the server stopped the renewal cannot connect.
        server.stop();
        IntroActivity intro = launch(IntroActivity.class);
        // The dialog follows the failed request rather than launch, so the test polls for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(intro.getString(R.string.network_error)));
    }
}
