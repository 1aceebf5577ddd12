/*
 * Tests a professor's decisions on attendance objections and what they do to the student list.
 * decide opens an objection, waits for its reason to load, types an answer and presses accept or
 * reject. firstStudentOfWeek then reads the first student row of lecture 501 in one week, so each
 * test can see whether the state moved. The @Before method logs in as user 1001 for every test.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureObjectionListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.LectureStudentListActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.ObjectionViewActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ObjectionItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ObjectionTest extends AppTestBase {
    @Before
    public void login() {
        loginAs("1001", "김교수");
    }

    /**
     * Only objectionNo is set; the screen loads the rest.
     */
    private ObjectionViewActivity decide(int objectionNo, int button) {
        ObjectionItem objection = new ObjectionItem();
        objection.objectionNo = objectionNo;
        return decide(launch(ObjectionViewActivity.class, new Intent(app, ObjectionViewActivity.class).putExtra("OBJECTION_DATA", objection)), button);
    }

    private ObjectionViewActivity decide(ObjectionViewActivity view, int button) {
        TextView reason = view.findViewById(R.id.objection_reason_tv);
        // The button is pressed only once the objection's reason has loaded.
        waitFor(() -> reason.getText().length() > 0);
        ((EditText) view.findViewById(R.id.objection_answer_et)).setText("확인했습니다.");
        view.findViewById(button).performClick();
        return view;
    }

    /**
     * Builds its own LectureItem for lecture 501, class 1, and the given week, then returns the
     * first row's text.
     */
    private String firstStudentOfWeek(int week) {
        LectureItem lecture = new LectureItem();
        lecture.lectureNo = 501;
        lecture.classNo = 1;
        lecture.lectureWeek = week;
        LectureStudentListActivity students = launch(LectureStudentListActivity.class,
                new Intent(app, LectureStudentListActivity.class).putExtra("LECTURE_DATA", lecture));
        return rows(students.findViewById(R.id.list_fragment_lv), 2).get(0);
    }

    @Test
    public void onAPhoneAnAcceptedObjectionShowsDecidedInTheListUnderneath() {
        ActivityController<LectureObjectionListActivity> listScreen = Robolectric.buildActivity(LectureObjectionListActivity.class,
                new Intent(app, LectureObjectionListActivity.class)).setup();
        ListView objections = listScreen.get().findViewById(R.id.list_fragment_lv);
        // Before the decision the row reads 결석 → 출석 with (대기).
        assertTrue(rows(objections, 2).get(0).contains("이학생 · 자료구조 1주차\n결석 → 출석 (대기)"));
        objections.performItemClick(null, 0, 0);
        ObjectionViewActivity view = decide(cover(listScreen, ObjectionViewActivity.class, nextStarted(listScreen.get())).get(), R.id.objection_accept_btn);

        LectureObjectionListActivity list = bringBack(listScreen, nextStarted(view));
        // After accepting, the row ends with both sides 출석 and (처리 완료).
        assertTrue(rows(list.findViewById(R.id.list_fragment_lv), 2).get(0).endsWith("출석 → 출석 (처리 완료)"));
        // Accepting also changed the student's week 1 state to 출석.
        assertTrue(firstStudentOfWeek(1).endsWith("출석"));
    }

    @Test
    public void rejectingLeavesTheState() {
        // nextStarted waits for the screen to move on after the rejection; objection 2 concerns
        // week 2, whose first student must stay 지각.
        nextStarted(decide(2, R.id.objection_reject_btn));
        assertTrue(firstStudentOfWeek(2).endsWith("지각"));
    }

    @Test
    public void aDecidedObjectionIsRefused() {
        // Objection 1 is rejected first, so the accept that follows meets an objection already
        // decided.
        nextStarted(decide(1, R.id.objection_reject_btn));
        decide(1, R.id.objection_accept_btn);
        waitFor(() -> app.getString(R.string.error_api_already_process).equals(ShadowToast.getTextOfLatestToast()));
        // The refused accept left week 1 at 결석.
        assertTrue(firstStudentOfWeek(1).endsWith("결석"));
    }
}
