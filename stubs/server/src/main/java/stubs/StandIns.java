/*
 * Stand-in servers, not part of the app: they replace every outside host the app calls (shared/HOSTS.md), inside the
 * calling JVM on 127.0.0.1 ports 443 (https) and 8080 (http + ws), told apart by Host header and path: Backend,
 * GoogleMaps, Photon, BusFeeds. start() starts them once. The JVM reaches them (binding 443 and 8080 needs root) with
 *   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/standin.jks -Djavax.net.ssl.trustStorePassword=standin
 * Keystore stubs/standin.jks (also the trust store; from -Dstubs.keystore, else the trust store path, else that path):
 * store and key password "standin", alias "standin", made once with
 *   keytool -genkeypair -keystore stubs/standin.jks -storetype JKS -storepass standin -keypass standin -alias standin
 *     -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 36500 -dname CN=transitpal.example
 *     -ext SAN=dns:transitpal.example,dns:maps.googleapis.com,dns:photon.komoot.de,dns:mbus.doublemap.com
 * Port 8080 speaks two protocols, which no one server here can: com.sun.net.httpserver cannot hand a connection to a
 * websocket, and Java-WebSocket answers a request without "Upgrade: websocket" with 404. So a front on 8080 reads each
 * request head and relays the connection as it is to an internal HttpServer or WebSocketServer on a free loopback port.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    public static final String PASSWORD = "standin";
    static final String HOST = "127.0.0.1";

    private static Backend backend;
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandIns() {
    }

    /** Starts every stand-in once; later calls return at once. */
    public static synchronized void start() {
        if (backend != null) return;
        try {
            TransitData data = TransitData.load();
            Backend b = new Backend(data);
            BusFeeds feeds = new BusFeeds(data);
            Map<String, HttpHandler> hosts = new HashMap<>();
            hosts.put("transitpal.example", b);
            hosts.put("maps.googleapis.com", new GoogleMaps(data));
            hosts.put("photon.komoot.de", new Photon(data));
            for (String h : new String[]{"mbus.doublemap.com", "smartrealtime.cloudapp.net", "aatarealtimebus.cloudapp.net"}) hosts.put(h, feeds);
            HttpHandler root = ex -> dispatch(hosts, ex);

            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", root);
            https.setExecutor(POOL);
            https.start();

            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 0), 50);
            http.createContext("/", root);
            http.setExecutor(POOL);
            http.start();
            int wsPort = feeds.startWebSockets();
            int httpPort = http.getAddress().getPort();
            ServerSocket front = new ServerSocket(8080, 50, InetAddress.getByName(HOST));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = front.accept();
                        POOL.execute(() -> relay(s, httpPort, wsPort));
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stand-in 8080");
            t.setDaemon(true);
            t.start();
            backend = b;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
    }

    /** The backend stand-in, started if needed: codeFor(username), setApkVersion(v), feedback(). */
    public static Backend backend() {
        start();
        return backend;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubs.keystore", System.getProperty("javax.net.ssl.trustStore", "stubs/standin.jks"));
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE"); // the JDK's own, even when Robolectric adds Conscrypt
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(Map<String, HttpHandler> hosts, HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceAll(":\\d+$", "");
            HttpHandler h = hosts.get(host);
            if (h == null) throw new Fail(404, "Unknown host " + host);
            h.handle(ex);
        } catch (Fail f) {
            json(ex, f.code, obj("errors", f.getMessage()));
        } catch (RuntimeException e) {
            json(ex, 400, obj("errors", "Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    /** Reads the request head from the 8080 front and pipes the connection to the server that speaks it. */
    private static void relay(Socket s, int httpPort, int wsPort) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            String text = "";
            while (!text.contains("\r\n\r\n") && head.size() < 65536) {
                int n = in.read(buf);
                if (n < 0) return;
                head.write(buf, 0, n);
                text = head.toString(StandardCharsets.ISO_8859_1);
            }
            boolean ws = text.toLowerCase().contains("\nupgrade: websocket");
            try (Socket b = new Socket(HOST, ws ? wsPort : httpPort)) {
                b.getOutputStream().write(head.toByteArray());
                POOL.execute(() -> pipe(b, c));
                pipe(c, b);
            }
        } catch (IOException ignored) {
            // the peer went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // closed at the other end
        }
    }

    /** An error reply: HTTP status and the "errors" text of its JSON body. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new Gson();

    /** A JSON object from key, value, key, value...: values as Gson writes them (strings, numbers, arrays, JSON). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static byte[] body(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        String s = new String(body(ex), StandardCharsets.UTF_8);
        if (s.isBlank()) return new JsonObject();
        return JsonParser.parseString(s).getAsJsonObject();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void json(HttpExchange ex, int code, JsonElement e) throws IOException {
        send(ex, code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Epoch seconds by the wall clock (Instant, not System.currentTimeMillis, which Robolectric replaces in the classes it loads). */
    static long now() {
        return Instant.now().getEpochSecond();
    }

    /** Parses "lat,lng". */
    static double[] latLng(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }
}
