/*
 * Guides the user through one trip, on screen and through the tracking service. handleIntent sorts
 * the starting extras into four cases: a bus-status answer, a stored reservation loaded by id, a
 * walking-only route, or a reservation passed whole. Each case sets the view model's reservation,
 * direction and transit position, and requestStart holds startTracking back until the
 * LocationUpdatesService binding arrives. Location broadcasts drive followWalk, which asks for
 * walking directions and opens WalkingActivity. Bus broadcasts drive onStatus, which stores and
 * posts statuses and moves on to the next leg, and showStep redraws the step text after each
 * change.
 */
package com.dalmeza.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.logs.Log;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Stop;
import com.dalmeza.model.Transit;
import com.dalmeza.model.Walking;
import com.dalmeza.repository.UserRepository;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.util.LocationUtils;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.TransitViewModel;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Guides one trip: a reserved bus trip, or a walking-only route. It binds LocationUpdatesService,
 * which tracks the user and the bus, shows what the service broadcasts, stores the trip status
 * for MainActivity's resume, and hands walking legs to WalkingActivity.
 */
public class NavigationActivity extends BaseActivity {
    private static final String TAG = "NavigationActivity";

    /**
     * These are the keys starters put in the extras. handleIntent tests them in a fixed order, so
     * an intent carrying a bus status is handled as one even if it also carries other keys.
     */
    private static final String RESERVATION_EXTRA = "ReservationExtra";
    private static final String DIRECTION_EXTRA = "GoogleDirectionExtraKey";
    private static final String CANCEL_CURRENT_EXTRA = "cancel_current";
    private static final String JUST_WALKING_EXTRA = "just_walking";
    private static final String DIRECTION_UNIQUE_ID_EXTRA = "direction_unique_id";
    private static final String TRANSIT_POSITION_EXTRA = "TransitPositionExtra";
    private static final String BUS_STATUS_EXTRA = "BusStatusExtra";

    /**
     * The same request code is used to open WalkingActivity and to close it with finishActivity,
     * so an older walking screen is closed before a new one opens.
     */
    private static final int REQ_WALKING = 7;
    /**
     * Within this many meters of the target, a walk is over. WalkingActivity uses the same limit.
     */
    static final int ARRIVED_METERS = 50;
    /**
     * Within this many meters of the end of the first walking instruction, the next one is due.
     */
    private static final int STEP_DONE_METERS = 20;

    @Inject
    AppViewModelFactory viewModelFactory;
    @Inject
    UserRepository userRepository;
    @Inject
    LookingBusApi api;

    private TransitViewModel viewModel;
    private TextView stepText, statusText, busText, nextStopText, predictionText;

    /**
     * This is set only between onServiceConnected and onStop or onServiceDisconnected. Calls on it
     * either check for null or run only when it was just set.
     */
    private LocationUpdatesService mService;
    private boolean bound = false;
    /**
     * requestStart sets this when the service is not connected yet. onServiceConnected then runs
     * startTracking, which clears it.
     */
    private boolean pendingStart = false;
    /**
     * When set, startTracking first stops the updates for whatever the service tracked before and
     * resets the stored status. It is cleared after one use.
     */
    private boolean cancelCurrent = false;
    /**
     * On a walking-only route the service gets plain location updates instead of a reservation,
     * and endWalk treats the end of the walk as arrival.
     */
    private boolean justWalking = false;
    /**
     * endWalk sets this when arrival comes while the service is unbound, so the next connection
     * stops the updates instead of resuming the trip.
     */
    private boolean stopWhenBound = false;
    /**
     * A bus-status answer that is waiting for the reservation to load. applyBusStatus uses it and
     * clears it.
     */
    private String pendingBusStatus;
    /**
     * The last status seen for the current transit. It is reset to null whenever the transit or
     * the trip changes, so the next status counts as changed in onStatus.
     */
    private String lastStatus;

