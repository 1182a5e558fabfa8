/*
 * Stand-in for firebase-jobdispatcher's Lifetime (the library is not served by any registry): how
 * long a scheduled job is kept.
 */
package com.firebase.jobdispatcher;

public final class Lifetime {

    /** The job is dropped when the device reboots (JobScheduler's non-persisted job). */
    public static final int UNTIL_NEXT_BOOT = 1;

    private Lifetime() {
    }
}
