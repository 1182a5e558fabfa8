/*
 * Stand-in, not part of the app: Google's Directions and Geocoding web services at https://maps.googleapis.com/
 * (MyGoogleApi), computed from the request and TransitData. Transit directions: walk to the nearest stop of a route,
 * ride its next trip to the stop nearest the destination, walk on; one route per line, earliest arrival first (a
 * plain walk when no line helps). Walking directions: a straight walk. Reverse geocoding: the nearest named place.
 * The key parameter is not checked.
 */
package stubs;

import static stubs.StandIns.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.StandIns.Fail;
import stubs.TransitData.Route;
import stubs.TransitData.Stop;
import stubs.TransitData.Trip;

final class GoogleMaps implements HttpHandler {
    /** Walking speed, m/s. */
    private static final double WALK = 1.3;
    private static final String[] COMPASS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
    private final TransitData data;

    GoogleMaps(TransitData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StandIns.query(ex);
        switch (ex.getRequestURI().getPath()) {
            case "/maps/api/directions/json": StandIns.json(ex, 200, directions(q)); break;
            case "/maps/api/geocode/json": StandIns.json(ex, 200, geocode(q)); break;
            default: throw new Fail(404, "Not found");
        }
    }

    private JsonObject directions(Map<String, String> q) {
        if (!q.containsKey("origin") || !q.containsKey("destination")) return obj("routes", new JsonArray(), "status", "INVALID_REQUEST");
        double[] o = StandIns.latLng(q.get("origin")), d = StandIns.latLng(q.get("destination"));
        String when = q.getOrDefault("departure_time", "now");
        long t = when.equals("now") ? StandIns.now() : Long.parseLong(when);
        List<JsonObject> found = new ArrayList<>();
        if ("transit".equals(q.get("mode"))) {
            for (Route r : data.routes) {
                int i = TransitData.nearestStop(r, o), j = TransitData.nearestStop(r, d);
                if (i != j) found.add(transit(r, i, j, o, d, t));
            }
            found.sort(Comparator.comparingLong(x -> x.getAsJsonArray("legs").get(0).getAsJsonObject()
                    .getAsJsonObject("arrival_time").get("value").getAsLong()));
            if (!"true".equals(q.get("alternatives")) && found.size() > 1) found.subList(1, found.size()).clear();
        }
        if (found.isEmpty()) {
            JsonArray steps = new JsonArray();
            steps.add(walk(o, d, "Walk to " + place(d)));
            double m = TransitData.dist(o, d);
            found.add(route(leg(o, d, steps, m, Math.round(m / WALK)), Arrays.asList(o, d), "Walk"));
        }
        return obj("routes", found, "status", "OK");
    }

    /** Walk to stop i of r, ride the next trip to stop j, walk to d. */
    private JsonObject transit(Route r, int i, int j, double[] o, double[] d, long t) {
        Stop s1 = r.stops.get(i), s2 = r.stops.get(j);
        double[] p1 = TransitData.ll(s1), p2 = TransitData.ll(s2);
        double a = r.stopDist[i], b = r.stopDist[j], w1 = TransitData.dist(o, p1), w2 = TransitData.dist(p2, d);
        Trip trip = data.boarding(r, a, t + Math.round(w1 / WALK));
        long board = TransitData.nextAt(trip, a, t + Math.round(w1 / WALK)), alight = board + TransitData.rideSeconds(r, a, b);
        long start = board - Math.round(w1 / WALK), end = alight + Math.round(w2 / WALK);
        List<double[]> ride = TransitData.path(r, a, b);

        JsonObject line = obj("name", r.name, "short_name", r.id, "color", r.color, "text_color", "#ffffff",
                "agencies", new JsonObject[]{obj("name", r.agency)}, "vehicle", obj("type", "BUS", "name", "Bus"));
        JsonObject bus = step("TRANSIT", "Bus towards " + r.headsign, p1, p2, TransitData.ahead(r, a, b), alight - board, ride);
        bus.add("transit_details", obj("departure_stop", stop(s1), "arrival_stop", stop(s2), "departure_time", time(board),
                "arrival_time", time(alight), "headsign", r.headsign, "num_stops", (j - i + r.stops.size()) % r.stops.size(), "line", line));
        JsonArray steps = new JsonArray();
        steps.add(walk(o, p1, "Walk to " + s1.name));
        steps.add(bus);
        steps.add(walk(p2, d, "Walk to " + place(d)));
        List<double[]> all = new ArrayList<>(ride);
        all.add(0, o);
        all.add(d);
        JsonObject leg = leg(o, d, steps, w1 + w2 + TransitData.ahead(r, a, b), end - start);
        leg.add("departure_time", time(start));
        leg.add("arrival_time", time(end));
        return route(leg, all, r.name);
    }

