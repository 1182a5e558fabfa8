/*
 * Stand-in for play-services-location's LocationCallback (the real location library needs the
 * Google Play services app, which no machine here has). Given to
 * FusedLocationProviderClient.requestLocationUpdates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    /** Called on the looper given with the request, with each new fix. Override to receive them. */
    public void onLocationResult(LocationResult result) {
        // the subclass decides what to do with a fix
    }
}
