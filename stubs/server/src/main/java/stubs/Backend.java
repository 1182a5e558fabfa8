/*
 * Stand-in, not part of the app: the app's backend at https://transitpal.example/ (Constants.SERVER_API, every
 * LookingBusApi endpoint the code calls, paths as written) and its APK download. Accounts, tokens, places,
 * reservations, feedback and pictures live in memory while it runs; trips and vehicles come from TransitData.
 *
 * User (reply of login, guest_login, google_login, userinfo, user_edit): user_key, token, username, first, last, email,
 * condition, pic_link; signup and user_edit bodies use the same names plus password.
 * Reservation entry, one per transit step: reservations/add answers the JSON array of a new reservation's entries;
 * reservations/get answers {"reservations": [ [entries of one reservation], ... ]}, each element an array like add's.
 * An entry echoes the request's reservation fields - agency, route, route_name, org_name, dest_name, org_lat, org_lon,
 * dest_lat, dest_lon, num_stops, est_departure_time, departure_time_value, arrival_time_value, duration_time, time_zone
 * (the data's zone when sent null), org_id, dest_id, user_key, step_id, stops, shape_id, pattern, trip_id, vid (then
 * set by update_bus_id), est_arrival_time, actual_drop_off_time, actual_pickup_time, step_num, start_address,
 * end_address, start_time, end_time, requested_time, status (kept current: booked, active, origin, onboard,
 * destination, complete, or what updatestatus set), duration - plus reservation_id (int, the same in every entry of a
 * reservation) and jsonGroupDirection (the route JSON string the client sent). The token is not echoed.
 */
package stubs;

import static stubs.StandIns.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StandIns.Fail;
import stubs.TransitData.Route;
import stubs.TransitData.Stop;
import stubs.TransitData.Trip;

public final class Backend implements HttpHandler {
    private static final class Account {
        String key, username, first = "", last = "", email = "", condition = "", pic = "", password, code;
        boolean active, guest, google;
    }

    private final TransitData data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>(), byKey = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, TreeMap<Integer, JsonObject>> places = new HashMap<>();
    private final TreeMap<Integer, JsonArray> reservations = new TreeMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String> pictureTypes = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private volatile String apkVersion = "0.6.21.9";
    private int nextReservation = 1;

    Backend(TransitData data) {
        this.data = data;
    }

    /** The verification code signup made for this username (without the "LB-" the user types), or null. */
    public synchronized String codeFor(String username) {
        Account a = byName.get(username.toLowerCase());
        return a == null ? null : a.code;
    }

    /** The version check_app_version answers (default "0.6.21.9", the app's own). */
    public void setApkVersion(String version) {
        apkVersion = version;
    }

