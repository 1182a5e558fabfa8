/*
 * Stand-in for play-services-maps' Gap (the real maps library needs the Google Play services app,
 * which no machine here has): a gap in a polyline's dash pattern.
 */
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    /** Length of the gap in pixels. */
    public final float length;

    public Gap(float length) {
        this.length = length;
    }

    @Override
    public String toString() {
        return "[Gap: length=" + length + "]";
    }
}
