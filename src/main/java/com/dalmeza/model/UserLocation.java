/*
 * Holds one saved place of a user: an address, coordinates, a name, a status and an address type
 * of home, work or custom. Instances sort by placeId through compareTo. ListTypeAdapter is a Gson
 * deserializer that turns a JSON array of place objects into a list of UserLocation and skips any
 * object that has no place_id.
 */
package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserLocation implements Comparable<UserLocation> {

    public final static String HOME = "home";
    public final static String WORK = "work";
    public final static String CUSTOM = "custom";

    public static final String EDIT = "Edit";
    public static final String ADD = "Add";

    public static final String TABLE_NAME = "userlocation";

    private int placeId;
    private String address;
    private String addressType;
    private String lastModified;
    private LatLng latLng;
    private String name;
    private String status;
    private String userKey;

    public UserLocation(int placeId,String address, String addressType, String lastModified, LatLng latLng, String name, String status, String userKey) {
        this.placeId = placeId;
        this.address = address;
        this.addressType = addressType;
        this.lastModified = lastModified;
        this.latLng = latLng;
        this.name = name;
        this.status = status;
        this.userKey = userKey;
    }

    /**
     * Orders ascending by placeId. Integer.compare avoids the overflow that subtracting two ids
     * could cause.
     */
    @Override
    public int compareTo(UserLocation o) {
        return Integer.compare(placeId,o.placeId);
    }

    /**
     * addressType must be non-null, because equals is called on it directly.
     */
    public boolean isCustom(){
        return addressType.equals(CUSTOM);
    }

    public int getPlaceId() {
        return placeId;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * Expects the JSON root to be an array of objects; getAsJsonArray and getAsJsonObject throw
     * when it is not.
     */
    public static class ListTypeAdapter implements JsonDeserializer<List<UserLocation>> {

        @Override
        public List<UserLocation> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            List<UserLocation> userLocationList = new ArrayList<>();

            for(JsonElement jsonElement: json.getAsJsonArray()){
                // Entries that lack place_id are dropped silently instead of failing the whole
                // list.
                if(jsonElement.getAsJsonObject().has("place_id")){
                    // place_id is read as text and then parsed, so both 7 and "7" give 7. A
                    // non-numeric value throws NumberFormatException.
                    int place_id = Integer.parseInt(jsonElement.getAsJsonObject().get("place_id").getAsString());
                    // address, name and status are optional and default to empty strings.
                    // address_type, last_modified, lat, lon and user_key are required: when one is
                    // absent, get returns null and the next call on it throws.
                    String address = jsonElement.getAsJsonObject().has("address")?jsonElement.getAsJsonObject().get("address").getAsString():"";
                    String address_type = jsonElement.getAsJsonObject().get("address_type").getAsString();
                    String last_modified = jsonElement.getAsJsonObject().get("last_modified").getAsString();
                    // Coordinates are parsed from their string form, so both 42.28 and "42.28"
                    // give the same value.
                    LatLng latLng = new LatLng(Double.parseDouble(jsonElement.getAsJsonObject().get("lat").getAsString()),Double.parseDouble(jsonElement.getAsJsonObject().get("lon").getAsString()));
                    String name = jsonElement.getAsJsonObject().has("name")?jsonElement.getAsJsonObject().get("name").getAsString():"";
                    String status = jsonElement.getAsJsonObject().has("status")?jsonElement.getAsJsonObject().get("status").getAsString():"";
                    String user_key = jsonElement.getAsJsonObject().get("user_key").getAsString();

                    UserLocation userLocation = new UserLocation(place_id,address,address_type,last_modified,latLng,name,status,user_key);
                    userLocationList.add(userLocation);
                }
            }
            return userLocationList;
        }
    }
}
