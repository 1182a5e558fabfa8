/*
 * Models one transit leg of a trip. It extends BaseTransit with stop ids, vehicle and reservation
 * ids, pickup and drop-off times and a status, and turns them into JSON request bodies and display
 * items. getMoreInfoRequest builds the shared request body and uses getStopsJson for its stop
 * array, and getReservationRequest extends that body with trip and timing fields. Status is a
 * string code that getNextStatus and getPreviousStatus move forward or back through a fixed cycle.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order for the
 * Parcelable round trip to work.
 */
package com.dalmeza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalmeza.Constants.Constants;
import com.dalmeza.repository.UserRepository;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Transit extends BaseTransit {

    public final static String TABLE_NAME = "transit";

    /**
     * Status codes held in status. BOOKED through COMPLETE form the cycle walked by getNextStatus
     * and getPreviousStatus, while CANCEL and REMOVE sit outside it and both methods send them to
     * BOOKED.
     */
    public static final String BOOKED = "booked";
    public static final String ACTIVE = "active";
    public static final String ORIGIN = "origin";
    public static final String ON_BOARD = "onboard";
    public static final String DESTINATION = "destination";
    public static final String COMPLETE = "complete";
    public static final String CANCEL = "cancel";
    public static final String REMOVE = "remove";

    private static final String TAG = Transit.class.getSimpleName();

    public Transit() {
    }

    private String duration;
    /**
     * Sent as the step_id request field in decimal string form, so the default 0 is sent as "0".
     */
    private long directionId = 0;
    /**
     * vid and transitRID start as Constants.NOT_FOUND rather than null; getReservationRequest
     * sends "0" only when vid has been set to null.
     */
    private String vid = Constants.NOT_FOUND;
    private String transitRID = Constants.NOT_FOUND;

    /**
     * Agency name strings kept as public static fields; nothing in this class reads them.
     */
    public static String AATA = "Ann Arbor Area Transportation Authority";
    public static String CATA = "Capital Area Transportation Authority";
    public static String M_BUS = "University of Michigan Transportation Services";
    public static String SMART = "SMART";

    private List<Stop> stops = new ArrayList<>();
    private List<Integer> stopNumbers = new ArrayList<>();
    /**
     * A value of -1 in orgId or destId means that stop id is unknown. hasStopIds reports true only
     * when both are set, and getStopsWithColor uses them to find the span of stops ridden.
     */
    private int orgId = -1;
    private int destId = -1;
    private int first_guess = 0;
    /**
     * Pickup and drop-off times default to "0", and getReservationRequest also sends "0" when
     * either has been set to null.
     */
    private String actualDropOffTime = "0";
    private String actualPickUpTime = "0";
    /**
     * New legs start as ACTIVE. status must stay non-null because a Java switch on a null string
     * throws NullPointerException in all three status methods.
     */
    private String status = ACTIVE;
    private String timezone;
    private String startTime;
    private String startAddress;
    private String endTime;
    private String endAddress;
    private long requestedTime;
    private boolean save;
    private int durationTime;

    @Override
    public String toString() {
        return "Transit{" +
                "agency=" + agency +
                ", route=" + route +
                ", route_name=" + routeName +
                ", org_name=" + orgName +
                ", destName='" + destName + '\'' +
                ", orgLatLng=" + orgLatLng.latitude +
                ", orgLatLng=" + orgLatLng.longitude +
                ", destLatLng='" + destLatLng.latitude + '\'' +
                ", dest_lng='" + destLatLng.longitude + '\'' +
                ", num_stops='" + numStops + '\'' +
                ", trip_id='" + tripId + '\'' +
                ", estDepartureTime='" + estDepartureTime + '\'' +
                '}';
    }

    public JsonObject getMoreInfoRequest() {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and the
        // pattern keeps at most five decimals with no trailing zeros. CEILING rounds toward
        // positive infinity, so 42.2808123 becomes 42.28082 and -83.7430378 becomes -83.74303.
        DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.CEILING);
        JsonObject moreInfoRequest = new JsonObject();
        // Missing names and stop counts are sent as empty strings rather than being left out.
        moreInfoRequest.addProperty("agency", (agency != null) ? agency : "");
        moreInfoRequest.addProperty("route", (route != null) ? route : "");
        moreInfoRequest.addProperty("route_name", (routeName != null) ? routeName : "");
        moreInfoRequest.addProperty("org_name", (orgName != null) ? orgName : "");
        moreInfoRequest.addProperty("dest_name", (destName != null) ? destName : "");
        // orgLatLng and destLatLng must be non-null here, since their coordinates are read without
        // a check.
        moreInfoRequest.addProperty("org_lat", df.format(orgLatLng.latitude));
        moreInfoRequest.addProperty("org_lon", df.format(orgLatLng.longitude));
        moreInfoRequest.addProperty("dest_lat", df.format(destLatLng.latitude));
        moreInfoRequest.addProperty("dest_lon", df.format(destLatLng.longitude));
        moreInfoRequest.addProperty("num_stops", (numStops != null) ? numStops : "");
        // A null departure time is replaced by a fixed default time string.
        moreInfoRequest.addProperty("est_departure_time", (estDepartureTime != null) ? estDepartureTime : "19700101 00:00");
        moreInfoRequest.addProperty("departure_time_value", departureTimeValue);
        moreInfoRequest.addProperty("arrival_time_value", arrivalTimeValue);
        moreInfoRequest.addProperty("duration_time", duration);
        moreInfoRequest.addProperty("time_zone", timezone);
        moreInfoRequest.addProperty("org_id", orgId);
        moreInfoRequest.addProperty("dest_id", destId);
        // Credentials come from the static fields of UserRepository, so those fields must be
        // filled before a request is built.
        moreInfoRequest.addProperty("user_key", UserRepository.userKey);
        moreInfoRequest.addProperty("token", UserRepository.token);
        // directionId travels as step_id; stepNo is sent only in the reservation request.
        moreInfoRequest.addProperty("step_id", Long.toString(directionId));

        // Stops are attached last, as an array that getStopsJson builds from the current stops
        // list.
        moreInfoRequest.add("stops", getStopsJson());
        return moreInfoRequest;
    }

    /**
     * Starts from the full more-info request and adds trip, shape and vehicle details. org_id and
     * dest_id are written again with the same values and replace the earlier entries. This method
     * is package-private, so only classes in com.dalmeza.model can call it.
     */
    JsonObject getReservationRequest() {
    JsonObject reservationRequest = getMoreInfoRequest();
    reservationRequest.addProperty("shape_id",shapeId);
    reservationRequest.addProperty("pattern",pattern);
    reservationRequest.addProperty("trip_id",tripId);
    reservationRequest.addProperty("org_id",orgId);
    reservationRequest.addProperty("dest_id",destId);
    // A null vid and null pickup or drop-off times fall back to "0", and a null arrival time falls
    // back to the same fixed default string used for departure.
    reservationRequest.addProperty("vid", vid == null ? "0" : vid);
    reservationRequest.addProperty("est_arrival_time", (estArrivalTime != null) ? estArrivalTime : "19700101 00:00");
    reservationRequest.addProperty("actual_drop_off_time", actualDropOffTime == null ? "0" : actualDropOffTime);
    reservationRequest.addProperty("actual_pickup_time", actualPickUpTime == null ? "0" : actualPickUpTime);
    reservationRequest.addProperty("step_num",stepNo);

    return reservationRequest;
}

    /**
     * Emits one object per stop with name, lat, lon and id. A null name becomes an empty string,
     * but each stop's LatLng must be non-null.
     */
    private JsonArray getStopsJson() {
        JsonArray stopsJson = new JsonArray();
        for (Stop stop : getStops()) {
            JsonObject stopJson = new JsonObject();
            stopJson.addProperty("name", (stop.getName() != null ? stop.getName() : ""));
            stopJson.addProperty("lat", (stop.getLatLng().latitude != 0 ? stop.getLatLng().latitude : 0));
            stopJson.addProperty("lon", stop.getLatLng().longitude);
            stopJson.addProperty("id", stop.getId());

            stopsJson.add(stopJson);
        }
        return stopsJson;
    }

    /**
     * Maps a status code to a display label. COMPLETE returns its own lowercase code, and CANCEL,
     * REMOVE or any unknown code is returned unchanged.
     */
    public String getStatusName() {
        switch (status) {
            case BOOKED:
                return "Booked";
            case ACTIVE:
                return "Trip active";
            case ORIGIN:
                return "At Origin";
            case ON_BOARD:
                return "On the Bus";
            case DESTINATION:
                return "Destination";
            case COMPLETE:
                return COMPLETE;
            default:
                return status;
        }
    }

    /**
     * Advances one step along booked, active, origin, onboard, destination, complete. COMPLETE,
     * CANCEL, REMOVE and any unknown code all go to BOOKED, so a completed leg starts the cycle
     * again.
     */
    public String getNextStatus() {
        switch (status) {
            case BOOKED:
                return ACTIVE;
            case ACTIVE:
                return ORIGIN;
            case ORIGIN:
                return ON_BOARD;
            case ON_BOARD:
                return DESTINATION;
            case DESTINATION:
                return COMPLETE;
            default:
                return BOOKED;
        }
    }

    /**
     * Steps back one place in the same cycle, so ON_BOARD gives ORIGIN. BOOKED wraps round to
     * COMPLETE, and CANCEL, REMOVE or any unknown code goes to BOOKED.
     */
    public String getPreviousStatus() {
        switch (status) {
            case BOOKED:
                return COMPLETE;
            case ACTIVE:
                return BOOKED;
            case ORIGIN:
                return ACTIVE;
            case ON_BOARD:
                return ORIGIN;
            case DESTINATION:
                return ON_BOARD;
            case COMPLETE:
                return DESTINATION;
            default:
                return BOOKED;
        }
    }

    public String getTransitRID() {
        return transitRID;
    }

    public void setTransitRID(String transitRID) {
        this.transitRID = transitRID;
    }


    public long getDirectionId() {
        return directionId;
    }

    public void setDirectionId(long directionId) {
        this.directionId = directionId;
    }


    public String getActualDropOffTime() {
        return actualDropOffTime;
    }

    public void setActualDropOffTime(String actualDropOffTime) {
        this.actualDropOffTime = actualDropOffTime;
    }

    public String getActualPickUpTime() {
        return actualPickUpTime;
    }

    public void setActualPickUpTime(String actualPickUpTime) {
        this.actualPickUpTime = actualPickUpTime;
    }


    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * getVehicleId and setVehicleId read and write the same vid field as getVid and setVid.
     */
    public String getVehicleId() {
        return vid;
    }

    public int getFirst_guess() {
        return first_guess;
    }

    public void setFirst_guess(int first_guess) {
        this.first_guess = first_guess;
    }

    public void setVehicleId(String vehicleId) {
        this.vid = vehicleId;
    }

    public List<Stop> getStops() {
        return stops;
    }

    public void setStops(List<Stop> stops) {
        this.stops = stops;
    }

    /**
     * Fills the cached list from the stop ids only while that list is empty, so stops with ids 12
     * and 15 give [12, 15]. After that the cached list is returned even if setStops later replaces
     * the stops. The live field is returned, not a copy.
     */
    public List<Integer> getStopNumbers() {
        if (stopNumbers.size() == 0)
            for (Stop stop : stops) {
                stopNumbers.add(stop.getId());
            }
        return stopNumbers;
    }

    public void setStopNumbers(List<Integer> stopNumbers) {
        this.stopNumbers = stopNumbers;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getDestId() {
        return destId;
    }

    public void setDestId(int destId) {
        this.destId = destId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * True only when both stop ids have been changed from the -1 default.
     */
    public boolean hasStopIds() {
        return (orgId != -1 && destId != -1);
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

    public long getRequestedTime() {
        return requestedTime;
    }

    public void setRequestedTime(long requestedTime) {
        this.requestedTime = requestedTime;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public int getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(int durationTime) {
        this.durationTime = durationTime;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Collects the names of the stops strictly between the origin and the destination, each paired
     * with the route colour. With ids 10, 11, 12, 13, orgId 10 and destId 13: stop 10 turns adding
     * on after its own check, 11 and 12 are added, and 13 ends the loop, giving [11, 12].
     */
    public List<Pair<String, String>> getStopsWithColor(){
        List<Pair<String, String>> stops = new ArrayList<>();
        boolean toBeAdded = false;
        for(Stop stop : this.stops){
            // The destination check runs first, so the destination itself is never added. The
            // origin flag is set after the add check, so the origin is skipped too.
            if(stop.getId() == this.destId) break;
            if(toBeAdded) stops.add(new Pair<>(stop.getName(),polyColor));
            if(stop.getId() == this.orgId) toBeAdded = true;
        }

        // When nothing lies between the two stops, every stop is listed instead. This happens with
        // adjacent stops, an origin that is never found, or a destination that comes before the
        // origin.
        if(stops.size() == 0){
            for(Stop stop: this.stops)
                stops.add(new Pair<>(stop.getName(),polyColor));
        }
        return stops;
    }

    /**
     * Copies the current values, so later changes to this leg are not reflected in the returned
     * item.
     */
    public DestinationInfo getDestinationInfo(){
        return new DestinationInfo(destName,estArrivalTime,polyColor);
    }

    public MiddleItem getMiddleItem(){
        return new MiddleItem(numStops,polyColor);
    }

    /**
     * Non-static inner class, so each item keeps a reference to its Transit. polyColor is a field
     * it inherits from NoParcelable.
     */
    public class MiddleItem extends NoParcelable{
        public String numOfStops;
        MiddleItem(String numOfStops, String polyColor) {
            this.numOfStops = numOfStops;
            this.polyColor = polyColor;
        }
    }

    public class DestinationInfo extends NoParcelable{
        public String destName, arrivalTime;
        DestinationInfo(String destName, String arrivalTime, String polyColor) {
            this.destName = destName;
            this.arrivalTime = arrivalTime;
            this.polyColor = polyColor;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(directionId);
        dest.writeInt(orgId);
        dest.writeInt(destId);
        dest.writeString(duration);
        dest.writeString(vid);
        dest.writeString(transitRID);
        if(stops == null){
            dest.writeByte((byte)(0));
        }
        else {
            dest.writeByte((byte)(1));
            dest.writeList(stops);
        }
        dest.writeString(actualDropOffTime);
        dest.writeString(actualPickUpTime);
        dest.writeString(status);
        dest.writeString(tripId);
        dest.writeString(agency);
        dest.writeString(route);
        dest.writeString(routeName);
        dest.writeString(pattern);
        dest.writeString(orgName);
        // Coordinates go through writeValue, which also accepts a null LatLng and reads it back as
        // null.
        dest.writeValue(orgLatLng);
        dest.writeString(destName);
        dest.writeValue(destLatLng);
        dest.writeString(estDepartureTime);
        dest.writeLong(departureTimeValue);
        dest.writeString(estArrivalTime);
        dest.writeLong(arrivalTimeValue);
        dest.writeString(timezone);
        dest.writeString(numStops);
        dest.writeInt(stepNo);
        dest.writeString(polyLineEncoded);
        if(polyLines == null){
            dest.writeByte((byte)(0));
        }
        else {
            dest.writeByte((byte)(1));
            dest.writeList(polyLines);
        }
        dest.writeString(polyColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads each field back in the order writeToParcel wrote it. A list flagged as absent comes
     * back as an empty list rather than null.
     */
    protected Transit(Parcel in) {
        directionId = in.readLong();
        orgId = in.readInt();
        destId = in.readInt();
        duration = in.readString();
        vid = in.readString();
        transitRID = in.readString();
        if (in.readByte() == 0x01) {
            stops = new ArrayList<Stop>();
            in.readList(stops, Stop.class.getClassLoader());
        } else {
            stops = new ArrayList<Stop>();
        }
        actualDropOffTime = in.readString();
        actualPickUpTime = in.readString();
        status = in.readString();
        tripId = in.readString();
        agency = in.readString();
        route = in.readString();
        routeName = in.readString();
        pattern = in.readString();
        orgName = in.readString();
        orgLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        destName = in.readString();
        destLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        estDepartureTime = in.readString();
        departureTimeValue = in.readLong();
        estArrivalTime = in.readString();
        arrivalTimeValue = in.readLong();
        timezone = in.readString();
        numStops = in.readString();
        stepNo = in.readInt();
        polyLineEncoded = in.readString();
        if (in.readByte() == 0x01) {
            polyLines = new ArrayList<LatLng>();
            in.readList(polyLines, LatLng.class.getClassLoader());
        } else {
            polyLines = new ArrayList<LatLng>();
        }
        polyColor = in.readString();
    }

    /**
     * Android uses this to rebuild Transit objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Transit> CREATOR = new Parcelable.Creator<Transit>() {
        @Override
        public Transit createFromParcel(Parcel in) {
            return new Transit(in);
        }

        @Override
        public Transit[] newArray(int size) {
            return new Transit[size];
        }
    };
}
