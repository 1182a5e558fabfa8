/*
 * Mutable record of a bus's next stop id and name, its position and two flags that callers set.
 * The empty constructor leaves every field null, zero or false.
 */
package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;

public class BusInfo {
    public int nextStopId;
    public String nextStop;
    public LatLng latLng;

    public boolean updateThisBus;
    public boolean getNextBus;

    public BusInfo(int nextStopId, String nextStop, LatLng latLng) {
        this.nextStopId = nextStopId;
        this.nextStop = nextStop;
        this.latLng = latLng;
    }

    public BusInfo(){}

}
