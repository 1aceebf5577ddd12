/*
 * Hosts the university-selection fragment under a titled action bar. It adds a refresh menu item
 * that calls the fragment's refresh while the fragment reports itself active. Unlike the notice
 * and objection screens, this class does not override the back key.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.SelectUnivFragment;

public class SelectUnivActivity extends BaseFragmentActivity
{
	private SelectUnivFragment presenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setTitle(getString(R.string.title_select_univ));
		
		presenter = new SelectUnivFragment();
		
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
			if (presenter.isActive())
			{
				presenter.refresh();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
}
