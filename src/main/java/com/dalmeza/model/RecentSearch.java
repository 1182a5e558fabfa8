package com.dalmeza.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.android.gms.maps.model.LatLng;

/**
 * An address the user searched for or picked, kept in the recentsearch table. latLng is stored
 * through Converters.
 */
@Entity(tableName = RecentSearch.TABLE_NAME)
public class RecentSearch {

    public static final String TABLE_NAME = "recentsearch";

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String address;
    private LatLng latLng;
    private String time;

    public RecentSearch(String address, LatLng latLng, String time) {
        this.address = address;
        this.latLng = latLng;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
