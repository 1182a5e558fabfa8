/*
 * Stand-in, not part of the app: the Photon geocoder at https://photon.komoot.de/ (PhotonApi, GET api/). Searches
 * TransitData's own place list by the words typed (each word must begin a word of the place's name or address) and
 * answers GeoJSON features ordered by distance from lat/lon, at most `limit` of them.
 */
package stubs;

import static stubs.StandIns.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubs.StandIns.Fail;

final class Photon implements HttpHandler {
    private static final String[] FIELDS = {"name", "housenumber", "street", "city", "state", "country", "postcode"};
    private final TransitData data;

    Photon(TransitData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().matches("/api/?")) throw new Fail(404, "Not found");
        Map<String, String> q = StandIns.query(ex);
        String text = q.getOrDefault("q", "").toLowerCase().trim();
        if (text.isEmpty()) throw new Fail(400, "missing search term 'q': /?q=berlin");
        List<String> words = Arrays.asList(text.split("[^\\p{L}\\p{N}]+"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : data.places) {
            StringBuilder all = new StringBuilder();
            for (String f : FIELDS) all.append(' ').append(Backend.str(p, f).toLowerCase());
            List<String> own = Arrays.asList(all.toString().split("[^\\p{L}\\p{N}]+"));
            if (words.stream().allMatch(w -> w.isEmpty() || own.stream().anyMatch(o -> o.startsWith(w)))) hits.add(p);
        }
        if (q.containsKey("lat") && q.containsKey("lon")) {
            double[] here = {Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
            hits.sort(Comparator.comparingDouble(p -> TransitData.dist(here, TransitData.ll(p))));
        }
        List<JsonObject> features = new ArrayList<>();
        for (JsonObject p : hits.subList(0, Math.min(Integer.parseInt(q.getOrDefault("limit", "15")), hits.size()))) {
            JsonObject props = obj("osm_id", data.places.indexOf(p) + 1, "osm_type", "N");
            for (String f : FIELDS) props.addProperty(f, Backend.str(p, f));
            features.add(obj("type", "Feature", "properties", props,
                    "geometry", obj("type", "Point", "coordinates", new double[]{p.get("lon").getAsDouble(), p.get("lat").getAsDouble()})));
        }
        StandIns.json(ex, 200, obj("type", "FeatureCollection", "features", features));
    }
}
