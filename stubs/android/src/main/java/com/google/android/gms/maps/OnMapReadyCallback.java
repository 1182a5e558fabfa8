/*
 * Stand-in for play-services-maps' OnMapReadyCallback (the real maps library needs the Google Play
 * services app, which no machine here has).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    /** Called on the main thread once the map can be used. */
    void onMapReady(GoogleMap googleMap);
}
