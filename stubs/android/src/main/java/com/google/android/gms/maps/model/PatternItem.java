/*
 * Stand-in for play-services-maps' PatternItem (the real maps library needs the Google Play
 * services app, which no machine here has): one element of a polyline's dash pattern, a Dot or a
 * Gap.
 */
package com.google.android.gms.maps.model;

public abstract class PatternItem {
}
