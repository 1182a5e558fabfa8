/*
 * Keeps a rider informed during a bus trip. The Android service follows the phone's position
 * through the fused location provider, polls where the bus of the current trip leg is, turns its
 * progress toward the origin or destination stop into posted and spoken messages, and scans
 * Bluetooth LE for stop sensors. A bound client passes a reservation through updateReservation or
 * requestBusUpdate, which fills transits and starts getTrackingAll; its 5-second loop picks
 * notifyAtStop or mBusLocation in busLocationFunction. The loop broadcasts a real bus position
 * about every 30 seconds and a predicted one in between. periodicScan restarts scanning every
 * minute; sensors found by the legacy callback are read over GATT into bleValues, which the next
 * server poll sends and then clears. positionInTrip, transits, nextStopId and timeBeforeInterval
 * are shared by the loop and its subscriber, and when the last client unbinds outside a
 * configuration change the service promotes itself to the foreground.
 */
package com.dalmeza.services;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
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
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.api.SocketApi;
import com.dalmeza.logs.Log;
import com.dalmeza.model.BleDeviceModel;
import com.dalmeza.model.BusInfo;
import com.dalmeza.model.PredictionInfo;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Stop;
import com.dalmeza.model.Transit;
import com.dalmeza.model.UpdatedPredictionInfo;
import com.dalmeza.model.Vehicle;
import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.LocationRepository;
import com.dalmeza.repository.UserRepository;
import com.dalmeza.util.LocationUtils;
import com.dalmeza.util.NetworkUtils;
import com.dalmeza.util.NotificationUtils;
import com.dalmeza.util.SharedPrefUtil;

import dagger.android.AndroidInjection;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

/**
 * A bound and started service that is promoted to a foreground service when the Activity
 * must be destroyed, for example, on configuration changes. If the service is already a
 * foreground service, no additional work is performed. When the Activity comes back to the
 * foreground, the foreground service is demoted to a background service.
 */
public class LocationUpdatesService extends Service {
    /**
     * Supplies the live bus array read by mBusLocation; like the other injected fields it stays
     * null until onCreate runs AndroidInjection.inject.
     */
    @Inject
    SocketApi socketApi;
    /**
     * Last vehicle and trip ids parsed by updateBusId; a reply without the key leaves an empty
     * string.
     */
    private String vehicle_id, trip_id;
    /**
     * Set by updateBusId from the same reply; while it is non-null the tracking loop broadcasts a
     * predicted position for it on every tick that is not a real-location tick.
     */
    private Vehicle currentVehicle;
    private int route_for_second = 0;
    private String vehicle_id_for_second = "";
    /**
     * Action of the local broadcasts carrying bus position, predictions, errors and the close
     * signal; the EXTRA keys below name their payloads.
     */
    public static final String ACTION_BROADCAST =
            "com.dalmeza.services.broadcast";
    public static final String EXTRA_BUS_LOCATION =
            "com.dalmeza.services.bus_location";
    public static final String EXTRA_BUS_LOCATION_NEXT =
            "com.dalmeza.services.bus_location_next";
    public static final String EXTRA_CLOSE =
            "com.dalmeza.services.close";
    public static final String EXTRA_ERROR =
            "com.dalmeza.services.error";
    public static final String EXTRA_LOCATION =
            "com.dalmeza.services.location";
    public static final String EXTRA_STARTED_FROM_NOTIFICATION =
            "com.dalmeza.services.started_from_notification";
    /**
     * onNewLocation sends the rider position with this action under the plain key "location".
     */
    public static final String LOCATION_BROADCAST =
            "com.dalmeza.services.location";
    public static final String PREDICTION_BUS_LOCATION =
            "com.dalmeza.services.prediction_bus_location";
    /**
     * Intent flag read by onStartCommand; onUnbind sets it on API 26 so the restarted command can
     * call startForeground.
     */
    static final String START_FOREGROUND_SERVICE = "start_foreground_service";
    private static final String PACKAGE_NAME =
            "com.dalmeza.services";

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    /**
     * NOTIFICATION_ID identifies the foreground notification; NEXT_STOP_NOTIFY_ID is reused for
     * every stop message, so each one replaces the last; BUS_STATUS carries the board and alight
     * prompts posted by promptFeetAway.
     */
    private static final int NOTIFICATION_ID = 12345678;
    public static final int NEXT_STOP_NOTIFY_ID = 1234;
    public static final int BUS_STATUS = 1000;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 7000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 3000;

    /**
     * Used to check whether the bound activity has really gone away and not unbound as part of an
     * orientation change. We create a foreground service notification only if the former takes
     * place.
     */
    private boolean mChangingConfiguration = false;

    /**
     * Used only to turn the "actual" JSON array into an int array.
     */
    private Gson gson = new Gson();
    /**
     * Holds the scan loop, the bus loop and each vehicle request, so onDestroy and
     * clearCompositeDisposable stop them together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Legs of the current reservation, replaced by updateReservation; positionInTrip indexes into
     * it, and each read checks the index against size first.
     */
    private List<Transit> transits = new ArrayList<>();
    /**
     * Both schedulers are set in onCreate to the looper of the thread that creates the service,
     * which for a service is the main thread, so bus replies and scan ticks are handled there.
     */
    private Scheduler intentScheduler;
    /**
     * Index of the leg being tracked; a value at or past transits.size() means there is no leg,
     * and the tracking loop then stops the service.
     */
    int positionInTrip = 0;
    int stopNumber = -1;
    boolean enterStop = false;
    /**
     * Next stop from the last bus reply, NOT_FOUND until one arrives; nextStopId holds its numeric
     * id, -1 until known.
     */
    String nextStop = Constants.NOT_FOUND;
    private int nextStopId = -1;
    /**
     * Subscription of the one-minute scan loop; periodicScan starts a new one only when this is
     * null or disposed.
     */
    private Disposable scanDisposable;
    /**
     * Remembers the last server status, so notifyAtStop copies a status into the transit only when
     * two polls in a row report it.
     */
    private String reservation_prev_status = "";
    private String reservation_status = "";
    /**
     * Subscription of the 5-second bus loop; getTrackingAll disposes the old one before making a
     * new one, so one loop runs at a time.
     */
    private Disposable busTracking;
    /**
     * Flags read by updateReservation so that location or bus tracking already running is not
     * restarted.
     */
    private boolean trackingMyLocation = false;
    private boolean trackingBusLocation = false;
    /**
     * Set on the first tick 0 of the bus loop; later tick 0s, which occur on a restart or a retry,
     * trigger the network check in sendError.
     */
    private boolean startedBusLocation = false;
    /**
     * MAC of the last origin or destination sensor seen, with colons removed, sent in the "sensor"
     * extra; static, so all instances share it.
     */
    private static String macAddressReplacedString = "";
    private TextToSpeech tts;
    /**
     * Handler on the thread that creates the service, used only to end a timed scan.
     */
    private Handler scanHandler = new Handler();
    /**
     * Sensors already handled by the legacy scan callback; each device is connected and read only
     * on its first sighting in the service's life.
     */
    private Set<BluetoothDevice> devices = new HashSet<>();
    /**
     * lastStop starts at a value no stop has, so the first bus reply always takes the next-stop
     * guessing branch; lastBusUpdate holds the time the last reply was parsed.
     */
    private String lastStop = "n/a";
    private long lastBusUpdate = 0;
    private LookingBusApi api;
    private Scheduler predictionScheduler;
    /**
     * Step number of the leg when promptFeetAway last spoke; a different step number lets the
     * prompt run again.
     */
    private int stepNo = -1;
    //indicates whether the bus is arriving origin, so that we don't repeat notification
    //indicates the bus is leaving destination, so that the notification will be notified again
    private boolean notifyAtOrigin = true, notifyAtDestination = true;
    private boolean busAway = false;
    /**
     * Handler on a dedicated background thread; runOnUiThread posts to it despite its name.
     */
    private Handler mServiceHandler;
    /**
     * One entry per sensor first seen by the legacy scan; the list, or its size, appears in the
     * foreground notification text.
     */
    List<BleDeviceModel> deviceList = new ArrayList<>();
    private Dialog dialog;
    private String ff3;

