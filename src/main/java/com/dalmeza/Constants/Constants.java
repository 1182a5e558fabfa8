/*
 * Gathers app-wide settings as static fields: device values read from Build at class load, timing
 * intervals in milliseconds, server endpoints, Bluetooth UUIDs, vibration patterns and one-byte
 * command codes. Many fields are not final, so other code can change them at run time, and every
 * reader sees the same shared value.
 */
package com.dalmeza.Constants;

import android.os.Build;
import android.os.ParcelUuid;

import com.google.android.gms.maps.model.LatLng;

import java.util.UUID;

public class Constants {

    public static final boolean WRITE_TO_FILE = false;

    /**
     * Both start at 0.0 and hold no real position until other code assigns them.
     */
    public static double DEVICE_LATITUDE = 0.0;
    public static double DEVICE_LONGITUDE = 0.0;
    /**
     * Read once, when the class loads, from the running device's Build fields.
     */
    public static String DEVICE_MANUFACTURER = android.os.Build.MANUFACTURER;
    public static String DEVICE_MODEL = android.os.Build.MODEL;
    public static String DEVICE_OS = "Android";
    public static String DEVICE_VERSION = Build.VERSION.RELEASE;
    public static String DEVICE_SDK = String.valueOf(Build.VERSION.SDK_INT);
    public static String DEVICE_APK_VERSION = "0.6.21.9";
    /**
     * Milliseconds: 1000 * 30 = 30000 ms.
     */
    public static int QUICK_RESERVATION_INTERVAL = 1000 * 30; // 30 sec
    public static int NEXT_RESERVATION_INTERVAL = 1000 * 30; // 30 sec
    public static boolean SHOW_DEBUG_TOAST = false;

    public static final int SCAN_PERIOD = 5000; // 5 sec

    public static boolean SHARED_PREFERENCE_WINDOW_VISIBLE = false;

    private static final LatLng MSU_UNION = new LatLng(42.734465, -84.482472);
    private static final LatLng Sparrow_Hospital = new LatLng(42.7344, -84.4827);
    /**
     * Defaults to the MSU_UNION point. Because it is not final, other code can point it at another
     * LatLng.
     */
    public static LatLng LOOKING_BUS_LOCATION = MSU_UNION;

    /**
     * A String, not a number, so compare it with equals.
     */
    public static String NOT_FOUND = "-1";
    public static float BEARING_TOLERANCE = 60.0f; // tolerance of bearing angle btw origin and bus direction
    public static final double MIN_GRAVITY = 2.0;        // min Gravity
    public static final double MAX_GRAVITY = 1200.0; // max Gravity

    public static boolean RUN_ADVERTISER = false;

    public static final ParcelUuid Service_UUID = null;


    public static final int FREQ_PERIOD = 20000;    // 20 sec
    public static final int UPDATE_PREDICTION_TIME = 5000;  // 5 sec
    public static final int UPDATE_BUS_TIME_CLOSE_ORIGIN = 30000; // 30 sec
    public static final int UPDATE_BUS_TIME_NORMAL = 120000; // 2 min normal time

    public static final int MAX_BUFFER_SIZE = 5;  // maximum buffer size
    public static final int Y_DATA_COUNT = 4;
    public static final int ADVERTISING_TIMED_OUT = 300000;  // 5 min
    public static final int ONE_HOUR = 3600000; // 1 hr in ms

    public static final int BUS_DISTANCE_FROM_MY_POSITION_IN_METERS = 100; // our radius
    public static final int ORIGIN_GRACE_PERIOD_IN_SEC = 240; // 4 min
    /**
     * 1000 * 30 * 60 = 1,800,000 ms, the 30 minutes in the comment.
     */
    public static final int RELAXED_RESERVATION_INTERVAL = 1000 * 30 * 60; // 30 min

    /**
     * Distinct codes 0 and 1, so the Bluetooth-enable result and the preference-settings result
     * can be told apart.
     */
    public static final  int REQUEST_ENABLE_BT = 0;
    public static final  int REQUEST_SHARED_PREF_SETTINGS = 1;


    public static String DOWNLOAD_URL = "https://transitpal.example/api/transitpal/apps/userapp/";
    public static String SERVER_API = "https://transitpal.example/";
    public static String APK_DOWNLOAD_URL = "userApk";
    public static Boolean USE_SERVER = true;
    public static final boolean FINAL_CONSTANT_IS_LOCAL = true;


    public static final String PHOTON_API = "https://photon.komoot.de/";


    public static final int LOG_LEVEL = 5;
    public static String BASE_DEVICE_NAME = "SeeingBus Phone";
    public static String DEFAULT_PRIMARY_COLOR = "#2196F3"; // blue color, This holds the primary color for the app

    public static int STEP_SIZE = 15;
    public static int vibration_dot =  30 ;//used for vibration pulse

    /**
     * One-byte command codes. The values 1, 2, 4, 5, 8, 9, 14 and 15 are all distinct.
     */
    public static byte login_cmd = 1;
    public static byte logout_cmd = 2;
    public static byte list_cmd = 4;
    public static byte fetch_cmd = 5;

    public static byte store_cmd = 8;

    public static byte delete_cmd = 9;
    public static byte fail_cmd = 14;
    public static byte OK_cmd = 15;
    public static byte len_cmd = 1;
    public static byte len_msg_count = 4;

    /**
     * Copied from login_cmd (1) at class load, so later changes to login_cmd do not change
     * userType.
     */
    public static int userType = Constants.login_cmd;

    /**
     * When passed to Android's Vibrator, each array alternates wait and vibrate times in
     * milliseconds, starting with a wait. So {0, 30} vibrates once for 30 ms right away, and
     * PATTERN_STOP vibrates 100 ms, pauses 50 ms, then vibrates 2*50 = 100 ms.
     */
    public static final long[] PATTERN_PREPARE = {0, 30};
    public static final long[] PATTERN_START = {0, 30, 50, 30};
    public static final long[] PATTERN_STOP = {0, 100, 50, 2*50};
    public static final long[] PATTERN_INFECTED = {0, 100};
    public static final long[] PATTERN_RECOVERED = {0, 30, 50, 100};
    public static final long[] PATTERN_SUCCESSFUL_PROTECTION = {0,30,50,30};
    public static final long[] PATTERN_SUCCESSFUL_INFECTION = {0,30};

    public static boolean VIBRATION_NEEDED = true;


    /**
     * Each UUID uses the Bluetooth base UUID, with its 16-bit short ID in the first group.
     */
    public static final  UUID UUID_SERVICE_BLN = UUID.fromString("0000FFFA-0000-1000-8000-00805F9B34FB");
    public static final  UUID UUID_CHARACTERISTIC_BLN = UUID.fromString("0000FFFB-0000-1000-8000-00805F9B34FB");

    public static final  UUID UUID_SERVICE_BVI = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    public static final  UUID UUID_CHARACTERISTIC_BVI = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_CHARACTERISTIC_FF3 = UUID.fromString("0000FFF3-0000-1000-8000-00805F9B34FB");

}
