/*
 * Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (the library is not served by any
 * registry). Jobs go to Android's JobScheduler through GooglePlayDriver and run in the app's
 * JobService through JobSchedulerBridge.
 */
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Returns 0 when the job is scheduled, 1 when JobScheduler refuses it. */
    public int schedule(Job job) {
        return driver.schedule(job) ? 0 : 1;
    }
}
