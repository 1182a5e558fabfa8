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
 * Fetches addresses, transit routes and walking routes through MyGoogleApi. For transit routes it
 * also loads trip details from LookingBusApi and writes them into the Transit steps.
 */
public class GoogleRepository {

    private static final String TAG = "GoogleRepository";
    private MyGoogleApi myGoogleApi;
    private LookingBusApi myApi;
    /**
     * This value is read each time a parameter map is built, so it must be set before any request
     * is made.
     */
    public static String myAPIKey ="";

    @Inject
    GoogleRepository(LookingBusApi mybusApi, MyGoogleApi myGoogleApi) {
        this.myApi = mybusApi;
        this.myGoogleApi = myGoogleApi;


    }
    /**
     * Turns a point into an address and returns a RecentSearch with an empty third argument. The
     * address is "not found" when "results" is missing or empty.
     */
    public Single<RecentSearch> getAddressFromGoogle(LatLng latLng) {


        Log.d(5, TAG  , APITAG +"  Request: "+ latLng);
        return myGoogleApi.googleGeocoding(getAddressURL(latLng))
                .map(jsonElement -> {

                    String currentAddress = "not found";
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonArray resultArray = jsonObject.getAsJsonArray("results");



                    // Only the first result is used. If that result has no "address_components",
                    // the null lookup throws and the Single fails.
                    if (resultArray != null && resultArray.size() > 0) {
                            JsonObject o = resultArray.get(0).getAsJsonObject();
                            JsonArray arr = o.get("address_components").getAsJsonArray();
                        if(arr.get(0) != null) {
                            currentAddress = resultArray.get(0).getAsJsonObject().get("formatted_address").getAsString();
                        }
                    }

                    Log.d(5, TAG , APITAG + "  Response   " + currentAddress + latLng);
                    return new RecentSearch(currentAddress, latLng, "");

                })
                ;
    }

