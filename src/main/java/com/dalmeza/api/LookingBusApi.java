/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, each call returning an RxJava
 * Single that emits one converted response or an error. Most requests send a Gson JsonObject built
 * by the caller as the JSON body, so the field names each endpoint expects are set at the call
 * site, not here. Responses are converted to User, UserLocation lists, Gson trees, or a raw
 * ResponseBody. Paths without a leading slash are appended to the base URL's path; the ones with a
 * slash resolve from the host root.
 */
package com.dalmeza.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalmeza.model.User;
import com.dalmeza.model.UserLocation;

import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface LookingBusApi {
    @POST("api/seeingBus/login")
    Single<User> signIn(@Body JsonObject data);

    @POST("api/seeingBus/guest_login")
    Single<User> guestSignIn(@Body JsonObject data);

    @POST("api/seeingBus/google_login")
    Single<User> googlesignIn(@Body JsonObject data);

    @Multipart
    @POST("api/seeingBus/upload_picture/{user_key}")
    Single<JsonObject> uploadPicture(@Path("user_key") String user_key, @Part MultipartBody.Part picture_file);

    @POST("api/seeingBus/guest_logout")
    Single<JsonObject> guestLogOut(@Body JsonObject data);

    @POST("api/seeingBus/userinfo")
    Single<User> getUserInfo(@Body JsonObject data);

    /**
     * The User object is serialized as the body; the reply stays an unparsed ResponseBody, which
     * the caller has to read or close.
     */
    @POST("api/seeingBus/user_edit")
    Single<ResponseBody> updateUser(@Body User data);

    /**
     * The leading slash makes Retrofit drop any path in the base URL, unlike the relative
     * "api/..." paths; the same applies to every other endpoint starting with "/".
     */
    @POST("/api/seeingBus/get_user_settings")
    Single<JsonObject> getUserSettings(@Body JsonObject data);

    @POST("/api/seeingBus/check_status")
    Single<JsonObject> checkReservationStatus(@Body JsonObject data);

    @POST("api/seeingBus/signup")
    Single<ResponseBody> signUp(@Body User data);

    @POST("api/lookingbus/reservations/get")
    Single<JsonObject> getReservations(@Body JsonObject json);

    @POST("api/lookingbus/vehicles/getvehicle")
    Single<JsonObject> getBusLocation(@Body JsonObject json);

    /**
     * Unlike most calls here, the converter expects a top-level JSON array in the reply.
     */
    @POST("api/lookingbus/reservations/add")
    Single<JsonArray> addReservation(@Body JsonObject json);

    @POST("api/seeingBus/update_bus_id")
    Single<JsonObject> updateBusId(@Body JsonObject json);

    @POST("api/LookingBus/verifysignup")
    Single<ResponseBody> verifySignUp(@Body JsonObject data);

    @POST("api/seeingBus/get_trip_from_transit")
    Single<JsonObject> getTripFromTransit(@Body JsonObject data);

    /**
     * The reply is converted straight into a list of UserLocation objects.
     */
    @POST("api/lookingbus/places/getuserplaces")
    Single<List<UserLocation>> getUserLocations(@Body JsonObject data);

    @POST("/api/lookingbus/places/add")
    Single<JsonObject> addUserLocation(@Body JsonObject data);

    @POST("/api/lookingbus/places/update")
    Single<JsonObject> updateUserLocation(@Body JsonObject data);

    @POST("/api/lookingbus/places/delete")
    Single<JsonObject> deleteUserLocation(@Body JsonObject data);

    @POST("api/lookingbus/feedback/add")
    Single<JsonObject> sendFeedBack(@Body JsonObject data);

    @POST("api/lookingbus/reservation/delete")
    Single<JsonObject> deleteReservations(@Body JsonObject data);

    @POST("api/lookingbus/reservations/updatestatus")
    Single<JsonObject> updateCommuterStatus(@Body JsonObject data);

    @POST("/api/seeingBus/check_app_version")
    Single<JsonObject> checkAppVersion(@Body JsonObject data);
}
