/*
 * Host card emulation service that answers an NFC reader's APDUs and keeps itself in the
 * foreground with a notification. processCommandApdu compares each incoming command byte for byte
 * with a SELECT APDU built once at class initialisation from a fixed AID. It replies with
 * SW_SUCCESS on an exact match and SW_FAILURE otherwise. The static hex helpers build those byte
 * arrays, and toasts report creation, destruction, each command and each deactivation.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import java.util.Arrays;

import androidx.core.app.NotificationCompat;

public class NFCCardService extends HostApduService {
    /**
     * Status words sent back to the reader, each two bytes made by hexToBytes.
     */
    private static final byte[] SW_SUCCESS = hexToBytes("9000");
    private static final byte[] SW_FAILURE = hexToBytes("0000");

    @Override
    public void onCreate() { //1st
        super.onCreate();

        Toast.makeText(this, getString(R.string.nfc_is_activated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Toast.makeText(this, getString(R.string.nfc_is_deactivated), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start promotes the service to the foreground. START_STICKY asks the system to
        // recreate the service if it is killed, and that restart brings a null intent.
        showForegroundNotification();

        return START_STICKY;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        Toast.makeText(getApplicationContext(), "[debug] NFC 리더기 응답함! : \n\ncommand APDU : " + commandApdu + " extra data : " + extras, Toast.LENGTH_SHORT).show();

        //NFC리더 기기에서 전송한 SELECT_APDU(D410000005494401) 체크
        if (Arrays.equals(SELECT_AID_APDU, commandApdu)) {
            return SW_SUCCESS;  //NFC리더기에 전송할 최종 SW(Status words) : 9000
        } else {
            return SW_FAILURE;
        }
    }

    @Override
    public void onDeactivated(int reason) {
        Toast.makeText(getApplicationContext(), "[debug] 리더기와의 연결이 끊어졌습니다 : reason : " + reason, Toast.LENGTH_SHORT).show();
    }

    /**
     * Set during class initialisation, so it exists before any instance handles an APDU.
     */
    private static final byte[] SELECT_AID_APDU = buildSelectApdu("D410000005494401");

    /**
     * Prefixes the AID with the SELECT header and a length byte equal to the AID's byte count. A
     * 16-character AID gives length 08, so the result is 5 header bytes plus 8 AID bytes, 13 in
     * all. An odd-length AID makes the whole string odd, and hexToBytes throws.
     */
    public static byte[] buildSelectApdu(String aid) {
        // Format: [CLASS | INSTRUCTION | PARAMETER 1 | PARAMETER 2 | LENGTH | DATA]
        return hexToBytes("00A40400" + String.format("%02X", (aid.length() / 2)) + aid);
    }

    /**
     * Packs each pair of hex characters into one byte, with the first digit shifted left four
     * bits, so 0A1F becomes {0x0A, 0x1F}. An odd length throws IllegalArgumentException before any
     * parsing.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();

        if (len % 2 == 1) {
            throw new IllegalArgumentException("Hex string must have even number of characters");
        }

        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Goes foreground under id 1203 with the custom nfc_card_service_notify layout, on the channel
     * id the other notifications use (created here with default importance on Oreo and later);
     * tapping opens IntroActivity.
     */
    private void showForegroundNotification() {
        Intent notificationIntent = new Intent(this, IntroActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.nfc_card_service_notify);

        NotificationCompat.Builder mBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //version oreo
            String c_id = getString(R.string.channel_id);
            String c_name = getString(R.string.channel_name);
            NotificationChannel mChannel = new NotificationChannel(c_id, c_name, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(this, c_id);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(R.drawable.ic_setting_menu_icon_white)
                .setContent(notificationView)
                .setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        startForeground(/*NOTIFICATION_ID*/1203, notification);
    }
}
