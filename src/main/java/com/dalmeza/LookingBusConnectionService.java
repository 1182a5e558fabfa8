/*
 * Runs as a sticky Android service that repeatedly scans for Bluetooth LE boards advertising one
 * fixed device name and, when an advertisement matches the stored network and bus stop and the
 * rider's slot looks free, connects over GATT and runs a short message exchange. onStartCommand
 * loads the message bytes and timings from the start intent, or from SharedPreferences when a
 * restart delivers a null intent. It then starts a scan that a Handler stops after scan_period ms
 * and that a Timer restarts every scan_frequency ms. storeMsg checks each scan result and calls
 * connectToDevice. The GATT callbacks then alternate writes and reads, and bviCommunication
 * answers each reply with the store message, a logout or a disconnect. The static login_msg and
 * store_msg buffers, the ID arrays, index_in_array and the loggedin flag are the state these steps
 * share.
 */
package com.dalmeza;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.dalmeza.Constants.Constants;
import com.dalmeza.logs.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LookingBusConnectionService extends Service {
    private static final String			TAG							= LookingBusConnectionService.class.getSimpleName();

    /**
     * Name of the SharedPreferences file opened in onCreate; every key written and read by
     * Initialize_Master lives there.
     */
    public static final String 			FILE_NAME 					= "android filename";
    /**
     * Layout: byte 0 is the login command, bytes 1 and 2 are fixed by every initializer, bytes 3
     * to 5 carry the username and bytes 6 to 8 the password. Being static, the buffer is shared by
     * any instance in the process, and a restore from preferences replaces it with a new array
     * sized by the saved hex string.
     */
    private static byte[]				login_msg					= new byte[9];
    /**
     * Layout: byte 0 is the store command, bytes 1 to 4 the message number (high byte first,
     * rewritten by bviCommunication), byte 5 zero, 6 to 9 msgID, 10 and 11 network, 12 and 13
     * route, 14 and 15 destination. The initializers never assign bytes 16 and 17, so they keep
     * their zero from allocation, yet all 18 bytes are written to the board.
     */
    private static byte[]      			store_msg					= new byte[18];

    /**
     * Both are opened in onCreate, which Android runs before onStartCommand, so Initialize_Master
     * can rely on them.
     */
    SharedPreferences 					settings;
    SharedPreferences.Editor 			prefEditor;

    /**
     * Both are in milliseconds: scan_period is how long a scan runs before stopScanning, and
     * scan_frequency is both the Timer's initial delay and the gap between scan starts.
     * scan_frequency must be positive when onStartCommand schedules the Timer, because
     * scheduleAtFixedRate throws IllegalArgumentException for zero, which is the value a restore
     * reads when the key is missing.
     */
    private static int 					scan_period, scan_frequency;
    /**
     * The advertised device name that buildScanFilters uses as the only scan filter; every
     * initializer sets it to the same string.
     */
    static String						service_name;

    Intent 								advertisingIntent;
    private BluetoothDevice 			btDevice;
    /**
     * The one open GATT client. connectToDevice closes the previous one before replacing it, and
     * the exchange writes through this field, not through the callback's gatt argument.
     */
    private BluetoothGatt 				mGatt;
    private BluetoothAdapter 			mBluetoothAdapter;
    private BluetoothLeScanner 			mBluetoothLeScanner;
    /**
     * Created lazily by startScanning and set back to null by stopScanning, so every scan cycle
     * gets a new callback object.
     */
    private ScanCallback 				mScanCallback;
    private Intent 						mAdvertiseIntent;

    /**
     * Created in onCreate, so the delayed stopScanning posted by startScanning runs on the main
     * looper even when the Timer thread started the scan.
     */
    private Handler 					scanHandler;
    private Timer 						timer;

    private int							uniqueId					= 44156;
    private int							fetch_cur_ind, fetch_max_ind;
    private byte[]						msgID						= new byte[ 4 ];
    private byte[]						usrID						= new byte[ 4 ];
    /**
     * networkID and busstopID hold two bytes each and are compared with advertisement bytes 7 and
     * 8 and bytes 5 and 6 in storeMsg; the initializers fill busstopID from the origin stop, not
     * the destination.
     */
    private byte[]						networkID					= new byte[ 2 ];
    private byte[]						routeID						= new byte[ 2 ];
    private byte[]						busstopID					= new byte[ 2 ];
    private int							reserved_number				= -1;

    private Context						mContext;

    private List< String > 				users						= new ArrayList<>();
    private BroadcastReceiver 			bleFailureReceiver;
    private BroadcastReceiver 			advertisingFailureReceiver;

    /**
     * bleConnected follows the GATT connection state, while loggedin is raised by connectToDevice
     * before the connection exists and lowered only by the disconnect callback.
     */
    boolean 							bleConnected				= false;
    boolean								loggedin					= false;
    /**
     * Bit position of this rider's slot across the two occupancy bytes, 0 to 15 counted from the
     * high bit of the first byte; it stays -1 until a board reports a slot or a restore loads one.
     */
    int									index_in_array				= - 1;

    /**
     * The GATT service and characteristic searched for in onServicesDiscovered;
     * onCharacteristicWrite compares uuid_characteristic by reference against the Constants
     * values.
     */
    private UUID 						uuid_service				= Constants.UUID_SERVICE_BVI;
    private UUID						uuid_characteristic			= Constants.UUID_CHARACTERISTIC_BVI;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding fails with this exception, so clients can reach the service only through start
        // intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private BroadcastReceiver mReceiver = null;

    public void onCreate() {
        Log.d("Myservice", "              in onCreate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mReceiver, filter);
        // A Handler built without a Looper binds to the calling thread, which is the main thread
        // in onCreate.
        scanHandler = new Handler();

        // One Timer per service instance; onDestroy cancels it, after which it cannot accept new
        // tasks.
        timer = new Timer();
        settings = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        prefEditor = settings.edit();
    }

    /**
     * A non-null intent selects an initializer through its option extra and then overwrites the
     * preferences with the result. A null intent, which the system delivers when it recreates a
     * START_STICKY service, restores the same values from preferences. An option outside 0 to 3
     * runs no initializer but still saves the current values.
     */
    void Initialize_Master(Intent intent) {
        if (intent != null) {
            // The intent must carry an int extra named option; the cast unboxes the value, so a
            // missing extra throws NullPointerException.
            int option = (int) intent.getExtras().get("option");

            // Option 0 uses built-in values, 1 takes the IDs from the intent with built-in
            // credentials, 2 adds username and password, and 3 also adds scan period and frequency
            // in seconds.
            if (option == 0) {
                Initialize0();
            } else if (option == 1) {
                // The extra keyed user_ID_test supplies the four msgID bytes placed at store bytes
                // 6 to 9.
                byte[] msgID_test = (byte[]) intent.getExtras().get("user_ID_test");
                byte[] networkID_test = (byte[]) intent.getExtras().get("network_ID_test");
                byte[] routeID_test = (byte[]) intent.getExtras().get("route_ID_test");
                byte[] dest_ID_test = (byte[]) intent.getExtras().get("dest_ID_test");
                byte[] origin_ID_test = (byte[]) intent.getExtras().get("origin_ID_test");
                Initialize1(msgID_test, networkID_test, routeID_test, dest_ID_test, origin_ID_test);
            }
            else if (option == 2) {
                byte[] msgID_test = (byte[]) intent.getExtras().get("user_ID_test");
                byte[] networkID_test = (byte[]) intent.getExtras().get("network_ID_test");
                byte[] routeID_test = (byte[]) intent.getExtras().get("route_ID_test");
                byte[] dest_ID_test = (byte[]) intent.getExtras().get("dest_ID_test");
                byte[] origin_ID_test = (byte[]) intent.getExtras().get("origin_ID_test");
                byte[] username = (byte[]) intent.getExtras().get("username_test");
                byte[] password = (byte[]) intent.getExtras().get("password_test");
                Initialize2(msgID_test, networkID_test, routeID_test, dest_ID_test, origin_ID_test, username, password);
            }
            else if (option == 3) {
                byte[] msgID_test = (byte[]) intent.getExtras().get("user_ID_test");
                byte[] networkID_test = (byte[]) intent.getExtras().get("network_ID_test");
                byte[] routeID_test = (byte[]) intent.getExtras().get("route_ID_test");
                byte[] dest_ID_test = (byte[]) intent.getExtras().get("dest_ID_test");
                byte[] origin_ID_test = (byte[]) intent.getExtras().get("origin_ID_test");
                byte[] username = (byte[]) intent.getExtras().get("username_test");
                byte[] password = (byte[]) intent.getExtras().get("password_test");
                int period = (int) intent.getExtras().get("period_test");
                int frequency = (int) intent.getExtras().get("frequency_test");

                Initialize3(msgID_test, networkID_test, routeID_test, dest_ID_test, origin_ID_test, username, password, period, frequency);
            }

            // Clearing first means keys not rewritten below are dropped, so the file holds exactly
            // this start's state. Byte arrays are stored as lowercase hex through ByteToString, so
            // networkID {0x03, 0x01} is saved as "0301".
            prefEditor.clear();
            prefEditor.putString("login_message", ByteToString(login_msg));
            prefEditor.putString("store_message", ByteToString(store_msg));
            prefEditor.putString("service_nm", service_name);
            prefEditor.putInt("scan_per", scan_period);
            prefEditor.putInt("scan_freq", scan_frequency);
            prefEditor.putString("networkID", ByteToString(networkID));
            prefEditor.putString("busstopID", ByteToString(busstopID));
            prefEditor.putInt("index_in_array", index_in_array);
            // commit writes synchronously, so the read-back logs that follow already see the new
            // values.
            prefEditor.commit();
            Log.d(TAG, "before turning off: login message stored: " + (settings.getString("login_message", null) != null));
            Log.d(TAG, "before turning off: store message in strings is: " + settings.getString("store_message", null));
            Log.d(TAG, "before turning off: server name message in strings is: " + settings.getString("service_nm", null));
            Log.d(TAG, "before turning off: scan period message in strings is: " + settings.getInt("scan_per", 0));
            Log.d(TAG, "before turning off: scan frequency message in strings is: " + settings.getInt("scan_freq", 0));
            Log.d(TAG, "before turning off: networkID in strings is: " + settings.getString("networkID", null));
        } else {
            /** Service restarted. Fetch data from preference */

            /***********Retrieve Login Message**************************/
            String login_msg_str = settings.getString("login_message", null);
            // These strings go to StringToByteArr without a check, so a restart works only if an
            // earlier intent-driven start committed the keys; a null string throws
            // NullPointerException there.
            String store_msg_str = settings.getString("store_message", null);
            String network_str = settings.getString("networkID", null);
            String busstop_str = settings.getString("busstopID", null);
            // A missing key yields 0 here, not the field's initial -1, so the occupancy check then
            // looks at the first bit of the first byte.
            index_in_array = settings.getInt("index_in_array", 0);

            Log.d(TAG, "login message restored: " + (login_msg_str != null));
            Log.d(TAG, "store message in strings is: " + store_msg_str);
            // Each hex pair becomes one byte, so the 18 saved characters of a login message give
            // back a 9-byte array.
            login_msg = StringToByteArr(login_msg_str);
            store_msg = StringToByteArr(store_msg_str);

            Log.d(TAG, "CONVERTING NETWORK ID");
            networkID = StringToByteArr(network_str);
            Log.d(TAG, "CONVERTING BUSSTOP ID");
            busstopID = StringToByteArr(busstop_str);

            service_name = settings.getString("service_nm", null);
            scan_period = settings.getInt("scan_per", 0);
            scan_frequency = settings.getInt("scan_freq", 0);

            Log.d(TAG, "server name message in strings is: " + service_name);
            Log.d(TAG, "scan period message in strings is: " + scan_period);
            Log.d(TAG, "scan frequency message in strings is: " + scan_frequency);
            Log.d(TAG, "index in sensor array is: " + index_in_array);
            Log.d(TAG, "Network ID: " + network_str);
            Log.d(TAG, "busstop ID: " + busstop_str);
            // clear only stages a change on the editor; nothing is removed until a later commit or
            // apply, and the next intent-driven start clears before writing anyway.
            prefEditor.clear();
        }
    }

    /**
     * Initialize_Master runs first so service_name and the scan timings are set before the first
     * scan builds its filter and posts its stop.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Initialize_Master(intent);
        // initBlueTooth only logs problems, and setBluetoothAdapter then calls
        // getBluetoothLeScanner on the adapter directly, so a device without Bluetooth ends this
        // start with a NullPointerException.
        initBlueTooth();
        /**Continue with the setup of the bluetooth and Advertising protocols**/
        setBluetoothAdapter(mBluetoothAdapter);
        Log.d("Myservice", " Bluetooth Actually set correctly");
        // The first scan starts at once and the Timer's first run comes after scan_frequency ms,
        // so with 20000 ms scans start at 0, 20 and 40 seconds. Each call of onStartCommand adds
        // one more repeating task to the same Timer.
        startScanning();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                startScanning();
            }
        }, scan_frequency, scan_frequency);


        // After the process is killed, the system recreates the service and calls onStartCommand
        // with a null intent, which Initialize_Master handles by restoring from preferences.
        return START_STICKY;
    }

    public void onDestroy() {
        Log.d("Myservice", "onDestroy");
        // Cancelling drops any pending scan restarts; closing the GATT client releases the
        // connection made by connectToDevice.
        timer.cancel();
        if (mGatt != null) {
            mGatt.close();
        }
        super.onDestroy();
    }

    public void onTaskRemoved(Intent rootIntent) {
        Log.d("Myservice", "onTaskRemoved");
        // Only announces the removal under this action string to any registered receiver; nothing
        // is stopped here.
        Intent intent = new Intent("com.android.ServiceStopped");
        sendBroadcast(intent);
    }

    /**
     * Built-in values for a start without intent data. networkID and busstopID get the same two
     * bytes here, so a matching board must advertise 03 01 at both bytes 5 and 6 and bytes 7 and
     * 8.
     */
    private void Initialize0() {
        // The message number in bytes 1 to 4 starts at zero; bviCommunication replaces it with the
        // board's number plus one before the store message is sent.
        store_msg[0] = Constants.store_cmd;
        store_msg[1] = 0x00;
        store_msg[2] = 0x00;
        store_msg[3] = 0x00;
        store_msg[4] = 0x00;
        store_msg[5] = 0x00;
        store_msg[6] = 0x11;  /** Giving UDC service ID**/
        store_msg[7] = 0x12;  /** Giving UDC service ID cont**/
        store_msg[8] = 0x13;  /** **/
        store_msg[9] = 0x14;  /** **/
        store_msg[10] = 0x01;  /** Giving network ID**/
        store_msg[11] = 0x02;  /** Giving network ID cont*/
        store_msg[12] = 0x03;  /** Giving r-route number**/
        store_msg[13] = 0x04;  /** Giving r-route num cont**/
        store_msg[14] = 0x05;  /** Giving destination ID**/
        store_msg[15] = 0x06;  /** Giving destination ID cont**/

        // Bytes 1 and 2 carry the same fixed pair in every initializer; only the credential bytes
        // differ between options.
        login_msg[0] = Constants.login_cmd;
        login_msg[1] = 0x03;  /** network ID (BT) **/
        login_msg[2] = 0x03;  /** network ID (BT) **/
        login_msg[3] = 0x75;  /** giving usrname**/
        login_msg[4] = 0x73;  /** giving usrname**/
        login_msg[5] = 0x72;  /** giving usrname**/
        login_msg[6] = 0x70;  /** giving pwd**/
        login_msg[7] = 0x77;  /** giving pwd**/
        login_msg[8] = 0x64;  /** giving pwd**/

        // The Constants timings are used directly as milliseconds by the Handler and the Timer.
        service_name = "LookingBus.com";
        scan_period = Constants.SCAN_PERIOD;
        scan_frequency = Constants.FREQ_PERIOD;

        networkID[0] = 0x03;
        networkID[1] = 0x01;
        busstopID[0] = 0x03;
        busstopID[1] = 0x01;
    }

    /**
     * The parameters msgID and networkID shadow the fields of the same name, so this. selects the
     * fields below. msgID needs at least four bytes and the other arrays at least two; extra bytes
     * are ignored and shorter arrays throw ArrayIndexOutOfBoundsException. Credentials stay the
     * built-in ones.
     */
    private void Initialize1(byte[] msgID, byte[] networkID, byte[] routeID, byte[] dest, byte[] origin) {
        store_msg[0] = Constants.store_cmd;
        store_msg[1] = 0x00;
        store_msg[2] = 0x00;
        store_msg[3] = 0x00;
        store_msg[4] = 0x00;
        store_msg[5] = 0x00;
        store_msg[6] = msgID[0];  /** Giving UDC service ID**/
        store_msg[7] = msgID[1];  /** Giving UDC service ID cont**/
        store_msg[8] = msgID[2];  /** **/
        store_msg[9] = msgID[3];  /** **/
        store_msg[10] = networkID[0];  /** Giving BUS COMPANY**/
        store_msg[11] = networkID[1];  /** Giving BUS COMPANY cont*/
        store_msg[12] = routeID[0];  /** Giving r-route number**/
        store_msg[13] = routeID[1];  /** Giving r-route num cont*/
        store_msg[14] = dest[0];  /** Giving destination ID**/
        store_msg[15] = dest[1];  /** Giving destination ID cont**/

        login_msg[0] = Constants.login_cmd;
        login_msg[1] = 0x03;  /** network ID (BT) **/
        login_msg[2] = 0x03;  /** network ID (BT) **/
        login_msg[3] = 0x75;  /** giving usrname**/
        login_msg[4] = 0x73;  /** giving usrname**/
        login_msg[5] = 0x72;  /** giving usrname**/
        login_msg[6] = 0x70;  /** giving pwd**/
        login_msg[7] = 0x77;  /** giving pwd**/
        login_msg[8] = 0x64;  /** giving pwd**/

        this.networkID[0] = networkID[0];
        this.networkID[1] = networkID[1];
        // The origin, not dest, becomes the stop that storeMsg looks for in advertisements; dest
        // only travels inside store_msg.
        this.busstopID[0] = origin[0];
        this.busstopID[1] = origin[1];

        Log.d(TAG, "The service name is: " + service_name + " but changed back to SeeingBus31320001 due to time" );
        service_name = "LookingBus.com";
        scan_period = Constants.SCAN_PERIOD;
        scan_frequency = Constants.FREQ_PERIOD;
    }

    /**
     * Same as Initialize1 except that the credentials come from usrname and pwd; only their first
     * three bytes are copied, and arrays shorter than three bytes throw
     * ArrayIndexOutOfBoundsException.
     */
    public void Initialize2(byte[] msgID, byte[] networkID, byte[] routeID, byte[] dest, byte[] origin, byte[] usrname, byte[] pwd){

        store_msg[0] = Constants.store_cmd;
        store_msg[1] = 0x00;  /** Message Number**/
        store_msg[2] = 0x00;  /** Message Number**/
        store_msg[3] = 0x00;  /** Message Number**/
        store_msg[4] = 0x00;  /** Message Number**/
        store_msg[5] = 0x00;
        store_msg[6] = msgID[0];  /** making up a UDC service ID**/
        store_msg[7] = msgID[1];  /** making up a UDC service ID cont**/
        store_msg[8] = msgID[2];  /** **/
        store_msg[9] = msgID[3];  /** **/
        store_msg[10] = networkID[0];  /** THIS IS THE NETWORK ID **/
        store_msg[11] = networkID[1];  /** THIS IS THE NETWORK ID cont*/
        store_msg[12] = routeID[0];  /** Giving r-route number**/
        store_msg[13] = routeID[1];  /** Giving r-route num cont**/
        store_msg[14] = dest[0];  /** Giving the the first 8 bits of the 16 bit destination bus stop **/
        store_msg[15] = dest[1];  /** Giving the the last 8 bits of the 16 bit destination bus stop **/

        login_msg[0] = Constants.login_cmd;
        login_msg[1] = 0x03;  /** network ID (BT) **/
        login_msg[2] = 0x03;  /** network ID (BT) **/
        login_msg[3] = usrname[0];  /** giving usrname**/
        login_msg[4] = usrname[1];  /** giving usrname**/
        login_msg[5] = usrname[2];  /** giving usrname**/
        login_msg[6] = pwd[0]; /** giving pwd**/
        login_msg[7] = pwd[1];  /** giving pwd**/
        login_msg[8] = pwd[2];  /** giving pwd**/

        service_name = "LookingBus.com";
        scan_period = Constants.SCAN_PERIOD;
        scan_frequency = Constants.FREQ_PERIOD;

        this.networkID[0] = networkID[0];
        this.networkID[1] = networkID[1];
        this.busstopID[0] = origin[0];
        this.busstopID[1] = origin[1];
    }

    /**
     * period and frequency arrive in seconds and are stored in ms, so 5 becomes 5000. routeID
     * fills bytes 12 and 13, as in Initialize1.
     */
    public void Initialize3(byte[] msgID, byte[] networkID, byte[] routeID,  byte[] dest, byte[] origin, byte[] usrname, byte[] pwd, int period, int frequency) {
        // The array preconditions are those of Initialize2.
        store_msg[0] = Constants.store_cmd;
        store_msg[1] = 0x00;
        store_msg[2] = 0x00;
        store_msg[3] = 0x00;
        store_msg[4] = 0x00;
        store_msg[5] = 0x00;
        store_msg[6] = msgID[0];  /** Giving UDC service ID**/
        store_msg[7] = msgID[1];  /** Giving UDC service ID cont**/
        store_msg[8] = msgID[2];  /** **/
        store_msg[9] = msgID[3];  /** **/
        store_msg[10] = networkID[0];  /** Giving BUS COMPANY**/
        store_msg[11] = networkID[1];  /** Giving BUS COMPANY cont*/
        store_msg[12] = routeID[0];  /** Giving r-route number**/
        store_msg[13] = routeID[1];  /** Giving r-route num cont*/
        store_msg[14] = dest[0];  /** Giving the the first 8 bits of the 16 bit destination bus stop **/
        store_msg[15] = dest[1];  /** Giving the the last 8 bits of the 16 bit destination bus stop **/

        login_msg[0] = Constants.login_cmd;
        login_msg[1] = 0x03;  /** network ID (BT) **/
        login_msg[2] = 0x03;  /** network ID (BT) **/
        login_msg[3] = usrname[0];  /** giving usrname**/
        login_msg[4] = usrname[1];  /** giving usrname**/
        login_msg[5] = usrname[2];  /** giving usrname**/
        login_msg[6] = pwd[0]; /** giving pwd**/
        login_msg[7] = pwd[1];  /** giving pwd**/
        login_msg[8] = pwd[2];  /** giving pwd**/

        service_name = "LookingBus.com";
        // The int products overflow for inputs above 2147483 seconds. A zero frequency is accepted
        // here but makes the Timer call in onStartCommand throw.
        scan_period = period*1000;
        scan_frequency = frequency * 1000;

        this.networkID[0] = networkID[0];
        this.networkID[1] = networkID[1];
        this.busstopID[0] = origin[0];
        this.busstopID[1] = origin[1];
    }

    /**
     * Examines one scan result and may start a connection. btDevice is taken before any check, so
     * it holds the last result's device even when that result is ignored.
     */
    public void storeMsg(ScanResult result) throws UnsupportedEncodingException {
        ScanRecord scanRecord = result.getScanRecord();
        btDevice = result.getDevice();
        if (scanRecord == null) {
            Log.d(TAG, "Scan result without scan record ignored");
            return;
        }
        // The indexes used below are offsets into the raw advertising bytes, which include each AD
        // structure's length and type bytes; the length guard ensures indexes 0 to 11 exist.
        byte[] scan_record_raw = scanRecord.getBytes();
        if (scan_record_raw == null || scan_record_raw.length < 12) {
            Log.d(TAG, "Scan record too short, ignored");
            return;
        }
        /** Byte 5-6 hold the bus stop, byte 7-8 the network ID (bus company), **/
        /** Byte 10:Byte 11 is the available bits of the board indicating if a user is with the bus or not. **/

        Log.d(TAG, "scan_record_raw =                 " + Integer.toHexString(scan_record_raw[0]&0xff) + "  " + Integer.toHexString(scan_record_raw[1]&0xff) + "  " + Integer.toHexString(scan_record_raw[2]&0xff) + "  " + Integer.toHexString(scan_record_raw[3]&0xff) + "  " + Integer.toHexString(scan_record_raw[4]&0xff) + "  " + Integer.toHexString(scan_record_raw[5]&0xff) + "  " + Integer.toHexString(scan_record_raw[6]&0xff) + "  " + Integer.toHexString(scan_record_raw[7]&0xff)
               + "  " + Integer.toHexString(scan_record_raw[8]&0xff) + "  " + Integer.toHexString(scan_record_raw[9]&0xff) + "  " + Integer.toHexString(scan_record_raw[10]&0xff) + "  " + Integer.toHexString(scan_record_raw[11]&0xff));

        // toBinaryString drops leading zeros, so an occupancy byte of 0x20 prints as 100000.
        Log.d(TAG, "scan_record =                 " + Integer.toBinaryString(scan_record_raw[10]&0xff) + "  " + Integer.toBinaryString(scan_record_raw[11]&0xff) + "  ");

        Log.d(TAG, "scan_record whole message =                 " + ByteToString(scan_record_raw));
        Log.d(TAG, "*****************************************************************************");

        // Connects only when the advertised network ID (bytes 7 and 8) and bus stop (bytes 5 and
        // 6) both equal the stored values, no connection is under way (loggedin) and the occupancy
        // check passes. Any mismatch is only logged, and the next scan result is checked again.
        if((networkID[0] == scan_record_raw[7]) && (networkID[1] == scan_record_raw[8])){
            Log.d(TAG, "networkID (BUS COMPANY) is correct to login to board ");
            if((busstopID[0] == scan_record_raw[5]) && (busstopID[1] == scan_record_raw[6])) {
                Log.d(TAG, "Bus_stop is correct to login to board ");
                // loggedin is tested first, so the occupancy check is skipped while a connection
                // is already under way. With index_in_array 2 and byte 10 equal to 0x20, the slot
                // bit is set and no login is tried.
                if (!loggedin && should_I_login_to_board(scan_record_raw[10], scan_record_raw[11])) {
                    /** Check if there is a location for you**/
                    /** Ensure that you have not already logged in**/
                    /**Connect to Board**/
                    Log.d(TAG, "Attempting to login to board ");
                    // Connects to the device of this scan result, the one whose bytes just
                    // matched.
                    connectToDevice(btDevice);
                } else {
                    Log.d(TAG, "SHOULD NOT LOGIN CALLED TRUE: Already logged into device, thank you \n\n");
                }
            }
            else{
                Log.d(TAG, "Wrong bus stop/ the bus stop we want" + busstopID[0] + " " + busstopID[1] + "bus stop available" + scan_record_raw[5] + " " + scan_record_raw[6]);
            }
        }
        else{
            Log.d(TAG, "Wrong Bus station/ the company we want: " + networkID[0] + " " + networkID[1] + " bus company available " + scan_record_raw[7] + " " + scan_record_raw[8]);

        }
    }

    /**
     * Builds a new single-filter list on every scan, so a changed service_name applies from the
     * next scan on; only advertisements carrying that exact device name reach storeMsg.
     */
    private List<ScanFilter> buildScanFilters() {
        List< ScanFilter > scanFilters = new ArrayList<>();

        ScanFilter.Builder builder = new ScanFilter.Builder();
        builder.setDeviceName(service_name);

        scanFilters.add(builder.build());
        Log.d(TAG, "Scan service DATA: " + scanFilters.get(0).getServiceData());

        return scanFilters;
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // Low latency scans with the highest duty cycle, which startScanning bounds by stopping
        // each scan after scan_period.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }

    /**
     * Looks up the system adapter and checks whether it is enabled and supports multiple
     * advertisements; every outcome is only logged and none stops the start sequence.
     */
    private void initBlueTooth(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if(mBluetoothAdapter!= null){
            if(!mBluetoothAdapter.isEnabled()){
                Log.d(TAG, "ERROR: Prompt user to enable bluetooth.");
            } else {
                if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
                    Log.d(TAG, "ERROR: Bluetooth Advertisements are not supported.");
                } else {
                    Log.d(TAG, "Bluetooth Adapter set correctly.");
                }
            }
        } else {
            Log.d(TAG, "ERROR: Device has no Bluetooth. ");
        }
    }

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off, which startScanning tests before
     * scanning; a null adapter throws here.
     */
    public void setBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * Calls stopScan only when the adapter is enabled and a scanner exists, and logs any exception
     * instead of passing it on.
     */
    public void stopScanning() {
        Log.d(TAG, "Stopping Scanner");

        // A callback is created when none exists so stopScan never receives null.
        if (mScanCallback == null) {
            Log.d(TAG, "Starting Scanning");

            mScanCallback = new scanCallback();
        }

        if (mBluetoothAdapter.isEnabled()) {
            if(mBluetoothLeScanner != null) {
                try {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                } catch(Exception e){
                    e.printStackTrace();
                    Log.d(TAG, e.getMessage());
                }
            }
        }
        // Clearing the field makes the next startScanning create a new callback.
        mScanCallback = null;
    }

    /**
     * Closing the old client first keeps at most one GATT client open. loggedin is set before
     * connectGatt, so scan results arriving while the connection is being set up are refused by
     * storeMsg. With autoConnect false this is one direct connection attempt whose events go to
     * gattCallback.
     */
    public void connectToDevice(BluetoothDevice device) {
        if (mGatt != null) {
            mGatt.close();
        }
        loggedin = true;
        mGatt = device.connectGatt(this, false, gattCallback);
    }

    /**
     * Called from onStartCommand and from the Timer thread. A null scanner, as while Bluetooth is
     * off, skips the scan without any message; if startScan throws, the exception is logged and no
     * stop is posted.
     */
    public void startScanning() {
        if (mScanCallback == null) {
            Log.d(TAG, "Starting Scanning");

            mScanCallback = new scanCallback();
        }

        if (mBluetoothLeScanner != null) {
            try {
                Log.d(TAG, "  mBluetoothLeScanner correctly set.");
                mBluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), mScanCallback);
                // Stops scanning after a pre-defined scan period.
                scanHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScanning();
                    }
                }, scan_period);
            } catch(Exception e){
                e.printStackTrace();
                Log.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Sends every result, delivered singly or in a batch, through storeMsg.
     */
    private class scanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            try {
                storeMsg(result);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "Scan failed with error: Could not connect");
                e.printStackTrace();
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult result : results) {
                try {
                    storeMsg(result);
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, "Scan failed with error: Could not connect");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // A failure is only logged; the next Timer tick calls startScanning again.
            Log.d(TAG, "Scan failed with error: " + errorCode);
        }
    }

    // Instantiate the callback which will be passed to connectGatt.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only newState steers the switch; status is logged and otherwise ignored.
            Log.d(TAG, "Status: " + status);
            switch (newState) {
                // Scanning stops once connected. loggedin, set by connectToDevice until the
                // disconnect, keeps further advertisements from starting a second connection
                // during the exchange. The exchange itself begins after service discovery.
                case BluetoothProfile.STATE_CONNECTED:
                    Log.d("gattCallback", "BluetoothGattCallback - STATE_CONNECTED");
                    bleConnected = true;
                    stopScanning();
                    // Discovery runs asynchronously and reports to onServicesDiscovered.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Log.d("gattCallback", "STATE_DISCONNECTED");
                    bleConnected = false;
                    // Clearing loggedin lets the next matching advertisement start a new
                    // connection; mGatt stays open until connectToDevice replaces it or onDestroy
                    // closes it.
                    loggedin = false;
                    break;
                default:
                    Log.d("gattCallback", "STATE_OTHER");
            }
        }

        // Picks the characteristic uuid_characteristic inside service uuid_service, then writes to
        // it. Only userType 1 sets the login message as its value first. A board without it is
        // disconnected.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            BluetoothGattCharacteristic characteristic = null;
            //get the list of supported services
            List<BluetoothGattService> gattServices = gatt.getServices();

            // The search stops at the first service with uuid_service even if it lacks the
            // characteristic, in which case characteristic stays null and the board is
            // disconnected.
            for (int i = 0; i < gattServices.size(); i++) {
                Log.d("service UUID",gattServices.get(i).getUuid().toString());
                if (gattServices.get(i).getUuid().equals(uuid_service)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattServices.get(i).getCharacteristics();
                    for (int j = 0; j < gattCharacteristics.size(); j++) {
                        Log.d("characteristic UUID", gattCharacteristics.get(j).getUuid().toString());
                        if (gattCharacteristics.get(j).getUuid().equals(uuid_characteristic)) {
                            characteristic = gattCharacteristics.get(j);
                            break;
                        }
                    }
                    break;
                }
            }
            if (characteristic == null) {
                gatt.disconnect();
                return;
            }
            Log.d(TAG, "role selection: " + Constants.userType);
            // Other user types write the characteristic with whatever value it already holds.
            if(Constants.userType == 1) {
                Log.d("PRINT: ", "Login message sent to the board (" + login_msg.length + " bytes)");
                characteristic.setValue(login_msg);
            }
            // mGatt is the client connectGatt returned for this connection, so this write goes to
            // the same board as gatt.
            mGatt.writeCharacteristic(characteristic);
            Log.d("PRINT: ", "By here we have written the characteristic successfully");
        }

        @Override //result of a characteristic read operation
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Log.d("altered msg:", "By here we got into OnCharacteristicRead ");
            byte[] origValue = characteristic.getValue();
            if (origValue == null) {
                origValue = new byte[0];
            }
            StringBuilder sb = new StringBuilder();
            for(byte b : origValue){
                sb.append(String.format("%02x", b));
            }
            String[] messages = new String[2];
            messages[0] = sb.toString();
            messages[1] = sb.toString();
            Log.d("PRINT: ", "Received hex message: " + messages[1]);
            // Math.min keeps substring in range for replies shorter than two bytes.
            messages[0] = messages[0].substring( 0, Math.min( messages[0].length(), 4 ) );
            Log.d("PRINT: ", "Received hex altered message: " + messages[0]);
            Log.d(TAG,"bvi");
            bviCommunication(messages, characteristic, origValue);
        }

        @Override // result of a characteristic write operation
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, " In on characteristics read");
            // Compares references, not UUID values; uuid_characteristic is assigned once from
            // UUID_CHARACTERISTIC_BVI, so the first branch reads the board's reply. The write
            // status is not checked, so a failed write still leads to a read, and the BLN branch
            // ends the chain with a log line.
            if(uuid_characteristic == Constants.UUID_CHARACTERISTIC_BVI){
                gatt.readCharacteristic(characteristic);
            }
            else if(uuid_characteristic == Constants.UUID_CHARACTERISTIC_BLN){
                Log.d(TAG, "BLN");
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "CharacteristicChanged!");
        }
    };

    /**
     * Answers one reply code: 0f01 sends the store message, 0f08 records the slot and sends a
     * logout, and 0f02, 0e08 or anything else disconnects. Each write leads through
     * onCharacteristicWrite to another read, so the loop runs until one of the disconnects.
     */
    private void bviCommunication(String[] messages, BluetoothGattCharacteristic characteristic, byte[] origValue) {
        Log.d("PRINT: ", "Successful entry to bviCommunication");
        // A 0f01 reply needs at least six bytes because bytes 2 to 5 carry the board's current
        // message number, high byte first; a shorter one falls through to the forced-logout
        // branch.
        if(messages[0].equals("0f01") && origValue.length >= 6){ //Notify
            // Increment the 4 byte message number, carrying into the higher bytes
            if((origValue[5] & 0xFF) < 0xFF){
                store_msg[1] = origValue[2];
                store_msg[2] = origValue[3];
                store_msg[3] = origValue[4];
                store_msg[4] = (byte)(origValue[5] + 1);
            }
            else if((origValue[4] & 0xFF) < 0xFF){
                store_msg[1] = origValue[2];
                store_msg[2] = origValue[3];
                store_msg[3] = (byte)(origValue[4] + 1);
                store_msg[4] = (byte)0x00;
            }
            else if((origValue[3] & 0xFF) < 0xFF){
                store_msg[1] = origValue[2];
                store_msg[2] = (byte)(origValue[3] + 1);
                store_msg[3] = (byte)0x00;
                store_msg[4] = (byte)0x00;
            }
            else if((origValue[2] & 0xFF) < 0xFF){
                store_msg[1] = (byte)(origValue[2] + 1);
                store_msg[2] = (byte)0x00;
                store_msg[3] = (byte)0x00;
                store_msg[4] = (byte)0x00;
            }
            else {
                store_msg[1] = (byte)0x00;
                store_msg[2] = (byte)0x00;
                store_msg[3] = (byte)0x00;
                store_msg[4] = (byte)0x00;
            }
            StringBuilder store_sb = new StringBuilder();
            for (byte byteMsg : store_msg)
                store_sb.append(String.format("%02x", byteMsg));
            Log.d("PRINT: ", "STORE message sent to the board: " + store_sb);
            // Sends the new number together with the fields set by the initializer, reusing the
            // characteristic found during discovery.
            characteristic.setValue(store_msg);
            mGatt.writeCharacteristic(characteristic);
        }
        else if(messages[0].equals("0f08") && messages[1].length() >= 6) { //store received
            // Reply "0f0803" gives slot 3, used by the next occupancy check and kept only in
            // memory. charToByte returns a signed byte, so slot bytes of 0x80 and above become
            // negative ints.
            index_in_array = charToByte(messages[1].charAt(4), messages[1].charAt( 5 ));
            Log.d(TAG, "index the message was stored in the array is " + index_in_array);
            // The logout message is the single logout command byte.
            byte[] logout_msg = new byte[1];
            logout_msg[0] = Constants.logout_cmd;
            characteristic.setValue(logout_msg);
            mGatt.writeCharacteristic(characteristic);

            Log.d("PRINT: ",  "RESPONDED TO BVI / RESPONDED TO BVI / RESPONDED TO BVI / RESPONDED TO BVI / RESPONDED TO BVI");
        }
        else if(messages[0].equals("0f02")) { //logout received
            // The disconnect arrives as STATE_DISCONNECTED in onConnectionStateChange, which
            // clears loggedin.
            mGatt.disconnect();
            Log.d("PRINT: ", "Logged Out Successfully on BVI \n \n");
        }
        else if(messages[0].equals("0e08")){
            Log.d("PRINT: ", "Incorrect Message ID num, it did not increment by each input");
            Log.d("PRINT: ", "Incorrect Message ID:" + store_msg[1] + store_msg[2] + store_msg[3] + store_msg[4] + "\n\n");
            mGatt.disconnect();
        }
        else{
            Log.d("PRINT: ", "LOGGED OUT FORCEFULLY: Incorrect Message received: " + messages[0] + "\n\n");
            mGatt.disconnect();
        }
    }

    /**
     * Two lowercase hex digits per byte; for a Byte, %02x prints the unsigned value, so (byte)
     * 0xF0 gives "f0". An empty array gives an empty string. Used for logs and for the preference
     * values.
     */
    String ByteToString(byte[] src_msg){
        StringBuilder src_sb = new StringBuilder();
        for (byte byteMsg : src_msg)
            src_sb.append(String.format("%02x", byteMsg));
        return src_sb.toString();
    }

    /**
     * Inverse of ByteToString: each pair of characters becomes one byte through charToByte. An odd
     * length throws StringIndexOutOfBoundsException on the last pair and a null string throws
     * NullPointerException.
     */
    private byte[] StringToByteArr(String src){
        byte[] newByte = new byte[src.length()/2];
        int index=0;
        for(int i=0; i<src.length(); i+=2){
            newByte[index++] = charToByte(src.charAt(i), src.charAt( i+1 ));
        }
        return newByte;
    }

    /**
     * Finds the first clear bit, reading id1 from its high bit (0 to 7) and then id2 (8 to 15), in
     * the bit order is_not_occupied uses, and returns -1 when both are 0xFF. With id1 0xFF and id2
     * 0xBF, bit 7 of id2 is set, the shift gives 0x7E whose bit 7 is clear, so the result is 9.
     * Each guard ensures its byte holds a clear bit, so the loops return before the last line.
     */
    private int filter(byte id1, byte id2){
        if((id1 == (byte) 0xFF) && (id2 == (byte) 0xFF)){
            Log.d(TAG, "Filter result: First" +(-1));
            return -1; // create a useless error that should be seen
        }
        else if(id1 != (byte) 0xFF){
            Log.d(TAG, "Filter result: Second");
            for(int i = 0; i<8; i++){
                if(0x80 != ((id1)&0x80)){
                    Log.d(TAG, "Filter result: Second i is " + i);
                    return i;
                }
                // Shifting left and masking to eight bits moves the next lower bit into bit 7 for
                // the next test.
                id1 = (byte)(((id1 << 1)&0xFF));
            }
        }
        else{
            Log.d(TAG, "Filter result: Third");
            for(int i = 0; i<8; i++){
                if(0x80 != ((id2)&0x80)){
                    Log.d(TAG, "Filter result: Third i is " + i);
                    return i + 8;
                }
                id2 = (byte)(((id2 << 1)&0xFF));
            }
        }
        Log.d(TAG, "This should never print error in filter: Filter result: 4th " + (-1) + " -- 1: " + Integer.toHexString(255) + " 2: " + Integer.toHexString(id2));
        return -1; // create a useless error that should be seen
    }

    /**
     * Position 0 is the high bit of id1 and 7 its low bit; 8 to 15 index id2 the same way, and 16
     * or more counts as occupied. With id1 0x20 and position 2, the shift gives 0x80, so it
     * returns false. A negative position such as -1 becomes a shift of 31, which leaves the low
     * byte zero, so it returns true.
     */
    private boolean is_not_occupied(byte id1, byte id2, int currentLocation){
        if(currentLocation < 8){
            //check the id1 bit
            id1 = (byte)(id1 << currentLocation);
            id1 = (byte)(id1&0x80);
            Log.d(TAG, "Print the one: " + id1);
            if(id1 != 0){
                return false;
            }
            else{
                return true;
            }
        }
        else if(currentLocation < 16){
            //check the id2 bit
            Log.d(TAG, "Print the two: " + id2);
            id2 = (byte)(id2 << (currentLocation-8));
            id2 = (byte)(id2&0x80);
            if(id2 != 0){
                return false;
            }
            else{
                return true;
            }
        }
        else{
            Log.d(TAG,"XXXXXXXX Something really wrong happened in is_still_occupied");
            return false;
        }
    }


    /**
     * Returns true when the advertised occupancy bit at index_in_array is clear; storeMsg calls it
     * only after the network and stop bytes matched.
     */
    private boolean should_I_login_to_board(byte occupancy1, byte occupancy2) {
        Log.d(TAG, "The message has been sent to the sensor, checking if message was received.");
        if(is_not_occupied(occupancy1,occupancy2,index_in_array)){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Converts two hex digit characters into one byte; other characters count as 0.
     * @param celement - High hex digit
     * @param element - Low hex digit
     */
    private byte charToByte(char celement, char element) {
        // The sum is computed as an int and then narrowed: 'f' and '0' give 15 * 16 + 0 = 240,
        // stored as the byte -16 (0xF0).
        byte ret = 0, cret = 0;
        if (celement <= '9' && celement >= '0') {
            ret = (byte) (celement - '0');
        } else if (celement >= 'a' && celement <= 'f') {
            ret = (byte) (celement - 'a' + 10);
        }
        if (element <= '9' && element >= '0') {
            cret = (byte) (element - '0');
        } else if (element >= 'a' && element <= 'f') {
            cret = (byte) (element - 'a' + 10);
        }

        ret = (byte) (ret * 16 + cret);
        return ret;
    }

    /**
     * n counts from the low bit, unlike the high-bit-first positions of is_not_occupied. num is
     * sign-extended before the shift, so for a negative byte any n from 8 to 31 gives 1; getBit(9,
     * (byte) 0x80) is 1.
     */
    public int getBit(int n, byte num){
        /** Returns bit n of num **/
        return (num >> n) & 1;
    }

}
