/*
 * Drives trip reminders and a weekly update check through alarms that call back into this
 * IntentService. A reminder for time T shows a 10-minute notice. Each shown notice arms an IGNORE
 * alarm one minute later; when that fires, it removes the notice and schedules the next step, at
 * T+7 and then T+9 minutes. Snooze intents schedule that next step at once and clear the notice.
 * automaticUpdate arms an alarm for the coming Sunday at midnight, and handling that alarm queues
 * an update job and re-arms the alarm. Reminder intents carry the direction id in their data URI,
 * so each direction and step keeps its own alarm.
 */
package com.dalmeza.services.reminder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.dalmeza.util.NotificationUtils;

import java.util.Calendar;

public class ReminderAlarmService extends IntentService {
    /**
     * super(TAG) names the worker thread. TAG is declared below but is set during class
     * initialisation, which runs before any constructor.
     */
    public ReminderAlarmService()  {
        super(TAG);
    }
    private static final String TAG = ReminderAlarmService.class.getSimpleName();
    /**
     * Extra keys shared by every intent this class builds and reads; onHandleIntent falls back to
     * 0 when an id or time is missing.
     */
    public static final String  EXTRA_ALARM_TIME = "extra_alarm_time";
    public static final String  GOOGLE_DIRECTION_UNIQUE_ID = "direction_unique_id";
    public static final String  EXTRA_ADDRESS = "address_to_destination";
    public static final String ON_BUS_EXTRA_KEY = "OnBusExtra";
    public static final String NOTIFICATION_ID = "notification_id";


    /**
     * Actions are prefixed with the class's simple name, giving for example
     * ReminderAlarmService.IN_FUTURE.
     */
    public static final String ACTION_IN_FUTURE= TAG+".IN_FUTURE";
    public static final String ACTION_IN_THREE= TAG+".IN_THREE";
    public static final String ACTION_IN_ONE= TAG+".IN_ONE";
    public static final String CANCEL_REPEAT= TAG+".CANCEL_REPEAT";
    public static final String IGNORE = TAG+".IGNORE";
    public static final String IGNORED_ACTION = TAG+".IGNORED_ACTION";
    public static final String ACTION_SNOOZE_THREE = TAG+".SNOOZE_THREE";
    public static final String ACTION_SNOOZE_ONE= TAG+".SNOOZE_ONE";
    public static final String ACTION_NEXT_STOP= TAG+".NEXT_STOP";
    public static final String ACTION_NEXT_BUS= TAG+".NEXT_BUS";

    // update
    public static final String ACTION_JOB_UPDATE = TAG + ".JOB_UPDATE";
    public static final String CANCEL_JOB = TAG + ".CANCEL_JOB";