    private LatLng myLatLng;
    /**
     * Where the current walk leads: a transit's origin or the trip's final destination. Null means
     * no walk is in progress, which is what showStep, followWalk and requestWalkingDirections
     * test.
     */
    private LatLng walkTarget;
    private String walkTargetName;
    private Walking walking;
    /**
     * This stops a second request for directions while one is pending or its result is on screen.
     * It is cleared by setWalkTarget, by a failed request, and when the end of the first
     * instruction is reached.
     */
    private boolean walkingRequested = false;

    /**
     * The branches run by priority: a deferred start comes before a deferred stop. Only when
     * neither is pending is the service just given the current transit position.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((LocationUpdatesService.LocalBinder) service).getService();
            if (pendingStart) {
                startTracking();
            } else if (stopWhenBound) {
                stopWhenBound = false;
                mService.removeBusUpdate();
                mService.removeLocationUpdates();
            } else if (viewModel.getCurrentReservation() != null && !justWalking) {
                // The trip may have moved to its next transit while unbound.
                mService.setPositionInTrip(viewModel.getPositionInTrip());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared here; bound stays true, so onStop still unbinds.
            mService = null;
        }
    };

    /**
     * Each fix updates the stored position before followWalk runs, so the walk is always judged
     * from the newest location.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Location location = intent.getParcelableExtra("location");
            if (location != null) {
                myLatLng = LocationUtils.latLngFromLocation(location);
                viewModel.setMyLocation(myLatLng);
                followWalk();
            }
        }
    };

    /**
     * Only one branch runs per broadcast. An error comes before the close flag, the close flag
     * before a predicted bus position, and that before a live bus position.
     */
    private final BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(LocationUpdatesService.EXTRA_ERROR)) {
                // The error extra holds a string resource id. default_error is shown when the
                // extra holds no int.
                showSnackbar(getString(intent.getIntExtra(LocationUpdatesService.EXTRA_ERROR, R.string.default_error)));
            } else if (intent.getBooleanExtra(LocationUpdatesService.EXTRA_CLOSE, false)) {
                onCloseToOrigin();
            } else if (intent.hasExtra(LocationUpdatesService.PREDICTION_BUS_LOCATION)) {
                LatLng predicted = intent.getParcelableExtra(LocationUpdatesService.PREDICTION_BUS_LOCATION);
                predictionText.setText("Bus " + intent.getStringExtra("id") + " on route " + intent.getStringExtra("route")
                        + " is expected at " + viewModel.getLLString(predicted));
            } else if (intent.hasExtra(LocationUpdatesService.EXTRA_BUS_LOCATION)) {
                onBusUpdate(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        stepText = findViewById(R.id.step_text);
        statusText = findViewById(R.id.status_text);
        busText = findViewById(R.id.bus_location);
        nextStopText = findViewById(R.id.next_stop);
        predictionText = findViewById(R.id.prediction);

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(TransitViewModel.class);

        // The receivers are registered in onCreate and removed in onDestroy, so broadcasts are
        // still handled between onStop and onDestroy, while the service is unbound.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(locationReceiver, new IntentFilter(LocationUpdatesService.LOCATION_BROADCAST));
        broadcastManager.registerReceiver(serviceReceiver, new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));

        // After a configuration change the view model still holds the trip, which the service
        // is already tracking.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            showStep();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent return it from now on instead of the first one.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The last unbind turns the service into a foreground service with its notification.
        bound = bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        if (bound) {
            // Unbinding brings no onServiceDisconnected callback, so mService is cleared here.
            // Later work is then deferred through pendingStart or stopWhenBound.
            unbindService(serviceConnection);
            bound = false;
            mService = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    /**
     * Reads the extras of each starter (see the fragments, MainActivity and NotificationUtils).
     */
    private void handleIntent(Intent intent) {
        // An intent without extras reloads the tracked trip only when nothing is loaded yet and
        // the service is running with a stored id. A stored id of 0 is skipped.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            // WalkingActivity and the next-stop notification: show the trip being tracked.
            if (viewModel.getCurrentReservation() == null && viewModel.getCurrentDirection() == null) {
                if (LocationUpdatesService.isServiceRunning(this) && SharedPrefUtil.getDirectionId(this) != 0) {
                    loadReservation((int) SharedPrefUtil.getDirectionId(this));
                }
            }
            showStep();
            return;
        }

        // The answer applies to the current transit, so it waits in pendingBusStatus until the
        // reservation under the stored id has loaded.
        if (extras.getString(BUS_STATUS_EXTRA) != null) {
            // "Are you on the bus?" answered Yes.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(LocationUpdatesService.BUS_STATUS);
            pendingBusStatus = extras.getString(BUS_STATUS_EXTRA);
            if (viewModel.getCurrentReservation() != null) {
                applyBusStatus();
            } else {
                loadReservation((int) SharedPrefUtil.getDirectionId(this));
            }
        } else if (extras.containsKey(DIRECTION_UNIQUE_ID_EXTRA)) {
            // Resume (MainActivity), a reminder's Open or the Reservations list's Navigate: the id
            // is the one stored with SharedPrefUtil.setDirectionId, the reservation id.
            cancelCurrent = extras.getBoolean(CANCEL_CURRENT_EXTRA, false);
            loadReservation((int) extras.getLong(DIRECTION_UNIQUE_ID_EXTRA));
        } else if (extras.getBoolean(JUST_WALKING_EXTRA, false)) {
            // A walking-only route walks straight to the route's destination. Without a direction
            // in the extras, no tracking is started.
            GoogleDirection direction = extras.getParcelable(DIRECTION_EXTRA);
            cancelCurrent = extras.getBoolean(CANCEL_CURRENT_EXTRA, false);
            justWalking = true;
            // With no reservation, currentTransit returns null for this route.
            viewModel.setCurrentReservation(null);
            viewModel.setCurrentDirection(direction);
            if (direction != null) {
                setWalkTarget(direction.getDestLatLng(), direction.getDestAddress());
                requestStart();
            }
        } else if (extras.containsKey(RESERVATION_EXTRA)) {
            Reservation reservation = extras.getParcelable(RESERVATION_EXTRA);
            viewModel.setCurrentReservation(reservation);
            viewModel.setCurrentDirection(extras.getParcelable(DIRECTION_EXTRA));
            justWalking = false;
            lastStatus = null;
            // Clears any walk left over from an earlier trip before a new one is chosen.
            setWalkTarget(null, null);
            if (extras.containsKey(TRANSIT_POSITION_EXTRA)) {
                // Tracking notification: the service already follows this trip.
                viewModel.setPositionInTrip(extras.getInt(TRANSIT_POSITION_EXTRA, 0));
                // A running service is not restarted. onServiceConnected just passes it the
                // position set above.
                if (!LocationUpdatesService.isServiceRunning(this)) {
                    requestStart();
                }
            } else if (reservation != null) {
                // Starts at the first transit that is not yet finished, walking to its stop first
                // if a walking leg comes before it.
                cancelCurrent = extras.getBoolean(CANCEL_CURRENT_EXTRA, false);
                viewModel.setPositionInTrip(firstOpenTransit(reservation));
                walkToCurrentTransitIfNeeded();
                requestStart();
            }
        }
        showStep();
    }

    /**
     * Loads the reservation from Room, transits included (they are stored with their status).
     * Without stored transits it is taken from the reservation list.
     */
    private void loadReservation(int reservationId) {
        // The reservation is taken from Room only if it has a non-empty transit list. If that
        // source completes without one, the whole reservation list is searched by id. take(1)
        // keeps the first match, and showStep runs on completion, so it runs even when nothing
        // matched.
        compositeDisposable.add(viewModel.getReservation(reservationId)
                .filter(reservation -> reservation.transits != null && !reservation.transits.isEmpty())
                .switchIfEmpty(viewModel.getReservations()
                        .concatMapIterable(list -> list)
                        .filter(reservation -> reservation.getReservationId() == reservationId))
                .take(1)
                .subscribe(this::onReservationLoaded, toastErrorHandler, this::showStep));
    }

    /**
     * Tracking restarts only when the user agreed to replace the running trip or no service is
     * running. Otherwise the running service is left as it is.
     */
    private void onReservationLoaded(Reservation reservation) {
        viewModel.setCurrentReservation(reservation);
        viewModel.setPositionInTrip(firstOpenTransit(reservation));
        justWalking = false;
        lastStatus = null;
        setWalkTarget(null, null);
        if (cancelCurrent || !LocationUpdatesService.isServiceRunning(this)) {
            walkToCurrentTransitIfNeeded();
            requestStart();
        }
        // A bus-status answer that arrived before the load is applied now, since currentTransit
        // can resolve.
        if (pendingBusStatus != null) {
            applyBusStatus();
        }
        showStep();
    }

    /**
     * Returns the index of the first transit that is neither at DESTINATION nor COMPLETE. For
     * example, statuses COMPLETE, ON_BOARD, ORIGIN give 1. When every transit is done, it returns
     * 0.
     */
    private int firstOpenTransit(Reservation reservation) {
        for (int i = 0; i < reservation.transits.size(); i++) {
            String status = reservation.transits.get(i).getStatus();
            if (!Transit.DESTINATION.equals(status) && !Transit.COMPLETE.equals(status)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Tracking needs the bound service. If it is not connected yet, pendingStart makes
     * onServiceConnected run startTracking.
     */
    private void requestStart() {
        pendingStart = true;
        if (mService != null) {
            startTracking();
        }
    }

    /**
     * Stops the running navigation first when the user agreed to it, then starts the service
     * (so it outlives the binding) on this trip.
     */
    private void startTracking() {
        // Cleared first, so a later connection does not start the same trip again.
        pendingStart = false;
        if (cancelCurrent) {
            cancelCurrent = false;
            mService.removeBusUpdate();
            mService.removeLocationUpdates();
            // Stops the old trip's updates and resets its stored status before this trip takes
            // over the service.
            SharedPrefUtil.setLastStatus(this, "NONE");
        }
        startService(new Intent(this, LocationUpdatesService.class));
        Reservation reservation = viewModel.getCurrentReservation();
        // A reserved trip stores its id for later resumes, then gives the service the position and
        // the reservation. A walking-only route, or a missing reservation, only gets location
        // fixes.
        if (reservation != null && !justWalking) {
            SharedPrefUtil.setDirectionId(this, reservation.getReservationId());
            mService.setPositionInTrip(viewModel.getPositionInTrip());
            mService.updateReservation(reservation);
        } else {
            mService.requestLocationUpdates();
        }
        // Starts the first walk, if a walk target was chosen before the start.
        requestWalkingDirections();
    }

    private Transit currentTransit() {
        Reservation reservation = viewModel.getCurrentReservation();
        if (reservation == null || reservation.transits == null) return null;
        int position = viewModel.getPositionInTrip();
        // Returns null when the position is past the end. For example, position 2 with two
        // transits gives null.
        return position < reservation.transits.size() ? reservation.transits.get(position) : null;
    }

    private void onBusUpdate(Intent intent) {
        LatLng bus = intent.getParcelableExtra(LocationUpdatesService.EXTRA_BUS_LOCATION);
        String busLabel = "Bus " + intent.getStringExtra("id") + " on route " + intent.getStringExtra("route");
        String sensor = intent.getStringExtra("sensor");
        busText.setText(busLabel + (bus == null ? ": position unknown" : " is at " + viewModel.getLLString(bus))
                + (sensor == null || sensor.isEmpty() ? "" : "\nStop sensor " + sensor + " found (" + intent.getIntExtra("rssi", 0) + " dBm)"));
        nextStopText.setText("Next stop: " + stopName(intent.getIntExtra("next_stop_id", -1), intent.getStringExtra("next_stop")));

        String status = intent.getStringExtra("status");
        if (status != null) {
            // Without a position extra, the status is taken to be for the current transit.
            onStatus(status, intent.getIntExtra("position", viewModel.getPositionInTrip()));
        }
    }

    /**
     * Looks up the stop id in the current transit's stops first. Failing that, it uses the name
     * from the broadcast, showing null or Constants.NOT_FOUND as unknown. The id -1 is used when
     * none was sent.
     */
    private String stopName(int stopId, String nextStop) {
        Transit transit = currentTransit();
        if (transit != null) {
            for (Stop stop : transit.getStops()) {
                if (stop.getId() == stopId) return stop.getName();
            }
        }
        return nextStop == null || nextStop.equals(Constants.NOT_FOUND) ? "unknown" : nextStop;
    }

    /**
     * A status from getvehicle, as the service applied it to the transit at position. origin,
     * onboard and destination are posted once each; the status and its time are stored at every
     * update for MainActivity's resume. Statuses of a transit already left behind are ignored.
     */
    private void onStatus(String status, int position) {
        Transit transit = currentTransit();
        Reservation reservation = viewModel.getCurrentReservation();
        // A status for any other position is dropped. For example, a late update for transit 0 is
        // dropped after nextLeg has moved on to 1.
        if (transit == null || position != viewModel.getPositionInTrip()) return;
        boolean changed = !status.equals(lastStatus);
        // destination and complete both end a transit; only the first of them moves on.
        boolean wasDone = Transit.DESTINATION.equals(lastStatus) || Transit.COMPLETE.equals(lastStatus);
        lastStatus = status;
        // Only these four statuses are stored. Any other status is only set on the transit.
        // COMPLETE is stored but never posted, and the others are posted only when they change.
        if (status.equals(Transit.ORIGIN) || status.equals(Transit.ON_BOARD) || status.equals(Transit.DESTINATION)
                || status.equals(Transit.COMPLETE)) {
            storeStatus(reservation, status);
            if (changed && !status.equals(Transit.COMPLETE)) {
                compositeDisposable.add(viewModel.updateReservationStatus(transit, status)
                        .subscribe(response -> showStep(), toastErrorHandler));
            }
        }
        if (changed) {
            transit.setStatus(status);
            if (status.equals(Transit.ORIGIN)) {
                onCloseToOrigin();
            }
            // wasDone stops a second advance on the last transit. For example, DESTINATION there
            // sets the walk to the final destination; a COMPLETE that follows counts as changed,
            // but wasDone keeps nextLeg from running again.
            if ((status.equals(Transit.DESTINATION) || status.equals(Transit.COMPLETE)) && !wasDone) {
                nextLeg(reservation);
            }
            showStep();
        }
    }

    private void storeStatus(Reservation reservation, String status) {
        // The id, the status and the current time are stored together, so the stored status is
        // tied to this trip and to when it was stored.
        SharedPrefUtil.setDirectionId(this, reservation.getReservationId());
        SharedPrefUtil.setLastStatus(this, status);
        SharedPrefUtil.setLastStatusTime(this, System.currentTimeMillis());
    }

    /**
     * "Are you on the bus?" Yes: the user is on board the current transit's bus.
     */
    private void applyBusStatus() {
        Transit transit = currentTransit();
        String status = pendingBusStatus;
        // The pending status is cleared before the null check, so an answer that finds no current
        // transit is dropped, not retried.
        pendingBusStatus = null;
        if (transit == null) return;
        // Setting lastStatus means the same status arriving later from the service counts as
        // unchanged and is not posted twice.
        lastStatus = status;
        storeStatus(viewModel.getCurrentReservation(), status);
        compositeDisposable.add(viewModel.updateReservationStatus(transit, status)
                .subscribe(response -> showStep(), toastErrorHandler));
        showStep();
    }

    /**
     * Moves to the next transit of the trip, walking to it first when a walking leg comes before
     * it, or walks to the destination after the last one.
     */
    private void nextLeg(Reservation reservation) {
        // For example, at position 0 of two transits it moves to 1 and may walk to that transit's
        // origin. At position 1 it looks for a walking leg after the last transit's step and, if
        // there is one, walks to the stored route's destination.
        int position = viewModel.getPositionInTrip();
        if (position + 1 < reservation.transits.size()) {
            viewModel.setPositionInTrip(position + 1);
            if (mService != null) {
                mService.setPositionInTrip(position + 1);
            }
            // Reset so the first status of the new transit counts as a change.
            lastStatus = null;
            walkToCurrentTransitIfNeeded();
        } else if (hasWalkBetween(reservation, reservation.transits.get(position).getStepNo(), Integer.MAX_VALUE)) {
            // The reservation's own destination is its last stop; the stored route ends where the trip does.
            GoogleDirection route = GoogleDirection.ListTypeAdapter.parseGoogleDirection(JsonParser.parseString(reservation.getJsonGroup()));
            setWalkTarget(route.getDestLatLng(), route.getDestAddress());
        }
        // This does nothing when neither branch set a walk target.
        requestWalkingDirections();
    }

    private void walkToCurrentTransitIfNeeded() {
        Reservation reservation = viewModel.getCurrentReservation();
        Transit transit = currentTransit();
        // No walk is needed once the user is on board the current transit's bus.
        if (transit == null || transit.getStatus().equals(Transit.ON_BOARD)) return;
        int position = viewModel.getPositionInTrip();
        // The first transit uses -1, so a walking leg at step 0 before it counts. For example,
        // with transits at steps 1 and 4 and a walk at step 3, the user walks to the second
        // transit's origin.
        int previousStep = position == 0 ? -1 : reservation.transits.get(position - 1).getStepNo();
        if (hasWalkBetween(reservation, previousStep, transit.getStepNo())) {
            setWalkTarget(transit.getOrgLatLng(), transit.getOrgName());
        }
    }

    /**
     * Both bounds are exclusive. Integer.MAX_VALUE serves as an open upper bound for a walk after
     * the last transit.
     */
    private boolean hasWalkBetween(Reservation reservation, int fromStep, int toStep) {
        if (reservation.walkingList == null) return false;
        for (Walking walk : reservation.walkingList) {
            if (walk.getStepNo() > fromStep && walk.getStepNo() < toStep) return true;
        }
        return false;
    }

    /**
     * The old directions and the request flag are cleared along with the target, so a new target
     * always gets fresh directions.
     */
    private void setWalkTarget(LatLng target, String name) {
        walkTarget = target;
        walkTargetName = name;
        walking = null;
        walkingRequested = false;
    }

    /**
     * Within 5 m of the current transit's origin, or at its origin status: the walk to the stop is over.
     */
    private void onCloseToOrigin() {
        Transit transit = currentTransit();
        if (transit == null) return;
        // The walk ends only when its target is this transit's origin. A walk to the final
        // destination goes on.
        if (walkTarget != null && walkTarget.equals(transit.getOrgLatLng())) {
            endWalk();
        }
        statusText.setText("You are at " + transit.getOrgName());
    }

    /**
     * On each fix during a walk: done near the target, and new directions (so the next
     * instructions) once the first instruction's end is reached.
     */
    private void followWalk() {
        if (walkTarget == null) return;
        // For example, being 30 m from the target ends the walk, since that is under 50. Being 15
        // m from the end of the first instruction drops the directions and asks for new ones.
        // Otherwise, requestWalkingDirections returns at once while a request is pending or shown.
        if (distance(myLatLng, walkTarget) < ARRIVED_METERS) {
            endWalk();
        } else if (walking != null && walking.getWalks() != null && !walking.getWalks().isEmpty()
                && distance(myLatLng, walking.getWalks().get(0).getEndLocation()) < STEP_DONE_METERS) {
            walking = null;
            walkingRequested = false;
            requestWalkingDirections();
        } else {
            requestWalkingDirections();
        }
    }

    private void requestWalkingDirections() {
        if (walkTarget == null || walkingRequested) return;
        LatLng from = myLatLng;
        // Before the first fix, the start is the direction's origin, or failing that the
        // reservation's. With neither, nothing is requested.
        if (from == null) {
            GoogleDirection direction = viewModel.getCurrentDirection();
            Reservation reservation = viewModel.getCurrentReservation();
            from = direction != null ? direction.getOrgLatLng() : reservation != null ? reservation.getOrgLatLng() : null;
        }
        if (from == null) return;
        // A start already within 50 m of the target ends the walk without a request.
        if (distance(from, walkTarget) < ARRIVED_METERS) {
            endWalk();
            return;
        }
        walkingRequested = true;
        final LatLng origin = from;
        compositeDisposable.add(viewModel.getWalkingDirections(origin, walkTarget)
                .subscribe(result -> {
                    // A result that arrives after the walk has ended is ignored.
                    if (walkTarget == null) return;
                    walking = result;
                    showStep();
                    startWalkingActivity(origin, result);
                }, error -> {
                    // The flag is cleared on failure, so the next fix tries again.
                    walkingRequested = false;
                    toastErrorHandler.accept(error);
                }));
    }

    /**
     * WalkingActivity shows and speaks the first two of the ':'-joined instructions, and goes back
     * to this activity when distanceBetweenTwoPoints is under 50.
     */
    private void startWalkingActivity(LatLng origin, Walking result) {
        // Colons inside instructions become spaces, because ':' separates the parts of the joined
        // extra. At least two parts are always sent. For example, a single instruction gives that
        // instruction followed by "Arrive at" and the target name.
        List<String> parts = new ArrayList<>();
        for (String instruction : result.getInstructions()) {
            parts.add(instruction.replace(":", " "));
        }
        if (parts.isEmpty()) {
            parts.add("Walk to " + walkTargetName);
        }
        if (parts.size() < 2) {
            parts.add("Arrive at " + walkTargetName);
        }
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (joined.length() > 0) joined.append(":");
            joined.append(part);
        }
        Intent intent = new Intent(this, WalkingActivity.class);
        intent.putExtra("instructionfirst", parts.get(0));
        intent.putExtra("walking", joined.toString());
        // The distance is sent in whole meters, cut down to an int and passed as a string.
        intent.putExtra("distanceBetweenTwoPoints", String.valueOf((int) distance(origin, walkTarget)));
        intent.putExtra("mylatlng", viewModel.getLLString(origin));
        finishActivity(REQ_WALKING);
        startActivityForResult(intent, REQ_WALKING);
    }

    private void endWalk() {
        finishActivity(REQ_WALKING);
        String name = walkTargetName;
        // A walking-only route, or the walk on from the last bus, ends the trip here.
        boolean arrived = justWalking || !currentTransit().getOrgLatLng().equals(walkTarget);
        walkTarget = null;
        walking = null;
        walkingRequested = false;
        // showStep runs before the arrival text is set, so its transit status does not overwrite
        // that text.
        showStep();
        if (arrived) {
            statusText.setText("You have arrived at " + name);
            // The updates stop now, or at the next connection if the service is not bound.
            if (mService != null) {
                mService.removeBusUpdate();
                mService.removeLocationUpdates();
            } else {
                stopWhenBound = true;
            }
        }
    }

    private double distance(LatLng from, LatLng to) {
        double meters = LocationUtils.distance(from, to);
        // acos of a value just above 1 (the same point twice) gives NaN.
        return Double.isNaN(meters) ? 0 : meters;
    }

    /**
     * A walk comes first, then a finished walking-only route, then the current transit's status.
     */
    private void showStep() {
        Transit transit = currentTransit();
        String step;
        if (walkTarget != null) {
            step = "Walk to " + walkTargetName
                    + (walking != null ? "\n" + getString(R.string.walking_info, walking.getDistance(), walking.getDuration()) : "");
        } else if (justWalking) {
            step = "Walking route finished";
        } else if (transit == null) {
            step = "No trip in progress";
        } else if (transit.getStatus().equals(Transit.ON_BOARD)) {
            step = "Ride bus " + transit.getRoute() + " to " + transit.getDestName();
        } else if (transit.getStatus().equals(Transit.DESTINATION) || transit.getStatus().equals(Transit.COMPLETE)) {
            step = "Get off the bus at " + transit.getDestName();
        } else {
            step = "Wait at " + transit.getOrgName() + " for bus " + transit.getRoute() + " at " + transit.getEstDepartureTime();
        }
        Log.d(TAG, "showStep: " + step);
        stepText.setText(step);
        // The status line is set from the transit only when no walk is shown, so walk messages set
        // elsewhere stay on screen.
        if (transit != null && walkTarget == null) {
            statusText.setText(transit.getStatusName());
        }
    }
}
