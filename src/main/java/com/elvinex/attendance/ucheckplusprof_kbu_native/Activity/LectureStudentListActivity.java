/*
 * Shows the student list of one lecture. The LectureItem from the "LECTURE_DATA" extra is passed
 * to a StudentListFragment shown through showFragment. The refresh menu item and the back key are
 * forwarded to that fragment once it reports ready.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.LectureItem;

import unnamed.StudentListFragment;

public class LectureStudentListActivity extends BaseFragmentActivity {

    private LectureItem lectureItem;

    private StudentListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.title_lecture_student_list));

        // Null when the extra is absent; the fragment is still built with it, and back then skips
        // goBack.
        lectureItem = getIntent().getParcelableExtra("LECTURE_DATA");

        listFragment = new StudentListFragment(lectureItem);
        showFragment(listFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh_menu_item_v2, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh only runs when the fragment is ready, so a tap before then is ignored; super is
        // called either way.
        if(item.getItemId() == R.id.refresh_menu_item) {
            if(listFragment != null) {
                if(listFragment.isReady()) {
                    listFragment.refresh();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back goes to goBack only when the fragment is ready and a lecture is present, and
            // super is not called, so default back handling is skipped. Otherwise the default back
            // handling runs.
            if (listFragment.isReady() && lectureItem != null) {
                listFragment.goBack();
                return false;
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