    /**
     * Builds the first-step reminder for a direction. The id goes into the data URI path as well
     * as the extras, because PendingIntent matching compares action and data but not extras. As a
     * result, two directions get separate alarms, while rescheduling the same direction reuses one
     * PendingIntent, and FLAG_UPDATE_CURRENT swaps in the new time and address.
     */
    public static PendingIntent getReminderPendingIntent(
            Context context,
            long alarmTimeMillis,
            long directionUniqueId,
            String addressToDestination
    ) {

        Intent actionIntent = new Intent(context, ReminderAlarmService.class);
        actionIntent.setAction(ACTION_IN_FUTURE);
        actionIntent.setData(
                new Uri.Builder()
                        .appendPath(String.valueOf(directionUniqueId))
                        .build()
        );
        actionIntent.putExtra(EXTRA_ALARM_TIME, alarmTimeMillis);
        actionIntent.putExtra(GOOGLE_DIRECTION_UNIQUE_ID, directionUniqueId);
        actionIntent.putExtra(EXTRA_ADDRESS, addressToDestination);

        return PendingIntent.getService(
                context,
                0,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Same as getReminderPendingIntent but with a caller-chosen action. The IN_THREE and IN_ONE
     * steps of one direction are therefore separate PendingIntents, and both can be pending at
     * once.
     */
    public static PendingIntent getReminderSoon(
            Context context,
            long alarmTimeMillis,
            long directionUniqueId,
            String addressToDestination,
            String action
    ){
        Intent actionIntent = new Intent(context, ReminderAlarmService.class);
        actionIntent.setAction(action);
        actionIntent.setData(
                new Uri.Builder()
                        .appendPath(String.valueOf(directionUniqueId))
                        .build()
        );
        actionIntent.putExtra(EXTRA_ALARM_TIME, alarmTimeMillis);
        actionIntent.putExtra(GOOGLE_DIRECTION_UNIQUE_ID, directionUniqueId);
        actionIntent.putExtra(EXTRA_ADDRESS, addressToDestination);

        return PendingIntent.getService(
                context,
                0,
                actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

	/**
	 * Arms the weekly update check for 00:00 on the next Sunday. For example, on a Wednesday the
	 * calendar first resolves to this week's Sunday 00:00; today 00:00 is later, so seven days are
	 * added, giving the coming Sunday. On a Sunday both dates are equal, so the alarm lands one
	 * week ahead.
	 */
	public static void automaticUpdate(Context context)
	{
		Intent actionIntent = new Intent(context, ReminderAlarmService.class);
		actionIntent.setAction(ACTION_JOB_UPDATE);
		actionIntent.putExtra("operation", "check");


		// A repeat call yields the same PendingIntent, and setting an alarm with it replaces the
		// pending one rather than adding a second.
		PendingIntent alarmIntent = PendingIntent.getService(
				context,
				0,
				actionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);

		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);

		// The first day is set before DAY_OF_WEEK is resolved at getTime, so the week runs Sunday
		// to Saturday whatever the default locale says.
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());


		// Today at 00:00, built the same way as the Sunday date so the two compare whole days.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.clear(Calendar.MINUTE);
		now.clear(Calendar.SECOND);
		now.clear(Calendar.MILLISECOND);

		// move to next week's Sunday if this week's has already begun
		if (now.getTime().compareTo(calendar.getTime()) >= 0) {
			calendar.add(Calendar.DAY_OF_WEEK, 7);
		}


		AlarmScheduler.scheduleAlarm(alarmIntent, context, calendar.getTimeInMillis());
	}

	/**
	 * Rebuilds the intent from automaticUpdate with the same component and action and no data.
	 * Extras are ignored when matching, so this resolves to the PendingIntent the weekly alarm
	 * holds, and cancel removes that alarm.
	 */
	public static void cancelAutoUpdate(Context context) {
		Intent actionIntent = new Intent(context, ReminderAlarmService.class);
		actionIntent.setAction(ACTION_JOB_UPDATE);
		actionIntent.putExtra("operation", "check");

		PendingIntent actionPendingIntent = PendingIntent.getService(
				context,
				0,
				actionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
		AlarmScheduler.cancelAlarm(actionPendingIntent, context);
	}

    /**
     * Runs on the IntentService worker thread, one intent at a time. Each branch sets
     * notification, notificationId and actionIgnored. The block after the branches either shows
     * the notice and arms the IGNORE alarm, or, with no notice but a nonzero id, clears that
     * notice. JOB_UPDATE and CANCEL_JOB leave these at null and 0, so that block does nothing for
     * them.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		long directionUniqueId = intent.getLongExtra(GOOGLE_DIRECTION_UNIQUE_ID, 0l);
		long alarmTimeMillis = intent.getLongExtra(EXTRA_ALARM_TIME, 0l);
		String addressToDestination = intent.getStringExtra(EXTRA_ADDRESS);

		Notification notification = null;
		String notificationText;
		int notificationId = 0;
		String actionIgnored = "";

		if (ACTION_JOB_UPDATE.equals(action)) {
			// automaticUpdate sets no apk_name extra, so for the weekly alarm the job receives
			// null there.
			scheduleJobNow(this, intent.getStringExtra("operation"), intent.getStringExtra("apk_name"));
        } else if (CANCEL_JOB.equals(action)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(NotificationUtils.NOTIFICATION_ID_UPDATE_APK);
            }
        } else {
			// alarmTimeMillis is carried unchanged through every step, so every offset counts from
			// the original time T: IN_FUTURE at T, IN_THREE at T+7 minutes, IN_ONE at T+9 minutes.
			if (ACTION_IN_FUTURE.equals(action)){
				notificationText = "Your trip to " + addressToDestination + " starts in 10 minutes";
				notification = NotificationUtils.getTripReminderNotification(
						this,
						ACTION_SNOOZE_THREE,
						addressToDestination,
						notificationText,
						directionUniqueId,
						alarmTimeMillis,
						NotificationUtils.NOTIFICATION_ID_FUTURE
				);
				notificationId = NotificationUtils.NOTIFICATION_ID_FUTURE;
				// Names the step the IGNORE intent will schedule if this notice goes unanswered.
				actionIgnored = ACTION_IN_THREE;
			}else if (ACTION_IN_THREE.equals(action)){
				notificationText = "Your trip to " + addressToDestination + " starts in 3 minutes";
				notification = NotificationUtils.getTripReminderNotification(
						this,
						ACTION_SNOOZE_ONE,
						addressToDestination,
						notificationText,
						directionUniqueId,
						alarmTimeMillis,
						NotificationUtils.NOTIFICATION_ID_THREE
				);
				notificationId = NotificationUtils.NOTIFICATION_ID_THREE;
				actionIgnored = ACTION_IN_ONE;
			} else if (ACTION_IN_ONE.equals(action)){
				notificationText = "Your trip to " + addressToDestination + " starts in 1 minute";
				notification = NotificationUtils.getTripReminderNotification(
						this,
						CANCEL_REPEAT,
						addressToDestination,
						notificationText,
						directionUniqueId,
						alarmTimeMillis,
						NotificationUtils.NOTIFICATION_ID_ONE
				);
				// This is the last step: actionIgnored stays empty, so an unanswered 1-minute
				// notice schedules nothing further.
				notificationId = NotificationUtils.NOTIFICATION_ID_ONE;
			} else if(ACTION_NEXT_BUS.equals(action)) {
                notificationText = "Your bus is approaching " + addressToDestination;
                // Gets no follow-up action and no time, but it still arms the IGNORE alarm. With
                // an empty IGNORED_ACTION, that alarm only removes the notice a minute later,
                // provided NOTIFICATION_ID_NEXT is not 0.
                notification = NotificationUtils.getTripReminderNotification(
                        this,
                        null,
                        addressToDestination,
                        notificationText,
                        directionUniqueId,
                        0,
                        0
                );
                notificationId = NotificationUtils.NOTIFICATION_ID_NEXT;
            }else if(ACTION_NEXT_STOP.equals(action)){
                notificationText = "Approaching " + addressToDestination;
                notification = NotificationUtils.getTripReminderNotification(
                        this,
                        null,
                        addressToDestination,
                        notificationText,
                        directionUniqueId,
                        0,
                        0
                );
                notificationId = NotificationUtils.NOTIFICATION_ID_NEXT;
            }
			else if(ACTION_SNOOZE_THREE.equals(action)){
				// No notice is built here, so the block below clears the 10-minute notice and
				// cancels this direction's pending IGNORE alarm after IN_THREE is scheduled.
				inThree(alarmTimeMillis, directionUniqueId, addressToDestination);
				notificationId = NotificationUtils.NOTIFICATION_ID_FUTURE;
			} else if(ACTION_SNOOZE_ONE.equals(action)){
				inOne(alarmTimeMillis, directionUniqueId, addressToDestination);
				notificationId = NotificationUtils.NOTIFICATION_ID_THREE;
			} else if (CANCEL_REPEAT.equals(action)) {

				// Clears the notice whose id arrived in the intent and cancels this direction's
				// pending IGNORE alarm.
				notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
			}else if (IGNORE.equals(action)) {
				// The IGNORE intent built below always carries IGNORED_ACTION. After IN_ONE and
				// the next-stop notices it is an empty string, in which case neither branch
				// matches.
				if (intent.getStringExtra(IGNORED_ACTION).equals(ACTION_IN_THREE)){
					inThree(alarmTimeMillis, directionUniqueId, addressToDestination);
				}else if ((intent.getStringExtra(IGNORED_ACTION).equals(ACTION_IN_ONE))) {
					inOne(alarmTimeMillis, directionUniqueId, addressToDestination);
				}

				notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
			}

		}
		// fired when a shown reminder is left unanswered
		Intent actionIntent = new Intent(this, ReminderAlarmService.class);
		actionIntent.setAction(IGNORE);
		// Uses the same data path as the reminder intents, so each direction has one IGNORE
		// PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras, and scheduling it again
		// moves the existing alarm instead of adding one.
		actionIntent.setData(
				new Uri.Builder()
						.appendPath(String.valueOf(directionUniqueId))
						.build()
		);
		actionIntent.putExtra(NOTIFICATION_ID, notificationId);
		actionIntent.putExtra(IGNORED_ACTION, actionIgnored);
		actionIntent.putExtra(EXTRA_ALARM_TIME, alarmTimeMillis);
		actionIntent.putExtra(GOOGLE_DIRECTION_UNIQUE_ID, directionUniqueId);
		actionIntent.putExtra(EXTRA_ADDRESS, addressToDestination);

		PendingIntent actionPendingIntent = PendingIntent.getService(
				this,
				0,
				actionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
		);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if(nm != null && notification != null){
			// show notification
			nm.notify(notificationId, notification);

			// Example: the 10-minute notice shown at T sets IGNORE for T+1 minute, which clears it
			// and schedules IN_THREE for T+7 minutes.
			AlarmScheduler.scheduleAlarm(
					actionPendingIntent,
					this,
					System.currentTimeMillis() + 60000l
			);
		}
		else if (nm != null && notificationId != 0){
			// Reached for the snooze actions, CANCEL_REPEAT and IGNORE; on IGNORE itself the
			// pending IGNORE alarm is left alone.
			nm.cancel(notificationId);
			if (!IGNORE.equals(action)) {
				AlarmScheduler.cancelAlarm(actionPendingIntent, this);
			}
		}
    }

	/**
	 * Schedules the 3-minute notice at T+420000 ms (7 minutes), three minutes before the start the
	 * 10-minute notice at T announced. Because the same PendingIntent is reused, a repeat call
	 * replaces the pending IN_THREE alarm for this direction.
	 */
	private void inThree(
			long alarmTimeMillis,
			long directionUniqueId,
			String addressToDestination
	){
		PendingIntent actionPendingIntent=getReminderSoon(
				this,
				alarmTimeMillis,
				directionUniqueId,
				addressToDestination,
				ACTION_IN_THREE
		);
		AlarmScheduler.scheduleAlarm(
				actionPendingIntent,
				this,
				alarmTimeMillis+420000l
		);
	}

	/**
	 * Called from SNOOZE_ONE and from IGNORE after the 3-minute notice; as with inThree, a repeat
	 * call replaces the pending alarm.
	 */
	private void inOne(
			long alarmTimeMillis,
			long directionUniqueId,
			String addressToDestination
	){
		PendingIntent actionPendingIntent=getReminderSoon(
				this,
				alarmTimeMillis,
				directionUniqueId,
				addressToDestination,
				ACTION_IN_ONE
		);
		// Fires 540000 ms (9 minutes) after alarmTimeMillis. With the 10-minute reminder at
		// alarmTimeMillis, this matches the "1 minute" text.
		AlarmScheduler.scheduleAlarm(
				actionPendingIntent,
				this,
				alarmTimeMillis+540000l
		);
	}

	/**
	 * Queues a one-off update job, then re-arms the weekly alarm. The fixed tag combined with
	 * setReplaceCurrent(true) means a second call before the job runs replaces the first. The job
	 * may start within 0 to 60 seconds once its constraints hold, and it does not survive a
	 * reboot.
	 */
	private static void scheduleJobNow(Context context, String operation, String apkName) {
		FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
		Bundle bundle = new Bundle();
		bundle.putString("operation", operation);
		bundle.putString("apk_name", apkName);
		Job job = dispatcher.newJobBuilder()
				.setService(UpdateApkJobService.class)
				.setTag("check_update_apk")
				.setRecurring(false)
				.setLifetime(Lifetime.UNTIL_NEXT_BOOT)
				.setTrigger(Trigger.executionWindow(0, 60))
				.setReplaceCurrent(true)
				.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
				.setConstraints(
						// only run on an unmetered network while charging
						Constraint.ON_UNMETERED_NETWORK, Constraint.DEVICE_CHARGING
				)
				.setExtras(bundle)

				.build();
		// schedule returns a failure code instead of throwing, so the weekly alarm below is re-armed
		// even when the job can't be scheduled.
		dispatcher.schedule(job);

		// Each handled update alarm sets the following Sunday's, which keeps the check recurring
		// weekly.
		automaticUpdate(context);
	}

}
