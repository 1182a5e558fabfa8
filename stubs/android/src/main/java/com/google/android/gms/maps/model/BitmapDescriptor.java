/*
 * Stand-in for play-services-maps' BitmapDescriptor (the real maps library needs the Google Play
 * services app, which no machine here has): the image of a marker, either a bitmap or the default
 * pin in a hue. Made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The marker image, or null for a default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default pin's hue in degrees, NaN for a bitmap. */
    public float getHue() {
        return hue;
    }
}
