/*
 * Holds one BLE service configuration: login and store message bytes, network and stop ids, a
 * service name and scan timing, persisted in SharedPreferences. Initialize_Master either builds
 * this from an Intent, choosing a fill-in routine by its "option" extra and then saving every
 * value, or, when the Intent is null, reloads the last saved values. The fill-in routines write
 * into the arrays passed to the constructor at fixed indices, so those arrays must be long enough:
 * 16 for store, 9 for login and 2 for each id. Byte arrays are saved as lowercase hex text via
 * ByteToString and read back with StringToByteArr. Static helpers also test seat bits in a
 * two-byte mask, estimate distance from signal strength and return short command frames.
 */
package com.dalmeza.util;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dalmeza.Constants.Constants;

public class BleserviceUtil {
    private byte[] login_msg;
    private byte[] store_msg;
    private byte[] networkID;
    private byte[] busstopID;
    private String service_name;
    /**
     * index_in_array starts at -1 but is restored with a default of 0 when no saved value exists.
     */
    private int scan_period, scan_frequency, index_in_array=-1;
    private SharedPreferences settings;

    /////////////////////////////////////////////////////////////////////////////////////////
    public BleserviceUtil(String service_name, byte[] lgn_msg, byte[] str_msg, byte[] netID, byte[] stpID,
                          int period, int freq, SharedPreferences shared) {
        this.service_name = service_name;
        login_msg = lgn_msg;
        store_msg = str_msg;
        networkID = netID;
        busstopID = stpID;
        scan_period = period;
        scan_frequency = freq;
        settings = shared;
    }

    public String getService_name() { return this.service_name; }
    public int getScan_period() { return this.scan_period; }
    public int getScan_frequency() { return this.scan_frequency; }
    public int getIndex_in_array() {return this.index_in_array; }
    public byte[] getLogin_msg() { return this.login_msg; }
    public byte[] getStore_msg() { return this.store_msg; }
    public byte[] getNetworkID() { return this.networkID; }
    public byte[] getBusstopID() { return this.busstopID; }

    /**
     * A non-null Intent rebuilds and saves the configuration; null restores it from settings.
     */
    public void Initialize_Master (Intent intent) {
        byte[] userID, netID, routeID,  destID, originID, username, password;
        int period, frequency, option;
        SharedPreferences.Editor editor = settings.edit();

        // Every extra is read whatever the option, so all ten must be present; the int casts unbox
        // Integer extras.
        if(intent != null) { //this case is for production
            userID     = (byte[]) intent.getExtras().get("user_ID_test"); //this is a constant for production
            netID      = (byte[]) intent.getExtras().get("network_ID_test");
            routeID    = (byte[]) intent.getExtras().get("route_ID_test");
            destID     = (byte[]) intent.getExtras().get("dest_ID_test");
            originID   = (byte[]) intent.getExtras().get("origin_ID_test");
            username = (byte[]) intent.getExtras().get("username_test");
            password   = (byte[]) intent.getExtras().get("password_test");
            period    = (int) intent.getExtras().get("period_test");
            frequency = (int) intent.getExtras().get("frequency_test");
            option = (int) intent.getExtras().get("option");

            // Option values outside 0 to 4 change nothing, but the constructor's arrays are still
            // saved below.
            if (option==0) {
                Initialize0();
            } else if (option==1) {
                Initialize1(userID, netID, routeID, destID, originID);
            } else if (option==2) {
                Initialize2(userID, netID, routeID, destID, originID, username, password);
            } else if (option==3) {
                Initialize3(userID, netID, routeID, destID, originID, username, password, period, frequency);
            } else if (option==4) {
                initializeDriver(netID, originID);
            }
            // Clearing first leaves only the keys written here in this preferences file; apply
            // writes them asynchronously.
            editor.clear();
            editor.putString("login_message", ByteToString(login_msg));
            editor.putString("store_message", ByteToString(store_msg));
            editor.putString("service_nm", service_name);
            editor.putInt("scan_per", scan_period);
            editor.putInt("scan_freq", scan_frequency);
            editor.putString("networkID", ByteToString(networkID));
            editor.putString("busstopID", ByteToString(busstopID));
            editor.putInt("index_in_array", index_in_array);
            editor.apply();
        } else  {
            // These strings must exist, since StringToByteArr needs a non-null string; this branch
            // depends on an earlier call with an Intent.
            String lgn = settings.getString("login_message", null);
            String str = settings.getString("store_message", null);
            String net = settings.getString("networkID", null);
            String stp = settings.getString("busstopID", null);
            index_in_array = settings.getInt("index_in_array", 0);
            login_msg =  StringToByteArr(lgn);
            store_msg =  StringToByteArr(str);
            networkID =  StringToByteArr(net);
            busstopID =  StringToByteArr(stp);
            service_name = settings.getString("service_nm", null);
            scan_period = settings.getInt("scan_per", 0);
            scan_frequency = settings.getInt("scan_freq", 0);
            editor.clear();
        }
    }