    long driverStart;
    long userStart;
    long userEnd;

    @Inject
    UserRepository userRepository;
    @Inject
    GoogleRepository googleRepository;

    /**
     * Bluetooth handles set by initBTAdapter; the scanner handle stays null when no adapter is
     * found, and startScanning then does nothing.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothManager mBluetoothManager;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Returned from onBind so bound clients can call this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Position sent with each bus request; notifyAtStop falls back to this fixed default while no
     * fix is known.
     */
    private double mlat = Constants.LOOKING_BUS_LOCATION.latitude;
    private double mlon = Constants.LOOKING_BUS_LOCATION.longitude;

    /**
     * The current location.
     */
    private Location mLocation;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Callback for changes in location.
     */
    private LocationCallback mLocationCallback;

    /**
     * Used as a plain object: it takes in server trip data and registered vehicles and returns
     * predicted positions for them.
     */
    private PredictionUpdatesService predictionUpdatesService = new PredictionUpdatesService();

    ArrayList<String> messagesList = new ArrayList<>();
    /**
     * Contains parameters used by {@link com.google.android.gms.location.FusedLocationProviderApi}.
     */
    private LocationRequest mLocationRequest;

    public static String received_messages_ble;

    /**
     * Time of the last real bus broadcast. busLocationFunction queries the server only once 30 000
     * ms have passed since it, and the subscriber resets it when it broadcasts, so one real fetch
     * alternates with several predicted ticks.
     */
    private final long[] timeBeforeInterval = {System.currentTimeMillis()};


    /**
     * Legacy scan callback. Each result is posted to the background handler thread, where a device
     * is handled only if it is new and its name contains the sensor name; the exact-name filter in
     * buildScanFilters applies to the other scanner only.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = (device, rssi, scanRecord) -> runOnUiThread(new Runnable() {
        @Override
        public void run() {
            if (!devices.contains(device))
                if (device.getName() != null && device.getName().contains("LookingBus")) {
                    devices.add(device);

                    // Each new sensor is kept for the notification text, and its MAC and RSSI go
                    // into macAndRssi, overwriting any earlier RSSI for that MAC.
                    deviceList.add(new BleDeviceModel(device.getName(), device.getAddress(), rssi,
                            1));

                    macAddress = device.getAddress();

                    // found match
                    if (macAddress.equals(originMacAddress) || macAddress.equals(destinationMacAddress)) {
                        // Only the origin or destination sensor of the leg last polled is reported
                        // in the "sensor" extra; notifyAtStop refreshes both MACs.
                        macAddressReplacedString = macAddress.replace(":", "");

                    }

                    macAndRssi.put(device.getAddress(), rssi + "");
                    rssiValue = rssi;
                    // Stores the RSSI map with the last hex value read from any sensor, which may
                    // still be null; onCharacteristicRead puts this device's value once it is
                    // read.
                    bleValues.put(macAndRssi, ff3);


                    // Opens a GATT connection with autoConnect false; mGattCallback discovers
                    // services, reads the value and closes it, and only the latest connection is
                    // kept in mBluetoothGatt.
                    mBluetoothGatt = device.connectGatt(getApplication(), false, mGattCallback);

                }

        }
    });

    @Override
    public void onCreate() {
        // Injection comes first because the repositories and socket API are used by later calls.
        AndroidInjection.inject(this);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);



        // Each batch is reduced to its last fix, which goes through onNewLocation just like the
        // cached fix from getLastLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        // The engine starts asynchronously; the language is set only when the listener reports
        // success, and a failure is only logged.
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.US);
            } else
                Log.e("TTS", "Initilization Failed!");

        });

        // mLocationRequest must exist before requestLocationUpdates runs; the cached last fix is
        // published right away without waiting for updates.
        createLocationRequest();
        getLastLocation();

        // Background thread for the legacy scan work posted by runOnUiThread; onDestroy clears its
        // queue.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mServiceHandler = new Handler(handlerThread.getLooper());

        // In onCreate this is the main looper; the computation scheduler is used only if no looper
        // exists.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            intentScheduler = AndroidSchedulers.from(looper);
            predictionScheduler = AndroidSchedulers.from(looper);
        } else {
            intentScheduler = Schedulers.computation();
            predictionScheduler = Schedulers.computation();
        }

        // initBTAdapter has to run before periodicScan so the scanner handle exists; if it fails,
        // every scan is skipped.
        initBTAdapter();
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        periodicScan();

        // notifyAtStop and promptFeetAway post through this manager; the first scan tick is queued
        // on the looper, so it runs after onCreate returns.
        notificationManager = NotificationManagerCompat.from(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service started");


        // Two start paths: the notification's action stops location updates and the service, while
        // the API 26 restart from onUnbind carries START_FOREGROUND_SERVICE and promotes the
        // service with a notification naming the current leg's route, the sensor list and the next
        // stop.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
                false);
        boolean startForeground = intent.getBooleanExtra(START_FOREGROUND_SERVICE, false);
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        } else if (startForeground) {
            startForeground(NOTIFICATION_ID, NotificationUtils.getLocationNotification(this,
                    positionInTrip < transits.size() ? "Bus " + transits.get(positionInTrip).getRoute() + deviceList + nextStop
                            : "Bus ", reservation, positionInTrip));
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks that the next unbind comes from a configuration change, so onUnbind does not
        // promote the service; onBind and onRebind clear the mark.
        mChangingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Called when a client (Activity) comes to the foreground and binds with this service.
        // The service should cease to be a foreground service when that happens.
        Log.i(TAG, "in onBind()");
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client (Activity) returns to the foreground and binds once again with this
        // service. The service should cease to be a foreground service when that happens.
        Log.i(TAG, "in onRebind()");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "Last client unbound from service");

        // Only a real departure of the last client makes the service foreground.
        if (!mChangingConfiguration) {
            Log.i(TAG, "Starting foreground service");


            // On API 26 exactly the service starts itself through startForegroundService with the
            // flag, and onStartCommand then calls startForeground; other levels call
            // startForeground here with a shorter title holding the route and the sensor count.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // Start your service as a foreground service on Oreo
                Intent service = new Intent(this, LocationUpdatesService.class);
                service.putExtra(START_FOREGROUND_SERVICE, true);
                startForegroundService(service);
            } else {
                startForeground(NOTIFICATION_ID, NotificationUtils.getLocationNotification(this,
                        positionInTrip < transits.size() ?
                                "Bus" + transits.get(positionInTrip).getRoute() + deviceList.size() : "Bus", reservation, positionInTrip));
            }
        }
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onDestroy() {
        // compositeDisposable is null afterwards, so nothing that adds to it (updateBusId,
        // getTrackingAll, periodicScan) may run after destroy.
        compositeDisposable.clear();
        compositeDisposable.dispose();
        compositeDisposable = null;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        // Both scanners are stopped: the callback-based one through stopScanning and the legacy
        // one directly.
        stopScanning();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Drops pending work on the background thread, including posted legacy scan results.
        mServiceHandler.removeCallbacksAndMessages(null);
        NotificationManager notificationmanager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);

        if (notificationmanager != null) {
            // Removes the next-stop notification id from NotificationUtils; the foreground
            // notification ends with the service.
            notificationmanager.cancel(NotificationUtils.NOTIFICATION_ID_NEXT);
        }
    }

    NotificationManagerCompat notificationManager;




    /**
     * Replaces all legs with the reservation's transits, stamping each with the reservation id,
     * then starts bus and location tracking if either is off. positionInTrip is left as is; if it
     * lies past the new list, the loop stops the service on its next real-location tick.
     */
    public void updateReservation(Reservation reservation) {
        Log.d(TAG, "updateDirection: ");
        this.reservation = reservation;
        transits.clear();
        for (Transit transit : reservation.transits) {
            transit.setReservationId(reservation.getReservationId());
            transits.add(transit);
        }
        if (!trackingBusLocation) {
            getTrackingAll();
        }
        if (!trackingMyLocation) {
            requestLocationUpdates();
        }
    }

