/*
 * Stand-in for play-services-maps' MapView. No machine here has the Google Play services app, so
 * the real maps library stays out of the build. This is a plain, empty FrameLayout holding one
 * GoogleMap that draws no tiles. Of the lifecycle calls the hosting fragment forwards, onCreate
 * restores the camera, onSaveInstanceState saves it and onDestroy releases the map; start, resume,
 * pause, stop and low memory concern drawing only, so there is nothing for them to do here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_CAMERA_LAT = "com.google.android.gms.maps.MapView.camera_lat";
    private static final String KEY_CAMERA_LNG = "com.google.android.gms.maps.MapView.camera_lng";
    private static final String KEY_CAMERA_ZOOM = "com.google.android.gms.maps.MapView.camera_zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calls callback.onMapReady from the main looper, unless the view is destroyed by then.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    /** Restores the camera saved by onSaveInstanceState; savedInstanceState may be null. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAMERA_ZOOM)) {
            map.restoreCamera(new CameraPosition(
                    new LatLng(savedInstanceState.getDouble(KEY_CAMERA_LAT), savedInstanceState.getDouble(KEY_CAMERA_LNG)),
                    savedInstanceState.getFloat(KEY_CAMERA_ZOOM)));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(KEY_CAMERA_LAT, camera.target.latitude);
        outState.putDouble(KEY_CAMERA_LNG, camera.target.longitude);
        outState.putFloat(KEY_CAMERA_ZOOM, camera.zoom);
    }

    public void onStart() {
        // nothing is drawn (see the class comment)
    }

    public void onResume() {
        // nothing is drawn (see the class comment)
    }

    public void onPause() {
        // nothing is drawn (see the class comment)
    }

    public void onStop() {
        // nothing is drawn (see the class comment)
    }

    public void onLowMemory() {
        // no tiles are cached (see the class comment)
    }

    /** Releases the map; callbacks still pending from getMapAsync are dropped. */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        map.release();
    }
}
