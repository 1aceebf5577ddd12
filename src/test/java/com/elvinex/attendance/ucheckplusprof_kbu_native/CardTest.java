/*
 * Exercises the professor's card screen, its NFC card service, the survey check-in by QR code and
 * the fingerprint gate against the StandInServer. Each test seeds a login or types one, launches
 * the screen and drives the shadows that replace the device hardware. It then uses waitFor or
 * nextStarted to let the server's replies land before asserting on views, toasts, dialogs, prefs
 * or what the server recorded. The private helpers hold the shared setup: nfcCard turns NFC on,
 * survey reaches the survey screen through the drawer, and fingerprintReader enrolls one finger.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.CustomQRReaderActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FingerPrintCheckActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PadActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PadBigQRActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SurveyActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Service.NFCCardService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.AppPrefs;
import unnamed.LoginSession;

public class CardTest extends AppTestBase {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCardShowsTheProfessorAndItsQrOpensLarge() {
        loginAs("1001", "김교수");
        PadActivity pad = launch(PadActivity.class);
        // The department shows only after the server answers, so the test waits on it before
        // checking the other fields.
        waitFor(() -> text(pad, R.id.pad_user_dept_tv).equals("컴퓨터공학과"));
        assertEquals("김교수", text(pad, R.id.pad_user_name_tv));
        assertEquals("1001", text(pad, R.id.pad_user_number_tv));
        assertEquals(View.VISIBLE, pad.findViewById(R.id.pad_qr_container_rl).getVisibility());
        // After the card has loaded, the session's user key for professor 1001 is 21001.
        assertEquals("21001", LoginSession.getInstance(app).getUserKey());

        pad.findViewById(R.id.pad_user_qr_iv).performClick();
        // The QR tap only records a start. The test launches PadBigQRActivity itself from the
        // captured intent.
        Intent bigIntent = nextStarted(pad);
        assertEquals(PadBigQRActivity.class.getName(), bigIntent.getComponent().getClassName());
        PadBigQRActivity big = launch(PadBigQRActivity.class, bigIntent);
        assertNotNull(((ImageView) big.findViewById(R.id.pad_big_qr_iv)).getDrawable());
        big.findViewById(R.id.pad_big_qr_container_rl).performClick();
        // Tapping the container finishes the big QR screen.
        assertTrue(big.isFinishing());
    }

    @Test
    public void aLoggedOutProfessorsCardReturnsToLogin() {
        // Only a user number is stored, with no token, so the card is refused. The screen sends
        // the user back to login with the token-invalid toast and clears the number.
        LoginSession.getInstance(app).setUserNo("1001");
        PadActivity pad = launch(PadActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted(pad).getComponent().getClassName());
        assertEquals(app.getString(R.string.error_api_tokeninvalid), ShadowToast.getTextOfLatestToast());
        assertEquals("", LoginSession.getInstance(app).getUserNo());
    }

    private PadActivity nfcCard() {
        // Hardware presence, the system feature and an enabled adapter are all set, so the card
        // sees a usable NFC adapter.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        loginAs("1001", "김교수");
        LoginSession.getInstance(app).setNfcCardKey("NFC-1001");
        PadActivity pad = launch(PadActivity.class);
        View nfc = pad.findViewById(R.id.pad_nfc_container_rl);
        // The NFC block appears after the card has loaded, so the test waits for it.
        waitFor(() -> nfc.getVisibility() == View.VISIBLE);
        return pad;
    }

    private void tapStartsTheCardService(PadActivity pad) {
        pad.findViewById(R.id.pad_nfc_status_iv).performClick();
        assertEquals(NFCCardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Y", LoginSession.getInstance(app).getNfcEnabled());
        // After a start, the ActivityManager shadow is told the service is running, so the next
        // tap sees it running and stops it instead of starting it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NFCCardService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
    }

    private void tapStopsTheCardService(PadActivity pad) {
        pad.findViewById(R.id.pad_nfc_status_iv).performClick();
        assertEquals(NFCCardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("N", LoginSession.getInstance(app).getNfcEnabled());
    }

    @Test
    public void theNfcIconStartsAndStopsTheCardService() {
        PadActivity pad = nfcCard();
        tapStartsTheCardService(pad);
        tapStopsTheCardService(pad);
    }

    @Test
    public void aCardReopenedWhileTheServiceRunsStopsItWithOneTap() {
        tapStartsTheCardService(nfcCard());
        // The second nfcCard builds a new screen, so its first tap can know the service runs only
        // from the ActivityManager list set in tapStartsTheCardService.
        tapStopsTheCardService(nfcCard());
    }

    @Test
    public void theCardServiceAnswersOnlyItsOwnSelect() {
        NFCCardService service = Robolectric.buildService(NFCCardService.class).create().get();
        // A SELECT for the first application id is answered with 9000, and one for any other id
        // with 0000. Both expected words come from hexToBytes, so the test relies on that helper
        // too.
        assertArrayEquals(NFCCardService.hexToBytes("9000"), service.processCommandApdu(NFCCardService.buildSelectApdu("D410000005494401"), null));
        assertArrayEquals(NFCCardService.hexToBytes("0000"), service.processCommandApdu(NFCCardService.buildSelectApdu("A0000000031010"), null));
    }

    @Test
    public void theCardServiceSurvivesItsStickyRestart() {
        NFCCardService service = Robolectric.buildService(NFCCardService.class).create().get();
        // A sticky restart after a retry delivers a null intent. The service must handle it and
        // keep answering START_STICKY.
        assertEquals(android.app.Service.START_STICKY, service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2));
    }

    private SurveyActivity survey(boolean answered) {
        // A typed login through the server comes first, so the survey screen has a session; drawer
        // entry 2 is the survey.
        nextStarted(typeLogin("P1001", "pass1001"));
        MyLectureListActivity screen = launch(MyLectureListActivity.class);
        choose(screen, 2);
        SurveyActivity survey = launch(SurveyActivity.class, nextStarted(screen));
        if (answered) {
            // Answering N to the three radio questions and filling in purpose and place makes the
            // survey complete, so the scan button opens the reader.
            for (int id : new int[]{R.id.survey_temp_n_rb, R.id.survey_corona_n_rb, R.id.survey_out_n_rb}) ((RadioButton) survey.findViewById(id)).setChecked(true);
            ((EditText) survey.findViewById(R.id.survey_purpose_et)).setText("강의");
            ((EditText) survey.findViewById(R.id.survey_place_et)).setText("공학관 301호");
        }
        survey.findViewById(R.id.survey_scan_btn).performClick();
        return survey;
    }

    private void scanned(SurveyActivity survey, String code) {
        // The scan button starts the QR reader for a result. The result is then handed over by
        // calling onActivityResult directly with request code 2.
        Intent scan = shadowOf(survey).getNextStartedActivityForResult().intent;
        assertEquals(CustomQRReaderActivity.class.getName(), scan.getComponent().getClassName());
        survey.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void anAnsweredSurveyAndAKnownCodeCheckIn() {
        SurveyActivity survey = survey(true);
        scanned(survey, "BLD-ENG-01");
        Intent[] started = new Intent[1];
        // Waits for a started screen that carries FORCE_LOCATION, skipping any started before it,
        // since each call removes one intent.
        waitFor(() -> (started[0] = shadowOf(survey).getNextStartedActivity()) != null && started[0].hasExtra("FORCE_LOCATION"));
        Intent result = started[0];
        // The result screen is started as a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, result.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("공학관", result.getStringExtra("FORCE_LOCATION"));
        // The server recorded a check-in whose first field is the user key 21001.
        assertEquals("21001", server.checkins.get(0)[0]);

        // Launching the survey from the result intent shows the last check-in with the forced
        // location.
        SurveyActivity shown = launch(SurveyActivity.class, result);
        assertTrue(text(shown, R.id.survey_last_checkin_tv).contains("공학관"));
    }

    @Test
    public void anUnknownCodeShowsTheQrIncorrectText() {
        scanned(survey(true), "BLD-NOWHERE");
        String expected = app.getString(R.string.error_api_qrcode_incorrect);
        // The dialog's message only has to end with the QR-incorrect text, so a prefix before it
        // is allowed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.attendance_check_dialog_result_message_tv)).getText().toString().endsWith(expected));
        // An unknown code records nothing on the server.
        assertTrue(server.checkins.isEmpty());
    }

    @Test
    public void anUnansweredSurveyDoesNotScan() {
        SurveyActivity survey = survey(false);
        // Without answers the scan is refused with a toast and no reader starts.
        assertEquals(app.getString(R.string.survey_unanswered), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(survey).getNextStartedActivity());
    }

    private ShadowFingerprintManager fingerprintReader() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        // One enrolled fingerprint gives the check something to match.
        reader.setDefaultFingerprints(1);
        return reader;
    }

    private FingerPrintCheckActivity fingerprintCheck() {
        // FIND_START_PAGE as the next activity id makes a match lead to FindActivity.
        return launch(FingerPrintCheckActivity.class, new Intent(app, FingerPrintCheckActivity.class).putExtra("NEXT_ACTIVITY_ID", "FIND_START_PAGE"));
    }

    @Test
    public void aMatchingFingerprintOpensFind() {
        ShadowFingerprintManager reader = fingerprintReader();
        FingerPrintCheckActivity check = fingerprintCheck();
        reader.authenticationSucceeds();
        assertEquals(FindActivity.class.getName(), nextStarted(check).getComponent().getClassName());
    }

    @Test
    public void aWrongFingerprintShowsItsFailure() {
        ShadowFingerprintManager reader = fingerprintReader();
        FingerPrintCheckActivity check = fingerprintCheck();
        reader.authenticationFails();
        // A failed match changes the status text and starts nothing.
        waitFor(() -> text(check, R.id.fingerprint_status_tv).equals(app.getString(R.string.fingerprint_failed)));
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void withTheFingerprintFlagTheStartWaitsForAMatch() {
        ShadowFingerprintManager reader = fingerprintReader();
        readyDevice();
        loginAs("1002", "박교수");
        // A saved login plus the fingerprint flag Y make the intro renew the session and then wait
        // for a match instead of moving on.
        AppPrefs.getInstance(app).setFingerprintFlag("Y");
        String oldToken = LoginSession.getInstance(app).getToken();
        IntroActivity intro = launch(IntroActivity.class);
        // The token changes once the intro's request has renewed the session with the server.
        waitFor(() -> !oldToken.equals(LoginSession.getInstance(app).getToken()));
        // Each waitFor(() -> true) pumps the looper once for 100 ms, so twenty turns give about 2
        // seconds of looper time in which nothing may start.
        for (int turn = 0; turn < 20; turn++) waitFor(() -> true);
        assertNull(shadowOf(intro).getNextStartedActivity());
        reader.authenticationSucceeds();
        // Only after the match does the intro start the card screen.
        assertEquals(PadActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
    }
}
