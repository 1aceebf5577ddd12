/*
 * Shared base activity for the screens shown here. In onCreate it builds the toolbar, navigation
 * drawer, loading overlay and Volley queue, and subclasses then put fragments into main_container
 * and reuse its dialog, vibration and keyboard helpers. The drawer's seven fixed entries go
 * through onDrawerMenuSelected to other activities, to a web view confirmation or to logout, and
 * the optional ActivityEventListener hears about each selection afterward. Each onResume either
 * blocks a rooted device with a dialog that finishes the screen or registers a telephony listener,
 * which onPause removes; the last reported service state gates the dial action in the contact
 * block. A scanner result that arrives in onActivityResult with request code 2 opens an access
 * dialog built from accessUserInfo.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.AccessUserInfoItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ItemDrawerMenuItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.RootItem;

import java.util.ArrayList;
import java.util.Locale;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import unnamed.DrawerMenuAdapter;
import unnamed.AppConfig;
import unnamed.SessionManager;
import unnamed.AppPrefs;
import unnamed.LoginSession;
import unnamed.CommonUtils;
import unnamed.DeviceUtils;
import unnamed.DebugLog;
import unnamed.AccessQrDialog;

public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and returned by getActivityContext, so that getter yields null
     * before onCreate runs.
     */
    private Context context;
    private RelativeLayout loadingWrapper;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private Toolbar toolbar;
    /**
     * Target of showFragment's replace transactions; subclasses can also reach it directly.
     */
    protected FrameLayout mainContainer;

    protected RequestQueue requestQueue;
    protected RetryPolicy retryPolicy;
    protected final int timeoutMs = 10000;

    // 드로어 메뉴 관련 필수 멤버
    private RecyclerView drawerList;
    private LinearLayout versionBlock;
    private ImageView logoImage;
    private TextView versionText;
    private TextView contactText;
    /**
     * Rebuilt by setupDrawerMenu on each updateContactInfo call; its order defines the indexes
     * onDrawerMenuSelected dispatches on.
     */
    private ArrayList<RootItem> menuItems = new ArrayList<>();
    private DrawerMenuAdapter drawerAdapter;

    private Vibrator vibrator;

    //[s][각 액티비티에서 접근할 수 있는 이벤트 리스너]============================================================================================================
    public interface ActivityEventListener {
        /**
         * Called from the telephony callback on each service state change, with the manager the
         * listener was registered on.
         */
        void onServiceStateUpdate(ServiceState serviceState, TelephonyManager telephonyManager);
        /**
         * Called only after the base class has closed the drawer and run onDrawerMenuSelected for
         * the same index.
         */
        void onMenuItemSelected(int index, int menuType, RootItem selectedItem);
    }
    /**
     * Both callbacks are skipped while this is null.
     */
    private ActivityEventListener eventListener;
    //[e][각 액티비티에서 접근할 수 있는 이벤트 리스너]============================================================================================================

    /**
     * The survey answers that a check-in started from this screen posts. SurveyActivity fills it
     * before it starts the scanner.
     */
    protected AccessUserInfoItem accessUserInfo = new AccessUserInfoItem();

    /**
     * Static, so one value is shared by every instance of this class and its subclasses;
     * onDrawerMenuSelected writes it for any menuType 1 selection, including ones that only open a
     * confirmation dialog.
     */
    public static int lastMenuIndex = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.base_fragment_activity);

        // Must come before the Volley queue and every other getActivityContext call below, which
        // would otherwise get null.
        context = this;
        requestQueue = Volley.newRequestQueue(getActivityContext());
        // Subclasses attach this to their requests. With DefaultRetryPolicy(10000, 1, 1.0f) a
        // request gets one retry, and Volley grows the timeout by timeout times multiplier, so the
        // first try waits 10000 ms and the retry 20000 ms.
        retryPolicy = new DefaultRetryPolicy(timeoutMs, 1, 1.0f); // 타임아웃 timeoutMs 밀리초 설정.

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (RecyclerView) findViewById(R.id.drawer_recycler_list);
        mainContainer = (FrameLayout) findViewById(R.id.main_container);
        loadingWrapper = (RelativeLayout) findViewById(R.id.base_loading_wrapper_rl);

        versionBlock = (LinearLayout) findViewById(R.id.cont_version_block_ll);
        logoImage = (ImageView) findViewById(R.id.univ_logo_iv);
        versionText = (TextView) findViewById(R.id.version_text_tv);
        contactText = (TextView) findViewById(R.id.cont_name_tv);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Must follow the toolbar lookup; the getSupportActionBar calls below depend on it.
        setSupportActionBar(toolbar);

        // 로딩 래퍼가 클릭을 가로채서 그 아래쪽 뷰 조작 방지
        loadingWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        });

        versionText.setText(CommonUtils.getVersionText(getActivityContext()));

        // Before Lollipop getDrawable takes no theme argument, so AppCompatDrawableManager loads
        // the back arrow instead.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.abc_ic_ab_back_material, null));
        else
            getSupportActionBar().setHomeAsUpIndicator(AppCompatDrawableManager.get().getDrawable(getActivityContext(), R.drawable.abc_ic_ab_back_material));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // provide compatible ABDT behavior.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        // The toggle receives open and close events so its indicator follows the drawer.
        drawerLayout.setDrawerListener(drawerToggle);

        // This also builds the drawer menu, since updateContactInfo ends with setupDrawerMenu.
        updateContactInfo();
        // Adds a second drawer listener next to the toggle; its callbacks are empty.
        setupDrawerListener();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after rotation or other configuration
        // changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated keeps the options menu enabled but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap and opens or closes the drawer; other items fall
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While drawerLayout.isDrawerOpen(START) holds, the back key is consumed here and super is not
        // called. Otherwise the default back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return false;
            }

            return super.onKeyDown(keyCode, event);
        }
        else if(keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles the drawer, and the event is then reported as not handled by
            // the return false below.
            if(!drawerLayout.isDrawerOpen(Gravity.START))//Drawer가 닫혀 있을 경우
                drawerLayout.openDrawer(Gravity.START);//Drawer를 연다.
            else//Drawer가 열려 있을 경우
                drawerLayout.closeDrawer(Gravity.START);//Drawer를 닫는다.
        }

        return false;
    }

    @Override
    public void onPause() {
        // Stops telephony callbacks before pausing, matching the registration made in onResume; if
        // no listener was ever registered the manager is null and nothing happens.
        unregisterPhoneStateListener();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The block applies only when the device is rooted and rootedDeviceAllowed is set to
        // something other than Y, case ignored. An empty setting, Y or y, or an unrooted device
        // goes to the else branch. For example, a rooted device with the setting N gets the dialog
        // and no telephony listener.
        if(DeviceUtils.isRooted() && !TextUtils.isEmpty(AppConfig.rootedDeviceAllowed) && !AppConfig.rootedDeviceAllowed.equalsIgnoreCase("Y"))
        {
            DebugLog.logWarning("루팅된 단말기 발견.");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            // Not cancelable, so the only way out is the confirm button, which finishes the
            // activity.
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.dialog_tag));
            builder.setMessage(getString(R.string.device_is_rooted_error));
            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Showing a dialog on a finishing activity throws, so it is skipped then.
            if (!isFinishing()) builder.show();
        }
        else
        {
            DebugLog.logWarning("루팅된 단말기가 아니거나 루팅된 단말기일 경우라도 허용된 상태");

            // 이 시점에서 phoneStateListener 등록이 가능한 이유는 어차피 액티비티로 화면을 이동하더라도 두번째 액티비티가 표시될 때 onResume이 발생하기 때문이다.
            // 이렇게 하면 항상 디스패치됨.
            registerPhoneStateListener();
        }

    }

    /**
     * Passes the duration in milliseconds to the system vibrator fetched in onCreate; the QR
     * result handler uses 300 ms.
     */
    protected void vibrate(long milliSec)
    {
        vibrator.vibrate(milliSec);
    }

    /**
     * Fills the contact line in the drawer footer and chooses what a tap on versionBlock does:
     * with no contactNumber it offers the KakaoStory link, otherwise it offers to dial the number.
     * It rebuilds the drawer menu at the end, so calling it again after AppConfig changes
     * refreshes both.
     */
    protected void updateContactInfo()
    {
        if(TextUtils.isEmpty(AppConfig.contactNumber))
        {
            contactText.setText(getString(R.string.kakao_kakaostory_link));

            versionBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
                    builder.setTitle(getString(R.string.dialog_tag));
                    builder.setMessage(getString(R.string.kakao_kakaostory_link_msg));
                    builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // kakaoStoryLink is read when the button is pressed, not when the
                            // listener is created.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.kakaoStoryLink));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel_btn), null);
                    builder.show();
                }
            });
        }
        else
        {
            // Display formatting: a number with dashes is shown as stored, a digits-only number is
            // formatted by PhoneNumberUtils, and anything with other characters is shown raw. For
            // example, 0212345678 is formatted for the device locale's country on Lollipop and
            // later, while 02-1234-5678 appears unchanged.
            if (!AppConfig.contactNumber.contains("-"))
            {
                if (TextUtils.isDigitsOnly(AppConfig.contactNumber))
                {
                    String region;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        // The region is the default locale's two-letter country code, such as KR,
                        // which decides the digit grouping.
                        region = Locale.getDefault().getCountry();
                        contactText.setText(getString(R.string.contact_number) + " " + PhoneNumberUtils.formatNumber(AppConfig.contactNumber, region));
                    }
                    else
                    {
                        // Older platforms use the single-argument formatNumber, which takes no
                        // region.
                        contactText.setText(getString(R.string.contact_number) + " " + PhoneNumberUtils.formatNumber(AppConfig.contactNumber));
                    }
                } else { //영제가 포함되어 있을 수 있음
                    contactText.setText(getString(R.string.contact_number) + " " + AppConfig.contactNumber);
                }
            }
            else
            {
                contactText.setText(getString(R.string.contact_number) + " " + AppConfig.contactNumber);
            }

            versionBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contactNumber is read at tap time, so it reflects AppConfig at that moment;
                    // the text null, in any case, is treated like an empty value.
                    String contact = AppConfig.contactNumber;
                    if (!TextUtils.isEmpty(contact) && !contact.equalsIgnoreCase("null"))
                    {
                        // Dashes are stripped before the digit check and the dial URI, so
                        // 02-1234-5678 dials 0212345678; a value with any other non-digit, such as
                        // a plus sign or a space, gets no dialog at all.
                        final String digitsText = contact.replace("-", "");
                        if (TextUtils.isDigitsOnly(digitsText))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
                            builder.setTitle(getString(R.string.dialog_tag));
                            builder.setMessage(getString(R.string.contacts_dial_confirm));
                            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the last state reported to the telephony listener; the
                                    // dial screen opens only for STATE_IN_SERVICE, and otherwise a
                                    // toast is shown.
                                    if(getPhoneServiceState() != ServiceState.STATE_IN_SERVICE)
                                    {
                                        Toast.makeText(getActivityContext(), getString(R.string.error_device_not_in_service), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        // ACTION_DIAL only fills in the dialer; the user still has
                                        // to place the call.
                                        Intent callPhoneIntent = new Intent(Intent.ACTION_DIAL);
                                        callPhoneIntent.setData(Uri.parse("tel:" + digitsText));

                                        callPhoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(callPhoneIntent);
                                    }
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel_btn), null);

                            // 액티비티가 종료되는 중에 창을 띄우려고 할 때 예외가 발생하는 것 방지.
                            if (!isFinishing()) builder.create().show();
                        }
                    }
                }
            });
        }

        // Runs on both branches, so every updateContactInfo call rebuilds the drawer list and its
        // adapter.
        setupDrawerMenu();
    }

    private void setupDrawerListener()
    {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
    }

    /**
     * Builds the fixed drawer entries, all of type 1, and installs a fresh adapter. Their order is
     * the index contract with onDrawerMenuSelected: the titles menu_my_lecture through menu_logout
     * sit at indexes 0 to 6, so reordering them here changes what each tap does.
     */
    private void setupDrawerMenu()
    {
        // Clearing first keeps repeated calls from appending duplicate entries.
        if(menuItems != null) menuItems.clear();

        ItemDrawerMenuItem menuItem = new ItemDrawerMenuItem();
        menuItem.type = 1;
        menuItem.title = getString(R.string.menu_my_lecture);

        ItemDrawerMenuItem menuItem2 = new ItemDrawerMenuItem();
        menuItem2.type = 1;
        menuItem2.title = getString(R.string.menu_smart_id);

        ItemDrawerMenuItem menuItem3 = new ItemDrawerMenuItem();
        menuItem3.type = 1;
        menuItem3.title = getString(R.string.menu_access_record);

        ItemDrawerMenuItem menuItem4 = new ItemDrawerMenuItem();
        menuItem4.type = 1;
        menuItem4.title = getString(R.string.menu_notice);

        ItemDrawerMenuItem menuItem5 = new ItemDrawerMenuItem();
        menuItem5.type = 1;
        menuItem5.title = getString(R.string.menu_objection);

        ItemDrawerMenuItem menuItem6 = new ItemDrawerMenuItem();
        menuItem6.type = 1;
        menuItem6.title = getString(R.string.menu_homepage);

        ItemDrawerMenuItem menuItem7 = new ItemDrawerMenuItem();
        menuItem7.type = 1;
        menuItem7.title = getString(R.string.menu_logout);

        menuItems.add(menuItem);
        menuItems.add(menuItem2);
        menuItems.add(menuItem3);
        menuItems.add(menuItem4);
        menuItems.add(menuItem5);
        menuItems.add(menuItem6);
        menuItems.add(menuItem7);

        // A new adapter is created on each call, so the click listener below is set again each
        // time as well.
        drawerAdapter = new DrawerMenuAdapter(menuItems, this);
        drawerList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        drawerList.setItemAnimator(new DefaultItemAnimator());
        drawerList.setAdapter(drawerAdapter);

        drawerAdapter.setOnItemClickListener(new DrawerMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(int index, int menuType, RootItem selectedItem) {
                // The drawer closes first, then the base navigation runs, and only then does the
                // subclass listener hear about the same selection.
                drawerLayout.closeDrawer(Gravity.START);
                onDrawerMenuSelected(index, menuType);

                if(eventListener != null) eventListener.onMenuItemSelected(index, menuType, selectedItem);
            }
        });
    }

    /**
     * View.VISIBLE raises the overlay, which swallows taps meant for the views beneath it; GONE or
     * INVISIBLE removes it.
     */
    protected void setLoadingVisibility(int visibility)
    {
        loadingWrapper.setVisibility(visibility);
    }

    /**
     * Shows a one-button dialog; with finishOnConfirm the confirm button also finishes the
     * activity, and with cancelable false that button is the only way out. Nothing is shown while
     * the activity is finishing, and any exception from showing is logged and swallowed.
     */
    protected void showAlertDialog(String title, String message, boolean cancelable, final boolean finishOnConfirm)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finishOnConfirm) finish();
            }
        });

        try{ if(!isFinishing()) builder.create().show(); }
        catch (Exception e)
        {
            DebugLog.logInfo("[오류] 다이얼로그를 표시할 수 없습니다 : " + e.getMessage());
        }
    }

    /**
     * Only menuType 1 is handled; other types do nothing and leave lastMenuIndex untouched.
     * Indexes 0, 3 and 4 start their screen and finish this one, 1 and 2 start theirs and keep
     * this one on the stack, 5 and 6 ask first and act only on OK, and any other index only
     * updates lastMenuIndex.
     */
    protected void onDrawerMenuSelected(int selectedIndex, int menuType)
    {
        // 내 등록 강좌 클릭
        if(menuType == 1) {

        if(selectedIndex == 0) {
            Intent intent = new Intent(getActivityContext(), MyLectureListActivity.class);
            // CLEAR_TOP removes the activities above an existing instance of the target on the
            // back stack instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // The fade and hold animations replace the default transition, and finish removes this
            // screen so back does not return to it.
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        }

        // 스마트 출석부 클릭
        else if(selectedIndex == 1) {
            Intent intent = new Intent(getActivityContext(), PadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // No finish here, so back from the target returns to this screen.
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }

        // 출석 기록 클릭
        else if(selectedIndex == 2) {
            Intent intent = new Intent(getActivityContext(), SurveyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
        }

        else if(selectedIndex == 3) {
            Intent intent = new Intent(getActivityContext(), NoticeListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        }
        else if(selectedIndex == 4) {
            Intent intent = new Intent(getActivityContext(), LectureObjectionListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade, R.anim.hold);
            finish();
        }
        else if(selectedIndex == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            builder.setTitle(getActivityContext().getString(R.string.dialog_tag));
            builder.setMessage(String.format(context.getString(R.string.msg_move_to_web_service_msg), AppConfig.webServiceName));
            builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivityContext(), SitinWebViewActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    overridePendingTransition(R.anim.fade, R.anim.hold);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_btn), null);
            builder.show();
        }
        // 로그아웃 클릭
        else if(selectedIndex == 6) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
            builder.setTitle(getActivityContext().getString(R.string.dialog_tag));
            builder.setMessage(getActivityContext().getString(R.string.msg_confirm_logout));
            builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Clears the login session and preferences first, then the AppConfig strings,
                    // then SessionManager, before going to LoginActivity. Resetting contactNumber
                    // means a later updateContactInfo shows the KakaoStory fallback text.
                    LoginSession.getInstance(getActivityContext()).logout();
                    AppPrefs.getInstance(getActivityContext()).clear();
                    // 정보 다 초기화
                    AppConfig.accountInfo = "";
                    AppConfig.userInfo = "";
                    AppConfig.webServiceName = "";
                    AppConfig.sessionInfo = "";
                    AppConfig.kakaoStoryLink = "";
                    AppConfig.contactNumber = "";

                    SessionManager.getInstance(getActivityContext()).clear();
                    Intent intent = new Intent(getActivityContext(), LoginActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity on the stack and
                    // drops everything above it; finish then closes this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                }
            });

            builder.setNegativeButton(getString(R.string.cancel_btn), null);
            builder.show();
        }


        // Reached for every menuType 1 selection, even when a dialog is later cancelled or the
        // index matches no branch.
        lastMenuIndex = selectedIndex;
        }
    }

    /**
     * A shorter logout than the drawer's: it clears LoginSession and SessionManager and returns to
     * LoginActivity, but leaves AppPrefs and the AppConfig strings as they are and skips the
     * transition animation.
     */
    protected void forceLogout()
    {
        LoginSession.getInstance(getActivityContext()).logout();
        SessionManager.getInstance(getActivityContext()).clear();
        Intent intent = new Intent(getActivityContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Replaces whatever fragment is in main_container, and a null fragment is ignored. The commit
     * runs asynchronously, so the fragment is not yet attached when this returns.
     */
    protected void showFragment(Fragment fragment)
    {
        if(fragment == null) return;
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.main_container, fragment);
        tx.commit();
    }

    private PhoneStateListener phoneStateListener;
    /**
     * Starts as a fresh ServiceState, so getPhoneServiceState reports that default until the first
     * callback arrives.
     */
    private ServiceState serviceState = new ServiceState();
    private TelephonyManager telephonyManager;

    // 전화기 신호 상태 변화 감지
    private void registerPhoneStateListener()
    {
        // Runs on each onResume and creates a new listener each time; phoneStateListener keeps
        // only the newest one, which is the one onPause unregisters.
        telephonyManager = (TelephonyManager) getActivityContext().getSystemService(Context.TELEPHONY_SERVICE);

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState newState) {
                // Stored for getPhoneServiceState before the subclass listener is told.
                serviceState = newState;

                if(eventListener != null) eventListener.onServiceStateUpdate(newState, telephonyManager);
            }
        };

        // Registration delivers the current state once and then each change.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    private void unregisterPhoneStateListener()
    {
        if(telephonyManager != null)
        {
            // LISTEN_NONE stops all callbacks to this listener.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    protected int getPhoneServiceState()
    {
        // Returns a ServiceState STATE_ code, which the dial confirmation compares with
        // STATE_IN_SERVICE.
        return serviceState.getState();
    }

    /**
     * Hides the up indicator and locks the drawer closed against swipes; the fingerprint check
     * screen uses it.
     */
    protected void lockDrawer()
    {
        if(drawerLayout != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected Context getActivityContext()
    {
        return this.context;
    }

    protected void setToolbarVisibility(int visibility)
    {
        toolbar.setVisibility(visibility);
    }

    /**
     * Hides the soft keyboard for the focused view's window; with nothing focused it does nothing.
     */
    public void hideKeyboard()
    {
        View v = getCurrentFocus();
        if (v != null) ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //[s][QR 캔처매니저 관련]==========================================================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult is given the scanner's own request code, not requestCode. Dispatch
        // on requestCode follows.
        IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
        if(result != null){
            // Only request code 2 leads to the access dialog; other codes with a parsed scanner
            // result are dropped without calling super.
            if (requestCode == 2) {
                // Null contents mean the scan was cancelled, which is only logged.
                if (result.getContents() == null) {
                    DebugLog.logWarning("qr 코드 출입 스캔 취소!");
                }
                else
                {
                    DebugLog.logWarning("qr 코드 출입 스캔됨! : " + result.getContents());


                    vibrate(300);
                    // The scanned text and this screen's accessUserInfo are passed to the dialog,
                    // which cannot be cancelled.
                    AccessQrDialog dialog = new AccessQrDialog(getActivityContext(), result.getContents(), accessUserInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } else {
            // Results the scanner parser does not recognize go to the default handling, which
            // passes them on to fragments.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
    //[e][QR 캔처매니저 관련]==========================================================================================================================

}