    private JsonObject route(JsonObject leg, List<double[]> pts, String summary) {
        double[] ne = {-90, -180}, sw = {90, 180};
        for (double[] p : pts) {
            ne = new double[]{Math.max(ne[0], p[0]), Math.max(ne[1], p[1])};
            sw = new double[]{Math.min(sw[0], p[0]), Math.min(sw[1], p[1])};
        }
        return obj("bounds", obj("northeast", loc(ne), "southwest", loc(sw)), "legs", new JsonObject[]{leg},
                "overview_polyline", obj("points", TransitData.encode(pts)), "summary", summary, "copyrights", "Stand-in data");
    }

    private JsonObject leg(double[] o, double[] d, JsonArray steps, double meters, long secs) {
        return obj("distance", distance(meters), "duration", duration(secs), "start_address", place(o), "end_address", place(d),
                "start_location", loc(o), "end_location", loc(d), "steps", steps);
    }

    /** A WALKING step holding one sub-step "Head <compass point> toward ...". */
    private JsonObject walk(double[] a, double[] b, String text) {
        double m = TransitData.dist(a, b);
        List<double[]> line = Arrays.asList(a, b);
        JsonObject s = step("WALKING", text, a, b, m, Math.round(m / WALK), line);
        String head = "Head <b>" + COMPASS[(int) Math.round(TransitData.bearing(a, b) / 45) % 8] + "</b> toward " + text.substring(8);
        s.add("steps", StandIns.GSON.toJsonTree(new JsonObject[]{step("WALKING", head, a, b, m, Math.round(m / WALK), line)}));
        return s;
    }

    private static JsonObject step(String mode, String text, double[] a, double[] b, double meters, long secs, List<double[]> pts) {
        return obj("travel_mode", mode, "html_instructions", text, "distance", distance(meters), "duration", duration(secs),
                "start_location", loc(a), "end_location", loc(b), "polyline", obj("points", TransitData.encode(pts)));
    }

    private static JsonObject stop(Stop s) {
        return obj("name", s.name, "location", loc(TransitData.ll(s)));
    }

    private JsonObject time(long sec) {
        String text = DateTimeFormatter.ofPattern("h:mma", Locale.US).format(Instant.ofEpochSecond(sec).atZone(data.zone)).toLowerCase();
        return obj("text", text, "time_zone", data.time_zone, "value", sec);
    }

    private static JsonObject loc(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    private static JsonObject distance(double m) {
        return obj("text", m < 160 ? Math.round(m * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", m / 1609.344), "value", Math.round(m));
    }

    private static JsonObject duration(long s) {
        long min = Math.max(1, Math.round(s / 60.0));
        String text = min < 60 ? min + (min == 1 ? " min" : " mins")
                : min / 60 + (min < 120 ? " hour " : " hours ") + min % 60 + (min % 60 == 1 ? " min" : " mins");
        return obj("text", text, "value", s);
    }

    private String place(double[] p) {
        return TransitData.address(data.nearestPlace(p));
    }

    /** Reverse geocoding: the named place of the data nearest to latlng. */
    private JsonObject geocode(Map<String, String> q) {
        if (!q.containsKey("latlng")) return obj("results", new JsonArray(), "status", "INVALID_REQUEST");
        JsonObject p = data.nearestPlace(StandIns.latLng(q.get("latlng")));
        String[][] kinds = {{"housenumber", "street_number"}, {"street", "route"}, {"city", "locality"},
                {"state", "administrative_area_level_1"}, {"country", "country"}, {"postcode", "postal_code"}};
        List<JsonObject> parts = new ArrayList<>();
        for (String[] k : kinds) {
            String v = p.get(k[0]).getAsString();
            parts.add(obj("long_name", v, "short_name", v, "types", new String[]{k[1]}));
        }
        JsonObject r = obj("address_components", parts, "formatted_address", TransitData.address(p),
                "geometry", obj("location", loc(TransitData.ll(p)), "location_type", "ROOFTOP"),
                "place_id", "standin-" + data.places.indexOf(p), "types", new String[]{"street_address"});
        return obj("results", new JsonObject[]{r}, "status", "OK");
    }
}
