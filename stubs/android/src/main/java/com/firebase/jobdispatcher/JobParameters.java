/*
 * Stand-in for firebase-jobdispatcher's JobParameters (the library is not served by any registry):
 * the job a JobService is asked to run.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class JobParameters {

    private final String tag;
    private final Bundle extras;

    JobParameters(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    /** The extras given to Job.Builder.setExtras, or null. */
    public Bundle getExtras() {
        return extras;
    }
}
