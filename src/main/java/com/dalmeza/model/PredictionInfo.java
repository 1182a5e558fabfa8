/*
 * Mutable record of one vehicle report: its id, position, next stop, distance from start, route id
 * and an int timestamp.
 */
package com.dalmeza.model;

public class PredictionInfo {
    public String vehicleId;
    public double lat;
    public double lon;
    public int nextStop;
    public double distanceFromStart;
    public String routeId;
    public int timestamp;

    /**
     * The parameters come in a different order from the fields, so call sites must follow this
     * signature rather than the field list.
     */
    public PredictionInfo(double distanceFromStart, int timestamp, double lat,
                          double lon, int nextStop, String routeId, String vehicleId) {
        this.distanceFromStart = distanceFromStart;
        this.timestamp = timestamp;
        this.lat = lat;
        this.lon = lon;
        this.nextStop = nextStop;
        this.routeId = routeId;
        this.vehicleId = vehicleId;
    }

    public PredictionInfo() {
    }
}
