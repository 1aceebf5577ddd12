/*
 * Offers a choice after a push arrives. With no URLS extra it goes straight to IntroActivity.
 * Otherwise it shows a list dialog whose first two entries are do nothing and start the app,
 * followed by each URL. Every choice, and cancelling the dialog, ends with finish.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.CommonUtils;

public class PushProcessSelectActivity extends AppCompatActivity
{
	private Context context = null;
	private String[] urls = null;
	private AlertDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.push_process_select_activity);
		
		urls = getIntent().getStringArrayExtra("URLS");
		
		if (urls == null || urls.length == 0)
		{
			// openIntro uses NEW_TASK and CLEAR_TASK, so IntroActivity starts alone in a fresh
			// task.
			openIntro();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(context.getString(R.string.push_select_action)); 
			// items holds two fixed entries followed by the URLs, so entry i for i of 2 or more is
			// urls[i - 2]. With three URLs, items has five entries, and tapping entry 3 opens
			// urls[1].
			String[] items = new String[urls.length + 2];
			items[0] = context.getString(R.string.push_action_do_nothing);
			items[1] = context.getString(R.string.push_action_start_app);
			for (int i = 2; i < urls.length + 2; i++)
			{
				items[i] = urls[i - 2];
			}
			
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == 0)
					{
						finish();
					}
					else if (which == 1)
					{
						openIntro();
					}
					else
					{
						CommonUtils.openUrl(context, items[which]);
					}
					
					// The outer-class qualifier is needed because the listener parameter named
					// dialog hides the field.
					if (PushProcessSelectActivity.this.dialog != null && PushProcessSelectActivity.this.dialog.isShowing())
					{
						PushProcessSelectActivity.this.dialog.dismiss();
					}
					
					finish();
				}
			});
			
			dialog = builder.create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (PushProcessSelectActivity.this.dialog != null && PushProcessSelectActivity.this.dialog.isShowing())
					{
						PushProcessSelectActivity.this.dialog.dismiss();
					}
					
					finish();
				}
			});
			
			// Skips showing the dialog when the activity is already finishing, so the dialog is
			// not attached to a closing window.
			if (!isFinishing())
			{
				dialog.show();
			}
		}
	}
	
	
	private void openIntro()
	{
		Intent intent = new Intent(context, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
		        Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		startActivity(intent);
		
		finish();
	}
}
