/*
 * Shows the stored QR code enlarged, as a centered square nearly as wide as the screen, with
 * screenshots blocked. A tap on the image or its container closes the screen. The code is read
 * from LoginSession, so it is whatever the last successful card fetch stored.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import unnamed.LoginSession;
import unnamed.CommonUtils;

public class PadBigQRActivity extends BaseFragmentActivity
{
	private RelativeLayout qrContainer;
	private ImageView qrImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
				WindowManager.LayoutParams.FLAG_SECURE);
		
		setContentView(R.layout.pad_big_qr_activity);
		
		qrContainer = (RelativeLayout) findViewById(R.id.pad_big_qr_container_rl);
		qrImage = (ImageView) findViewById(R.id.pad_big_qr_iv);
		
		String qrInfo  = LoginSession.getInstance(getActivityContext()).getQrCode();
		
		if (!TextUtils.isEmpty(qrInfo))
		{
			Bitmap bm = CommonUtils.toBitmap(qrInfo);
			qrImage.setImageBitmap(bm);
		}
		else
		{
			// With no stored code the image is hidden, leaving only the container to tap.
			qrImage.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The side is the screen width minus 10dp. For example, a 1080px-wide screen at density 3
		// gives 1080 - 30 = 1050px, and height copies width to keep the image square.
		lp.width = getResources().getDisplayMetrics().widthPixels - (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		lp.height = lp.width;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		qrImage.setLayoutParams(lp);
		
		
		qrContainer.setOnClickListener((view) -> closeOnContainerClick(view));
		qrImage.setOnClickListener((view) -> closeOnImageClick(view));
	}
	
	private void closeOnContainerClick(View view)
	{
		finish();
	}
	
	private void closeOnImageClick(View view)
	{
		finish();
	}
}
