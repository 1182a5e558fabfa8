package com.dalmeza.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One leg of a route, a Transit or a Walking. Subclasses parcel these fields themselves.
 */
public abstract class Step implements Parcelable {

    /**
     * Package-private so subclasses and their inner classes write them directly.
     */
    int stepNo;
    String polyLineEncoded;
    List<LatLng> polyLines;
    String polyColor;

    public Step() {

    }

    public int getStepNo() {
        return stepNo;
    }

    public void setStepNo(int stepNo) {
        this.stepNo = stepNo;
    }

    public String getPolyColor() {
        return polyColor;
    }

    public void setPolyColor(String polyColor) {
        this.polyColor = polyColor;
    }

    public String getPolyLineEncoded() {
        return polyLineEncoded;
    }

    public void setPolyLineEncoded(String polyLineEncoded) {
        this.polyLineEncoded = polyLineEncoded;
    }

    /**
     * Never null. Rows loaded from the database carry only the encoded polyline, so the points
     * are decoded from it on first use.
     */
    public List<LatLng> getPolyLines() {
        if ((polyLines == null || polyLines.isEmpty()) && polyLineEncoded != null) {
            polyLines = PolyUtil.decode(polyLineEncoded);
        }
        if (polyLines == null) {
            polyLines = new ArrayList<>();
        }
        return polyLines;
    }

    /**
     * Decodes a Google encoded polyline into its points.
     */
    public void setPolyLines(String encoded) {
        polyLines = encoded != null ? PolyUtil.decode(encoded) : new ArrayList<LatLng>();
    }
}
