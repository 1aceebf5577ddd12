/*
 * Hosts one notice-writing fragment under a titled action bar. It forwards three things to that
 * fragment: the refresh menu item, results that come back with request code 1818 and RESULT_OK,
 * and the back key. Each is forwarded only while the fragment reports itself active.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.NoticeWriteFragment;

public class NoticeWriteActivity extends BaseFragmentActivity
{
	private NoticeWriteFragment presenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(getString(R.string.title_notice_write));
		
		presenter = new NoticeWriteFragment();
		
		showFragment(presenter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.refresh_menu_item)
		{
			if (presenter != null && presenter.isActive())
			{
				presenter.refresh();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (presenter != null)
		{
			// Only this request code with a successful result reaches the fragment. A cancelled or
			// other result is dropped after the base class has seen it.
			if (requestCode == 1818 && resultCode == RESULT_OK)
			{
				if (presenter != null && presenter.isActive())
				{
					presenter.handleResult(data);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (presenter.isActive())
			{
				// Returning false without calling super keeps the default back handling from
				// running, so the screen stays open and the fragment decides what back does.
				presenter.handleBack();
				
				return false;
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
