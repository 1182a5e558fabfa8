/*
 * Stand-in for play-services-maps' BitmapDescriptorFactory (the real maps library needs the Google
 * Play services app, which no machine here has).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static final float HUE_ORANGE = 30.0f;
    public static final float HUE_CYAN = 180.0f;

    private BitmapDescriptorFactory() {
    }

    /** The default pin drawn in the given hue (degrees on the colour wheel). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, Float.NaN);
    }
}
