/*
 * Keeps two WebSocket clients, one per transit feed, and tracks the latest coordinates of up to
 * two vehicles, A and B. Callers set routes and vehicle ids, call a connect method with a session
 * id, then read getVehicleLocation_A or getVehicleLocation_B. Each incoming frame carries a header
 * before ":::"; the JSON after it is parsed, and for "bus" events the bus list in its first
 * argument is scanned for the two ids. The location fields are volatile because the socket
 * callbacks write them while callers read them. Only the first feed filters events by route.
 */
package com.dalmeza.Socketio;

import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.dalmeza.logs.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketIO {
    /**
     * Each connect method closes the client held here before replacing it, so only one connection
     * per feed stays referenced.
     */
    private WebSocketClient webSocketClientAATA;
    private WebSocketClient webSocketClientSmart;
    /**
     * Compared with the second dash-separated part of an event name, but only in
     * updateAATABusLocation.
     */
    private String routeA = "";
    /**
     * An empty id for B lets the scan stop as soon as vehicle A is found.
     */
    private String vehicleId_A = "";
    /**
     * Stays null until a matching bus has been seen on either feed.
     */
    private volatile LatLng vehicleLocation_A;
    private String routeB = "";
    private String vehicleId_B = "";
    private volatile LatLng vehicleLocation_B;
    private static final String TAG = "JavaWebSocket";
    /**
     * Sets only route A; route B has its own setter.
     */
    public void setRoute(String route){
        this.routeA = route;
    }
    public void setVehicleId_A(String vehicleId){
        Log.d(TAG, "This is my vehicleId_A " + vehicleId);
        this.vehicleId_A = vehicleId;
    }
    public LatLng getVehicleLocation_A(){
        return this.vehicleLocation_A;
    }
    public void setRouteB(String route){
        this.routeB = route;
    }
    public void setVehicleId_B(String vehicleId){
        this.vehicleId_B = vehicleId;
    }
    public LatLng getVehicleLocation_B(){
        return this.vehicleLocation_B;
    }
    /**
     * Shared by both connect methods and overwritten by each call.
     */
    private URI uri;

    /**
     * Appends the session id to the socket.io websocket path; a URI parse failure is printed and
     * the method carries on with whatever uri already holds.
     */
    public void connectAATAWebSocket(String sid) {
        try {
            uri = new URI("ws://transit-feed-one.example:8080/socket.io/1/websocket/" + sid);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (webSocketClientAATA != null) {
            webSocketClientAATA.close();
        }

        webSocketClientAATA = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.d("Websocket", "Opened");
                // Announces the device's manufacturer and model as the first frame after the
                // handshake.
                webSocketClientAATA.send("Hello from " + Build.MANUFACTURER + " " + Build.MODEL);
            }
            @Override
            public void onMessage(String message) {
                // Every text frame goes to the parser, which updates the shared location fields.
                SocketIO.this.updateAATABusLocation(message);
            }
            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d("Websocket", "Closed: " + reason);
            }
            @Override
            public void onError(Exception e) {
                Log.d("Websocket", "Error: " + e.getMessage());
            }
        };
        // Java-WebSocket's connect() does not wait for the handshake; results arrive through the
        // callbacks above.
        webSocketClientAATA.connect();
    }

    /**
     * Example: with routeA "4" and vehicleId_A "12", a frame whose JSON after ":::" has name
     * "bus-4" and an argument listing bus id "12" sets vehicleLocation_A from that bus's lat and
     * lon.
     */
    private void updateAATABusLocation(String buses) {
            try {
                // Keeps only the text between the first and second ":::".
                buses = buses.split(":::")[1]; //strip out extra header Content
                JSONObject busesObject = new JSONObject(buses);
                // A name like "bus-4" splits into "bus" and "4"; the second part must match route
                // A or route B.
                String[] nameParts = busesObject.getString("name").split("-");
                if (nameParts[0].equals("bus")) {
                    if (nameParts[1].equals(routeA) || nameParts[1].equals(routeB)) {
                        // The first argument is itself a JSON string, parsed a second time after
                        // the literal marker is removed.
                        String args = busesObject.getJSONArray("args").getString(0);
                        args = args.replace("/* @11 @16 */", "");
                        JSONObject argsObject = new JSONObject(args);
                        JSONArray busArray = null;
                        JSONObject busObject = null;
                        try {
                            // The bus field can be an array or a single object; getJSONArray
                            // throws JSONException for an object, and that case is handled in the
                            // catch branch.
                            busArray = argsObject.getJSONObject("buses").getJSONArray("bus");
                            for (int busCounter = 0; busCounter < busArray.length(); busCounter++) {
                                String busId = busArray.getJSONObject(busCounter).getString("id");
                                if (vehicleId_A.equals(busId)) {
                                    vehicleLocation_A = new LatLng(busArray.getJSONObject(busCounter).getDouble("lat"), busArray.getJSONObject(busCounter).getDouble("lon"));
                                    Log.d(TAG + " Vehicle A", vehicleLocation_A.toString());
                                    // With no vehicle B to find, the rest of the list is skipped.
                                    if (vehicleId_B.equals("")) break;
                                }
                                // Not an else: when both ids are the same, one bus updates both
                                // locations.
                                if (vehicleId_B.equals(busId)) {
                                    vehicleLocation_B = new LatLng(busArray.getJSONObject(busCounter).getDouble("lat"), busArray.getJSONObject(busCounter).getDouble("lon"));
                                    Log.d(TAG + " Vehicle B", vehicleLocation_B.toString());
                                }
                            }
                        } catch (JSONException e1) {
                            // In the single-bus shape the one bus is checked against vehicles A
                            // and B.
                            busObject = argsObject.getJSONObject("buses").getJSONObject("bus");
                            String busId = busObject.getString("id");
                            if (vehicleId_A.equals(busId)) {
                                vehicleLocation_A = new LatLng(busObject.getDouble("lat"), busObject.getDouble("lon"));
                            }
                            if (vehicleId_B.equals(busId)) {
                                vehicleLocation_B = new LatLng(busObject.getDouble("lat"), busObject.getDouble("lon"));
                            }
                        }

                    }
                }
                // A message that is not a matching bus event leaves the previous locations
                // untouched.
                return;

            } catch (JSONException e) {
                // Malformed JSON is dropped silently, keeping the last known positions.
                return;
            }

    }


    /**
     * Same setup as the first feed but against the second host, using its own client field and the
     * shared uri.
     */
    public void connectSmartWebSocket(String sid) {
        try {
            uri = new URI("ws://transit-feed-two.example:8080/socket.io/1/websocket/" + sid);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (webSocketClientSmart != null) {
            webSocketClientSmart.close();
        }

        webSocketClientSmart = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                Log.d(TAG, "Smart Websocket Opened");
                webSocketClientSmart.send("Hello from " + Build.MANUFACTURER + " " + Build.MODEL);

            }
            @Override
            public void onMessage(String message) {
                SocketIO.this.updateSmartBusLocation(message);
            }
            @Override
            public void onClose(int code, String reason, boolean remote) {
                Log.d(TAG, "Smart Websocket Close");
            }
            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Smart Websocket Error: " + e.getMessage());
            }
        };
        webSocketClientSmart.connect();
    }
    /**
     * Parses frames like updateAATABusLocation but with no route filter and no marker removal, so
     * any "bus" event's list is scanned; JSON errors are printed instead of being silently
     * ignored.
     */
    private void updateSmartBusLocation(String buses){
        try {
            buses = buses.split(":::")[1];
            JSONObject busesObject = new JSONObject(buses);
            String[] nameParts = busesObject.getString("name").split("-");
            if (nameParts[0].equals("bus")){
                String args = busesObject.getJSONArray("args").getString(0);
                JSONObject argsObject = new JSONObject(args);
                JSONArray busArray = null;
                JSONObject busObject = null;
                try {
                    busArray = argsObject.getJSONObject("buses").getJSONArray("bus");
                    for (int busCounter =0; busCounter<busArray.length(); busCounter++){
                        String busId = busArray.getJSONObject(busCounter).getString("id");
                        if (vehicleId_A.equals(busId)){
                            vehicleLocation_A = new LatLng(busArray.getJSONObject(busCounter).getDouble("lat"),busArray.getJSONObject(busCounter).getDouble("lon"));
                            Log.d(TAG + " Vehicle A", vehicleLocation_A.toString());
                            // Stops early only when vehicle B is unset, the same as on the first
                            // feed.
                            if (vehicleId_B.equals("")) break;
                        }
                        if (vehicleId_B.equals(busId)){
                            vehicleLocation_B = new LatLng(busArray.getJSONObject(busCounter).getDouble("lat"),busArray.getJSONObject(busCounter).getDouble("lon"));
                            Log.d(TAG + " Vehicle B", vehicleLocation_B.toString());
                        }
                    }
                }catch (JSONException e1) {
                    // Single-object shape: the one bus is checked against both vehicle ids.
                    busObject = argsObject.getJSONObject("buses").getJSONObject("bus");
                    String busId = busObject.getString("id");
                    if (vehicleId_A.equals(busId)){
                        vehicleLocation_A = new LatLng(busObject.getDouble("lat"),busObject.getDouble("lon"));
                    }
                    if (vehicleId_B.equals(busId)){
                        vehicleLocation_B = new LatLng(busObject.getDouble("lat"),busObject.getDouble("lon"));
                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






}
