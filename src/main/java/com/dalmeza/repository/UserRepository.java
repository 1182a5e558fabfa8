/*
 * Manages the user's session and account data by pairing calls on an injected REST API with reads
 * and writes on local DAOs, covering sign-in, profile, saved places, recent searches,
 * reservations, stops, feedback and bus location. Each sign-in method saves its login request and
 * a login type (1 guest, 2 Google, 3 password) to preferences. updateCurrent then stores the
 * returned user key and token, which most later requests read back through getUserKey and
 * getToken. When a request fails with HTTP 401, several methods call reLogin, which replays the
 * stored login to get a fresh token and retries once. Read methods usually emit the local copy
 * first and the remote result second through Maybe.concatDelayError on the io scheduler.
 */
package com.dalmeza.repository;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.work.WorkManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalmeza.Authentication.AccountGeneral;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.common.ReservationDao;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Event;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Step;
import com.dalmeza.model.Stop;
import com.dalmeza.model.Transit;
import com.dalmeza.model.User;
import com.dalmeza.model.UserLocation;
import com.dalmeza.model.Walking;
import com.dalmeza.services.reminder.AlarmScheduler;
import com.dalmeza.services.reminder.ReminderAlarmService;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.worker.CleanupWorker;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Session state lives partly in static fields, so every instance and every caller shares the last
 * key, token and login type read or set here.
 */
public class UserRepository extends ModelRespository<User> {

    private static final String TAG = UserRepository.class.getSimpleName();
    private static final String CAPTCHA = "seeingbus_android";
    /**
     * Holds the last login request given to googlesignIn, signIn or guestSignIn; each of them
     * overwrites it.
     */
    private static JsonObject jsonLoginObject;
    /**
     * Overwritten from preferences on every getUserKey call, so it reflects the most recent read
     * rather than a value cached at sign-in.
     */
    public static String userKey;
    /**
     * Overwritten from preferences on every getToken call; after a reLogin completes, the next
     * getToken returns the new token.
     */
    public static String token;
    /**
     * Set to 1 by guestSignIn, 2 by googlesignIn and 3 by signIn, and reloaded from preferences at
     * the start of reLogin to choose which of these to replay.
     */
    public static int loginType;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private static final String LOGINTYPE = "";
    private static final String PREFS = "prefs";
    private static final String USER_KEY = "user_key";
    private static final String TOKEN = "token";
    private static final String JSONOBJECT = "json";
    /** The app's own account, whose password re-login reads back. */
    private static final Account ACCOUNT = new Account(AccountGeneral.ACCOUNT_NAME, AccountGeneral.ACCOUNT_TYPE);
    private final LookingBusApi api;
    private final Application app;
    private final AppDb database;
    private final UserDao userDao;
    private final UserLocationDao userLocationDao;
    private final ReservationDao reservationDao;

    @Inject
    UserRepository(Application app, LookingBusApi api, AppDb database, UserDao dao,
                   UserLocationDao userLocationDao, ReservationDao reservationDao) {
        // All collaborators are injected; the DAOs are used directly on whatever thread the
        // surrounding Rx chain runs on.
        this.app = app;
        this.api = api;
        this.database = database;
        this.userDao = dao;
        this.userLocationDao = userLocationDao;
        this.reservationDao = reservationDao;
    }

    /**
     * Signed-in means only that a user key is present in the preferences; the token is not
     * checked, and clearUser removing the key makes this return false.
     */
    public boolean isSignedIn() {
        boolean response = getUserKey() != null;
        Log.d(5, "IsSignedInChecking", LocationRepository.APITAG + "  is signed in response" + response);
        return response;
    }

    private String getUserKey() {
        // Reads the preferences on each call instead of keeping a cached value, so a key written
        // by updateCurrent is seen at once; null when nobody has signed in.
        userKey = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(USER_KEY, null);
        Log.d(5, "Response", LocationRepository.APITAG + "  respone : " + userKey);
        return userKey;
    }

    private String getToken() {
        // Null until updateCurrent has stored a token; the request bodies below then carry a null
        // token value.
        token = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(TOKEN, null);
        Log.d(5, "Response", LocationRepository.APITAG + "  token present : " + (token != null));
        return token;
    }

