/*
 * Turns each incoming FCM push into either an in-app dialog or a system notification, depending on
 * whether the app's process is in the foreground. Both entry points, onMessageReceived and
 * handleIntent, hand a title and body to showNotification. showNotification extracts URLs from the
 * body and runs ForegroundCheckTask synchronously to pick a path. In the foreground the dialog
 * activity is launched at once with title, body and URLs. Otherwise a high-importance channel is
 * set up on Oreo and later, and one notification is posted whose tap opens
 * PushProcessSelectActivity with the URLs.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusprof_kbu_native.R;

import java.util.List;

import unnamed.DebugLog;
import unnamed.CommonUtils;

/*
* FCM 메세지를 받아 앱이 포어그라운드면 다이얼로그, 아니면 알림으로 보여준다
* */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Nothing is shown unless the notification and both its title and body are non-null; those two go
        // in as the title and body.
        if (message != null && message.getNotification() != null &&
                message.getNotification().getTitle() != null && message.getNotification().getBody() != null) {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }


    //intent의 알림 제목/본문으로 알림 표시
    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String title = extras.getString("gcm.notification.title");
            String body = extras.getString("gcm.notification.body");

            showNotification(title, body);
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification(String title, String body) {
        // URLs are pulled from the raw body before branching, so the dialog and the notification
        // tap get the same array under the URLS extra.
        String[] urls = CommonUtils.extractUrls(body);

        //현재 어플 백그라운드/포어그라운드인지 체크
        boolean isRunningInForeground = false;
        try {
            // get() blocks this thread until doInBackground returns; if it throws or is
            // interrupted, the flag stays false and the message goes to the notification path.
            isRunningInForeground = new ForegroundCheckTask().execute(this).get();
        } catch (Exception e) {
            DebugLog.logInfo("[오류] foregroundCheck 실패");
        }

        if (isRunningInForeground) {
            Intent dialogIntent = new Intent(this, PushAlertDialogActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            dialogIntent.putExtra("TITLE", title);
            dialogIntent.putExtra("MESSAGE", body);
            dialogIntent.putExtra("URLS", urls);

            // Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching PendingIntent
            // take this message's extras; FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pi = PendingIntent.getActivity(this, 0, dialogIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                // send() starts the activity with no user action; a failure is only logged and the
                // message is not shown.
                pi.send();
            } catch(Exception e) {
                DebugLog.logInfo("[오류] 다이얼로그 액티비티 이동 실패");
            }
        } else {
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder notificationBuilder = null;

            //Android Oreo 이상은 notificationChannel을 통해 채널을 생성후 정보를 입력해야 한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = getString(R.string.channel_id);
                String channelName = getString(R.string.channel_name);
                String channelDesc = getString(R.string.channel_desc);

                // The builder is tied to the resource channel id, and the channel is created on
                // every message with high importance, green lights and vibration (wait 100 ms,
                // buzz 200 ms, twice).
                notificationBuilder = new Notification.Builder(getApplicationContext(), id);
                NotificationChannel mChannel = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(channelDesc);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                notificationManager.createNotificationChannel(mChannel);
            } else {
                DebugLog.logInfo("Android Oreo 미만");
                notificationBuilder = new Notification.Builder(this);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //android 5.0이상
                notificationBuilder.setSmallIcon(R.drawable.ucheck_plus_notification);
            } else {
                notificationBuilder.setSmallIcon(R.drawable.ucheck_plus_notification);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing PushProcessSelectActivity and closes
            // the activities above it instead of stacking a new copy.
            Intent intent = new Intent(this, PushProcessSelectActivity.class);
            intent.putExtra("URLS", urls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //알림 본문이 없으면 빈 문자열 사용
            if (TextUtils.isEmpty(body))
                body = "";

            notificationBuilder.setColor(0);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setTicker(title);
            notificationBuilder.setOnlyAlertOnce(false);  //푸시가 올때마다 소리 및 진동을 울림.
            notificationBuilder.setUsesChronometer(false);
            notificationBuilder.setAutoCancel(true);

            notificationBuilder.setSound(notificationSound);
            // The body is shown only through BigTextStyle, since no setContentText is called, so
            // the full text can expand past one line.
            notificationBuilder.setStyle((new Notification.BigTextStyle().bigText(body)));

            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);  //위에서 발생하는 이벤트를 토대로 기본값으로 설정

            //notification 클릭했으면 .activity로 anchor
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
            // The fixed id means each new push replaces the previous notification instead of
            // adding another.
            notificationManager.notify(/*id of notification*/0 , notificationBuilder.build());
        }
    }


    //현재 앱이 백그라운드에 있는지 포그라운드에 있는지 Check하는 함수
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... params) {
            final Context context = params[0].getApplicationContext();
            return isAppForeground(context);
        }

        /**
         * True only when a running process is named exactly as the package and has
         * IMPORTANCE_FOREGROUND; a null process list, or a process under any other name, gives
         * false.
         */
        private boolean isAppForeground(Context context) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

            final List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
                    activityManager.getRunningAppProcesses();

            if (runningAppProcessInfoList == null) {
                return false;
            }

            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && processInfo.processName.equals(packageName)) {
                    return true;
                }
            }

            return false;
        }
    }
}
