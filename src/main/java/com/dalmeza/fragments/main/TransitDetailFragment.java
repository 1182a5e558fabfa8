/*
 * Shows one chosen trip from the shared view model as an expandable step list and a map with one
 * line per step, and lets the user reserve or cancel it. onCreateView picks a layout, restores
 * origin, destination and reservation from saved state into the view model, fills the list and
 * requests the map; onMapReady then draws the route lines and fits the camera. Reserving goes
 * through confirmReservation, which posts to the view model, stores the result, sets the restart
 * flag and launches NavigationActivity, asking first when a navigation service is already running.
 * The restart flag, checked in onCreateView and onResume, pops back to the main map.
 */
package com.dalmeza.fragments.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dalmeza.R;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.adapters.ExpandableAdapter;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.logs.Log;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.Step;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.util.DataGroupManager;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.UserViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

public class TransitDetailFragment extends BaseMapFragment implements
        OnMapReadyCallback, View.OnClickListener {
    private static final String TAG = "TransitDetailFragment";
    /**
     * Keys for the values written in onSaveInstanceState and read back in onCreateView; each put
     * and get pair must use the same key.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String ORIGIN_LATLNG_BUNDLE_KEY = "OriginLatLngBundleKey";
    private static final String ORIGIN_ADDRESS_BUNDLE_KEY = "OriginAddressBundleKey";
    private static final String DEST_LATLNG_BUNDLE_KEY = "DestLatLngBundleKey";
    private static final String DEST_ADDRESS_BUNDLE_KEY = "DestAddressBundleKey";
    private static final String CURRENT_DIRECTION_BUNDLE_KEY = "CurrentDirectionBundleKey";

    /**
     * View holders tied to this fragment; showReservationDetails reaches the views through get().
     */
    private AutoClearedValue<RecyclerView> recyclerView;
    private AutoClearedValue<TextView> routes;
    private AutoClearedValue<TextView> duration;
    /**
     * Set in onMapReady and nulled in onDestroyView; showPolyLines dereferences it, so it may only
     * run after the map is ready.
     */
    private GoogleMap map;
    private ProgressBar progressBar;
    /**
     * Blocks a second reservation request while one is in flight; it is cleared on success and on
     * error.
     */
    private boolean shouldWait = false;
    BottomSheetBehavior bottomSheetBehavior;
    @Inject LookingBusApi api;

    protected UserViewModel userViewModel;

    public static Fragment newInstance() {
        // The arguments bundle stays empty because the trip data comes from the shared view model.
        TransitDetailFragment fragment = new TransitDetailFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Once a reservation has succeeded, shouldRestart is set and the fragment returns to the
        // main map; building the view still continues, since popping the back stack does not end
        // this method.
        if (viewModel.isShouldRestart()) {
            restartToMainMap();
        }
        setHasOptionsMenu(true);
        View root;
        // Text-only mode inflates a different layout, and both layouts must supply every id looked
        // up below, including the bottom sheet and start_map.
        if (SharedPrefUtil.getTextOnlyMode(getContext())) {
            root = inflater.inflate(R.layout.fragment_transit_text_detail, container, false);

        } else {
            root = inflater.inflate(R.layout.fragment_transit_detail, container, false);
        }
        progressBar = root.findViewById(R.id.pb_loading_indicator);
        View bottomSheet = root.findViewById(R.id.design_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        recyclerView = new AutoClearedValue<>(this, root.findViewById(R.id.recycler));
        routes = new AutoClearedValue<>(this, root.findViewById(R.id.route));
        duration = new AutoClearedValue<>(this, root.findViewById(R.id.duration));

        root.findViewById(R.id.tool_bar_reserve).setOnClickListener(this);
        root.findViewById(R.id.back).setOnClickListener(this);

        Bundle mapViewBundle = null;
        // On recreation the view-model values are overwritten from the bundle before
        // showReservationDetails reads them; the reservation comes back under the direction key.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            viewModel.setOrgLatLng(savedInstanceState.getParcelable(ORIGIN_LATLNG_BUNDLE_KEY));
            viewModel.setOrgAddress(savedInstanceState.getString(ORIGIN_ADDRESS_BUNDLE_KEY));
            viewModel.setDestLatLng(savedInstanceState.getParcelable(DEST_LATLNG_BUNDLE_KEY));
            viewModel.setDestAddress(savedInstanceState.getString(DEST_ADDRESS_BUNDLE_KEY));
            viewModel.setCurrentReservation(savedInstanceState.getParcelable(CURRENT_DIRECTION_BUNDLE_KEY));
        }

        // The MapView gets its own nested bundle, and getMapAsync calls onMapReady later, so the
        // route lines are drawn there rather than here.
        mapView = root.findViewById(R.id.start_map);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);

        showReservationDetails();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel.isShouldRestart()) {
            restartToMainMap();
        }
    }


    /**
     * Builds the flat group list for ExpandableAdapter: an origin header, then each step as one
     * group, or as three groups for a transit step (the transit, a middle group whose children are
     * the coloured stops, and its destination info), then a destination header. For example, walk,
     * bus, walk gives 1 + 1 + 3 + 1 + 1 = 7 groups.
     */
    private void showReservationDetails() {
        GoogleDirection direction = viewModel.getCurrentDirection();

        List<DataGroupManager> groups = new ArrayList<>();
        groups.add(new DataGroupManager<>(direction.getOrgTimeAddress()));

        List<Step> steps = direction.getSteps();
        for (Step step : steps) {
            if (step instanceof Transit) {
                Transit transit = (Transit) step;

                DataGroupManager group = new DataGroupManager<>(transit);
                groups.add(group);

                DataGroupManager middleGroup = new DataGroupManager<>(transit.getMiddleItem());
                // The middle group is the only group given a child list here.
                middleGroup.set(transit.getStopsWithColor());
                Log.d(TAG, "showDirectionDetails: " + transit.getStopsWithColor().toString());
                groups.add(middleGroup);
                groups.add(new DataGroupManager(transit.getDestinationInfo()));


            } else {
                DataGroupManager group = new DataGroupManager<>(step);
                groups.add(group);
            }
        }
        groups.add(new DataGroupManager(direction.getDestTimeAddress()));

        for(Step step: direction.getSteps()) {
            if(step instanceof Walking) {
                Walking walking = (Walking) step;
                walking.setInstructions(walking.getInstructions());
            }
        }

        ExpandableAdapter adapter = new ExpandableAdapter(new ArrayList<>());
        adapter.swapDataManager(groups);
        recyclerView.get().setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.get().setAdapter(adapter);
        // The primary colour is passed in for the highlighted parts of the spannable route
        // summary.
        int color = routes.get().getResources().getColor(R.color.colorPrimary);
        routes.get().setText(direction.getSpannableRoutes(color));
        duration.get().setText(direction.getDuration());


    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {

        // These values let onCreateView restore the view model after recreation; the reservation
        // is stored under CURRENT_DIRECTION_BUNDLE_KEY.
        outState.putParcelable(ORIGIN_LATLNG_BUNDLE_KEY, viewModel.getOrgLatLng());
        outState.putString(ORIGIN_ADDRESS_BUNDLE_KEY, viewModel.getOrgAddress());
        outState.putParcelable(DEST_LATLNG_BUNDLE_KEY, viewModel.getDestLatLng());
        outState.putString(DEST_ADDRESS_BUNDLE_KEY, viewModel.getDestAddress());
        outState.putParcelable(CURRENT_DIRECTION_BUNDLE_KEY, viewModel.getCurrentReservation());

        // An existing nested map bundle is reused, or a new one is created and attached, so the
        // MapView state always lands under MAP_VIEW_BUNDLE_KEY.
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
        // map is still null if the view is destroyed before onMapReady has run; nulling it
        // afterwards stops later use of a map tied to the old view.
        if (null != map) {
            map.setMyLocationEnabled(false);
            map.clear();
            map = null;
        }
        super.onDestroyView();
    }

    /**
     * Transit steps get a solid line in their own colour, walking steps a dotted line in the
     * default colour, and any other step type draws nothing. Color.parseColor throws
     * IllegalArgumentException when getPolyColor is not a parsable colour string.
     */
    void showPolyLines(final GoogleDirection result) {

        List<Step> steps = result.getSteps();
        for (Step step : steps) {
            if (step instanceof Transit) {
                Transit transit = (Transit) step;
                List<LatLng> polyPointList = transit.getPolyLines();

                final PolylineOptions polyLineOption = new PolylineOptions();
                for (LatLng latLng : polyPointList) {
                    polyLineOption.add(latLng);
                }
                polyLineOption.color(Color.parseColor(transit.getPolyColor()));
                map.addPolyline(polyLineOption);
            } else if (step instanceof Walking) {
                Walking walking = (Walking) step;
                List<LatLng> polyPointList = walking.getPolyLines();

                final PolylineOptions polyLineOption = new PolylineOptions();
                for (LatLng latLng : polyPointList) {
                    polyLineOption.add(latLng);
                }

                // A dot followed by a 20-pixel gap, repeated along the walking line.
                List<PatternItem> pattern = Arrays.asList(
                        new Dot(),
                        new Gap(20));
                polyLineOption.pattern(pattern);
                map.addPolyline(polyLineOption);

            }
        }

        // Set bounding box for map
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        // The camera fits the direction's reported corner bounds rather than the drawn points; 70
        // is the padding handed to setMapBounds.
        LatLng northeast = result.getNorthEastBound();
        LatLng southwest = result.getSouthWestBound();
        bounds.include(northeast);
        bounds.include(southwest);

        LatLngBounds bb = bounds.build();
        setMapBounds(map, bb, 70);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The my-location layer is enabled only when checkPermissions passes, because enabling it
        // without location permission throws a SecurityException.
        if (getMainActivity().checkPermissions()) {
            map.setMyLocationEnabled(true);
        }
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        // The bottom padding is twice the top padding, and map padding also changes the area that
        // setMapBounds fits the route into.
        int padding = getActivity().getResources().getDimensionPixelSize(R.dimen.sextuple_margin);
        map.setPadding(0, padding, 0, padding * 2);
        // Drawing happens here because showPolyLines needs the non-null map.
        showPolyLines(viewModel.getCurrentDirection());
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.reserve, menu);
        MenuItem item = menu.findItem(R.id.reserve);
        // The title reflects whether a reservation exists: Reserve leads to confirmReservation,
        // Cancel deletes the reservation.
        if(viewModel.getCurrentReservation()!=null){
            item.setTitle("Cancel");
        } else {
            item.setTitle("Reserve");
        }
    }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case R.id.reserve:
            // The title set in onCreateOptionsMenu decides the action, so the strings "Cancel" and
            // "Reserve" must stay the same in both places.
            if ("Cancel".contentEquals(item.getTitle())) {
                // UserViewModel is obtained only when a cancel is requested.
                userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
                compositeDisposable.add(userViewModel.deleteReservation(viewModel.getCurrentReservation())
                        .subscribe(() -> {
                            // Clearing the reservation and invalidating the menu makes
                            // onCreateOptionsMenu run again, so the title turns back to Reserve.
                            viewModel.setCurrentReservation(null);
                            requireActivity().invalidateOptionsMenu();
                        }, defaultErrorHandler));
            } else {
                confirmReservation();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}

    @Override
    public void onClick(View view) {
        // The toolbar reserve button shares confirmReservation with the menu item; back is handed
        // to the activity.
        switch (view.getId()) {
            case R.id.tool_bar_reserve:
                confirmReservation();
                break;
            case R.id.back:
                getMainActivity().onBackPressed();
                break;
        }
    }


    /**
     * A walking-only trip is refused with a snackbar. Otherwise shouldWait and the progress bar
     * stay set until addReservation finishes, and doOnError resets both before the error reaches
     * defaultErrorHandler.
     */
    private void confirmReservation() {
        if (shouldWait) {
            return;
        }
        if(viewModel.getCurrentDirection().isOnlyWalking()) {
            showSnackbar("No use of public transit in your trip");
        } else {
            shouldWait = true;
            progressBar.setVisibility(View.VISIBLE);
            compositeDisposable.add(viewModel.addReservation()
                    .doOnError(error -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        shouldWait = false;
                    })
                    .subscribe(reservation -> {
                                viewModel.setCurrentReservation(reservation);
                                progressBar.setVisibility(View.INVISIBLE);
                                shouldWait = false;
                                // With this flag set, the next onResume or onCreateView pops back
                                // to the main map.
                                viewModel.setShouldRestart(true);
                                Toast.makeText(getContext(), "Reserved!", Toast.LENGTH_SHORT).show();
                                TimeZone myTimeZone = TimeZone.getTimeZone(viewModel.getCurrentReservation().getTimezone());
                                TimeZone currentTimeZone = Calendar.getInstance().getTimeZone();

                                long myOffset = myTimeZone.getRawOffset();
                                long currentOffset = currentTimeZone.getRawOffset();
                                long l = Calendar.getInstance().getTimeInMillis();
                                startNavigationActivity();
                            }, defaultErrorHandler)
            );
        }
    }

    private void startNavigationActivity() {
        // When LocationUpdatesService is running, the user must confirm first; the boolean is
        // passed on as the cancel_current extra so NavigationActivity knows which case applies.
        if(LocationUpdatesService.isServiceRunning(getContext())) {
            showStopCurrentNavAlert();
        } else {
            startNavigationActivity(false);
        }
    }

    private void startNavigationActivity(boolean cancel) {
        Intent intent = new Intent(getActivity(), NavigationActivity.class);
        // Both the reservation and the direction go in as extras; after a successful reserve, the
        // reservation is already stored in the view model.
        intent.putExtra("ReservationExtra", viewModel.getCurrentReservation());
        intent.putExtra("GoogleDirectionExtraKey", viewModel.getCurrentDirection());
        intent.putExtra("cancel_current", cancel);
        getMainActivity().startActivity(intent);
    }

    private void showStopCurrentNavAlert() {
        // Skipped while detached, because the dialog builder needs a context; the Cancel button
        // only closes the dialog.
        if(getContext()!=null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage("Continue will stop current navigation")
                    .setPositiveButton("Continue", (dialog, which) ->
                            startNavigationActivity(true))
                    .setNegativeButton("Cancel", (dialog, which) -> {
                    })
                    .create();

            // On show, screen-reader users hear an announcement that explains where the two
            // buttons are.
            alertDialog.setOnShowListener(dialogInterface -> {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.announceForAccessibility("Continue button is on the right and Cancel button is on the left");

            });
            alertDialog.show();
        }
    }

    @Override
    public void restartToMainMap() {
        // Pops every entry above the entry named after MainMapFragment; flag 0 leaves that named
        // entry on the stack.
        getMainActivity().getSupportFragmentManager().popBackStack(MainMapFragment.class.getSimpleName(), 0);
    }
}
