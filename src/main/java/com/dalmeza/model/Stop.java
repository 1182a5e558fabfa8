/*
 * Carries one stop's id, name, pattern, sensor, position and distance from the start between
 * screens as a Parcelable. The three public constructors fill growing subsets of the fields.
 * Whatever a constructor leaves out stays 0 or null and is parcelled as such. writeToParcel and
 * the Parcel constructor must keep the same field order, because a Parcel is read back by
 * position, not by name.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A bus stop of a transit leg. sensor is the MAC address of the stop's BLE sensor, if any.
 */
public class Stop implements Parcelable {

    private int id;
    private String name;
    private int pattern;
    private String sensor;
    private LatLng latLng;
    private int distanceFromStart;

    public Stop(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    /**
     * Used when the pattern and the distance from the start are not known; both stay 0.
     */
    public Stop(int id, String name, LatLng latLng, String sensor) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
        this.sensor = sensor;
    }

    public Stop(int id, String name, int pattern, String sensor, LatLng latLng, int distanceFromStart) {
        this.id = id;
        this.name = name;
        this.pattern = pattern;
        this.sensor = sensor;
        this.latLng = latLng;
        this.distanceFromStart = distanceFromStart;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, name, pattern, sensor,
     * latLng, distanceFromStart. A new field must be added at the same position in both methods,
     * or every later field is read from the wrong slot.
     */
    protected Stop(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pattern = in.readInt();
        sensor = in.readString();
        // readValue with LatLng's class loader restores what writeValue wrote, so a null latLng
        // comes back null.
        latLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        distanceFromStart = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPattern() {
        return pattern;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getDistanceFromStart() {
        return distanceFromStart;
    }

    public void setDistanceFromStart(int distanceFromStart) {
        this.distanceFromStart = distanceFromStart;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(pattern);
        dest.writeString(sensor);
        dest.writeValue(latLng);
        dest.writeInt(distanceFromStart);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this to rebuild Stops, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Stop> CREATOR = new Parcelable.Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
