/*
 * Lets the user pick a route's origin and destination by typing a place search, choosing a saved
 * or recent location, using the current location, or dragging the map under the active marker. The
 * flags setOrg and setDest record which field is being edited, and every picker writes into that
 * side's address, position and marker. An expanded bottom sheet shows the list and hides the map;
 * a collapsed sheet shows the map and lets camera moves drag the active marker. Two one-shot flags
 * keep code-driven changes from acting as user input: isAnimating for camera moves and
 * shouldSearch for field text. A finished pick goes through sendToMainMap, which either writes
 * both ends to the shared view model and goes back, or first asks for confirmation.
 */
package com.dalmeza.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dalmeza.R;
import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.adapters.AllLocationAdapter;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.customview.CustomLLM;
import com.dalmeza.customview.MyBottomSheetBehavior;
import com.dalmeza.fragments.date.MyDateFragment;
import com.dalmeza.model.Event;
import com.dalmeza.model.Place;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;
import com.dalmeza.util.AccessibilityUtil;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.util.LocationUtils;
import com.dalmeza.viewModel.UserViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts as its own listener for the date picker, the location list adapter, focus, clicks and map
 * readiness, so every callback reads and writes the same fields below.
 */
public class SearchFragment extends BaseMapFragment
        implements MyDateFragment.Listener, AllLocationAdapter.AllLocationAdapterListener,
        View.OnFocusChangeListener, View.OnClickListener, OnMapReadyCallback {

    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Keys for onSaveInstanceState; onCreateView reads them back to restore the picked positions
     * and full addresses after recreation.
     */
    private static final String ORIGIN_LATLNG_BUNDLE_KEY = "OriginLatLngBundleKey";
    private static final String ORIGIN_ADDRESS_BUNDLE_KEY = "OriginAddressBundleKey";
    private static final String DEST_LATLNG_BUNDLE_KEY = "DestLatLngBundleKey";
    private static final String DEST_ADDRESS_BUNDLE_KEY = "DestAddressBundleKey";
    /**
     * Argument keys. ARG_ORG and ARG_DEST are also the marker tags and the Event messages that
     * tell the two text streams apart.
     */
    private static final String ARG_ORG = "org_address";
    private static final String ARG_DEST = "dest_address";
    private static final String ARG_IS_DEST_FOCUS = "is_dest_focus";
    private static final String ARG_MOVE_MARKER = "move_marker";
    /**
     * The MapView keeps its own state in a nested bundle under this key, and the bottom sheet's
     * parcelable state is stored under the next key.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String BOTTOM_STATE_BUNDLE_KEY = "BottomStateBundleKey";
    /**
     * Request code for AddPlaceActivity; onActivityResult acts only on results that carry it.
     */
    private static final int ADD_PLACE_REQUEST = 1012;

    /**
     * Used in onActivityCreated to obtain UserViewModel, so it must be injected before then.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    /**
     * View references are held through AutoClearedValue bound to this fragment, and some paths
     * check isNotNull before using them.
     */
    private AutoClearedValue<Button> doneButton;
    /**
     * Positions for the two markers, taken from saved state or the view model and used in
     * onMapReady to place the markers. They are updated by camera drags and list picks but not by
     * onActivityResult or the location callback, which move only the marker.
     */
    private LatLng orgLatLng;
    private LatLng destLatLng;
    private AutoClearedValue<EditText> editOrigin, editDest;
    private AutoClearedValue<ImageButton> clearOrigin, clearDest;
    private AutoClearedValue<RecyclerView> recyclerView;
    private AutoClearedValue<TextView> time, emptyDisplay;

    private AutoClearedValue<GoogleMap> map;
    /**
     * Raw map reference kept beside the wrapper so onFocusChange can rebuild the wrapper from it.
     */
    private GoogleMap goMap;
    private Marker orgMarker;
    private Marker destMarker;
    /**
     * Which field is active. The constructor and onCreate start them as opposites, and focus
     * changes set each one to hasFocus, so during a focus switch both can briefly be false.
     */
    private boolean setDest;
    private boolean setOrg;

    /**
     * True while the camera is moved by code. The camera listeners then skip marker dragging and
     * reverse geocoding, and the idle listener clears the flag once that move settles.
     */
    private boolean isAnimating;
    private AutoClearedValue<FrameLayout> bottomSheet;
    private MyBottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    /**
     * When true, camera moves drive the active marker and focusing a field does not raise the soft
     * keyboard. The sheet callback sets it true on collapse and false on expand.
     */
    private boolean moveMarker;
    /**
     * One-shot suppression: code that sets a field's text itself clears this, so the next
     * debounced text event is swallowed instead of searched, and textSubscribe then sets it back
     * to true.
     */
    private boolean shouldSearch;
    /**
     * After the confirm dialog has been shown once, later picks skip it and go straight back.
     */
    private boolean hasShowDialog = false;
    /**
     * Full addresses. The field text may show only the part before the first comma, or the
     * your-location label.
     */
    private String orgAddress;
    private String destAddress;

    /**
     * Shared with the adapter when it is created; later updates arrive through the adapter's swap
     * methods.
     */
    private List<UserLocation> userLocations = new ArrayList<>();
    private List<RecentSearch> recentSearches = new ArrayList<>();
    /**
     * The field the screen opened on. sendToMainMap returns immediately only when the pick
     * completes that same field.
     */
    private boolean initiallySetDest;

    /**
     * Defaults used when no arguments are given: destination active and an empty destination
     * address. isAnimating starts true, so the camera idle that follows onMapReady's first move
     * does not geocode.
     */
    public SearchFragment() {
        setOrg = false;
        setDest = true;
        isAnimating = true;
        moveMarker = false;
        shouldSearch = true;
        destAddress = "";
    }

    /**
     * isDestFocus chooses the starting field. moveMarker false, or TalkBack being on, makes
     * onCreateView open with the sheet expanded.
     */
    public static SearchFragment newInstance(String orgAddress, String destAddress, boolean isDestFocus, boolean moveMarker) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORG, orgAddress);
        args.putString(ARG_DEST, destAddress);
        args.putBoolean(ARG_IS_DEST_FOCUS, isDestFocus);
        args.putBoolean(ARG_MOVE_MARKER, moveMarker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orgAddress = getArguments().getString(ARG_ORG);
            Log.d(TAG, "orgAddress: "+orgAddress);
            destAddress = getArguments().getString(ARG_DEST);

            // Both flags default to true when a key is absent, and setOrg is always the opposite
            // of setDest.
            boolean destFocus = getArguments().getBoolean(ARG_IS_DEST_FOCUS, true);
            setDest = destFocus;
            setOrg = !destFocus;
            initiallySetDest = destFocus;
            moveMarker = getArguments().getBoolean(ARG_MOVE_MARKER, true);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset each time the view is created; only updateViewModel sets it back to true.
        viewModel.setHasSearched(false);
        // Installs the callback that getLastLocation reports to; it needs the markers created in
        // onMapReady.
        onGetLocationListener = createOnGetLocation();

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        doneButton = new AutoClearedValue<>(this,view.findViewById(R.id.done));

        editOrigin = new AutoClearedValue<>(this,view.findViewById(R.id.edit_origin));
        editDest = new AutoClearedValue<>(this,view.findViewById(R.id.edit_destination));

        clearOrigin = new AutoClearedValue<>(this,view.findViewById(R.id.clear_origin));
        clearDest = new AutoClearedValue<>(this,view.findViewById(R.id.clear_destination));

        time = new AutoClearedValue<>(this,view.findViewById(R.id.time));
        emptyDisplay = new AutoClearedValue<>(this,view.findViewById(R.id.empty_display));
        // Its action text is switched between origin and destination wording as the active field
        // changes.
        CustomLLM linearLayoutManager = new CustomLLM(getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView = new AutoClearedValue<>(this,view.findViewById(R.id.recycler));
        recyclerView.get().setLayoutManager(linearLayoutManager);
        // The adapter holds the saved lists, recent searches and search predictions, and its
        // choose-your-location mode follows the active field.
        recyclerView.get().setAdapter(new AllLocationAdapter(userLocations,recentSearches,this));
        bottomSheet = new AutoClearedValue<>(this,view.findViewById(R.id.bottom_sheet));

        bottomSheetBehavior =  MyBottomSheetBehavior.from(bottomSheet.get());
        // Expanded hides the map and stops camera moves from dragging markers. Collapsed shows the
        // map, lets drags move the active marker and hides the keyboard. Dragging and settling
        // states only keep the map visible.
        bottomSheetBehavior.setBottomSheetCallback(new MyBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int state) {
                if (state == MyBottomSheetBehavior.STATE_EXPANDED) {
                    moveMarker = false;
                    mapView.setVisibility(View.INVISIBLE);
                } else if (state == MyBottomSheetBehavior.STATE_COLLAPSED) {
                    moveMarker = true;
                    mapView.setVisibility(View.VISIBLE);
                    hideKeyboard();
                } else {
                    mapView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        });
        // TalkBack users always start on the list; elsewhere in this class markers and the done
        // button are also hidden while TalkBack is on.
        if (!moveMarker || talkBackOn()) {
            bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
        }
        // On recreation the map bundle, sheet state, positions and addresses come from saved
        // state, and a missing sheet state falls back to EMPTY_STATE so restore gets a non-null
        // value. On first creation the positions come from the view model.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            Parcelable state = savedInstanceState.getParcelable(BOTTOM_STATE_BUNDLE_KEY);
            if (state == null) {
                state = View.BaseSavedState.EMPTY_STATE;
            }
            // Assumes the inflated root view is a CoordinatorLayout.
            bottomSheetBehavior.onRestoreInstanceState(
                    (CoordinatorLayout) view,
                    bottomSheet .get(),
                    state
            );
            orgLatLng = savedInstanceState.getParcelable(ORIGIN_LATLNG_BUNDLE_KEY);
            orgAddress =  savedInstanceState.getString(ORIGIN_ADDRESS_BUNDLE_KEY);
            destLatLng =  savedInstanceState.getParcelable(DEST_LATLNG_BUNDLE_KEY);
            destAddress =  savedInstanceState.getString(DEST_ADDRESS_BUNDLE_KEY);
            Log.d(TAG, "LatLng trueeeeeeeeee" +orgLatLng);
        } else{
            orgLatLng = viewModel.getOrgLatLng();
            destLatLng = viewModel.getDestLatLng();
            Log.d(TAG, "LatLng falseeeeeeeeeeeeeeeeeeeee" +orgLatLng);
        }
        Log.d(TAG, "orgAddress: "+orgAddress);
        // Shows the your-location label when the origin lies within 150 of the current location as
        // measured by LocationUtils.distance. Losing focus re-runs this with a threshold of 100.
        setEditOrigin(orgAddress , 150);
        editDest.get().setText(destAddress);

        // The active field gets dark text and focus; inactive fields are shown in white by
        // onFocusChange. The origin's clear button appears only when the origin has text.
        if(setDest){
            editDest.get().setSelection(0);
            clearDest.get().setVisibility(View.VISIBLE);
            editDest.get().setTextColor(getResources().getColor(R.color.light_black));
            editDest.get().requestFocus();
        } else {
            if(!orgAddress.isEmpty()) {
                editOrigin.get().setSelection(0);
                clearOrigin.get().setVisibility(View.VISIBLE);
            }
            else
                clearOrigin.get().setVisibility(View.INVISIBLE);
            editOrigin.get().setTextColor(getResources().getColor(R.color.light_black));
            editOrigin.get().requestFocus();
        }
        linearLayoutManager.setAction(setDest ? " set as destination location" : "set as origin location");
        // The departure time is reset to now on every view creation before it is displayed.
        viewModel.setRequestTime(Calendar.getInstance().getTime().getTime());
        setDisplayTime();

        editOrigin.get().setOnFocusChangeListener(this);
        editDest.get().setOnFocusChangeListener(this);
        editOrigin.get().setOnClickListener(this);
        editDest.get().setOnClickListener(this);
        clearOrigin.get().setOnClickListener(this);
        clearDest.get().setOnClickListener(this);
        doneButton.get().setOnClickListener(this);
        time.get().setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        // Must run after both fields are bound, because it subscribes to their text changes.
        textChanges();

        AccessibilityUtil.setViewAction(time.get()
                , " change time");

        // The MapView is given its saved bundle before getMapAsync, and it stays invisible until
        // the sheet leaves the expanded state.
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        mapView.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override public void onResume() {
        super.onResume();
        // Restores search in case a suppression was left pending. Marker visibility is re-applied
        // because talkBackOn is read fresh on each call.
        shouldSearch = true;
        boolean visible = !talkBackOn();
        if (orgMarker != null)
            orgMarker.setVisible(visible);
        if (destMarker != null)
            destMarker.setVisible(visible);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noAppBar(true , true);

        UserViewModel userViewModel = ViewModelProviders.of(this , viewModelFactory).get(UserViewModel.class);
        com.dalmeza.logs.Log.d(5, "log message" , "get user location: "+userViewModel.getUserLocations());

        // Each emission replaces the adapter's saved locations or recent searches. Both
        // subscriptions are added to compositeDisposable.
        compositeDisposable.add(userViewModel.getUserLocations()
                .subscribe(userLocations -> ((AllLocationAdapter)recyclerView.get().getAdapter()).swapListUserLocation(userLocations), defaultErrorHandler));
        com.dalmeza.logs.Log.d(5, "log message" , "get recent location: "+userViewModel.getRecentSearch());
        compositeDisposable.add(userViewModel.getRecentSearch()
                .subscribe(recentSearches -> ((AllLocationAdapter)recyclerView.get().getAdapter()).swapListRecentSearch(recentSearches), defaultErrorHandler));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result from AddPlaceActivity that carries an address extra.
        if(requestCode == ADD_PLACE_REQUEST && resultCode == Activity.RESULT_OK && data.getExtras()!= null && data.getExtras().get("address") !=null){
            try {
                String address =  String.valueOf(data.getExtras().get("address"));
                LatLng latLng = data.getExtras().getParcelable("latLng");

                // Only the marker is moved, not orgLatLng or destLatLng, but updateViewModel reads
                // marker positions, so the pick still reaches the view model. A null latLng moves
                // nothing, yet sendToMainMap still runs.
                if(setOrg && latLng != null) {
                    orgAddress = address;
                    orgMarker.setPosition(latLng);
                } else if(latLng != null){
                    destAddress = address;
                    destMarker.setPosition(latLng);
                }

                sendToMainMap();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BOTTOM_STATE_BUNDLE_KEY,
                bottomSheetBehavior.onSaveInstanceState(
                        (CoordinatorLayout) getView(),
                        bottomSheet .get()));
        outState.putParcelable(ORIGIN_LATLNG_BUNDLE_KEY, orgLatLng);
        outState.putString(ORIGIN_ADDRESS_BUNDLE_KEY, orgAddress);
        outState.putParcelable(DEST_LATLNG_BUNDLE_KEY, destLatLng);
        outState.putString(DEST_ADDRESS_BUNDLE_KEY, destAddress);
        // Reuses a map bundle already in outState, or nests a new one, so the MapView's state
        // travels under a single key.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
        super.onSaveInstanceState(outState);
    }

    @Override public void onDestroyView() {
        // Drops the markers and their references along with the view, so the null checks elsewhere
        // skip them.
        removeMarkers();
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        goMap = googleMap;
        map = new AutoClearedValue<>(this,googleMap);
        map.get().getUiSettings().setZoomControlsEnabled(true);
        map.get().getUiSettings().setCompassEnabled(true);
        map.get().getUiSettings().setAllGesturesEnabled(true);
        map.get().getUiSettings().setMapToolbarEnabled(false);
        //set the map padding
        int mapPadding = getResources().getDimensionPixelSize(R.dimen.septuple_margin);
        map.get().setPadding(0,0,0,mapPadding);

        // Acts only on moves not started by code and only while a field is active. It shows the
        // done button (hidden under TalkBack) and drags the active marker to the camera target.
        map.get().setOnCameraMoveListener(() -> {
            com.dalmeza.logs.Log.d(TAG, "Bug crash: ");
                    if (!isAnimating) {
                        if (setOrg || setDest) {
                                if(doneButton .isNotNull()) {
                                    if (talkBackOn()) {
                                        doneButton .get().setVisibility(View.INVISIBLE);
                                    }
                                    else doneButton .get().setVisibility(View.VISIBLE);
                                }
                            setOrgDestMarker(map.get().getCameraPosition().target);
                        }
                    }
        });
        // After a move started by the user, reverse-geocodes the centre unless TalkBack is on.
        // isAnimating is always cleared here, so the idle that ends a code-driven move re-enables
        // both listeners.
        map.get().setOnCameraIdleListener(() -> {
            if (!isAnimating){
                if(!talkBackOn())
                     getAddressFromGoogle(map.get().getCameraPosition().target);
            }
            isAnimating =false;
        });

        // Focuses the field matching the marker's tag. isAnimating is set first because that focus
        // change moves the camera. Returning false keeps the Maps default of showing the info
        // window and centring on the marker.
        map.get().setOnMarkerClickListener(marker -> {
            isAnimating = true;
            Object tag = marker.getTag();

            if (tag != null) {
                if(tag.equals(ARG_ORG))
                    editOrigin.get().requestFocus();
                else if(tag.equals(ARG_DEST))
                    editDest.get().requestFocus();
            }
            return false;
        });
        // A map tap re-shows the info window of the marker for the active field.
        map.get().setOnMapClickListener(latLng -> {
            if (!talkBackOn()) {
                if (setDest)
                    destMarker.showInfoWindow();
                else
                    orgMarker.showInfoWindow();
            }
        });

        // Clears markers from an earlier map before adding new ones, so the fields refer to this
        // pair only.
        removeMarkers();
        boolean visible = !talkBackOn();
        // orgLatLng and destLatLng must be non-null here. The tags let the marker click listener
        // find the matching field.
        orgMarker = map.get().addMarker(new MarkerOptions()
                .position(orgLatLng)
                .title("Origin")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                .visible(visible));
        orgMarker.setTag(ARG_ORG);
        destMarker = map.get().addMarker(new MarkerOptions()
                .position(destLatLng)
                .title("Destination")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                .visible(visible));
        destMarker.setTag(ARG_DEST);
        // Opens on the active marker at zoom 15.8. Because isAnimating is still true from the
        // constructor, the idle after this move does not geocode.
        if (setOrg) {
            orgMarker.showInfoWindow();
            map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(orgLatLng, 15.8f));
        } else {
            destMarker.showInfoWindow();
            map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(destLatLng, 15.8f));
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a field raises the keyboard and shows the saved-location list unless the sheet
        // is already expanded. Clear buttons blank the text, which feeds a debounced text event.
        // The time label opens the picker, whose reply arrives in onTimeSet.
        switch (v.getId()) {
            case R.id.back:
                hideKeyboard();
                getMainActivity().onBackPressed();
                break;
            case R.id.edit_origin:
                showSoftKeyboard(v);
                showSavedLocations(true, false);
                if(doneButton .isNotNull()) doneButton .get().setVisibility(View.INVISIBLE);
                break;
            case R.id.edit_destination:
                showSoftKeyboard(v);
                showSavedLocations(false, false);
                if(doneButton .isNotNull()) doneButton .get().setVisibility(View.INVISIBLE);
                break;
            case R.id.clear_origin:
                editOrigin.get().setText("");
                break;
            case R.id.clear_destination:
                editDest.get().setText("");
                break;
            case R.id.done:
                done();
                break;
            case R.id.time:
                MyDateFragment.newInstance(viewModel.getRequestTime())
                        .show(getChildFragmentManager(), "MyDateFragment");
                break;
        }
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        // When the map wrapper cannot be queried, a new one is built around the raw goMap
        // reference kept by onMapReady.
        try {
            map.isNotNull();
        } catch (Exception e) {
            com.dalmeza.logs.Log.d(TAG, "onFocusChange: "+e);
            map = new AutoClearedValue<>(this,goMap);
        }

        // With all views live, the map is hidden unless the sheet is collapsed; a collapsed sheet
        // leaves the map as it was.
        if (recyclerView.isNotNull() && editOrigin.isNotNull() && editDest.isNotNull() && map.isNotNull()) {

            if (bottomSheetBehavior.getState() == MyBottomSheetBehavior.STATE_COLLAPSED) {

            } else
                mapView.setVisibility(View.INVISIBLE);

        }
        switch (v.getId()) {
            case R.id.edit_destination:
                // On gaining focus, isAnimating is set before moveCamera so the listeners neither
                // drag the marker nor geocode. moveMarker decides between map picking with no
                // keyboard and the forced saved-location list.
                setDest = hasFocus;
                if (hasFocus) {
                    isAnimating = true;
                    map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(destMarker.getPosition(), 15.8f));
                    destMarker.showInfoWindow();
                    if (moveMarker) {
                        editDest.get().setShowSoftInputOnFocus(false);
                    } else {
                        editDest.get().setShowSoftInputOnFocus(true);
                        showSavedLocations(false, true);
                    }
                    doneButton.get().setVisibility(View.INVISIBLE);
                     editDest.get().setTextColor(getResources().getColor(R.color.light_black));
                    com.dalmeza.logs.Log.d("SearchFragment", "onFocusChange:  else bug2");
                    showHideClear( editDest.get().getText().toString(), clearDest.get());
                } else {
                    // Restoring the full address would otherwise be searched as typed text, so the
                    // search is suppressed first.
                    shouldSearch = false ;
                    com.dalmeza.logs.Log.d("SearchFragment", "onFocusChange: bug2");
                    editDest.get().setText(destAddress);
                    editDest.get().setTextColor(getResources().getColor(R.color.white));
                    clearDest.get().setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.edit_origin:
                setOrg = hasFocus;
                if (hasFocus) {
                    isAnimating = true;
                    map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(orgMarker.getPosition(), 15.8f));
                    orgMarker.showInfoWindow();
                    if (moveMarker) {
                        editOrigin.get().setShowSoftInputOnFocus(false);
                    } else {
                        editOrigin.get().setShowSoftInputOnFocus(true);
                        showSavedLocations(true, true);
                    }
                    doneButton .get().setVisibility(View.INVISIBLE);
                    editOrigin.get().setTextColor(getResources().getColor(R.color.light_black));
                    showHideClear(editOrigin.get().getText().toString(), clearOrigin .get());
                } else {
                    // setEditOrigin also clears shouldSearch, so this restored text is not
                    // searched.
                    setEditOrigin(orgAddress , 100);
                    editOrigin.get().setTextColor(getResources().getColor(R.color.white));
                    clearOrigin .get().setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Intermediate picks only refresh the label; a finished pick commits both ends and leaves the
     * screen.
     */
    @Override public void onTimeSet(long time, boolean finished) {
        viewModel.setRequestTime(time);
        setDisplayTime();
        if (finished) {
            updateViewModel();
            onBackPressed();
        }
    }

    @Override public void onYourLocationClick() {
        hideKeyboard();
        // The result comes back through the callback from createOnGetLocation, which acts only
        // while the origin is active.
        getLastLocation();
    }

    @Override public void onChooseOnMapClick() {
        boolean choosingDest = setDest;
        // Collapsing lets camera drags move the marker, since the sheet callback sets moveMarker
        // to true.
        bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_COLLAPSED);
        mapView.setVisibility(View.VISIBLE);
        editDest.get().clearFocus();
        editOrigin.get().clearFocus();
        // Losing focus clears both flags; the map now picks for the field that had it.
        setDest = choosingDest;
        setOrg = !choosingDest;
    }

    @Override public void onUserPlaceClick(int position) {
        UserLocation location = ((AllLocationAdapter)recyclerView.get().getAdapter()).getItem(position);
        // The comparison ignores case, so for example "Home" and "HOME" both match.
        boolean isHome = location.getAddressType().toUpperCase().equals("home".toUpperCase());
        boolean isWork = location.getAddressType().toUpperCase().equals("work".toUpperCase());

        // Home and work entries open AddPlaceActivity with index 0 or 1 instead of using the
        // stored address, and the pick returns through onActivityResult. All other entries are
        // sent directly.
        if(isHome || isWork){
            String name = (isHome)? "home" : "work";
            int index = (isHome)? 0 : 1;

            Intent intent = new Intent(getContext(), AddPlaceActivity.class);
            intent.putExtra("ActionBundleKey", "Add");
            intent.putExtra("NameBundleKey", name);
            intent.putExtra("IndexBundleKey", index);
            startActivityForResult(intent, ADD_PLACE_REQUEST);
        }else {
            sendAddress(location.getAddress(), location.getLatLng());
        }
    }

    @Override public void onRecentSearchClick(int position) {
        RecentSearch recentSearch = ((AllLocationAdapter) Objects.requireNonNull(recyclerView.get().getAdapter())).getItemRecentSearch(position);
        sendAddress(recentSearch.getAddress(), recentSearch.getLatLng());
    }

    /**
     * The field shows the place's name, while sendAddress stores the full address and position.
     */
    @Override public void onPlaceClick(int position) {
        Place place = ((AllLocationAdapter)recyclerView.get().getAdapter()).getPlace(position);
        if(setDest)
            editDest.get().setText(place.getName());
        else
            editOrigin.get().setText(place.getName());
        getPlace(place);
    }

    // MAP RELATED METHODS

    private BaseMapFragment.OnGetLocation createOnGetLocation() {
        return new OnGetLocation() {
            @Override public void onSuccess(LatLng myLoc) {
                Log.d(TAG, "onSuccess: ");
                if (setOrg) {
                    orgMarker.setPosition(myLoc);
                    sendToMainMap();
                }
            }

            @Override public void onFailure() {
                Log.d(TAG, "onFailure: ");
                Toast.makeText(getContext(), "Location not available", Toast.LENGTH_SHORT)
                        .show();
            }
        };
    }
    /**
     * Clears shouldSearch so the text set below is not searched. Example: if
     * LocationUtils.distance returns 120, a threshold of 150 shows the label and a threshold of
     * 100 shows the address. This reads viewModel.getMyLocation, so that value must be non-null.
     */
    void setEditOrigin(String orgAddress ,double distance ) {
        shouldSearch = false;
        if (LocationUtils.distance(orgLatLng.latitude, orgLatLng.longitude, viewModel.getMyLocation().latitude, viewModel.getMyLocation().longitude)<= distance) {
            editOrigin.get().setText(R.string.your_location_label);
        }
        else {
            editOrigin.get().setText(orgAddress);
        }
    }

    /**
     * Does nothing when the sheet is already expanded, unless forced. Otherwise it resets the list
     * to saved locations for the given field: it hides the empty view, sets the adapter mode and
     * action text, drops predictions and expands the sheet.
     */
    private void showSavedLocations(boolean isOrigin, boolean forceShowSavedLocations) {
        if (recyclerView .isNotNull()) {
            if (bottomSheetBehavior.getState() == MyBottomSheetBehavior.STATE_EXPANDED && !forceShowSavedLocations) {

            } else {
                emptyDisplay .get().setVisibility(View.INVISIBLE);
                recyclerView.get().setVisibility(View.VISIBLE);
                AllLocationAdapter adapter = (AllLocationAdapter) recyclerView.get().getAdapter();
                CustomLLM llm = (CustomLLM) recyclerView.get().getLayoutManager();
                llm.setAction(isOrigin ? "set as origin location" : " set as destination location");
                adapter.setChooseYourLocation(isOrigin);
                adapter.clearPrediction();
                bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Origin takes precedence if both flags are true, and nothing moves if neither is. The stored
     * position is updated even when the marker is absent.
     */
    private void setOrgDestMarker(LatLng latLng) {
        if (setOrg) {
            if(orgMarker != null){
                orgMarker.setPosition(latLng);
            }
            this.orgLatLng = latLng;
        }
        else if (setDest) {
            if (destMarker != null) {
                destMarker.setPosition(latLng);
            } this.destLatLng = latLng;
        }

        boolean visible = !talkBackOn();
        if (orgMarker != null) orgMarker.setVisible(visible);
        if (destMarker != null) destMarker.setVisible(visible);
    }

    private void removeMarkers() {
        if (orgMarker != null) {
            orgMarker.remove();
            orgMarker = null;
        }

        if (destMarker != null) {
            destMarker.remove();
            destMarker = null;
        }
    }

    /**
     * The reverse-geocoded result goes to setOrgDestAddress.
     */
    private void getAddressFromGoogle(LatLng latLng){
        compositeDisposable.add(viewModel.getAddressFromGoogle(latLng)
                .subscribe(this::setOrgDestAddress, defaultErrorHandler));

    }

    /**
     * Keeps the full address and displays only the text before the first comma; for example "A, B,
     * C" shows "A". Search is suppressed so the displayed text is not looked up.
     */
    private void setOrgDestAddress(RecentSearch item) {
        shouldSearch = false;
        String[] splitAddress = item.getAddress().split(",");
        final String shortAddress = splitAddress[0];
        if (setOrg) {
            orgAddress = item.getAddress();
            editOrigin.get().setText(shortAddress);
        }
        else if (setDest){
            destAddress = item.getAddress();
            editDest.get().setText(shortAddress);
        }
    }

    /**
     * Updates the active side's address and, when latLng is non-null, its position and marker. The
     * pick is then saved as a recent search stamped with the request time.
     */
    private void sendAddress(String address, LatLng latLng) {
        hideKeyboard();
        if (setDest) {
            destAddress = address;
            if (latLng != null) {
                destLatLng = latLng;
                destMarker.setPosition(latLng);
            }
        } else {
                orgAddress = address;
                if (latLng != null) {
                    orgLatLng = latLng;
                    orgMarker.setPosition(latLng);
                }
        }
        viewModel.saveRecentSearch(
                new RecentSearch(address, latLng, DateFormat.format("E, dd MMM yy hh:mm:ss z", viewModel.getRequestTime()).toString()));
        // With no destination yet, for example after an origin pick, it forces the keyboard open
        // and focuses the destination instead of leaving.
        if (destAddress != null && !destAddress.equals("")) {
            sendToMainMap();
        } else {
            InputMethodManager imm = (InputMethodManager) requireActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            editDest.get().requestFocus();
        }
    }

    private void getPlace(Place place ) {
        com.dalmeza.logs.Log.i(TAG, "Place found: " + place.getName());
        LatLng latLng = place.getLatLng();
        sendAddress(place.getAddress(), latLng);
    }

    private void done() {
        String address = (setDest) ? destAddress : orgAddress;
        // Uses the marker's current position, which reflects any map drag, together with the
        // stored address for the active field.
        LatLng latLng = (setDest) ? destMarker.getPosition() : orgMarker.getPosition();
        viewModel.saveRecentSearch(
                new RecentSearch(address, latLng, DateFormat.format("E, dd MMM yy hh:mm:ss z", viewModel.getRequestTime()).toString()));
        sendToMainMap();
    }

    private void sendToMainMap() {
        // Returns immediately when the pick completes the field the screen opened on, or once the
        // dialog has been shown. Example: opened on origin, the user then picks a destination, so
        // initiallySetDest and setOrg are both false and the dialog appears.
        if ((initiallySetDest && setDest) ||
                (!initiallySetDest && setOrg) ||
                hasShowDialog) {
            Log.d(TAG, "sendToMainMap: trueeeeeeeeeee");
            updateViewModel();
            onBackPressed();
        } else {
            Log.d(TAG, "sendToMainMap: faluseeeeeeeeeeeeee");
            // Rewrites the active field with its full address and suppresses the search that text
            // change would cause.
            shouldSearch = false;
            if(setOrg) editOrigin .get().setText(orgAddress);
            else {
                com.dalmeza.logs.Log.d("SearchFragment", "sendToMainMap: bug2");
                editDest .get().setText(destAddress);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Search for routes?");
            builder.setPositiveButton("Search", (dialog, id) -> {
                updateViewModel();
                onBackPressed();
            });
            // Keep editing only closes the dialog, and hasShowDialog stays true, so the next pick
            // leaves without asking.
            builder.setNegativeButton("Keep editing", (dialog, id) -> {});
            AlertDialog destSearchDialog = builder.create();
            // Announces the button layout when the dialog appears, for screen reader users.
            destSearchDialog.setOnShowListener(dialogInterface -> {
                destSearchDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE)
                        .announceForAccessibility("Search button is on the right and Keep editing " +
                                "button is on the left");
            });
            destSearchDialog.show();
            hasShowDialog = true;
        }
    }

    /**
     * Positions are read from the markers rather than orgLatLng or destLatLng, so both markers
     * must exist.
     */
    private void updateViewModel() {
        viewModel.setHasSearched(true);
        viewModel.setOrgAddress(orgAddress);
        viewModel.setOrgLatLng(orgMarker.getPosition());
        viewModel.setDestAddress(destAddress);
        viewModel.setDestLatLng(destMarker.getPosition());
    }

    /**
     * Compares only day-of-month numbers. With today on the 10th, a time on the 10th shows "h:mm
     * a", the 14th (a difference of 4, which is 6 or less) adds the weekday, and the 20th adds
     * month and day.
     */
    private void setDisplayTime() {
        Long currentTime = viewModel.getRequestTime();

        Calendar calendar = Calendar.getInstance();
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(currentTime);
        int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat dFormat = (todayDay == chosenDay)
                ? new SimpleDateFormat("h:mm a", Locale.US )
                : (chosenDay - todayDay <= 6)
                ? new SimpleDateFormat( "h:mm a (E)", Locale.US)
                : new SimpleDateFormat("h:mm a (MMM, d)", Locale.US );
        String dateString = dFormat.format(currentTime);
        String displayTime = "Depart at "+ dateString;
        time .get().setText(displayTime);
    }

    /**
     * Each field emits its text after 500 ms without typing, tagged with ARG_ORG or ARG_DEST.
     * skip(1) drops the current text that RxTextView emits on subscribe. Results move back to the
     * main thread because debounce delivers on another scheduler.
     */
    private void textChanges() {
        Observable<Event<String>> originChanges = RxTextView.textChanges(editOrigin.get())
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(charSequence -> new Event<>(charSequence.toString(), ARG_ORG))
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Event<String>> destChanges = RxTextView.textChanges(editDest.get())
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(charSequence -> new Event<>(charSequence.toString(), ARG_DEST))
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread());

        textSubscribe(originChanges);
        textSubscribe(destChanges);
    }

    private void textSubscribe(Observable<Event<String>> observableChanges) {
        compositeDisposable.add(observableChanges.subscribe(event -> {
            // Events for the inactive field, or events arriving while suppressed, are swallowed
            // and re-enable search for the next one.
            if ((!setOrg &&event.message.equals(ARG_ORG)) ||
                    (!setDest && event.message.equals(ARG_DEST)) ||
                    !shouldSearch) {
                shouldSearch = true;
            }
            else {
                bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
                    // Empty text brings back the saved-location list for the field that emitted.
                    if (event.data.isEmpty()) {
                        recyclerView .get().setVisibility(View.VISIBLE);
                        emptyDisplay .get().setVisibility(View.INVISIBLE);
                        ((AllLocationAdapter)recyclerView .get().getAdapter()).setChooseYourLocation(event.message.equals(ARG_ORG));
                        ((AllLocationAdapter) Objects.requireNonNull(recyclerView .get().getAdapter())).clearPrediction();
                    }
                    else {
                        // Searches near the current location on the io scheduler. Each item of the
                        // response's "features" array is parsed into a Place, and an empty result
                        // shows the empty view instead of the list.
                        compositeDisposable.add(viewModel.search(event.data, viewModel.getMyLocation())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(Throwable::printStackTrace)
                                .subscribe(root -> {
                                            List<Place> places = new ArrayList<>();
                                            JsonArray features = root.getAsJsonArray("features");
                                            for (JsonElement feature : features) {
                                                places.add(Place.ListTypeAdapter.parsePlace(feature));
                                            }

                                            if(places.size() == 0) {
                                                emptyDisplay .get().setVisibility(View.VISIBLE);
                                                recyclerView .get().setVisibility(View.INVISIBLE);
                                            } else {
                                                emptyDisplay .get().setVisibility(View.INVISIBLE);
                                                recyclerView .get().setVisibility(View.VISIBLE);
                                            }
                                            ((AllLocationAdapter) Objects.requireNonNull(recyclerView .get().getAdapter())).swapListPrediction(places);

                                        },
                                        defaultErrorHandler));
                    }
                }

            // The clear button follows the active field's text, whether or not the event was
            // searched.
            if(setOrg && event.message.equals(ARG_ORG)) showHideClear(event.data, clearOrigin .get());
            else if (setDest && event.message.equals(ARG_DEST)) showHideClear(event.data, clearDest .get());

        }));
    }

    /**
     * Returns a fixed rectangle from hard-coded south-west and north-east corners, given in the
     * order LatLngBounds requires.
     */
    LatLngBounds getBounds() {
        return new LatLngBounds(new LatLng(42.295211, -83.999880),
                new LatLng(42.481842, -82.917727));


    }

    private void showHideClear(String data, ImageButton clear) {
        if(data.isEmpty()) clear.setVisibility(View.INVISIBLE);
        else clear.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private void onBackPressed() {
        if(getActivity() == null)return;
        getActivity().onBackPressed();
    }

    /**
     * Does nothing without an activity, a view or an input method manager.
     */
    private void showSoftKeyboard(View view) {
        if(getActivity() == null)return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

}
