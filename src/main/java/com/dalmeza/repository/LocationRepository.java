/*
 * Fetches every saved location of a user from the backend and writes each one into the local
 * user-location table before passing the list on. getUserLocations builds the request body and
 * maps the API Single through provideSaveManyFunction, which overrides the base class's method.
 * The inserts run inside that map when the response arrives, so a failed insert turns into an
 * error of the returned Single.
 */
package com.dalmeza.repository;

import android.app.Application;

import com.google.gson.JsonObject;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;
import com.dalmeza.logs.Log;
import com.dalmeza.model.UserLocation;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.List;

import javax.inject.Inject;

public class LocationRepository extends ModelRespository<UserLocation> {
    private static String TAG = "LocationRepository";
    /**
     * Public and static, and GoogleRepository imports it as its log prefix, so a reassignment
     * changes both classes' logs.
     */
    public static String APITAG = "LookingBusApi";
    // room
    private UserLocationDao userLocationDao;
    private final Application app;
    private final AppDb database;
    // api
    private final LookingBusApi api;

    @Inject
    LocationRepository(Application app,
                       LookingBusApi api,
                       AppDb database,
                       UserDao userDao,
                       UserLocationDao userLocationDao) {
        this.app = app;
        this.api = api;
        this.database = database;
        this.userLocationDao = userLocationDao;
    }

    /**
     * Request body: operation get, the user's key and type all; package-private, so only this
     * package can call it.
     */
    Single<List<UserLocation>> getUserLocations(String userKey) {

        JsonObject params = new JsonObject();
        params.addProperty("operation","get");
        params.addProperty("user_key", userKey);
        params.addProperty("type", "all");
        Log.d(5, APITAG, APITAG+"Request:"+params);

        Single<List<UserLocation>> observable = api.getUserLocations(params).map(provideSaveManyFunction())
                ;
        Log.d(5, APITAG, APITAG+ "Response:"+ observable);

        return observable;
    }

    @Override
    protected Function<List<UserLocation>, List<UserLocation>> provideSaveManyFunction() {
        // Inserts one row per location in list order and returns the same list; an empty list
        // inserts nothing.
        return results -> {
            for (UserLocation userLocation : results) {
                this.userLocationDao.insert(userLocation);
            }
            return results;
        };
    }
}
