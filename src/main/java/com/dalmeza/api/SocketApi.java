/*
 * Each call uses a full URL, which overrides the Retrofit base URL. Two POSTs pass a "t" query
 * value and return an unparsed body; the other three request JSON by stop, bus or route.
 */
package com.dalmeza.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SocketApi {
    @POST("http://smartrealtime.cloudapp.net:8080/socket.io/1")
    Single<ResponseBody> getSmartToken(@Query("t") String t);

    @POST("http://aatarealtimebus.cloudapp.net:8080/socket.io/1")
    Single<ResponseBody> getAATAToken(@Query("t") String t);

    /**
     * The argument is sent as the "stop" query parameter.
     */
    @POST("https://mbus.doublemap.com/map/v2/eta")
    Single<JsonObject> getBusIds(@Query("stop") String stopId);

    /**
     * Takes no parameters, and the reply must be a top-level JSON array.
     */
    @POST("https://mbus.doublemap.com/map/v2/buses")
    Single<JsonArray> getMBusLocation();

    @POST("https://mbus.doublemap.com/map/v2/routes")
    Single<JsonArray> getRouteId();
}
