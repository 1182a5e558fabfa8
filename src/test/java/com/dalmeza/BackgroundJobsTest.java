/*
 * Robolectric tests of background work: trip reminder alarms and their notifications, the update
 * check from alarm through JobScheduler and the job dispatcher's bridge to the install intent, the
 * weekly update alarm, WorkManager's clean-up of old reservations, two realtime vehicle feeds, and
 * the Bluetooth board service. fire sends a PendingIntent and runs the ReminderAlarmService it
 * starts until it stops itself. runUpdateJob starts the pending update job and waits on a
 * condition. runUpdateJob and jobFinished share the unbound field, so runUpdateJob must run before
 * jobFinished is asked.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.room.Room;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.dalmeza.Constants.Constants;
import com.dalmeza.Socketio.SocketIO;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.api.SocketApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.services.reminder.ReminderAlarmService;
import com.dalmeza.services.reminder.UpdateApkJobService;
import com.dalmeza.viewModel.TransitViewModel;
import com.dalmeza.worker.CleanupWorker;
import com.firebase.jobdispatcher.JobSchedulerBridge;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** Issue 7: background jobs - trip reminders, app update, weekly update alarm, clean-up, BVI board, realtime feed. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Count of unbound service connections taken when runUpdateJob starts; jobFinished reports
     * true once the count has grown past it.
     */
    private int unbound;

    /**
     * A test that changes the default time zone would leak it into later tests in the same JVM;
     * this puts back the zone saved when the instance was made.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void reservedTripRemindsEscalatesWhenIgnoredAndOpensNavigation() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Detroit")); // the rider's device, where the trip is
        MainActivity main = Accounts.signedIn();
        Reservation reservation = reserveTripInAnHour(main);
        // Expected text prefix: the first comma-separated part of the chosen direction's
        // destination address, so an address "A, B" gives "Your trip to A starts in ".
        String trip = "Your trip to " + ViewModelProviders.of(main).get(TransitViewModel.class).getCurrentDirection()
                .getDestAddress().split(",")[0] + " starts in ";
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // 30 minutes before departure: the first reminder, with Cancel, Snooze and Open.
        ScheduledAlarm first = reminderAlarm(ReminderAlarmService.ACTION_IN_FUTURE);
        assertEquals(AlarmManager.RTC_WAKEUP, first.type); // it wakes a sleeping device
        // fire returns only after the service has stopped itself, so the notification is already
        // posted when it is read.
        fire(first.operation);
        Notification reminder = shadowOf(notifications).getNotification(43);
        assertEquals("Trip Reminder", shadowOf(reminder).getContentTitle().toString());
        assertEquals(trip + "10 minutes", shadowOf(reminder).getContentText().toString());
        // The order matters: later steps use actions[0] as Cancel, actions[1] as Snooze and
        // actions[2] as Open.
        assertEquals(Arrays.asList("Cancel", "Snooze", "Open"), titles(reminder));

        // Left unanswered for a minute, it gives way to the 3-minute reminder, 7 minutes after the first.
        fire(reminderAlarm(ReminderAlarmService.IGNORE).operation);
        assertNull(shadowOf(notifications).getNotification(43));
        ScheduledAlarm three = reminderAlarm(ReminderAlarmService.ACTION_IN_THREE);
        // Timing is checked relative to the first alarm rather than the clock, so it holds however
        // long the test runs: 7 * 60000 = 420000 ms.
        assertEquals(first.triggerAtTime + 7 * 60000, three.triggerAtTime);
        fire(three.operation);
        reminder = shadowOf(notifications).getNotification(32);
        assertEquals(trip + "3 minutes", shadowOf(reminder).getContentText().toString());

        // Snooze: the 1-minute reminder follows, and the pending ignore alarm is dropped.
        fire(reminder.actions[1].actionIntent);
        assertNull(shadowOf(notifications).getNotification(32));
        assertNull(reminderAlarm(ReminderAlarmService.IGNORE));
        ScheduledAlarm one = reminderAlarm(ReminderAlarmService.ACTION_IN_ONE);
        // 9 * 60000 = 540000 ms after the first alarm, two minutes after the 3-minute reminder.
        assertEquals(first.triggerAtTime + 9 * 60000, one.triggerAtTime);
        fire(one.operation);
        reminder = shadowOf(notifications).getNotification(12);
        assertEquals(trip + "1 minute", shadowOf(reminder).getContentText().toString());

        // Open, with no other screen of the app open, starts navigation of this trip, which follows its bus as
        // getvehicle has it; Cancel removes the reminder and its ignore alarm.
        main.finish();
        // Sent directly rather than through fire, because what it starts is checked below as an
        // activity.
        reminder.actions[2].actionIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
        NavigationActivity navigation = Screens.navigate(open);
        TransitViewModel navigated = ViewModelProviders.of(navigation).get(TransitViewModel.class);
        // The reservation reaches the navigation screen's view model asynchronously, so this waits
        // up to 10000 ms for it.
        Screens.idleUntil(() -> navigated.getCurrentReservation() != null, 10000);
        assertEquals(reservation.getReservationId(), navigated.getCurrentReservation().getReservationId());
        // Up to 60000 ms for the screen's text to report the bus position on route 1.
        Screens.waitForBus(() -> Screens.texts(navigation).toString().contains(" on route 1 is at "), 60000);
        // Cancel is fired after navigation has started, and it still clears the reminder and its
        // IGNORE alarm.
        fire(reminder.actions[0].actionIntent);
        assertNull(shadowOf(notifications).getNotification(12));
        assertNull(reminderAlarm(ReminderAlarmService.IGNORE));
    }

    @Test
    public void settingsAndWeeklyAlarmCheckVersionAndNewVersionIsDownloadedAndInstalled() throws Exception {
        // The update check asks this backend for its version, so the backend must be running
        // first.
        stubs.StandIns.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        try {
            // Opening Settings checks at once; the backend has this app's own version: nothing is posted.
            Robolectric.buildActivity(SettingsActivity.class).setup();
            // Opening Settings leaves an update alarm pending; firing it schedules the
            // check_update_apk job that runUpdateJob then runs.
            fire(updateAlarm().operation);
            runUpdateJob(this::jobFinished);
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());

            // The check re-armed the weekly alarm; when it fires, the backend has a newer version.
            stubs.StandIns.backend().setApkVersion("0.7.0");
            fire(updateAlarm().operation);
            runUpdateJob(this::jobFinished);
            Notification update = shadowOf(notifications).getNotification(101);
            assertEquals("LookingBus New version", shadowOf(update).getContentTitle().toString());

            // Tapping it downloads the APK from the backend, then asks to install it through the FileProvider.
            fire(update.contentIntent);
            DownloadManager downloads = app.getSystemService(DownloadManager.class);
            // The notification tap schedules the job again; this run counts as done once one
            // download request is queued, not when the job finishes.
            runUpdateJob(() -> shadowOf(downloads).getRequestCount() == 1);
            // Request ids are not known in advance, so this takes the first id from 0 that the
            // shadow DownloadManager holds; the wait above ensures there is one.
            long id = 0;
            while (shadowOf(downloads).getRequest(id) == null) {
                id++;
            }
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            assertEquals("https://transitpal.example/api/transitpal/apps/userapp/userApk", shadowOf(request).getUri().toString());
            File apk = new File(shadowOf(request).getDestination().getPath());
            // The destination file is named after the new version, here 0.7.0.
            assertEquals("0.7.0", apk.getName());
            // No real download runs, so the test fetches the bytes itself and writes them to the
            // destination that the install intent later points at.
            byte[] bytes = download(shadowOf(request).getUri().toString());
            apk.getParentFile().mkdirs();
            Files.write(apk.toPath(), bytes);
            // Another download on the device completes first: it is not installed, and the job goes on.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
            Screens.idle(300);
            assertNull(shadowOf(app).getNextStartedActivity());
            // The bridge is still bound, so the job kept waiting for its own download.
            assertFalse(jobFinished());
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Completing the right id lets the job finish, which unbinds the bridge, and starts
            // the installer.
            Screens.idleUntil(this::jobFinished, 10000);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            assertEquals("com.dalmeza.fileProvider", install.getData().getAuthority());
            // The content URI path is "/root" followed by the APK's canonical path, so a file at
            // /data/x/0.7.0 gives /root/data/x/0.7.0.
            assertEquals("/root" + apk.getCanonicalPath(), install.getData().getPath());

            // When JobScheduler refuses the check, the weekly alarm that fired is armed again all the same.
            shadowOf(app.getSystemService(JobScheduler.class)).failOnJob("check_update_apk".hashCode());
            PendingIntent weekly = updateAlarm().operation;
            // Cancelling the alarm first means any update alarm found afterwards was armed by this
            // firing.
            app.getSystemService(AlarmManager.class).cancel(weekly);
            fire(weekly);
            assertNotNull(updateAlarm());
        } finally {
            // Restored in finally, so a failed assertion still leaves the backend at its original
            // version for other tests.
            stubs.StandIns.backend().setApkVersion("0.6.21.9");
        }
    }

    @Test
    public void weeklyUpdateAlarmIsArmedOnFirstMapViewAndByTheSettingsCheckbox() throws Exception {
        // Signing in shows the first map view, which arms the weekly alarm.
        Accounts.signedIn();
        ScheduledAlarm weekly = updateAlarm();
        // Calendar uses the default time zone, so the alarm must fall at local midnight on a
        // Sunday.
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(weekly.triggerAtTime);
        assertEquals(Calendar.SUNDAY, when.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, when.get(Calendar.HOUR_OF_DAY));
        // It must be a coming Sunday, not one already past.
        assertTrue(weekly.triggerAtTime > System.currentTimeMillis());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View autoUpdate = row(settings, settings.getString(R.string.auto_update_title));
        autoUpdate.performClick();
        // After one click the alarm is armed for the same instant as before; after the second
        // click there is none.
        assertEquals(weekly.triggerAtTime, updateAlarm().triggerAtTime);
        autoUpdate.performClick();
        assertNull(updateAlarm());
    }

    @Test
    public void cleanUpWorkerScheduledAtStartDeletesReservationsCreatedOverAWeekAgo() throws Exception {
        // The app enqueued the weekly clean-up when it started. WorkManager is one per process: in a JVM that runs
        // several tests it stays with the first test's application, whose database the worker cleans.
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // The worker runs on the first test's application, so the database has to be opened
        // through that context and not through app.
        Context appContext = workManager.getApplicationContext();
        // get() waits for the future; the first entry of the list is the periodic clean-up.
        WorkInfo work = workManager.getWorkInfosForUniqueWork(CleanupWorker.UNIQUE_PERIODIC_CLEAN).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getTags().contains(CleanupWorker.TAG));

        // Opens the same database file by name; allowMainThreadQueries lets the test insert and
        // load on its own thread.
        AppDb db = Room.databaseBuilder(appContext, AppDb.class, "lookingbusUser.db").allowMainThreadQueries().build();
        // 24 * 3600000 ms is one day, so reservation 9001 is 8 days old and 9002 is 6, one on each
        // side of the one-week limit.
        long day = 24 * 3600000L;
        db.reservationDao().insertReservations(Arrays.asList(
                reservation(9001, System.currentTimeMillis() - 8 * day), reservation(9002, System.currentTimeMillis() - 6 * day)));

        // JobScheduler runs it when the device charges: WorkManager's SystemJobService gets the job.
        JobInfo job = null;
        // Finds the JobScheduler job for this work by the work id stored in the job's extras under
        // EXTRA_WORK_SPEC_ID.
        for (JobInfo pending : appContext.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (work.getId().toString().equals(pending.getExtras().getString("EXTRA_WORK_SPEC_ID"))) {
                job = pending;
            }
        }
        // Checked before the run, so its absence afterwards shows that the worker deleted it.
        assertNotNull(db.reservationDao().loadReservation(9001).blockingGet());
        assertTrue(job.isRequireCharging());
        SystemJobService service = Robolectric.setupService(SystemJobService.class);
        // JobParameters built by hand from the job's id and extras; the other arguments are left
        // null, zero or false.
        service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(),
                null, null, 0, false, false, false, null, null, null));
        Screens.idleUntil(() -> db.reservationDao().loadReservation(9001).blockingGet() == null, 10000);
        // The 6-day-old row survives, so only rows past the age limit are removed.
        assertNotNull(db.reservationDao().loadReservation(9002).blockingGet());
        db.close();
    }

    @Test
    public void realtimeFeedsKeepPositionsOfVehiclesAAndB() throws Exception {
        stubs.StandIns.start();
        // Each handshake answer's text before the first colon is passed to the matching websocket
        // connect call.
        SocketApi handshake = new Retrofit.Builder().baseUrl("https://mbus.doublemap.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(SocketApi.class);
        // A current timestamp is sent with each token request.
        String t = String.valueOf(System.currentTimeMillis());
        // AATA's feed keeps only routes A and B; Smart's keeps every route.
        SocketIO aata = new SocketIO();
        // The first feed is given two routes, each with its own vehicle; the second feed gets only
        // the two vehicle ids.
        aata.setRoute("1");
        aata.setVehicleId_A("4001");
        aata.setRouteB("2");
        aata.setVehicleId_B("5002");
        aata.connectAATAWebSocket(handshake.getAATAToken(t).blockingGet().string().split(":")[0]);
        SocketIO smart = new SocketIO();
        smart.setVehicleId_A("4003");
        smart.setVehicleId_B("5001");
        smart.connectSmartWebSocket(handshake.getSmartToken(t).blockingGet().string().split(":")[0]);
        // Waits up to 10000 ms until all four vehicles have a position.
        Screens.idleUntil(() -> aata.getVehicleLocation_A() != null && aata.getVehicleLocation_B() != null
                && smart.getVehicleLocation_A() != null && smart.getVehicleLocation_B() != null, 10000);
        for (LatLng bus : Arrays.asList(aata.getVehicleLocation_A(), aata.getVehicleLocation_B(),
                smart.getVehicleLocation_A(), smart.getVehicleLocation_B())) {
            assertEquals(42.73, bus.latitude, 0.05); // East Lansing
            assertEquals(-84.48, bus.longitude, 0.05);
        }
    }

    @Test
    public void bviServiceFindsItsStopsBoardAndLogsInStoresAndLogsOut() throws Exception {
        // Granted before the service starts, so it can scan and connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The board at stop 03 01 of network 03 01, slots 0-2 taken, next message number 00 00 01 ff.
        Board board = new Board("AA:BB:CC:DD:EE:01", new byte[]{0x03, 0x01, 0x03, 0x01}, (byte) 0xe0, (byte) 0x00);
        // A second board with a different stop; the service must never write to it.
        Board otherStop = new Board("AA:BB:CC:DD:EE:02", new byte[]{0x03, 0x02, 0x03, 0x01}, (byte) 0x00, (byte) 0x00);
        ServiceController<LookingBusConnectionService> service =
                Robolectric.buildService(LookingBusConnectionService.class, bviStart()).create().startCommand(0, 1);
        // Done when three writes have been answered and the link is down.
        Screens.idleUntil(() -> board.written.size() == 3 && !board.connected(), 5000);

        assertEquals("010303616e6e707731", hex(board.written.get(0)));                  // login: user "ann", password "pw1"
        assertEquals("0800000200002122232403010001006b0000", hex(board.written.get(1))); // store: message 00 00 02 00
        assertEquals("02", hex(board.written.get(2)));                                  // logout, then disconnect
        assertTrue(otherStop.written.isEmpty());
        // The board reported twice in the scan was connected once; the service, stopped, closes that connection.
        assertEquals(1, shadowOf(board.device).getBluetoothGatts().size());
        service.destroy();
        // Checked after destroy, which ties the close to stopping the service.
        assertTrue(shadowOf(board.gatt).isClosed());
    }

    @Test
    public void bviServiceLeavesABoardWithoutTheBviCharacteristic() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Board board = new Board("AA:BB:CC:DD:EE:03", new byte[]{0x03, 0x01, 0x03, 0x01}, (byte) 0xe0, (byte) 0x00);
        // Swapping the characteristic UUID leaves service FFF0 without the characteristic the
        // service writes to.
        board.characteristic = Constants.UUID_CHARACTERISTIC_FF3;
        Robolectric.buildService(LookingBusConnectionService.class, bviStart()).create().startCommand(0, 1);
        // Waits for the service to connect and then drop the link without writing anything.
        Screens.idleUntil(() -> board.gatt != null && !board.connected(), 5000);
        assertTrue(board.written.isEmpty());
    }

    /** Starts the BVI board service for the stop 03 01 of network 03 01, as user "ann". */
    private Intent bviStart() {
        // The *_test extras carry the ids and credentials as raw bytes; period_test and
        // frequency_test are ints.
        return new Intent(app, LookingBusConnectionService.class)
                .putExtra("option", 3)
                .putExtra("user_ID_test", new byte[]{0x21, 0x22, 0x23, 0x24})
                .putExtra("network_ID_test", new byte[]{0x03, 0x01})
                .putExtra("route_ID_test", new byte[]{0x00, 0x01})
                .putExtra("dest_ID_test", new byte[]{0x00, 0x6b})
                .putExtra("origin_ID_test", new byte[]{0x03, 0x01})
                .putExtra("username_test", "ann".getBytes())
                .putExtra("password_test", "pw1".getBytes())
                .putExtra("period_test", 5)
                .putExtra("frequency_test", 86400);
    }

    // ---- helpers

    /**
     * Stand-in for a BVI board on Robolectric's Bluetooth shadows: it advertises as "LookingBus.com" with its stop,
     * network and occupied slots, and answers over characteristic FFF1 of service FFF0 as the board's protocol says
     * (HOSTS.md 8): login -> 0f 01 and a message number, store -> 0f 08 and the slot given, logout -> 0f 02.
     */
    private final class Board {
        /**
         * Every value the service wrote, in order, each cloned at the time of its write.
         */
        final List<byte[]> written = new ArrayList<>();
        private final BluetoothDevice device;
        /**
         * Set when the service calls connectGatt through the interceptor; null until then.
         */
        private BluetoothGatt gatt;
        /** The characteristic that the board's service FFF0 offers. */
        UUID characteristic = Constants.UUID_CHARACTERISTIC_BVI;

        Board(String address, byte[] stopAndNetwork, byte slots1, byte slots2) {
            BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
            shadowOf(adapter).setEnabled(true);
            device = adapter.getRemoteDevice(address);
            // The interceptor hooks connectGatt, so each connection runs connected(gatt) below.
            shadowOf(device).setGattConnectionInterceptor(this::connected);
            byte[] name = "LookingBus.com".getBytes();
            // Builds the advertisement in order; ScanRecord.parseFromBytes then reads it back as a
            // normal record with flags, manufacturer data and a name.
            java.io.ByteArrayOutputStream ad = new java.io.ByteArrayOutputStream();
            ad.write(new byte[]{0x02, 0x01, 0x06, 0x08, (byte) 0xff}, 0, 5);                 // flags; manufacturer data:
            ad.write(stopAndNetwork, 0, 4);                                                // [5,6] stop, [7,8] network
            // The name field's length byte counts its type byte as well: 14 + 1 = 15 for
            // "LookingBus.com".
            ad.write(new byte[]{0x00, slots1, slots2, (byte) (name.length + 1), 0x09}, 0, 5); // [10,11] slots; name
            ad.write(name, 0, name.length);
            for (int rssi : new int[]{-60, -58}) { // a low-latency scan reports the board more than once
                shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                        new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), rssi, 0));
            }
        }

        /**
         * True only while a GATT exists and its shadow reports a live link.
         */
        boolean connected() {
            return gatt != null && shadowOf(gatt).isConnected();
        }

        /**
         * Gives the GATT a primary service with the chosen characteristic and wraps the client's
         * callback, so every write gets its answer before the client hears of it.
         */
        private void connected(BluetoothGatt gatt) {
            this.gatt = gatt;
            BluetoothGattService service = new BluetoothGattService(Constants.UUID_SERVICE_BVI, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(characteristic,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            BluetoothGattCallback client = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                    client.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    client.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The written value is cloned, recorded and replaced with the board's answer,
                    // so the client's onCharacteristicWrite reads the reply from the same
                    // characteristic.
                    c.setValue(answer(c.getValue().clone()));
                    client.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                    client.onCharacteristicRead(g, c, value, status);
                }
            });
            // the link comes up after connectGatt has returned
            new android.os.Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
        }

        /**
         * Records the message and answers by its first byte; a store gets the success reply only
         * when it is 18 bytes long and starts with the expected prefix, and any other first byte
         * gets 0e followed by that byte.
         */
        private byte[] answer(byte[] message) {
            written.add(message);
            switch (message[0]) {
                case 1: return new byte[]{0x0f, 0x01, 0x00, 0x00, 0x01, (byte) 0xff};
                case 8: // the message number must be the one given at login plus one
                    return message.length == 18 && hex(message).startsWith("0800000200") ? new byte[]{0x0f, 0x08, 0x03} : new byte[]{0x0e, 0x08};
                case 2: return new byte[]{0x0f, 0x02};
                default: return new byte[]{0x0e, message[0]};
            }
        }
    }

    /**
     * Two lowercase hex digits per byte, so {0x0f, 0x08} gives "0f08"; Formatter prints a negative
     * byte such as (byte) 0xe0 as "e0", not as a sign-extended int.
     */
    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }

    private static Reservation reservation(int id, long created) {
        // Sets only the id and the creation time, the two fields the clean-up test relies on.
        Reservation reservation = new Reservation();
        reservation.setReservationId(id);
        reservation.setCreated(created);
        return reservation;
    }

    /** Plans a trip by route 1 from Peanut Barrel to Spartan Stadium leaving in about an hour and reserves it, as Reserve does. */
    private static Reservation reserveTripInAnHour(MainActivity main) {
        TransitViewModel model = ViewModelProviders.of(main).get(TransitViewModel.class);
        model.setOrgLatLng(new LatLng(42.7352, -84.4818));
        model.setDestLatLng(new LatLng(42.7281, -84.4849));
        // 3600000 ms is one hour after now.
        model.setRequestTime(System.currentTimeMillis() + 3600000);
        List<GoogleDirection> routes = new ArrayList<>();
        // Directions arrive asynchronously; the wait below allows up to 20000 ms for the first
        // batch.
        model.getGoogleDirections().subscribe(found -> routes.addAll(found));
        Screens.idleUntil(() -> !routes.isEmpty(), 20000);
        // Picks the first direction that has a transit step on route 1; if none does, the current
        // direction is left unchanged.
        for (GoogleDirection route : routes) {
            if (route.getSteps().stream().anyMatch(step -> step instanceof Transit && ((Transit) step).getRoute().equals("1"))) {
                model.setCurrentDirection(route);
                break;
            }
        }
        Reservation[] reserved = new Reservation[1];
        // The reservation is captured from the subscription and returned once it arrives, up to
        // 20000 ms.
        model.addReservation().subscribe(r -> reserved[0] = r);
        Screens.idleUntil(() -> reserved[0] != null, 20000);
        return reserved[0];
    }

    /** The pending alarm that starts ReminderAlarmService with the action, or null. */
    private ScheduledAlarm reminderAlarm(String action) {
        // Matches on the action saved in each alarm's PendingIntent; the first match is returned.
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /** The alarm that starts ReminderAlarmService's update check, or null. */
    private ScheduledAlarm updateAlarm() {
        return reminderAlarm(ReminderAlarmService.ACTION_JOB_UPDATE);
    }

    /** Sends the PendingIntent as the alarm or a notification tap does, and runs the ReminderAlarmService it starts. */
    private void fire(PendingIntent operation) throws Exception {
        operation.send();
        Intent started;
        // Skips started services until one targets ReminderAlarmService, since sending the intent
        // may start others as well.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null
                || !ReminderAlarmService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<ReminderAlarmService> service =
                Robolectric.buildService(ReminderAlarmService.class, started).create().startCommand(0, 1);
        // Waits up to 10000 ms for stopSelf, so the service's work is done when fire returns.
        Screens.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 10000);
    }

    /** Runs the pending "check_update_apk" job as JobScheduler would, through the dispatcher's bridge, until done. */
    private void runUpdateJob(java.util.function.BooleanSupplier done) {
        // The count is taken before the job starts, so jobFinished sees only unbinds from this
        // run.
        unbound = shadowOf(app).getUnboundServiceConnections().size();
        JobInfo info = app.getSystemService(JobScheduler.class).getPendingJob("check_update_apk".hashCode());
        assertNotNull(info);
        UpdateApkJobService service = Robolectric.setupService(UpdateApkJobService.class);
        // Routes a bind to UpdateApkJobService to this instance's binder, so the bridge reaches
        // the service set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateApkJobService.class), service.onBind(null));
        JobSchedulerBridge bridge = Robolectric.setupService(JobSchedulerBridge.class);
        // The bridge starts the job from the pending job's id and extras and binds to
        // UpdateApkJobService.
        bridge.onStartJob(new android.app.job.JobParameters(null, null, info.getId(), info.getExtras(),
                null, null, 0, false, false, false, null, null, null));
        Screens.idleUntil(done, 10000);
    }

    /** The bridge unbinds from the job's service when the service calls jobFinished. */
    private boolean jobFinished() {
        return shadowOf(app).getUnboundServiceConnections().size() > unbound;
    }

    /** The clickable row of a preference screen that shows the title. */
    private static View row(android.app.Activity activity, String title) {
        // Walks up from the matching text view to its first clickable ancestor, the row a tap on
        // the screen would hit; throws AssertionError if the text is not found.
        for (View v = find(activity.getWindow().getDecorView(), title); v != null; v = (View) v.getParent()) {
            if (v.isClickable()) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the string
     * exactly, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole body into memory; try-with-resources closes the response afterwards.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
