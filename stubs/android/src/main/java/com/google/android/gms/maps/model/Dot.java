/*
 * Stand-in for play-services-maps' Dot (the real maps library needs the Google Play services app,
 * which no machine here has): a dot in a polyline's dash pattern.
 */
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    @Override
    public String toString() {
        return "[Dot]";
    }
}
