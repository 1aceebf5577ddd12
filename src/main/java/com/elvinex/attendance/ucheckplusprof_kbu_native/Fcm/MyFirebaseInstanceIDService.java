/*
 * Whenever Firebase reports a new instance-ID token, starts RegistrationIntentService, which sends
 * that token on to the server.
 */
package com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/*
* 토큰이 갱신되면 서버 등록 서비스를 실행한다
* */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
