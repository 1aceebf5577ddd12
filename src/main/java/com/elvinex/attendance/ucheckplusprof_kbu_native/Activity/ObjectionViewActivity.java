/*
 * Shows the detail of one objection, taken from the OBJECTION_DATA parcelable extra and given to
 * the fragment at construction. The refresh menu item and the back key are passed to that fragment
 * while it reports itself active.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ObjectionItem;

import unnamed.ObjectionViewFragment;

public class ObjectionViewActivity extends BaseFragmentActivity
{
	private ObjectionViewFragment presenter;
	private ObjectionItem objectionItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(getString(R.string.title_lecture_objection_detail));
		
		// If the extra is missing this is null, and the fragment is still built with it.
		objectionItem = getIntent().getParcelableExtra("OBJECTION_DATA");
		
		presenter = new ObjectionViewFragment(objectionItem);
		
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
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (presenter.isActive())
			{
				// Skipping super means the default back handling never runs here, so the screen
				// stays open while the fragment handles back.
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
