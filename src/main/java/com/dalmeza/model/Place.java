package com.dalmeza.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A place found by the Photon search. Any of the address parts may be null.
 */
public class Place {

    private String name;
    private String housenumber;
    private String street;
    private String city;
    private String state;
    private String country;
    private String postcode;
    private LatLng latLng;

    Place() {

    }

    public String getName() {
        return name;
    }

    public String getHousenumber() {
        return housenumber;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostcode() {
        return postcode;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Joins the parts the same way the place rows show them, e.g. "12 Main St, Springfield, IL".
     * A place with no address parts falls back to its name, then to its coordinates, so the result
     * is never empty.
     */
    public String getAddress() {
        String address = (housenumber != null ? housenumber + " " : "")
                + (street != null ? street : "")
                + (city != null ? ", " + city : "")
                + (state != null ? ", " + state : "")
                + (country != null ? ", " + country : "")
                + (postcode != null ? ", " + postcode : "");
        if (address.startsWith(", ")) {
            address = address.substring(2);
        }
        address = address.trim();
        if (address.isEmpty() && name != null) {
            address = name;
        }
        if (address.isEmpty()) {
            address = latLng.latitude + "," + latLng.longitude;
        }
        return address;
    }

    public static class ListTypeAdapter {

        /**
         * Reads one Photon GeoJSON feature: properties.name, housenumber, street, city, state,
         * country and postcode (each optional), and geometry.coordinates as [lon, lat].
         */
        public static Place parsePlace(JsonElement feature) {
            JsonObject object = feature.getAsJsonObject();
            JsonObject properties = object.getAsJsonObject("properties");
            Place place = new Place();
            place.name = asString("name", properties);
            place.housenumber = asString("housenumber", properties);
            place.street = asString("street", properties);
            place.city = asString("city", properties);
            place.state = asString("state", properties);
            place.country = asString("country", properties);
            place.postcode = asString("postcode", properties);
            JsonArray coordinates = object.getAsJsonObject("geometry").getAsJsonArray("coordinates");
            place.latLng = new LatLng(coordinates.get(1).getAsDouble(), coordinates.get(0).getAsDouble());
            return place;
        }

        /**
         * null when the key is absent or not a string or number.
         */
        private static String asString(String key, JsonObject object) {
            JsonElement element = object.get(key);
            return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
        }
    }
}
