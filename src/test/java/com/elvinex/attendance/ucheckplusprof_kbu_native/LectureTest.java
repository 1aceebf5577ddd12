/*
 * Drives the lecture screens against the server field's data: where FindActivity goes for a given
 * user, the week and student lists, attendance state changes, and VirtualBeaconService. Each test
 * logs in with loginAs and launches a screen. It then checks the next started intent, the latest
 * alert dialog or toast, and the request paths and data that server recorded. Some tests first
 * edit server.data so the answers differ. TurningOnAdapter replaces the Bluetooth shadow in one
 * test so the adapter turns on slowly and refuses a name while it is off.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureListForWeekActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LoginActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.MyLectureListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Service.VirtualBeaconService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.RemoteVirtualtem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LectureTest extends AppTestBase {
    /**
     * Builds the intent a screen reads under LECTURE_DATA: a LectureItem with the given lecture
     * and week numbers, class 1 and the name 자료구조. The screen class is a parameter, so any screen
     * that reads this extra can use it.
     */
    private Intent lectureIntent(Class<?> screen, int lectureNo, int week) {
        LectureItem lecture = new LectureItem();
        lecture.lectureNo = lectureNo;
        lecture.classNo = 1;
        lecture.lectureName = "자료구조";
        lecture.lectureWeek = week;
        return new Intent(app, screen).putExtra("LECTURE_DATA", lecture);
    }

    /**
     * Logs in as userNo, opens FindActivity and returns only the class name of the screen it
     * starts next, so routing tests compare names and nothing else.
     */
    private String findRoute(String userNo) {
        loginAs(userNo, "교수");
        FindActivity find = launch(FindActivity.class);
        return nextStarted(find).getComponent().getClassName();
    }

    @Test
    public void withNoCurrentLectureFindOpensMyLectures() {
        // User 1003 is expected to have no lecture going on now, so FindActivity must go to the
        // lecture list.
        assertEquals(MyLectureListActivity.class.getName(), findRoute("1003"));
    }

    @Test
    public void withOneCurrentLectureFindOpensItsStudents() {
        loginAs("1001", "김교수");
        Intent next = nextStarted(launch(FindActivity.class));
        assertEquals(LectureStudentListActivity.class.getName(), next.getComponent().getClassName());
        // The one current lecture of user 1001 is handed on whole; lecture 501 in week 2 is what
        // the server's data gives for that user.
        LectureItem lecture = next.getParcelableExtra("LECTURE_DATA");
        assertEquals(501, lecture.lectureNo);
        assertEquals(2, lecture.lectureWeek);
    }

    @Test
    public void withTwoCurrentLecturesFindOffersTheChooser() {
        loginAs("1002", "박교수");
        FindActivity find = launch(FindActivity.class);
        // The chooser appears only after the server answers, so the test waits for a dialog that
        // has a list before reading it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Three items are shown although two lectures are current; clicking index 2 must hand on
        // lecture 602.
        assertEquals(3, shadowOf(chooser).getItems().length);
        shadowOf(chooser).clickOnItem(2);
        LectureItem lecture = nextStarted(find).getParcelableExtra("LECTURE_DATA");
        assertEquals(602, lecture.lectureNo);
    }

    @Test
    public void aLectureWhoseTimeDoesNotParseShowsItsNameInTheChooser() throws Exception {
        // The lecture at index 3 gets a start time that cannot be parsed as a time, so its chooser
        // row must fall back to the lecture name.
        server.data.getJSONArray("lectures").getJSONObject(3).put("start_time", "미정");
        loginAs("1002", "박교수");
        launch(FindActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // Waits for all three row views to exist, not just the dialog, before reading item 2.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getChildCount() == 3);
        assertEquals("마케팅", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2]);
    }

    @Test
    public void withoutACurrentTermFindShowsTheNoLectureAlert() throws Exception {
        // Marking the term at index 1 as not current leaves no current term, so the no-lecture
        // message must show.
        server.data.getJSONArray("year_terms").getJSONObject(1).put("current_yn", "N");
        loginAs("1001", "김교수");
        launch(FindActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.no_assigned_lecture).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /**
     * Masking with both flags ignores any other flags the intent carries. Together NEW_TASK and
     * CLEAR_TASK make login replace the whole task instead of stacking on it.
     */
    private static void assertLoginInANewTask(Intent login) {
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, login.getFlags() & flags);
    }

    @Test
    public void anInvalidTokenInFindLogsOut() {
        loginAs("1001", "김교수");
        // The token is replaced before FindActivity sends anything, so its very first request is
        // refused.
        unnamed.LoginSession.getInstance(app).setToken("expired");
        assertLoginInANewTask(nextStarted(launch(FindActivity.class)));
        // An empty user number shows the session was cleared, not just that the login screen
        // opened.
        assertEquals("", unnamed.LoginSession.getInstance(app).getUserNo());
    }

    @Test
    public void aTokenThatExpiresBeforeTheCurrentLectureLogsOut() throws Exception {
        loginAs("1001", "김교수");
        FindActivity find;
        // The stand-in answers nothing while the test holds it, so the terms' answer cannot arrive
        // while the screen starts. It is asked with the valid token, and the current lecture later.
        synchronized (server) {
            find = launch(FindActivity.class);
        }
        // Polls up to 400 times at 20 ms, about 8 s, for the terms request to be recorded.
        // Swapping the token earlier would make the terms request fail instead of the lecture
        // request.
        for (int turn = 0; turn < 400 && !server.requests.contains("/kbu/api/pro/selectYearTerm.do"); turn++) Thread.sleep(20);
        unnamed.LoginSession.getInstance(app).setToken("expired");
        assertLoginInANewTask(nextStarted(find));
        // The current-lecture request was sent, so the logout came from that second step.
        assertTrue(server.requests.contains("/kbu/api/pro/selectCurrentLectureDetail.do"));
        assertEquals("", unnamed.LoginSession.getInstance(app).getUserNo());
    }

    @Test
    public void retryAfterATransportErrorAsksForTheTermsAgain() {
        loginAs("1001", "김교수");
        // With the server stopped, the terms request fails in transport and an error dialog with a
        // positive retry button appears.
        server.stop();
        FindActivity find = launch(FindActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Pressing the positive button retries. A different latest dialog afterwards means the
        // request went out again and failed again, and the screen must still not be finishing.
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        ((AlertDialog) first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(!find.isFinishing());
    }

    @Test
    public void aLectureOpensItsWeeksAndAWeekItsStudents() {
        loginAs("1001", "김교수");
        MyLectureListActivity lectures = launch(MyLectureListActivity.class);
        ListView lectureList = lectures.findViewById(R.id.list_fragment_lv);
        // The first row starts with 자료구조, a line break, then 이론.
        assertTrue(rows(lectureList, 2).get(0).startsWith("자료구조\n이론"));
        // A null view with position 0 and id 0 runs the list's item click listener as for a tap on
        // the first row.
        lectureList.performItemClick(null, 0, 0);
        Intent weeksIntent = nextStarted(lectures);
        assertEquals(LectureListForWeekActivity.class.getName(), weeksIntent.getComponent().getClassName());

        LectureListForWeekActivity weeks = launch(LectureListForWeekActivity.class, weeksIntent);
        ListView weekList = weeks.findViewById(R.id.list_fragment_lv);
        // The first week row carries its counts as 출석 1 · 지각 0 · 결석 1.
        assertTrue(rows(weekList, 3).get(0).contains("출석 1 · 지각 0 · 결석 1"));
        // Position 1 is the second week row, so the next screen must receive lectureWeek 2.
        weekList.performItemClick(null, 1, 1);
        Intent studentsIntent = nextStarted(weeks);
        LectureItem week = studentsIntent.getParcelableExtra("LECTURE_DATA");
        assertEquals(2, week.lectureWeek);

        LectureStudentListActivity students = launch(LectureStudentListActivity.class, studentsIntent);
        assertTrue(rows(students.findViewById(R.id.list_fragment_lv), 2).get(0).contains("지각"));
    }

    /**
     * Calling rows first makes sure the list has been filled, so position 0 exists when it is
     * tapped. stateIndex then picks an entry in the state dialog that the tap opens; index 5 leads
     * to 결석.
     */
    private void changeFirstStudent(LectureStudentListActivity students, int stateIndex) {
        ListView list = students.findViewById(R.id.list_fragment_lv);
        rows(list, 2);
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(stateIndex);
    }

    @Test
    public void aChangedStateStaysChanged() {
        loginAs("1001", "김교수");
        LectureStudentListActivity students = launch(LectureStudentListActivity.class, lectureIntent(LectureStudentListActivity.class, 501, 2));
        changeFirstStudent(students, 5);
        ListView list = students.findViewById(R.id.list_fragment_lv);
        // The list updates only after the server answers, so the test waits for the first item to
        // show 결석.
        waitFor(() -> String.valueOf(list.getAdapter().getItem(0)).contains("결석"));

        // A new screen loads from the server again, so 결석 here shows the change was stored and not
        // only drawn.
        LectureStudentListActivity again = launch(LectureStudentListActivity.class, lectureIntent(LectureStudentListActivity.class, 501, 2));
        assertTrue(rows(again.findViewById(R.id.list_fragment_lv), 2).get(0).contains("결석"));
    }

    @Test
    public void aLectureThatIsNotEditableRefusesTheChange() throws Exception {
        // Moving the student at index 3 into lecture 502 gives that lecture a row to tap; changes
        // there must be refused with the not-editable toast.
        server.data.getJSONArray("students").getJSONObject(3).put("lecture_no", 502);
        loginAs("1001", "김교수");
        changeFirstStudent(launch(LectureStudentListActivity.class, lectureIntent(LectureStudentListActivity.class, 502, 1)), 0);
        waitFor(() -> app.getString(R.string.error_api_attend_not_editable).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBeaconButtonStartsTheBeaconWithTheServersItem() {
        loginAs("1001", "김교수");
        LectureStudentListActivity students = launch(LectureStudentListActivity.class, lectureIntent(LectureStudentListActivity.class, 501, 2));
        students.findViewById(R.id.student_list_beacon_btn).performClick();
        Intent[] service = new Intent[1];
        // The service starts after a server answer, so the test polls for it; the one-element
        // array lets the lambda keep the intent it found.
        waitFor(() -> (service[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(VirtualBeaconService.class.getName(), service[0].getComponent().getClassName());
        RemoteVirtualtem beacon = service[0].getParcelableExtra("REMOTE_BEACON_DATA");
        // Item id, duration and power level come from the server's answer for lecture 501, not
        // from the LectureItem the screen was given.
        assertEquals("UCK501", beacon.itemId);
        assertEquals(60000, beacon.durationMillis);
        assertEquals(3, beacon.txPowerLevel);
    }

    @Test
    public void theBeaconAdvertisesTheItemIdAndStopsAtTheEndOfItsDuration() {
        // Both Bluetooth permissions are granted so the service's adapter calls are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // A known starting name makes the later rename to the item id visible.
        adapter.setName("phone");
        RemoteVirtualtem beacon = new RemoteVirtualtem();
        beacon.itemId = "UCK501";
        // A 3000 ms duration keeps the wait for the service to stop itself short.
        beacon.durationMillis = 3000;
        beacon.txPowerLevel = 3;
        VirtualBeaconService service = Robolectric.buildService(VirtualBeaconService.class,
                new Intent(app, VirtualBeaconService.class).putExtra("REMOTE_BEACON_DATA", beacon)).create().startCommand(0, 1).get();
        // The item id is advertised as the adapter's name, already set when startCommand returns.
        assertEquals("UCK501", adapter.getName());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Stopping at the end of the duration shows the timeout toast.
        assertEquals(app.getString(R.string.ptp_timeout_msg), ShadowToast.getTextOfLatestToast());
    }

    /** A phone's adapter: enable() only starts turning it on, and it takes no new name until it is on. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        /**
         * Reports success but leaves the state at TURNING_ON, so a test must set STATE_ON itself
         * to finish turning on.
         */
        @Implementation
        @Override
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        /**
         * Returns false while the adapter is not on, so a name set too early is dropped rather
         * than kept.
         */
        @Implementation
        @Override
        protected boolean setName(String name) {
            return isEnabled() && super.setName(name);
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void theBeaconWaitsForTheAdapterToTurnOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is briefly on only so it can take the name phone, because setName refuses
        // while it is off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        adapter.setName("phone");
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        RemoteVirtualtem beacon = new RemoteVirtualtem();
        beacon.itemId = "UCK501";
        beacon.durationMillis = 60000;
        Robolectric.buildService(VirtualBeaconService.class,
                new Intent(app, VirtualBeaconService.class).putExtra("REMOTE_BEACON_DATA", beacon)).create().startCommand(0, 1);
        // While the adapter is off, the service's rename fails and phone stays.
        assertEquals("phone", adapter.getName());
        // Turning on must lead the service to rename the adapter, so it has to wait for the state
        // change instead of giving up after the first try.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        waitFor(() -> "UCK501".equals(adapter.getName()));
    }

    @Test
    public void aBeaconStartWithoutItsDataStopsTheService() {
        VirtualBeaconService service = Robolectric.buildService(VirtualBeaconService.class, new Intent(app, VirtualBeaconService.class))
                .create().startCommand(0, 1).get();
        // Without REMOTE_BEACON_DATA the service stops itself during the first start.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Nothing is asserted afterwards: the test passes only if a start with a null intent,
        // START_FLAG_RETRY and start id 2 does not throw.
        service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
    }
}
