/*
 * Stand-in for Firebase's messaging service (stubs/): a plain Android service that hands each
 * message Intent to handleIntent, which by default reads its gcm.notification extras and data
 * into a RemoteMessage for onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled on the calling thread here, whereas Firebase runs handleIntent on a background
        // thread.
        if (intent != null) handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
