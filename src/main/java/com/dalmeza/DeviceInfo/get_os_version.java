package com.dalmeza.DeviceInfo;

import android.os.Build;

import com.dalmeza.logs.Log;

public class get_os_version {

    private static final String TAG = "get_os_version";

    public static String get_os_version() {
        Log.d(3,TAG,"get_os_version");
        String os_version;

        String BaseOS = Build.VERSION.BASE_OS;
        int os_sdk = Build.VERSION.SDK_INT;

        Log.d(3,TAG,BaseOS,os_sdk);
        // The result is the base OS string, one space, then the numeric SDK level.
        os_version = BaseOS + " " + String.valueOf(os_sdk);
        return os_version;
    }

}
