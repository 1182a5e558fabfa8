/*
 * Shared state for a transit step: origin and destination names and coordinates, times as text and
 * as long values, route, trip and shape ids, and reservation and user fields. It also provides a
 * Gson serializer that writes a list of steps as a JSON array. The route, pattern and user string
 * fields start at Constants.NOT_FOUND rather than null, and the rest start at null or zero. Origin
 * and destination names have '&' replaced by '+' before they are stored.
 */
package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dalmeza.Constants.Constants;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Base class for transit information.
 */
public abstract class BaseTransit extends Step {

    String orgName, destName;
    LatLng orgLatLng, destLatLng;
    String estDepartureTime, estArrivalTime;
    String numStops, condition;
    String tripId;
    String shapeId;
    /**
     * These are set separately from the estimated time strings, and nothing here derives one from
     * the other.
     */
    long departureTimeValue;
    long arrivalTimeValue;
    /**
     * Stays zero until set, as do created and lastModified.
     */
    int reservationId;
    long created;
    long lastModified;
    /**
     * the route number
     */
    String route = Constants.NOT_FOUND;
    /**
     * the route id
     */
    String routeId = Constants.NOT_FOUND;
    /**
     * the route name
     */
    String routeName = Constants.NOT_FOUND;
    /**
     * Preset to Constants.NOT_FOUND like the route fields, so a value never set reads as that
     * marker rather than null.
     */
    String pattern = Constants.NOT_FOUND;
    String token = Constants.NOT_FOUND;
    String userId = Constants.NOT_FOUND;
    String userKey = Constants.NOT_FOUND;
    /**
     * Unlike the marked fields above, these three start as null.
     */
    String fullName;
    String agency;
    String picture;


    public BaseTransit() {

    }

    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        // The replacement happens on store, so getOrgName returns the altered text, and a null
        // name throws NullPointerException.
        this.orgName = orgName.replace('&', '+');
    }

    public LatLng getOrgLatLng() {
        return orgLatLng;
    }

    public void setOrgLatLng(LatLng orgLatLng) {
        this.orgLatLng = orgLatLng;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        // Follows the same '&' to '+' rule and null behaviour as setOrgName.
        this.destName = destName.replace('&', '+');
    }

    public LatLng getDestLatLng() {
        return destLatLng;
    }

    public void setDestLatLng(LatLng destLatLng) {
        this.destLatLng = destLatLng;
    }

    public String getEstDepartureTime() {
        return estDepartureTime;
    }

    public void setEstDepartureTime(String estDepartureTime) {
        this.estDepartureTime = estDepartureTime;
    }

    public long getDepartureTimeValue() {
        return departureTimeValue;
    }

    public void setDepartureTimeValue(long departureTimeValue) {
        this.departureTimeValue = departureTimeValue;
    }

    public String getEstArrivalTime() {
        return estArrivalTime;
    }

    public void setEstArrivalTime(String estArrivalTime) {
        this.estArrivalTime = estArrivalTime;
    }

    public long getArrivalTimeValue() {
        return arrivalTimeValue;
    }

    public void setArrivalTimeValue(long arrivalTimeValue) {
        this.arrivalTimeValue = arrivalTimeValue;
    }

    /**
     * Reads the same numStops field as getNumStops, just as setNumOfStops writes the field that
     * setNumStops writes.
     */
    public String getNumOfStops() {
        return numStops;
    }

    public void setNumOfStops(String numOfStops) {
        this.numStops = numOfStops;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int id) {
        this.reservationId = id;
    }

    /**
     * Gson serializer for a whole List<BaseTransit>, producing one JSON object per item with a
     * fixed set of snake_case keys.
     */
    public static class ListGsonAdapter implements JsonSerializer<List<BaseTransit>> {

        /**
         * Gson invokes this call-back method during serialization when it encounters a field of the specified type.
         *
         * @param src       the source object that needs to be converted to Json.
         * @param typeOfSrc the actual type (fully genericized version) of the source object.
         * @param context   context for serialization.
         * @return a JsonElement corresponding to the specified object.
         */
        @Override
        public JsonElement serialize(List<BaseTransit> src, Type typeOfSrc, JsonSerializationContext context) {

            // Only ten properties are written per item; shape id, arrival times, reservation, user
            // and timestamp fields are left out.
            JsonArray array = new JsonArray();
            // An empty list yields [], and a null list throws NullPointerException.
            for (BaseTransit item : src) {
                JsonObject jsonObject = new JsonObject();
                // A null string is written as "" so the key is always present; a route left at
                // Constants.NOT_FOUND is written as that marker.
                jsonObject.addProperty("route", item.route != null ? item.route : "");
                jsonObject.addProperty("org_name", item.orgName != null ? item.orgName : "");
                jsonObject.addProperty("dest_name", item.destName != null ? item.destName : "");
                // Both LatLng fields must be set before serializing, because a null one throws
                // NullPointerException here.
                jsonObject.addProperty("org_lat", item.orgLatLng.latitude);
                jsonObject.addProperty("org_lng", item.orgLatLng.longitude);
                jsonObject.addProperty("dest_lat", item.destLatLng.latitude);
                jsonObject.addProperty("dest_lng", item.destLatLng.longitude);
                // trip_id has no fallback, so a null tripId is stored as JSON null rather than "".
                jsonObject.addProperty("trip_id", item.tripId);
                jsonObject.addProperty("num_stops", item.numStops != null ? item.numStops : "");
                jsonObject.addProperty("departure_time", item.estDepartureTime != null ? item.estDepartureTime : "");
                array.add(jsonObject);
            }
            return array;
        }
    }

    public String getNumStops() {
        return numStops;
    }

    public void setNumStops(String numStops) {
        this.numStops = numStops;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
