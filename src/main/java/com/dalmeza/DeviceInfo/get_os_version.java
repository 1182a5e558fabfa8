/*
 * Returns the platform's base OS string and the integer SDK level joined by one space, such as
 * "<base> 33".
 */
package com.dalmeza.DeviceInfo;

import android.os.Build;

import com.dalmeza.logs.Log;

public class get_os_version {

    private static final String TAG = "get_os_version";

    public static String get_os_version() {
        Log.d(3,TAG,"get_os_version");

        String baseOs = Build.VERSION.BASE_OS;
        int os_sdk = Build.VERSION.SDK_INT;

        Log.d(3,TAG,baseOs,os_sdk);
        return baseOs + " " + String.valueOf(os_sdk);
    }

}
