/*
 * Declares interpolation between two coordinates and gives a linear version that crosses the 180th
 * meridian the short way.
 */
package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);
    class LinearFixed implements LatLngInterpolator{
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: going from 170 to -170 the raw delta is -340, which becomes 20, so
                // fraction 0.5 lands at 180.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}