    /** Every feedback/add stored so far: user_key, title, body, rating, time. */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!ex.getRequestMethod().equals("POST")) {
            if (path.equals("/api/transitpal/apps/userapp/userApk")) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"userApk-" + apkVersion + ".apk\"");
                StandIns.send(ex, 200, "application/vnd.android.package-archive", apk(apkVersion));
            } else if (path.startsWith("/pictures/") && pictures.containsKey(path.substring(10))) {
                StandIns.send(ex, 200, pictureTypes.get(path.substring(10)), pictures.get(path.substring(10)));
            } else {
                throw new Fail(404, "Not found");
            }
            return;
        }
        if (path.startsWith("/api/seeingBus/upload_picture/")) {
            StandIns.json(ex, 200, upload(ex, StandIns.decode(path.substring(30))));
            return;
        }
        JsonObject b = StandIns.jsonBody(ex);
        JsonElement out;
        switch (path) {
            case "/api/seeingBus/signup": out = signUp(b); break;
            case "/api/LookingBus/verifysignup": out = verify(b); break;
            case "/api/seeingBus/login": out = login(b); break;
            case "/api/seeingBus/guest_login": out = guestLogin(b); break;
            case "/api/seeingBus/google_login": out = googleLogin(b); break;
            case "/api/seeingBus/guest_logout": out = guestLogout(b); break;
            case "/api/seeingBus/userinfo": out = userInfo(b); break;
            case "/api/seeingBus/user_edit": out = userEdit(b); break;
            case "/api/seeingBus/check_app_version": out = obj("apk_version", apkVersion); break;
            case "/api/lookingbus/places/getuserplaces": out = StandIns.GSON.toJsonTree(myPlaces(auth(b)).values()); break;
            case "/api/lookingbus/places/add": out = addPlace(b); break;
            case "/api/lookingbus/places/update": out = updatePlace(b); break;
            case "/api/lookingbus/places/delete": out = deletePlace(b); break;
            case "/api/lookingbus/reservations/add": out = addReservation(b); break;
            case "/api/lookingbus/reservations/get": out = getReservations(b); break;
            case "/api/lookingbus/reservations/updatestatus": out = updateStatus(b); break;
            case "/api/lookingbus/reservation/delete": out = deleteReservation(b); break;
            case "/api/lookingbus/feedback/add": out = addFeedback(b); break;
            case "/api/seeingBus/get_trip_from_transit": out = tripFromTransit(b); break;
            case "/api/seeingBus/update_bus_id": out = updateBusId(b); break;
            case "/api/lookingbus/vehicles/getvehicle": out = getVehicle(b); break;
            default: throw new Fail(404, "No such endpoint " + path);
        }
        StandIns.json(ex, 200, out);
    }

    /** An APK is a zip; this one names the version it stands for in its manifest. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The zip gets this one manifest entry and nothing else. A real APK from the app's
            // download carries an AndroidManifest.xml, compiled code and a signature, and can be
            // installed. This archive cannot be installed, and only its Implementation-Version
            // line means anything.
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\r\nImplementation-Version: " + version + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---- accounts

    private JsonElement signUp(JsonObject b) {
        String name = str(b, "username").toLowerCase();
        if (name.isEmpty() || str(b, "password").isEmpty()) throw new Fail(400, "username and password are required");
        Account old = byName.get(name);
        if (old != null && old.active) throw new Fail(409, "username exists");
        Account a = new Account();
        a.username = name;
        a.key = old != null ? old.key : newKey();
        a.password = str(b, "password");
        fill(a, b);
        a.code = String.format("%06d", random.nextInt(1000000));
        put(a);
        System.out.println("[stand-in backend] verification code for " + name + ": LB-" + a.code);
        return obj("message", "Verification code sent to " + a.email);
    }

    private JsonElement verify(JsonObject b) {
        Account a = byName.get(str(b, "username").toLowerCase());
        if (a == null || a.active || a.code == null || !a.code.equals(str(b, "code"))) throw new Fail(400, "Wrong verification code");
        a.active = true;
        return obj("message", "Account verified");
    }

    private JsonElement login(JsonObject b) {
        Account a = byName.get(str(b, "username").toLowerCase());
        if (a == null || a.password == null || !a.password.equals(str(b, "password"))) throw new Fail(401, "Wrong username or password");
        if (!a.active) throw new Fail(403, "Account not verified");
        return user(a, newToken(a));
    }

    private JsonElement guestLogin(JsonObject b) {
        String name = str(b, "username").toLowerCase();
        if (name.isEmpty()) throw new Fail(400, "username is required");
        Account a = byName.get(name);
        if (a != null && !a.guest) throw new Fail(409, "username exists");
        if (a == null) {
            a = newAccount(name);
            a.first = "Guest";
            a.guest = true;
        }
        return user(a, newToken(a));
    }

    /** The client sends the Google profile only (no ID token): the account is the one of that email. */
    private JsonElement googleLogin(JsonObject b) {
        String email = str(b, "email").isEmpty() ? str(b, "name") : str(b, "email");
        if (email.isEmpty()) throw new Fail(400, "email is required");
        Account a = byName.get(email.toLowerCase());
        if (a != null && !a.google) throw new Fail(409, "username exists");
        if (a == null) {
            a = newAccount(email.toLowerCase());
            a.google = true;
        }
        a.first = str(b, "first_name");
        a.last = str(b, "last_name");
        a.email = email;
        if (a.pic.isEmpty()) a.pic = str(b, "picture");
        return user(a, newToken(a));
    }

    private JsonElement guestLogout(JsonObject b) {
        Account a = byKey.get(str(b, "user_key"));
        if (a == null || !a.guest) throw new Fail(400, "Not a guest");
        byKey.remove(a.key);
        byName.remove(a.username);
        tokens.values().removeIf(a.key::equals);
        places.remove(a.key);
        return obj("status", "logged out");
    }

    private JsonElement userInfo(JsonObject b) {
        if (!byKey.containsKey(str(b, "user_key"))) throw new Fail(404, "No such user");
        return user(auth(b), str(b, "token"));
    }

    private JsonElement userEdit(JsonObject b) {
        Account a = auth(b);
        fill(a, b);
        if (b.has("pic_link") && !b.get("pic_link").isJsonNull()) a.pic = str(b, "pic_link");
        if (!str(b, "password").isEmpty()) a.password = str(b, "password");
        return user(a, str(b, "token"));
    }

    /** Keeps the multipart part "photo-upload" and serves it at the pic_link it answers. */
    private JsonElement upload(HttpExchange ex, String key) throws IOException {
        Account a = byKey.get(key);
        if (a == null) throw new Fail(404, "No such user");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!bm.find()) throw new Fail(400, "Not multipart");
        String body = new String(StandIns.body(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"photo-upload\"")) continue;
            Matcher ext = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(part.substring(0, h));
            Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(part.substring(0, h));
            String name = a.key + "-" + (pictures.size() + 1) + (ext.find() && ext.group(1) != null ? ext.group(1) : "");
            pictures.put(name, part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            pictureTypes.put(name, type.find() ? type.group(1) : "application/octet-stream");
            a.pic = "https://transitpal.example/pictures/" + name;
            return obj("pic_link", a.pic);
        }
        throw new Fail(400, "No photo-upload part");
    }

    private static void fill(Account a, JsonObject b) {
        if (b.has("first")) a.first = str(b, "first");
        if (b.has("last")) a.last = str(b, "last");
        if (b.has("email")) a.email = str(b, "email");
        if (b.has("condition")) a.condition = str(b, "condition");
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.username = name;
        a.key = newKey();
        a.active = true;
        put(a);
        return a;
    }

    private void put(Account a) {
        byName.put(a.username, a);
        byKey.put(a.key, a);
    }

    private static String newKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    private String newToken(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a.key);
        return t;
    }

    private static JsonObject user(Account a, String token) {
        return obj("user_key", a.key, "token", token, "username", a.username, "first", a.first, "last", a.last,
                "email", a.email, "condition", a.condition, "pic_link", a.pic);
    }

    /** The account whose user_key and token the body carries; 401 otherwise. */
    private Account auth(JsonObject b) {
        String key = str(b, "user_key");
        if (key.isEmpty() || !key.equals(tokens.get(str(b, "token")))) throw new Fail(401, "Invalid token");
        return byKey.get(key);
    }

    // ---- places: home and work are keyed 0 and 1, custom places from 2 up

    private TreeMap<Integer, JsonObject> myPlaces(Account a) {
        return places.computeIfAbsent(a.key, k -> new TreeMap<>());
    }

    private JsonElement addPlace(JsonObject b) {
        Account a = auth(b);
        String type = str(b, "address_type");
        int id = type.equals("home") ? 0 : type.equals("work") ? 1 : Math.max(1, myPlaces(a).isEmpty() ? 1 : myPlaces(a).lastKey()) + 1;
        return obj(String.valueOf(id), savePlace(a, id, b));
    }

    /** A place without lat (how the app clears home or work) is removed. */
    private JsonElement updatePlace(JsonObject b) {
        Account a = auth(b);
        int id = b.get("place_id").getAsInt();
        JsonObject p = b.getAsJsonObject("place");
        if (p.has("lat")) return obj(String.valueOf(id), savePlace(a, id, p));
        if (myPlaces(a).remove(id) == null) throw new Fail(404, "No such place");
        return obj(String.valueOf(id), obj("status", "Place cleared"));
    }

    private JsonObject savePlace(Account a, int id, JsonObject b) {
        JsonObject p = obj("place_id", id, "user_key", a.key, "address_type", str(b, "address_type"), "address", str(b, "address"),
                "name", str(b, "name"), "lat", b.get("lat").getAsDouble(), "lon", b.get("lon").getAsDouble(), "last_modified", String.valueOf(StandIns.now()));
        myPlaces(a).put(id, p);
        return p;
    }

    private JsonElement deletePlace(JsonObject b) {
        int id = b.get("place_id").getAsInt();
        if (myPlaces(auth(b)).remove(id) == null) throw new Fail(404, "No such place");
        return obj(String.valueOf(id), obj("status", "Place deleted"));
    }

    // ---- reservations, each kept as its array of entries

    private JsonElement addReservation(JsonObject b) {
        Account a = auth(b);
        JsonArray req = b.getAsJsonArray("reservations");
        if (req == null || req.size() == 0) throw new Fail(400, "No transit step to reserve");
        int id = nextReservation++;
        JsonArray entries = new JsonArray();
        for (JsonElement e : req) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("token");
            o.addProperty("user_key", a.key);
            if (str(o, "time_zone").isEmpty()) o.addProperty("time_zone", data.time_zone);
            if (!o.has("status")) o.addProperty("status", "booked");
            o.addProperty("reservation_id", id);
            o.addProperty("jsonGroupDirection", str(b, "jsonGroupDirection").isEmpty() ? "{}" : str(b, "jsonGroupDirection"));
            entries.add(o);
        }
        reservations.put(id, entries);
        return entries;
    }

    private JsonElement getReservations(JsonObject b) {
        Account a = auth(b);
        JsonArray list = new JsonArray();
        for (JsonArray r : reservations.values()) if (str(entry(r), "user_key").equals(a.key)) list.add(r);
        return obj("reservations", list);
    }

    /** The caller's reservation that reservation_id names, or null. */
    private JsonArray reservation(Account a, JsonObject b) {
        JsonArray r = b.has("reservation_id") ? reservations.get(b.get("reservation_id").getAsInt()) : null;
        return r != null && str(entry(r), "user_key").equals(a.key) ? r : null;
    }

    private static JsonObject entry(JsonArray r) {
        return r.get(0).getAsJsonObject();
    }

    private static void setAll(JsonArray r, String key, String value) {
        for (JsonElement e : r) e.getAsJsonObject().addProperty(key, value);
    }

    private JsonElement updateStatus(JsonObject b) {
        JsonArray r = reservation(auth(b), b);
        if (r == null) throw new Fail(404, "No such reservation");
        setAll(r, "status", str(b, "status"));
        return obj("reservation_id", entry(r).get("reservation_id"), "status", str(b, "status"));
    }

    private JsonElement deleteReservation(JsonObject b) {
        JsonArray r = reservation(auth(b), b);
        if (r == null) throw new Fail(404, "No such reservation");
        reservations.remove(entry(r).get("reservation_id").getAsInt());
        return obj("reservation_id", entry(r).get("reservation_id"), "status", "deleted");
    }

    private JsonElement addFeedback(JsonObject b) {
        Account a = auth(b);
        int rating = b.get("rating").getAsInt();
        if (rating < 1 || rating > 5) throw new Fail(400, "rating must be 1 to 5");
        feedback.add(obj("user_key", a.key, "title", str(b, "title"), "body", str(b, "body"), "rating", rating, "time", str(b, "time")));
        return obj("message", "Thank you for your feedback");
    }

    // ---- trips and vehicles

    /** The ride from the route's stop nearest org to the one nearest dest, on the trip boarding at departure_time_value;
     *  its stops are the route's all the way round, from the stop after dest back to that stop. */
    private JsonElement tripFromTransit(JsonObject b) {
        auth(b);
        Route r = data.route(str(b, "route"));
        if (r == null) r = data.route(str(b, "route_name"));
        if (r == null) throw new Fail(404, "No such route");
        int i = TransitData.nearestStop(r, new double[]{b.get("org_lat").getAsDouble(), b.get("org_lon").getAsDouble()});
        int j = TransitData.nearestStop(r, new double[]{b.get("dest_lat").getAsDouble(), b.get("dest_lon").getAsDouble()});
        long dep = b.has("departure_time_value") && b.get("departure_time_value").getAsLong() > 0 ? b.get("departure_time_value").getAsLong() : StandIns.now();
        Trip t = data.boarding(r, r.stopDist[i], dep - 60);
        long board = TransitData.nextAt(t, r.stopDist[i], dep - 60);
        Stop o = r.stops.get(i), d = r.stops.get(j);
        JsonArray stops = new JsonArray();
        int n = r.stops.size(), first = (j + 1) % n;
        for (int k = first; k <= first + n; k++) {
            Stop s = r.stops.get(k % n);
            stops.add(obj("stop_id", s.id, "name", s.name, "lat", s.lat, "lon", s.lon, "sensor", s.sensor, "distance_from_start",
                    Math.round(r.stopDist[first] + (k < first + n ? TransitData.ahead(r, r.stopDist[first], r.stopDist[k % n]) : r.length))));
        }
        return obj("org_id", o.id, "dest_id", d.id, "org_lat", o.lat, "org_lon", o.lon, "dest_lat", d.lat, "dest_lon", d.lon,
                "vehicle_id", t.vehicle, "pattern", r.pattern, "shape_id", r.shape_id, "trip_id", t.id, "stops", stops,
                "time", DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss", Locale.US).format(Instant.ofEpochSecond(board).atZone(data.zone)));
    }

    /** Assigns the vehicle running the trip (else the route's next one at the origin) to the reservation. */
    private JsonElement updateBusId(JsonObject b) {
        Account a = auth(b);
        Trip t = data.trip(str(b, "trip_id"));
        if (t == null) {
            Route r = data.route(str(b, "route_id"));
            if (r == null) throw new Fail(404, "No such route");
            int org = r.stops.indexOf(data.stop(b.has("org_id") ? b.get("org_id").getAsInt() : -1));
            t = data.boarding(r, r.stopDist[Math.max(org, 0)], StandIns.now());
        }
        JsonArray res = reservation(a, b);
        if (res != null) setAll(res, "vid", String.valueOf(t.vehicle));
        Route r = t.r;
        long now = StandIns.now();
        double p = TransitData.position(t, now);
        double[] here = TransitData.at(r, p);
        JsonArray points = new JsonArray(), stops = new JsonArray(), distances = new JsonArray(), times = new JsonArray();
        for (int i = 0; i < r.shape.length; i++) {
            int n = Math.min(i, r.shape.length - 2);
            points.add(obj("bearing", Math.round(TransitData.bearing(r.shape[n], r.shape[n + 1])), "distance_from_start", Math.round(r.cum[i]),
                    "lat", r.shape[i][0], "lon", r.shape[i][1]));
        }
        for (int k = 0; k < r.stops.size(); k++) {
            stops.add(String.valueOf(r.stops.get(k).id));
            distances.add(Math.round(r.stopDist[k]));
            times.add(data.secondsOfDay(now - Math.round((p - r.stopDist[k]) / r.length * r.cycle)));
        }
        return obj("vehicle_id", t.vehicle, "trip_id", t.id, "route_id", r.id, "shape_id", r.shape_id, "headsign", r.headsign,
                "lat", here[0], "lon", here[1], "bearing", Math.round(here[2]), "distance_from_start", Math.round(p),
                "next_stop", String.valueOf(r.stops.get(TransitData.nextStop(r, p)).id), "standing", false, "timestamp", now,
                "points", points, "stops", stops, "distances", distances, "stop_times", times, "actual", actual(t, p, now),
                "reservation", res == null ? new JsonObject() : obj("reservation_id", entry(res).get("reservation_id"), "status", str(entry(res), "status")));
    }

    /** Seconds of the day (route zone) at which the vehicle passed each stop in this lap; 0 for stops still ahead. */
    private JsonArray actual(Trip t, double p, long now) {
        JsonArray a = new JsonArray();
        for (double d : t.r.stopDist) a.add(d <= p ? data.secondsOfDay(now - Math.round((p - d) / t.r.length * t.r.cycle)) : 0);
        return a;
    }

    /** Where the vehicle is now, and the reservation's status moved on from the vehicle's and the rider's positions. */
    private JsonElement getVehicle(JsonObject b) {
        Account a = auth(b);
        Trip t = data.tripOfVehicle(b.get("vehicle_id").getAsInt());
        if (t == null) throw new Fail(404, "No such vehicle");
        Route r = t.r;
        long now = StandIns.now();
        double p = TransitData.position(t, now), reported = p;
        double[] here = TransitData.at(r, p);
        JsonObject out = new JsonObject();
        JsonArray res = reservation(a, b);
        if (res != null) {
            JsonObject e = entry(res);
            int oi = r.stops.indexOf(data.stop(str(e, "org_id").isEmpty() ? -1 : e.get("org_id").getAsInt()));
            int di = r.stops.indexOf(data.stop(str(e, "dest_id").isEmpty() ? -1 : e.get("dest_id").getAsInt()));
            if (oi >= 0 && di >= 0) {
                setAll(res, "status", advance(str(e, "status"), r, oi, di, p, here, b));
                // distances go on beyond the loop's length after its end, as get_trip_from_transit's do
                if (p < r.stopDist[(di + 1) % r.stops.size()]) reported = p + r.length;
            }
            String vid = str(e, "vid").isEmpty() || str(e, "vid").equals("0") ? String.valueOf(t.vehicle) : str(e, "vid");
            out.add("reservation", obj("route_id", r.id, "status", str(e, "status"), "vid", vid));
        }
        out.add("trips", obj("lat", here[0], "lon", here[1], "actual", actual(t, p, now), "distance_from_start", Math.round(reported),
                "trip_id", t.id, "timestamp", now, "next_stop", r.stops.get(TransitData.nextStop(r, p)).id));
        return out;
    }

    /** booked -> active -> origin (rider at the origin stop, or its sensor seen) -> onboard (rider with the bus, which is
     *  past the origin) -> destination (bus or rider at the destination stop) -> complete (rider away from the bus and
     *  the destination stop). */
    private static String advance(String status, Route r, int oi, int di, double p, double[] bus, JsonObject b) {
        double[] me = {b.get("lat").getAsDouble(), b.get("lon").getAsDouble()};
        Stop o = r.stops.get(oi), d = r.stops.get(di);
        boolean withBus = TransitData.dist(me, bus) < 60;
        switch (status) {
            case "booked":
                return "active";
            case "active":
                return TransitData.dist(o, me) < 60 || sensed(b, o.sensor) ? "origin" : status;
            case "origin":
                return withBus && TransitData.ahead(r, r.stopDist[oi], p) < TransitData.ahead(r, r.stopDist[oi], r.stopDist[di]) ? "onboard" : status;
            case "onboard":
                return Math.min(TransitData.ahead(r, p, r.stopDist[di]), TransitData.ahead(r, r.stopDist[di], p)) < 60
                        || TransitData.dist(d, me) < 60 || sensed(b, d.sensor) ? "destination" : status;
            case "destination":
                return withBus || TransitData.dist(d, me) < 60 ? status : "complete";
            default:
                return status;
        }
    }

    /** Whether the body's sensors array (each element {"mac","rssi","ff3"}) holds this MAC. */
    private static boolean sensed(JsonObject b, String mac) {
        if (!b.has("sensors") || !b.get("sensors").isJsonArray()) return false;
        for (JsonElement e : b.getAsJsonArray("sensors")) {
            if (mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) return true;
        }
        return false;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
