/*
 * Turns Google geocoding and Directions responses into app models and enriches bus routes with
 * trip data from the LookingBusApi backend, returning each result as an RxJava Single. Every
 * public method builds its query map with a private helper that appends the shared static key,
 * calls MyGoogleApi, and maps the response. getGoogleDirections sends one backend request per
 * Transit step, zips them per route and then across routes, and writes the answers back into the
 * same GoogleDirection objects by position. Walking steps of those routes are only logged, along
 * with a bearing per walk.
 */
package com.dalmeza.repository;

import android.location.Location;
import android.text.Html;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.api.MyGoogleApi;
import com.dalmeza.logs.Log;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Step;
import com.dalmeza.model.Stop;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walk;
import com.dalmeza.model.Walking;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import static com.dalmeza.repository.LocationRepository.APITAG;

/**
 * Instances keep only the two API clients; the key is static, so every instance shares it.
 */
public class GoogleRepository {

    private static final String TAG = "GoogleRepository";
    private MyGoogleApi myGoogleApi;
    /**
     * Backend client, used only for the per-Transit-step trip lookups in getGoogleDirections.
     */
    private LookingBusApi myApi;
    /**
     * Public, static and not final, so it can be set from anywhere and is shared by all instances;
     * each URL helper reads it when it builds a params map, so a request uses whatever value it
     * holds at that moment.
     */
    public static String myAPIKey ="";

    /**
     * Called by the injection factory with both API clients; it only stores them.
     */
    @Inject
    GoogleRepository(LookingBusApi mybusApi, MyGoogleApi myGoogleApi) {
        this.myApi = mybusApi;
        this.myGoogleApi = myGoogleApi;


    }
    /**
     * Reverse-geocodes one point into a RecentSearch holding the address text, the same point and
     * an empty third argument; the text stays "not found" when Google returns no results.
     */
    public Single<RecentSearch> getAddressFromGoogle(LatLng latLng) {


        Log.d(5, TAG  , APITAG +"  Request: "+ latLng);
        return myGoogleApi.googleGeocoding(getAddressURL(latLng))
                .map(jsonElement -> {

                    String currentAddress = "not found";
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // Gson's getAsJsonArray gives null when the response has no results member,
                    // and the check below treats that like an empty array.
                    JsonArray resultArray = jsonObject.getAsJsonArray("results");



                    if (resultArray != null && resultArray.size() > 0) {
                            // Only the first result is read; if it has no address_components
                            // member the lookup throws and the Single fails.
                            JsonObject firstResult = resultArray.get(0).getAsJsonObject();
                            JsonArray addressComponents = firstResult.get("address_components").getAsJsonArray();
                        if(addressComponents.get(0) != null) {
                            // The address is the first result's formatted_address as Google sends
                            // it; nothing is assembled from the components.
                            currentAddress = resultArray.get(0).getAsJsonObject().get("formatted_address").getAsString();
                        }
                    }

                    Log.d(5, TAG , APITAG + "  Response   " + currentAddress + latLng);
                    return new RecentSearch(currentAddress, latLng, "");

                })
                ;
    }

