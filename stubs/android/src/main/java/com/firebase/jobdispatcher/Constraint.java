/*
 * Stand-in for firebase-jobdispatcher's Constraint (the library is not served by any registry):
 * conditions a job waits for, handed on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

public final class Constraint {

    /** Runs only on an unmetered network. */
    public static final int ON_UNMETERED_NETWORK = 1;
    /** Runs only while the device charges. */
    public static final int DEVICE_CHARGING = 1 << 1;

    private Constraint() {
    }
}
