/*
 * Bearing, distance and coordinate triple, each set once by the constructor and exposed only
 * through getters.
 */
package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;

public class Point {
    private int bearing;
    private int distance;
    private LatLng latLng;

    public Point(int bearing, int distance, LatLng latLng) {
        this.bearing = bearing;
        this.distance = distance;
        this.latLng = latLng;
    }

    public int getBearing() {
        return bearing;
    }

    public int getDistance() {
        return distance;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