    /**
     * Fills every message and id with fixed values and default timing without reading the Intent's
     * ids.
     */
    private void Initialize0 () {
        //this case is for hard-coded testing
        store_msg[0] = Constants.store_cmd;
        store_msg[1] = (byte) 0x00;
        store_msg[2] = (byte) 0x00;
        store_msg[3] = (byte) 0x00;
        store_msg[4] = (byte) 0x00;
        store_msg[5] = (byte) 0x00;
        store_msg[6] = (byte) 0x11;
        store_msg[7] = (byte) 0x12;
        store_msg[8] = (byte) 0x13;
        store_msg[9] = (byte) 0x14;
        store_msg[10] = (byte) 0x01;
        store_msg[11] = (byte) 0x02;
        store_msg[12] = (byte) 0x03;
        store_msg[13] = (byte) 0x04;
        store_msg[14] = (byte) 0x05;
        store_msg[15] = (byte) 0x06;

        login_msg[0] = Constants.login_cmd;
        login_msg[1] = (byte) 0x03;
        login_msg[2] = (byte) 0x03;
        login_msg[3] = (byte) 0x75;
        login_msg[4] = (byte) 0x73;
        login_msg[5] = (byte) 0x72;
        login_msg[6] = (byte) 0x70;
        login_msg[7] = (byte) 0x77;
        login_msg[8] = (byte) 0x64;

        service_name = "LookingBus.com";
        scan_period = Constants.SCAN_PERIOD;
        scan_frequency = Constants.FREQ_PERIOD;

        networkID[0] = (byte) 0x03;
        networkID[1] = (byte) 0x01;

        busstopID[0] = (byte) 0x03;
        busstopID[1] = (byte) 0x01;
    }

    /**
     * Store message from the given ids, a fixed login message and default timing.
     */
    private void Initialize1(byte[] userID, byte[] netID, byte[] routeID, byte[] destID, byte[] originID) {
        //this case is for production
        initializeStoreMsg(userID, netID, routeID, destID, originID);

        login_msg[0] = Constants.login_cmd;
        login_msg[1] = (byte) 0x03;
        login_msg[2] = (byte) 0x03;
        login_msg[3] = (byte) 0x75;
        login_msg[4] = (byte) 0x73;
        login_msg[5] = (byte) 0x72;
        login_msg[6] = (byte) 0x70;
        login_msg[7] = (byte) 0x77;
        login_msg[8] = (byte) 0x64;

        scan_period = Constants.SCAN_PERIOD; // time to keep on BLE service in looking for local beacons
        scan_frequency = Constants.FREQ_PERIOD;// time to not use the BLE service
    }

    /**
     * Like option 1 but the login message is built from the username and password bytes.
     */
    private void Initialize2(byte[] userID, byte[] netID, byte[] routeID, byte[] destID, byte[] originID, byte[] username, byte[] password){
        //this case is for production
        initializeStoreMsg(userID, netID, routeID, destID, originID);
        initializeLoginMsg(username, password);

        scan_period = Constants.SCAN_PERIOD; // time to keep on BLE service in looking for local beacons
        scan_frequency = Constants.FREQ_PERIOD;// time to not use the BLE service
    }

    private void Initialize3(byte[] userID, byte[] netID, byte[] routeID, byte[] destID, byte[] originID,
                             byte[] username, byte[] password, int period, int frequency){
        //this case is for production
        initializeStoreMsg(userID, netID, routeID, destID, originID);
        initializeLoginMsg(username, password);

        // Scales the given values by 1000, e.g. period 1 becomes 1000 and frequency 10 becomes
        // 10000.
        scan_period = period*1000; // time to keep on BLE service in looking for local beacons
        scan_frequency = frequency*1000;// time to not use the BLE service
    }

