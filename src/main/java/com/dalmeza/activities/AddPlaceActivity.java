/*
 * Lets the user choose a location for a named place, either by typing a query or by picking a
 * search result, a recent search, the device location or a point on the map, and then name and
 * save it. Text in the search box is debounced and sent to the view model's search, and the
 * results fill a bottom-sheet list. When the map camera stops moving, its center is
 * reverse-geocoded back into the search box. Every selection path ends in locationPicked, which
 * opens a naming dialog, then sendAddress, which checks for duplicates, adds or edits the
 * location, returns a result intent and finishes. The action, name, index and placeId come from
 * the launching intent or from saved state, and every Rx subscription is added to
 * compositeDisposable.
 */
package com.dalmeza.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.adapters.PlaceAdapter;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Place;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;
import com.dalmeza.repository.LocationRepository;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.TransitViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AddPlaceActivity extends LocationBaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener, OnMapReadyCallback, PlaceAdapter.PlaceAdapterListener {
    /**
     * These keys are read both from the launching intent's extras and from the saved-state bundle,
     * so the same names serve a fresh launch and a recreation.
     */
    public static final String INDEX_BUNDLE_KEY = "IndexBundleKey";
    public static final String PLACEID_BUNDLE_KEY = "PlaceIdBundleKey";
    public static final String ACTION_BUNDLE_KEY = "ActionBundleKey";
    public static final String NAME_BUNDLE_KEY = "NameBundleKey";
    public static final String ADDRESS_BUNDLE_KEY = "AddressBundleKey";
    private static final String BOTTOM_STATE_BUNDLE_KEY = "BottomStateBundleKey";
    private static final String LATLNG_BUNDLE_KEY = "LatLngBundleKey";
    public static final String TAG = AddPlaceActivity.class.getSimpleName();
    /**
     * Created in onCreate from viewModelFactory, so the factory must be injected before onCreate
     * runs.
     */
    TransitViewModel viewModel;
    @Inject
    AppViewModelFactory viewModelFactory;
    protected FusedLocationProviderClient fusedLocationClient;
    /**
     * The first camera-idle geocode result is discarded, so the address already in the search box
     * is not replaced when the map first settles.
     */
    private boolean firstMapIdle = true;
    /**
     * Set by onYourLocationClick so that getLastLocation sends the fix straight to the naming
     * dialog instead of only moving the marker.
     */
    private boolean sendFromMyLocation = false;
    /**
     * Cleared just before the search box text is set from a reverse-geocoded address, so the
     * debounced watcher skips that one search and then re-arms itself.
     */
    private boolean shouldSearch = true;
    private CoordinatorLayout rootView;
    private RecyclerView recyclerView;
    private BottomSheetBehavior<RecyclerView> bottomSheetBehavior;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private Marker locationMarker;
    private String initialAddress;
    private String searchedAddress;
    private LatLng initialLatLng;
    private Button doneButton;
    private EditText search;
    private String action;
    private String name;
    /**
     * In sendAddress, home and work places use index as their id, while custom names use placeId.
     */
    private int index = 0;
    private int placeId = -1;
    /**
     * Both lists are handed to PlaceAdapter, which swaps their contents as recent searches and
     * search results arrive.
     */
    private List<RecentSearch> recentSearches = new ArrayList<>();
    private List<Place> places = new ArrayList<>();
    private TextView emptyDisplay;
    private ProgressBar progressBar;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);

        rootView = findViewById(R.id.parent_coordinator);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(TransitViewModel.class);

        progressBar = findViewById(R.id.pb_loading_indicator);

        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        PlaceAdapter placeAdapter = new PlaceAdapter(recentSearches, places, this);
        recyclerView.setAdapter(placeAdapter);

        bottomSheetBehavior = BottomSheetBehavior.from(recyclerView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        search = findViewById(R.id.search_address_box);
        emptyDisplay = findViewById(R.id.empty_display);

        doneButton = findViewById(R.id.done);
        titleTextView = findViewById(R.id.title);

        Intent intent = getIntent();
        // Saved state takes priority over intent extras, and missing values default to action
        // "Add" and name "home".
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(INDEX_BUNDLE_KEY, 0);
            placeId = savedInstanceState.getInt(PLACEID_BUNDLE_KEY, -1);
            Parcelable bottomParcelable = savedInstanceState.getParcelable(BOTTOM_STATE_BUNDLE_KEY);
            // The behavior's restore call is given EMPTY_STATE instead of null when no sheet state
            // was saved.
            if (bottomParcelable == null) {
                bottomParcelable = View.BaseSavedState.EMPTY_STATE;
            }
            bottomSheetBehavior.onRestoreInstanceState(rootView, recyclerView, bottomParcelable);
            // Only saved state supplies a position, so on a fresh launch this stays null and
            // onMapReady falls back to getLastLocation.
            initialLatLng = savedInstanceState.getParcelable(LATLNG_BUNDLE_KEY);

            initialAddress = savedInstanceState.getString(ADDRESS_BUNDLE_KEY);
            action = savedInstanceState.getString(ACTION_BUNDLE_KEY, "Add");
            name = savedInstanceState.getString(NAME_BUNDLE_KEY, "home");

            titleTextView.setText(getResources().getString(R.string.add_place_activity_title, action, name));

        } else if (intent != null && intent.getExtras() != null) {
            index = intent.getExtras().getInt(INDEX_BUNDLE_KEY, 0);
            placeId = intent.getExtras().getInt(PLACEID_BUNDLE_KEY, -1);
            action = intent.getExtras().getString(ACTION_BUNDLE_KEY, "Add");
            name = intent.getExtras().getString(NAME_BUNDLE_KEY, "home");
            initialAddress = intent.getExtras().getString(ADDRESS_BUNDLE_KEY, "");

            titleTextView.setText(getResources().getString(R.string.add_place_activity_title, action, name));
            search.setText(initialAddress);
        }

        // The watcher fires only after typing pauses for 500 ms; for example, typing "main st"
        // quickly sends one query rather than seven. Debounce emits on the computation scheduler,
        // which is why observeOn switches to the main thread before any view is touched.
        compositeDisposable.add(RxTextView.textChanges(search)
                .debounce(500, TimeUnit.MILLISECONDS) // default Scheduler is Computation
                .map(CharSequence::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    // The cross icon shown here is what onTouch measures to detect a tap that
                    // clears the text.
                    if (!query.isEmpty() && query != null) {
                        search.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_cross, 0);
                    } else {
                        search.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, 0);
                    }
                    // A programmatic text change from the camera-idle handler lands in the else
                    // branch, which skips the search and turns searching back on for the next user
                    // edit.
                    if (shouldSearch) {
                        emptyDisplay.setVisibility(View.INVISIBLE);
                        doneButton.setVisibility(View.INVISIBLE);
                        if (query.isEmpty()) {
                            ((PlaceAdapter) recyclerView.getAdapter()).clearPlaces();
                        } else {
                            // The query is sent with the current saved location, and the inner
                            // subscription joins the same composite so it is disposed along with
                            // the outer one.
                            compositeDisposable.add(viewModel.search(query, viewModel.getMyLocation())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError(Throwable::printStackTrace)
                                    .subscribe(response -> {
                                        List<Place> places = new ArrayList<>();
                                        // Each element of the response's "features" array becomes
                                        // a Place. An empty array shows the empty display and
                                        // still swaps in the empty list.
                                        JsonArray features = response.getAsJsonArray("features");
                                        for (JsonElement place : features) {
                                            places.add(Place.ListTypeAdapter.parsePlace(place));
                                        }
                                        if (places.size() == 0)
                                            emptyDisplay.setVisibility(View.VISIBLE);
                                        ((PlaceAdapter) recyclerView.getAdapter()).swapListPlaces(places);
                                    }, defaultErrorHandler)
                            );
                        }
                    } else shouldSearch = true;
                }));


        search.setOnTouchListener(this);
        // A failure while attaching the focus listener is only logged, and setup continues.
        try {
            search.setOnFocusChangeListener(this);
        } catch (Exception e) {
            Log.d(TAG, "onCreate: " + e);
        }
        search.setOnClickListener(this);

        titleTextView.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The sheet collapses when the map is being shown, so the keyboard is hidden then.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    hideKeyboard();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Recent searches stream into the adapter's recent list independently of typed searches.
        compositeDisposable.add(
                viewModel.getRecentSearch()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(recentData -> ((PlaceAdapter) recyclerView.getAdapter()).swapList(recentData),
                                defaultErrorHandler));

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync delivers the map later through onMapReady, and the map stays hidden until
        // the user chooses to pick on the map.
        mapFragment.getMapAsync(this);
        mapFragment.requireView().setVisibility(View.INVISIBLE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(INDEX_BUNDLE_KEY, index);
        outState.putInt(PLACEID_BUNDLE_KEY, placeId);
        // The bottom sheet's expanded or collapsed state is saved through its behavior, so
        // restoring in onCreate brings back the same sheet position.
        outState.putParcelable(BOTTOM_STATE_BUNDLE_KEY, bottomSheetBehavior.onSaveInstanceState(rootView, recyclerView));
        // The marker position is saved so a recreated activity reopens the map at the same point.
        // Before the marker is placed, the position this activity was opened at (if any) is kept.
        outState.putParcelable(LATLNG_BUNDLE_KEY, locationMarker != null ? locationMarker.getPosition() : initialLatLng);
        outState.putString(ADDRESS_BUNDLE_KEY, initialAddress);
        outState.putString(ACTION_BUNDLE_KEY, action);
        outState.putString(NAME_BUNDLE_KEY, name);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view and map references after the activity is destroyed, and clear removes the
        // marker and listeners' overlays from the map.
        rootView = null;
        emptyDisplay = null;
        recyclerView = null;
        search = null;
        if (map != null) {
            map.clear();
            map = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // If a map was already attached, its overlays are cleared before it is replaced.
        if (map != null) {
            map.clear();
        }
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        // The my-location layer needs location permission, so it is only enabled when
        // checkPermissions passes.
        if (checkPermissions()) {
            map.setMyLocationEnabled(true);
        }
        // The top padding moves the map's controls, and the point the camera treats as its center,
        // down by this many pixels.
        int padding = getResources().getDimensionPixelSize(R.dimen.triple_margin);
        map.setPadding(0, padding, 0, 0);
        // While the map is dragged, the marker follows the camera target, so it always sits at the
        // visible center, and Done becomes available.
        map.setOnCameraMoveListener(() -> {
            doneButton.setVisibility(View.VISIBLE);
            locationMarker.setPosition(map.getCameraPosition().target);
        }); //show done button, update marker position onMove
        Log.d(TAG, "MapPosition:" + map.getCameraPosition().target);
        // On idle, the center is reverse-geocoded. The address is written into the box with
        // shouldSearch cleared and kept in searchedAddress for Done. On error, searchedAddress
        // becomes "not found", which sendAddress rejects.
        map.setOnCameraIdleListener(() ->
                compositeDisposable.add(viewModel.getAddressFromGoogle(map.getCameraPosition().target)
                        .doOnError(throwable -> searchedAddress = "not found")
                        .subscribe(response -> {
                            if (!firstMapIdle) {
                                shouldSearch = false;
                                search.setText(response.getAddress());
                                search.setCompoundDrawablesWithIntrinsicBounds(
                                        0, 0, R.drawable.ic_cross, 0);
                                searchedAddress = response.getAddress();
                            } else firstMapIdle = false;
                        }, defaultErrorHandler)));

        Log.d(5, LocationRepository.APITAG, LocationRepository.APITAG + "Response  " + searchedAddress);

        map.setOnMarkerClickListener(marker -> {
            marker.showInfoWindow();
            // Returning false lets the map's default marker handling also run.
            return false;
        });
        map.setOnMapClickListener(latLng ->
                locationMarker.showInfoWindow());
        // Any marker from an earlier map is removed so that setLocationMarker adds a new one to
        // this map.
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
        // A position restored from saved state wins; otherwise the device's last location places
        // the marker.
        if (initialLatLng != null) setLocationMarker(initialLatLng);
        else getLastLocation();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.done:
                // Done pairs the marker's current position with the address from the most recent
                // camera-idle geocode.
                locationPicked(searchedAddress, locationMarker.getPosition());
                break;

            case R.id.search_address_box:
                showPredictions();
                break;

            case R.id.title:
                // Only custom places can be renamed; the names home and work are fixed.
                if (!name.equals("home") && !name.equals("work"))
                    changeName(locationMarker.getPosition());
                break;

            case R.id.back:
                hideKeyboard();
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.search_address_box) {
            // getCompoundDrawables returns left, top, right, bottom, so index 2 is the cross icon.
            final int DRAWABLE_RIGHT = 2;
            EditText editText = (EditText) v;
            Drawable drawableRight = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
            // Any touch on the search box hides the map and returns the user to the results list.
            mapFragment.requireView().setVisibility(View.INVISIBLE);


            if (event.getAction() == MotionEvent.ACTION_UP && drawableRight != null) {
                // A release within the icon's width from the right edge clears the text. For
                // example, with a right edge of 1000 px and a 48 px icon, any raw X of 952 or more
                // clears the box.
                if (event.getRawX() >= (v.getRight() - drawableRight.getBounds().width())) {
                    search.setText("");
                } else {
                    showPredictions();
                }
            } else {
                showPredictions();
            }
        }
        // Returning false lets the EditText still handle the touch for focus and cursor placement.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.search_address_box) {
            // The cross appears only while the box is focused and has text, and the hint is darker
            // while the box is focused.
            if (hasFocus && !search.getText().toString().isEmpty()) {
                search.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_cross, 0);
            } else {
                search.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, 0, 0);
            }
            if (hasFocus)
                search.setHintTextColor(getResources().getColor(R.color.dark_grey));
            else search.setHintTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    @Override
    public void onYourLocationClick() {
        hideKeyboard();
        // The flag is set before the location request so that its result is sent as the chosen
        // location.
        sendFromMyLocation = true;
        search.clearFocus();
        getLastLocation();
    }

    @Override
    public void onChooseOnMapClick() {
        // Collapsing the sheet reveals the map, and the sheet callback hides the keyboard.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mapFragment.requireView().setVisibility(View.VISIBLE);
        search.clearFocus();
    }

    @Override
    public void onRecentSearchClick(int position) {
        RecentSearch recentSearch = ((PlaceAdapter) recyclerView.getAdapter()).getItem(position);
        // A recent search already has an address and coordinates, so it goes straight to the
        // naming dialog.
        locationPicked(recentSearch.getAddress(), recentSearch.getLatLng());
    }

    @Override
    public void onPlaceClick(int position) {
        Place place = ((PlaceAdapter) recyclerView.getAdapter()).getPlace(position);
        search.setText(place.getName());
        // The spinner is hidden again in locationPicked.
        progressBar.setVisibility(View.VISIBLE);
        getPlace(place);
    }

    //get the last known location, falling back to the saved or default location
    protected void getLastLocation() {
        // The listener is scoped to this activity, so it is dropped if the activity stops before
        // the request completes.
        fusedLocationClient.getLastLocation().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                Location location = task.getResult();
                // A successful fix is stored in shared preferences as strings and is used as the
                // fallback when a later request gets no location.
                SharedPrefUtil.setLatLng(this,
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude())
                );
                LatLng latLng = new LatLng(location.getLatitude(), location
                        .getLongitude());
                viewModel.setMyLocation(latLng);
                setLocationMarker(latLng);
                if (sendFromMyLocation)
                    sendCurrentLocation(latLng);
                else sendFromMyLocation = false;
            } else {
                LatLng latLng = SharedPrefUtil.getLatLng(this);
                // The stored point is used only when both coordinates are non-zero. For example, a
                // stored (0.0, -83.0) falls back to Constants.LOOKING_BUS_LOCATION.
                if (latLng.latitude != 0 && latLng.longitude != 0)
                    viewModel.setMyLocation(latLng);
                else viewModel.setMyLocation(Constants.LOOKING_BUS_LOCATION);
                setLocationMarker(viewModel.getMyLocation());
                Toast.makeText(this, "Location not available",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showPredictions() {
        emptyDisplay.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        // Expanding the sheet shows the list again, and Done and the empty message are hidden
        // until new results arrive.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void sendCurrentLocation(LatLng latLng) {
        progressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "getAddressFromGoogle:" + latLng);
        // Reverse-geocodes the fix and opens the naming dialog with the address. On error, the
        // spinner is hidden and searchedAddress becomes "not found".
        compositeDisposable.add(viewModel.getAddressFromGoogle(latLng)
                .doOnError(throwable -> {
                    searchedAddress = "not found";
                    progressBar.setVisibility(View.INVISIBLE);
                })
                .subscribe(response ->
                        locationPicked(response.getAddress(), latLng), defaultErrorHandler));
    }

    private void setLocationMarker(LatLng latLng) {
        // One marker is reused; it is added on first use, and each call recenters the camera on
        // the point at zoom 15.8.
        if (locationMarker != null) {
            locationMarker.setPosition(latLng);
        } else
            locationMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("Move map")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN)));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.8f));
    }

    /**
     * Returns the fixed rectangle spanned by these southwest and northeast corners.
     */
    LatLngBounds getBounds() {
        LatLng southWest = new LatLng(42.295211, -83.999880);
        LatLng northEast = new LatLng(42.481842, -82.917727);
        return new LatLngBounds(southWest, northEast);
    }

    void getPlace(Place place) {
        Log.i(TAG, "Place found: " + place.getName());
        locationPicked(place.getAddress(), place.getLatLng());
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token, and nothing happens when
        // no view has focus.
        View view = this.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    void locationPicked(String address, LatLng latLng) {
        progressBar.setVisibility(View.INVISIBLE);
        View view = getLayoutInflater().inflate(R.layout.dialog_name_location, null);
        EditText customName = view.findViewById(R.id.custom_name);
        TextView defaultName = view.findViewById(R.id.default_name);
        TextView addressView = view.findViewById(R.id.address);
        addressView.setText(getResources().getString(R.string.address_name, address));
        // Home and work show a fixed label. Other names get an editable field, which is prefilled
        // unless the name is the "Custom" placeholder.
        boolean isCustom = true;

        if (name.equals("home") || name.equals("work")) {
            customName.setVisibility(View.GONE);
            defaultName.setText(getResources().getString(R.string.name_label, name));
            isCustom = false;
        } else {
            defaultName.setVisibility(View.GONE);
            if (!name.equals("Custom")) {
                customName.setText(name);
            }
        }
        // The Save listener is attached only after the dialog is shown, replacing the builder's
        // default, so an empty name shows an error without closing the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Save", null).setNegativeButton(android.R.string.cancel, null).create();

        // An effectively final copy is needed for the lambda, because isCustom is reassigned
        // above.
        boolean finalIsCustom = isCustom;
        dialog.setOnShowListener(shownDialog -> {
                    Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    saveButton.setOnClickListener(clickedView -> {
                        if (finalIsCustom) {
                            if (customName.getText().toString().isEmpty()) {
                                customName.setError("Can not be empty");
                            } else {
                                sendAddress(customName.getText().toString(), address, latLng);
                                dialog.dismiss();
                            }
                        } else {
                            sendAddress(name, address, latLng);
                            dialog.dismiss();
                        }
                    });
                }
        );
        dialog.show();
    }

    private void changeName(LatLng latLng) {
        // Renaming reuses the same dialog layout with the label hidden, and always saves the
        // address the activity was opened with.
        View view = getLayoutInflater().inflate(R.layout.dialog_name_location, null);
        ((TextView) view.findViewById(R.id.title)).setText("Change name");
        view.findViewById(R.id.default_name).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.address)).setText(getResources()
                .getString(R.string.address_name, initialAddress));
        EditText customName = view.findViewById(R.id.custom_name);
        if (!name.equals("Custom")) {
            customName.setText(name);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("Save", null).setNegativeButton(android.R.string.cancel, null).create();

        dialog.setOnShowListener(shownDialog -> {
                    Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    saveButton.setOnClickListener(clickedView -> {
                        if (customName.getText().toString().isEmpty()) {
                            customName.setError("Can not be empty");
                        } else {
                            sendAddress(customName.getText().toString(), initialAddress, latLng);
                            dialog.dismiss();
                        }
                    });
                }
        );
        dialog.show();
    }

    /**
     * Saves the location under the given name after checking it for duplicates.
     *
     * @param name    name of the location
     * @param address address of the location
     * @param latLng  location of the address
     */
    private void sendAddress(String name, String address, LatLng latLng) {
        // Rejects null, empty and the "not found" marker that a failed geocode leaves behind.
        if (address == null || address.equals("not found") || address.equals("")) {
            Toast.makeText(this, "Address not found", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Stored in whole seconds; for example, 5,250 ms becomes 5.
        long updateTime = System.currentTimeMillis() / 1000;
        boolean isCustom = true;
        if (name.equals("home") || name.equals("work"))
            isCustom = false;

        // Custom places are saved under placeId with type "custom", while home and work are saved
        // under index with their own name as type.
        UserLocation userLocation = new UserLocation(isCustom ? placeId : index,
                address, isCustom ? "custom" : name,
                Long.toString(updateTime), latLng, name, "", "");
        Log.d(TAG, "action" + action);
        Log.d(TAG, "index:" + index);
        Log.d(TAG, "placeId:" + placeId);
        Log.d(TAG, "name:" + name);
        Log.d(TAG, "address:" + address);
        Log.d(TAG, "latLng" + latLng);
        Log.d(TAG, "updateTime" + updateTime);

        // The pair's second value says whether saving may go ahead; otherwise its first value is
        // the message that is shown.
        compositeDisposable.add(viewModel.checkForDuplicates(userLocation)
                .doOnError(e -> progressBar.setVisibility(View.INVISIBLE))
                .subscribe(pair -> {
                    if (pair.second) {
                        if (action.equals("Add")) {
                            compositeDisposable.add(viewModel.addUserLocation(userLocation)
                                    .doOnError(throwable -> progressBar.setVisibility(View.INVISIBLE))
                                    .subscribe(response -> {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        hideKeyboard();
                                        // Both the add and edit branches return the same extras:
                                        // the saved id and name from the response, plus the
                                        // address, index and coordinates.
                                        Intent intent = new Intent();
                                        intent.putExtra("placeId", response.getPlaceId());
                                        intent.putExtra("name", response.getName());
                                        intent.putExtra("address", address);
                                        intent.putExtra("index", index);
                                        intent.putExtra("latLng", latLng);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }, defaultErrorHandler));
                        } else if (action.equals("Edit")) {
                            compositeDisposable.add(viewModel.editUserLocation(userLocation)
                                    .doOnError(throwable -> progressBar.setVisibility(View.INVISIBLE))
                                    .subscribe(response -> {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        hideKeyboard();
                                        Intent intent = new Intent();
                                        intent.putExtra("placeId", response.getPlaceId());
                                        intent.putExtra("name", response.getName());
                                        intent.putExtra("address", address);
                                        intent.putExtra("index", index);
                                        intent.putExtra("latLng", latLng);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }, defaultErrorHandler));
                        }
                    } else {
                        // No observeOn precedes this subscribe, so the view updates and the toast
                        // are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            progressBar.setVisibility(View.INVISIBLE);
                            hideKeyboard();
                            Toast.makeText(AddPlaceActivity.this,
                                    pair.first, Toast.LENGTH_SHORT).show();
                        });
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                }, defaultErrorHandler));
    }

    @Override
    protected int getSnackBarParentView() {
        // Snackbars from the base activity attach to this layout's root coordinator.
        return R.id.parent_coordinator;
    }
}
