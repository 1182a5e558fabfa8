/*
 * Stand-in for play-services-maps' CameraUpdate (the real maps library needs the Google Play
 * services app, which no machine here has): a camera move made by CameraUpdateFactory, applied by
 * GoogleMap.moveCamera. Either a target and zoom, or bounds to fit with a margin.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
