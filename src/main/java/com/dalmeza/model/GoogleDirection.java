/*
 * Turns directions-style JSON (routes, legs, steps) into transit route options and carries them
 * through the app. ListTypeAdapter.parseGoogleDirection builds one GoogleDirection per route. Each
 * holds the route bounds, its leg times as local wall-clock text, addresses, coordinates, the raw
 * route JSON and an ordered list of Transit and Walking steps. Callers then read the steps for
 * display (getSpannableRoutes, getOrgTimeAddress, getDestTimeAddress) or turn them into a booking
 * payload with addReservationRequest. The object moves between components as a Parcelable, and
 * that path drops the raw JSON and user_key.
 */
package com.dalmeza.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dalmeza.logs.Log;
import com.dalmeza.repository.LocationRepository;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * String fields start as "" and steps as an empty list, so nulls reach them only through setters
 * or a Parcel that carried nulls. The null checks in addReservationRequest guard against those two
 * paths.
 */
public class GoogleDirection implements Parcelable {

    private static final String TAG = "googledirection";
    public static final String TABLE_NAME = "googledirection";

    /**
     * Stays 0 unless set through the constructor or the setter, and addReservationRequest sends it
     * as requested_time.
     */
    private long uniqueId;

    /**
     * Within this class, save, reserved and rid are only read, written and parceled; nothing here
     * changes behaviour based on them.
     */
    private boolean save;

