/*
 * Builds, but does not post, the notifications for bus tracking, trip reminders, app updates,
 * next-stop alerts and the on-bus and off-bus questions. Every public method first calls
 * createLocationChannel so the shared channel exists on Android O and later. Each method then
 * wires PendingIntents to NavigationActivity, MainActivity, LocationUpdatesService or
 * ReminderAlarmService and sets a priority by platform version. PendingIntents with the same
 * target, action and request code resolve to one object, and FLAG_UPDATE_CURRENT overwrites its
 * extras. So request codes and actions decide whether two notifications end up sharing, and
 * overwriting, each other's extras.
 */
package com.dalmeza.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dalmeza.R;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.model.Reservation;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.services.reminder.ReminderAlarmService;

public class NotificationUtils {

    /**
     * Id of the one channel every notification here is built on. Changing it makes
     * createLocationChannel create a new channel, and a channel already created under the old id
     * remains on the device until it is deleted.
     */
    private static final String LOCATION_CHANNEL = "location_channel_01";

    /**
     * Public ids for callers, with distinct values so notifications posted under different ids
     * don't replace each other; NOTIFICATION_ID_NEXT is also the request code of
     * getNextStopNotification's launch intent.
     */
    public  static final int NOTIFICATION_ID_NEXT = 54;
    public  static final int NOTIFICATION_ID_ONE = 12;
    public  static final int NOTIFICATION_ID_THREE = 32;
    public static final int NOTIFICATION_ID_UPDATE_APK = 101;

    public static final int NOTIFICATION_ID_FUTURE = 43;

    /**
     * Creates the shared channel, and does nothing below Android O, where channels don't exist and
     * the builder's channel id is ignored. Calling it again with an existing id does not reset
     * settings the user changed, so edits to lights or vibration here won't reach devices that
     * already have the channel.
     */
    private static void createLocationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel
            NotificationChannel channel = new NotificationChannel(LOCATION_CHANNEL,
                    "navigation channel name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel for navigation updates");
            channel.enableLights(true);
            channel.enableVibration(true);
            // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms wait,
            // then 200 on, 300 off, 400 on and so on, 2800 ms in all.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            // getSystemService can return null; the channel is then not created on this call.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns the notification shown while the bus is being tracked, with actions to open
     * the navigation screen or to stop the location service.
     */
    public static Notification getLocationNotification(Context context, String title, Reservation reservation, int transitPosition) {
        createLocationChannel(context);
        // The remove action starts LocationUpdatesService with this boolean extra set to true.
        // With request code 0 and no action, repeated calls reuse one PendingIntent and only
        // refresh its extras.
        Intent intent = new Intent(context, LocationUpdatesService.class);
        intent.putExtra("com.dalmeza.services.started_from_notification", true);
        PendingIntent servicePendingIntent = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The NavigationActivity launches of getNextStopNotification and of the trip reminders
        // (ids 43, 32, 12) take their notification id as request code, so they don't match this
        // one (no action, request code 0) and each keeps its own extras.
        Intent launchIntent = new Intent(context, NavigationActivity.class);
        // If NavigationActivity is already on top, it is not recreated; the intent is delivered to
        // the existing instance through onNewIntent.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra("ReservationExtra", reservation);
        launchIntent.putExtra("TransitPositionExtra", transitPosition);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(
                context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // No content intent is set, so tapping the body opens nothing; only the launch and remove
        // actions respond.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .addAction(R.drawable.ic_launch_black_24dp, context.getString(R.string.launch_navigation),
                        launchPendingIntent)
                .addAction(R.drawable.ic_cancel_black_24dp, context.getString(R.string.remove_navigation),
                        servicePendingIntent)
                .setContentTitle("Tracking " + title)
                .setContentText("We are tracking the bus for you")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("We are tracking the bus for you"))
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setWhen(System.currentTimeMillis());

