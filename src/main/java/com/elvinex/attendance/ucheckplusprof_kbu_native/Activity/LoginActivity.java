/*
 * Shows the login fragment with the drawer locked. Back must be pressed twice within two seconds
 * to close the screen: onKeyDown sets exitPending and starts a timer, and LoginExitHandler clears
 * the flag when the timer fires.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.LoginFragment;

public class LoginActivity extends BaseFragmentActivity {

    /**
     * Length of the exit window in milliseconds, here 2000.
     */
    private final long exitDelayMillis = 2 * 1000;

    private boolean exitPending = false;

    private LoginFragment loginFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lockDrawer();

        getSupportActionBar().setTitle(getString(R.string.title_user_login));

        loginFragment = new LoginFragment();
        showFragment(loginFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // First press sets the flag, shows a toast and starts the timer; a second press before
            // the timer fires closes the screen. For example, presses at 0 s and 1.5 s close it,
            // while presses at 0 s and 2.5 s only restart the window.
            if (exitPending == false) {
                exitPending = true;

                Toast.makeText(getActivityContext(), getString(R.string.backkey_exit_msg), Toast.LENGTH_SHORT).show();
                startExitTimer();
            } else {
                exitPending = false;

                finish();
            }

            // Back is always consumed here and never reaches the default handling.
            return false;
        }

        // The menu key is swallowed on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void startExitTimer() {
        // A new handler is made for each first press; built on the main thread with no looper
        // argument, it runs on the main looper.
        LoginExitHandler loginExitHandler = new LoginExitHandler();
        loginExitHandler.sendEmptyMessageDelayed(1818, exitDelayMillis);
    }

    class LoginExitHandler extends Handler {
        private LoginExitHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // 1818 is the only message code sent, and clearing the flag ends the exit window.
            if(msg.what == 1818) {
                exitPending = false;
            }

        }
    }
}
