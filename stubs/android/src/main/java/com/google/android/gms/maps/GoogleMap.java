/*
 * Stand-in for play-services-maps' GoogleMap. No machine here has the Google Play services app, so
 * the real maps library stays out of the build. This map draws no tiles: it keeps the markers,
 * polylines, camera position, padding and listeners it is given, for the app and for tests to read.
 * Get one from MapView.getMapAsync or SupportMapFragment.getMapAsync.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when the click is handled; false lets the map centre on the marker and show its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each level. */
    private static final double WORLD_SIZE_DP = 256.0;
    private static final float MAX_ZOOM = 21.0f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2.0f);
    private boolean myLocationEnabled;
    private boolean cameraChangePending;
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolylineClickListener onPolylineClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Throws SecurityException when turning the layer on without a location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Pixels kept clear at each edge; newLatLngBounds fits the bounds inside what is left. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once. As after any camera change, the move listener and then the idle
     * listener are called from the main looper; several moves before that get one call each.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.bounds != null
                ? fit(update.bounds, update.padding)
                : new CameraPosition(update.target, update.zoom);
        if (!cameraChangePending) {
            cameraChangePending = true;
            mainHandler.post(this::deliverCameraChange);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    // Read by tests: what the app put on the map and the listeners a user's touch would reach.

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnPolylineClickListener getOnPolylineClickListener() {
        return onPolylineClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnCameraMoveListener getOnCameraMoveListener() {
        return onCameraMoveListener;
    }

    public OnCameraIdleListener getOnCameraIdleListener() {
        return onCameraIdleListener;
    }

    /** Puts the camera back as MapView.onCreate restores it, without calling the listeners. */
    void restoreCamera(CameraPosition position) {
        cameraPosition = position;
    }

    /** Called by MapView.onDestroy: the map forgets everything and calls no listener any more. */
    void release() {
        mainHandler.removeCallbacksAndMessages(null);
        cameraChangePending = false;
        clear();
        onMarkerClickListener = null;
        onPolylineClickListener = null;
        onMapClickListener = null;
        onCameraMoveListener = null;
        onCameraIdleListener = null;
    }

    private void deliverCameraChange() {
        cameraChangePending = false;
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    private CameraPosition fit(LatLngBounds bounds, int margin) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
        }
        int width = view.getWidth() - padding[0] - padding[2] - 2 * margin;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * margin;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        // Fraction of the world's width and height the bounds take, against the room in dp.
        double zoomX = log2(width / density / WORLD_SIZE_DP / (lngSpan / 360.0));
        double zoomY = log2(height / density / WORLD_SIZE_DP / ((north - south) / (2 * Math.PI)));
        float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
        double centreLat = Math.toDegrees(2 * Math.atan(Math.exp((south + north) / 2)) - Math.PI / 2);
        return new CameraPosition(new LatLng(centreLat, bounds.southwest.longitude + lngSpan / 2), zoom);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