        // On Android O and later the channel's IMPORTANCE_DEFAULT decides how the notification is
        // shown and the builder priority is ignored; the priority applies only on older versions,
        // here and in the methods below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH); // prior to Android N
        }
        return builder.build();
    }

    /**
     * Builds a reminder for the trip identified by uniqueId. action is both the snooze intent's
     * action and a switch: when it is null the Snooze button is left out. address and alarmTime
     * travel only with the snooze intent, and notificationId only with the cancel intent.
     */
    public static Notification getTripReminderNotification(Context context, String action, String address,
                                                           String title, long uniqueId, long alarmTime, int notificationId) {
        createLocationChannel(context);
        Intent snoozeIntent = new Intent(context, ReminderAlarmService.class);
        snoozeIntent.setAction(action);
        snoozeIntent.putExtra("address_to_destination", address);
        snoozeIntent.putExtra("direction_unique_id", uniqueId);
        snoozeIntent.putExtra("extra_alarm_time", alarmTime);
        // Snooze and dismiss both use request code 0 on ReminderAlarmService, and extras are not
        // compared, so they remain two PendingIntents only while action differs from
        // CANCEL_REPEAT.
        PendingIntent snoozePendingIntent = PendingIntent.getService(
                context, 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent dismissIntent = new Intent(context, ReminderAlarmService.class);
        dismissIntent.setAction(ReminderAlarmService.CANCEL_REPEAT);
        dismissIntent.putExtra("notification_id", notificationId);
        dismissIntent.putExtra("direction_unique_id", uniqueId);
        PendingIntent dismissPendingIntent = PendingIntent.getService(
                context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("direction_unique_id", uniqueId);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android O and later the channel's sound is used instead, so this URI takes effect
        // only on older versions.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .setSound(notificationSound)
                .setContentText(title)
                .setContentTitle("Trip Reminder")
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setWhen(System.currentTimeMillis());

        // Buttons appear in the order they are added: Cancel, then Snooze, then Open.
        if (action != null){
            builder.addAction(0, "Cancel", dismissPendingIntent)
                    .addAction(0, "Snooze", snoozePendingIntent)
                    .addAction(0, "Open", pendingIntent);
        }else {
            builder.addAction(0, "Cancel", dismissPendingIntent)
                    .addAction(0, "Open", pendingIntent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH); // prior to Android N
        }
        return builder.build();
    }

    /**
     * Tapping the body sends ACTION_JOB_UPDATE with apk_name to ReminderAlarmService; the Cancel
     * button sends CANCEL_JOB with no extras.
     */
    public static Notification getNewAppVersionNotification(Context context, String apk_name){
        createLocationChannel(context);
        Intent updateIntent = new Intent(context, ReminderAlarmService.class);
        updateIntent.setAction(ReminderAlarmService.ACTION_JOB_UPDATE);
        updateIntent.putExtra("operation", "update");
        updateIntent.putExtra("apk_name", apk_name);

        PendingIntent updatePendingIntent = PendingIntent.getService(
                context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(context, ReminderAlarmService.class);
        cancelIntent.setAction(ReminderAlarmService.CANCEL_JOB);
        PendingIntent cancelPendingIntent = PendingIntent.getService(
                context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setAutoCancel removes the notification only on a body tap; pressing the Cancel button
        // does not remove it by itself.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setContentTitle("LookingBus New version")
                .setContentText("Do you want to update the new version for LookingBus app?")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Do you want to update the new version for LookingBus app?"))
                .setContentIntent(updatePendingIntent)
                .addAction(R.drawable.ic_cancel_black_24dp, context.getString(R.string.cancel),
                        cancelPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        } else {
            builder.setPriority(Notification.PRIORITY_HIGH); // prior to Android N
        }
        return builder.build();
    }

    /**
     * Tapping opens NavigationActivity with no extras and removes the notification; unlike the
     * other methods it uses a default rather than a high or max priority.
     */
    public static Notification getNextStopNotification(Context context, String message){
        createLocationChannel(context);
        Intent launchIntent = new Intent(context, NavigationActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent launchPendingIntent = PendingIntent.getActivity(
                context, NOTIFICATION_ID_NEXT, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setContentTitle("Next Stop")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(launchPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_DEFAULT);
        } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT); // prior to Android N
        }
        return builder.build();
    }

    /**
     * Yes opens navigation with the status message. No goes back to the MainActivity under the
     * navigation with both addresses and points, so the trip can be looked up again.
     */
    public static Notification checkOnTheBus(final Context context, String message, final String startAddress,
                                             final LatLng startLatLng, final String endAddress, final LatLng endLatLng){

        createLocationChannel(context);

        // If MainActivity is already in the task, the activities above it are finished and it
        // receives this intent in onNewIntent instead of being recreated.
        Intent intentNo = new Intent(context, MainActivity.class);
        intentNo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentNo.putExtra("Miss_Bus", "MissBus");

        intentNo.putExtra("startAddress", startAddress);
        // LatLng is Parcelable, so the points go into the extras directly; null arguments arrive
        // as null extras.
        intentNo.putExtra("startLatLng", startLatLng);

        intentNo.putExtra("endAddress", endAddress);
        intentNo.putExtra("endLatLng", endLatLng);

        // Yes and No both use request code 1 but target different activities, so they remain
        // separate PendingIntents.
        PendingIntent pendingIntentNo = PendingIntent.getActivity(context, 1, intentNo, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentYes = new Intent(context, NavigationActivity.class);
        intentYes.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentYes.putExtra("BusStatusExtra", message);

        PendingIntent pendingIntentYes = PendingIntent.getActivity(context, 1, intentYes, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .addAction(R.mipmap.ic_yes, "Yes", pendingIntentYes)
                .addAction(R.mipmap.ic_no, "No", pendingIntentNo)
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setContentTitle("Bus Arrived")
                .setContentText("Are you on the bus?")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Are you on the bus?"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Max priority, the highest of any notification built here on versions before O.
            builder.setPriority(NotificationManager.IMPORTANCE_MAX);
        } else {
            builder.setPriority(Notification.PRIORITY_MAX); // prior to Android N
        }

        return builder.build();

    }

    /**
     * Yes and No both open MainActivity with message as BusStatusExtra, and with the same target,
     * request code 1 and no action they resolve to one PendingIntent, so the two buttons act
     * alike.
     */
    public static Notification checkOffBus(Context context, String message){

        createLocationChannel(context);

        Intent intentNo = new Intent(context, MainActivity.class);
        intentNo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentNo.putExtra("BusStatusExtra", message);
        PendingIntent pendingIntentNo = PendingIntent.getActivity(context, 1, intentNo, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentYes = new Intent(context, MainActivity.class);
        intentYes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentYes.putExtra("BusStatusExtra", message);
        PendingIntent pendingIntentYes = PendingIntent.getActivity(context, 1, intentYes, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LOCATION_CHANNEL)
                .addAction(R.mipmap.ic_yes, "Yes", pendingIntentYes)
                .addAction(R.mipmap.ic_no, "No", pendingIntentNo)
                .setSmallIcon(R.mipmap.ic_directions_bus_black_24dp)
                .setContentTitle("Bus Arrived")
                .setContentText("Are you off the bus?")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Are you off the bus?"))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_MAX);
        } else {
            builder.setPriority(Notification.PRIORITY_MAX); // prior to Android N
        }

        return builder.build();

    }

}
