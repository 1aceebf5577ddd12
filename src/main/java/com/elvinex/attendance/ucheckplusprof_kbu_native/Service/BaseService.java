package com.elvinex.attendance.ucheckplusprof_kbu_native.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service {
    public BaseService() {
    }

    /**
     * This is a started-only service; returning null means no client can bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Service onBind -> Service와 Activity를 binding 하기에 따로 필요 없다
        return null;
    }
}
