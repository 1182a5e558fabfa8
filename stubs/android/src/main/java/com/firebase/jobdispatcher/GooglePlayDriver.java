/*
 * Stand-in for firebase-jobdispatcher's GooglePlayDriver (the library is not served by any
 * registry). The real driver hands jobs to Google Play services; this one hands them to Android's
 * JobScheduler, as JobInfos for JobSchedulerBridge that carry the job's service, tag and extras.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    /**
     * The JobScheduler job id is the tag's hash, so a job replaces the pending one with its tag
     * (unless the job says not to replace it, when the pending one stays). Returns false when
     * JobScheduler refuses the job.
     */
    boolean schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = job.tag.hashCode();
        if (!job.replaceCurrent && scheduler.getPendingJob(jobId) != null) {
            return true;
        }
        PersistableBundle bridgeExtras = new PersistableBundle();
        bridgeExtras.putString(JobSchedulerBridge.EXTRA_SERVICE, job.service.getName());
        bridgeExtras.putString(JobSchedulerBridge.EXTRA_TAG, job.tag);
        if (job.extras != null) {
            bridgeExtras.putPersistableBundle(JobSchedulerBridge.EXTRA_EXTRAS, toPersistable(job.extras));
        }
        JobInfo.Builder info = new JobInfo.Builder(jobId, new ComponentName(context, JobSchedulerBridge.class))
                .setExtras(bridgeExtras)
                .setPersisted(job.lifetime != Lifetime.UNTIL_NEXT_BOOT)
                .setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L, job.retryStrategy.policy);
        if (job.recurring) {
            info.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            // JobScheduler's deadline runs a job even when its constraints fail, so it is only set
            // for a job without constraints.
            info.setMinimumLatency(job.trigger.windowStart * 1000L);
            if (job.constraints == 0) info.setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        if ((job.constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            info.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        }
        if ((job.constraints & Constraint.DEVICE_CHARGING) != 0) {
            info.setRequiresCharging(true);
        }
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS;
    }

    private static PersistableBundle toPersistable(Bundle extras) {
        PersistableBundle result = new PersistableBundle();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value == null || value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                result.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else {
                throw new IllegalArgumentException("JobScheduler can't keep extra " + key + " of " + value.getClass());
            }
        }
        return result;
    }
}
