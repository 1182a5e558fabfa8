/*
 * Stand-in for play-services-location's LocationServices. No machine here has the Google Play
 * services app, so the real location library stays out of the build; its clients here hand on to
 * Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
