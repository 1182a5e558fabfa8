/*
 * Stand-in for play-services-location's FusedLocationProviderClient. No machine here has the Google
 * Play services app, so the real location library stays out of the build; this client hands on to
 * Android's LocationManager. Without a location permission the LocationManager calls throw
 * SecurityException, as the real client's do.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] LAST_LOCATION_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    /** The LocationManager listeners behind each callback; a callback is one registration for every client. */
    private static final Map<LocationCallback, List<LocationListener>> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the last known locations of the GPS, network and fused providers; the task's
     * result is null when none has one.
     */
    public Task<Location> getLastLocation() {
        List<String> present = locationManager.getAllProviders();
        Location newest = null;
        for (String provider : LAST_LOCATION_PROVIDERS) {
            if (!present.contains(provider)) continue;
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Registers with LocationManager for the request's providers (GPS and network for high
     * accuracy), every interval and smallest displacement. Each fix reaches the callback on looper
     * as a LocationResult, unless it comes sooner than the fastest interval after the last one.
     * A callback already registered is registered again with the new request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final long[] lastDelivery = {-1};
        List<String> present = locationManager.getAllProviders();
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : request.providers()) {
            if (!present.contains(provider)) continue;
            // One listener per provider: LocationManager keeps a single registration per listener.
            LocationListener listener = location -> {
                long now = SystemClock.elapsedRealtime();
                if (lastDelivery[0] >= 0 && now - lastDelivery[0] < request.fastestInterval) return;
                lastDelivery[0] = now;
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            };
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener, looper);
            listeners.add(listener);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listeners);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners;
        synchronized (LISTENERS) {
            listeners = LISTENERS.remove(callback);
        }
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