    /**
     * Fetches bus-only transit alternatives and fills each Transit step with ids, coordinates,
     * vehicle, shape, pattern, trip id and stops from the backend. Origin and destination go to
     * Google as given and are also parsed as "lat,lng" for logging. The returned list holds the
     * same GoogleDirection objects the Google call produced, changed in place.
     */
    public Single<List<GoogleDirection>> getGoogleDirections(long time, String origin, String destination) {
        Log.d(5, "Request  " , APITAG + "  Request: time"+time+ ", latlang "+origin+ " "+destination);


        // Integer division by 1000, then 180 subtracted, gives departure_time; for example 600000
        // becomes 600 - 180 = 420.
        final String diff_time = String.valueOf(time/1000-180);

        return myGoogleApi.getDirections(getPredictionURL(diff_time,origin,destination))
                .flatMap(googleDirections -> {

                    // One zipped Single per route, added in the order of googleDirections, so
                    // objects[i] in the final zip maps back to route i.
                    List<Single<List<JsonObject>>> listWithObservables = new ArrayList<>();

                    int uniqueId = 0;
                    for (GoogleDirection direction : googleDirections) {

                        List<Single<JsonObject>> observableList = new ArrayList<>();

                        // Holds one empty object per step, walking steps included, and replaces
                        // the route's whole trip list if any of its trip requests fails; empty
                        // objects carry no org_id, so the merge leaves every step of that route
                        // unchanged.
                        ArrayList<JsonObject> placeholderTrips = new ArrayList<>();

                        // Route ids are time plus the route's position: time 5000 with three
                        // routes gives 5000, 5001 and 5002.
                        long uniqueIdTrip =time+ uniqueId;
                        direction.setUniqueId(uniqueIdTrip);

                        for (Step step : direction.getSteps()) {
                            placeholderTrips.add(new JsonObject());
                            if (step instanceof Transit) {
                                ((Transit) step).setDirectionId(uniqueIdTrip);
                                // The request body comes from the step itself, and each call is
                                // subscribed on its own new thread, so the trip calls of a route
                                // can run at the same time.
                                JsonObject tripRequest = ((Transit) step).getMoreInfoRequest();
                                Log.d(5,  APITAG, APITAG+"Transit call:Transit call:"+ ((Transit) step).getMoreInfoRequest(), "");
                                Single<JsonObject> busTripResponseObservable = myApi.getTripFromTransit(tripRequest).subscribeOn(Schedulers.newThread());
                                observableList.add(busTripResponseObservable);
                            } else {
                                // Every step that is not Transit must be a Walking, or this cast
                                // throws; that happens outside the per-route fallback and fails
                                // the whole Single.
                                Walking walking = (Walking) step;
                                // Only logs and leaves the step unchanged, but a parse failure
                                // inside it also fails the whole Single.
                                hassanLoggingMethod(walking, origin, destination);
                            }
                        }


                        // Entry j of this list belongs to the route's j-th Transit step, not its
                        // j-th step, since only Transit steps add a request.
                        Single<List<JsonObject>> trips =
                                Single.zip(observableList, objects -> Arrays.asList(Arrays.copyOf(objects, objects.length, JsonObject[].class)))
                                .onErrorReturnItem(placeholderTrips)
                                ;

                        listWithObservables.add(trips);

                        uniqueId++;


                    } // end for
                    // Runs once every route's list has arrived, and writes the backend data into
                    // googleDirections by matching objects[i] to route i.
                    return Single.zip(listWithObservables,(Object[] objects) ->{
                        for(int i= 0; i<objects.length; i++) {
                            List<JsonObject> trips = ((List<JsonObject>) objects[i]);

                            // Trip entry j is written to step 1 + 2j, which expects steps
                            // alternating Walking, Transit, Walking, ...: with [Walking, Transit,
                            // Walking, Transit, Walking], trip 0 goes to step 1 and trip 1 to step
                            // 3. A non-Transit step or an index past the end at that position
                            // throws, the catch absorbs it, and that trip is dropped.
                            int transitCounter = 1;
                            for (int j = 0; j < trips.size(); j++) {
                                try {
                                    JsonObject trip = trips.get(j).getAsJsonObject();
                                    int orgId = -1;
                                    int destId = -1;
                                    double org_lat = 0.0;
                                    double org_lon = 0.0;
                                    double dest_lat = 0.0;
                                    double dest_lon = 0.0;
                                    try {
                                        // All six reads share one try, so the first missing or
                                        // non-numeric field stops the rest: a missing dest_id
                                        // leaves destId at -1 and the trip is skipped, while
                                        // coordinates missing after both ids stay 0.0.
                                        orgId = trip.get("org_id").getAsInt();
                                            destId = trip.get("dest_id").getAsInt();
                                        org_lat = trip.getAsJsonObject().get("org_lat").getAsDouble();
                                        org_lon = trip.getAsJsonObject().get("org_lon").getAsDouble();
                                        dest_lat = trip.getAsJsonObject().get("dest_lat").getAsDouble();
                                        dest_lon = trip.getAsJsonObject().get("dest_lon").getAsDouble();
                                    } catch (Exception e) {

                                    }

                                    // Placeholders and entries that lack either id change nothing,
                                    // but still count their transit step.
                                    if (orgId == -1 || destId == -1) {
                                        transitCounter = transitCounter + 2;
                                        continue;
                                    }
                                    try {
                                        Transit mytransit = (Transit) googleDirections.get(i).getSteps().get(transitCounter);
                                        mytransit.setOrgId(orgId);
                                        mytransit.setDestId(destId);
                                        // A LatLng is set only when both of its values are
                                        // non-zero, so a 0.0 or absent coordinate leaves the
                                        // step's earlier value in place.
                                        if (!(org_lat == 0.0 || org_lon == 0.0))
                                            mytransit.setOrgLatLng(new LatLng(org_lat, org_lon));
                                        if (!(dest_lat == 0.0 || dest_lon == 0.0))
                                            mytransit.setDestLatLng(new LatLng(dest_lat, dest_lon));
                                        String vid = "";
                                        // vehicle_id wins when both keys are present; with
                                        // neither, the vehicle id is set to an empty string.
                                        if(trip.getAsJsonObject().has("vehicle_id")){
                                            vid =  trip.getAsJsonObject().get("vehicle_id").getAsString();
                                            Log.d("vid", "vid1" +vid);
                                        }else if(trip.getAsJsonObject().has("vid")){
                                            vid =  trip.getAsJsonObject().get("vid").getAsString();
                                            Log.d("vid", "vid2" +vid);
                                        }
                                        mytransit.setVehicleId(vid);
                                        mytransit.setFirst_guess(1);


                                        String shape_id = "";
                                        String trip_id = "";
                                        String pattern = "";


                                        // pattern, shape_id and trip_id each default to an empty
                                        // string, so a trip without them still overwrites earlier
                                        // values with empty strings.
                                        if(trip.getAsJsonObject().has("pattern")){
                                            pattern =  trip.getAsJsonObject().get("pattern").getAsString();
                                        }
                                        if(trip.getAsJsonObject().has("shape_id")){
                                            shape_id =  trip.getAsJsonObject().get("shape_id").getAsString();
                                        }
                                        mytransit.setShapeId(shape_id);

                                        Log.d("value","pattern"+pattern);
                                        Log.d("value","shape_id"+shape_id);
                                        if(trip.getAsJsonObject().has("trip_id")){
                                            trip_id =  trip.getAsJsonObject().get("trip_id").getAsString();
                                        }
                                        Log.d("value","trip"+trip_id);
                                        mytransit.setPattern(pattern);
                                        mytransit.setTripId(trip_id);
                                        try {
                                            if (trip.has("time") && !trip.get("time").isJsonNull()) {
                                                try {
                                                    String info_str = trip.get("time").getAsString();

                                                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
                                                    sdf.parse(info_str);
                                                } catch (ParseException e) {
                                                }
                                            }
                                        } catch (Exception e) {
                                        }

                                        // Stops are replaced only when the trip carries a stops
                                        // array; otherwise the step keeps the stops it already
                                        // had.
                                        if (trip.has("stops") && trip.get("stops").isJsonArray()) {
                                            JsonArray stopsArray = trip.get("stops").getAsJsonArray();
                                            ArrayList<Stop> stops = new ArrayList<>();

                                            int stop_id = -1;

                                            for (JsonElement stopElement : stopsArray) {

                                                // Reset for each stop, so a stop without stop_id
                                                // cannot inherit the previous stop's id.
                                                stop_id = -1;
                                                if (stopElement.getAsJsonObject().has("stop_id")) {
                                                    if (stopElement.getAsJsonObject().has("stop_id")) {
                                                        stop_id = stopElement.getAsJsonObject().get("stop_id").getAsInt();
                                                    }
                                                }

                                                String sensorName;
                                                sensorName = "";
                                                if (stopElement.getAsJsonObject().has("sensor")) {
                                                    if (stopElement.getAsJsonObject().has("sensor")) {
                                                        sensorName = stopElement.getAsJsonObject().get("sensor").getAsString();
                                                    }
                                                }

                                                // A missing lat or lon stays 0.0 and still goes into
                                                // the stop's LatLng.
                                                double stop_lat = 0.0;
                                                if (stopElement.getAsJsonObject().has("lat")) {
                                                    stop_lat = stopElement.getAsJsonObject().get("lat").getAsDouble();
                                                }
                                                double stop_lon = 0.0;
                                                if (stopElement.getAsJsonObject().has("lon")) {
                                                    stop_lon = stopElement.getAsJsonObject().get("lon").getAsDouble();
                                                }
                                                // Only stops with a positive stop_id are kept. The
                                                // name is read without a presence check, so a stop
                                                // lacking one throws; the catch below absorbs it,
                                                // setStops is not reached for that trip, and the
                                                // fields set above stay.
                                                if (stop_id > 0)
                                                    stops.add(new Stop(stop_id, stopElement.getAsJsonObject().get("name").getAsString(), new LatLng(stop_lat, stop_lon), sensorName));

                                            }
                                            mytransit.setStops(stops);
                                        }


                                    } catch(Exception e){

                                    }

                                } catch (Exception e) {
                                }

                                // transit steps alternate with walking steps
                                transitCounter = transitCounter + 2;
                            }


                        }
                        // Returns the list from the Google call, now holding the backend data in
                        // its Transit steps.
                        return googleDirections;


                    });
                });
    }
    /**
     * Requests a walking route and turns the first route's first leg into a Walking with its
     * polyline, distance and duration text, and one Walk plus one plain-text instruction per step.
     */
    public Single<Walking> getWalkingDirections(String origin, String destination) {
        Log.d(5, TAG , APITAG + "  Request" + origin + "to" + destination);

        return myGoogleApi.getWalkingDirections(getWalkURL(origin, destination))
                .map(directions -> {

                    Walking walking = new Walking();

                    // A response without routes throws here; an empty array returns a Walking with
                    // none of its fields set, and routes or legs after the first are ignored.
                    JsonArray routes = directions.getAsJsonArray("routes");

                    if (routes.size() > 0) {


                        JsonObject route = routes.get(0).getAsJsonObject();
                        JsonObject overviewPolyLine = route.get("overview_polyline").getAsJsonObject();

                        walking.setPolyLineEncoded(overviewPolyLine.get("points").getAsString());


                        JsonArray legs = route.getAsJsonArray("legs");


                        if (legs.size() > 0) {
                            JsonObject leg = legs.get(0).getAsJsonObject();

                            walking.setDistance(leg.getAsJsonObject("distance").get("text").getAsString()); //set distance
                            walking.setDuration(leg.getAsJsonObject("duration").get("text").getAsString()); //set duration

                            JsonArray walkSteps = leg.getAsJsonArray("steps");

                            List<Walk> walksList = new ArrayList<>(walkSteps.size());
                            List<String> instructionsList = new ArrayList<>();

                            for (JsonElement walkStepElement : walkSteps) {
                                JsonObject walkStep = walkStepElement.getAsJsonObject();

                                Walk walk = new Walk();


                                String instruction;
                                // Html.fromHtml strips the markup from Google's instruction, and a
                                // newline is appended so joined instructions read one per line.
                                instruction= (Html.fromHtml(walkStep.get("html_instructions").getAsString()).toString())+"\n";

                                walk.setInstruction(instruction);
                                instructionsList.add(instruction);
                                double start_lat = walkStep.get("start_location").getAsJsonObject().get("lat").getAsDouble();
                                double start_lng = walkStep.get("start_location").getAsJsonObject().get("lng").getAsDouble();
                                walk.setStartLocation(new LatLng(start_lat, start_lng));
                                double end_lat = walkStep.get("end_location").getAsJsonObject().get("lat").getAsDouble();
                                double end_lng = walkStep.get("end_location").getAsJsonObject().get("lng").getAsDouble();
                                walk.setEndLocation(new LatLng(end_lat, end_lng));
                                walksList.add(walk);
                                // The same list is set on every pass, so after the loop the
                                // Walking holds all instructions; with no steps it is never set.
                                walking.setInstructions(instructionsList);

                            }

                            Log.d(5, "Walking Navigation", APITAG + "Walking Nvaigation");
                            for(int i=0; i<walksList.size(); i++){
                                Log.d(5, "Walking navigation", APITAG + "walking Nvaigation"+walksList.get(i).getStartLocation()+" "+walksList.get(i).getEndLocation());
                            }
                            // Walks are set only when a leg exists, so a route without legs keeps
                            // only its polyline.
                            walking.setWalks(walksList);
                        }
                    }
                    Log.d(5, TAG , APITAG + "  Response: " + walking);
                    return walking;
                })
                ;
    }
    /**
     * Asks for transit limited to buses, with alternatives so several routes can come back; time
     * is used exactly as the caller shifted it.
     */
    private Map<String, String> getPredictionURL(String time,String origin, String destination) {
        Log.d(5, TAG , APITAG + "  Request: " + time + origin + destination);

        Map<String, String> params = new HashMap<>(7);
        params.put("origin", origin);
        params.put("destination", destination);
        params.put("mode", "transit");
        params.put("transit_mode", "bus");
        params.put("departure_time", time);
        params.put("alternatives", "true");

        Log.d(5, TAG , APITAG + "  Response" + params);
        // The key is put after the log line, here and in the other two helpers, so the logged
        // params never include it.
        params.put("key", myAPIKey);
        return params;
    }
    private Map<String, String> getWalkURL(String origin, String destination) {

        Log.d(5, TAG , APITAG + "  RequestFrom" + origin + "to" + destination);

        Map<String, String> params = new HashMap<>(7);

        params.put("origin", origin);
        params.put("destination", destination);
        // No alternatives are requested, and getWalkingDirections reads only the first route.
        params.put("mode", "walking");

        Log.d(5, TAG , APITAG + "  Response" + params);
        params.put("key", myAPIKey);
        return params;
    }
    private Map<String, String> getAddressURL(LatLng latLng) {
        Log.d(5, TAG , APITAG + "  Request" + latLng);
        Map<String, String> params = new HashMap<>(7);

        // Google takes latlng as "lat,lng"; the doubles are formatted with Java's default string
        // conversion.
        String latLngString = latLng.latitude + "," + latLng.longitude;
        params.put("latlng",latLngString);
        // The pipe separates the two location types Google may return; results of other types are
        // filtered out.
        params.put("location_type", "ROOFTOP|RANGE_INTERPOLATED");

        Log.d(5, TAG , APITAG + "  Response" + params);
        params.put("key", myAPIKey);
        return params;
    }