    /**
     * Not parceled and not read by addReservationRequest, which takes its own user_key argument
     * instead.
     */
    private String user_key;
    private boolean reserved;
    private String rid;
    /**
     * Holds the leg's human-readable duration text from duration.text, not a number.
     */
    private String duration = "";
    /**
     * Built only from the first TRANSIT step of a leg, as "<departure text> from <stop name>".
     */
    private String detail = "";
    /**
     * Both departureTime and arrivalTime use the pattern "yyyyMMdd HH:mm", which getOrgTimeAddress
     * and getDestTimeAddress parse back. A leg without that time gets the fixed string "19700101
     * 00:00".
     */
    private String departureTime = "";
    private String arrivalTime = "";
    /**
     * parseGoogleDirection fills this from the leg's arrival_time value, unshifted and in
     * milliseconds. It stays 0 when arrival_time is absent.
     */
    private long departureTimestamp;
    private String orgAddress = "";
    private String destAddress = "";
    private LatLng orgLatLng;
    private LatLng destLatLng;
    /**
     * The route's bounds.northeast and bounds.southwest corners, read before any leg is parsed.
     */
    private LatLng northEastBound;
    private LatLng southWestBound;
    /**
     * Receives the result of TimeZone.toString() for the leg's departure zone, and stays "" when
     * the leg has no departure_time.
     */
    private String timeZone = "";
    /**
     * Kept in step order. setSteps accepts null, and writeToParcel handles that case, but
     * isOnlyWalking, getSpannableRoutes and addReservationRequest iterate the list directly.
     */
    private List<Step> steps = new ArrayList<>();
    /**
     * The raw route object as received. It is not parceled, so it is null after a Parcel round
     * trip.
     */
    private JsonObject jsonGoogleDirection;

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }


    /**
     * Builds one booking payload for this route: an entry per Transit step plus route-level
     * fields. Walking steps contribute nothing. The route JSON, user_key, agency and token go at
     * the top level.
     */
    public JsonObject addReservationRequest(String user_key, String token){
        JsonObject transitReservationReq = new JsonObject();
        JsonArray reservations = new JsonArray();
        // Overwritten by each Transit step, so it ends as the last transit's agency, or "" when
        // the route has no transit.
        String agency = "";
            for(Step step:steps) {
                if (step instanceof Transit) {
                    agency = ((Transit)step).getAgency();
                    // The fields are added to whatever object getReservationRequest returns.
                    // addProperty replaces existing keys, so a second call overwrites these keys
                    // instead of duplicating them.
                    JsonObject reservationRequest = ((Transit) step).getReservationRequest();
                    reservationRequest.addProperty("user_key", user_key);
                    String endAddStr = destAddress;
                    // Each null fallback below covers fields that arrived null through a setter or
                    // a Parcel. Times fall back to the same fixed string the parser uses.
                    if (destAddress == null) {
                        endAddStr = "";
                    }
                    reservationRequest.addProperty("end_address", endAddStr);
                    String startAddressStr = orgAddress;
                    if (orgAddress == null) {
                        startAddressStr = "";
                    }
                    reservationRequest.addProperty("start_address", startAddressStr);
                    String startTimeStr = departureTime;
                    if (departureTime == null) {
                        startTimeStr = "19700101 00:00";
                    }
                    reservationRequest.addProperty("start_time", startTimeStr);
                    String endTimeStr = arrivalTime;
                    if (arrivalTime == null) {
                        endTimeStr = "19700101 00:00";
                    }
                    reservationRequest.addProperty("end_time", endTimeStr);
                    // Sends uniqueId, which is 0 unless it was set.
                    reservationRequest.addProperty("requested_time", uniqueId);
                    // Every entry is sent with status Transit.BOOKED.
                    reservationRequest.addProperty("status", Transit.BOOKED);
                    String durationStr = duration;
                    if (duration == null) {
                        durationStr = "";
                    }
                    reservationRequest.addProperty("duration", durationStr);

                    reservations.add(reservationRequest);
                }
            }
            if(jsonGoogleDirection != null) {
                // Gson turns the route JSON into a string, so this property holds JSON text inside
                // JSON rather than a nested object. When the raw JSON is absent, for example after
                // unparceling, it is sent as the text "{}".
                transitReservationReq.addProperty("jsonGroupDirection", new Gson().toJson(jsonGoogleDirection));
            }else{
                transitReservationReq.addProperty("jsonGroupDirection", "{}");
            }
            transitReservationReq.add("reservations", reservations);
            transitReservationReq.addProperty("user_key", user_key);
            transitReservationReq.addProperty("agency", agency);
            transitReservationReq.addProperty("token", token);
            return transitReservationReq;
    }


    /**
     * Gson deserializer for List<GoogleDirection>. The top-level element must be an object with a
     * "routes" array; without it, getAsJsonArray returns null and the loop throws. Routes keep
     * their order. An exception from parseGoogleDirection outside its per-leg try aborts the whole
     * list.
     */
    public static class ListTypeAdapter implements JsonDeserializer<List<GoogleDirection>> {
        public List<GoogleDirection> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
            final List<GoogleDirection> googleDirections = new ArrayList<>();
            JsonObject jsonObject = json.getAsJsonObject();

                JsonArray routes = jsonObject.getAsJsonArray("routes");

                for (JsonElement route : routes) {

                    GoogleDirection googleDirection = parseGoogleDirection(route);
                    googleDirections.add(googleDirection);
                }


            return googleDirections;
        }

        /**
         * Parses one route object. Bounds are read first and any failure there propagates to the
         * caller. Each leg is then parsed inside its own try, so a bad leg empties the steps
         * without losing the bounds.
         */
        public static GoogleDirection parseGoogleDirection(JsonElement element){
            GoogleDirection googleDirection = new GoogleDirection();
            googleDirection.setJsonGoogleDirection(element.getAsJsonObject());
            JsonElement bounds = element.getAsJsonObject().getAsJsonObject("bounds");
            JsonElement northEast =  bounds.getAsJsonObject().getAsJsonObject("northeast");
            double lat = northEast.getAsJsonObject().get("lat").getAsDouble();
            double lng = northEast.getAsJsonObject().get("lng").getAsDouble();
            googleDirection.setNorthEastBound(new LatLng(lat, lng));

            JsonElement southWest =  bounds.getAsJsonObject().getAsJsonObject("southwest");
            lat = southWest.getAsJsonObject().get("lat").getAsDouble();
            lng = southWest.getAsJsonObject().get("lng").getAsDouble();
            googleDirection.setSouthWestBound(new LatLng(lat, lng));


            JsonArray legs = element.getAsJsonObject().getAsJsonArray("legs");
            // Every leg writes to the same fields of one GoogleDirection and replaces the step
            // list. With several legs, the values left are the ones set last.
            for (JsonElement leg : legs) {
                // a failing leg clears the steps and parsing goes on with the next leg
                try {
                    String departureTime = "";
                    String arrivalTime = "";

                    // SimpleDateFormat prints in the device's default zone. The offset shift below
                    // makes the printed text show wall-clock time in the route's own zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
                    TimeZone toTz = TimeZone.getDefault();
                    JsonElement departureTimeEl= leg.getAsJsonObject().get("departure_time");
                    // Covers both a missing key and an explicit JSON null.
                    if(departureTimeEl != null && !leg.getAsJsonObject().get("departure_time").isJsonNull()) {

                        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an
                        // unknown zone name formats as GMT instead of failing.
                        TimeZone timeZone = TimeZone.getTimeZone(leg.getAsJsonObject().get("departure_time").getAsJsonObject().get("time_zone").getAsString());

                        googleDirection.setTimeZone(timeZone.toString());


                        // The value is in epoch seconds and is read as a string, so a non-numeric
                        // value throws and the leg is dropped.
                        long departureTimeMillis = Long.valueOf(leg.getAsJsonObject().get("departure_time").getAsJsonObject().get("value").getAsString()) * 1000;
                        long offset = timeZone.getOffset(departureTimeMillis);
                        long toOffset = toTz.getOffset(departureTimeMillis);
                        // Example: value 3600 gives 3,600,000 ms. With a route offset of
                        // +7,200,000 and a device offset of 0, the result is 10,800,000, which the
                        // device-zone formatter prints as "19700101 03:00".
                        departureTimeMillis = (departureTimeMillis - toOffset) + offset;
                        departureTime = dateFormat.format(departureTimeMillis);
                    }else{
                        departureTime = "19700101 00:00";
                    }
                    JsonElement arrivalTimeEl = leg.getAsJsonObject().get("arrival_time");
                    if(arrivalTimeEl != null && !leg.getAsJsonObject().get("arrival_time").isJsonNull()) {
                        TimeZone arrivalTimeZone = TimeZone.getTimeZone(leg.getAsJsonObject().get("arrival_time").getAsJsonObject().get("time_zone").getAsString());

                        long arrivalTimeMillis = Long.valueOf(leg.getAsJsonObject().get("arrival_time").getAsJsonObject().get("value").getAsString()) * 1000;
                        long arrivalOffset = arrivalTimeZone.getOffset(arrivalTimeMillis);
                        long toArrivalOffset = toTz.getOffset(arrivalTimeMillis);


                        // Uses the same shift as departure but with the arrival_time zone, with
                        // both offsets taken at the arrival instant.
                        arrivalTime = dateFormat.format((arrivalTimeMillis - toArrivalOffset) + arrivalOffset);
                        // Stores the raw arrival milliseconds, before the shift.
                        googleDirection.setDepartureTimestamp(arrivalTimeMillis);
                    }else{
                        arrivalTime = "19700101 00:00";
                    }
                    googleDirection.setDepartureTime(departureTime);
                    googleDirection.setArrivalTime(arrivalTime);
                    googleDirection.setDuration(leg.getAsJsonObject().get("duration").getAsJsonObject().get("text").getAsString());
                    googleDirection.setOrgAddress(leg.getAsJsonObject().get("start_address").getAsString());
                    googleDirection.setDestAddress(leg.getAsJsonObject().get("end_address").getAsString());
                    JsonObject latLng = leg.getAsJsonObject().get("start_location").getAsJsonObject();
                    double startLocationLat = latLng.get("lat").getAsDouble();
                    double startLocationLng = latLng.get("lng").getAsDouble();
                    googleDirection.setOrgLatLng(new LatLng(startLocationLat, startLocationLng));
                    latLng = leg.getAsJsonObject().get("end_location").getAsJsonObject();
                    double endLocationLat = latLng.get("lat").getAsDouble();
                    double endLocationLng = latLng.get("lng").getAsDouble();
                    googleDirection.setDestLatLng(new LatLng(endLocationLat, endLocationLng));
                    String detail = "";
                    List<Step> steps = new ArrayList<>();
                    Transit transit;
                    Walking walking;
                    JsonElement stepsList = leg.getAsJsonObject().getAsJsonArray("steps");
                    // Only the first TRANSIT step of a leg sets detail.
                    boolean transitFirst = true;
                    // Incremented for every step, including modes that produce no Step, so stepNo
                    // values can skip numbers.
                    int stepNo = 0;
                    String formattedTime = "";
                    for (JsonElement stepElement : stepsList.getAsJsonArray()) {
                        JsonObject step = stepElement.getAsJsonObject();
                        // Steps whose travel_mode is neither TRANSIT nor WALKING are skipped.
                        if (step.get("travel_mode").getAsString().equals("TRANSIT")) {
                            transit = new Transit();
                            transit.setStepNo(stepNo);
                            JsonObject transit_details = step.get("transit_details").getAsJsonObject();
                            if (transitFirst) {
                                detail = transit_details.get("departure_time").getAsJsonObject().get("text").getAsString() + " " + "from" + " " + transit_details.get("departure_stop").getAsJsonObject().get("name").getAsString();
                                googleDirection.setDetail(detail);
                                transitFirst = false;
                            }
                            // When the line has no name, routeName is left unset. In that case the
                            // route-name fallback below copies whatever getRouteName returns for
                            // an unset value.
                            if(transit_details.get("line").getAsJsonObject().has("name")) {
                                transit.setRouteName(transit_details.get("line").getAsJsonObject().get("name").getAsString());
                            }
                            if(!transit_details.get("line").getAsJsonObject().has("short_name")){
                                transit.setRoute(transit.getRouteName());
                            }else {
                                transit.setRoute(transit_details.get("line").getAsJsonObject().get("short_name").getAsString());
                            }
                            if(!transit_details.get("line").getAsJsonObject().has("color")){
                                // Lines without a color use this fixed default.
                                transit.setPolyColor("#096B2D");
                            }else {
                                transit.setPolyColor(transit_details.get("line").getAsJsonObject().get("color").getAsString());
                            }
                            // Takes only the first agency's name. A missing agencies array throws
                            // and drops the whole leg.
                            transit.setAgency(transit_details.get("line").getAsJsonObject().get("agencies").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
                            // num_stops is stored as its string form.
                            transit.setNumOfStops(transit_details.get("num_stops").getAsString());

                            transit.setOrgName(transit_details.get("departure_stop").getAsJsonObject().get("name").getAsString());
                            transit.setOrgLatLng(new LatLng(transit_details.get("departure_stop").getAsJsonObject().get("location").getAsJsonObject().get("lat").getAsDouble(),
                                    transit_details.get("departure_stop").getAsJsonObject().get("location").getAsJsonObject().get("lng").getAsDouble()));

                            transit.setDestName(transit_details.get("arrival_stop").getAsJsonObject().get("name").getAsString());
                            transit.setDestLatLng(new LatLng(transit_details.get("arrival_stop").getAsJsonObject().get("location").getAsJsonObject().get("lat").getAsDouble(),
                                    transit_details.get("arrival_stop").getAsJsonObject().get("location").getAsJsonObject().get("lng").getAsDouble()));

                            transit.setTimezone(transit_details.get("departure_time").getAsJsonObject().get("time_zone").getAsString());
                            TimeZone timeZone = TimeZone.getTimeZone(transit.getTimezone());
                            // Unlike the leg time, this value is read with getAsLong.
                            long departureVal = transit_details.get("departure_time").getAsJsonObject().get("value").getAsLong();
                            long departureTimeMillis = departureVal*1000;
                            long offset = timeZone.getOffset(departureTimeMillis);
                            long toOffset = toTz.getOffset(departureTimeMillis);
                            departureTimeMillis = (departureTimeMillis - toOffset) + offset;
                            formattedTime = dateFormat.format(departureTimeMillis);
                            transit.setEstDepartureTime(formattedTime);
                            transit.setDepartureTimeValue(departureVal);
                              long arrival_time = transit_details.get("arrival_time").getAsJsonObject().get("value").getAsLong();
                            // Reuses offset and toOffset from the departure instant rather than
                            // recomputing them at arrival.
                            long arrivalTimeMillis = (arrival_time * 1000) - toOffset + offset;
                            formattedTime = dateFormat.format(arrivalTimeMillis);
                            transit.setEstArrivalTime(formattedTime);
                            transit.setArrivalTimeValue(arrival_time);
                            // Converts seconds to milliseconds as text; for example, value "600"
                            // becomes "600000". The arithmetic is int, so it only holds up to
                            // about 2,147,483 seconds.
                            transit.setDuration(Integer.toString(Integer.valueOf(step.get("duration").getAsJsonObject().get("value").getAsString()) * 1000));
                            transit.setPolyLineEncoded(step.get("polyline").getAsJsonObject().get("points").getAsString());
                            transit.setPolyLines(transit.getPolyLineEncoded());

                            // Stops are optional; a missing or non-array "stops" leaves the
                            // transit without a stop list.
                            if (step.has("stops") && step.get("stops").isJsonArray()) {
                                JsonArray stopsJson = step.get("stops").getAsJsonArray();
                                String stopName;
                                double stopLat,stopLng;
                                int id;
                                int distance_from_start;
                                List<Stop> stops = new ArrayList<>();
                                for(JsonElement elementVal : stopsJson) {
                                    stopName = elementVal.getAsJsonObject().get("name").getAsString();
                                    // A stop without "lat" gets (0, 0). When "lat" is present,
                                    // "lng" is read too, and its absence throws.
                                    stopLat = 0;
                                    stopLng = 0;
                                    if(elementVal.getAsJsonObject().has("lat")) {
                                        stopLat = elementVal.getAsJsonObject().get("lat").getAsDouble();
                                        stopLng = elementVal.getAsJsonObject().get("lng").getAsDouble();
                                    }
                                    id = elementVal.getAsJsonObject().get("id").getAsInt();
                                    // pattern arrives as a string. A non-numeric value throws
                                    // NumberFormatException, which clears the leg's steps.
                                    int pattern = Integer.parseInt(elementVal.getAsJsonObject().get("pattern").getAsString());
                                    String sensor = elementVal.getAsJsonObject().get("sensor").getAsString();
                                    distance_from_start = 0;
                                    // The first stop always gets 0, even when the JSON gives it a
                                    // distance_from_start.
                                    if(elementVal.getAsJsonObject().has("distance_from_start") && stops.size()>0){
                                        distance_from_start = elementVal.getAsJsonObject().get("distance_from_start").getAsInt();
                                    }
                                    Stop stop = new Stop(id, stopName, pattern, sensor, new LatLng(stopLat, stopLng), distance_from_start);
                                    stops.add(stop);
                                }
                                transit.setStops(stops);
                            }
                            steps.add(transit);
                        } else if (step.get("travel_mode").getAsString().equals("WALKING")) {
                            walking = new Walking();
                            walking.setStepNo(stepNo);
                            walking.setDuration(step.get("duration").getAsJsonObject().get("text").getAsString());
                            walking.setDistance(step.get("distance").getAsJsonObject().get("text").getAsString());
                            walking.setPolyLineEncoded(step.get("polyline").getAsJsonObject().get("points").getAsString());
                            walking.setPolyLines(walking.getPolyLineEncoded());
                            String instruction = "";
                            List<Walk> walks = new ArrayList<>();
                            List<String> instructions = new ArrayList<>();
                            // Sub-steps are the turn-by-turn parts of one walking step. A sub-step
                            // that fails to parse is skipped without affecting the others.
                            for (JsonElement elementVal : step.get("steps").getAsJsonArray()) {
                                JsonObject walkVal = elementVal.getAsJsonObject();
                                Walk walk = new Walk();
                                try {
                                    // Html.fromHtml strips the markup to plain text. The trailing
                                    // newline lets the instructions be joined line by line.
                                    instruction = Html.fromHtml(walkVal.get("html_instructions").getAsString()).toString() + "\n";
                                    walk.setInstruction(instruction);
                                }catch (Exception e){
                                    // A sub-step without a readable html_instructions is skipped
                                    // entirely.
                                    continue;
                                }

                                double walkStartLat = 0,walkStartLng = 0,walkEndLat = 0,walkEndLng = 0;

                                // The instruction and the walk are added only after both locations
                                // parse. A failure at any point drops that sub-step silently
                                // through the empty catch.
                                try {
                                    walkStartLat = walkVal.get("start_location").getAsJsonObject().get("lat").getAsDouble();
                                    walkStartLng = walkVal.get("start_location").getAsJsonObject().get("lng").getAsDouble();
                                    walk.setStartLocation(new LatLng(walkStartLat, walkStartLng));
                                    walkEndLat = walkVal.get("end_location").getAsJsonObject().get("lat").getAsDouble();
                                    walkEndLng = walkVal.get("end_location").getAsJsonObject().get("lng").getAsDouble();
                                    instructions.add(instruction);
                                    walk.setEndLocation(new LatLng(walkEndLat, walkEndLng));
                                    walks.add(walk);
                                    // Passes the same list on every kept sub-step. If none is
                                    // kept, setInstructions is never called for this walking step.
                                    walking.setInstructions(instructions);
                                    Log.d(5 ,"Walking Direction",LocationRepository.APITAG + instruction + "walk value");
                                }catch (Exception e){
                                }
                            }
                            walking.setWalks(walks);
                            steps.add(walking);
                        }
                        stepNo++;
                    }
                    // The leg's steps are published only after every step parsed without an
                    // exception escaping.
                    googleDirection.setSteps(steps);
                } catch (Exception e) {

                    // Only the steps are reset. Times, addresses and coordinates already set for
                    // this leg stay in place.
                    googleDirection.setSteps(new ArrayList<Step>());
                    e.printStackTrace();
                }
            }
            return googleDirection;
        }
    }

    /**
     * Used by the parser. It leaves uniqueId at 0 and the string fields at "".
     */
    public GoogleDirection() {
    }

    public GoogleDirection(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getDepartureTimestamp() {
        return departureTimestamp;
    }

    public void setDepartureTimestamp(long departureTimestamp) {
        this.departureTimestamp = departureTimestamp;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public LatLng getOrgLatLng() {
        return orgLatLng;
    }

    public void setOrgLatLng(LatLng orgLatLng) {
        this.orgLatLng = orgLatLng;
    }

    public LatLng getDestLatLng() {
        return destLatLng;
    }

    public void setDestLatLng(LatLng destLatLng) {
        this.destLatLng = destLatLng;
    }

    public String getOrgAddress() {
        return orgAddress;
    }

    public void setOrgAddress(String orgAddress) {
        this.orgAddress = orgAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public void setSteps(List<Step> steps) {
        this.steps = steps;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public LatLng getNorthEastBound() {
        return northEastBound;
    }

    public void setNorthEastBound(LatLng northEastBound) {
        this.northEastBound = northEastBound;
    }

    public LatLng getSouthWestBound() {
        return southWestBound;
    }

    public void setSouthWestBound(LatLng southWestBound) {
        this.southWestBound = southWestBound;
    }

    /**
     * Private, so only parseGoogleDirection sets the raw JSON.
     */
    private void setJsonGoogleDirection(JsonObject jsonGoogleDirection){
        this.jsonGoogleDirection = jsonGoogleDirection;
    }

    /**
     * True only when the route has exactly one step and it is a Walking step. An empty list
     * returns false.
     */
    public boolean isOnlyWalking(){
        if(steps.size() == 1 && steps.get(0) instanceof Walking){
            return true;
        }
        return false;
    }

    /**
     * Builds one coloured badge per Transit step, in step order, with white text on the line
     * colour. Badges are separated by two spaces; a route with no transit gives an empty string.
     */
    public SpannableString getSpannableRoutes(int defaultColor){
        SpannableString badges = new SpannableString("");
        boolean first = true;
        for(Step step : steps){
            if(step instanceof Transit){
                Transit transit = (Transit) step;
                String route = " "+ transit.getRoute()+" ";
                // Pads one-character routes wider. For example, "5" becomes " 5 " and then "  5
                // ", while "12" stays " 12 ".
                if(route.length() == 3) route = " "+ route +" ";
                int polyColor = defaultColor;
                // Tries the colour text as given, then with "#" prepended. If both fail, it keeps
                // defaultColor.
                try {
                    polyColor = Color.parseColor(transit.getPolyColor());
                } catch (Exception e) {
                    try {
                        polyColor = Color.parseColor("#" + transit.getPolyColor());
                    } catch (Exception e1) {
                    }
                }
                try {
                    SpannableString badge= new SpannableString(route);
                    badge.setSpan(new BackgroundColorSpan(polyColor), 0, badge.length(),0);
                    int whiteColor = Color.parseColor("#FFFFFF");
                    badge.setSpan(new ForegroundColorSpan(whiteColor), 0, badge.length(), 0);
                    if(first) {
                        first = false;
                        // The first badge starts the result, and later ones are appended after two
                        // spaces. Routes "5" and "12" give "  5  " + "  " + " 12 ".
                        badges = new SpannableString(TextUtils.concat(badge));
                    }else{
                        badges = new SpannableString(TextUtils.concat(badges,"  ",badge));
                    }
                }catch (Exception e){}
            }
        }
        return badges;
    }

    /**
     * Reformats departureTime for display and pairs it with the origin address. The HH:mm part
     * 14:05 becomes "2:05PM", then "2:05pm" after lowercasing.
     */
    public TimeAddress getOrgTimeAddress(){
        String time = "";
        try {
            SimpleDateFormat dep = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
            Date depDate = dep.parse(departureTime);
            SimpleDateFormat displayDepDateFormat = new SimpleDateFormat("h:mma", Locale.US);
            time = displayDepDateFormat.format(depDate);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return new TimeAddress(time.toLowerCase(), orgAddress);
    }
    /**
     * Same as getOrgTimeAddress, but for arrivalTime and the destination address.
     */
    public TimeAddress getDestTimeAddress(){
        String time = "";
        try {
            SimpleDateFormat arr = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
            Date arrDate = arr.parse(arrivalTime);
            SimpleDateFormat displayArrDateFormat = new SimpleDateFormat("h:mma", Locale.US);
            time = displayArrDateFormat.format(arrDate);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return new TimeAddress(time.toLowerCase(), destAddress);
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<GoogleDirection> CREATOR = new Parcelable.Creator<GoogleDirection>() {
        @Override
        public GoogleDirection createFromParcel(Parcel in) {
            return new GoogleDirection(in);
        }

        @Override
        public GoogleDirection[] newArray(int size) {
            return new GoogleDirection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other misreads everything after it.
     */
    protected GoogleDirection(Parcel in) {
        uniqueId = in.readLong();
        departureTimestamp = in.readLong();
        reserved = in.readByte() != 0;
        save = in.readByte() != 0;
        rid = in.readString();
        duration = in.readString();
        detail = in.readString();
        departureTime = in.readString();
        arrivalTime = in.readString();
        orgAddress = in.readString();
        destAddress = in.readString();
        // readValue matches writeValue, so null coordinates survive the round trip.
        orgLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        destLatLng = (LatLng) in.readValue(LatLng.class.getClassLoader());
        northEastBound = (LatLng) in.readValue(LatLng.class.getClassLoader());
        southWestBound = (LatLng) in.readValue(LatLng.class.getClassLoader());
        // A flag byte of 0 means steps was null when written. It is rebuilt as an empty list, so
        // the unparceled object never holds null steps.
        if (in.readByte() == 0x01) {
            steps = new ArrayList<Step>();
            in.readList(steps, Step.class.getClassLoader());
        } else {
            steps = new ArrayList<Step>();
        }
        timeZone = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uniqueId);
        dest.writeLong(departureTimestamp);
        dest.writeByte((byte) (reserved ? 0x01 : 0x00));
        dest.writeByte((byte) (save ? 0x01 : 0x00));
        dest.writeString(rid);
        dest.writeString(duration);
        dest.writeString(detail);
        dest.writeString(departureTime);
        dest.writeString(arrivalTime);
        dest.writeString(orgAddress);
        dest.writeString(destAddress);
        dest.writeValue(orgLatLng);
        dest.writeValue(destLatLng);
        dest.writeValue(northEastBound);
        dest.writeValue(southWestBound);
        // The flag byte lets the reader tell a null list from an empty one, but the reader turns
        // both into an empty list.
        if (steps == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(steps);
        }
        dest.writeString(timeZone);
    }

}
