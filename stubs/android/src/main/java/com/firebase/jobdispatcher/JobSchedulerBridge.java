/*
 * Part of the firebase-jobdispatcher stand-in (the library is not served by any registry): the
 * android.app.job.JobService that JobScheduler runs for every job GooglePlayDriver schedules. It
 * binds to the job's own JobService (named in the JobInfo extras), hands it the job's tag and
 * extras, and tells JobScheduler the job is done when that service calls jobFinished.
 * Declared in the manifest with android:permission="android.permission.BIND_JOB_SERVICE".
 *
 * Under Robolectric, JobScheduler only records jobs and bindService binds nothing by itself. A test
 * runs the job with the JobInfo from shadowOf(jobScheduler).getAllPendingJobs():
 *   UpdateApkJobService service = Robolectric.setupService(UpdateApkJobService.class);
 *   shadowOf(application).setComponentNameAndServiceForBindService(
 *           new ComponentName(application, UpdateApkJobService.class), service.onBind(null));
 *   JobSchedulerBridge bridge = Robolectric.setupService(JobSchedulerBridge.class);
 *   bridge.onStartJob(new android.app.job.JobParameters(null, null, info.getId(), info.getExtras(),
 *           null, null, 0, false, false, false, null, null, null));
 *   shadowOf(Looper.getMainLooper()).idle();   // delivers the binding, then onStartJob runs
 */
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import java.util.HashMap;
import java.util.Map;

public class JobSchedulerBridge extends android.app.job.JobService {

    static final String EXTRA_SERVICE = "com.firebase.jobdispatcher.SERVICE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Jobs handed over and not yet finished, by JobScheduler job id. Main thread only. */
    private final Map<Integer, RunningJob> running = new HashMap<>();

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        PersistableBundle extras = params.getExtras();
        PersistableBundle jobExtras = extras.getPersistableBundle(EXTRA_EXTRAS);
        RunningJob job = new RunningJob(params,
                new JobParameters(extras.getString(EXTRA_TAG), jobExtras == null ? null : new Bundle(jobExtras)));
        Intent intent = new Intent().setClassName(this, extras.getString(EXTRA_SERVICE));
        if (!bindService(intent, job, BIND_AUTO_CREATE)) {
            unbindService(job);
            return false;
        }
        running.put(params.getJobId(), job);
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        RunningJob job = running.remove(params.getJobId());
        if (job == null) return false;
        boolean retry = job.service != null && job.service.stop(job.job);
        unbindService(job);
        return retry;
    }

    /** One job between binding to its service and its end. */
    private final class RunningJob implements ServiceConnection, JobService.FinishCallback {
        final android.app.job.JobParameters params;
        final JobParameters job;
        JobService service;

        RunningJob(android.app.job.JobParameters params, JobParameters job) {
            this.params = params;
            this.job = job;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((JobService.LocalBinder) binder).getService();
            service.start(job, this);
        }

        /** The service's process died with the job unfinished: it is retried. */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            jobFinished(true);
        }

        @Override
        public void jobFinished(boolean needsReschedule) {
            mainHandler.post(() -> {
                if (running.remove(params.getJobId(), this)) {
                    unbindService(this);
                    JobSchedulerBridge.this.jobFinished(params, needsReschedule);
                }
            });
        }
    }
}
