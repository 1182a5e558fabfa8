/*
 * Shows a map where the user picks an origin and a destination, asks the shared view model for
 * route options between them, and draws each returned direction on the map with one polyline per
 * step, alongside a bottom-sheet list of the same directions. onCreate may seed the view model
 * from its arguments, and onCreateView inflates the map or text-only layout, restores saved
 * locations and starts the MapView. onMapReady then places the markers and either fetches or
 * redraws routes, or falls back to the device location or a constant location. Route data and
 * search flags live in the view model so they outlast the view, while markers and polylines belong
 * to one view and are dropped in onDestroyView. Clicks on markers, polylines, list rows and
 * toolbar buttons lead to the search, detail or navigation screens.
 */
package com.dalmeza.fragments.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.adapters.DialogAdapter;
import com.dalmeza.adapters.TransitAdapter;
import com.dalmeza.customview.MyBottomSheetBehavior;
import com.dalmeza.model.DialogList;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Step;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;
import com.dalmeza.services.reminder.ReminderAlarmService;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.util.LocationUtils;
import com.dalmeza.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own listener for map readiness, marker clicks, polyline clicks, view clicks and
 * route-list clicks, so every UI event arrives back at this class.
 */
public class MainMapFragment extends BaseMapFragment implements OnMapReadyCallback
                                                                , GoogleMap.OnMarkerClickListener
                                                                , View.OnClickListener
                                                                , TransitAdapter.TransitAdapterListener
                                                                , GoogleMap.OnPolylineClickListener {

    /**
     * Equals getClass().getSimpleName(), the tag that restartFragment looks up, so the fragment
     * must be added under this tag for a restart to find it.
     */
    public static final String TAG = MainMapFragment.class.getSimpleName();

    /**
     * The origin and destination keys serve both the four-argument newInstance arguments and
     * onSaveInstanceState, so the same names are read back in onCreate and in onCreateView.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String POLY_INDEX_BUNDLE_KEY = "PolyIndexBundleKey";
    private static final String BOTTOM_STATE_BUNDLE_KEY = "BottomStateBundleKey";
    private static final String ORIGIN_LATLNG_BUNDLE_KEY = "OriginLatLngBundleKey";
    private static final String ORIGIN_ADDRESS_BUNDLE_KEY = "OriginAddressBundleKey";
    private static final String DEST_LATLNG_BUNDLE_KEY = "DestLatLngBundleKey";
    private static final String DEST_ADDRESS_BUNDLE_KEY = "DestAddressBundleKey";
    private static final String DIALOG_DATA_BUNDLE_KEY = "DialogDataBundleKey";

    private MyBottomSheetBehavior bottomSheetBehavior;
    private FloatingActionButton fab;
    /**
     * Pixel value replaced in onCreateView by the sextuple_margin dimension when an activity is
     * attached. It is always the map's top padding, and also the bottom padding while the route
     * sheet is shown.
     */
    private int mapPadding = 96;
    /**
     * Set in onCreate for a search passed in by arguments. onMapReady reads it once to force a
     * route request and then resets it.
     */
    private boolean searchOverride = false;
    @SuppressWarnings("CanBeFinal")
    private boolean fromMainTextFragment = false;

    /**
     * Each wrapper is bound to this fragment's view lifecycle, so get() is only usable while the
     * view exists. map stays null until the first onMapReady, which is why the location callbacks
     * check it first.
     */
    private AutoClearedValue<GoogleMap> map;
    private AutoClearedValue<ProgressBar> progressBar;
    private AutoClearedValue<TextView> search;
    private AutoClearedValue<ImageView> getPlace;
    private AutoClearedValue<RecyclerView> recyclerView;
    private AutoClearedValue<Button> cancelButton;

    /**
     * Tagged "org" and "dest" when created; onMarkerClick compares tags to tell them apart.
     */
    private Marker orgMarker;
    private Marker destMarker;

    /**
     * Index into polylines of the highlighted direction. setPolyLines(-1) sets it to -1, so after
     * a redraw a click on any direction, the first one included, counts as a new selection in
     * onPolylineClick.
     */
    private int polyLinesIndex = -1;
    /**
     * The outer index matches the index in viewModel.getDirections() and the inner index matches
     * the step index. onPolylineClick depends on both to pair a drawn line with its Step.
     */
    private ArrayList<ArrayList<Polyline>> polylines = new ArrayList<>();
    /**
     * Lines of the currently highlighted direction; they are greyed when another direction is
     * chosen.
     */
    private ArrayList<Polyline> selectedPolyline = new ArrayList<>();

    //dialog
    private String[] mLikelyPlaceNames;
    /**
     * Parallel arrays read by openPlacesDialog's click listener, all at the same position "which"
     * chosen in the dialog.
     */
    private String[] mLikelyPlaceAddresses;
    private String[] mLikelyPlaceDistance;
    private ArrayList<List<String>> mLikelyPlaceAttributions;
    private LatLng[] mLikelyPlaceLatLngs;
    //data of dialog
    private ArrayList<DialogList> dialogdata;
    /**
     * Set to true in onCreateView and again after openPlacesDialog shows its dialog; the get_place
     * click checks it.
     */
    private boolean onClickGetPlace;

    public MainMapFragment() { }

    /**
     * No "search" flag is put in the arguments, so onCreate leaves the view model as it is.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MainMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the origin is marked non-null. onMapReady draws markers and routes only when both
     * view-model locations are non-null.
     */
    public static Fragment newInstance(@NonNull String originAddress, @NonNull LatLng originLatLng, String destAddress, LatLng destLatLng) {
        Fragment fragment = new MainMapFragment();
        Bundle args = new Bundle();
        args.putString(ORIGIN_ADDRESS_BUNDLE_KEY, originAddress);
        args.putParcelable(ORIGIN_LATLNG_BUNDLE_KEY, originLatLng);
        args.putString(DEST_ADDRESS_BUNDLE_KEY, destAddress);
        args.putParcelable(DEST_LATLNG_BUNDLE_KEY, destLatLng);
        args.putBoolean("search", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The "search" flag is set only by the four-argument newInstance. Its locations are copied
        // into the view model once, here, and searchOverride makes onMapReady request routes even
        // when the view model's own search flag is off. A restart still pending (after a
        // reservation) clears the view model first, so that onCreateView does not clear this search.
        if (args != null && args.getBoolean("search", false)) {
            if (viewModel.isShouldRestart()) viewModel.clearViewModel();
            searchOverride = true;
            viewModel.setHasSearched(true);
            viewModel.setRequestTime(System.currentTimeMillis());
            viewModel.setOrgLatLng(args.getParcelable(ORIGIN_LATLNG_BUNDLE_KEY));
            viewModel.setOrgAddress(args.getString(ORIGIN_ADDRESS_BUNDLE_KEY));
            viewModel.setDestLatLng(args.getParcelable(DEST_LATLNG_BUNDLE_KEY));
            viewModel.setDestAddress(args.getString(DEST_ADDRESS_BUNDLE_KEY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // The flag is cleared before scheduling, so the automatic update is set up on the first
        // view creation only.
        if(SharedPrefUtil.scheduledFirstUpdate(getContext())){
            SharedPrefUtil.setScheduledFirstUpdate(getContext(), false);
            ReminderAlarmService.automaticUpdate(getContext());
        }
        onClickGetPlace = true;
        // The pending-restart flag is cleared before restartFragment, because the detach and
        // reattach runs onCreateView again and would otherwise restart endlessly.
        if (viewModel.isShouldRestart()) {
            viewModel.setShouldRestart(false);
            restartFragment();
        }
        setHasOptionsMenu(true);
        // onSuccess saves the location in the view model even when the map is not ready yet, but
        // moves the camera and places markers only once map is set.
        onGetLocationListener = createOnGetLocation();

        if (getActivity() != null) {
            mapPadding = getActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);
        }
        Bundle mapViewBundle = null;
        // Saved locations replace whatever the view model holds. The restored polyLinesIndex is
        // reset to -1 whenever onMapReady redraws the routes through setPolyLines.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            polyLinesIndex = savedInstanceState.getInt(POLY_INDEX_BUNDLE_KEY, polyLinesIndex);

            viewModel.setOrgLatLng(savedInstanceState.getParcelable(ORIGIN_LATLNG_BUNDLE_KEY));
            viewModel.setOrgAddress(savedInstanceState.getString(ORIGIN_ADDRESS_BUNDLE_KEY));
            viewModel.setDestLatLng(savedInstanceState.getParcelable(DEST_LATLNG_BUNDLE_KEY));
            viewModel.setDestAddress(savedInstanceState.getString(DEST_ADDRESS_BUNDLE_KEY));
        }
        // Inflate the layout for this fragment
        View view;
        // Both layouts are read through the same ids below, so the text-only layout must also
        // contain the map, fab, sheet and toolbar views.
        if (SharedPrefUtil.getTextOnlyMode(getContext())) {
            view = inflater.inflate(R.layout.fragment_mainmap_text, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_mainmap, container, false);
        }
        progressBar = new AutoClearedValue<>(this, view.findViewById(R.id.pb_loading_indicator));
        search = new AutoClearedValue<>(this, view.findViewById(R.id.search_address_box));
        cancelButton = new AutoClearedValue<>(this, view.findViewById(R.id.tool_bar_cancel));
        getPlace = new AutoClearedValue<>(this, view.findViewById(R.id.get_place));

        //RecyclerView stuff
        recyclerView = new AutoClearedValue<>(this, view.findViewById(R.id.design_bottom_sheet));
        // The adapter starts with the view model's current directions; getGooglePrediction later
        // replaces them through swapList.
        recyclerView.get().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.get().setAdapter(new TransitAdapter(viewModel.getDirections(), this));
        // The RecyclerView is itself the bottom-sheet view, so the sheet state and the list
        // visibility are set together.
        bottomSheetBehavior = MyBottomSheetBehavior.from(recyclerView.get());

        //Map stuff
        mapView = view.findViewById(R.id.map);
        // The MapView gets its own saved sub-bundle; the marker and route work waits for
        // onMapReady.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        //check permission
        if (getMainActivity().checkPermissions() && getMainActivity().checkLocationService()) {
            // The place button is shown only when both location permission and the location
            // service are available.
            getPlace.get().setVisibility(View.VISIBLE);
        }

        // Directions are already loaded but no new search is pending, as when this screen is shown
        // again over earlier results. The list is shown expanded at once, without a new request,
        // and the search box and place button are hidden.
        if (!viewModel.isHasSearched() && viewModel.getDirections().size() > 0) {
            search.get().setVisibility(View.GONE);
            getPlace.get().setVisibility(View.GONE);
            cancelButton.get().setVisibility(View.VISIBLE);
            recyclerView.get().setVisibility(View.VISIBLE);
            bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
        } else {
            if (viewModel.isHasSearched()) {
                // Records the search so that hasSearchedAtLeastOnce reports it; the sheet stays
                // hidden until getGooglePrediction has results.
                viewModel.setSearchedAtLeastOnce();
            }
            bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_HIDDEN);
            recyclerView.get().setVisibility(View.INVISIBLE);
        }
        fab = view.findViewById(R.id.fab);

        // All five views share the onClick switch, which tells them apart by id.
        fab.setOnClickListener(this);
        cancelButton.get().setOnClickListener(this);
        search.get().setOnClickListener(this);
        getPlace.get().setOnClickListener(this);
        view.findViewById(R.id.nav_icon).setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putInt(POLY_INDEX_BUNDLE_KEY, polyLinesIndex);
        outState.putInt(BOTTOM_STATE_BUNDLE_KEY, bottomSheetBehavior.getState());
        outState.putParcelable(ORIGIN_LATLNG_BUNDLE_KEY, viewModel.getOrgLatLng());
        outState.putString(ORIGIN_ADDRESS_BUNDLE_KEY, viewModel.getOrgAddress());
        outState.putParcelable(DEST_LATLNG_BUNDLE_KEY, viewModel.getDestLatLng());
        outState.putString(DEST_ADDRESS_BUNDLE_KEY, viewModel.getDestAddress());

        // The MapView writes its state into a nested bundle under MAP_VIEW_BUNDLE_KEY, which
        // onCreateView hands back to mapView.onCreate.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        mapView.onSaveInstanceState(mapViewBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Markers and route references belong to this view, so they are dropped before it is torn
        // down.
        removeGoogleMapObjects();
        super.onDestroyView();
    }

    @SuppressLint("AnnounceForAccessibility")
    @Override
    public void onMapReady(final GoogleMap map) {
        Log.d(TAG, "onMapReady: ");
        // Wrapped so the map reference is released with the view.
        this.map = new AutoClearedValue<>(this, map);
        IconGenerator iconGenerator = new IconGenerator(getContext());
        // setMyLocationEnabled throws a SecurityException without location permission, so the
        // location layer is turned on only after the check.
        if (getMainActivity().checkPermissions()) {
            this.map.get().setMyLocationEnabled(true);
        }
        this.map.get().getUiSettings().setZoomControlsEnabled(true);
        this.map.get().getUiSettings().setCompassEnabled(true);
        this.map.get().getUiSettings().setAllGesturesEnabled(true);
        this.map.get().getUiSettings().setMapToolbarEnabled(false);
        // Only top padding at first; bottom padding is added when the route sheet is shown.
        this.map.get().setPadding(0, mapPadding, 0, 0);

        this.map.get().setOnMarkerClickListener(this);
        this.map.get().setOnPolylineClickListener(this);

        if (viewModel.getOrgLatLng() != null && viewModel.getDestLatLng() != null) {// have selected search locations or have no permission
            // Markers that initLocation or an earlier onMapReady left behind are removed first, so
            // that only one pair exists.
            if (orgMarker != null) {
                orgMarker.remove();
                orgMarker = null;
            }
            if (destMarker != null) {
                destMarker.remove();
                destMarker = null;
            }
            //add origin marker
            iconGenerator.setStyle(IconGenerator.STYLE_BLUE);
            orgMarker = this.map.get().addMarker(new MarkerOptions()
                    .position(viewModel.getOrgLatLng())
                    .title("Origin, click to change")
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Origin, click to change"))));
            // The tag is what onMarkerClick compares.
            orgMarker.setTag("org");
            //add destination marker
            iconGenerator.setStyle(IconGenerator.STYLE_ORANGE);
            destMarker = this.map.get().addMarker(new MarkerOptions()
                    .position(viewModel.getDestLatLng())
                    .title("Destination, click to change")
                    .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Destination, click to change"))));
            destMarker.setTag("dest");
            destMarker.setVisible(true);
            //show map move camera
            if (LocationUtils.distance(viewModel.getOrgLatLng().latitude, viewModel.getOrgLatLng().longitude, viewModel.getDestLatLng().latitude, viewModel.getDestLatLng().longitude) >= 50) {
                // Reached only when LocationUtils.distance between the two points is at least 50.
                // A closer pair skips routing, hides the origin marker and zooms to the
                // destination.
                orgMarker.setVisible(true);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(viewModel.getOrgLatLng());
                builder.include(viewModel.getDestLatLng());
                LatLngBounds animationBounds = builder.build();
                // 64 dp of edge padding in pixels; on a screen of density 2.0 this gives 128.
                int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
                setMapBounds(this.map.get(), animationBounds, pixels);
                // A pending search requests new routes. Otherwise the cached directions are
                // redrawn, with bottom padding when the list has entries.
                if (searchOverride || viewModel.isHasSearched()) {
                    getGooglePrediction();
                } else {
                    setPolyLines(-1);
                    if (viewModel.getDirections().size() > 0) {
                        this.map.get().setPadding(0, mapPadding, 0, mapPadding);
                    }
                }
            } else {
                orgMarker.setVisible(false);
                this.map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(viewModel.getDestLatLng(), 15.8f));
                if(viewModel.isHasSearched()) {
                    Toast.makeText(getContext(), "Destination too close to origin", Toast.LENGTH_SHORT).show();
                }
            }
            // Both one-shot flags are consumed, so a later onMapReady for the same instance
            // follows the view model alone.
            searchOverride = false;
            fromMainTextFragment = false;
            Log.d(TAG, "onMapReady: " + "nooooooooooo" +  SharedPrefUtil.getTextOnlyMode(getContext()));

        } else if (getMainActivity().checkPermissions()) {
            Log.d(TAG, "onMapReady: permission");
            getLastLocation();
        } else {
            Log.d(TAG, "onMapReady: not permiss");
            // Without permission a constant fallback location becomes the origin, the destination
            // and the stored "my location".
            this.map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.LOOKING_BUS_LOCATION, 15.8f));
            initLocation(Constants.LOOKING_BUS_LOCATION);
            viewModel.setMyLocation(Constants.LOOKING_BUS_LOCATION);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Compared by tag, so destMarker must exist. A click on the destination opens the search
        // focused on it, and any other marker opens it on the origin. Returning false keeps the
        // map's default marker-click behaviour.
        if (Objects.equals(marker.getTag(), destMarker.getTag())) {
            showSearchFragment(true, true);
        } else {
            showSearchFragment(false, true);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_icon:
                openDrawer();
                break;
            // In text-only mode cancel simply goes back; otherwise restartFragment clears the view
            // model and rebuilds this view.
            case R.id.tool_bar_cancel:
                if (SharedPrefUtil.getTextOnlyMode(getContext())) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    restartFragment();
                }
                break;
            case R.id.get_place:
                if (onClickGetPlace) {
                }
                break;
            case R.id.fab:
                // Navigation starts only for a single walking-only direction. When a navigation
                // service is already running, the user must confirm stopping it first.
                if (viewModel.getDirections().size() == 1 && viewModel.getDirections().get(0).isOnlyWalking()) {
                    if (SharedPrefUtil.isNavigationServiceRunning(getContext())) {
                        showStopCurrentNavAlert();
                    } else {
                        startNavigationActivity(false);
                    }
                }
                break;
            case R.id.search_address_box:
                showSearchFragment(true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the callbacks for the base class's location lookup.
     */
    private OnGetLocation createOnGetLocation() {
        return new OnGetLocation() {

            @Override
            public void onSuccess(LatLng latLng) {
                Log.d(TAG, "onSuccess: ");
                if (map != null) {
                    map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.8f));
                    initLocation(latLng);
                }
                viewModel.setMyLocation(latLng);
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "onFailure: ");
                if (map != null) {
                    // On failure the constant location is used for the camera and the markers but
                    // is not stored as "my location".
                    map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.LOOKING_BUS_LOCATION, 15.8f));
                    initLocation(Constants.LOOKING_BUS_LOCATION);
                }
            }
        };
    }

    /**
     * Requires map to be set. Both markers are placed on the same point with the origin hidden,
     * and both view-model locations are set to it. The next onMapReady therefore finds both
     * locations set. The address lookup is asynchronous and fills in the origin address only.
     */
    void initLocation(LatLng myLocation) {
        Log.d(TAG, "initLocation: " + fromMainTextFragment);
        IconGenerator iconGenerator = new IconGenerator(getContext());
        //add origin marker
        iconGenerator.setStyle(IconGenerator.STYLE_BLUE);
        orgMarker = map.get().addMarker(new MarkerOptions()
                .position(myLocation)
                .title("Origin, click to change")
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Origin, click to change"))));
        orgMarker.setTag("org");
        orgMarker.setVisible(false);
        //add destination marker
        iconGenerator.setStyle(IconGenerator.STYLE_ORANGE);
        destMarker = map.get().addMarker(new MarkerOptions()
                .position(myLocation)
                .title("Destination, click to change")
                .icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon("Destination, click to change"))));
        destMarker.setTag("dest");

        viewModel.setOrgLatLng(myLocation);
        viewModel.setDestLatLng(myLocation);

        compositeDisposable.add(viewModel.getAddressFromGoogle(myLocation).subscribe(this::setOrgDestAddress, defaultErrorHandler));
    }

    /**
     * Only the origin address is updated; the destination address is left unchanged.
     */
    void setOrgDestAddress(RecentSearch data) {
        viewModel.setOrgAddress(data.getAddress());
    }

    private void showSearchFragment(boolean destinationFocus, boolean hasSearched) {
        // The route list is hidden before the search screen replaces this one.
        recyclerView.get().setVisibility(View.INVISIBLE);
        Fragment searchFragment = SearchFragment.newInstance(viewModel.getOrgAddress(), viewModel.getDestAddress(), destinationFocus, hasSearched);
        getMainActivity().showFragment(searchFragment);
    }

    private void showTextFragment(boolean destinationFocus, boolean hasSearched) {
        // onMapReady resets this flag on the next map callback.
        fromMainTextFragment = true;
        Fragment mainTextFragment = MainTextFragment.newInstance(viewModel.getOrgAddress(), viewModel.getDestAddress(), destinationFocus, hasSearched);
        getMainActivity().showFragment(mainTextFragment);
    }

    /**
     * Asynchronous route request. The progress bar is hidden on both success and error. Results go
     * to the list first, then to the map through setPolyLines(-1). With a pending search and at
     * least one route the sheet expands with bottom padding; otherwise padding is zeroed, a "No
     * route found" toast is shown, and text-only mode goes back.
     */
    public void getGooglePrediction() {
        compositeDisposable.add(viewModel.getGoogleDirections()
                .doOnError(e -> progressBar.get().setVisibility(View.INVISIBLE))
                .subscribe(googleDirections -> {
                    progressBar.get().setVisibility(View.INVISIBLE);
                    //displays the path items
                    ((TransitAdapter) recyclerView.get().getAdapter()).swapList(googleDirections);
                    if (viewModel.isHasSearched() && googleDirections.size() > 0) {
                        search.get().setVisibility(View.GONE);
                        getPlace.get().setVisibility(View.GONE);
                        cancelButton.get().setVisibility(View.VISIBLE);
                        recyclerView.get().setVisibility(View.VISIBLE);
                        bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
                        map.get().setPadding(0, mapPadding, 0, mapPadding);
                    } else {
                        map.get().setPadding(0, 0, 0, 0);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "No route found", Toast.LENGTH_SHORT).show();
                        }
                        if (SharedPrefUtil.getTextOnlyMode(getContext())) {
                            getMainActivity().onBackPressed();
                        }
                    }
                    //displays the paths on the map
                    setPolyLines(-1);
                }, defaultErrorHandler));
    }

    /**
     * Redraws every direction from scratch: old lines are removed and one clickable polyline is
     * added per step. The map bounds grow to include each direction's north-east and south-west
     * corners. The first direction is drawn selected and the others in grey.
     */
    void setPolyLines(int index) {
        polyLinesIndex = index;
        // remove old polylines from the map
        for (ArrayList<Polyline> line : polylines) {
            for (Polyline poly : line) {
                poly.remove();
            }
        }
        polylines.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // true only while drawing the first direction, which starts out selected
        boolean firstDirection = true;
        for (GoogleDirection direction : viewModel.getDirections()) {
            builder.include(direction.getNorthEastBound());
            builder.include(direction.getSouthWestBound());
            ArrayList<Polyline> polys = new ArrayList<>();
            for (Step step : direction.getSteps()) {
                PolylineOptions options = new PolylineOptions();
                options.addAll(step.getPolyLines());
                options.width(8);
                options.clickable(true);
                // The fab is shown or hidden once per step, so across several steps the last one
                // drawn decides. It is shown for a single direction of exactly one walking step,
                // with permission granted.
                if (getMainActivity().checkPermissions() && viewModel.getDirections().size() == 1 && direction.getSteps().size() == 1 && step instanceof Walking) {
                    fab.show();
                    options.color(Color.parseColor(Constants.DEFAULT_PRIMARY_COLOR));
                } else {
                    fab.hide();
                }
                if (firstDirection && step instanceof Transit) {
                    int color;
                    // A transit colour that fails to parse is retried with a "#" prefix, so
                    // "FF0000" fails and then "#FF0000" succeeds. If both fail, colorPrimary is
                    // used.
                    try {
                        color = Color.parseColor(step.getPolyColor());
                    } catch (IllegalArgumentException e1) {
                        try {
                            color = Color.parseColor("#" + step.getPolyColor());
                        } catch (IllegalArgumentException e2) {
                            color = getResources().getColor(R.color.colorPrimary);
                        }
                    }
                    options.color(color);
                } else if(step instanceof Transit) {
                    options.color(getResources().getColor(R.color.dark_grey));
                }
                if (step instanceof Walking) {
                    // Walking steps are dotted, a dot followed by a 20 px gap. Apart from the
                    // lone-walk case above they keep the default line colour.
                    options.pattern(Arrays.asList(new Dot(), new Gap(20)));
                }
                polys.add(map.get().addPolyline(options));
            }
            if (firstDirection) {
                selectedPolyline.clear();
                selectedPolyline.addAll(polys);
                firstDirection = false;
            }
            polylines.add(polys);
        }
        // Bounds are built only after at least one direction has been drawn, since
        // LatLngBounds.Builder.build throws IllegalStateException with no points.
        if (!firstDirection) {
            LatLngBounds animationBounds = builder.build();
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
            setMapBounds(map.get(), animationBounds, pixels);
        }
    }

    @Override
    public void onTransitClick(int index) {
        // The chosen direction gets the current marker positions before it becomes the view
        // model's current direction, which the detail screen reads. Both markers must exist.
        GoogleDirection direction = ((TransitAdapter)recyclerView.get().getAdapter()).getItem(index);
        direction.setOrgLatLng(orgMarker.getPosition());
        direction.setDestLatLng(destMarker.getPosition());
        viewModel.setCurrentDirection(direction);
        getMainActivity().showFragment(TransitDetailFragment.newInstance());
    }

    @Override
    public void onPolylineClick(@NonNull Polyline polyline) {
        // Finds which direction owns the clicked line. When that is not already the selected one,
        // the old selection is greyed and the new one recoloured. For example, clicking a line of
        // direction 2 while index 0 is selected greys direction 0, gives direction 2's transit
        // steps their own colour and its other steps black, and sets the index to 2. Clicking the
        // selected direction changes nothing.
        boolean found = false;
        for (int index = 0; index < polylines.size(); index++) {
            for (Polyline poly : polylines.get(index)) {
                if (poly.equals(polyline)) {
                    found = true;
                    break;
                }
            }
            if (found && polyLinesIndex != index) {
                //update selected polyLine
                polyLinesIndex = index;
                for(int i = 0; i < selectedPolyline.size(); i++) {
                    selectedPolyline.get(i).setColor(Color.GRAY);
                }
                for(int i = 0; i < polylines.get(index).size(); i++) {
                    try {
                        Step step = viewModel.getDirections().get(index).getSteps().get(i);
                        if (step instanceof Transit) {
                            // As in setPolyLines, a colour given as bare hex gets its "#".
                            String polyColor = step.getPolyColor();
                            polylines.get(index).get(i).setColor(Color.parseColor(polyColor.startsWith("#") ? polyColor : "#" + polyColor));
                        } else {
                            polylines.get(index).get(i).setColor(Color.BLACK);
                        }
                    } catch(IndexOutOfBoundsException e) {
                        // A step count that differs from the drawn line count only skips that line
                        // instead of aborting the recolouring.
                        e.printStackTrace();
                    }
                }
                selectedPolyline.clear();
                selectedPolyline.addAll(polylines.get(index));
                break;
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * Reads the flag that onCreateView sets whenever a search is pending.
     */
    public boolean hasSearchedAtLeastOnce() {
        return viewModel.isSearchedAtLeastOnce();
    }

    /**
     * Clears the view model, then detaches and reattaches this same instance, which runs
     * onDestroyView and onCreateView again with empty state. The fragment must be registered under
     * its simple class name or the lookup yields null.
     */
    public void restartFragment() {
        Log.d(TAG, "restartFragment: ");
        viewModel.clearViewModel();
        Fragment frg = getMainActivity().getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        FragmentTransaction ft = getMainActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }

    private void removeGoogleMapObjects() {
        // The wrapper may already be cleared with the view, so isNotNull is checked before turning
        // off the location layer.
        if (map != null && map.isNotNull()) {
            map.get().setMyLocationEnabled(false);
        }
        if (orgMarker != null) {
            orgMarker.remove();
            orgMarker = null;
        }
        if (destMarker != null) {
            destMarker.remove();
            destMarker = null;
        }
        // The lists are replaced with empty ones so the next setPolyLines and onPolylineClick
        // start with no references.
        if (polylines != null) {
            polylines.clear();
            polylines = new ArrayList<>();
        }
        if (selectedPolyline != null) {
            selectedPolyline.clear();
            selectedPolyline = new ArrayList<>();
        }
    }




    private void startNavigationActivity(boolean stopCurrent) {
        Intent intent = new Intent(getActivity(), NavigationActivity.class);
        // The direction is sent as a Parcelable. Only the first direction is sent, matching the
        // single-direction check in onClick.
        intent.putExtra("GoogleDirectionExtraKey", viewModel.getDirections().get(0));
        // "cancel_current" tells the navigation screen whether to stop a running navigation; the
        // extra marked "just_walking" is always true here.
        intent.putExtra("cancel_current", stopCurrent);
        intent.putExtra("just_walking", true);
        getMainActivity().startActivity(intent);
    }

    private void showStopCurrentNavAlert() {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Continue will stop current navigation");
            // Continue starts navigation with stopCurrent true; Cancel only closes the dialog.
            builder.setPositiveButton("Continue", (dialog, which) -> {
                startNavigationActivity(true);
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> {

            });

            AlertDialog alertDialog = builder.create();
            // Once the dialog is visible, the button layout is announced for screen-reader users.
            alertDialog.setOnShowListener(dialog -> alertDialog.getButton(Dialog.BUTTON_POSITIVE).announceForAccessibility("Continue button is on the right and Cancel button is on the left"));
            alertDialog.show();
        }
    }


    private void getLocationPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
    }

    @SuppressLint("AnnounceForAccessibility")
    private void openPlacesDialog() {
        // Picking a place clears everything on the map, markers and route lines included, then
        // adds one marker with the place's address as its snippet and zooms to level 17. A
        // non-null attribution is added on a new line of the snippet.
        DialogInterface.OnClickListener listener =
                (dialog, which) -> {
                    // The "which" argument contains the position of the selected item.
                    LatLng markerLatLng = mLikelyPlaceLatLngs[which];
                    String markerSnippet = mLikelyPlaceAddresses[which];
                    if (mLikelyPlaceAttributions.get(which) != null) {
                        markerSnippet = markerSnippet + "\n" + mLikelyPlaceAttributions.get(which);
                    }
                    // Add a marker for the selected place, with an info window
                    // showing information about that place.
                    map.get().clear();
                    map.get().addMarker(new MarkerOptions()
                            .title(mLikelyPlaceNames[which])
                            .position(markerLatLng)
                            .snippet(markerSnippet));
                    // Position the map's camera at the location of the marker.
                    map.get().moveCamera(CameraUpdateFactory.newLatLngZoom(markerLatLng,
                            17f));
                    map.get().setContentDescription("");
                };
        // The dialog rows are ordered by subtitle, smallest first.
        Collections.sort(dialogdata, (a, b) -> {
            if (a.getSubTitle() > b.getSubTitle()) {
                return +1;
            }
            if (a.getSubTitle() < b.getSubTitle()) {
                return -1;
            }
            return 0;
        });
        DialogAdapter adapter = new DialogAdapter(getContext(), dialogdata);
        Log.d(TAG, "openPlacesDialog: " + dialogdata.toString());
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Dialog_Alert)
                .setTitle("Place Around you")
                .setAdapter(adapter, listener)
                .create();
        dialog.setOnShowListener(dialogInterface -> dialog.getButton(Dialog.BUTTON_POSITIVE).announceForAccessibility("List of Place around you"));
        dialog.show();
        // The place button can be used again after the dialog has been shown.
        onClickGetPlace = true;
    }
}
