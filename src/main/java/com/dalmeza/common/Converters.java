/*
 * Room type converters that turn map coordinates into a comma-separated text column and lists of
 * stops or strings into JSON text columns, each pair reversing the other.
 */
package com.dalmeza.common;

import androidx.room.TypeConverter;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalmeza.model.Stop;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Room type converters. Every method maps null to null, so an absent value is stored as NULL and
 * read back as null.
 */
public class Converters {
    /**
     * Gson is thread-safe, so one shared instance serves every converter call.
     */
    private static final Gson gson = new Gson();

    /**
     * The TypeToken keeps the element type that generics erase, so Gson rebuilds Stop objects
     * rather than generic maps.
     */
    private static final Type STOP_LIST_TYPE = new TypeToken<List<Stop>>() {}.getType();
    private static final Type STRING_LIST_TYPE = new TypeToken<List<String>>() {}.getType();

    // Stored as "lat,lng", for example "42.2808,-83.743".
    @TypeConverter
    public static String LatLngToString(LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        return latLng.latitude + "," + latLng.longitude;
    }

    @TypeConverter
    public static LatLng LatLngfromString(String value) {
        if (value == null) {
            return null;
        }
        // A stored value splits into two parts; a value with no comma makes parts[1] throw
        // ArrayIndexOutOfBoundsException, and non-numeric text makes parseDouble throw
        // NumberFormatException.
        String[] parts = value.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    // A stop list is kept as one JSON array.
    @TypeConverter
    public static String ListStopToString(List<Stop> stops) {
        if (stops == null) {
            return null;
        }
        return gson.toJson(stops, STOP_LIST_TYPE);
    }

    @TypeConverter
    public static List<Stop> ListStopfromString(String value) {
        if (value == null) {
            return null;
        }
        return gson.fromJson(value, STOP_LIST_TYPE);
    }

    @TypeConverter
    public static String ListStringToString(List<String> strings) {
        if (strings == null) {
            return null;
        }
        return gson.toJson(strings, STRING_LIST_TYPE);
    }

    @TypeConverter
    public static List<String> ListStringfromString(String value) {
        if (value == null) {
            return null;
        }
        // A stored "[]" reads back as an empty list, not null.
        return gson.fromJson(value, STRING_LIST_TYPE);
    }
}
