/*
 * Parcels one walking instruction with its start and end points, so a walking leg can be passed
 * between screens. Instances are filled through the empty constructor and the setters. The Parcel
 * constructor and writeToParcel handle instruction, startLocation and endLocation in the same
 * order, and that order must stay matched.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * One instruction of a walking leg with the points where it starts and ends.
 */
public class Walk implements Parcelable {

    private String instruction;
    private LatLng startLocation;
    private LatLng endLocation;

    public Walk() {

    }

    protected Walk(Parcel in) {
        instruction = in.readString();
        // Both LatLngs go through writeValue and readValue, so either may be null and comes back
        // null.
        startLocation = (LatLng) in.readValue(LatLng.class.getClassLoader());
        endLocation = (LatLng) in.readValue(LatLng.class.getClassLoader());
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public LatLng getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LatLng startLocation) {
        this.startLocation = startLocation;
    }

    public LatLng getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(LatLng endLocation) {
        this.endLocation = endLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instruction);
        dest.writeValue(startLocation);
        dest.writeValue(endLocation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds Walks, and arrays of them, from a Parcel through this.
     */
    public static final Parcelable.Creator<Walk> CREATOR = new Parcelable.Creator<Walk>() {
        @Override
        public Walk createFromParcel(Parcel in) {
            return new Walk(in);
        }

        @Override
        public Walk[] newArray(int size) {
            return new Walk[size];
        }
    };
}
