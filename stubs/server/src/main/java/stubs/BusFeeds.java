/*
 * Stand-in, not part of the app: live bus positions of TransitData's vehicles, as SocketApi and Socketio/SocketIO read them.
 * - POST https://mbus.doublemap.com/map/v2/buses: the buses of "University of Michigan Transportation Services" routes,
 *   [{id, name, lat, lon, heading, route (the pattern), lastStop, lastUpdate}].
 * - POST http://smartrealtime.cloudapp.net:8080/socket.io/1 and http://aatarealtimebus.cloudapp.net:8080/socket.io/1:
 *   socket.io 0.9 handshake "<sid>:<heartbeat>:<close timeout>:websocket".
 * - ws://transit-feed-one.example:8080 and ws://transit-feed-two.example:8080 /socket.io/1/websocket/<sid>: on open and
 *   every 5 s one frame per route, 5:::{"name":"bus-<route>","args":["{\"buses\":{\"bus\":[{\"id\":..,\"lat\":..,\"lon\":..}]}}"]}.
 */
package stubs;

import static stubs.StandIns.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import stubs.StandIns.Fail;
import stubs.TransitData.Route;
import stubs.TransitData.Trip;

final class BusFeeds implements HttpHandler {
    private static final String M_BUS = "University of Michigan Transportation Services";
    private static final List<String> FEEDS = Arrays.asList("transit-feed-one.example", "transit-feed-two.example");
    private static final int HEARTBEAT = 60;
    private final TransitData data;

    BusFeeds(TransitData data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").toLowerCase().replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (!ex.getRequestMethod().equals("POST")) throw new Fail(405, "POST only");
        if (host.equals("mbus.doublemap.com") && path.equals("/map/v2/buses")) {
            StandIns.json(ex, 200, StandIns.GSON.toJsonTree(buses()));
        } else if (!host.equals("mbus.doublemap.com") && path.matches("/socket.io/1/?")) {
            String sid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            StandIns.send(ex, 200, "text/plain", (sid + ":" + HEARTBEAT + ":" + HEARTBEAT + ":websocket").getBytes(StandardCharsets.UTF_8));
        } else {
            throw new Fail(404, "Not found");
        }
    }

    private List<JsonObject> buses() {
        long now = StandIns.now();
        List<JsonObject> out = new ArrayList<>();
        for (Trip t : data.trips) {
            Route r = t.r;
            if (!r.agency.equals(M_BUS)) continue;
            double p = TransitData.position(t, now);
            double[] here = TransitData.at(r, p);
            int last = r.stops.get((TransitData.nextStop(r, p) + r.stops.size() - 1) % r.stops.size()).id;
            out.add(obj("id", t.vehicle, "name", String.valueOf(t.vehicle), "lat", here[0], "lon", here[1], "heading", Math.round(here[2]),
                    "route", Integer.parseInt(r.pattern), "lastStop", last, "lastUpdate", now));
        }
        return out;
    }

    /** Starts the websocket server on a free loopback port (StandIns relays port 8080 to it) and returns that port. */
    int startWebSockets() throws InterruptedException {
        CountDownLatch up = new CountDownLatch(1);
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress(StandIns.HOST, 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake hs) {
                String host = String.valueOf(hs.getFieldValue("Host")).toLowerCase().replaceAll(":\\d+$", "");
                // Any session id after /socket.io/1/websocket/ is accepted here, even one no
                // handshake handed out, whereas a socket.io 0.9 server refuses a session it has
                // not handshaken.
                if (!FEEDS.contains(host) || !hs.getResourceDescriptor().matches("/socket\\.io/1/websocket/[^/]+")) {
                    conn.close(1008, "No such feed");
                } else {
                    push(conn);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                // the client's greeting "Hello from <maker> <model>" needs no answer
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
            }

            @Override
            public void onStart() {
                up.countDown();
            }
        };
        ws.setReuseAddr(true);
        Thread t = new Thread(ws, "stand-in websockets");
        t.setDaemon(true);
        t.start();
        if (!up.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("websocket server did not start");
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread d = new Thread(r, "stand-in feed timer");
            d.setDaemon(true);
            return d;
        });
        timer.scheduleAtFixedRate(() -> ws.getConnections().forEach(this::push), 5, 5, TimeUnit.SECONDS);
        return ws.getPort();
    }

    /** One socket.io event frame per route with its vehicles' positions now. */
    private void push(WebSocket conn) {
        long now = StandIns.now();
        for (Route r : data.routes) {
            List<JsonObject> bus = new ArrayList<>();
            for (Trip t : data.trips) {
                if (t.r != r) continue;
                double[] here = TransitData.at(r, TransitData.position(t, now));
                bus.add(obj("id", String.valueOf(t.vehicle), "lat", here[0], "lon", here[1]));
            }
            JsonObject event = obj("name", "bus-" + r.id, "args", new String[]{obj("buses", obj("bus", bus)).toString()});
            try {
                if (conn.isOpen()) conn.send("5:::" + event);
            } catch (RuntimeException ignored) {
                // closed meanwhile
            }
        }
    }
}
