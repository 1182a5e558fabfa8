package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.Constants.Constants;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.activities.WalkingActivity;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.util.NotificationUtils;
import com.dalmeza.util.SharedPrefUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Issue 6: NavigationActivity and LocationUpdatesService guide a trip reserved through the app, against the stand-ins.
 * The service fetches the bus (getvehicle) at most every 30 s of wall-clock time, and the stand-in buses run on the
 * wall clock, so trip tests take some minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest {
    /** The stand-in's route 1 stops in loop order, 101 to 108: Grand River & Harrison ... Harrison & Kalamazoo. */
    private static final double[][] ROUTE_1 = {{42.7366, -84.496}, {42.735, -84.483}, {42.7318, -84.4716}, {42.7297, -84.4634},
            {42.7254, -84.4634}, {42.7263, -84.4766}, {42.7264, -84.485}, {42.7283, -84.496}};
    /** The stand-in's route 2 (M-Bus) stops in loop order: their ids and positions. */
    private static final int[] ROUTE_2_IDS = {201, 202, 102, 203, 204, 205, 103, 206};
    private static final double[][] ROUTE_2 = {{42.7453, -84.4823}, {42.7368, -84.4826}, {42.735, -84.483}, {42.7311, -84.4837},
            {42.7232, -84.4771}, {42.7241, -84.47}, {42.7318, -84.4716}, {42.744, -84.47}};

    private Application app;
    private String user;
    private ServiceController<LocationUpdatesService> service;
    /** The MainActivity of the last search, under the navigation it starts. */
    private ActivityController<MainActivity> home;
    /** The NavigationActivities a test starts, destroyed after it: none hears a later test's broadcasts. */
    private final List<ActivityController<NavigationActivity>> navigations = new ArrayList<>();
    private TextToSpeech serviceSpeech;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        user = Accounts.create();
        Accounts.signIn(user);
    }

    @After
    public void tearDown() {
        for (ActivityController<NavigationActivity> nav : navigations) nav.pause().stop().destroy();
    }

    @Test
    public void guidesReservedTripFromOriginToDestination() throws Exception {
        // The bus leaves the origin stop at least 20 s before the third getvehicle (90 s on at the soonest), which
        // confirms "origin": were it to pass the waiting rider then, the backend would take the rider to be on board.
        double[][] ride = rideWithBusBetweenStopsFrom(85, 190);
        // The trip ends about 180 m on foot beyond the stop where the rider gets off.
        LatLng place = new LatLng(ride[1][0] + 0.0016, ride[1][1]);
        Intent navIntent = reserve(new LatLng(ride[0][0], ride[0][1]), place, "1");
        moveTo(ride[0][0], ride[0][1]);
        ActivityController<NavigationActivity> nav = navigate(navIntent);
        NavigationActivity activity = nav.get();

        // getvehicle moves the reservation booked -> active -> origin; the second "origin" reaches the screen, the
        // prefs and the backend, with the bus and its next stop; the service speaks and asks "Are you on the bus?".
        Screens.waitForBus(() -> Screens.texts(activity).contains("At Origin"), 150000);
        int reservationId = (int) SharedPrefUtil.getDirectionId(app);
        assertEquals("origin", SharedPrefUtil.getLastStatus(app));
        assertEquals("origin", serverStatus(reservationId));
        assertTrue(Screens.texts(activity).get(2).startsWith("Bus 400"));
        assertTrue(spoken().stream().anyMatch(s -> s.startsWith("Your bus is")));
        Notification onBus = notification("Are you on the bus?");

        // The user leaves the screen: the last unbind makes the service a foreground service with its notification.
        nav.pause().stop();
        service.unbind();
        Notification tracking = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(tracking.extras.getString(Notification.EXTRA_TITLE).startsWith("Tracking Bus1"));

        // "Are you on the bus?" Yes: NavigationActivity gets BusStatusExtra onboard and posts it.
        onBus.actions[0].actionIntent.send();
        Intent yes = shadowOf(app).getNextStartedActivity();
        assertEquals("onboard", yes.getStringExtra("BusStatusExtra"));
        nav.newIntent(yes).restart().start().resume();
        service.rebind();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        Screens.idleUntil(() -> Screens.texts(activity).get(0).startsWith("Ride bus 1 to"), 10000);
        assertEquals("onboard", serverStatus(reservationId));
        assertEquals("onboard", SharedPrefUtil.getLastStatus(app));

        // On board, with the bus heading for the destination stop, the service asks "Are you off the bus?".
        Screens.waitForBus(() -> notification("Are you off the bus?") != null, 100000);

        // At the destination stop getvehicle answers destination: stored and posted.
        moveTo(ride[1][0], ride[1][1]);
        Screens.waitForBus(() -> "destination".equals(SharedPrefUtil.getLastStatus(app)), 100000);
        assertEquals("destination", serverStatus(reservationId));

        // Off the bus, the rider is guided on foot to the place, and arrives there: the service stops.
        Screens.started(activity, WalkingActivity.class);
        assertTrue(Screens.texts(activity).get(0).startsWith("Walk to "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        moveTo(place.latitude, place.longitude);
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).get(1).startsWith("You have arrived at "));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SharedPrefUtil.isNavigationServiceRunning(app));

        // "Are you off the bus?" Yes goes back to the MainActivity under the navigation, which ends the trip: the
        // service stops and the main map shows; no navigation of it opens, now or at the next launch.
        notification("Are you off the bus?").actions[0].actionIntent.send();
        Intent off = shadowOf(app).getNextStartedActivity();
        assertTrue((off.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity main = home.newIntent(off).get();
        Screens.idle(300);
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(null, notification("Are you off the bus?"));
        assertEquals(null, shadowOf(relaunch()).getNextStartedActivity());
    }

    @Test
    public void walkingOnlyRouteIsShownAndSpokenStepByStep() throws Exception {
        // Breslin Center to Brody Square: no line helps, the main map offers one walk and its navigation button.
        MainActivity main = search(new LatLng(42.7285, -84.4923), new LatLng(42.7315, -84.495));
        View fab = main.findViewById(R.id.fab);
        Screens.idleUntil(fab::isShown, 5000);
        fab.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("just_walking", false));
        NavigationActivity activity = navigate(intent).get();

        // The walking directions of the stand-in go to WalkingActivity, which shows and speaks them.
        Intent[] walk = new Intent[1];
        Screens.idleUntil(() -> (walk[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(WalkingActivity.class.getName(), walk[0].getComponent().getClassName());
        ActivityController<WalkingActivity> walking = Robolectric.buildActivity(WalkingActivity.class, walk[0]).create();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        walking.start().resume();
        List<String> shown = Screens.texts(walking.get());
        assertTrue(shown.get(0).startsWith("Walk to"));
        assertTrue(shown.get(1).startsWith("Next :"));
        // One engine, which speaks once it is ready.
        assertEquals(speech, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(0, shadowOf(speech).getSpokenTextList().size());
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(2, shadowOf(speech).getSpokenTextList().size());
        // Turned, the screen shows the same steps.
        walking.recreate();
        assertEquals(shown, Screens.texts(walking.get()));
        assertTrue(Screens.texts(activity).get(0).startsWith("Walk to"));

        // Near the destination the walk is over and the service stops.
        moveTo(42.7314, -84.4949);
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).get(1).startsWith("You have arrived at"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(SharedPrefUtil.isNavigationServiceRunning(app));
    }

    @Test
    public void stopSensorMarksTheOriginAndTheTripResumesOnRelaunch() throws Exception {
        // From about 195 m north of Shaw & Chestnut, where the phone's fix is, to Harrison & Kalamazoo by route 1.
        moveTo(ROUTE_1[6][0] + 0.00175, ROUTE_1[6][1]);
        Intent navIntent = reserve(new LatLng(ROUTE_1[6][0] + 0.00175, ROUTE_1[6][1]), new LatLng(ROUTE_1[7][0], ROUTE_1[7][1]), "1");
        Transit ride = ((Reservation) navIntent.getParcelableExtra("ReservationExtra")).transits.get(0);
        String sensor = ride.getStops().stream().filter(stop -> stop.getId() == ride.getOrgId()).findFirst().get().getSensor();
        NavigationActivity activity = navigate(navIntent).get();
        Screens.waitForBus(() -> Screens.texts(activity).toString().contains("Next stop"), 60000);
        assertTrue(Screens.texts(activity).get(0).startsWith("Walk to Shaw + Chestnut"));
        int reservationId = (int) SharedPrefUtil.getDirectionId(app);
        assertEquals("active", serverStatus(reservationId));

        // The scan finds the origin stop's "LookingBus" sensor, then the previous stop's, as near; the service connects
        // to each once and reads FFF3 of service FFF0 of the origin's over its own GATT connection, then closes it.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(sensor);
        BluetoothDevice previous = ShadowBluetoothDevice.newInstance("AA:BB:CC:00:01:06");
        for (BluetoothDevice found : Arrays.asList(device, previous)) {
            shadowOf(found).setName("LookingBus");
            for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                scan.onLeScan(found, -62, new byte[0]);
            }
        }
        Screens.idleUntil(() -> !shadowOf(previous).getBluetoothGatts().isEmpty(), 5000);
        assertEquals(1, shadowOf(previous).getBluetoothGatts().size());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService stop = new BluetoothGattService(Constants.UUID_SERVICE_BVI, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ff3 = new BluetoothGattCharacteristic(Constants.UUID_CHARACTERISTIC_FF3,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        ff3.setValue(new byte[]{0x0a, (byte) 0xff});
        stop.addCharacteristic(ff3);
        shadowOf(gatt).addDiscoverableService(stop);
        shadowOf(gatt).notifyConnection(sensor);
        assertTrue(Arrays.equals(new byte[]{0x0a, (byte) 0xff}, shadowOf(gatt).getLatestReadBytes()));
        assertTrue(shadowOf(gatt).isClosed());

        // The next getvehicle carries the reading; the backend takes the rider to be at the origin, and the sensor is
        // reported on the screen. The walk to the stop is over: the screen shows the wait for the bus.
        Screens.waitForBus(() -> Screens.texts(activity).toString().contains("Stop sensor " + sensor.replace(":", "") + " found (-62 dBm)"), 60000);
        assertEquals("origin", serverStatus(reservationId));
        Screens.waitForBus(() -> Screens.texts(activity).contains("At Origin"), 60000);
        assertTrue(Screens.texts(activity).get(0).startsWith("Wait at Shaw + Chestnut for bus 1"));
        assertEquals("origin", SharedPrefUtil.getLastStatus(app));

        // The app is closed and launched again within 5 minutes: it reopens this trip.
        activity.finish();
        Intent resume = shadowOf(relaunch()).getNextStartedActivity();
        assertEquals(reservationId, resume.getLongExtra("direction_unique_id", 0));
        NavigationActivity resumed = started(Robolectric.buildActivity(NavigationActivity.class, resume).setup()).get();
        Screens.idleUntil(() -> Screens.texts(resumed).contains("At Origin"), 10000);
        assertTrue(Screens.texts(resumed).get(0).startsWith("Wait at Shaw + Chestnut for bus 1"));

        // The service, once destroyed, scans no more.
        service.destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void mBusPositionsComeFromDoubleMapFeed() throws Exception {
        // A route 2 ride, run by "University of Michigan Transportation Services", from the stop after the one that a
        // bus of DoubleMap's feed has last passed to the stop that the route's other bus has last passed.
        int[] ride = mBusRideBetweenItsBuses();
        Intent navIntent = reserve(new LatLng(ROUTE_2[ride[0]][0], ROUTE_2[ride[0]][1]), new LatLng(ROUTE_2[ride[1]][0], ROUTE_2[ride[1]][1]), "2");
        Transit bus = ((Reservation) navIntent.getParcelableExtra("ReservationExtra")).transits.get(0);
        assertEquals(Transit.M_BUS, bus.getAgency());
        NavigationActivity activity = navigate(navIntent).get();
        Screens.waitForBus(() -> Screens.texts(activity).toString().contains(" on route 2 is at "), 100000);

        // The bus shown is the one coming next to the origin, its next stop the origin; getvehicle was never asked.
        assertTrue(Screens.texts(activity).get(2), Screens.texts(activity).get(2).startsWith("Bus " + ride[2] + " on route 2 is at "));
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).contains("Next stop: " + bus.getOrgName().replace('+', '&')));
        assertEquals("booked", serverStatus((int) SharedPrefUtil.getDirectionId(app)));
    }

    @Test
    public void riderStandingOnTheOriginStopIsToldSo() throws Exception {
        // An M-Bus ride from stop 201, whose latitude rounds the cosine of a zero distance just above 1, the fix on it.
        Intent navIntent = reserve(new LatLng(ROUTE_2[0][0], ROUTE_2[0][1]), new LatLng(ROUTE_2[3][0], ROUTE_2[3][1]), "2");
        String origin = ((Reservation) navIntent.getParcelableExtra("ReservationExtra")).transits.get(0).getOrgName();
        NavigationActivity activity = navigate(navIntent).get();
        moveTo(ROUTE_2[0][0], ROUTE_2[0][1]);
        Screens.idleUntil(() -> Screens.texts(activity).contains("You are at " + origin), 10000);
    }

    @Test
    public void noOnTheBusPlansTheTripAgain() throws Exception {
        // A trip reserved on the main map, navigated first over that main map, then (another trip) alone, as the
        // reminder's Open opens it once the app is closed. At the origin stop the service asks "Are you on the bus?".
        // The trip's bus left the origin a minute before, so it never passes the waiting rider, whom the backend would
        // then take to be on board.
        for (boolean alone : new boolean[]{false, true}) {
            double[][] ride = rideWithBusBetweenStopsFrom(-45, 0);
            Intent navIntent = reserve(new LatLng(ride[0][0], ride[0][1]), new LatLng(ride[1][0], ride[1][1]), "1");
            Reservation reserved = navIntent.getParcelableExtra("ReservationExtra");
            String origin = reserved.transits.get(0).getOrgName().replace('+', '&');
            moveTo(ride[0][0], ride[0][1]);
            if (alone) {
                home.pause().stop().destroy();
                NotificationUtils.getTripReminderNotification(app, null, "", "", reserved.getReservationId(), 0, 12).actions[1].actionIntent.send();
                navIntent = Screens.started(home.get(), NavigationActivity.class);
            }
            ActivityController<NavigationActivity> nav = navigate(navIntent);
            Screens.waitForBus(() -> notification("Are you on the bus?") != null, 150000);

            // The user answers No: the MainActivity under the navigation, or a new one, stops the trip and searches
            // routes again from the origin stop to the destination; no navigation of the trip left opens, now or at
            // the next launch.
            while (shadowOf(app).getNextStoppedService() != null) {
                // services stopped before the answer
            }
            notification("Are you on the bus?").actions[1].actionIntent.send();
            Intent no = Screens.started(nav.get(), MainActivity.class);
            assertEquals("MissBus", no.getStringExtra("Miss_Bus"));
            assertTrue((no.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            ActivityController<MainActivity> answered = alone ? Robolectric.buildActivity(MainActivity.class, no).setup() : home.newIntent(no);
            MainActivity main = answered.get();
            assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertEquals(null, notification("Are you on the bus?"));
            Screens.idleUntil(() -> {
                RecyclerView list = main.findViewById(R.id.design_bottom_sheet);
                return list != null && list.isShown() && list.getAdapter().getItemCount() > 0;
            }, 20000);
            assertTrue(Screens.texts(main).toString(), Screens.texts(main).toString().contains("from " + origin));
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            assertEquals(null, shadowOf(relaunch()).getNextStartedActivity());
            if (alone) {
                // Turned, the screen started by the answer shows its map once, not a second time on top.
                int shownMaps = main.getSupportFragmentManager().getBackStackEntryCount();
                answered.recreate();
                assertEquals(shownMaps, answered.get().getSupportFragmentManager().getBackStackEntryCount());
            }
            navigations.remove(nav);
            nav.pause().stop().destroy();
            service.destroy();
        }
    }

    @Test
    public void continuingStopsTheCurrentNavigationBeforeTheNewTrip() throws Exception {
        // A walk is being guided.
        MainActivity walkSearch = search(new LatLng(42.7285, -84.4923), new LatLng(42.7315, -84.495));
        Screens.idleUntil(walkSearch.findViewById(R.id.fab)::isShown, 5000);
        walkSearch.findViewById(R.id.fab).performClick();
        navigate(shadowOf(walkSearch).getNextStartedActivity());
        assertTrue(SharedPrefUtil.isNavigationServiceRunning(app));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationUpdatesService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // Reserving a bus trip asks first; Continue opens its navigation with cancel_current.
        MainActivity main = reserveOn(new LatLng(ROUTE_1[6][0], ROUTE_1[6][1]), new LatLng(ROUTE_1[7][0], ROUTE_1[7][1]), "1");
        Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue will stop current navigation", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = Screens.started(main, NavigationActivity.class);
        assertTrue(intent.getBooleanExtra("cancel_current", false));

        // The running navigation is stopped, then the service starts again on the new trip.
        shadowOf(app).clearStartedServices();
        NavigationActivity activity = started(Robolectric.buildActivity(NavigationActivity.class, intent).setup()).get();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("NONE", SharedPrefUtil.getLastStatus(app));
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(SharedPrefUtil.isNavigationServiceRunning(app));
        assertTrue(Screens.texts(activity).get(0).startsWith("Wait at Shaw + Chestnut for bus 1"));
    }

    // ---- helpers

    /**
     * A ride of ROUTE_1 from a stop to the next (origin and destination) whose bus, the trip the app plans now, is
     * between the two stops from fromSeconds to toSeconds from now; waits for one when none is. Asks the directions
     * stand-in as the app does. 104 to 105 (two minutes) is left out, and so is a bus the app may no longer plan.
     */
    private static double[][] rideWithBusBetweenStopsFrom(long fromSeconds, long toSeconds) throws Exception {
        for (int attempt = 0; ; attempt++) {
            long now = Instant.now().getEpochSecond();
            for (int i = 0; i < ROUTE_1.length; i++) {
                double[] org = ROUTE_1[i], dest = ROUTE_1[(i + 1) % ROUTE_1.length];
                if (i == 3) continue;
                long[] trip = boardAndAlight("1", org, dest, now - 180);
                if (trip[0] > now - 120 && trip[0] + 15 < now + fromSeconds && trip[1] - 15 > now + toSeconds) {
                    return new double[][]{org, dest};
                }
            }
            if (attempt == 12) throw new AssertionError("no route 1 bus between two stops");
            Thread.sleep(10000);
        }
    }

    /**
     * Stop indexes in ROUTE_2 of a ride from the stop after the one that a route 2 bus of DoubleMap's feed has last passed
     * to the stop that the other bus has last passed, and the first bus's id, while both buses stay so for 75 s more (the
     * directions stand-in's next departures from the origin and from the stop after the destination tell); waits for one.
     */
    private static int[] mBusRideBetweenItsBuses() throws Exception {
        for (int attempt = 0; ; attempt++) {
            long now = Instant.now().getEpochSecond();
            JsonArray buses = postForArray("https://mbus.doublemap.com/map/v2/buses");
            for (JsonElement next : buses) {
                for (JsonElement other : buses) {
                    int org = (stopIndex(next) + 1) % ROUTE_2.length, dest = stopIndex(other);
                    if (next != other && org != dest && boardAndAlight("2", ROUTE_2[org], ROUTE_2[dest], now)[0] > now + 75
                            && boardAndAlight("2", ROUTE_2[(dest + 1) % ROUTE_2.length], ROUTE_2[dest], now)[0] > now + 75) {
                        return new int[]{org, dest, next.getAsJsonObject().get("id").getAsInt()};
                    }
                }
            }
            if (attempt == 20) throw new AssertionError("no ride between the route 2 buses");
            Thread.sleep(10000);
        }
    }

    private static int stopIndex(JsonElement bus) {
        int id = bus.getAsJsonObject().get("lastStop").getAsInt();
        for (int i = 0; i < ROUTE_2_IDS.length; i++) {
            if (ROUTE_2_IDS[i] == id) return i;
        }
        throw new AssertionError("stop " + id + " is not on route 2");
    }

    /** Board and alight times (epoch s) of the line's bus step that the directions stand-in plans from departure on. */
    private static long[] boardAndAlight(String line, double[] org, double[] dest, long departure) throws Exception {
        Request request = new Request.Builder().url("https://maps.googleapis.com/maps/api/directions/json?mode=transit&origin="
                + org[0] + "," + org[1] + "&destination=" + dest[0] + "," + dest[1] + "&departure_time=" + departure
                + "&alternatives=true&key=k").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (JsonElement route : JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("routes")) {
                JsonObject details = route.getAsJsonObject().getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonArray("steps")
                        .get(1).getAsJsonObject().getAsJsonObject("transit_details");
                if (details.getAsJsonObject("line").get("short_name").getAsString().equals(line)) {
                    return new long[]{details.getAsJsonObject("departure_time").get("value").getAsLong(),
                            details.getAsJsonObject("arrival_time").get("value").getAsLong()};
                }
            }
            throw new AssertionError("no route " + line + " ride");
        }
    }

    /** The main map opened on a route search (as the "No" of "Are you on the bus?" opens it), once routes are listed. */
    private MainActivity search(LatLng from, LatLng to) {
        Intent query = new Intent(app, MainActivity.class).putExtra("query_direction", true)
                .putExtra("startAddress", "Origin").putExtra("startLatLng", from)
                .putExtra("endAddress", "Destination").putExtra("endLatLng", to);
        home = Robolectric.buildActivity(MainActivity.class, query).setup();
        MainActivity main = home.get();
        Screens.idleUntil(() -> {
            RecyclerView list = main.findViewById(R.id.design_bottom_sheet);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }, 20000);
        return main;
    }

    /** Plans the trip on the main map, opens the route of that line and reserves it: the NavigationActivity intent this starts. */
    private Intent reserve(LatLng from, LatLng to, String line) {
        MainActivity main = reserveOn(from, to, line);
        return Screens.started(main, NavigationActivity.class);
    }

    /** Plans the trip on the main map, opens the route of that line and taps Reserve: the MainActivity. */
    private MainActivity reserveOn(LatLng from, LatLng to, String line) {
        MainActivity main = search(from, to);
        RecyclerView list = main.findViewById(R.id.design_bottom_sheet);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().trim().equals(line)) list.getChildAt(i).performClick();
        }
        Screens.idleUntil(() -> main.findViewById(R.id.tool_bar_reserve) != null, 5000);
        main.findViewById(R.id.tool_bar_reserve).performClick();
        return main;
    }

    /** The app launched again from its launcher: the MainActivity that the sign-in screen opens for the signed-in user. */
    private static MainActivity relaunch() {
        RegistrationActivity launcher = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** Starts NavigationActivity; its bindService reaches a LocationUpdatesService created as the system would. */
    private ActivityController<NavigationActivity> navigate(Intent intent) {
        service = Robolectric.buildService(LocationUpdatesService.class).create();
        serviceSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.get().onBind(new Intent(app, LocationUpdatesService.class)));
        return started(Robolectric.buildActivity(NavigationActivity.class, intent).setup());
    }

    private ActivityController<NavigationActivity> started(ActivityController<NavigationActivity> nav) {
        navigations.add(nav);
        return nav;
    }

    /** A location fix of the device (GPS). */
    private void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        Screens.idle(100);
    }

    /** What the service has spoken so far. */
    private List<String> spoken() {
        return shadowOf(serviceSpeech).getSpokenTextList();
    }

    /** The posted notification with this text, or null. */
    private Notification notification(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(n.extras.getString(Notification.EXTRA_TEXT))) return n;
        }
        return null;
    }

    /** The reservation's status on the backend stand-in. */
    private String serverStatus(int reservationId) {
        try {
            JsonObject login = post("api/seeingBus/login", "{\"username\":\"" + user + "\",\"password\":\"" + Accounts.PASSWORD
                    + "\",\"captcha\":\"seeingbus_android\"}");
            JsonObject list = post("api/lookingbus/reservations/get", "{\"user_key\":\"" + login.get("user_key").getAsString()
                    + "\",\"token\":\"" + login.get("token").getAsString() + "\",\"op\":\"get\"}");
            for (JsonElement r : list.getAsJsonArray("reservations")) {
                JsonObject entry = ((JsonArray) r).get(0).getAsJsonObject();
                if (entry.get("reservation_id").getAsInt() == reservationId) return entry.get("status").getAsString();
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonArray postForArray(String url) throws Exception {
        Request request = new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonArray();
        }
    }

    private static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://transitpal.example/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
