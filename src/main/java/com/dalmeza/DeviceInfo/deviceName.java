/*
 * Builds a readable device name from the build's manufacturer and model strings, capitalizing
 * words of the manufacturer, or of the whole model when the model already starts with the
 * manufacturer text.
 */
package com.dalmeza.DeviceInfo;

import android.os.Build;
import android.text.TextUtils;

import com.dalmeza.logs.Log;

public class deviceName {
    private static final String TAG = "deviceName";

    public static String getDeviceName() {
        Log.d(3, TAG, "getDeviceName");
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive, so a model that repeats the manufacturer with
        // different casing still gets the manufacturer prepended.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            Log.d(3,TAG,"getDeviceName",manufacturer + " " + model);
            return capitalize(manufacturer) + " " + model;
        }
    }


    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            // Only letters are uppercased; a digit after whitespace keeps the flag set, so "lg
            // 2nd" becomes "Lg 2Nd".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

}
