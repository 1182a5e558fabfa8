/*
 * Exposes the account, saved-location, reservation, recent-search, settings and feedback
 * operations of one UserRepository to the UI and keeps no state besides that repository. Most
 * methods return the repository's RxJava stream with observeOn the Android main thread.
 * verifySignup, signOut and isSignedIn return the repository's result unchanged, and
 * saveRecentSearch returns nothing.
 */
package com.dalmeza.viewModel;

import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Event;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Stop;
import com.dalmeza.model.Transit;
import com.dalmeza.model.User;
import com.dalmeza.model.UserLocation;
import com.dalmeza.repository.UserRepository;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class UserViewModel extends ViewModel {
    private UserRepository userRepository;

    @Inject
    UserViewModel(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    public boolean isSignedIn() {
        return userRepository.isSignedIn();
    }

    public Single<User> signUp(String userName, String firstName, String lastName, String email, String condition, String password) {
        Log.d(5, "Response","Response: "+ userRepository.signUp(userName, firstName, lastName, email, condition, password));
        return userRepository.signUp(userName, firstName, lastName, email, condition, password)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * No observeOn is added, so the verified user arrives on the repository's emitting thread.
     */
    public Single<User> verifySignup(String userName, String firstName, String lastName, String email, String condition, String password, String code) {
        return userRepository.verifySignup(userName, firstName, lastName, email, condition, password, code);
    }

    public Single<User> signIn(JsonObject params) {
        return userRepository.signIn(params)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User>googlesignIn(JsonObject params){
        return userRepository.googlesignIn(params)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<User>guestSignIn(JsonObject params){
        return userRepository.guestSignIn(params)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Also has no observeOn; subscribers that touch views must switch threads themselves.
     */
    public Single<Boolean> signOut() {
        return userRepository.signOut();
    }

    public Flowable<User> getUser() {
        // With delayError true, user updates already queued for the main thread are delivered
        // before an error.
        return userRepository.getUser()
                .observeOn(AndroidSchedulers.mainThread(), true);
    }

    public Flowable<List<UserLocation>> getUserLocations() {
        return userRepository.getUserLocations()
                .observeOn(AndroidSchedulers.mainThread(), true);
    }

    /**
     * Home and work entries are cleared through clearUserHomeOrWork rather than deleted, and every
     * other address type is deleted. getAddressType must not be null, because equals is called on
     * it.
     */
    public Single<String> deleteUserLocation(UserLocation userLocation) {
        if(userLocation.getAddressType().equals(UserLocation.HOME) || userLocation.getAddressType().equals(UserLocation.WORK)) {
            return userRepository.clearUserHomeOrWork(userLocation).observeOn(AndroidSchedulers.mainThread());
        }
        else {
            return userRepository.deleteUserLocation(userLocation).observeOn(AndroidSchedulers.mainThread());
        }
    }

    public Flowable<List<RecentSearch>> getRecentSearch() {
        // Same delayed-error main-thread delivery as getUser.
        return userRepository.getRecentSearches().observeOn(AndroidSchedulers.mainThread(), true);
    }

    public void saveRecentSearch(RecentSearch recentSearch) {
        userRepository.saveRecentSearch(recentSearch);
    }

    // update user information
    public Single<Event> update(User user) {
        return userRepository.updateUser(user).observeOn(AndroidSchedulers.mainThread());

    }

    //add photo
    public Single<Event> upLoadPhoto(User user) {
        return userRepository.uploadPhoto(user).observeOn(AndroidSchedulers.mainThread());
    }

    //get all user reservations
    public Flowable<List<Reservation>> getReservations() {
        Log.d(5, "Response","Response"+userRepository.getReservations());
        return userRepository.getReservations().observeOn(AndroidSchedulers.mainThread(), true);
    }

    //get the stops of a transit
    public Flowable<List<Stop>> getTransitStops(Transit transitToStart) {
        // Emits the stop list for the given transit, with errors held back until queued lists
        // reach the main thread.
        return userRepository.getTransitStops(transitToStart).observeOn(AndroidSchedulers.mainThread(), true);
    }

    /**
     * Returns a Completable, so subscribers get only completion or an error and no reservation
     * data.
     */
    public Completable deleteReservation(Reservation reservation) {
        Log.d(5, "Response","Response:"+userRepository.deleteReservation(reservation));
        return userRepository.deleteReservation(reservation).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The rating is forwarded as given; this method applies no range check.
     */
    public Single<String> sendFeedBack(String title, String description, int rating) {
        return userRepository.sendFeedBack(title, description, rating).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The settings map of string keys and values is delivered on the main thread.
     */
    public Single<HashMap<String, String>> getUserSettings() {
        return userRepository.getUserSettings().observeOn(AndroidSchedulers.mainThread());
    }

}
