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

    /** Throws ScheduleFailedException when JobScheduler refuses the job. */
    public void mustSchedule(Job job) {
        if (!driver.schedule(job)) {
            throw new ScheduleFailedException("JobScheduler refused job " + job.tag);
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {
        ScheduleFailedException(String message) {
            super(message);
        }
    }
}
