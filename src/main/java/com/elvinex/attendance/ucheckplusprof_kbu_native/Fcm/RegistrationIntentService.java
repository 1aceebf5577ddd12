/*
 * Runs on the IntentService worker thread to fetch the current FCM token, hand it to
 * sendTokenToServer, and record the outcome in the default SharedPreferences under
 * sentTokenToServer. Each run ends by broadcasting registrationComplete locally, whether
 * registration succeeded, was skipped or threw.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import unnamed.AppConfig;
import unnamed.LoginSession;
import unnamed.TokenUpdater;

/*
* FCM 토큰을 서버에 등록하고 결과를 sentTokenToServer에 저장
* */
public class RegistrationIntentService extends IntentService {
    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            //Get Instance ID and token
            String token = FirebaseInstanceId.getInstance().getToken();
            sendTokenToServer(token);
        } catch(Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");    //등록 처리가 끝났음을 알린다
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Without a professor number the flag is set false. If the token matches the one LoginSession
     * saved, it is marked sent with no network call. Otherwise TokenUpdater sends it and this
     * method leaves the flag as it was. A null token throws at equals and ends as false in
     * onHandleIntent.
     */
    private void sendTokenToServer(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String profnum = LoginSession.getInstance(this).getProfNum();
        String savedToken = LoginSession.getInstance(this).getSavedToken();

        if (!TextUtils.isEmpty(profnum)) {
            if(token.equals(savedToken)) {
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            } else {
                new TokenUpdater(this).update(AppConfig.SERVER_URL, profnum, token);   //token값 update
            }
        } else {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
