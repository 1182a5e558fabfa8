/*
 * Lists the user's trip reservations and, when one is tapped, fills a bottom sheet with its
 * step-by-step directions and draws its route on a map. onActivityCreated subscribes to the view
 * model's reservations, requests the stops of every transit, and hands the list to the adapter. A
 * tap goes through onReservationClick to updateBottomBar and then showPolyLines, which stays a
 * no-op until onMapReady has stored the map. currentReservation is the state these paths share:
 * the floating button reads it to decide between the expired-trip dialog and starting navigation.
 * A delete removes the row at once, then asks the view model to delete the reservation and stops
 * location updates if that trip was the one being navigated.
 */
package com.dalmeza.fragments.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalmeza.R;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.adapters.ExpandableAdapter;
import com.dalmeza.adapters.ReservationAdapter;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.customview.MyBottomSheetBehavior;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.util.DataGroupManager;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.UserViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import javax.inject.Inject;

/**
 * Serves as the list's tap and delete listener, the click listener for the close icon and the
 * floating button, and the map-ready callback.
 */
@SuppressWarnings("unchecked")
public class ReservationsFragment extends BaseFragment implements
        ReservationAdapter.ReservationListener, View.OnClickListener, OnMapReadyCallback {

    /**
     * Must be injected before onCreate, which uses it to build the view model; it is
     * package-private so the injector in this package can assign it.
     */
    @Inject
    AppViewModelFactory viewModelFactory;
    private static final String TAG = "ReservationsFragment";
    //AutoClearedValue for views
    private AutoClearedValue<RecyclerView> stepRecyclerView, walkRecyclerView, recyclerView;
    private AutoClearedValue<ProgressBar> progressBar;
    private AutoClearedValue<TextView> emptyDisplay;
    private AutoClearedValue<View> bottomSheet;
    private AutoClearedValue<FloatingActionButton> fab;
    private AutoClearedValue<TextView> routes, duration, orgAddress, destAddress;
    /**
     * Plain references, not auto-cleared; updateBottomBar fills them with the same values as the
     * wrapped views, except that the destination copy gets a "To: " prefix.
     */
    private TextView duration_merge, routes_merge, orgAddress_merge, destAddress_merge;

    //values for reservation
    List<Reservation> reservations = new ArrayList<>();
    /**
     * The reservation currently shown in the bottom sheet; updateBottomBar compares against it by
     * identity, and the floating button does nothing while it is null.
     */
    private Reservation currentReservation;

    private GoogleMap map;
    private MyBottomSheetBehavior<View> bottomSheetBehavior;
    /**
     * -1 means no row is selected yet; onReservationClick changes the highlight only when the
     * tapped position differs from this.
     */
    private int currentPosition = -1;
    /**
     * Screen height in pixels, used by onSlide to find where the sheet rests; it stays 0 if the
     * fragment had no activity when the view was created.
     */
    private int mParentHeight;
    /**
     * Each delete appends its reservation and position to these queues, and each successful delete
     * removes the head entry, so they hold one entry per delete still waiting to succeed.
     */
    private Queue<Reservation> directionQueue = new LinkedList<>();
    private Queue<Integer> positionQueue = new LinkedList<>();
    protected UserViewModel viewModel;

    public static Fragment newInstance() {
        Fragment fragment = new ReservationsFragment();
        // The fragment is created with an empty arguments bundle.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it survives configuration changes for as
        // long as the fragment does.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView;
        // Either layout may be inflated, and the code below looks up the same ids in both, so each
        // layout must contain every one of them.
        if(SharedPrefUtil.getTextOnlyMode(getContext())){
            itemView = inflater.inflate(R.layout.fragment_reservations_text,container,false);
        }else {
            itemView = inflater.inflate(R.layout.fragment_reservations, container, false);
        }

        progressBar = new AutoClearedValue<>(this, itemView.findViewById(R.id.pb_loading_indicator));
        emptyDisplay = new AutoClearedValue<>(this, itemView.findViewById(R.id.empty_display));

        bottomSheet = new AutoClearedValue<>(this,itemView.findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior = MyBottomSheetBehavior.from(bottomSheet.get());
        // The sheet starts hidden and opens only when a reservation is tapped.
        bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_HIDDEN);

        fab = new AutoClearedValue<>(this,itemView.findViewById(R.id.fab));

        // Set up the recycler view
        recyclerView = new AutoClearedValue<>(this, itemView.findViewById(R.id.transit_list));
        recyclerView.get().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A divider is added only while the fragment is attached; if the custom drawable cannot be
        // loaded, the decoration keeps its default divider.
        if (getActivity() != null && getContext() != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable dividerDrawable = getActivity().getDrawable(R.drawable.line_divider);
            if (dividerDrawable != null) dividerItemDecoration.setDrawable(dividerDrawable);
            recyclerView.get().addItemDecoration(dividerItemDecoration);
        }
        // The adapter receives the field list; delete later reads that field's size to decide
        // whether to show the empty view.
        recyclerView.get().setAdapter(new ReservationAdapter(reservations, this));

        stepRecyclerView = new AutoClearedValue<>(this, itemView.findViewById(R.id.step_list));
        stepRecyclerView.get().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Both lists start with empty expandable adapters; updateBottomBar later swaps new groups
        // into the step list.
        stepRecyclerView.get().setAdapter(new ExpandableAdapter(new ArrayList<>()));
        walkRecyclerView = new AutoClearedValue<>(this, itemView.findViewById(R.id.walk_list));
        walkRecyclerView.get().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        walkRecyclerView.get().setAdapter(new ExpandableAdapter(new ArrayList<>()));

        routes = new AutoClearedValue<>(this, itemView.findViewById(R.id.route));
        duration = new AutoClearedValue<>(this, itemView.findViewById(R.id.duration));
        orgAddress = new AutoClearedValue<>(this, itemView.findViewById(R.id.org_address));
        destAddress = new AutoClearedValue<>(this, itemView.findViewById(R.id.dest_address));
        routes_merge = itemView.findViewById(R.id.route_merge);
        duration_merge = itemView.findViewById(R.id.duration_merge);
        orgAddress_merge = itemView.findViewById(R.id.org_address_merge);
        destAddress_merge = itemView.findViewById(R.id.dest_address_merge);

        // The button and the close icon share onClick, which dispatches on view id.
        fab.get().setOnClickListener(this);

        View close = itemView.findViewById(R.id.close_icon);
        close.setOnClickListener(this);

        Toolbar toolbar = itemView.findViewById(R.id.toolbar);
        // The cast assumes the host activity is MainActivity.
        toolbar.setNavigationOnClickListener(v -> ((MainActivity) getActivity()).openDrawer());

        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        mParentHeight = dm.heightPixels;

        // The animator is never started; onSlide scrubs it with setCurrentPlayTime. With the
        // default 300 ms duration, a play time of step * 300 maps a step of 0..1 across the whole
        // 0..1 range, eased by the default interpolator.
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        bottomSheetBehavior.setBottomSheetCallback(new MyBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The button is hidden when the sheet is hidden or collapsed and shown in every
                // other state.
                if (newState == MyBottomSheetBehavior.STATE_HIDDEN || newState == MyBottomSheetBehavior.STATE_COLLAPSED) {
                    fab.get().hide();
                } else {
                    fab.get().show();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // top is where the sheet's top sits when fully expanded, and bot is where it sits
                // when collapsed to its peek height. Example: screen 2000, sheet 1500 and peek 200
                // give top 500 and bot 1800; with an anchor offset of 1000 and the sheet's top at
                // 1400, step = (1800-1400)/(1800-1000) = 0.5, so the play time is 150 and the
                // button is about half visible.
                int top = Math.max(0, mParentHeight - bottomSheet.getHeight());
                int bot = Math.max(mParentHeight - bottomSheetBehavior.getPeekHeight(), top);
                float step = (float) (bot - bottomSheet.getTop()) / (bot - bottomSheetBehavior.getAnchorOffset());
                animator.setCurrentPlayTime((long) (step * 300));
                fab.get().setAlpha(((Float) animator.getAnimatedValue()).floatValue());
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later, so showPolyLines has to cope with map being null until then.
        mapFragment.getMapAsync(this);
        if (mapFragment.getView() != null) mapFragment.getView().setClickable(false);
        return itemView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The indicator stays visible until the first list arrives or the request fails; either
        // path hides it.
        progressBar.get().setVisibility(View.VISIBLE);
        compositeDisposable.add(viewModel.getReservations()
                .doOnError(error -> {
                    progressBar.get().setVisibility(View.INVISIBLE);
                    toggleEmptyView();
                })
                .subscribe(reservations -> {
                            progressBar.get().setVisibility(View.INVISIBLE);
                            ReservationAdapter adapter = (ReservationAdapter) recyclerView.get().getAdapter();
                            // Each transit's stops are fetched by a separate request and stored on
                            // the transit whenever it completes, so the list can be shown before
                            // every transit has its stops.
                            for (Reservation r : reservations) {
                                if (r.transits != null) {
                                    for (Transit t : r.transits) {
                                        compositeDisposable.add(
                                                viewModel.getTransitStops(t)
                                                        .subscribe(t::setStops, defaultErrorHandler)
                                        );
                                    }
                                }
                            }
                            try {
                                // A failure while swapping is only logged, and the empty view is
                                // toggled afterwards either way.
                                adapter.swapList(reservations);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            toggleEmptyView();
                        }
                        , defaultErrorHandler
                ));
    }

    @Override
    public void onReservationClick(int position) {
        ReservationAdapter adapter = (ReservationAdapter) recyclerView.get().getAdapter();
        // The sheet contents are updated first; the sheet is set half-expanded on every tap,
        // including a repeat tap on the same row.
        updateBottomBar(adapter.getItem(position));
        if (currentPosition != position) adapter.setHighlightPosition(position);
        currentPosition = position;
        bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    @Override
    public void onReservationDelete(int position) {
        alertDelete(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_icon:
                bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_HIDDEN);
                break;
            case R.id.fab:
                // Nothing has been selected yet, so there is no trip to navigate.
                if (currentReservation == null) return;
                boolean missed = false;
                // only the first transit decides whether the trip was missed
                Iterator<Transit> iterator = currentReservation.transits.iterator();
                // A reservation with no transits is never treated as missed.
                if (iterator.hasNext()) {
                    Transit t = iterator.next();
                    // Expects an eight-digit date, a space and a 24-hour time; if parsing fails,
                    // missed stays false and navigation proceeds.
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
                    try {
                        Date date = fmt.parse(t.getEstDepartureTime());
                        // A booked trip is missed once its first departure is more than 300000 ms
                        // (5 minutes) in the past, an "origin" one after 900000 ms (15 minutes).
                        // Example: for a departure 10 minutes ago, "booked" is missed but "origin"
                        // is not.
                        if (t.getStatus().equals("booked") && date.getTime() < System.currentTimeMillis() - 300000) {
                            missed = true;
                        } else if (t.getStatus().equals("origin") && date.getTime() < System.currentTimeMillis() - 900000) {
                            missed = true;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (missed) {
                    showMissedReservation();
                } else {
                    // If location updates are already running, the user must confirm before the
                    // new navigation starts with cancelCurrent set to true.
                    if (LocationUpdatesService.isServiceRunning(getContext())) {
                        showStopCurrentNavAlert();
                    } else {
                        startNavigationActivity(false);
                    }
                }
                break;
        }
    }

    private void toggleEmptyView() {
        // The view may already be destroyed when an asynchronous callback calls this, in which
        // case the wrapped value is cleared and nothing is done.
        if (!recyclerView.isNotNull()) return;
        // An empty list shows the empty message and hides both the list and the sheet; otherwise
        // it is the reverse.
        if (recyclerView.get().getAdapter().getItemCount() == 0) {
            emptyDisplay.get().setVisibility(View.VISIBLE);
            bottomSheet.get().setVisibility(View.INVISIBLE);
            recyclerView.get().setVisibility(View.INVISIBLE);
        } else {
            emptyDisplay.get().setVisibility(View.INVISIBLE);
            bottomSheet.get().setVisibility(View.VISIBLE);
            recyclerView.get().setVisibility(View.VISIBLE);
        }
    }

    private void updateBottomBar(Reservation reservation) {
        // An identity match skips the rebuild, so a repeat tap on the same row costs nothing.
        if (currentReservation == reservation) return;
        // A reservation without walking legs leaves the sheet showing whatever it held before,
        // even though onReservationClick still expands it.
        if(reservation.walkingList.size() == 0) return;
        currentReservation = reservation;
        //prepare steps
        List<DataGroupManager> items = new ArrayList<>();
        // Items are ordered as origin, first walk, then for each transit its header, middle group,
        // destination and the next walk if one exists, and finally the destination. Example: 2
        // transits and 3 walks give origin, W0, T1, mid1, dest1, W1, T2, mid2, dest2, W2,
        // destination, which is 11 items; with only 2 walks, W2 is left out.
        items.add(new DataGroupManager<>(reservation.getOrgTimeAddress()));
        //first walking
        items.add(new DataGroupManager<>(reservation.walkingList.get(0)));
        int counter = 0;
        for (Transit t : reservation.transits) {
            items.add(new DataGroupManager<>(t));
            DataGroupManager mid = new DataGroupManager<>(t.getMiddleItem());
            // The middle group carries the transit's colored stop list.
            mid.set(t.getStopsWithColor());
            Log.d(TAG,"showDirectionDetails: " + t.getStopsWithColor().toString());
            items.add(mid);
            items.add(new DataGroupManager<>(t.getDestinationInfo()));
            counter++;
            if (counter < reservation.walkingList.size()) {
                items.add(new DataGroupManager<>(reservation.walkingList.get(counter)));
            }
        }
        items.add(new DataGroupManager<>(reservation.getDestTimeAddress()));
        ExpandableAdapter adapter = (ExpandableAdapter) stepRecyclerView.get().getAdapter();
        adapter.swapDataManager(items);

        for (Walking w : reservation.walkingList) {
            w.setInstructions(w.getInstructions());
        }

        // The same primary color tints the route spans in both route views.
        int color = routes.get().getResources().getColor(R.color.colorPrimary);
        routes.get().setText(reservation.getSpannableRoutes(color));
        duration.get().setText(reservation.getDuration());
        orgAddress.get().setText(reservation.getOrgName());
        destAddress.get().setText(reservation.getDestName());
        routes_merge.setText(reservation.getSpannableRoutes(color));
        duration_merge.setText(reservation.getDuration());
        orgAddress_merge.setText(reservation.getOrgName());
        String destString = "To: " + reservation.getDestName();
        destAddress_merge.setText(destString);
        // Redraws the map for the new selection; nothing is drawn until the map is ready.
        showPolyLines(reservation);
    }

    private void alertDelete(int position) {
        Context ctx = getContext();
        if (ctx == null) return;
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage("Are you sure you want to delete?")
                .setPositiveButton("Delete", (dialogInterface, which) -> delete(position))
                .setNegativeButton("Cancel", (dialogInterface, which) -> {
                })
                .create();
        // Once shown, the dialog tells screen-reader users which side each button is on.
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.announceForAccessibility("Delete button is on the right and Cancel button is on the left");
        });
        dialog.show();
    }

    private void delete(int position) {
        ReservationAdapter adapter = (ReservationAdapter) recyclerView.get().getAdapter();
        Reservation reservation = adapter.getItem(position);
        // Queued before the request so that the success callback has an entry to remove.
        directionQueue.add(reservation);
        positionQueue.add(position);
        adapter.setHighlightPosition(-1);
        // The row is removed and its highlight cleared before the server call, so the list updates
        // at once.
        adapter.removeItem(position);

        if (reservations.size() == 0) {
            toggleEmptyView();
        }
        // The deletion finishes even if the rider leaves this screen first, so its callback uses
        // the application's context, which outlives the fragment.
        Context context = requireContext().getApplicationContext();
        // A failure only refreshes the empty view. On success the callback drops the queue heads,
        // refreshes the view, clears location state if this was the trip being navigated, and
        // shows a toast using the application context.
        viewModel.deleteReservation(reservation)
                .doOnError(error -> toggleEmptyView())
                .subscribe(() -> {
                    //retrieve the values off the front of the queue
                    positionQueue.remove();
                    directionQueue.remove();

                    toggleEmptyView();
                    // Compares against the stored direction id, so only the trip being navigated
                    // stops the location service.
                    clearLastStatus(context, reservation.getReservationId());
                    Toast.makeText(context, "Trip Deleted", Toast.LENGTH_SHORT).show();
                }, defaultErrorHandler);
    }

    /**
     * Callers reach this only after onClick has checked that currentReservation is not null; the
     * id is sent as a long together with the flag.
     */
    private void startNavigationActivity(boolean cancelCurrent) {
        Activity activity = getActivity();
        if (activity == null) return;
        Intent intent = new Intent(getActivity(), NavigationActivity.class);
        intent.putExtra("direction_unique_id", (long) currentReservation.getReservationId());
        intent.putExtra("cancel_current",cancelCurrent);
        getActivity().startActivity(intent);
    }

    private void showStopCurrentNavAlert() {
        Context ctx = getContext();
        if (ctx == null) return;
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage("Continue will stop current navigation")
                .setPositiveButton("Continue", (dialogInterface, which) -> startNavigationActivity(true))
                .setNegativeButton("Cancel", (dialogInterface, which) -> {
                })
                .create();
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.announceForAccessibility("Continue button is on the right and Cancel button is on the left");
        });
        dialog.show();
    }

    /**
     * Both buttons just dismiss the dialog; the user has to delete the trip themselves.
     */
    private void showMissedReservation() {
        Context ctx = getContext();
        if (ctx == null) return;
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle("Reservation Expired")
                .setMessage("Your current reservation has past. You should delete and make a new one.")
                .setPositiveButton("Ok", (dialogInterface, which) -> {
                })
                .setNegativeButton("Cancel", (dialogInterface, which) -> {
                })
                .create();
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.announceForAccessibility("Ok button is on the right and Cancel button is on the left");
        });
        dialog.show();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // When a map is already held, the incoming one is cleared before it replaces the stored
        // reference.
        if (map != null) {
            googleMap.clear();
        }
        map = googleMap;
        // Map taps are ignored, and the map toolbar is turned off.
        map.setOnMapClickListener(null);
        map.getUiSettings().setMapToolbarEnabled(false);
    }

    void showPolyLines(Reservation reservation) {
        if (reservation == null)
            return;
        if (map == null) return;
        // Clears every overlay, so only the selected reservation's lines remain.
        map.clear();
        for (Transit transit : reservation.transits) {
            PolylineOptions options = new PolylineOptions();
            for (LatLng ll : transit.getPolyLines()) {
                options.add(ll);
            }
            // Each transit leg is drawn as a solid line in the color it supplies.
            options.color(Color.parseColor(transit.getPolyColor()));
            map.addPolyline(options);
        }
        for (Walking walking : reservation.walkingList) {
            PolylineOptions options = new PolylineOptions();
            for (LatLng ll : walking.getPolyLines()) {
                options.add(ll);
            }
            // Walking legs use the default color with a dotted pattern: a dot followed by a
            // 20-pixel gap.
            List<PatternItem> pattern = Arrays.asList(
                    new Dot(), new Gap(20));
            options.pattern(pattern);
            map.addPolyline(options);
        }

        // build the bounds from origin and destination
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The camera box spans only the origin and destination points, with 70 pixels of padding.
        boundsBuilder.include(reservation.getOrgLatLng());
        boundsBuilder.include(reservation.getDestLatLng());

        LatLngBounds bounds = boundsBuilder.build();
        setMapBounds(map, bounds, 70);
    }

    protected void setMapBounds(GoogleMap map, LatLngBounds bounds, int padding) {
        try {
            // newLatLngBounds with padding throws IllegalStateException if the map has not been
            // laid out yet; that case is swallowed, so the camera simply stays where it is.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (IllegalStateException ignored) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void clearLastStatus(Context context, long reservationId) {
        // Only when the deleted reservation is the one stored as the active direction: the last
        // status is reset to "NONE", the location service is stopped, and both of its
        // notifications are cancelled.
        if(SharedPrefUtil.getDirectionId(context) == reservationId){
            //stop service
            SharedPrefUtil.setLastStatus(context,"NONE");
            context
                    .stopService(new Intent(context,LocationUpdatesService.class));
            //remove notification
            NotificationManager notificationManager =
                    (NotificationManager) context.
                            getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(LocationUpdatesService.BUS_STATUS);
            notificationManager.cancel(LocationUpdatesService.NEXT_STOP_NOTIFY_ID);
        }
    }
}
