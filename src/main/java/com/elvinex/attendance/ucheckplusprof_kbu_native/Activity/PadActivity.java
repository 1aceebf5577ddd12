/*
 * Shows the signed-in user's card. On create it posts the user number to the server's /api/user
 * endpoint, stores the returned phone, department, photo URL and QR code in LoginSession, and only
 * then fills the views from LoginSession through showCardData. The card also lets the user start
 * or stop NFCCardService. nfcState mirrors whether that service runs, and the NfcEnabled flag in
 * LoginSession remembers the choice, so the next showCardData restarts the service if it was left
 * on. A token or phone error from the server clears both sessions and returns to login, while the
 * logout button clears only LoginSession.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Service.NFCCardService;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.AccessUserInfoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.melnykov.fab.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AppPrefs;
import unnamed.DebugLog;
import unnamed.LocalizedText;
import unnamed.SessionManager;
import unnamed.LoginSession;
import unnamed.CommonUtils;

public class PadActivity extends BaseFragmentActivity
{
	/**
	 * Whether the NFC service runs: read from the running service on create, then set when this
	 * screen starts or stops it.
	 */
	public enum NfcServiceState
	{
		NFC_SERVICE_ON,
		NFC_SERVICE_OFF
	}
	
	private RelativeLayout qrContainer;
	private RelativeLayout nfcContainer;
	private ImageView userQrIv;
	
	private ImageView nfcStatusIv;
	private LinearLayout userStatusCheckLl;
	private LinearLayout moveAttendCheckLl;
	
	private ImageView userPictureIv;
	
	private TextView userNameTv;
	private TextView userNumberTv;
	private TextView userDeptTv;
	
	private FloatingActionButton logoutButton;
	
	private NfcServiceState nfcState;
	/**
	 * Return codes of getNfcHardwareState: no NFC hardware, NFC present but off, NFC on.
	 */
	private final int stateNoNfc = 0;
	private final int stateNfcOff = 1;
	private final int stateNfcOn = 2;
	
	private AccessUserInfoItem userInfo = new AccessUserInfoItem();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// FLAG_SECURE keeps the card and its QR code out of screenshots, screen recordings and the
		// recents preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
				WindowManager.LayoutParams.FLAG_SECURE);
		
		// Follows the running service, so that a card reopened while it runs can stop it.
		nfcState = isServiceRunning(NFCCardService.class) ? NfcServiceState.NFC_SERVICE_ON : NfcServiceState.NFC_SERVICE_OFF;
		
		setContentView(R.layout.pad_activity);
		
		nfcStatusIv = (ImageView) findViewById(R.id.pad_nfc_status_iv);
		userStatusCheckLl = (LinearLayout) findViewById(R.id.pad_user_status_check_ll);
		moveAttendCheckLl = (LinearLayout) findViewById(R.id.pad_move_attend_check_ll);
		
		userPictureIv = (ImageView) findViewById(R.id.pad_user_picture_iv);
		qrContainer = (RelativeLayout) findViewById(R.id.pad_qr_container_rl);
		nfcContainer = (RelativeLayout) findViewById(R.id.pad_nfc_container_rl);
		userQrIv = (ImageView) findViewById(R.id.pad_user_qr_iv);
		userNameTv = (TextView) findViewById(R.id.pad_user_name_tv);
		userNumberTv = (TextView) findViewById(R.id.pad_user_number_tv);
		userDeptTv = (TextView) findViewById(R.id.pad_user_dept_tv);
		
		logoutButton = (FloatingActionButton) findViewById(R.id.pad_logout_floating_btn);
		
		
		// The attendance row replaces this screen with FindActivity, the status row opens the
		// survey on top of it, and the floating button asks for confirmation before logging out.
		moveAttendCheckLl.setOnClickListener((view) -> goToFind(view));
		userStatusCheckLl.setOnClickListener((view) -> goToSurvey(view));
		logoutButton.setOnClickListener((view) -> showLogoutDialog(view));
		
		// The request goes to the stored server URL with /api/user appended. The card views stay
		// empty until a successful reply triggers showCardData.
		String baseUrl = AppPrefs.getInstance(getActivityContext()).getServerUrl();
		
		baseUrl += "/api/user";
		
		requestUserCardData(baseUrl);
	}
	
	
	private void goToFind(View view)
	{
		// With CLEAR_TOP and SINGLE_TOP, an existing FindActivity in the task is reused and the
		// activities above it are removed. finish then drops this screen, so back does not return
		// to it.
		Intent intent = new Intent(this, FindActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		finish();
	}
	
	private void goToSurvey(View view)
	{
		// userInfo travels as an extra. Unlike goToFind, this screen is not finished, so back from
		// the survey returns here.
		Intent intent = new Intent(this, SurveyActivity.class);
		intent.putExtra("ACCESS_USER_INFO_ITEM", userInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		startActivity(intent);
	}
	
	
	private void showLogoutDialog(View view)
	{
		// The cancel button only closes the dialog. The positive button runs logoutConfirmed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivityContext());
		alertDialog.setTitle(getString(R.string.dialog_tag));
		alertDialog.setMessage(getString(R.string.logout_confirm_msg));
		alertDialog.setPositiveButton(getString(R.string.ok), (di, i) -> logoutConfirmed(di, i));
		alertDialog.setNegativeButton(getString(R.string.cancel_btn), (di, i) -> onCancelDialog(di, i));
		
		alertDialog.show();
	}
	
	private static void onCancelDialog(DialogInterface dialog, int which)
	{
		
	}
	
	/**
	 * Clears only LoginSession, whereas forceLogout2 also clears SessionManager.
	 */
	private void logoutConfirmed(DialogInterface dialog, int which)
	{
		LoginSession.getInstance(getActivityContext()).clear();
		
		// CLEAR_TOP removes the screens above an existing login instance, and finish closes this
		// one.
		Intent intent = new Intent(getActivityContext(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		finish();
	}
	
	
	private void startNfcService()
	{
		// The running-service check prevents a second start. When the service already runs,
		// nothing changes, not even nfcState or the icon.
		if (!isServiceRunning(NFCCardService.class))
		{
			nfcState = NfcServiceState.NFC_SERVICE_ON;
			
			// Stored as Y so that showCardData restarts the service the next time this screen
			// loads.
			LoginSession.getInstance(this).setNfcEnabled("Y");
			
			Intent intent = new Intent(getApplicationContext(), NFCCardService.class);
			// From Android O on, a service started from the app uses startForegroundService. Older
			// versions use startService.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				startForegroundService(intent);
			}
			else
			{
				startService(intent);
			}
			
			nfcStatusIv.setImageResource(R.drawable.btn_nfc_a);
		}
		else 
		{
			DebugLog.logInfo("이미 NFC 서비스가 실행중입니다.");
		}
	}
	

	private void stopNfcService()
	{
		// State, flag and icon change only after stopService returns. If it throws, they keep
		// their on values and only a log line is written.
		if (isServiceRunning(NFCCardService.class))
		{
			try
			{
				Intent intent = new Intent(getApplicationContext(), NFCCardService.class);
				stopService(intent);
				
				nfcState = NfcServiceState.NFC_SERVICE_OFF;
				
				LoginSession.getInstance(this).setNfcEnabled("N");
				
				nfcStatusIv.setImageResource(R.drawable.btn_nfc_n);
			}
			catch (Exception e)
			{
				DebugLog.logInfo("failed to stop Service Exception : " + e.getMessage());
			}
		}
		else
		{
			DebugLog.logInfo("이미 NFC 서비스가 종료되어 종료할 수 없습니다.");
		}
	}
	
	
	
	private boolean isServiceRunning(Class<?> serviceClass) 
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the fully qualified class name against every service the ActivityManager
		// reports. Integer.MAX_VALUE puts no limit on the length of that list.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
			if (serviceClass.getName().equals(service.service.getClassName())) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	private int getNfcHardwareState()
	{
		int state = stateNoNfc;
		
		NfcManager nfcManager = (NfcManager) getSystemService(Context.NFC_SERVICE);
		// getDefaultAdapter returns null on a device without NFC, which leaves state at
		// stateNoNfc. An existing adapter gives stateNfcOn or stateNfcOff depending on isEnabled.
		NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();
			
		if (nfcAdapter != null)
		{
			if (nfcAdapter.isEnabled())
			{
				state = stateNfcOn;
			}
			else
			{
				state = stateNfcOff;
			}
		}
			
		return state;
	}
	
	/**
	 * Fills the card views from LoginSession after a successful fetch and wires the QR and NFC
	 * controls. The NFC area appears only when a card key is stored.
	 */
	private void showCardData()
	{
		String photoUrl = LoginSession.getInstance(getActivityContext()).getPhotoUrl();
		
		// Load the user photo; the time-based signature bypasses any cached copy
		Glide.with(getActivityContext()).asBitmap().load(photoUrl)
		.centerCrop()
		.signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))).placeholder(R.drawable.emptyuser).into(new BitmapImageViewTarget(userPictureIv));
		
		String qrInfo  = LoginSession.getInstance(getActivityContext()).getQrCode();
		
		// An empty or null QR code hides the whole QR area instead of showing a blank image.
		if (!TextUtils.isEmpty(qrInfo))
		{
			Bitmap bm = CommonUtils.toBitmap(qrInfo);
			userQrIv.setImageBitmap(bm);
			qrContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			qrContainer.setVisibility(View.GONE);
		}
		
		String userName = LoginSession.getInstance(getActivityContext()).getUserName();
		String userNumber = LoginSession.getInstance(getActivityContext()).getUserNumber();
		String deptName = LoginSession.getInstance(getActivityContext()).getDeptName();
		
		userNameTv.setText(userName);
		userNumberTv.setText(userNumber);
		userDeptTv.setText(deptName);
		
		
		// The QR image opens a full-screen copy, which reads the code again from LoginSession.
		userQrIv.setOnClickListener((view) -> openBigQr(view));
		
		String nfcKey = LoginSession.getInstance(getActivityContext()).getNfcCardKey();
		
		if (!TextUtils.isEmpty(nfcKey))
		{
			nfcContainer.setVisibility(View.VISIBLE);
			
			String isNfcEnabled = LoginSession.getInstance(this).getNfcEnabled();

			// Only stateNoNfc is singled out. NFC that is present but switched off is handled like
			// NFC that is on, so the toggle stays usable and the icon follows the stored flag.
			int nfcServiceStatus = getNfcHardwareState();
			
			if (nfcServiceStatus == stateNoNfc)
			{
				// Without NFC hardware the icon shows the disabled image, and a tap only shows a
				// toast.
				nfcStatusIv.setImageResource(R.drawable.btn_nfc_d);
				
				nfcStatusIv.setOnClickListener((view) -> showNfcNoHardware(view));
			}
			else
			{
				// The icon shows the stored choice, with Y in any letter case meaning on. An empty
				// or missing flag counts as off.
				if (!TextUtils.isEmpty(isNfcEnabled) && "Y".equalsIgnoreCase(isNfcEnabled))
				{
					nfcStatusIv.setImageResource(R.drawable.btn_nfc_a);
				}
				else
				{
					nfcStatusIv.setImageResource(R.drawable.btn_nfc_n);
				}
				
				// The toggle decides from nfcState, not from the stored flag.
				nfcStatusIv.setOnClickListener((view) -> toggleNfcService(view));
				
				// Restarts the service when the user left NFC on. startNfcService skips the
				// start if it is already running.
				if (!TextUtils.isEmpty(isNfcEnabled) && "Y".equalsIgnoreCase(isNfcEnabled))
				{
					startNfcService();
				}
			}
		}
		else
		{
			nfcContainer.setVisibility(View.GONE);
		}
	}
	
	private void openBigQr(View view)
	{
		Intent intent = new Intent(getActivityContext(), PadBigQRActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	private void showNfcNoHardware(View view)
	{
		Toast.makeText(this, getString(R.string.nfc_no_hardware), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Decides by nfcState.
	 */
	private void toggleNfcService(View view)
	{
		if (nfcState == NfcServiceState.NFC_SERVICE_OFF)
		{
			startNfcService();
		}
		else
		{
			stopNfcService();
		}
	}
	
	
	private void requestUserCardData(String url)
	{
		// The loading indicator is shown before sending. It is hidden again either in the finally
		// block of the success listener or in the error listener.
		setLoadingVisibility(View.VISIBLE);
		
		StringRequest stringReq = new StringRequest(Request.Method.POST, 
		url, 
		new Response.Listener<String>()
		{
	        @Override
	        public void onResponse(String response)  
	        {  
	                handleResponse(response);

	        }   
	        
	        public void handleResponse(String resp)
	        {
	        	try
	        	{
	        		// An empty body returns early, but the finally block still hides the loading
	        		// indicator.
	        		if (TextUtils.isEmpty(resp))
					{
						return;
					}
					
					// JSON parse errors, and failures while storing or showing the data, end here
					// in a log line, so the screen keeps whatever it already shows.
					try
					{
						JSONObject jsonGet = new JSONObject(resp);
						
						// optInt gives 0 when result is missing or not a number, so such a reply
						// takes the failure branch. Any value other than 0 or 1 does nothing
						// beyond hiding the loading indicator.
						int result = jsonGet.optInt("result");
						String errCd = jsonGet.optString("result_msg_cd");
						
						switch (result)
						{
							case 0:
							{
								if (!TextUtils.isEmpty(errCd))
								{
									Toast.makeText(getActivityContext(), LocalizedText.getErrorMessage(errCd, getActivityContext()), Toast.LENGTH_SHORT).show();
									
									// For these two codes both sessions are cleared and the login
									// screen opens. Other codes only show their localized message.
									if ("error.api.tokeninvalid".equalsIgnoreCase(errCd) || "error.api.incorrect_phone".equalsIgnoreCase(errCd))
									{
										forceLogout2();
									}
									else
									{
										String errorMsg = LocalizedText.getErrorMessage(errCd, getActivityContext());
										Toast.makeText(getActivityContext(), errorMsg, Toast.LENGTH_SHORT).show();
									}
									
									setLoadingVisibility(View.GONE);
								}
								else
								{
									// A failure without an error code is only logged, and the user
									// sees no message.
									DebugLog.logInfo("[오류] 데이터 수신 실패 : " + jsonGet.toString() + " url : " + url);
								}
							}
							break;
								
							case 1:
							{
								DebugLog.logError("requestSurveyStatus : 통신 결과 성공");
								
								// A reply without a value object makes value null, so the first
								// call on it throws. The inner catch logs it and the card is not
								// shown.
								JSONObject value = jsonGet.optJSONObject("value");
								LoginSession sessionManager = LoginSession.getInstance(getActivityContext());
								
								sessionManager.setPhoneNumber(value.optString("phone_number"));
								sessionManager.setDeptName(value.optString("dept_name"));
								sessionManager.setPhotoUrl(value.optString("photo_url"));
								// The QR code the reply carries is stored for the QR area and the big QR.
								sessionManager.setQrCode(value.optString("qr_code"));
								
								// The user key is the user number with 2 in front; for example,
								// user number 20191234 gives 220191234. An empty user number
								// stores an empty key.
								if (!TextUtils.isEmpty(sessionManager.getUserNumber()))
								{
									sessionManager.setUserKey("2" + sessionManager.getUserNumber());
								}
								else
								{
									sessionManager.setUserKey("");
								}
								
								// The views are filled only after the session holds the new
								// values, because showCardData reads everything from LoginSession.
								showCardData();
							}
							break;
								
							default:
							break;
						}
					}
					catch (Exception e)
					{
						DebugLog.logInfo("requestUserCardData 알 수 없는 오류 : " + e.getMessage());
					}
	        	}
	        	catch (Exception e)
				{
					DebugLog.logInfo("requestUserCardData 알 수 없는 오류 2 : " + e.getMessage());
				}
	        	finally
	        	{
	        		setLoadingVisibility(View.GONE);
	        	}
	        }
				
			
	    }, 
		new Response.ErrorListener()  
	    {
	    	@Override
	        public void onErrorResponse(VolleyError error)  
	        {
	    		// A network or HTTP error only hides the loading indicator. No message is shown
	    		// and the card stays empty.
	    		setLoadingVisibility(View.GONE);
	        }  
	    })
	    {
	        // Request parameters sent with the POST
	        @Override
	        public Map<String, String> getParams()
	        {  
	        	    Map<String, String>  params = new  HashMap<String,  String> (); 
	        	    // user_key here is the plain user number, not the prefixed key stored on
	        	    // success. user_type is always P.
	        	    params.put("user_key", LoginSession.getInstance(getActivityContext()).getUserNumber());
	        	    params.put("user_type", "P");
	        	    
	                return params;  
	        }  
	    };
			
	    stringReq.setRetryPolicy(retryPolicy);
	    requestQueue.add(stringReq);
	}
	
	
	/**
	 * Called from the response handler for the two session error codes. It hides the loading
	 * indicator before finishing, and the finally block then hides it again.
	 */
	private void forceLogout2()
	{
		LoginSession.getInstance(getActivityContext()).clear();
		
		SessionManager.getInstance(getActivityContext()).clear();
		
		Intent intent = new Intent(getActivityContext(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
		        Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		
		setLoadingVisibility(View.GONE);
		
		finish();
	}
}
