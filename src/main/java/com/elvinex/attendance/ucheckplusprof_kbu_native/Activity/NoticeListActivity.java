/*
 * Shows the notice list through a NoticeListFragment and forwards the refresh menu item and the
 * back key to it once it reports ready. No intent data is read, so the fragment is built the same
 * way on every start.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.NoticeListFragment;

public class NoticeListActivity extends BaseFragmentActivity {

    private NoticeListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getString(R.string.title_notice_list));

        listFragment = new NoticeListFragment();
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

            // When the fragment is ready, goBack handles back and super is skipped, so the default
            // back handling does not run; before that, back behaves normally.
            if (listFragment.isReady()) {
                listFragment.goBack();
                return false;
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
