/*
 * Stand-in for firebase-jobdispatcher's JobService (the library is not served by any registry).
 * The app's job services extend it and are declared in the manifest as plain services.
 * JobSchedulerBridge binds to one when JobScheduler runs its job and hands it the job through the
 * binder.
 *
 * When onStartJob returns true, the job counts as running, and the service stays bound, until
 * jobFinished is called for it or JobScheduler stops it (onStopJob); false ends the job at once.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public abstract class JobService extends Service {

    /** How the bridge hears that a job it handed over has finished. */
    interface FinishCallback {
        void jobFinished(boolean needsReschedule);
    }

    final class LocalBinder extends Binder {
        JobService getService() {
            return JobService.this;
        }
    }

    private final Map<JobParameters, FinishCallback> runningJobs = new HashMap<>();

    /** Called on the main thread when the job runs. */
    public abstract boolean onStartJob(JobParameters job);

    /** Called on the main thread when JobScheduler stops the job early; true asks to retry it. */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends a running job, from any thread; needsReschedule asks for a retry under the job's retry
     * strategy. A job already finished or stopped is ignored.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FinishCallback callback;
        synchronized (runningJobs) {
            callback = runningJobs.remove(job);
        }
        if (callback != null) callback.jobFinished(needsReschedule);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    void start(JobParameters job, FinishCallback callback) {
        synchronized (runningJobs) {
            runningJobs.put(job, callback);
        }
        if (!onStartJob(job)) jobFinished(job, false);
    }

    /** Returns whether to retry the job; false for a job that has already finished. */
    boolean stop(JobParameters job) {
        synchronized (runningJobs) {
            if (runningJobs.remove(job) == null) return false;
        }
        return onStopJob(job);
    }
}
