package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A booked trip, one row of the reservation table. Its legs are not columns: transits and
 * walkingList are filled from the transit and walking tables or from the stored route JSON
 * (jsonGroup). Times are "yyyyMMdd HH:mm" strings in the route's zone.
 */
@Entity(tableName = Reservation.TABLE_NAME)
public class Reservation implements Parcelable {

    public static final String TABLE_NAME = "reservation";

    private String agency;
    private long arrivalTimeValue;
    private String condition;
    private long created;
    private long departureTime;
    private int destId;
    private LatLng destLatLng;
    private String destName = "";
    private String endAddress;
    private String endTime;
    private String fullName;
    private String jsonGroup;
    private long lastModified;
    private int orgId;
    private LatLng orgLatLng;
    private String orgName = "";
    private String picture;
    @PrimaryKey
    @ColumnInfo(name = "reservation_id")
    private int reservationId;
    private String routeId;
    private String shapeId;
    private String startAddress;
    private String startTime;
    private String status;
    private String timezone = "";
    private String tripId;
    private int vid;

    /**
     * The route's duration text, e.g. "35 mins". Not a column.
     */
    @Ignore
    private String duration;

    @Ignore
    public List<Transit> transits = new ArrayList<>();
    @Ignore
    public List<Walking> walkingList = new ArrayList<>();