    /**
     * Takes time in milliseconds. origin and destination are "lat,lng" strings, which the walking
     * log helper parses and which must be valid for the call to succeed.
     */
    public Single<List<GoogleDirection>> getGoogleDirections(long time, String o, String d) {
        Log.d(5, "Request  " , APITAG + "  Request: time"+time+ ", latlang "+o+ " "+d);


        // Converts to seconds and moves 180 s earlier, e.g. 1,000,000 ms gives "820".
        final String diff_time = String.valueOf(time/1000-180);

        return myGoogleApi.getDirections(getPredictionURL(diff_time,o,d))
                .flatMap(googleDirections -> {

                    List<Single<List<JsonObject>>> listWithObservables = new ArrayList<>();

                    int uniqueId = 0;
                    for (GoogleDirection g : googleDirections) {

                        List<Single<JsonObject>> observableList = new ArrayList<>();

                        ArrayList<JsonObject> someBuses = new ArrayList<>();

                        // The id is time plus the route's index, e.g. 1000000, 1000001, 1000002
                        // for three routes, so ids differ only within one response.
                        long uniqueIdTrip =time+ uniqueId;
                        g.setUniqueId(uniqueIdTrip);

                        for (Step s : g.getSteps()) {
                            // Adds one empty placeholder per step. It lacks "org_id", so if the
                            // route falls back to these, every entry is skipped and the steps keep
                            // their Google data.
                            someBuses.add(new JsonObject());
                            if (s instanceof Transit) {
                                ((Transit) s).setDirectionId(uniqueIdTrip);
                                JsonObject tripId = ((Transit) s).getMoreInfoRequest();
                                Log.d(5,  APITAG, APITAG+"Transit call:Transit call:"+ ((Transit) s).getMoreInfoRequest(), "");
                                Single<JsonObject> busTripResponseObservable = myApi.getTripFromTransit(tripId).subscribeOn(Schedulers.newThread());
                                observableList.add(busTripResponseObservable);
                            } else {
                                // Every step that is not a Transit must be a Walking. Any other
                                // Step type throws here and fails the whole Single.
                                Walking w = (Walking) s;
                                hassanLoggingMethod(w, o, d);
                            }
                        }


                        // Waits for every trip request of this route, and zip keeps source order.
                        // Any failed request, or a route with no transit steps (zip of no sources
                        // emits an error), makes the route use the placeholders instead.
                        Single<List<JsonObject>> listoftrips =
                                Single.zip(observableList, objects -> Arrays.asList(Arrays.copyOf(objects, objects.length, JsonObject[].class)))
                                .onErrorReturnItem(someBuses)
                                ;

                        listWithObservables.add(listoftrips);

                        uniqueId++;


                    } // end for
                    // objects[i] belongs to googleDirections.get(i) because the sources were added
                    // in the same order. With zero routes this zip emits an error.
                    return Single.zip(listWithObservables,(Object[] objects) ->{
                        for(int i= 0; i<objects.length; i++) {
                            List<JsonObject> tempListOfJsonObjects = ((List<JsonObject>) objects[i]);

                            // Starts at 1, which assumes each route begins with a walking step
                            // before its first transit.
                            int transitCounter = 1;
                            for (int j = 0; j < tempListOfJsonObjects.size(); j++) {
                                try {
                                    JsonObject trip = tempListOfJsonObjects.get(j).getAsJsonObject();
                                    LatLng orgLatLng = new LatLng(0.0,0.0);
                                    LatLng destLatLng = new LatLng(0.0,0.0);
                                    int id = -1;
                                    int dest_id = -1;
                                    double org_lat = 0.0;
                                    double org_lon = 0.0;
                                    double dest_lat = 0.0;
                                    double dest_lon = 0.0;
                                    // A missing id stays -1. The coordinates are read after the
                                    // ids, so one missing field leaves it and every later field at
                                    // 0.0.
                                    try {
                                        id = trip.get("org_id").getAsInt();
                                            dest_id = trip.get("dest_id").getAsInt();
                                        org_lat = trip.getAsJsonObject().get("org_lat").getAsDouble();
                                        org_lon = trip.getAsJsonObject().get("org_lon").getAsDouble();
                                        dest_lat = trip.getAsJsonObject().get("dest_lat").getAsDouble();
                                        dest_lon = trip.getAsJsonObject().get("dest_lon").getAsDouble();
                                    } catch (Exception e) {

                                    }

                                    // Placeholders and entries that lack either id change nothing,
                                    // but still count their transit step.
                                    if (id == -1 || dest_id == -1) {
                                        transitCounter = transitCounter + 2;
                                        continue;
                                    }
                                    try {
                                        Transit mytransit = (Transit) googleDirections.get(i).getSteps().get(transitCounter);
                                        mytransit.setOrgId(id);
                                        mytransit.setDestId(dest_id);
                                        // 0.0 on either axis counts as absent, so Google's
                                        // position is kept.
                                        if (!(org_lat == 0.0 || org_lon == 0.0))
                                            mytransit.setOrgLatLng(new LatLng(org_lat, org_lon));
                                        if (!(dest_lat == 0.0 || dest_lon == 0.0))
                                            mytransit.setDestLatLng(new LatLng(dest_lat, dest_lon));
                                        String vid = "";
                                        // "vehicle_id" takes priority over "vid". The value is
                                        // empty when neither is present.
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

                                        // Stops are replaced only when "stops" is an array.
                                        // Entries whose stop_id is missing or not above 0 are
                                        // dropped, and a missing lat or lon becomes 0.0.
                                        if (trip.has("stops") && trip.get("stops").isJsonArray()) {
                                            JsonArray stopsArray = trip.get("stops").getAsJsonArray();
                                            ArrayList<Stop> stopsIds = new ArrayList<>();

                                            int stop_id = -1;

                                            for (JsonElement t : stopsArray) {

                                                stop_id = -1;
                                                if (t.getAsJsonObject().has("stop_id")) {
                                                    if (t.getAsJsonObject().has("stop_id")) {
                                                        stop_id = t.getAsJsonObject().get("stop_id").getAsInt();
                                                    }
                                                }

                                                String sensorName;
                                                sensorName = "";
                                                if (t.getAsJsonObject().has("sensor")) {
                                                    if (t.getAsJsonObject().has("sensor")) {
                                                        sensorName = t.getAsJsonObject().get("sensor").getAsString();
                                                    }
                                                }

                                                double stop_lat = 0.0;
                                                if (t.getAsJsonObject().has("lat")) {
                                                    stop_lat = t.getAsJsonObject().get("lat").getAsDouble();
                                                }
                                                double stop_lon = 0.0;
                                                if (t.getAsJsonObject().has("lon")) {
                                                    stop_lon = t.getAsJsonObject().get("lon").getAsDouble();
                                                }
                                                // A kept stop with no "name" throws, so the catch
                                                // skips setStops while the fields set above remain.
                                                if (stop_id > 0)
                                                    stopsIds.add(new Stop(stop_id, t.getAsJsonObject().get("name").getAsString(), new LatLng(stop_lat, stop_lon), sensorName));

                                            }
                                            mytransit.setStops(stopsIds);
                                        }


                                    } catch(Exception e){

                                    }

                                } catch (Exception e) {
                                }

                                // transit steps alternate with walking steps
                                transitCounter = transitCounter + 2;
                            }


                        }
                        // Returns the same direction objects, updated in place.
                        return googleDirections;


                    });
                });
    }
    /**
     * Uses only the first route and its first leg. An empty "routes" array returns a Walking with
     * nothing set, and a missing one fails the Single.
     */
    public Single<Walking> getWalkingDirections(String o, String d) {
        Log.d(5, TAG , APITAG + "  Request" + o + "to" + d);

        return myGoogleApi.getWalkingDirections(getWalkURL(o, d))
                .map(directions -> {

                    Walking walking = new Walking();

                    JsonArray array = directions.getAsJsonArray("routes");

                    if (array.size() > 0) {


                        JsonObject routes = array.get(0).getAsJsonObject();
                        JsonObject overviewPolyLine = routes.get("overview_polyline").getAsJsonObject();

                        walking.setPolyLineEncoded(overviewPolyLine.get("points").getAsString());


                        JsonArray legs = routes.getAsJsonArray("legs");


                        if (legs.size() > 0) {
                            JsonObject steps = legs.get(0).getAsJsonObject();

                            walking.setDistance(steps.getAsJsonObject("distance").get("text").getAsString()); //set distance
                            walking.setDuration(steps.getAsJsonObject("duration").get("text").getAsString()); //set duration

                            JsonArray walksteps = steps.getAsJsonArray("steps");

                            List<Walk> walksList = new ArrayList<>(walksteps.size());
                            List<String> instructionsList = new ArrayList<>();

                            for (JsonElement sub : walksteps) {
                                JsonObject subelement = sub.getAsJsonObject();

                                Walk walk = new Walk();


                                String instruction;
                                // The HTML is converted to plain text and ends with a newline.
                                instruction= (Html.fromHtml(subelement.get("html_instructions").getAsString()).toString())+"\n";

                                walk.setInstruction(instruction);
                                instructionsList.add(instruction);
                                double start_lat = subelement.get("start_location").getAsJsonObject().get("lat").getAsDouble();
                                double start_lng = subelement.get("start_location").getAsJsonObject().get("lng").getAsDouble();
                                walk.setStartLocation(new LatLng(start_lat, start_lng));
                                double end_lat = subelement.get("end_location").getAsJsonObject().get("lat").getAsDouble();
                                double end_lng = subelement.get("end_location").getAsJsonObject().get("lng").getAsDouble();
                                walk.setEndLocation(new LatLng(end_lat, end_lng));
                                walksList.add(walk);
                                walking.setInstructions(instructionsList);

                            }

                            Log.d(5, "Walking Navigation", APITAG + "Walking Nvaigation");
                            for(int i=0; i<walksList.size(); i++){
                                Log.d(5, "Walking navigation", APITAG + "walking Nvaigation"+walksList.get(i).getStartLocation()+" "+walksList.get(i).getEndLocation());
                            }
                            walking.setWalks(walksList);
                        }
                    }
                    Log.d(5, TAG , APITAG + "  Response: " + walking);
                    return walking;
                })
                ;
    }
    /**
     * departure_time is in seconds. alternatives=true asks for several routes, each of which gets
     * its own trip lookups.
     */
    private Map<String, String> getPredictionURL(String time,String o, String d) {
        Log.d(5, TAG , APITAG + "  Request: " + time + o + d);

        Map<String, String> params = new HashMap<>(7);
        params.put("origin", o);
        params.put("destination", d);
        params.put("mode", "transit");
        params.put("transit_mode", "bus");
        params.put("departure_time", time);
        params.put("alternatives", "true");

        Log.d(5, TAG , APITAG + "  Response" + params);
        // The key is added after the log line, so it never appears in the log.
        params.put("key", myAPIKey);
        return params;
    }
    private Map<String, String> getWalkURL(String origin, String destination) {

        Log.d(5, TAG , APITAG + "  RequestFrom" + origin + "to" + destination);

        Map<String, String> params = new HashMap<>(7);

        params.put("origin", origin);
        params.put("destination", destination);
        params.put("mode", "walking");

        Log.d(5, TAG , APITAG + "  Response" + params);
        params.put("key", myAPIKey);
        return params;
    }
    private Map<String, String> getAddressURL(LatLng latLng) {
        Log.d(5, TAG , APITAG + "  Request" + latLng);
        Map<String, String> params = new HashMap<>(7);

        String latLngString = latLng.latitude + "," + latLng.longitude;
        params.put("latlng",latLngString);
        // Asks only for rooftop or interpolated addresses.
        params.put("location_type", "ROOFTOP|RANGE_INTERPOLATED");

        Log.d(5, TAG , APITAG + "  Response" + params);
        params.put("key", myAPIKey);
        return params;
    }

    /**
     * Only writes log lines. It parses o and d again for every walk, so a malformed "lat,lng"
     * throws only when the step has walks.
     */
    private void hassanLoggingMethod(Walking w, String o, String d){
        List<Walk> walks = w.getWalks();



        for(int j=0; j<walks.size(); j++){


            Log.d(5, "Walking Direction", APITAG + " Walking steps "+  walks.get(j).getInstruction() +"Start lat :"+walks.get(j).getStartLocation()+" End latlan:" +  walks.get(j).getEndLocation());

            LatLng startEndOfWalking = new LatLng(42.756057, -84.549577);


            String [] startLatLongs = o.split(",");
            double ori_lat = Double.parseDouble(startLatLongs[0]);
            double ori_lang =  Double.parseDouble(startLatLongs[1]);
            LatLng orgLatLng = new LatLng(ori_lat,ori_lang);


            String [] endLatLongs  = d.split(",");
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
            // The bearing is measured from the origin to the fixed startEndOfWalking point, not to
            // destLatLng.
            float myBear = startPoint.bearingTo(endPoint);
            Log.d(5, TAG , APITAG + "Bear to" + myBear);
        }
    }

}
