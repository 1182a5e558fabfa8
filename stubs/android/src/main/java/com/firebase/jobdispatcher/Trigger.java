/*
 * Stand-in for firebase-jobdispatcher's Trigger (the library is not served by any registry).
 */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /**
     * The job may run from windowStart seconds after scheduling, once its constraints hold; with no
     * constraints it runs by windowEnd seconds.
     */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
