package com.dalmeza.services.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Convenience class for encapsulating methods to create/cancel a direction reminder alarm
 */
public class AlarmScheduler {

    /**
     * Schedules a direction reminder alarm
     *
     * @param context           the alarm context
     * @param alarmTimeMillis   the time that the alarm is scheduled to fire
     * @param directionUniqueId the unique id for the direction
     */
    public static void scheduleAlarm(
            Context context,
            long alarmTimeMillis,
            long directionUniqueId,
            String addressToDestination
    ) {
        PendingIntent pi = ReminderAlarmService.getReminderPendingIntent(
                context,
                alarmTimeMillis,
                directionUniqueId,
                addressToDestination
        );
        scheduleAlarm(pi, context, alarmTimeMillis);
    }

    /**
     * Schedules a Direction Reminder alarm
     *
     * @param alarmIntent       a {@link PendingIntent} to be sent when the alarm fires.
     * @param context           the context to create the alarm with
     * @param alarmTimeMillis   the time that the alarm is scheduled to fire
     */
    public static void scheduleAlarm(
            PendingIntent alarmIntent,
            Context context,
            long alarmTimeMillis
    ) {
        // setExact with RTC_WAKEUP uses wall-clock time and wakes a sleeping device, so a trip
        // reminder is not held back until the next wake.
        AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimeMillis, alarmIntent);
    }

    /**
     * Cancels a Direction Reminder alarm for a trip
     *
     * @param alarmIntent       a {@link PendingIntent} to be canceled when the alarm fires.
     * @param context           the context to create the alarm with
     */
    static void cancelAlarm(
            PendingIntent alarmIntent,
            Context context
    ) {
        AlarmManager alarmManager = AlarmManagerProvider.getAlarmManager(context);

        // Cancellation matches an alarm by PendingIntent equality (action, data, component), not
        // by extras.
        alarmManager.cancel(alarmIntent);
    }
}
