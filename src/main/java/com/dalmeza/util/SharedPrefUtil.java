/*
 * Keeps small persistent app state in one private SharedPreferences file: the last coordinates,
 * navigation and status flags, the direction id, and the guest, user and login values. Each getter
 * opens that file and returns a fixed default when its key is absent. Each setter writes one key
 * with apply(), which updates memory at once and saves to disk in the background, so a read right
 * after a write already sees the new value. clearPrefs empties the file, after which every getter
 * returns its default again.
 */
package com.dalmeza.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

/**
 * Helper class for getting and setting values stored in the shared preferences.
 */

public class SharedPrefUtil {
    /**
     * File name shared by every key below; renaming it leaves existing values in the old file, and
     * every getter falls back to its default.
     */
    private static final String PREFS = "ShearedPrefUtil";

    private static final String LAT_KEY= "lat_key";
    private static final String LNG_KEY= "lng_key";

    private static final String AUTO_UPDATE = "auto_update";
    private static final String NAVIGATION_RUNNING = "navigation_running";
    private static final String READ_WHILE_OFF = "read_while_off";
    private static final String LAST_STATUS = "last_status";
    private static final String LAST_STATUS_TIME = "last_status_time";
    private static final String TEXT_ONLY_MODE = "text_only_mode";
    private static final String DIRECTION_ID = "direction_id";
    private static final String GUEST_ID = "guest_id";
    private static final String USEROBJECT = "userobject";
    private static final String LOGINTYPE = "logintype";

    /**
     * Coordinates are stored as strings and parsed here. If nothing was saved, both default to
     * "0.0", giving LatLng(0.0, 0.0); a stored value such as "abc" makes Double.valueOf throw
     * NumberFormatException.
     */
    public static LatLng getLatLng(Context context) {
        String lat = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(LAT_KEY, "0.0");
        String lng = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(LNG_KEY, "0.0");

        return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }

    /**
     * A null context is skipped and any exception is only printed. Passing null for lat or lng
     * removes that key, so getLatLng then reads "0.0" for it.
     */
    public static void setLatLng(final Context context, String lat, String lng) {
        if (context != null){
            try {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(LAT_KEY, lat).putString(LNG_KEY, lng).apply();
            }catch (Exception e) {e.printStackTrace();}
        }
    }


    /**
     * Defaults to true, so this reports true until setScheduledFirstUpdate stores false.
     */
    public static boolean scheduledFirstUpdate(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(AUTO_UPDATE, true);
    }

    public static void setScheduledFirstUpdate(Context context, boolean value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(AUTO_UPDATE, value).apply();
    }

    /**
     * Returns the stored flag, not a live check of the service, and false when it was never set.
     */
    public static boolean isNavigationServiceRunning(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        return prefs.getBoolean(NAVIGATION_RUNNING, false);
    }

    public static void setNavigationServiceRunning(Context context, boolean value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(NAVIGATION_RUNNING, value).apply();
    }

    /**
     * Defaults to true when unset.
     */
    public static boolean readWhileOff(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(READ_WHILE_OFF, true);
    }

    public static void setReadWhileOff(Context context, boolean value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(READ_WHILE_OFF, value).apply();
    }


    /**
     * Returns "booked" when no status has been saved.
     */
    public static String getLastStatus(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getString(LAST_STATUS, "booked");
    }

    public static void setLastStatus(Context context, String value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(LAST_STATUS, value).apply();
    }

    /**
     * Returns 0 when unset; the value comes back in whatever unit setLastStatusTime was given.
     */
    public static long getLastStatusTime(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(LAST_STATUS_TIME, 0);
    }

    public static void setLastStatusTime(Context context, long value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putLong(LAST_STATUS_TIME, value).apply();
    }

    /**
     * Returns 0 when unset, so a stored 0 reads the same as no id.
     */
    public static long getDirectionId(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(DIRECTION_ID, 0);
    }

    public static void setDirectionId(Context context, long value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putLong(DIRECTION_ID, value).apply();
    }




    /**
     * Reads a boolean flag under GUEST_ID, false when unset.
     */
    public static boolean getGuestId(Context context){
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(GUEST_ID, false);
    }

    public static void setGuestId(Context context, boolean value){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(GUEST_ID, value).apply();
    }

    /**
     * Removes every key in this file, including the user object and login type, and applies the
     * change asynchronously like the setters.
     */
    public static void clearPrefs(Context context){
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    public static void setTextOnlyMode(Context context, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(TEXT_ONLY_MODE, value).apply();
    }

    public static boolean getTextOnlyMode(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(TEXT_ONLY_MODE, false);
    }
    public static void setUserObject(Context context, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(USEROBJECT, value).apply();
    }

    public static void setUserLoginType(Context context, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(LOGINTYPE, value).apply();
    }

    /**
     * Returns the string as stored, or "0.0" when unset.
     */
    public static String getUserobject(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(USEROBJECT, "0.0");
    }

    /**
     * Returns "1" when no login type has been saved.
     */
    public static String getLogintype(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(LOGINTYPE, "1");
    }
}
