/*
 * Tests the notice screens as user 1001, whom the @Before method logs in before every test.
 * Notices are opened from the list and then written with an attachment; the tests also check the
 * empty-title guard and that another professor's notice cannot be deleted. The write test keeps
 * the list screen alive underneath using cover and bringBack, so it can check that the list
 * reloads after sending. Attachments are chosen by answering the picker intent with a file uri or
 * with a content uri served by Picker.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeWriteActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.NoticeItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

public class NoticeTest extends AppTestBase {
    @Before
    public void login() {
        loginAs("1001", "김교수");
    }

    /**
     * Only noticeNo is set, so the detail screen must load the title and content itself.
     */
    private NoticeViewActivity openDetail(int noticeNo) {
        NoticeItem notice = new NoticeItem();
        notice.noticeNo = noticeNo;
        return launch(NoticeViewActivity.class, new Intent(app, NoticeViewActivity.class).putExtra("NOTICE_DATA", notice));
    }

    /**
     * Returns the text shown by the TextView with that id as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aListedNoticeOpensWithItsText() {
        NoticeListActivity list = launch(NoticeListActivity.class);
        ListView notices = list.findViewById(R.id.list_fragment_lv);
        // Row 0 starts with its title and, on the next line, its lecture name.
        assertTrue(rows(notices, 2).get(0).startsWith("조교 실습 안내\n자료구조"));
        // Row 1 is notice number 1, which is all the detail intent carries.
        notices.performItemClick(null, 1, 1);
        Intent detailIntent = nextStarted(list);
        NoticeItem notice = detailIntent.getParcelableExtra("NOTICE_DATA");
        assertEquals(1, notice.noticeNo);

        NoticeViewActivity detail = launch(NoticeViewActivity.class, detailIntent);
        // The content arrives with a later request, so the test waits for it before checking the
        // title.
        waitFor(() -> text(detail, R.id.notice_content_tv).equals("강의 자료를 올렸습니다."));
        assertEquals("1주차 강의 자료", text(detail, R.id.notice_title_tv));
    }

    /** A picker's provider that names its documents. */
    public static class Picker extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row whose DISPLAY_NAME is 중간고사.pdf, whatever the uri,
         * projection or selection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"중간고사.pdf"});
            return cursor;
        }
        /**
         * The remaining operations are not used by these tests and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Taps attach and then delivers a result for the intent that the tap started; that result
     * carries the chosen uri as its data.
     */
    private static void pick(ActivityController<NoticeWriteActivity> writeScreen, Uri file) {
        writeScreen.get().findViewById(R.id.notice_write_attach_btn).performClick();
        returnResult(writeScreen, shadowOf(writeScreen.get()).getNextStartedActivity(), new Intent().setData(file));
    }

    @Test
    public void onAPhoneThePickedFileIsSentUnderItsNameAndTheListUnderneathShowsTheNotice() throws Exception {
        // setup takes the list screen through create, start and resume, so it can be covered and
        // brought back later.
        ActivityController<NoticeListActivity> listScreen = Robolectric.buildActivity(NoticeListActivity.class, new Intent(app, NoticeListActivity.class)).setup();
        rows(listScreen.get().findViewById(R.id.list_fragment_lv), 2);
        listScreen.get().findViewById(R.id.notice_write_btn).performClick();
        ActivityController<NoticeWriteActivity> writeScreen = cover(listScreen, NoticeWriteActivity.class, nextStarted(listScreen.get()));
        NoticeWriteActivity write = writeScreen.get();
        Spinner lectures = write.findViewById(R.id.notice_write_lecture_sp);
        // The lecture spinner is filled after the server answers; two entries are expected.
        waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 2);
        ((EditText) write.findViewById(R.id.notice_write_title_et)).setText("중간고사 안내");
        ((EditText) write.findViewById(R.id.notice_write_content_et)).setText("중간고사는 8주차입니다.");

        File file = File.createTempFile("exam", ".pdf");
        // A file uri shows the temporary file's own name.
        pick(writeScreen, Uri.fromFile(file));
        assertEquals(file.getName(), text(write, R.id.notice_write_file_tv));
        // A content uri whose path is not the file's name, so the shown name must come from the
        // provider's DISPLAY_NAME.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1042");
        Robolectric.setupContentProvider(Picker.class, document.getAuthority());
        // 1234 bytes are readable behind the uri, so the size that is sent can be checked.
        shadowOf(app.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(new byte[1234]));
        // Picking a second file replaces the first choice on screen.
        pick(writeScreen, document);
        assertEquals("중간고사.pdf", text(write, R.id.notice_write_file_tv));

        write.findViewById(R.id.notice_write_send_btn).performClick();
        // Sending starts the list screen; bringBack returns to the covered list, which must reload
        // with the new notice in row 0.
        NoticeListActivity list = bringBack(listScreen, nextStarted(write));
        assertTrue(rows(list.findViewById(R.id.list_fragment_lv), 3).get(0).startsWith("중간고사 안내\n자료구조"));
        // The new notice is the third entry in the server's data, after the two that were already
        // there.
        JSONObject sent = server.data.getJSONArray("notices").getJSONObject(2);
        assertEquals("중간고사.pdf", sent.getString("file_name"));
        // The size sent is the byte count read from the content uri, not the size of the temporary
        // file.
        assertEquals(1234, sent.getInt("file_size"));
    }

    @Test
    public void anEmptyTitleSendsNothing() {
        NoticeWriteActivity write = launch(NoticeWriteActivity.class);
        ((EditText) write.findViewById(R.id.notice_write_content_et)).setText("내용");
        write.findViewById(R.id.notice_write_send_btn).performClick();
        assertEquals(app.getString(R.string.msg_input_notice), ShadowToast.getTextOfLatestToast());
        // No insertNotice.do request was made; other requests, such as loading lectures, may still
        // appear.
        assertTrue(server.requests.stream().noneMatch(path -> path.endsWith("insertNotice.do")));
    }

    @Test
    public void anotherProfessorsNoticeCannotBeDeleted() throws Exception {
        // Notice 2 is expected to belong to another professor.
        NoticeViewActivity detail = openDetail(2);
        // Delete is pressed only after the notice has loaded.
        waitFor(() -> text(detail, R.id.notice_title_tv).length() > 0);
        detail.findViewById(R.id.notice_delete_btn).performClick();
        waitFor(() -> app.getString(R.string.error_api_not_your_own_notice).equals(ShadowToast.getTextOfLatestToast()));
        // Both notices are still in the server's data after the refusal.
        assertEquals(2, server.data.getJSONArray("notices").length());
    }
}