    public Reservation() {

    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Reservation(Parcel in) {
        agency = in.readString();
        arrivalTimeValue = in.readLong();
        condition = in.readString();
        created = in.readLong();
        departureTime = in.readLong();
        destId = in.readInt();
        destLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        destName = in.readString();
        endAddress = in.readString();
        endTime = in.readString();
        fullName = in.readString();
        jsonGroup = in.readString();
        lastModified = in.readLong();
        orgId = in.readInt();
        orgLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        orgName = in.readString();
        picture = in.readString();
        reservationId = in.readInt();
        routeId = in.readString();
        shapeId = in.readString();
        startAddress = in.readString();
        startTime = in.readString();
        status = in.readString();
        timezone = in.readString();
        tripId = in.readString();
        vid = in.readInt();
        duration = in.readString();
        transits = in.createTypedArrayList(Transit.CREATOR);
        walkingList = in.createTypedArrayList(Walking.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agency);
        dest.writeLong(arrivalTimeValue);
        dest.writeString(condition);
        dest.writeLong(created);
        dest.writeLong(departureTime);
        dest.writeInt(destId);
        dest.writeValue(destLatLng);
        dest.writeString(destName);
        dest.writeString(endAddress);
        dest.writeString(endTime);
        dest.writeString(fullName);
        dest.writeString(jsonGroup);
        dest.writeLong(lastModified);
        dest.writeInt(orgId);
        dest.writeValue(orgLatLng);
        dest.writeString(orgName);
        dest.writeString(picture);
        dest.writeInt(reservationId);
        dest.writeString(routeId);
        dest.writeString(shapeId);
        dest.writeString(startAddress);
        dest.writeString(startTime);
        dest.writeString(status);
        dest.writeString(timezone);
        dest.writeString(tripId);
        dest.writeInt(vid);
        dest.writeString(duration);
        dest.writeTypedList(transits);
        dest.writeTypedList(walkingList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Reservation> CREATOR = new Parcelable.Creator<Reservation>() {
        @Override
        public Reservation createFromParcel(Parcel in) {
            return new Reservation(in);
        }

        @Override
        public Reservation[] newArray(int size) {
            return new Reservation[size];
        }
    };

    /**
     * Builds a row of route badges, one per transit, as GoogleDirection.getSpannableRoutes does.
     */
    public SpannableString getSpannableRoutes(int defaultColor) {
        GoogleDirection direction = new GoogleDirection();
        direction.setSteps(new ArrayList<>(transits));
        return direction.getSpannableRoutes(defaultColor);
    }

    /**
     * The start time as a short lower-case time ("9:05am") with the start address. The time is ""
     * when startTime cannot be parsed.
     */
    public TimeAddress getOrgTimeAddress() {
        return new TimeAddress(displayTime(startTime), startAddress);
    }

    /**
     * Same as getOrgTimeAddress, using the end time and the end address.
     */
    public TimeAddress getDestTimeAddress() {
        return new TimeAddress(displayTime(endTime), endAddress);
    }

    private static String displayTime(String time) {
        if (time == null) return "";
        try {
            Date date = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US).parse(time);
            return new SimpleDateFormat("h:mma", Locale.US).format(date).toLowerCase();
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The duration the server returned. A reservation read from the database has none, so it is
     * then taken from the stored route JSON (legs[0].duration.text), or "" when that fails.
     */
    public String getDuration() {
        if (duration == null || duration.isEmpty()) {
            try {
                duration = JsonParser.parseString(jsonGroup).getAsJsonObject()
                        .getAsJsonArray("legs").get(0).getAsJsonObject()
                        .getAsJsonObject("duration").get("text").getAsString();
            } catch (Exception e) {
                return "";
            }
        }
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public long getArrivalTimeValue() {
        return arrivalTimeValue;
    }

    public void setArrivalTimeValue(long arrivalTimeValue) {
        this.arrivalTimeValue = arrivalTimeValue;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public LatLng getDestLatLng() {
        return destLatLng;
    }

    public void setDestLatLng(LatLng destLatLng) {
        this.destLatLng = destLatLng;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getJsonGroup() {
        return jsonGroup;
    }

    public void setJsonGroup(String jsonGroup) {
        this.jsonGroup = jsonGroup;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public LatLng getOrgLatLng() {
        return orgLatLng;
    }

    public void setOrgLatLng(LatLng orgLatLng) {
        this.orgLatLng = orgLatLng;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getReservationId() {
        return reservationId;
    }

    public void setReservationId(int reservationId) {
        this.reservationId = reservationId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public static class ListTypeAdapter {

        /**
         * Reads one reservation from the reservations/add reply (a JSON array: its first element is
         * used) or from one element of reservations/get's "reservations" array. The server echoes
         * the names of the reservations/add request (one entry of its "reservations" array, plus
         * the top-level jsonGroupDirection):
         * reservation_id (int, required), jsonGroupDirection (the route object as a JSON string,
         * or the object itself; required), org_lat, org_lon, dest_lat, dest_lon (numbers or numeric
         * strings, required), org_name, dest_name, start_address, end_address, start_time,
         * end_time ("yyyyMMdd HH:mm"), time_zone, status, duration, agency, route, trip_id,
         * shape_id (strings, "" when absent), org_id, dest_id, vid (ints, -1 when absent),
         * departure_time_value, arrival_time_value (epoch s, 0 when absent). created is the time
         * of parsing.
         */
        public static Reservation parseReservation(JsonElement element) {
            JsonObject object = element.isJsonArray()
                    ? element.getAsJsonArray().get(0).getAsJsonObject()
                    : element.getAsJsonObject();
            Reservation reservation = new Reservation();
            reservation.setReservationId(object.get("reservation_id").getAsInt());
            JsonElement jsonGroup = object.get("jsonGroupDirection");
            reservation.setJsonGroup(jsonGroup.isJsonPrimitive() ? jsonGroup.getAsString() : jsonGroup.toString());
            reservation.setOrgLatLng(new LatLng(object.get("org_lat").getAsDouble(), object.get("org_lon").getAsDouble()));
            reservation.setDestLatLng(new LatLng(object.get("dest_lat").getAsDouble(), object.get("dest_lon").getAsDouble()));
            reservation.setOrgName(Model.asString("org_name", object));
            reservation.setDestName(Model.asString("dest_name", object));
            reservation.setStartAddress(Model.asString("start_address", object));
            reservation.setEndAddress(Model.asString("end_address", object));
            reservation.setStartTime(Model.asString("start_time", object));
            reservation.setEndTime(Model.asString("end_time", object));
            reservation.setTimezone(Model.asString("time_zone", object));
            reservation.setStatus(Model.asString("status", object));
            reservation.setDuration(Model.asString("duration", object));
            reservation.setAgency(Model.asString("agency", object));
            reservation.setRouteId(Model.asString("route", object));
            reservation.setTripId(Model.asString("trip_id", object));
            reservation.setShapeId(Model.asString("shape_id", object));
            reservation.setOrgId(asInt("org_id", object));
            reservation.setDestId(asInt("dest_id", object));
            reservation.setVid(asInt("vid", object));
            reservation.setDepartureTime(asLong("departure_time_value", object));
            reservation.setArrivalTimeValue(asLong("arrival_time_value", object));
            reservation.setCreated(System.currentTimeMillis());
            return reservation;
        }

        private static int asInt(String key, JsonObject object) {
            try {
                return Integer.parseInt(Model.asString(key, object));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        private static long asLong(String key, JsonObject object) {
            try {
                return Long.parseLong(Model.asString(key, object));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