    /**
     * Sets a fixed login message, the ids and default timing; store_msg keeps its earlier
     * contents.
     */
    private void initializeDriver(byte[] netID, byte[] originID) {
        login_msg[0] = Constants.login_cmd;
        login_msg[1] = (byte) 0x03;
        login_msg[2] = (byte) 0x03;
        login_msg[3] = (byte) 0x62;
        login_msg[4] = (byte) 0x75;
        login_msg[5] = (byte) 0x73;
        login_msg[6] = (byte) 0x70;
        login_msg[7] = (byte) 0x77;
        login_msg[8] = (byte) 0x64;

        networkID[0] = netID[0];
        networkID[1] = netID[1];

        busstopID[0] = originID[0];
        busstopID[1] = originID[1];

        service_name = "LookingBus.com";
        scan_period = Constants.SCAN_PERIOD;
        scan_frequency = Constants.FREQ_PERIOD;
    }

    /**
     * Store layout: byte 0 command, bytes 1 to 5 zero, 6 to 9 the first four user id bytes, 10 to
     * 11 network, 12 to 13 route, 14 to 15 destination. The network and origin ids are also copied
     * into networkID and busstopID, so each input needs at least its indexed length (userID 4, the
     * others 2).
     */
    private void initializeStoreMsg(byte[] userID, byte[] netID, byte[] routeID, byte[] destID, byte[] originID) {
        store_msg[0] = Constants.store_cmd;
        store_msg[1] = (byte) 0x00;
        store_msg[2] = (byte) 0x00;
        store_msg[3] = (byte) 0x00;
        store_msg[4] = (byte) 0x00;
        store_msg[5] = (byte) 0x00;
        store_msg[6] = userID[0];
        store_msg[7] = userID[1];
        store_msg[8] = userID[2];
        store_msg[9] = userID[3];
        store_msg[10] = netID[0];
        store_msg[11] = netID[1];
        store_msg[12] = routeID[0];
        store_msg[13] = routeID[1];
        store_msg[14] = destID[0];
        store_msg[15] = destID[1];

        networkID[0] = netID[0];
        networkID[1] = netID[1];

        busstopID[0] = originID[0];
        busstopID[1] = originID[1];

        service_name = "LookingBus.com";
    }

    /**
     * Login layout: byte 0 command, bytes 1 to 2 fixed, 3 to 5 the first three username bytes, 6
     * to 8 the first three password bytes.
     */
    private void initializeLoginMsg(byte[] username, byte[] password) {
        login_msg[0] = Constants.login_cmd;
        login_msg[1] = (byte) 0x03;
        login_msg[2] = (byte) 0x03;
        login_msg[3] = username[0];
        login_msg[4] = username[1];
        login_msg[5] = username[2];
        login_msg[6] = password[0];
        login_msg[7] = password[1];
        login_msg[8] = password[2];
    }

