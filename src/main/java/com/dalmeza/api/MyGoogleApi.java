/*
 * Calls the Google Maps geocoding and directions web services with GET requests whose query
 * parameters all come from the caller's map. Two methods share the directions path and differ only
 * in how the reply is converted.
 */
package com.dalmeza.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dalmeza.model.GoogleDirection;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface MyGoogleApi {
    @GET("/maps/api/geocode/json")
    Single<JsonElement> googleGeocoding(@QueryMap Map<String, String> queryMap);

    @GET("maps/api/directions/json")
    Single<JsonObject> getWalkingDirections(@QueryMap Map<String, String> queryMap);

    @GET("maps/api/directions/json")
    Single<List<GoogleDirection>> getDirections(@QueryMap Map<String, String> queryMap);
}
