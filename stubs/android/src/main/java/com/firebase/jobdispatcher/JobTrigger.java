/*
 * Stand-in for firebase-jobdispatcher's JobTrigger (the library is not served by any registry):
 * when a job may run, as made by Trigger.executionWindow.
 */
package com.firebase.jobdispatcher;

public final class JobTrigger {

    /** Seconds from scheduling. */
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
