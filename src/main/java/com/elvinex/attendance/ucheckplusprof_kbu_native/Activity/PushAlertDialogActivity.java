/*
 * Shows a push message as a dialog-like screen built from the TITLE, MESSAGE and URLS intent
 * extras. When URLS holds at least one entry, the URLs are listed. Tapping one opens that URL
 * through CommonUtils.openUrl and closes the screen, while the confirm button closes it without
 * opening anything.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.CommonUtils;

public class PushAlertDialogActivity extends AppCompatActivity
{
	private TextView titleTv = null;
	private TextView messageTv = null;
	
	private Button confirmButton = null;
	private ListView listView = null;
	
	private Context context = null;
	/**
	 * Kept as a field so the item click listener can look up the tapped entry by position.
	 */
	private String[] urls = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		context = this;
		
		String title = getIntent().getStringExtra("TITLE");
		String message = getIntent().getStringExtra("MESSAGE");
		
		urls = getIntent().getStringArrayExtra("URLS");
		
		
		setContentView(R.layout.push_alert_dialog_activity);
		
		titleTv = (TextView) findViewById(R.id.popup_title_tv);
		messageTv = (TextView) findViewById(R.id.popup_message_tv);
		
		confirmButton = (Button) findViewById(R.id.popup_confirm_btn);
		
		listView = (ListView) findViewById(R.id.popup_listview);
		
		titleTv.setText(title);
		messageTv.setText(message);
		
		// A null or empty URLS array hides the list, leaving only the title, the message and the
		// confirm button.
		if (urls != null && urls.length > 0)
		{
			listView.setVisibility(View.VISIBLE);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, urls) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) 
				{  
					// Reuses the platform single-line row and only restyles it: primary color,
					// 14sp text, centered.
					TextView textView = (TextView) super.getView(position, convertView, parent);
					textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					
					textView.setGravity(Gravity.CENTER);
					
					return textView;  
				}

			};
			
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// position indexes urls directly because the adapter was built from the same
					// array in the same order.
					CommonUtils.openUrl(context, urls[position]);
					
					finish();
				}
			});
		}
		else
		{
			listView.setVisibility(View.GONE);
		}
		
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	}
}
