/*
 * Tests login through typeLogin. Each test reads the outcome from LoginSession, AppPrefs, the
 * latest toast, ApiConfig.apiUrl and the paths the server recorded. The university choice comes
 * first in the last test because it changes the base URL that the following login is posted to.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.SelectUnivActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiConfig;
import unnamed.AppPrefs;
import unnamed.LoginSession;

public class LoginTest extends AppTestBase {
    @Test
    public void theRightPasswordStoresTheSessionAndOpensFind() {
        LoginActivity login = typeLogin("P1001", "pass1001");
        assertEquals(FindActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        LoginSession session = LoginSession.getInstance(app);
        // Only non-empty is checked, because the token value is the server's own.
        assertTrue(session.getToken().length() > 0);
        assertEquals("1001", session.getUserNo());
        assertEquals("김교수", session.getUserName());
        assertEquals("QR-PROF-1001", session.getQrCode());
        assertEquals("NFC-1001", session.getNfcCardKey());
        // Logging in must also leave a device key in AppPrefs.
        assertTrue(AppPrefs.getInstance(app).getDeviceKey().length() > 0);
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStoresNothing() {
        typeLogin("P1001", "wrong");
        waitFor(() -> app.getString(R.string.error_api_incorrect_id_pwd).equals(ShadowToast.getTextOfLatestToast()));
        // An empty token shows the refused login stored no session.
        assertEquals("", LoginSession.getInstance(app).getToken());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        typeLogin("P1001", "");
        assertEquals(app.getString(R.string.msg_input_id_pwd), ShadowToast.getTextOfLatestToast());
        // The empty password is caught before any request, so the server recorded none.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void choosingAUniversityChangesWhereTheLoginGoes() {
        SelectUnivActivity select = launch(SelectUnivActivity.class);
        ListView list = select.findViewById(R.id.list_fragment_lv);
        // Row 1 is the university chosen below.
        assertEquals("한성대학교", rows(list, 2).get(1));
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());
        assertEquals("한성대학교", AppPrefs.getInstance(app).getUnivName());
        // The choice rewrites ApiConfig.apiUrl to the server URL plus /hsu, so the login request
        // below is expected under /hsu.
        assertEquals(server.url() + "/hsu", ApiConfig.apiUrl);

        typeLogin("P1001", "pass1001");
        waitFor(() -> server.requests.contains("/hsu/api/pro/login.do"));
    }
}
