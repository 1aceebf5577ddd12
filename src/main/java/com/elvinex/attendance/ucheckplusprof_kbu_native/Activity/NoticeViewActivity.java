/*
 * Shows one notice. The NoticeItem from the "NOTICE_DATA" extra is passed to a
 * NoticeDetailFragment shown through showFragment. The refresh menu item reloads that same item,
 * and the back key goes to the fragment once it reports ready.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.NoticeItem;

import unnamed.NoticeDetailFragment;

public class NoticeViewActivity extends BaseFragmentActivity {

    private NoticeItem noticeItem;
    private NoticeDetailFragment detailFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(getString(R.string.title_notice_detail));

        // Null when the extra is absent; both the fragment and refresh then get null.
        noticeItem = getIntent().getParcelableExtra("NOTICE_DATA");

        detailFragment = new NoticeDetailFragment(noticeItem);
        showFragment(detailFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.refresh_menu_item_v2, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh passes the notice received at start back to the fragment, and only when it is
        // ready; super is called either way.
        if(item.getItemId() == R.id.refresh_menu_item) {

            if(detailFragment != null) {
                if(detailFragment.isReady()) {
                    detailFragment.refresh(noticeItem);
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
            if (detailFragment.isReady()) {
                detailFragment.goBack();
                return false;
            }

            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }
}