    /**
     * Only writes log lines. It parses origin and destination again for every walk, so a
     * malformed "lat,lng" throws only when the step has walks.
     */
    private void hassanLoggingMethod(Walking walking, String origin, String destination){
        // An empty walk list means nothing is logged and nothing is parsed.
        List<Walk> walks = walking.getWalks();



        for(int j=0; j<walks.size(); j++){


            Log.d(5, "Walking Direction", APITAG + " Walking steps "+  walks.get(j).getInstruction() +"Start lat :"+walks.get(j).getStartLocation()+" End latlan:" +  walks.get(j).getEndLocation());

            // The bearing target is this fixed coordinate for every walk, not the walk's own start
            // or end.
            LatLng startEndOfWalking = new LatLng(42.756057, -84.549577);


            // origin must hold two comma-separated numbers: fewer parts throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, and
            // either fails the caller's whole Single.
            String [] startLatLongs = origin.split(",");
            double ori_lat = Double.parseDouble(startLatLongs[0]);
            double ori_lang =  Double.parseDouble(startLatLongs[1]);
            LatLng orgLatLng = new LatLng(ori_lat,ori_lang);


            String [] endLatLongs  = destination.split(",");
            double dest_lat = Double.parseDouble(endLatLongs [0]);
            double dest_lang =  Double.parseDouble(endLatLongs [1]);
            LatLng destLatLng = new LatLng(dest_lat,dest_lang);


            // calculate Bear from org lat lon
            Location startPoint=new Location("starting point");
            startPoint.setLatitude(orgLatLng.latitude);
            startPoint.setLongitude(orgLatLng.longitude);
            Location endPoint=new Location("ending point");
            endPoint.setLatitude(startEndOfWalking.latitude);
            endPoint.setLongitude(startEndOfWalking.longitude);
            // Android's bearingTo gives the initial bearing in degrees east of true north, from
            // -180 to 180; the value is only logged.
            float myBear = startPoint.bearingTo(endPoint);
            Log.d(5, TAG , APITAG + "Bear to" + myBear);
        }
    }

}
