/*
 * Foreground service that broadcasts an item id over BLE and stops itself when a countdown ends.
 * It renames the Bluetooth adapter to that id and advertises with the device name included.
 * onCreate prepares the adapter and callback and goes foreground. Each start delivers a
 * RemoteVirtualtem whose item id, transmit power and duration drive configureAndAdvertise and
 * startCountdown. Because enabling and renaming the adapter take effect later, the handler
 * re-enters configureAndAdvertise after 1 s or startAdvertising after 3 s. onDestroy stops
 * advertising, the timer and pending messages together.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.FindActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.RemoteVirtualtem;

import unnamed.DebugLog;
import androidx.core.app.NotificationCompat;
import unnamed.CommonUtils;

/*
* 가상 아이템 서비스 : 디바이스 네임을 아이템 ID로 바꿔 BLE advertise 하고, 제한 시간이 끝나면 종료
* */
public class VirtualBeaconService extends BaseService {
    /**
     * Rebuilt on every configureAndAdvertise call, while advertiseCallback is made once in
     * initBluetooth and reused for each start and stop.
     */
    private AdvertiseSettings advertiseSettings;
    private AdvertiseCallback advertiseCallback;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Milliseconds left on the current countdown, set about once a second by onTick and readable
     * without a service reference. It is not reset when the timer is cancelled or finishes.
     */
    public static long remainingTime;
    private CountDownTimer countDownTimer;
    private RemoteVirtualtem beaconData;
    private Vibrator vibrator;
    @Override
    public void onCreate() {
        super.onCreate();

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Must run before any start, since configureAndAdvertise and stopAdvertising use the
        // adapter and callback it sets.
        initBluetooth();

        startForegroundNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The default onStartCommand, which the override below defers to, calls this for every
     * startService.
     */
    @Override
    public void onStart(Intent intent, int startId) {   //startService()
        super.onStart(intent, startId);
        // A sticky restart brings a null intent. Without beacon data there is nothing to
        // advertise and no duration, so the service stops.
        beaconData = intent == null ? null : intent.getParcelableExtra("REMOTE_BEACON_DATA");

        if (null != beaconData) {
            configureAndAdvertise(beaconData.itemId);
        } else {
            DebugLog.logInfo("removeVirtualItem is null");
            stopSelf();
            return;
        }

        // The countdown starts even when configureAndAdvertise returned early on an empty item id,
        // so the service still stops when the duration runs out.
        startCountdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Advertising, the timer and the pending handler messages are all stopped so none
        // outlives the service.
        stopAdvertising();
        cancelCountdown();
        handler.removeCallbacksAndMessages(null);
    }

    /*---------------------------------------------------------------------*
     * VIRTUAL ITEM TIMER
     *---------------------------------------------------------------------*/
    void startForegroundNotification() {
        // Goes foreground under id 1 with the virtual_beacon_service layout, on the shared channel
        // id; tapping opens FindActivity.
        Intent notificationIntent = new Intent(this, FindActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.virtual_beacon_service);

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //version oreo
            String c_id = getString(R.string.channel_id);
            String c_name = getString(R.string.channel_name);
            NotificationChannel mChannel = new NotificationChannel(c_id, c_name, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new NotificationCompat.Builder(this, c_id);  //오레오 추가
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setSmallIcon(R.drawable.ucheckplus_prof_icon)
                .setContent(notificationView)
                .setContentIntent(contentIntent);
        Notification notification = notificationBuilder.build();
        startForeground(1 /*NOTIFICATION_ID*/, notification);
    }

    /**
     * Replaces any running timer, then counts down beaconData.durationMillis in 1000 ms steps. For
     * 60000 ms, remainingTime falls from about 60000 by roughly 1000 a tick. Then onFinish
     * vibrates for 1 s, shows the timeout toast and stops the service, whose onDestroy ends
     * advertising. beaconData is non-null here because onStart returns first when it is null.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(beaconData.durationMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
            }

            public void onFinish() {
                vibrator.vibrate(1000);
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.ptp_timeout_msg), Toast.LENGTH_SHORT).show();

                stopSelf();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /*---------------------------------------------------------------------*
     * BEACON ADVERTISER
     *---------------------------------------------------------------------*/
    //called when this service is started
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initBluetooth() {
        // Takes the default adapter, switches it on if off, and builds a callback whose success
        // only logs. An exception, such as a null adapter on a device without Bluetooth, is logged
        // and leaves the callback unset.
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }

            advertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    DebugLog.logWarning("BLE 서비스가 성공적으로 시작되었습니다.");
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    String errorDescription;

                    // Only codes other than the known failures get a description.
                    switch (errorCode) {
                        case ADVERTISE_FAILED_DATA_TOO_LARGE:
                        case ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                        case ADVERTISE_FAILED_ALREADY_STARTED:
                        case ADVERTISE_FAILED_INTERNAL_ERROR:
                        case ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                            break;
                        default:
                            errorDescription = "Unknown Error, Code : " + errorCode;
                            break;
                    }
                }
            };
        } catch (Exception e) {
            DebugLog.logInfo("BLE 서비스 기동에 실패했습니다. : " + e.getMessage());
        }
    }

    /**
     * An empty id shows a not-registered toast and advertises nothing. Otherwise any current
     * advertisement is stopped first, so a new start replaces the old one. If the adapter is off,
     * it is enabled and the method is retried every second through message 1 until the adapter
     * reports enabled. When the name already equals the id, ignoring case, advertising starts at
     * once; after a rename it waits 3 s through message 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void configureAndAdvertise(String itemId) {
        //Remote beacon data = local beacon data
        if (TextUtils.isEmpty(itemId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.ptp_error_not_registered), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any exception in this block, including one from a null adapter, is only logged and no
        // retry is scheduled.
        try {
            stopAdvertising();

            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                // The adapter turns on later, and until then it takes no new name: try again in 1 s.
                handler.sendMessageDelayed(Message.obtain(handler, 1, itemId), 1000);
                return;
            }
            if (advertiseSettings != null) {
                advertiseSettings = null;
            }

            // txpower 설정
            switch (beaconData.txPowerLevel) {
                // Values other than these four constants log nothing but are still passed to
                // setTxPowerLevel.
                case AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW:
                    DebugLog.logWarning("현재 설정은 최저출력입니다.");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_LOW:
                    DebugLog.logWarning("현재 설정은 저출력입니다.");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM:
                    DebugLog.logWarning("현재 설정은 중간출력입니다.");
                    break;
                case AdvertiseSettings.ADVERTISE_TX_POWER_HIGH:
                    DebugLog.logWarning("현재 설정은 최대출력입니다.");
                    break;
            }

            advertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) //Advertise latency setting for the highest advertise rate
                    .setConnectable(false)  //Advertise without connectable for broadcasting only
                    .setTimeout(0)          //0 : 시간 제한 없음
                    .setTxPowerLevel(beaconData.txPowerLevel)    //Advertise using the configured transmit power
                    .build();

            if (null != bluetoothAdapter) {
                //set Device Name
                if (!bluetoothAdapter.getName().equalsIgnoreCase(itemId)) {
                    bluetoothAdapter.setName(itemId);
                    handler.sendEmptyMessageDelayed(0, 3000);   //3sec
                } else {
                    startAdvertising();
                }
            }
        } catch (Exception e) {
            DebugLog.logInfo("start advertise exception e : " + e.getMessage());
        }
    }

    //디바이스 네임을 포함한 데이터로 advertise 시작
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startAdvertising() {

        // The advertisement and the scan response both carry only the device name, which
        // configureAndAdvertise has set to the item id; no UUID or manufacturer data is added.
        AdvertiseData scanResponse = new AdvertiseData.Builder()
                .setIncludeDeviceName(true) //Manually set device name includes in advertise packet.
                .build();

        AdvertiseData advertiseData = new AdvertiseData.Builder()
                .setIncludeDeviceName(true) // Manually set device name includes in advertise packet.
                .build();

        // If the adapter returns no advertiser, CommonUtils.getAdvertiser is tried. When both are
        // null nothing is advertised and no message is shown.
        if (bluetoothAdapter.getBluetoothLeAdvertiser() != null) {
            bluetoothAdapter.getBluetoothLeAdvertiser().startAdvertising(advertiseSettings, advertiseData, scanResponse, advertiseCallback);
        } else if (CommonUtils.getAdvertiser(bluetoothAdapter) != null) {
            CommonUtils.getAdvertiser(bluetoothAdapter).startAdvertising(advertiseSettings, advertiseData, scanResponse, advertiseCallback);
        }
    }

    /**
     * Does nothing while the adapter is off. When it is on but has no LE advertiser, a
     * not-supported toast appears. The advertisement to stop is found by advertiseCallback, the
     * same object startAdvertising passed. Exceptions are logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvertising() {
        try {
            if (bluetoothAdapter.isEnabled()) {
                if (bluetoothAdapter.getBluetoothLeAdvertiser() != null) {
                    bluetoothAdapter.getBluetoothLeAdvertiser().stopAdvertising(advertiseCallback);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.ptp_error_not_supported_with_hardware), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            DebugLog.logInfo("stop advertise exception e : " + e.getMessage());
        }
    }

    /**
     * Built on the thread that creates the service, the main thread, so startAdvertising and
     * configureAndAdvertise run there too; message 0 is posted 3 s after a rename.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    startAdvertising();
                    break;
                // Message 1 is posted by configureAndAdvertise while the adapter turns on.
                case 1:
                    configureAndAdvertise((String) msg.obj);
                    break;
            }
        }
    };
}
