/*
 * Runs one GET search that takes every query parameter from the caller's map and returns raw JSON.
 */
package com.dalmeza.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PhotonApi {
    @GET("api/")
    Single<JsonObject> search(@QueryMap Map<String, String> queryMap);
}
