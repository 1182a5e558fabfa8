/*
 * Base class for map screens. It shares one TransitViewModel across the host activity and forwards
 * each fragment lifecycle call to a MapView that a subclass must assign before onStart. It also
 * wraps MainActivity calls for the title, navigation header, drawer and app bar. Helpers
 * reverse-geocode a point, fit the camera to bounds even before the map is laid out, and read the
 * last known device location. getLastLocation stores that location in shared preferences and the
 * view model, then reports success or failure through onGetLocationListener when a subclass has
 * set one.
 */
package com.dalmeza.fragments.main;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dalmeza.Constants.Constants;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.model.User;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.TransitViewModel;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class BaseMapFragment extends BaseFragment {

    /**
     * Callback for getLastLocation. onSuccess receives a fresh device fix. onFailure is called
     * after the view model has been given a stored or default location instead.
     */
    protected interface OnGetLocation {
        void onSuccess(LatLng location);

        void onFailure();
    }

    /**
     * Set by BaseMapFragment_MembersInjector. It must be in place before onCreate, which passes it
     * to ViewModelProviders.
     */
    @Inject
    AppViewModelFactory viewModelFactory;
    /**
     * Scoped to the activity rather than this fragment, so fragments of the same activity share
     * one instance and its location.
     */
    protected TransitViewModel viewModel;
    /**
     * Assigned by subclasses. The lifecycle forwarders below dereference it without a check, so it
     * must be set before onStart.
     */
    protected MapView mapView;
    protected OnGetLocation onGetLocationListener = null;
    protected FusedLocationProviderClient fusedLocationClient;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = ViewModelProviders.of(getActivity(), viewModelFactory).get(TransitViewModel.class);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    public void setTitle(String title) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).setTitle(title);
    }

    /**
     * Returns null when the fragment is not attached. openDrawer and restartToMainMap call through
     * it without checking.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public void setNavHeader(User user) {
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).setNavHeader(user);
    }

    public void openDrawer() {
        getMainActivity().openDrawer();
    }

    public void noAppBar(boolean noAppBar, boolean showLogo) {
        if (getMainActivity() == null) {
            return;
        }
        getMainActivity().noAppBar(noAppBar, showLogo);
    }

    public void restartToMainMap() {
        // Flag 0 pops every entry above the one named MainMapFragment.TAG and keeps that entry,
        // which returns the user to the main map.
        getMainActivity().getSupportFragmentManager().popBackStack(MainMapFragment.TAG, 0);
    }

    /**
     * Reverse-geocodes latLng to the first line of at most one address, and pairs it with
     * requestCode so the caller can tell answers apart. Geocoder.getFromLocation blocks the
     * calling thread. An IOException or an empty result yields the text "not found" instead.
     */
    Pair<Integer, String> getMapLocation(int requestCode, LatLng latLng) {
        Geocoder geocoder;
        List<Address> addresses = null;

        geocoder = new Geocoder(getContext(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            return Pair.create(requestCode, addresses.get(0).getAddressLine(0));
        }

        return Pair.create(requestCode, "not found");
    }

    protected void setMapBounds(GoogleMap googleMap, LatLngBounds latlngBounds, int margin) {
        try {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, margin));
        } catch (IllegalStateException e) {
            // the map view has not been laid out yet, retry once layout is done
            if (mapView != null && mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        // Removing itself first makes the retry run on the first layout pass only,
                        // instead of moving the camera on every later layout.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds, margin));
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the fused location client for the cached device location. Without an attached activity
     * it returns at once and reports nothing.
     */
    protected void getLastLocation() {
        if (getActivity() == null) {
            return;
        }
        // This listener is tied to the activity, so it is dropped when the activity stops. It may
        // still run after this fragment is detached, so it keeps the activity as its context.
        Context context = getActivity();
        fusedLocationClient.getLastLocation().addOnCompleteListener(getActivity(), task -> {
            // getResult is null when no location is cached, and that case takes the fallback
            // branch just as a failed task does.
            if (task.isSuccessful() && task.getResult() != null) {
                Location currentLocation = task.getResult();
                //save to shared preferences
                SharedPrefUtil.setLatLng(context, String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                LatLng myLocation = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                viewModel.setMyLocation(myLocation);
                Log.d("base", "getLastLocation: success ");
                if (onGetLocationListener != null) {
                    Log.d("base", "getLastLocation: getnotnull");
                    onGetLocationListener.onSuccess(myLocation);
                }
            } else {
                LatLng myLastLocation = SharedPrefUtil.getLatLng(context);
                // A stored point with either coordinate equal to 0 counts as no saved location.
                // For example, a stored (0, 12.5) falls back to Constants.LOOKING_BUS_LOCATION.
                if (myLastLocation.latitude == 0 || myLastLocation.longitude == 0) {
                    viewModel.setMyLocation(Constants.LOOKING_BUS_LOCATION);
                } else {
                    viewModel.setMyLocation(myLastLocation);
                }
                // onFailure fires even when a saved location was used, so listeners learn only
                // that no fresh fix arrived.
                if (onGetLocationListener != null) {
                    onGetLocationListener.onFailure();
                }
            }
        });
    }

}