    /**
     * Reads two hex characters per byte, so the string must have even length, e.g. "0301" gives
     * {0x03, 0x01}.
     */
    private byte[] StringToByteArr(String s) {
        byte [] bval = new byte[s.length()/2];
        for (int i = 0, j=0; i < s.length(); i+=2, j++) {
            bval[j] = charToByte(s.charAt(i), s.charAt(i+1));
        }
        return bval;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // function static final byte[] to String
    public static String ByteToString(byte [] bytes) {

        StringBuilder string = new StringBuilder();
        for (byte b: bytes) {
            // %02x prints a negative byte as its unsigned value, so (byte) 0xab becomes "ab",
            // lowercase to match charToByte.
            string.append(String.format("%02x", b));
        }
        return  string.toString();
    }

    /**
     * True when the seat bit at position is clear in the two-byte mask.
     */
    public static boolean should_I_login_to_board(byte byte1, byte byte2, int position) {
        if (is_not_occupied(byte1, byte2, position)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean is_not_occupied(byte byte1, byte byte2, int position) {
        // Positions 0 to 7 test byte1 and 8 to 15 test byte2, counting from the most significant
        // bit. E.g. position 2 shifts bit 0x20 into 0x80, so byte1 0x20 means occupied and returns
        // false. Positions 16 and above always return false.
        if (position<8 && (byte) (byte1 << position & 0x80)==0) {
            return true;
        } else if (position>=8 && position <16 && (byte) (byte2 << (position-8) & 0x80)==0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Builds an Intent with every extra Initialize_Master reads, selecting option 1.
     */
    private static Intent userIntent() { //this is for development level only
        byte[] temp = new byte [4];
        temp[0] = (byte) 0x03;
        temp[1] = (byte) 0x02;

          Intent user_Intent = new Intent();
          user_Intent.putExtra("option", 1);
          user_Intent.putExtra("user_ID_test", new byte[]{});
          user_Intent.putExtra("network_ID_test", temp);
          user_Intent.putExtra("route_ID_test", new byte[]{});
          user_Intent.putExtra("dest_ID_test", new byte[]{});
          user_Intent.putExtra("origin_ID_test", new byte[]{});
          user_Intent.putExtra("username_test", new byte[]{});
          user_Intent.putExtra("password_test", new byte[]{});
          user_Intent.putExtra("period_test", 1);
          user_Intent.putExtra("frequency_test", 10);

        return user_Intent;
    }

    private static Intent driverIntent() {  //this is for development level only
        byte[] temp = new byte [4];
        temp[0] = (byte) 0x03;
        temp[1] = (byte) 0x02;
        Intent driver_Intent = new Intent();
        driver_Intent.putExtra("option", 1);
        driver_Intent.putExtra("user_ID_test", new byte[]{});
        driver_Intent.putExtra("network_ID_test", temp);
        driver_Intent.putExtra("route_ID_test", new byte[]{});
        driver_Intent.putExtra("dest_ID_test", new byte[]{});
        driver_Intent.putExtra("origin_ID_test", new byte[]{});
        driver_Intent.putExtra("username_test", new byte[]{});
        driver_Intent.putExtra("password_test", new byte[]{});
        driver_Intent.putExtra("period_test", 1);
        driver_Intent.putExtra("frequency_test", 10);

        return driver_Intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static byte[] getDelete() { //delete old records             (clear All current records)
        // Two-byte command frame: the delete command followed by 0x01.
        return new byte[]{
                Constants.delete_cmd,
                (byte) 0x01
        };
    }

    /**
     * Returns a zero-length array.
     */
    public static byte[] getList() { //List of users in our service       (get the client info)
        return new byte[]{
        };
    }

    /**
     * Fetch command with 0x01; getFetch2 differs only in its second byte, 0x02.
     */
    public static byte[] getFetch() { //first queue of records after user logs in    (get the first queue of records)
        return new byte[]{
                Constants.fetch_cmd,
                (byte) 0x01
        };
    }

    public static byte[] getFetch2() { //read the next record    (get the next available records)
        return new byte[]{
                Constants.fetch_cmd,
                (byte) 0x02
        };
    }

    public static byte[] getDriverLogin() { // login of the driver to our service
        return new byte[]{
        };
    }

    public static byte[] getUserLogin() { // login of the user to our service
        return new byte[]{
        };
    }

    public static byte[] getStoremsg() { // store a user information to our service
        return new byte[]{
        };
    }

    public static byte[] getStoremsg2() { // store more relevant information from same user to our service
        return new byte[]{
        };
    }

    public static byte[] getStoremsg1() {
        return new byte[]{
        };
    }

    /**
     * Log-distance estimate with exponent 2: 10^((txPower - rssi) / 20), truncated to int. E.g.
     * txPower -59 and rssi -79 give 10^1 = 10.
     */
    public static int getDistance(int txPower, int rssi) {
        return (int) Math.pow(10, ((double) txPower - rssi) / (10 * 2));
    }

    /**
     * The same estimate times 3.28, truncated after scaling, e.g. 10 gives 32.
     */
    public static int getDistanceFeet(int txPower, int rssi) {
        return (int) ((Math.pow(10, ((double) txPower - rssi) / (10 * 2))) * 3.28);
    }

    /**
     * Decodes lowercase hex only: 'a' to 'f' minus 87 gives 10 to 15, and any other character
     * counts as 0. E.g. ('a','b') gives 10*16 + 11 = 171, stored as byte 0xab.
     */
    public static byte charToByte(char high, char low) {
        byte convHigh, convLow, merged;
        if (high <= '9' && high >= '0') {
            convHigh = (byte)((high - '0'));
        }
        else if (high >= 'a' && high <= 'f') {
            convHigh = (byte)(high - 87);
        }
        else {
            convHigh = 0;
        }

        if (low <= '9' && low >= '0') {
            convLow = (byte)((low - '0'));
        }
        else if (low >= 'a' && low <= 'f') {
            convLow = (byte)(low - 87);
        }
        else {
            convLow = 0;
        }

        merged = (byte) ((convHigh*16)+(convLow));
        return merged;
    }

}
