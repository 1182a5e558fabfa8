/*
 * Stand-in for play-services-location's LocationRequest (the real location library needs the
 * Google Play services app, which no machine here has). Read by FusedLocationProviderClient and
 * SettingsClient, which hand on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LocationRequest {

    /** Asks for the most precise fixes: GPS as well as the network provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    /** The default: network fixes are enough. */
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 60 * 60 * 1000;
    long fastestInterval = 10 * 60 * 1000;
    float smallestDisplacement = 0f;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /** Wanted time between updates in milliseconds. */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** Updates closer together than this many milliseconds are dropped. */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Metres the device must move between updates. */
    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** The LocationManager providers that serve this request. */
    List<String> providers() {
        return priority == PRIORITY_HIGH_ACCURACY
                ? Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                : Collections.singletonList(LocationManager.NETWORK_PROVIDER);
    }

    /** Whether the device settings let the request be served: high accuracy needs GPS on. */
    boolean isSatisfiedBy(LocationManager locationManager) {
        if (priority == PRIORITY_HIGH_ACCURACY) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
