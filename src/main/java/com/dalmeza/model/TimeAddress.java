package com.dalmeza.model;

/**
 * A time and an address shown side by side at the start and the end of a trip.
 */
public class TimeAddress {

    public String time;
    public String address;

    public TimeAddress(String time, String address) {
        this.time = time;
        this.address = address;
    }
}
