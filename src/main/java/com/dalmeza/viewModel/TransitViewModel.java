/*
 * Holds the state of one route search and reservation and passes repository calls through to the
 * UI, adding main-thread delivery to most of them. Callers set the origin, destination, request
 * time and chosen direction through setters. getGoogleDirections and addReservation read those
 * fields when called, so the fields must be set first. The instance keeps this state between calls
 * until clearViewModel resets it. Results come back as RxJava Single or Flowable streams that this
 * class never subscribes to itself.
 */
package com.dalmeza.viewModel;

import android.util.Pair;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.dalmeza.logs.Log;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.model.UserLocation;
import com.dalmeza.model.Walking;
import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.PhotonRepository;
import com.dalmeza.repository.UserRepository;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TransitViewModel extends ViewModel {
    private static final String TAG = "TransitViewModel";
    private UserRepository userRepository;
    private GoogleRepository googleRepository;
    private PhotonRepository photonRepository;
    private int positionInTrip = 0;
    private boolean shouldRestart = false;
    /**
     * Becomes true only through setSearchedAtLeastOnce, and clearViewModel is the only thing that
     * sets it back to false.
     */
    private boolean searchedAtLeastOnce = false;
    private boolean hasSearched = false;
    /**
     * Passed unchanged as the first argument of the directions request; it is zero after
     * construction and after clearViewModel.
     */
    private long requestTime = 0L;
    /**
     * clearViewModel does not touch this field, so the device location survives a reset of the
     * search.
     */
    private LatLng myLocation;
    private String orgAddress = "";
    private String destAddress = "";
    private LatLng orgLatLng;
    private LatLng destLatLng;
    /**
     * The direction that addReservation sends; clearViewModel leaves it as it is.
     */
    private GoogleDirection currentDirection;
    private Reservation currentReservation;
    private List<Reservation> reservations = new ArrayList<>();
    /**
     * setDirections replaces this reference and getDirections returns it directly, so the list
     * object is shared with callers.
     */
    private List<GoogleDirection> directions = new ArrayList<>();

    @Inject
    TransitViewModel(UserRepository userRepository, GoogleRepository googleRepository,
                     PhotonRepository photonRepository) {
        this.userRepository = userRepository;
        this.googleRepository = googleRepository;
        this.photonRepository = photonRepository;
    }

    /**
     * Returns the search fields to their construction values. The two lists are emptied in place
     * rather than replaced, so a list received from getDirections or passed to setDirections is
     * emptied too. If setDirections stored null, this call throws a NullPointerException.
     */
    public void clearViewModel() {
        positionInTrip = 0;
        shouldRestart = false;
        searchedAtLeastOnce = false;
        hasSearched = false;
        requestTime = 0L;
        orgAddress = "";
        destAddress = "";
        orgLatLng = null;
        destLatLng = null;
        currentReservation = null;
        reservations.clear();
        directions.clear();
    }

    public int getPositionInTrip() {
        return positionInTrip;
    }

    public void setPositionInTrip(int positionInTrip) {
        this.positionInTrip = positionInTrip;
    }

    public boolean isShouldRestart() {
        return shouldRestart;
    }

    public void setShouldRestart(boolean shouldRestart) {
        this.shouldRestart = shouldRestart;
    }

    public boolean isSearchedAtLeastOnce() {
        return searchedAtLeastOnce;
    }

    /**
     * Takes no argument, so the flag can only be raised here.
     */
    public void setSearchedAtLeastOnce() {
        this.searchedAtLeastOnce = true;
    }

    public boolean isHasSearched() {
        return hasSearched;
    }

    public void setHasSearched(boolean hasSearched) {
        this.hasSearched = hasSearched;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public LatLng getMyLocation() {
        return myLocation;
    }

    public void setMyLocation(LatLng myLocation) {
        this.myLocation = myLocation;
    }

    public String getOrgAddress() {
        return orgAddress;
    }

    public void setOrgAddress(String orgAddress) {
        this.orgAddress = orgAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public LatLng getOrgLatLng() {
        return orgLatLng;
    }

    public void setOrgLatLng(LatLng orgLatLng) {
        this.orgLatLng = orgLatLng;
    }

    public LatLng getDestLatLng() {
        return destLatLng;
    }

    public void setDestLatLng(LatLng destLatLng) {
        this.destLatLng = destLatLng;
    }

    /**
     * Joins String.valueOf of each double with a comma. For example, latitude 40.5 and longitude
     * -3.25 give "40.5,-3.25". A null latLng throws a NullPointerException.
     */
    public String getLLString(LatLng latLng) {
        return String.valueOf(latLng.latitude) + "," + String.valueOf(latLng.longitude);
    }

    public Reservation getCurrentReservation() {
        return currentReservation;
    }

    public void setCurrentReservation(Reservation currentReservation) {
        this.currentReservation = currentReservation;
    }

    /**
     * Reads requestTime, orgLatLng and destLatLng at call time. Both points must be set
     * beforehand, or getLLString throws before any Single is returned.
     */
    public Single<List<GoogleDirection>> getGoogleDirections() {
        // deliver the result on the main thread
        return googleRepository.getGoogleDirections(requestTime, getLLString(orgLatLng), getLLString(destLatLng))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the points passed in rather than the stored ones, so it works without setOrgLatLng or
     * setDestLatLng.
     */
    public Single<Walking> getWalkingDirections(LatLng orgLatLng, LatLng destLatLng) {
        return googleRepository.getWalkingDirections(getLLString(orgLatLng), getLLString(destLatLng))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<RecentSearch> getAddressFromGoogle(LatLng latLng) {
        return googleRepository.getAddressFromGoogle(latLng)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Writes the stored origin and destination onto currentDirection, changing that shared object,
     * then sends it to the repository. With no direction chosen it makes no repository call and
     * emits a new, unfilled Reservation straight away.
     */
    public Single<Reservation> addReservation() {
        if (currentDirection != null) {
            Log.d(TAG, "Add reservation orgLatLng " + orgLatLng);
            Log.d(TAG, "Add reservation destLatLng " + destLatLng);
            currentDirection.setOrgLatLng(orgLatLng);
            currentDirection.setDestLatLng(destLatLng);
            return userRepository.addReservation(currentDirection)
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            return Single.just(new Reservation())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * The query is subscribed on the io scheduler. With delayError false, an error reaches the
     * subscriber ahead of any items still queued for the main thread.
     */
    public Flowable<Reservation> getReservation(int id) {
        return userRepository.getReservation(id)
                .subscribeOn(Schedulers.io()) //do the query on the io thread
                .observeOn(AndroidSchedulers.mainThread(), false);
    }

    public Flowable<List<Reservation>> getReservations() {
        // With delayError true, items already queued for the main thread are delivered before an
        // error is passed on.
        return userRepository.getReservations()
                .observeOn(AndroidSchedulers.mainThread(), true);
    }

    public Flowable<List<UserLocation>> getUserLocations() {
        return userRepository.getUserLocations()
                .observeOn(AndroidSchedulers.mainThread(), true);
    }

    public Single<Pair<String, Boolean>> checkForDuplicates(UserLocation userLocation) {
        // The String and Boolean pair from the repository is passed through unchanged, with the
        // query subscribed on the io scheduler.
        return userRepository.checkForDuplicates(userLocation)
                .subscribeOn(Schedulers.io()) //do the query on the io thread
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<UserLocation> addUserLocation(UserLocation userLocation) {
        return userRepository.addUserLocations(userLocation)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<UserLocation> editUserLocation(UserLocation userLocation) {
        return userRepository.editUserLocation(userLocation)
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Unlike most methods here it adds no observeOn, so results arrive on whatever thread the
     * repository emits on.
     */
    public Flowable<JsonObject> search(String s, LatLng location) {
        return photonRepository.search(s, location);
    }

    /**
     * Also has no observeOn; the caller picks the delivery thread.
     */
    public Flowable<List<RecentSearch>> getRecentSearch() {
        return userRepository.getRecentSearches();
    }

    /**
     * Returns nothing, so the caller gets no completion or error signal from this call.
     */
    public void saveRecentSearch(RecentSearch recentSearch) {
        userRepository.saveRecentSearch(recentSearch);
    }

    public Single<JsonObject> updateReservationStatus(Transit transit, String status) {
        return userRepository.updateReservationStatus(transit, status)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<String> checkReservationStatus(String reservationId) {
        return userRepository.checkReservationStatus(reservationId)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<JsonObject> updateBusId(Transit transit) {
        return userRepository.updateBusId(transit)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public GoogleDirection getCurrentDirection() {
        return currentDirection;
    }

    public void setCurrentDirection(GoogleDirection currentDirection) {
        this.currentDirection = currentDirection;
    }

    public List<GoogleDirection> getDirections() {
        return directions;
    }

    /**
     * Stores the given list itself rather than a copy; a later clearViewModel empties that same
     * list.
     */
    public void setDirections(List<GoogleDirection> directions) {
        this.directions = directions;
    }


}
