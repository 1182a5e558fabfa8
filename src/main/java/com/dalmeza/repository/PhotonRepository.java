/*
 * Looks up places for a text query near a given position through the injected PhotonApi. Each call
 * to search builds its own request map, logs it, and returns the single JSON response as a
 * Flowable subscribed on the RxJava io scheduler; the API instance is the only state shared
 * between calls.
 */
package com.dalmeza.repository;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dalmeza.api.PhotonApi;
import com.dalmeza.logs.Log;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit2.HttpException;

public class PhotonRepository {

	private final PhotonApi api;

	public static String APITAG = "PhotonApi";


	@Inject
	PhotonRepository(PhotonApi api) {
		this.api = api;
	}



	/**
	 * Sends the query with fixed language en and a limit of 5, plus the coordinates as decimal
	 * strings, so latitude 40.42 becomes lat "40.42". A null loc throws here, before any request
	 * is made.
	 */
	public Flowable<JsonObject> search(String query, LatLng loc) {

		Map<String, String> args = new HashMap<>();
		args.put("q", query);
		args.put("lang", "en");
		args.put("limit", "5");
		args.put("lat", Double.toString(loc.latitude));
		args.put("lon", Double.toString(loc.longitude));
		Log.d(5,"Request", APITAG +"  Request" + args);

		// concatDelayError over a one-item list turns the Maybe into a Flowable that emits at most
		// one JsonObject and then completes or errors.
		return Maybe.concatDelayError(Collections.singletonList(api.search(args)
                .onErrorResumeNext(e -> {
                    e.printStackTrace();
                    int code = e instanceof HttpException ? ((HttpException) e).code() : -1;
                        Log.d(5,"Response", APITAG +"  response" + code);

                    return Single.error(e);
                }).toMaybe()))
                .subscribeOn(Schedulers.io());
	}
}
