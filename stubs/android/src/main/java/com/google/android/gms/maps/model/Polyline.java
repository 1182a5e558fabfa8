/*
 * Stand-in for play-services-maps' Polyline (the real maps library needs the Google Play services
 * app, which no machine here has). Nothing is drawn: the line only keeps its state, and sits in its
 * GoogleMap's polyline list until remove().
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final boolean clickable;
    private final List<PatternItem> pattern;
    private int color;

    /**
     * Made by GoogleMap.addPolyline; owner is the map's polyline list, which holds the line.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.clickable = options.isClickable();
        this.pattern = options.getPattern();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isClickable() {
        return clickable;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void remove() {
        owner.remove(this);
    }
}
