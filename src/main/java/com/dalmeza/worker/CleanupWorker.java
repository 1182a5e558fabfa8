/*
 * Runs a weekly background job that deletes reservations dated more than a week before the current
 * time. scheduleCleanUp enqueues the periodic request, and on each run doWork injects the DAO
 * before issuing the delete.
 */
package com.dalmeza.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dalmeza.common.ReservationDao;
import com.dalmeza.di.workerInjection.AndroidWorkerInjection;
import com.dalmeza.logs.Log;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class CleanupWorker extends Worker {
    public static final String TAG = CleanupWorker.class.getSimpleName();
    public static final String UNIQUE_PERIODIC_CLEAN = "UNIQUE_PERIODIC_CLEAN";

    @Inject
    ReservationDao reservationDao;

    public CleanupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Injection must come before the DAO call, because the constructor never sets
        // reservationDao.
        AndroidWorkerInjection.inject(this);

        // Removes reservations older than one week
        reservationDao.deletePastReservations(System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 7));
        Log.d(TAG, "doWork: work done");
        return Result.success();
    }


    public static void scheduleCleanUp() {

        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(true)
                .setRequiresBatteryNotLow(true)
                .build();

        // The period is 7 days with a 1-day flex window, so each run may start in the last day of
        // its period, and only while charging with a battery that is not low.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(CleanupWorker.class, 7, TimeUnit.DAYS, 1, TimeUnit.DAYS)
                .setConstraints(constraints)

                .addTag(TAG)
                .build();

        // REPLACE means calling this again swaps out any request under the same unique name rather
        // than adding a second one.
        WorkManager.getInstance().enqueueUniquePeriodicWork(UNIQUE_PERIODIC_CLEAN,
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWorkRequest);
    }
}