    /**
     * A null reservation is ignored; otherwise both trackings are restarted even if
     * updateReservation just started them, and getTrackingAll disposes the previous loop first, so
     * one loop still runs.
     */
    public void requestBusUpdate(Reservation reservation) {
        Log.d(TAG, "requestBusUpdate: ");
        if (reservation != null) {
            updateReservation(reservation);
            requestLocationUpdates();
            getTrackingAll();
        }
    }

    /**
     * Stops only the bus loop; the service and location updates keep running.
     */
    public void removeBusUpdate() {
        trackingBusLocation = false;
        if (busTracking != null) {
            busTracking.dispose();
        }
    }

    /**
     * Makes a request for location updates. Note that in this sample we merely log the
     * {@link SecurityException}.
     */
    public void requestLocationUpdates() {
        try {
            // Updates are delivered on the looper of the calling thread; the navigation preference
            // is set here and cleared by removeLocationUpdates.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            SharedPrefUtil.setNavigationServiceRunning(this, true);

            trackingMyLocation = true;
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Removes location updates. Note that in this sample we merely log the
     * {@link SecurityException}.
     */
    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        try {
            // Removing updates also stops the whole service, so the notification action and the
            // tracking loop both end the service through this call.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            trackingMyLocation = false;
            SharedPrefUtil.setNavigationServiceRunning(this, false);
            stopSelf();
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    /**
     * Gets the most recent location available.
     */
    private void getLastLocation() {
        try {
            // Asynchronous: the listener may run after onCreate has returned, and a null result,
            // meaning no cached fix, is only logged.
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLocation = task.getResult();
                            onNewLocation(mLocation);
                        } else {
                            Log.w(TAG, "Failed to get location.");
                        }
                    });
        } catch (SecurityException unlikely) {
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }

    /**
     * Every fix is stored for the next bus request and broadcast. When the rider is less than 5
     * meters (the unit getDistance takes LocationUtils.distance to return) from the current leg's
     * origin, a close broadcast follows: 4.2 sends it, 5.0 does not.
     */
    private void onNewLocation(Location location) {
        mLocation = location;

        // Notify anyone listening for broadcasts about the new location.
        Intent intent = new Intent(LOCATION_BROADCAST);
        intent.putExtra("location", mLocation);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (positionInTrip < transits.size()) {
            Transit currentTransit = transits.get(positionInTrip);
            if (5 > LocationUtils.distance(LocationUtils.latLngFromLocation(mLocation), currentTransit.getOrgLatLng())) {
                Intent broad = new Intent(ACTION_BROADCAST);
                broad.putExtra(EXTRA_CLOSE, true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broad);
            }
        }
    }

    /**
     * Sets the location request parameters.
     */
    private void createLocationRequest() {
        // High accuracy, asking for a fix about every 7 s and accepting one as often as every 3 s.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns true if this is a foreground service.
     *
     * @param context The {@link Context}.
     */
    public boolean serviceIsRunningInForeground(Context context) {
        // Matches running services by class name and reports whether this class runs in the
        // foreground; notifyAtStop uses it to decide whether messages are also spoken.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                    Integer.MAX_VALUE)) {
                if (getClass().getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Static variant that reports whether the service runs at all, foreground or not, so callers
     * can ask without binding.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                if (LocationUpdatesService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
        }
        return false;
    }


    /**
     * Moving to another leg resets the per-stop state; the next real tick polls the new leg.
     */
    public void setPositionInTrip(int positionInTrip) {
        this.positionInTrip = positionInTrip;
        stopNumber = -1;
        enterStop = false;
    }

    /**
     * Builds one bus poll for a leg. The sensor MACs of its origin and destination are refreshed
     * for the scan callback, the rider position (or the default) and pending BLE readings are
     * sent, and the reply is parsed on intentScheduler into a BusInfo while the transit,
     * prediction data and notifications are updated.
     */
    private Flowable<BusInfo> notifyAtStop(Transit transit) {

        originMacAddress = findOriginMac(transit);
        destinationMacAddress = findDestinationMac(transit);

        if (mLocation == null) {
            mlat = Constants.LOOKING_BUS_LOCATION.latitude;
            mlon = Constants.LOOKING_BUS_LOCATION.longitude;
        } else {
            mlat = mLocation.getLatitude();
            mlon = mLocation.getLongitude();
        }


        return userRepository.getBusLatLng(transit, bleValues, mlat, mlon)
                .observeOn(intentScheduler)
                .map(response -> {
                    LatLng busL = new LatLng(0, 0);
                    // Pending BLE readings are cleared as soon as a reply arrives, so each reading
                    // goes out with one request only.
                    bleValues.clear();

                    try {
                        String routeId = "-1";
                        if (response.has("reservation")) {
                            JsonObject reservationObject = response.get("reservation").getAsJsonObject();
                            routeId = reservationObject.get("route_id").getAsString();
                            reservation_status = reservationObject.get("status").getAsString();


                            // A status from the known set is copied into the transit only when it
                            // repeats: the first "origin" after "active" only records it, and the
                            // next poll that also says "origin" calls transit.setStatus("origin").
                            // Other statuses are only logged.
                            if (reservation_status.equals("active") || reservation_status.equals("origin") || reservation_status.equals("onboard") || reservation_status.equals("destination") || reservation_status.equals("complete")) {
                                if (!reservation_prev_status.equals(reservation_status)) {
                                    reservation_prev_status = reservation_status;
                                } else {
                                    transit.setStatus(reservation_prev_status);
                                }

                            } else {
                                Log.d("Status=", "" + reservation_status);
                            }
                            if (reservationObject.has("vid") && (reservation_status.equals("onboard") || reservation_status.equals("active") || reservation_status.equals("origin"))) {
                                String vId = reservationObject.get("vid").getAsString();
                                // Because && binds before ||, the server vehicle id is taken when
                                // it is not "-1" and the transit has none, or whenever the
                                // transit's id is "-1".
                                if (!vId.equals("-1") && transit.getVehicleId().equals("") || transit.getVehicleId().equals("-1")) {
                                    transit.setVehicleId(vId);
                                }
                            }
                        }


                        // Any missing key in the trips object throws and ends in the catch, which
                        // returns the empty BusInfo.
                        JsonObject jsonObject = response.get("trips").getAsJsonObject();

                        // busL and busLatLng hold the same reported position; busL is returned and
                        // used for the feet distances.
                        busL = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lon").getAsDouble());
                        int[] actual = gson.fromJson(jsonObject.get("actual").getAsJsonArray(), int[].class);
                        int distanceFromStart = jsonObject.get("distance_from_start").getAsInt();
                        LatLng busLatLng = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lon").getAsDouble());
                        String tripId = jsonObject.get("trip_id").getAsString();
                        int timestamp = jsonObject.get("timestamp").getAsInt();
                        String nextStopName = jsonObject.get("next_stop").getAsString();
                        int nextStopIndex = -1;

                        List<Stop> stopList = transit.getStops();

                        // Matches the server's next_stop text against stop ids; with duplicate ids
                        // the last match wins, and -1 remains if none matches.
                        for (int i = 0; i < stopList.size(); i++) {
                            if (Integer.toString(stopList.get(i).getId()).equals(nextStopName)) {
                                nextStopIndex = i;
                            }
                        }

                        // The prediction side receives every raw field of this reply, including
                        // routeId, which stays "-1" when there is no reservation object.
                        predictionUpdatesService.setUpdatedPredictionInfo(new UpdatedPredictionInfo(actual, distanceFromStart, busLatLng, tripId, timestamp, nextStopName, nextStopIndex, routeId));

                        if (jsonObject.has("next_stop")) {
                            // next_stop has to be numeric here, or getAsInt throws and the whole
                            // reply counts as malformed.
                            nextStopId = jsonObject.get("next_stop").getAsInt();
                            nextStop = jsonObject.get("next_stop").getAsString();
                        }

                        Log.d(5, "nextStop response ", LocationRepository.APITAG + " getNextStop response  :" + jsonObject.toString());
                        // Static, so readers outside this instance see the origin of the leg last
                        // polled.
                        transitLatLng = transit.getOrgLatLng();
                        // The next stop is re-derived only when it changed or no reply was parsed
                        // in the last 2 minutes (120 000 ms).
                        if (!nextStop.equals(lastStop) || System.currentTimeMillis() - lastBusUpdate > 2 * 60 * 1000) {
                            List<Stop> stops = null;
                            // With distance_from_start present, the server's next stop is replaced
                            // by the first stop lying farther along than the bus. With stops at 0,
                            // 800 and 1500 and the bus at 900, the 1500 stop is chosen; a bus
                            // beyond every stop keeps the server value.
                            if (nextStop.equals(Constants.NOT_FOUND) || jsonObject.has("distance_from_start")) {
                                distanceFromStart = jsonObject.get("distance_from_start").getAsInt();

                                stops = transit.getStops();
                                for (Stop stop : stops) {
                                    // Here we guess the next stop by looking at if the current bus is closer to this stop
                                    if (stop.getDistanceFromStart() > distanceFromStart) {
                                        nextStop = stop.getName();
                                        nextStopId = stop.getId();
                                        break;
                                    }
                                }

                            }


                            lastStop = nextStop;
                        }

                        lastBusUpdate = System.currentTimeMillis();

                        // The stop-count message comes first; an empty result means the bus is at
                        // or beside the key stop, so the feet message is used instead. The text
                        // "updateBusId" is a sentinel meaning nothing to announce.
                        String message = promptStopsAway(transit, nextStopId);
                        // prompt distance away
                        if (message.equals("")) {
                            message = promptFeetAway(transit, busL);
                        }
                        if (!message.equals("updateBusId")) {
                            Log.d(TAG, "notifyAtStop: service" + serviceIsRunningInForeground(this) + "share " + SharedPrefUtil.readWhileOff(this));
                            // The first message of a leg is dropped and only clears the
                            // first-guess flag; later ones replace the next-stop notification and
                            // are spoken when the service is not foreground or the read-while-off
                            // preference is set.
                            if (transit.getFirst_guess() == 1) {
                                transit.setFirst_guess(0);
                            } else {
                                notificationManager.notify(NEXT_STOP_NOTIFY_ID, NotificationUtils.getNextStopNotification(this, message));
                                if (!serviceIsRunningInForeground(this) || SharedPrefUtil.readWhileOff(this)) {
                                    sendInstruction(message);
                                }

                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "getBusLatLng");
                        // A malformed or partial response gives no bus position and no next stop.
                        return new BusInfo(-1, Constants.NOT_FOUND, null);
                    }

                    return new BusInfo(nextStopId, nextStop, busL);
                })
                .toFlowable();

    }

    /**
     * Position of a stop id in the leg's stop list, -1 if absent; promptStopsAway and the tracking
     * loop compare stops through these indices.
     */
    private int findStopIndex(Transit transit, int stopId) {
        List<Stop> stops = transit.getStops();
        for (int i = 0; i < stops.size(); i++) {
            if (stopId == stops.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sensor MAC set on the leg's origin stop, or an empty string when the origin id is not in the
     * stop list.
     */
    private String findOriginMac(Transit transit) {
        List<Stop> stops = transit.getStops();
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getId() == transit.getOrgId()) {
                return stops.get(i).getSensor();
            }
        }
        return "";
    }

    /**
     * Same lookup for the destination stop.
     */
    public String findDestinationMac(Transit transit) {
        List<Stop> stops = transit.getStops();
        for (int i = 0; i < stops.size(); i++) {
            if (stops.get(i).getId() == transit.getDestId()) {
                return stops.get(i).getSensor();
            }
        }
        return "";
    }

    /**
     * Name of the stop with the given id, or an empty string when it is not on the leg.
     */
    private String findNextStop(Transit transit, int stopId) {
        List<Stop> stops = transit.getStops();
        for (int i = 0; i < stops.size(); i++) {
            if (stopId == stops.get(i).getId()) {
                return stops.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Turns the bus's next stop into a stop-count message for the leg's status. "updateBusId"
     * comes back when neither origin nor destination is on the leg (a new vehicle is then
     * requested), when the next stop is not on it, and for statuses not handled here.
     */
    private String promptStopsAway(Transit transit, int nextStopId) {
        int nextStopIndex = findStopIndex(transit, nextStopId);
        String nextStop = findNextStop(transit, nextStopId);
        int originStopIndex = findStopIndex(transit, transit.getOrgId());
        // destinationIndex comes from the stop-number list while the other indices come from the
        // stop list, so the comparisons rely on both lists holding the stops in the same order.
        int destinationIndex = transit.getStopNumbers().indexOf(transit.getDestId());

        String message = "updateBusId";

        if (originStopIndex < 0 && destinationIndex < 0) {
            updateBusId(transit);
        } else if (nextStopIndex < 0) {
            // next stop is not on this transit, nothing to announce
        } else {
            if (transit.getStatus().equals("booked")) {
                message = "You bus number is " + transit.getVehicleId() + " , on route " + transit.getRoute();
            } else if (transit.getStatus().equals("origin") || transit.getStatus().equals("active")) {
                message = "The number " + transit.getVehicleId() + " bus, on route " + transit.getRoute() + " is ";

                // With the origin at index 5: next stop 2 gives "3 stops away", 4 gives "one stop
                // away", 5 or 6 give an empty message so the feet message is used, and 7 or more
                // mean the bus has passed, which requests another vehicle.
                if (nextStopIndex < originStopIndex - 1) {
                    busAway = true;
                    message += originStopIndex - nextStopIndex + " stops away";
                } else if (nextStopIndex < originStopIndex) {
                    busAway = true;
                    message += " one stop away";
                } else if (nextStopIndex == originStopIndex || nextStopIndex == originStopIndex + 1) {
                    busAway = true;
                    message = "";
                }

                if (nextStopIndex > originStopIndex + 1) {
                    busAway = true;
                    updateBusId(transit);
                    message = "You have missed the bus. We will notify the next bus for you.";
                }

            } else if (transit.getStatus().equals("onboard")) {
                // With the destination at index 8: next stop 5 gives "4 more stops to go" (8 - 5 +
                // 1), 8 or 9 give an empty message, and 10 or more ask whether the rider is still
                // on the bus.
                if (nextStopIndex < destinationIndex) {
                    busAway = false;
                    message = "next stop is " + nextStop + (destinationIndex - nextStopIndex + 1) + " more stops to go";
                } else if (nextStopIndex > destinationIndex + 1) {
                    message = "The bus passed your destination stop. Are you still on the bus?";
                } else {
                    busAway = false;
                    message = "";
                }
            }
        }


        return message;
    }

    /**
     * Distance messages, used when promptStopsAway returned an empty one. Both branches also post
     * the board or alight prompt under BUS_STATUS and record the leg's step number; other statuses
     * give an empty string.
     */
    private String promptFeetAway(Transit transit, LatLng busL) {

        int nextStopIndex = findStopIndex(transit, nextStopId);

        // Distances in feet, truncated to hundreds by getDistance.
        int distance_from_bus = getDistance(busL, transit.getOrgLatLng());
        int destination_from_bus = getDistance(busL, transit.getDestLatLng());

        int destinationIndex = transit.getStopNumbers().indexOf(transit.getDestId());

        int originStopIndex = findStopIndex(transit, transit.getOrgId());

        String message = "";

        if (transit.getStatus().equals("origin") && (notifyAtOrigin || stepNo != transit.getStepNo())) {
            // The bus is reported as a distance while it is at least 200 feet from the origin and
            // its next stop is not the one right after the origin; otherwise it counts as arrived.
            // For 450 m: 1476 ft, read as 1400, gives "Your bus is 1400 feet away".
            if (distance_from_bus >= 200 && nextStopIndex != originStopIndex + 1) {
                message = ("Your bus is " + distance_from_bus + " feet away");
            } else {
                notifyAtOrigin = true;
                message = ("Your bus is here! Are you on the bus?");
            }

            stepNo = transit.getStepNo();
            notifyAtOrigin = true;
            notifyAtDestination = true;
            busAway = false;
            notificationManager.notify(BUS_STATUS, NotificationUtils.
                    checkOnTheBus(this, "onboard", transit.getOrgName(),
                            transit.getOrgLatLng(), transit.getDestName(), transit.getDestLatLng()));
        } else if (transit.getStatus().equals("onboard") && (notifyAtDestination || stepNo != transit.getStepNo())) {

            // Within 200 feet of the destination, or with the next stop right after it, the rider
            // is told to get off; a next stop further on means the destination was passed.
            if (destination_from_bus > 200) {
                if (nextStopIndex == destinationIndex + 1) {
                    message = "This is your destination stop! Are you off the bus";
                } else if (nextStopIndex > destinationIndex + 1) {
                    message = "Did you missed your destination stop?";
                } else {
                    message = "Your destination stop is in " + destination_from_bus + " feet";

                }

            } else {
                message = "This is your destination stop! Are you off the bus";
            }

            stepNo = transit.getStepNo();

            notifyAtOrigin = true;
            notifyAtDestination = true;
            busAway = false;
            notificationManager.notify(BUS_STATUS, NotificationUtils.checkOffBus(this, "destination"));
        }

        return message;
    }

    /**
     * Meters to feet, then truncated to hundreds: 100 m is 328.1 ft, rounded to 328 and returned
     * as 300.
     */
    private int getDistance(LatLng latLng1, LatLng latLng2) {
        // convert meters to feet
        int distanceFeet = (int) Math.round(LocationUtils.distance(latLng2, latLng1) * 3.281);
        return distanceFeet / 100 * 100;
    }

    /**
     * Starts the bus loop: a tick right away (-1), then ticks after 10 ms and every 5000 ms on
     * intentScheduler. concatMap waits for each poll before the next, retry resubscribes after an
     * error and restarts the count from 0, and the subscriber sends either the real bus or a
     * prediction.
     */
    private void getTrackingAll() {


        Log.d(TAG, "getTrackingAll: trackingall");
        trackingBusLocation = true;
        if (busTracking != null) {
            busTracking.dispose();
        }


        busTracking = Flowable.interval(10, 5000, TimeUnit.MILLISECONDS,
                intentScheduler)
                .concatMap(busLocationFunction())
                .retry()
                .startWith(Flowable.just(-1L)
                        .flatMap(busLocationFunction())
                        .onErrorReturn(e -> new BusInfo())
                )

                .subscribe(busInfo -> {
                            long curr = System.currentTimeMillis();
                            // Real-location branch: once 30 000 ms have passed since the last real
                            // broadcast, the clock is reset and the result goes out with the leg's
                            // route, vehicle, status, sensor and RSSI. With 5-second ticks this
                            // happens every 30 or 35 seconds, and the ticks in between send
                            // predictions.
                            if (curr - timeBeforeInterval[0] >= 30000) {
                                try {
                                    // calling bus real location
                                    timeBeforeInterval[0] = System.currentTimeMillis();
                                    if (positionInTrip < transits.size()) {
                                        Transit transit = transits.get(positionInTrip);
                                        Intent intent = new Intent(ACTION_BROADCAST);
                                        // getNextBus is set when the bus's next stop lies past the
                                        // destination.
                                        if (findStopIndex(transit, transit.getDestId()) < findStopIndex(transit, nextStopId))
                                            busInfo.getNextBus = true;

                                        intent.putExtra(EXTRA_BUS_LOCATION, busInfo.latLng);
                                        intent.putExtra("route", transit.getRoute());
                                        intent.putExtra("id", transit.getVehicleId());
                                        intent.putExtra("next_stop", busInfo.nextStop);
                                        intent.putExtra("next_stop_id", busInfo.nextStopId);
                                        intent.putExtra("sensor", macAddressReplacedString);
                                        intent.putExtra("rssi", rssiValue);
                                        intent.putExtra("status", transit.getStatus());
                                        intent.putExtra("position", positionInTrip);
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    } else {
                                        // there is no trip created yet

                                        //dismiss the trip
                                        removeLocationUpdates();
                                        // removeLocationUpdates has already stopped the service;
                                        // the loop is disposed as well so no further ticks run.
                                        trackingBusLocation = false;
                                        if (busTracking != null) {
                                            busTracking.dispose();
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                //calling prediction location
                                if (currentVehicle != null) {
                                    // Predicted position of the registered vehicle, sent under
                                    // PREDICTION_BUS_LOCATION with its route and id.
                                    PredictionInfo predictionInfo = predictionUpdatesService.predictionLocation(currentVehicle);
                                    Intent intent = new Intent(ACTION_BROADCAST);

                                    intent.putExtra("route", predictionInfo.routeId);
                                    intent.putExtra("id", predictionInfo.vehicleId);
                                    intent.putExtra(PREDICTION_BUS_LOCATION, new LatLng(predictionInfo.lat, predictionInfo.lon));
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                }
                            }

                        },
                        Throwable::printStackTrace
                );

        // Added so onDestroy and clearCompositeDisposable stop it too.
        compositeDisposable.add(busTracking);
    }

    /**
     * Chooses the poll for each tick. A placeholder with no position is returned while the
     * 30-second window is open, when there is no leg, or when the leg has no stop ids, so the
     * subscriber then sends predictions.
     */
    private Function<Long, Publisher<? extends BusInfo>> busLocationFunction() {
        return tick -> {

            Flowable<BusInfo> busInfoFlowable = null;
            // Tick 0 occurs at the start and after each retry; only the later ones check the
            // network.
            if (tick == 0 && startedBusLocation) {
                sendError();
            }
            if (tick == 0 && !startedBusLocation) {
                startedBusLocation = true;
            }

            if (positionInTrip < transits.size() && System.currentTimeMillis() - timeBeforeInterval[0] >= 30000) {
                Transit transit = transits.get(positionInTrip);


                if (transit.hasStopIds()) {
                    // Without a vehicle id, a vehicle is requested and the leg is still polled;
                    // the id arrives asynchronously and is used on a later tick.
                    if (transit.getVehicleId().equals("") || transit.getVehicleId().equals("-1")) {
                        // get vehicle id from epar before updating bus info
                        updateBusId(transit);

                        busInfoFlowable = notifyAtStop(transit);

                    } else {

                        Log.d(TAG, "busLocationFunction: " + transit.toString());

                        // Legs of the M_BUS agency read the socket feed; all others use the server
                        // poll.
                        if (transit.getAgency().equals(Transit.M_BUS))

                            busInfoFlowable = mBusLocation(transit);
                        else
                            busInfoFlowable = notifyAtStop(transit);
                    }
                }
            }


            if (busInfoFlowable == null) {
                return Flowable.just(new BusInfo(-1, Constants.NOT_FOUND, null));
            } else {
                return busInfoFlowable;

            }


        };
    }

    /**
     * Reads the live bus array once and turns it into a BusInfo for the leg.
     */
    private Flowable<BusInfo> mBusLocation(Transit transit) {
        return socketApi.getMBusLocation()

                .map(array -> {
                    LatLng latLng = null;
                    String nextStopName = Constants.NOT_FOUND;
                    int nextStopId = -1;
                    int i = 0, selected = -1;
                    int currentStopDistance;
                    Boolean waiting = false;
                    // minDistance starts at 1000, so a bus 1000 or more stops from the origin is
                    // never chosen.
                    int minDistance = 1000;
                    int allStops = transit.getStopNumbers().size();
                    int currentStopIndex, destStopIndex;

                    // When onboard, only the array entry whose id equals the transit's vehicle id
                    // is used. The next stop is the stop after that bus's lastStop, and stop 0 after
                    // the last one. A lastStop not in the list gives index -1, so stop 0 is chosen.
                    // Without that bus the position stays unknown (null).
                    if (transit.getStatus().equals("onboard")) {

                        for (JsonElement element : array) {

                            if (element.getAsJsonObject().get("id").getAsString().equals(transit.getVehicleId())) {
                                JsonObject jsonObject = element.getAsJsonObject();
                                latLng = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lon").getAsDouble());

                                int lastStop = element.getAsJsonObject().get("lastStop").getAsInt();
                                destStopIndex = transit.getStopNumbers().indexOf(transit.getDestId());
                                currentStopIndex = transit.getStopNumbers().indexOf(lastStop);


                                List<Stop> stops = transit.getStops();
                                // With 10 stops, a lastStop at index 9 gives stop 0, and one at
                                // index 3 gives stop 4.
                                Stop stop = stops.get((currentStopIndex + 1) % stops.size());
                                nextStopId = stop.getId();
                                nextStopName = stop.getName();


                                if (currentStopIndex + 1 == destStopIndex) {
                                    waiting = true;
                                }
                            }
                        }
                    } else {

                        for (JsonElement busElement : array) {

                            // Among buses whose route equals the leg's pattern, picks the one with
                            // the fewest stops before the origin. A bus past the origin is counted
                            // around the loop: with 10 stops and the origin at index 3, a bus at
                            // index 1 is 2 away and one at index 7 is 3 - 7 + 10 - 1 = 5. Ties
                            // keep the earlier entry.
                            int originStopNumberIndexOnRoute = transit.getStopNumbers().indexOf(transit.getOrgId());
                            //for this route
                            if (busElement.getAsJsonObject().get("route").getAsString().equals(String.valueOf(transit.getPattern()))) {
                                int lastStop = busElement.getAsJsonObject().get("lastStop").getAsInt();
                                currentStopIndex = transit.getStopNumbers().indexOf(lastStop);
                                //for this route with the passed lastStop
                                if (currentStopIndex == -1)
                                    currentStopDistance = originStopNumberIndexOnRoute - currentStopIndex;
                                else if (originStopNumberIndexOnRoute < currentStopIndex)
                                    currentStopDistance = originStopNumberIndexOnRoute - currentStopIndex + allStops - 1;
                                else
                                    currentStopDistance = originStopNumberIndexOnRoute - currentStopIndex;

                                // A lastStop not on the leg gives index -1, and such a bus is
                                // never chosen even though a distance is computed for it.
                                if (currentStopDistance < minDistance && currentStopIndex != -1) {
                                    selected = i;
                                    minDistance = currentStopDistance;
                                }
                            }

                            // i counts every array entry, not only matching ones, so selected
                            // indexes the array itself.
                            i++;
                        }
                        // selected stays -1 when no bus of the pattern is reported; then there is
                        // no bus to follow yet.
                        if (selected == -1) {
                            return new BusInfo(-1, Constants.NOT_FOUND, null);
                        }
                        JsonObject jsonObject = array.get(selected).getAsJsonObject();
                        // The chosen bus becomes the leg's vehicle, so once the rider is onboard
                        // the other branch follows this bus.
                        transit.setVehicleId(jsonObject.get("id").getAsString());
                        latLng = new LatLng(jsonObject.get("lat").getAsDouble(), jsonObject.get("lon").getAsDouble());
                        int lastStop = jsonObject.get("lastStop").getAsInt();
                        currentStopIndex = transit.getStopNumbers().indexOf(lastStop);
                        Stop stop = transit.getStops().get((currentStopIndex + 1) % transit.getStops().size());
                        nextStopId = stop.getId();
                        nextStopName = stop.getName();
                    }


                    return new BusInfo(nextStopId, nextStopName, latLng);
                })
                .toFlowable();
    }

    /**
     * Text of the last vehicle reply, kept only for the log.
     */
    String json;

    /**
     * Asks the server for a vehicle for the leg with a 30-second timeout and handles the reply on
     * intentScheduler. The vehicle id goes into the transit (empty if absent), and the parsed
     * vehicle is registered by route with the prediction side and becomes currentVehicle, which
     * turns on predicted broadcasts. Errors, the timeout included, are ignored.
     */
    private void updateBusId(Transit transit) {
        compositeDisposable.add(
                userRepository.updateBusId(transit)
                        .timeout(30000, TimeUnit.MILLISECONDS)
                        .observeOn(intentScheduler)
                        .subscribe(response -> {

                                    if (response != null)
                                        json = response.toString();
                                    Log.d("json", "json" + json);


                                    // Missing keys give an empty id and a zero distance; the
                                    // values are also kept in fields.
                                    vehicle_id = response.getAsJsonObject().has("vehicle_id") ? response.getAsJsonObject().get("vehicle_id").getAsString() : "";
                                    trip_id = response.getAsJsonObject().has("trip_id") ? response.getAsJsonObject().get("trip_id").getAsString() : "";
                                    transit.setVehicleId(vehicle_id);
                                    distance_from_start = response.getAsJsonObject().has("distance_from_start") ? response.getAsJsonObject().get("distance_from_start").getAsInt() : 0;
                                    currentVehicle = Vehicle.Companion.parseVehicle(response);
                                    predictionUpdatesService.getActiveRouteVehicles().put(currentVehicle.getRouteId(), currentVehicle);

                                },
                                e -> {
                                })
        );
    }


    /**
     * Reports only a missing network, as a string resource id under EXTRA_ERROR for the client to
     * resolve.
     */
    private void sendError() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(ACTION_BROADCAST);
            intent.putExtra(EXTRA_ERROR, R.string.no_network);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

    }

    /**
     * Clears rather than disposes, so later subscriptions can still be added. Bus tracking and the
     * scan loop stop; periodicScan can start again because it checks isDisposed, but
     * trackingBusLocation stays true, so updateReservation will not restart tracking by itself.
     */
    public void clearCompositeDisposable() {
        compositeDisposable.clear();
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            // Hands bound clients this same instance, so they call its public methods directly.
            return LocationUpdatesService.this;
        }
    }


    private void sendInstruction(String message) {
        Log.d(TAG, "sendInstruction: " + message);
        // QUEUE_ADD appends, so messages are spoken in order without cutting off the current one;
        // tts is null after onDestroy.
        tts.speak(message, TextToSpeech.QUEUE_ADD, null, null);
    }


    /*For bluetooth */
    public boolean initBTAdapter() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initBTAdapter BluetoothManager.");
                return false;
            }
        }

        // Returns false, leaving scans disabled, when there is no Bluetooth manager or adapter.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        return true;
    }

    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();


        // One filter on the exact advertised name, so the callback-based scanner reports only
        // sensors with exactly that name.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // Comment out the below line to see all BLE devices around you
        builder.setDeviceName("LookingBus");

        scanFilters.add(builder.build());


        return scanFilters;
    }

    private ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // Low-latency mode reports results as fast as possible while a scan runs.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        return builder.build();
    }

    /**
     * Starts both scanners. A timeout other than -1 schedules stopScanning after that many
     * milliseconds; -1 leaves the scan on until the next periodicScan tick stops it. Nothing
     * starts without a scanner handle.
     */
    private void startScanning(long timeout) {
        if (mScanCallback == null) {
            mScanCallback = scanCallback();
        }
        if (mBluetoothLeScanner != null) {
            try {

                mBluetoothAdapter.startLeScan(mLeScanCallback);
                mBluetoothLeScanner.startScan(buildScanFilters(), buildScanSettings(), mScanCallback);
                if (timeout != -1) {
                    scanHandler.postDelayed(LocationUpdatesService.this::stopScanning, timeout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Callback of the callback-based scanner; null between stopScanning and the next
     * startScanning.
     */
    private ScanCallback mScanCallback;

    /**
     * Stops only the callback-based scanner, and only while the adapter is on; the callback is
     * dropped so startScanning builds a fresh one.
     */
    private void stopScanning() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mBluetoothLeScanner != null) {
                try {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mScanCallback = null;
    }


    /**
     * Runs work on the background handler thread from onCreate, not on the main thread.
     */
    public final void runOnUiThread(Runnable runnable) {
        mServiceHandler.post(runnable);
    }

    /**
     * Last sensor MAC seen by the legacy callback.
     */
    private String macAddress;

    /**
     * Sensor MACs of the origin and destination of the leg last polled; an empty string when the
     * stop is not on the leg.
     */
    private String originMacAddress;
    private String destinationMacAddress;
    /**
     * Last RSSI from the legacy callback, sent in the "rssi" extra.
     */
    private int rssiValue;
    /**
     * Latest RSSI per sensor MAC, filled by the legacy scan callback and sent inside bleValues.
     */
    Map<String, String> macAndRssi = Collections.synchronizedMap(new HashMap<>());

    /**
     * Each result updates a smoothed distance. Readings become feet through getDistanceFeet with a
     * reference power of -79; a gap of over 30 s since the last kept reading restarts the list.
     * From three readings on, the last three are averaged, the oldest is dropped, and a toast
     * shows the average at most every 30 s.
     */
    private ScanCallback scanCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                processScanResult(result);
                if (result.getDevice().getName().equals("LookingBus") && System.currentTimeMillis() - lastTimeSeen > 120000) {
                    distanceList.clear();
                }

                // An RSSI of -89 gives 10^0.5, about 3.16 m, returned as 10 feet.
                int distance = getDistanceFeet(result.getRssi(), -79);

                if (System.currentTimeMillis() - lastTimeSeen > 30000) {
                    distanceList.clear();
                    distanceList.add(distance);
                    lastTimeSeen = System.currentTimeMillis();
                } else {

                    double variation = 1;
                    if (bleAvgDistance != 0 && lastUpTo3) {
                        variation = distance / bleAvgDistance;
                    }
                    if (0.7 >= variation || variation <= 1.5) {
                        distanceList.add(distance);
                        lastTimeSeen = System.currentTimeMillis();
                    }
                }

                // Readings 9, 12 and 15 give 36 / 3 = 12 feet with integer division, and the list
                // then keeps 12 and 15.
                if (distanceList.size() >= 3) {
                    lastUpTo3 = true;
                    int sum = 0;
                    StringBuilder sb = new StringBuilder();
                    for (int i = distanceList.size() - 1; i >= 0; i--) {
                        sb.append(distanceList.get(i));
                        sb.append(", ");

                        sum += distanceList.get(i);
                        if (i == distanceList.size() - 3) {
                            break;
                        }
                    }

                    bleAvgDistance = sum / 3;
                    avgList.add(bleAvgDistance);

                    distanceList.remove(0);

                    String msg = "You are " + bleAvgDistance + " feet away";
                    if (System.currentTimeMillis() - lastMention > 30000) {
                        Toast.makeText(LocationUpdatesService.this, msg, Toast.LENGTH_SHORT).show();
                        lastMention = System.currentTimeMillis();
                    }

                } else {
                    lastUpTo3 = false;
                }

            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batch results only go through processScanResult, without the distance logic.
                super.onBatchScanResults(results);
                for (ScanResult result : results) {
                    processScanResult(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }
        };
    }


    /**
     * Recent distance readings in feet, oldest first, for the three-reading average.
     */
    List<Integer> distanceList = new ArrayList<>();


    /**
     * Every 60 s, starting now, scanning is restarted: if no sensor result has come in for over 2
     * minutes the scan lasts 10 s, otherwise it runs until the next tick. A running loop is not
     * duplicated.
     */
    private void periodicScan() {
        if (compositeDisposable.isDisposed()) {
            return;
        }
        if (scanDisposable == null || scanDisposable.isDisposed()) {
            scanDisposable = Flowable.interval(0, 60, TimeUnit.SECONDS, intentScheduler)
                    .retry()
                    .subscribe(
                            i -> {
                                try {
                                    stopScanning();
                                    // if more than 2 minutes since last time we have seen bus
                                    // rescan for a period of time and then stop
                                    if (System.currentTimeMillis() - lastTimeSeen > 2 * 60 * 1000) {
                                        startScanning(10000);
                                    } else {
                                        startScanning(-1);
                                    }
                                } catch (Exception e) {
                                }

                            },
                            Throwable::printStackTrace
                    );
            compositeDisposable.add(scanDisposable);
        }
    }


    /**
     * Updated only by readings the callback keeps; it starts at 0, so the first ticks run
     * 10-second scans.
     */
    long lastTimeSeen = 0;
    List<Integer> avgList = new ArrayList<>();
    /**
     * bleAvgDistance is the latest three-reading average, lastUpTo3 says whether the list held
     * three readings at the last result, and lastMention is the time of the last toast.
     */
    int bleAvgDistance = 0;
    boolean lastUpTo3 = false;
    long lastMention = 0;

    /**
     * With txPower -79 and rssi -89, the exponent is (-79 + 89) / 20 = 0.5, giving 3.16 m and 10
     * feet after the cast; an RSSI equal to txPower gives 1 m, returned as 3.
     */
    public static int getDistanceFeet(int rssi, int txPower) {
        /*
         * RSSI = TxPower - 10 * n * lg(d)
         * n = 2 (in free space)
         *
         * d = 10 ^ ((TxPower - RSSI) / (10 * n))
         */
        double distanceMeters = Math.pow(10d, ((double) txPower - rssi) / (10 * 2));
        return (int) (distanceMeters * 3.28);
    }

    private static final int TX_CONSTANT = 1;

    /**
     * Reads the device, RSSI and advertised power level but keeps none of them.
     */
    private void processScanResult(ScanResult scanResult) {

        BluetoothDevice mbdevice = scanResult.getDevice();
        int rssi = scanResult.getRssi();
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord != null) {
            scanRecord.getTxPowerLevel();
        }
    }


    // BLE callback implementation
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Service discovery starts only after the connection is up. onServicesDiscovered
            // follows it. A connection that ends or fails is closed.
            if (newState == BluetoothProfile.STATE_CONNECTED)

                // discover only when there is connection
                gatt.discoverServices();
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                gatt.close();


        }

        // Only the first service with the expected UUID is examined; the read result comes back in
        // onCharacteristicRead.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            List<BluetoothGattService> services = gatt.getServices();

            for (int i = 0; i < services.size(); i++) {

                // look for the BVI service and read its FF3 characteristic
                if ((services.get(i).getUuid()).equals(uuid_service)) {

                    List<BluetoothGattCharacteristic> characteristics = services.get(i).getCharacteristics();

                    for (int j = 0; j < characteristics.size(); j++) {

                        if (characteristics.get(j).getUuid().equals(uuid_characteristicff3)) {
                            gatt.readCharacteristic(characteristics.get(j));
                            return;
                        }
                    }
                    return;
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            // The field is initialized to this same constant, so every completed write is followed
            // by a read of that characteristic.
            if (uuid_characteristic == Constants.UUID_CHARACTERISTIC_BVI) {
                // read back the written characteristic
                gatt.readCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {

            // hex-encode the characteristic value
            final byte[] data = characteristic.getValue();
            // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned:
            // bytes 0x0A and 0x1F give "0a1f".
            StringBuilder stringBuilder = new StringBuilder(data.length);
            for (byte byteChar : data) {
                stringBuilder.append(String.format("%02x", byteChar));
            }

            ff3 = stringBuilder.toString();
            // The hex value is stored against the current MAC-to-RSSI map. getBusLatLng then sends
            // this map with the next bus request. The sensor is read once, so its connection is
            // closed.
            bleValues.put(macAndRssi, ff3);
            gatt.close();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };


    public static LatLng transitLatLng;

    /**
     * UUIDs of the sensor service, of the characteristic read after discovery, and of the one read
     * back after a write.
     */
    private UUID uuid_service = Constants.UUID_SERVICE_BVI;
    private UUID uuid_characteristicff3 = Constants.UUID_CHARACTERISTIC_FF3;
    private UUID uuid_characteristic = Constants.UUID_CHARACTERISTIC_BVI;

    private String status;
    /**
     * Pending BLE readings: each entry pairs an RSSI map with a hex value read from a sensor;
     * notifyAtStop passes them with the next bus request and clears them when the reply arrives.
     */
    Map<Map<String, String>, String> bleValues = Collections.synchronizedMap(new HashMap<>());
    private ArrayList<String> messages = new ArrayList<>();

    private JsonObject jsonReservation;
    private TextView title;
    private int distance;
    private int scheduled;
    private int distance_from_start;
    /**
     * Current reservation, set by updateReservation and shown in the foreground notification.
     */
    private Reservation reservation;
}
