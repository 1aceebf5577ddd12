/*
 * Shows the user's own lecture list through a MyLectureListFragment with a refresh menu item. Back
 * needs two presses within two seconds to close the screen. onKeyDown sets exitPending and starts
 * a delayed message; MyLectureListExitHandler clears the flag when it arrives, so a later press
 * starts over.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.MyLectureListFragment;

public class MyLectureListActivity extends BaseFragmentActivity {

    /**
     * Exit window length in milliseconds, here 2000.
     */
    private final long exitDelayMillis = 2 * 1000;

    private boolean exitPending = false;

    private MyLectureListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.title_my_lecture_list));

        listFragment = new MyLectureListFragment();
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
            // The first press arms the exit and shows a toast, and a second press inside the
            // window finishes. For example, presses at 0 s and 1 s close the screen, while at 0 s
            // and 3 s the flag was already cleared, so the second press only arms again.
            if (exitPending == false) {
                exitPending = true;

                Toast.makeText(getActivityContext(), getString(R.string.backkey_exit_msg), Toast.LENGTH_SHORT).show();
                startExitTimer();
            } else {
                exitPending = false;

                finish();
            }

            // Back is always consumed and is never passed to the fragment or the default handling.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startExitTimer() {
        // A fresh handler per first press, bound to the main looper because it is built on the
        // main thread.
        MyLectureListExitHandler exitHandler = new MyLectureListExitHandler();
        exitHandler.sendEmptyMessageDelayed(1818, exitDelayMillis);
    }

    class MyLectureListExitHandler extends Handler {
        private MyLectureListExitHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // Only code 1818 is sent; clearing the flag ends the window.
            if(msg.what == 1818) {
                exitPending = false;
            }
        }
    }
}
