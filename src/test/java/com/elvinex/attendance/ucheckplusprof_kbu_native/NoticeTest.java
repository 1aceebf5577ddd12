package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.NoticeWriteActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.NoticeItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class NoticeTest extends AppTestBase {
    @Before
    public void login() {
        loginAs("1001", "김교수");
    }

    private NoticeViewActivity openDetail(int noticeNo) {
        NoticeItem notice = new NoticeItem();
        notice.noticeNo = noticeNo;
        return launch(NoticeViewActivity.class, new Intent(app, NoticeViewActivity.class).putExtra("NOTICE_DATA", notice));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aListedNoticeOpensWithItsText() {
        NoticeListActivity list = launch(NoticeListActivity.class);
        ListView notices = list.findViewById(R.id.list_fragment_lv);
        assertTrue(rows(notices, 2).get(0).startsWith("조교 실습 안내\n자료구조"));
        notices.performItemClick(null, 1, 1);
        Intent detailIntent = nextStarted(list);
        NoticeItem notice = detailIntent.getParcelableExtra("NOTICE_DATA");
        assertEquals(1, notice.noticeNo);

        NoticeViewActivity detail = launch(NoticeViewActivity.class, detailIntent);
        waitFor(() -> text(detail, R.id.notice_content_tv).equals("강의 자료를 올렸습니다."));
        assertEquals("1주차 강의 자료", text(detail, R.id.notice_title_tv));
    }

    @Test
    public void aWrittenNoticeWithAFileIsListedFirst() throws Exception {
        NoticeWriteActivity write = launch(NoticeWriteActivity.class);
        Spinner lectures = write.findViewById(R.id.notice_write_lecture_sp);
        waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() == 2);
        ((EditText) write.findViewById(R.id.notice_write_title_et)).setText("중간고사 안내");
        ((EditText) write.findViewById(R.id.notice_write_content_et)).setText("중간고사는 8주차입니다.");
        File file = File.createTempFile("exam", ".pdf");
        Files.write(file.toPath(), new byte[1234]);
        write.onActivityResult(1818, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getName(), text(write, R.id.notice_write_file_tv));
        write.findViewById(R.id.notice_write_send_btn).performClick();
        assertEquals(NoticeListActivity.class.getName(), nextStarted(write).getComponent().getClassName());

        ListView notices = launch(NoticeListActivity.class).findViewById(R.id.list_fragment_lv);
        assertTrue(rows(notices, 3).get(0).startsWith("중간고사 안내\n자료구조"));
        NoticeViewActivity detail = openDetail(101);
        waitFor(() -> text(detail, R.id.notice_file_tv).equals(file.getName()));
        assertEquals(1234, server.data.getJSONArray("notices").getJSONObject(2).getInt("file_size"));
    }

    @Test
    public void anEmptyTitleSendsNothing() {
        NoticeWriteActivity write = launch(NoticeWriteActivity.class);
        ((EditText) write.findViewById(R.id.notice_write_content_et)).setText("내용");
        write.findViewById(R.id.notice_write_send_btn).performClick();
        assertEquals(app.getString(R.string.msg_input_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.stream().noneMatch(path -> path.endsWith("insertNotice.do")));
    }

    @Test
    public void anotherProfessorsNoticeCannotBeDeleted() throws Exception {
        NoticeViewActivity detail = openDetail(2);
        waitFor(() -> text(detail, R.id.notice_title_tv).length() > 0);
        detail.findViewById(R.id.notice_delete_btn).performClick();
        waitFor(() -> app.getString(R.string.error_api_not_your_own_notice).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.data.getJSONArray("notices").length());
    }
}
