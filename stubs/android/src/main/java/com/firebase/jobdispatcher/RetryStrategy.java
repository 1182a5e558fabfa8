/*
 * Stand-in for firebase-jobdispatcher's RetryStrategy (the library is not served by any registry):
 * the back-off JobScheduler uses for a job that asks to be rescheduled.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;

public final class RetryStrategy {

    /** Exponential back-off from 30 seconds. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(JobInfo.BACKOFF_POLICY_EXPONENTIAL, 30);

    final int policy;
    final int initialBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