    /**
     * The request body is built when getUser is called, so it carries the key and token present at
     * that moment, not at subscription.
     */
    public Flowable<User> getUser() {
        JsonObject object = new JsonObject();
        object.addProperty("user_key", getUserKey());
        object.addProperty("token", getToken());
        Log.d(5, "Request", LocationRepository.APITAG + "  Request" + object);
        // Maybe.fromCallable completes empty when the DAO returns null, so an unknown user key
        // yields only the remote emission.
        Maybe<User> localUser = Maybe.fromCallable(() -> userDao.load(getUserKey()));
        // On 401 the stored login is replayed and its user becomes the remote emission; other
        // errors pass through.
        Maybe<User> remoteUser = api.getUserInfo(object)
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    int code = throwable instanceof HttpException ?
                            ((HttpException) throwable).code() : -1;
                    // reLogin saves and stores the user itself (updateCurrent); saving again here ran on the main thread
                    return code == 401 ? reLogin() : Single.error(throwable);
                })
                .toMaybe();

        // Emits the cached user first, then the server's; concatDelayError lets the cached user
        // arrive even if the remote call fails, signalling that error only at the end.
        return Maybe.concatDelayError(Arrays.asList(localUser, remoteUser))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The username is lowercased before sending; the server's response is discarded and the
     * locally built User, with its password set, is emitted on success.
     */
    public Single<User> signUp(String userName, String firstName, String lastName, String email, String condition, String password) {
        User user = new User("", "", userName.toLowerCase(), firstName, lastName, email, condition, "");
        user.setPassword(password);

        return api.signUp(user)
                .map(response -> user);
    }

    /**
     * Sends the verification code together with all sign-up fields, then signs in with a request
     * built from the same User (its username lowercased) so the caller receives a stored session.
     */
    public Single<User> verifySignup(String userName, String firstName, String lastName, String email, String condition,
                                     String password, String code) {
        JsonObject object = new JsonObject();
        object.addProperty("username", userName);
        object.addProperty("first", firstName);
        object.addProperty("last", lastName);
        object.addProperty("email", email);
        object.addProperty("condition", condition);
        object.addProperty("password", password);
        object.addProperty("code", code);
        // The fixed CAPTCHA value is sent with each verification, password sign-in and guest
        // sign-in request.
        object.addProperty("captcha", CAPTCHA);
        User user = new User("", "", userName.toLowerCase(), firstName, lastName, email, condition, "");
        user.setPassword(password);

        return api.verifySignUp(object)
                .flatMap(response -> signIn(user.userSignInRequest()));
    }

    /**
     * Stores the whole request and login type 2 so reLogin can replay it unchanged; unlike the
     * other two sign-ins, no captcha field is added.
     */
    public Single<User> googlesignIn(JsonObject object) {
        loginType = 2;
        UserRepository.jsonLoginObject = object;
        SharedPrefUtil.setUserObject(app, object.toString());
        SharedPrefUtil.setUserLoginType(app, String.valueOf(loginType));
        JsonObject object1 = new JsonObject();
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Resquest" + object1);
        Single<User> user = api.googlesignIn(object);
        // Preferences are updated when this method is called, before the returned Single is
        // subscribed or the server answers.
        SharedPrefUtil.setGuestId(app, false);
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Response: " + user);
        return updateCurrent(user);
    }

    /**
     * The incoming object must contain a "password" string; the copy without it goes to
     * preferences and the password itself goes to the account store.
     */
    public Single<User> signIn(JsonObject object) {
        UserRepository.jsonLoginObject = object;
        loginType = 3;
        // reLogin reads the password back from the account store; the preferences keep the rest
        JsonObject stored = object.deepCopy();
        // Creating the account first lets setPassword attach the password to it; if the account
        // already exists, the password is simply replaced.
        AccountManager.get(app).addAccountExplicitly(ACCOUNT, null, null);
        AccountManager.get(app).setPassword(ACCOUNT, stored.remove("password").getAsString());
        // Stored before the captcha is added below, so the saved object holds only the login
        // fields and reLogin's signIn call adds the captcha again.
        SharedPrefUtil.setUserObject(app, stored.toString());
        SharedPrefUtil.setUserLoginType(app, String.valueOf(loginType));
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request: sign in");
        // The original object still carries the password, so the server receives the full
        // credentials plus the captcha.
        object.addProperty("captcha", CAPTCHA);
        Single<User> user = api.signIn(object);
        SharedPrefUtil.setGuestId(app, false);
        return updateCurrent(user);
    }

    /**
     * Guest sign-in: login type 1 and the request are stored so reLogin can repeat it, and the
     * guest flag is set to true before the request runs.
     */
    public Single<User> guestSignIn(JsonObject object) {
        UserRepository.jsonLoginObject = object;
        loginType = 1;
        SharedPrefUtil.setUserLoginType(app, String.valueOf(1));
        // The stored copy is taken before the captcha line below, so it lacks that field;
        // replaying through this method adds it again.
        SharedPrefUtil.setUserObject(app, object.toString());
        object.addProperty("captcha", CAPTCHA);
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request : " + object);

        Single<User> user = api.guestSignIn(object);
        SharedPrefUtil.setGuestId(app, true);
        return updateCurrent(user);
    }

    /**
     * Every sign-in and profile update goes through here: the user is passed through the base
     * class save function, then on success its key and token are written to preferences for all
     * later requests.
     */
    private Single<User> updateCurrent(Single<User> request) {
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  request: " + request);
        // The save and the preference write run on the io thread; observeOn moves the final
        // emission to the main thread for UI callers.
        Single<User> remote = request.map(getSaveFunction())
                .subscribeOn(Schedulers.io())
                .doOnSuccess(user -> app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                        .edit()
                        .putString(USER_KEY, user.getUserKey())
                        .putString(TOKEN, user.getToken())
                        .apply())
                .observeOn(AndroidSchedulers.mainThread());

        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "Response" + remote.toString());
        return remote;
    }

    /**
     * Clears the local tables and then the stored user; WorkManager jobs tagged for cleanup are
     * cancelled only after that succeeds.
     */
    public Single<Boolean> signOut() {
        Single<Boolean> local = database.clearTables()
                .flatMap(success -> clearUser());
        // The user key and login type are read when signOut is called, before the returned Single
        // runs clearUser and removes them.
        JsonObject object = new JsonObject();
        object.addProperty("user_key", getUserKey());
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request: " + object);
        // Guests are also logged out on the server; that call is started at once, independent of
        // subscription to the result, and its outcome is ignored.
        if (Integer.parseInt(SharedPrefUtil.getLogintype(app)) == 1) {
            api.guestLogOut(object)
                    .subscribe((response, throwable) -> {
                    });
        }
        Single<Boolean> remote = local.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(aBoolean -> WorkManager.getInstance()
                        .cancelAllWorkByTag(CleanupWorker.TAG));
        Log.d(5, "Response", LocationRepository.APITAG + "  Response:" + remote);
        return remote;
    }

    /**
     * Emits false when no user key is stored, leaving everything untouched; otherwise removes the
     * key, clears the shared preferences helper's data and the stored password, and emits true.
     */
    private Single<Boolean> clearUser() {
        if (getUserKey() == null) {
            return Single.just(false);
        }
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .remove(USER_KEY)
                .apply();
        SharedPrefUtil.clearPrefs(app);
        AccountManager.get(app).clearPassword(ACCOUNT);
        return Single.just(true);
    }

    /**
     * Missing or unrecognised files produce a success Event carrying a failure message, not an
     * error, so callers must read the message to tell the cases apart.
     */
    public Single<Event> uploadPhoto(User user) {
        MultipartBody.Part body = getBody(user.getImageUrl(), "photo-upload");

        if (body == null) {
            return Single.just(new Event<>(user, "Failed can't upload file"));
        }
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request: " + body);
        // The server returns the new picture link under "pic_link"; it replaces the local path on
        // the user before updateCurrent saves it.
        Single<User> imageObservable = api.uploadPicture(user.getUserKey(), body)
                .map(result -> {
                    String imageUrl = result.get("pic_link")
                            .getAsString();
                    user.setImageUrl(imageUrl);
                    return user;
                });
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Response: " + user);
        Single<User> imageUpdated = updateCurrent(imageObservable);

        return imageUpdated.map(response -> new Event<>(response,
                "Picture upload successful"));
    }

    /**
     * Returns null unless the file exists and its extension maps to a known MIME type; for example
     * a path ending in ".png" resolves to "image/png" and is sent under the given form field name
     * with the file's own name.
     */
    private MultipartBody.Part getBody(String path, String variableName) {
        File file = new File(path);

        if (!file.exists()) {
            return null;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        if (extension == null) {
            return null;
        }

        String mimeType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(extension);

        if (mimeType == null) {
            return null;
        }

        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        return MultipartBody.Part.createFormData(variableName,
                file.getName(), requestFile);
    }

    /**
     * Emits the user as sent once the server accepts it; the response body is not used, and
     * updateCurrent saves that user and its key and token.
     */
    public Single<User> update(User user) {
        Single<User> result = api.updateUser(user)
                .map(response -> user);

        return updateCurrent(result);
    }

    /**
     * Wraps update's result in an Event with a fixed success message; errors from update propagate
     * unchanged.
     */
    public Single<Event> updateUser(User user) {
        return update(user).map(currentUser -> new Event<>(currentUser, "User upload successful"));
    }

    @Override
    protected Function<List<User>, List<User>> provideSaveManyFunction() {
        return users -> {
            for (User user : users) {
                userDao.insert(user);
            }

            return users;
        };
    }

    /**
     * Only locally saved places are checked; no server call is made. If the DAO's Maybe completes
     * empty, toSingle signals NoSuchElementException.
     */
    public Single<Pair<String, Boolean>> checkForDuplicates(UserLocation userLocation) {
        Maybe<List<UserLocation>> locationsSaved = userLocationDao.load();
        return locationsSaved.toSingle()
                .map(userLocations -> {
                    boolean isAddressSame = false;
                    boolean isNameSame = false;
                    for (UserLocation location : userLocations) {
                        // The place being edited is not a duplicate of itself.
                        if (location.getPlaceId() == userLocation.getPlaceId()) continue;
                        // Both flags are reassigned on every pass, but the loop stops at the first
                        // place that shares an address or a name, so the flags describe that place
                        // only.
                        isAddressSame = location.getAddress().equals(userLocation.getAddress());
                        isNameSame = location.getName().equals(userLocation.getName());
                        if (isAddressSame || isNameSame) {
                            break;
                        }
                    }
                    // An address match takes precedence: a place matching both address and name
                    // reports the address message. No match yields an empty message with true.
                    if (isAddressSame || isNameSame) {
                        String error = "Sorry, an error occurred";
                        if (isAddressSame) {
                            error = "Sorry, this address has already been saved";
                        } else if (isNameSame) {
                            error = "Sorry, this name has already been saved";
                        }
                        return new Pair<>(error, false);
                    } else {
                        return new Pair<>("", true);
                    }
                });
    }

    /**
     * A 401 triggers one re-login followed by a single retry; the internal method reads the key
     * and token again, so the retry carries the refreshed token.
     */
    public Single<UserLocation> addUserLocations(UserLocation userLocation) {
        return addUserLocationInternal(userLocation)
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    int code = throwable instanceof HttpException ?
                            ((HttpException) throwable).code() : -1;

                    return code == 401
                            ? reLogin().flatMap(user ->
                            addUserLocationInternal(userLocation))
                            : Single.error(throwable);
                });
    }

    /**
     * Same 401 handling as addUserLocations: re-login, then one retry with freshly read
     * credentials.
     */
    public Single<UserLocation> editUserLocation(UserLocation userLocation) {
        return editUserLocationInternal(userLocation)
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    int code = throwable instanceof HttpException ?
                            ((HttpException) throwable).code() : -1;
                    return code == 401
                            ? reLogin().flatMap(user ->
                            editUserLocationInternal(userLocation))
                            : Single.error(throwable);
                });
    }

    /**
     * The user key is captured before the request and also written onto the stored location, so
     * the local row belongs to the user who made the request.
     */
    private Single<UserLocation> addUserLocationInternal(UserLocation userLocation) {
        String userKey = getUserKey();
        JsonObject placeRequest = new JsonObject();
        placeRequest.addProperty("user_key", userKey);
        placeRequest.addProperty("token", getToken());
        placeRequest.addProperty("address_type", userLocation.getAddressType());
        placeRequest.addProperty("address", userLocation.getAddress());
        placeRequest.addProperty("name", userLocation.getName());
        placeRequest.addProperty("lat", userLocation.getLatLng().latitude);
        placeRequest.addProperty("lon", userLocation.getLatLng().longitude);
        return api.addUserLocation(placeRequest)
                .map(response -> {
                    try {
                        // The new place ID is the key of the response's first entry; a response
                        // like {"57": ...} gives ID 57.
                        int placeId = Integer.parseInt(
                                response.entrySet()
                                        .iterator()
                                        .next()
                                        .getKey());
                        userLocation.setPlaceId(placeId);
                        userLocation.setUserKey(userKey);
                        userLocationDao.insert(userLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return userLocation;
                });
    }

    /**
     * Unlike adding, the place fields are nested under "place", with the user key, token and
     * place_id at the top level.
     */
    private Single<UserLocation> editUserLocationInternal(UserLocation userLocation) {
        String userKey = getUserKey();
        JsonObject placeRequest = new JsonObject();
        placeRequest.addProperty("address_type", userLocation.getAddressType());
        placeRequest.addProperty("address", userLocation.getAddress());
        placeRequest.addProperty("name", userLocation.getName());
        placeRequest.addProperty("lat", userLocation.getLatLng().latitude);
        placeRequest.addProperty("lon", userLocation.getLatLng().longitude);
        JsonObject placeParam = new JsonObject();
        placeParam.addProperty("user_key", userKey);
        placeParam.addProperty("token", getToken());
        placeParam.addProperty("place_id", userLocation.getPlaceId());
        placeParam.add("place", placeRequest);
        return api.updateUserLocation(placeParam)
                .map(response -> {
                    try {
                        int placeId = Integer.parseInt(
                                response.entrySet()
                                        .iterator()
                                        .next()
                                        .getKey());
                        userLocation.setPlaceId(placeId);
                        userLocation.setUserKey(userKey);
                        // The DAO insert is used for both new and edited places; the edited
                        // location is saved with the ID taken from the response's first key.
                        userLocationDao.insert(userLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return userLocation;
                });
    }

    /**
     * Sends only the address type for the place, and locally keeps the row with its address
     * cleared instead of deleting it.
     */
    public Single<String> clearUserHomeOrWork(UserLocation userLocation) {
        String userKey = getUserKey();
        JsonObject placeRequest = new JsonObject();
        placeRequest.addProperty("address_type", userLocation.getAddressType());
        JsonObject placeParam = new JsonObject();
        placeParam.addProperty("user_key", userKey);
        placeParam.addProperty("token", getToken());
        placeParam.addProperty("place_id", userLocation.getPlaceId());
        placeParam.add("place", placeRequest);
        return api.updateUserLocation(placeParam)
                .map(response -> {
                    try {
                        userLocation.setUserKey(userKey);
                        userLocation.setAddress("");
                        userLocationDao.insert(userLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The fixed string is emitted whenever the server call succeeds, even if the
                    // local write above threw and was swallowed.
                    return "Deleted";
                });
    }

    /**
     * Emits the saved places first and then the server's list; the server list replaces every
     * local row before it is emitted.
     */
    public Flowable<List<UserLocation>> getUserLocations() {
        String userKey = getUserKey();
        String token = getToken();
        JsonObject object = new JsonObject();
        object.addProperty("user_key", userKey);
        object.addProperty("token", token);
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request: " + object);
        Maybe<List<UserLocation>> savedLocations = userLocationDao.load();
        Maybe<List<UserLocation>> remoteLocations = api.getUserLocations(object)
                .map(saveLocations())
                .toMaybe();

        return Maybe.concatDelayError(Arrays.asList(savedLocations, remoteLocations))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The local row is deleted as soon as a response arrives, before the status is read, so a
     * response without the expected shape still removes it locally and then errors.
     */
    public Single<String> deleteUserLocation(UserLocation userLocation) {
        String userKey = getUserKey();
        JsonObject placeParam = new JsonObject();
        placeParam.addProperty("user_key", userKey);
        placeParam.addProperty("token", getToken());
        placeParam.addProperty("place_id", userLocation.getPlaceId());
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "Request:" + placeParam);
        return api.deleteUserLocation(placeParam)
                .map(response -> {
                    userLocationDao.deleteUserLocation(userLocation);
                    // The status is the "status" field of the object held in the response's first
                    // entry.
                    String status = response.entrySet()
                            .iterator()
                            .next()
                            .getValue()
                            .getAsJsonObject()
                            .get("status")
                            .getAsString();
                    Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Response" + status);
                    return status;
                });
    }

    /**
     * Reads local recent searches only; nothing here fetches them from the server.
     */
    public Flowable<List<RecentSearch>> getRecentSearches() {
        return userLocationDao.loadRecentSearches()
                .toFlowable()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Fire-and-forget insert on the io thread; both the new row ID and any error are ignored.
     */
    public void saveRecentSearch(RecentSearch recentSearch) {
        Flowable.fromCallable(() -> userLocationDao.insertRecentSearch(recentSearch))
                .subscribeOn(Schedulers.io())
                .subscribe(id ->
                        {
                        },
                        throwable ->
                        {
                        });
    }

    /**
     * Deletes all saved places before inserting the server's list, so places present only locally
     * are dropped.
     */
    private Function<List<UserLocation>, List<UserLocation>> saveLocations() {
        return locations -> {
            userLocationDao.deleteUserLocations();
            userLocationDao.insertList(locations);

            return locations;
        };
    }

    /**
     * On success the new status is saved on the transit locally; on 401 the request is rebuilt
     * after re-login and sent once more.
     */
    public Single<JsonObject> updateReservationStatus(Transit transit, String status) {
        Single<JsonObject> remote = api.updateCommuterStatus(updateStatusRequest(Integer.toString(transit.getReservationId()),
                status))
                .map(response -> {
                    transit.setStatus(status);
                    reservationDao.insertTransit(transit);
                    Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  response" + response);
                    return response;
                })
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    try {
                        // The cast throws for errors that are not HTTP errors; that exception is
                        // caught below, so every failure other than 401 ends as an empty
                        // JsonObject rather than an error.
                        int code = ((HttpException) throwable).code();
                        if (code == 401) {
                            return reLogin().flatMap(user -> api.updateCommuterStatus(updateStatusRequest(
                                    Integer.toString(transit.getReservationId()), status)))
                                    .map(response -> {
                                        transit.setStatus(status);
                                        reservationDao.insertTransit(transit);
                                        return response;
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Callers see success with an empty object for these failures, and the local
                    // transit keeps its old status.
                    return Single.just(new JsonObject());
                });


        return remote;
    }

    /**
     * "n/a" is sent as reservation ID 0, e.g. "n/a" -> 0 and "123" -> 123; any other non-numeric
     * ID throws NumberFormatException.
     */
    private JsonObject updateStatusRequest(String reservationId, String status) {
        JsonObject statusType = new JsonObject();
        statusType.addProperty("reservation_id", Integer.parseInt(reservationId.equals("n/a")
                ? "0" : reservationId));
        statusType.addProperty("status", status);
        statusType.addProperty("user_key", getUserKey());
        statusType.addProperty("token", getToken());
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request: " + statusType);
        return statusType;
    }

    /**
     * After the server creates the reservation, the direction's steps are split into transits and
     * walks numbered in order, a reminder alarm may be scheduled, and everything is saved locally.
     */
    public Single<Reservation> addReservation(GoogleDirection googleDirection) {
        Single<Reservation> result = api.addReservation(googleDirection.addReservationRequest(getUserKey(),
                getToken()))
                .map(response -> {
                    Reservation reservation = Reservation.ListTypeAdapter.parseReservation(response);
                    List<Transit> transitList = new ArrayList<>();
                    List<Walking> walkingList = new ArrayList<>();
                    int stepNo = 0;
                    // Step numbers count across both kinds, so steps walk, bus, walk get 0, 1 and
                    // 2 regardless of type.
                    for (Step step : googleDirection.getSteps()) {
                        if (step instanceof Transit) {
                            Log.d("UserRepo", "showDirectionDetails addReservation in step: ");
                            Transit transit = ((Transit) step);
                            transit.setStepNo(stepNo);
                            transit.setReservationId(reservation.getReservationId());
                            transitList.add(transit);
                        } else {
                            Walking walking = ((Walking) step);
                            walking.setStepNo(stepNo);
                            walking.setReservationId(reservation.getReservationId());
                            walkingList.add(walking);
                        }
                        ++stepNo;
                    }
                    // remind 30, 3 or 1 minutes before departure, depending on the time left
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMdd HH:mm",
                            Locale.US);
                    // The departure time must match "yyyyMMdd HH:mm"; a parse failure fails the
                    // Single, and nothing after this point is saved.
                    Date date = dateFormat.parse(googleDirection.getDepartureTime());
                    long dateMillis = date.getTime();
                    long dateDiff = dateMillis - (Calendar.getInstance().getTimeInMillis());
                    String reminderTime;
                    // Example: departure 45 minutes away gives dateDiff 2,700,000 ms, at least
                    // 1,800,000, so the alarm is set 30 minutes before departure; 10 minutes away
                    // picks the 3-minute reminder, 2 minutes away the 1-minute one.
                    if (dateDiff >= 30 * 60 * 1000) {
                        dateMillis = dateMillis - 30 * 60 * 1000;
                        reminderTime = ReminderAlarmService.ACTION_IN_FUTURE;
                    } else if (dateDiff >= 3 * 60 * 1000) {
                        dateMillis = dateMillis - 3 * 60 * 1000;
                        reminderTime = ReminderAlarmService.ACTION_IN_THREE;
                    } else if (dateDiff >= 60 * 1000) {
                        dateMillis = dateMillis - 60 * 1000;
                        reminderTime = ReminderAlarmService.ACTION_IN_ONE;
                    } else {
                        reminderTime = "";
                    }

                    // An unchanged dateMillis means less than a minute remains or departure has
                    // passed; then no alarm is set and the reservation is marked active at once.
                    if (dateMillis != date.getTime()) {
                        // The notification text is the destination address up to its first comma.
                        String notification = googleDirection.getDestAddress().split(",")[0];
                        AlarmScheduler.scheduleAlarm(ReminderAlarmService
                                        .getReminderSoon(app, dateMillis, reservation.getReservationId(), notification,
                                                reminderTime),
                                app, dateMillis);
                    } else {
                        reservation.setStatus(Transit.ACTIVE);
                    }

                    reservation.transits = transitList;
                    reservation.walkingList = walkingList;
                    // The reservation row is inserted before its transits and walks, which carry
                    // its reservation ID.
                    reservationDao.insertReservation(reservation);
                    reservationDao.insertTransits(transitList);
                    reservationDao.insertWalks(walkingList);
                    return reservation;
                });
        return result;
    }

    /**
     * Combines the stored reservation with its stored transits and walks. zip emits only when all
     * three produce a value, so a missing reservation row results in no emission.
     */
    public Flowable<Reservation> getReservation(int reservationId) {
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Request" + reservationId);
        Flowable<Reservation> localReservation = reservationDao.loadReservation(reservationId).toFlowable();
        Flowable<List<Transit>> transits = getTransit(reservationId);
        Flowable<List<Walking>> walking = getWalkingList(reservationId);
        return Flowable.zip(localReservation, transits, walking, (reservation, transitList, walkingList) -> {
            reservation.transits = transitList;
            reservation.walkingList = walkingList;
            return reservation;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Replays the login recorded by the last sign-in of the stored type and returns that sign-in's
     * Single, whose success stores a new key and token; callers retry after it, and getToken then
     * reads the new token.
     */
    public Single<User> reLogin() {
        Single<User> data = null;
        loginType = Integer.parseInt(SharedPrefUtil.getLogintype(app));
        JSONObject jsonObject = null;
        try {
            String userObject = SharedPrefUtil.getUserobject(app);
            jsonObject = new JSONObject(userObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Gson's JsonObject is rebuilt from the org.json text so the stored request can be passed
        // straight to the sign-in methods.
        JsonObject json = (JsonObject) new JsonParser().parse(jsonObject.toString());

        // Only types 1, 2 and 3 are handled; for any other stored type no request is built.
        if (loginType == 1) {
            data = guestSignIn(json);
        } else if (loginType == 2) {
            data = googlesignIn(json);
        } else if (loginType == 3) {
            // a sign-in stored by an older version still holds its password
            if (!json.has("password")) {
                json.addProperty("password", AccountManager.get(app)
                        .getPassword(ACCOUNT));
            }
            // signIn moves the password back into the account store and saves the rest again, so
            // each re-login leaves the stored login as it found it.
            data = signIn(json);
        }
        return data;
    }

    /**
     * Wraps the local transits of one reservation as a Flowable; with a single source,
     * concatDelayError acts as a plain Maybe-to-Flowable conversion.
     */
    private Flowable<List<Transit>> getTransit(int reservationId) {
        Maybe<List<Transit>> localTransit = reservationDao.loadTransits(reservationId)
                .map(transits -> transits);
        return Maybe.concatDelayError(Collections.singletonList(localTransit))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Local walks of one reservation, converted to a Flowable the same way as getTransit.
     */
    private Flowable<List<Walking>> getWalkingList(int reservationId) {
        Maybe<List<Walking>> localWalk = reservationDao.loadWalks(reservationId)
                .map(walkings -> walkings);
        return Maybe.concatDelayError(Collections.singletonList(localWalk))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits the locally stored reservations first, then the server's list; the server list is
     * parsed but not written locally here.
     */
    public Flowable<List<Reservation>> getReservations() {
        Maybe<List<Reservation>> local = reservationDao.loadReservations(0L)
                .map(reservationList -> {
                    for (Reservation reservation : reservationList) {
                        // Each reservation's steps are rebuilt from its stored JSON group, since
                        // the local rows alone do not carry them.
                        parseJsonGroup(reservation);
                    }
                    Log.d(5, TAG, LocationRepository.APITAG + "  Response" + reservationList.toString());
                    return reservationList;
                });
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_key", getUserKey());
        jsonObject.addProperty("op", "get");
        jsonObject.addProperty("token", getToken());
        Log.d(5, TAG, LocationRepository.APITAG + "  request" + jsonObject);
        Maybe<List<Reservation>> remote = api.getReservations(jsonObject).map(response -> {
            // The list is presized to the array length only as a capacity hint; an absent
            // "reservations" array makes this throw and the remote emission fails.
            List<Reservation> reservations = new ArrayList<>(response
                    .getAsJsonArray("reservations")
                    .size());
            for (JsonElement element : response.getAsJsonArray("reservations")) {
                Reservation reservation = Reservation.ListTypeAdapter.parseReservation(element);
                parseJsonGroup(reservation);
                reservations.add(reservation);
            }
            Log.d(5, TAG, LocationRepository.APITAG + "  Response" + reservations.toString());
            return reservations;
        }).toMaybe();

        return Maybe.concatDelayError(Arrays.asList(local, remote))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Rebuilds the reservation's transit and walk lists from its stored JSON group, overwriting
     * whatever lists it held; a group that is not a JSON object throws.
     */
    private void parseJsonGroup(Reservation reservation) {
        List<Transit> transitList = new ArrayList<>();
        List<Walking> walkingList = new ArrayList<>();
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(reservation.getJsonGroup())
                .getAsJsonObject();
        GoogleDirection googleDirection = GoogleDirection.ListTypeAdapter.parseGoogleDirection(obj);
        for (Step step : googleDirection.getSteps()) {
            if (step instanceof Transit) {
                Transit transit = ((Transit) step);
                // Each transit is tied to this reservation and its direction, and takes the
                // reservation's status, so all transits share one status.
                transit.setReservationId(reservation.getReservationId());
                transit.setDirectionId(googleDirection.getUniqueId());
                transit.setOrgName(transit.getOrgName());
                transit.setDestName(transit.getDestName());
                transit.setOrgLatLng(transit.getOrgLatLng());
                transit.setDestLatLng(transit.getDestLatLng());
                transit.setEstDepartureTime(transit.getEstDepartureTime());
                transit.setEstArrivalTime(transit.getEstArrivalTime());
                transit.setStatus(reservation.getStatus());
                transit.setStepNo(step.getStepNo());
                transit.setRoute(transit.getRoute());
                transit.setRouteName(transit.getRouteName());
                transit.setVehicleId(transit.getVehicleId());
                transit.setNumOfStops(transit.getNumOfStops());
                transit.setPattern(transit.getPattern());
                transitList.add(transit);
            } else {
                // Non-transit steps are cast to Walking and only receive the reservation ID.
                Walking walking = ((Walking) step);
                walking.setReservationId(reservation.getReservationId());
                walkingList.add(walking);
            }
        }
        reservation.transits = transitList;
        reservation.walkingList = walkingList;
    }

    /**
     * Asks the server for the trip behind a transit and turns its "stops" array into Stop objects
     * in the given order; a response without "stops" yields an empty list.
     */
    public Flowable<List<Stop>> getTransitStops(Transit transit) {
        List<Stop> stopList = new ArrayList<>();
        Single<List<Stop>> remote = api.getTripFromTransit(transit.getMoreInfoRequest())
                .map(stopInfo -> {
                    if (stopInfo.has("stops")) {
                        JsonArray array = stopInfo.getAsJsonArray("stops");
                        for (JsonElement element : array) {
                            String name = element.getAsJsonObject()
                                    .get("name")
                                    .getAsString();
                            double lat = element.getAsJsonObject()
                                    .get("lat")
                                    .getAsDouble();
                            double lon = element.getAsJsonObject()
                                    .get("lon")
                                    .getAsDouble();
                            LatLng latLng = new LatLng(lat, lon);
                            Stop stop = new Stop(name, latLng);
                            // Each stop's ID comes from "stop_id"; a stop without it throws and
                            // fails the request.
                            stop.setId(element.getAsJsonObject()
                                    .get("stop_id")
                                    .getAsInt());
                            if (element.getAsJsonObject()
                                    .has("sensor")) {
                                stop.setSensor(element.getAsJsonObject()
                                        .get("sensor")
                                        .getAsString());
                            }
                            if (element.getAsJsonObject()
                                    .has("distance_from_start")) {
                                // The distance is applied only from the second stop on, so the
                                // first stop always keeps its default distance even when the
                                // server sends one.
                                if (stopList.size() > 0) {
                                    int distance = element.getAsJsonObject()
                                            .get("distance_from_start")
                                            .getAsInt();
                                    stop.setDistanceFromStart(distance);
                                }
                            }

                            stopList.add(stop);
                        }
                    }
                    return stopList;
                });
        return remote.toFlowable();
    }

    /**
     * The server delete runs first; the local row is removed only after it succeeds, through
     * andThen.
     */
    public Completable deleteReservation(Reservation reservation) {
        JsonObject object = new JsonObject();
        object.addProperty("user_key", getUserKey());
        object.addProperty("token", getToken());
        object.addProperty("op", "delete");
        object.addProperty("reservation_id", reservation.getReservationId());
        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "  Response" + object);

        String reservationId = Integer.toString(reservation.getReservationId());
        JsonArray tripIds = new JsonArray();
        String agency = null;
        // The agency sent is the last transit's agency; a reservation without transits sends a
        // null agency, which Gson stores as JsonNull.
        for (Transit transit : reservation.transits) {
            tripIds.add(Integer.toString(transit.getReservationId()));
            agency = transit.getAgency();
        }
        object.addProperty("agency", agency);

        Completable local = Completable.fromAction(() ->
                reservationDao.deleteReservation(reservation.getReservationId()));

        Completable remote = api.deleteReservations(object).onErrorResumeNext(throwable -> {
            throwable.printStackTrace();
            int code = throwable instanceof HttpException ?
                    ((HttpException) throwable).code() : -1;

            // After a 401 the token in the already built request is replaced with the refreshed
            // one before the single retry; the user key is kept.
            if (code == 401) {
                return reLogin().flatMap(user -> {
                    object.addProperty("token", getToken());
                    return api.deleteReservations(object);
                });
            }

            return Single.error(throwable);
        }).toCompletable().andThen(local);
        Log.d(5, TAG, LocationRepository.APITAG + "  Response " + remote);
        return remote;
    }

    /**
     * Sends the transit's route, trip, stops, reservation ID and estimated departure to the
     * server; there is no local write and no 401 retry here.
     */
    public Single<JsonObject> updateBusId(Transit transit) {

        JsonObject object = new JsonObject();
        object.addProperty("user_key", getUserKey());
        object.addProperty("token", getToken());
        object.addProperty("agency", transit.getAgency());
        object.addProperty("route_id", transit.getRoute());
        object.addProperty("trip_id", transit.getTripId());
        object.addProperty("org_id", transit.getOrgId());
        object.addProperty("dest_id", transit.getDestId());
        object.addProperty("reservation_id", transit.getReservationId());
        object.addProperty("time", transit.getEstDepartureTime());
        object.addProperty("last_depart_time", "19700101 00:00");
        Log.d(TAG, "updateBusId: " + transit.toString());
        Log.d(LocationRepository.APITAG, LocationRepository.APITAG + "  Request:" + object);
        return api.updateBusId(object);
    }

    /**
     * Builds stops from an array whose entries carry "name", "lat", "lon" and "id"; any missing
     * field throws.
     */
    private List<Stop> getStops(JsonArray array) {
        List<Stop> stopList = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            String name = element.getAsJsonObject()
                    .get("name")
                    .getAsString();
            Double lat = element.getAsJsonObject()
                    .get("lat")
                    .getAsDouble();
            Double lon = element.getAsJsonObject()
                    .get("lon")
                    .getAsDouble();
            LatLng latLng = new LatLng(lat, lon);
            Stop stop = new Stop(name, latLng);
            stop.setId(element.getAsJsonObject()
                    .get("id")
                    .getAsInt());
            stopList.add(stop);
        }
        return stopList;
    }

    /**
     * Only the current local time of day is sent, formatted "HH:mm:ss" in the default locale, with
     * no date; the server's "message" is emitted.
     */
    public Single<String> sendFeedBack(String title, String description, int rating) {
        JsonObject object = new JsonObject();
        Date currentTime = Calendar.getInstance()
                .getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String time = timeFormat.format(currentTime);
        object.addProperty("user_key", getUserKey());
        object.addProperty("token", getToken());
        object.addProperty("title", title);
        object.addProperty("body", description);
        object.addProperty("rating", rating);
        object.addProperty("time", time);
        Log.d(5, TAG, LocationRepository.APITAG + "  request: " + object);
        Single<String> message = api.sendFeedBack(object).map(response -> response.get("message")
                .getAsString());
        Log.d(5, TAG, LocationRepository.APITAG + "Response: " + message.toString());
        return message;
    }

    /**
     * Sends the user key without a token and emits the server's "apk_version" string; the
     * comparison with the installed version is left to the caller.
     */
    public Single<String> checkAppVersion() {
        JsonObject object = new JsonObject();
        object.addProperty("app", "user");
        object.addProperty("user_key", getUserKey());

        Single<String> verCode = api.checkAppVersion(object)
                .map(response -> response.get("apk_version")
                        .getAsString());
        Log.d(5, TAG, LocationRepository.APITAG + "Response: " + verCode);
        return verCode;
    }

    /**
     * Returns a map holding only the "version" value; a response without it throws and fails the
     * Single.
     */
    public Single<HashMap<String, String>> getUserSettings() {
        JsonObject object = new JsonObject();
        object.addProperty("user_key", getUserKey());
        Single<HashMap<String, String>> settings = api.getUserSettings(object)
                .map(response -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("version", response.get("version")
                            .getAsString());
                    return map;
                });
        Log.d(5, TAG, LocationRepository.APITAG + "Response" + settings);
        return settings;
    }

    /**
     * The reservation ID is sent as a string under "rid", and the server's "status" string is
     * emitted.
     */
    public Single<String> checkReservationStatus(String reservationId) {
        JsonObject statusJson = new JsonObject();
        statusJson.addProperty("user_key", getUserKey());
        statusJson.addProperty("rid", reservationId);
        Log.d(5, TAG, LocationRepository.APITAG + "Reservation status Request : " + statusJson);
        Single<String> status = api.checkReservationStatus(statusJson)
                .map(response -> response.get("status")
                        .getAsString());
        Log.d(5, TAG, LocationRepository.APITAG + "Reservation status Response : " + status.toString());
        return status;
    }

    /**
     * Each key of sensorReadings is a map whose first entry supplies one MAC and RSSI; the key's
     * value becomes "ff3". For example {"m1" -> "-70"} -> "x" becomes
     * {"mac":"m1","rssi":"-70","ff3":"x"}.
     */
    public Single<JsonObject> getBusLatLng(Transit transit, Map<Map<String, String>, String> sensorReadings, double lat, double lon) {
        JsonObject busLocation = new JsonObject();
        busLocation.addProperty("agency", transit.getAgency());
        // The vehicle ID must be numeric; otherwise NumberFormatException is thrown while the
        // request is built, before any call.
        busLocation.addProperty("vehicle_id", Integer.parseInt(transit.getVehicleId()));
        busLocation.addProperty("user_key", getUserKey());
        busLocation.addProperty("token", getToken());
        busLocation.addProperty("reservation_id", transit.getReservationId());

        JsonArray array = new JsonArray();

        for (Map.Entry<Map<String, String>, String>
                item : sensorReadings.entrySet()) {
            JsonObject object = new JsonObject();
            Map<String, String> macToRssi = item.getKey();
            // Only the first entry of each key map is used; a key map with several entries
            // contributes one reading.
            Map.Entry<String, String> reading = macToRssi.entrySet()
                    .iterator()
                    .next();
            object.addProperty("mac", reading.getKey());
            object.addProperty("rssi", reading.getValue());
            object.addProperty("ff3", item.getValue());
            array.add(object);
        }

        busLocation.add("sensors", array);
        busLocation.addProperty("lat", lat);
        busLocation.addProperty("lon", lon);

        return api.getBusLocation(busLocation)
                .onErrorResumeNext(throwable -> {
                    throwable.printStackTrace();
                    int code = throwable instanceof HttpException ?
                            ((HttpException) throwable).code() : -1;
                    // On 401 the whole request is rebuilt after re-login so it carries the new
                    // user key and token, reusing the sensor array built above.
                    return code == 401
                            ? reLogin().flatMap(user -> {
                        JsonObject retryRequest = new JsonObject();
                        retryRequest.addProperty("agency", transit.getAgency());
                        retryRequest.addProperty("vehicle_id", Integer.parseInt(transit.getVehicleId()));
                        retryRequest.addProperty("user_key", getUserKey());
                        retryRequest.addProperty("token", getToken());
                        retryRequest.addProperty("reservation_id", transit.getReservationId());
                        retryRequest.add("sensors", array);
                        retryRequest.addProperty("lat", lat);
                        retryRequest.addProperty("lon", lon);
                        return api.getBusLocation(retryRequest);
                    })
                            : Single.error(throwable);
                });
    }
}
