package com.elvinex.attendance.ucheckplusprof_kbu_native.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvinex.attendance.ucheckplusprof_kbu_native.Fcm.RegistrationIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import unnamed.LectureFindFragment;
import unnamed.DebugLog;

public class FindActivity extends BaseFragmentActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarVisibility(View.GONE);

        // Shown before the Play services check, so the fragment is committed even if that check
        // finishes the activity.
        showFragment(new LectureFindFragment());

        if(checkPlayServices()){
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }else{
            DebugLog.logInfo("플레이스토어 체크 실패");
        }
    }

    private boolean checkPlayServices()
    {
        GoogleApiAvailability checker = GoogleApiAvailability.getInstance();
        int playServicesStatus = checker.isGooglePlayServicesAvailable(this);

        // Any status but SUCCESS is an error. A fixable error shows the error dialog (request
        // code 9000) and keeps the screen open. Any other error finishes it. Both paths return
        // false, so no registration service starts.
        if(playServicesStatus != ConnectionResult.SUCCESS)
        {
            if(checker.isUserResolvableError(playServicesStatus))
            {
                // 고칠 수 있는 에러일 때 (예를 들어 서비스 업데이트) 업데이트를 권장하는 다이얼로그 출력
                DebugLog.logInfo("GCM 오류 : " + playServicesStatus);
                checker.getErrorDialog(this, playServicesStatus, 9000).show();
            }
            else
            {
                DebugLog.logInfo("GCM 비지원");
                finish();
            }

            return false;
        }
        else
        {
            // Always true in this branch.
            if(playServicesStatus == ConnectionResult.SUCCESS)
            {
                DebugLog.logWarning("GCM 체크 성공");
            }
        }

        return true;
    }
}
