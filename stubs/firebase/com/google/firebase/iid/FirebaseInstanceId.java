/*
 * Stand-in for Firebase Cloud Messaging's instance id (stubs/): Google's push servers cannot be
 * had here, and no served Firebase package still has this API. The token is made on the device
 * the first time it is asked for and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("fcm_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        // Firebase's getToken can return null until a token arrives, but this one always returns
        // one at once.
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
