/*
 * Robolectric tests that walk MainActivity through trip planning, from the home map, the drawer
 * and the search screen with its recent searches, saved places and map picking, through the
 * departure-time picker, the route list and its map lines, and the route detail, to reservation
 * and navigation, in both the map and the text-only layouts. Each test first fakes the device
 * location through the shadow LocationManager, then signs in, then acts through real clicks and
 * text found on screen. State is read back from the activity's TransitViewModel, from the app's
 * Room database opened under the same name, from the shadow alarm manager, and from the intents
 * the activity starts. Helpers wait for the origin to be named before opening search, and wait for
 * the map fragment with its cancel button before reading routes.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.adapters.ItemViewHolder;
import com.dalmeza.common.AppDb;
import com.dalmeza.fragments.main.MainMapFragment;
import com.dalmeza.fragments.main.MainTextFragment;
import com.dalmeza.fragments.main.SearchFragment;
import com.dalmeza.fragments.main.TransitDetailFragment;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;
import com.dalmeza.services.reminder.ReminderAlarmService;
import com.dalmeza.viewModel.TransitViewModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Issue 5: trip planning, from the home map through search, departure time, routes, detail and reservation. */
@RunWith(RobolectricTestRunner.class)
public class TripPlanningTest {
    /**
     * Device position used as the origin in most tests.
     */
    private static final LatLng PEANUT_BARREL = new LatLng(42.7352, -84.4818);
    /**
     * Where the picked stadium result is expected to put the destination.
     */
    private static final LatLng SPARTAN_STADIUM = new LatLng(42.7281, -84.4849);

    @Test
    public void homeMapStartsAtDeviceLocationNamesOriginAndOpensDrawer() throws Exception {
        // The fix is in place before sign-in, so the home map starts from it.
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        TransitViewModel model = model(main);
        // Waits until the origin's address arrives, which shows the device fix was looked up.
        Screens.idleUntil(() -> model.getOrgAddress().startsWith("521 East Grand River Avenue"), 20000);
        assertEquals(PEANUT_BARREL, map(main).getCameraPosition().target);
        assertTrue(Screens.texts(main).contains("Where do you want to go?"));

        main.findViewById(R.id.nav_icon).performClick();
        // Without settling, the drawer's slide animation would not have finished and isDrawerOpen
        // would still be false.
        settle(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.nav_view)));
    }

    @Test
    public void searchedPlaceBecomesDestinationAndIsOfferedAgainAsRecentSearch() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        searchDestination(main, "spartan stadium", "Spartan Stadium");
        TransitViewModel model = model(main);
        assertEquals(SPARTAN_STADIUM, model.getDestLatLng());
        String address = model.getDestAddress();
        assertTrue(address.startsWith("325 West Shaw Lane"));
        // A separate connection to the app's database, closed as soon as it has been read.
        AppDb db = db();
        List<RecentSearch> recent = db.userLocationDao().loadRecentSearches().blockingGet();
        db.close();
        // Exactly one recent search, the destination just picked.
        assertEquals(1, recent.size());
        assertEquals(address, recent.get(0).getAddress());
        assertEquals(SPARTAN_STADIUM, recent.get(0).getLatLng());

        // Cancel clears the route; reopening search then lists the recent search under its address
        // text.
        main.findViewById(R.id.tool_bar_cancel).performClick();
        openSearch(main);
        Screens.idleUntil(() -> Screens.texts(main).contains(address), 10000);
        tap(main, address);
        // The route search has run once the map fragment is back and its cancel button shows.
        Screens.idleUntil(() -> current(main) instanceof MainMapFragment && main.findViewById(R.id.tool_bar_cancel).isShown(), 20000);
        assertEquals(SPARTAN_STADIUM, model(main).getDestLatLng());
    }

    @Test
    public void searchShowsEmptyViewSavedHomeAndChooseOnMap() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        // Saved through the backend before search opens, so the search screen lists it as "home".
        saveHome(main, "241 Brody Road West, East Lansing", new LatLng(42.7315, -84.495));
        openSearch(main);
        ((EditText) main.findViewById(R.id.edit_destination)).setText("zzzz");
        Screens.idleUntil(() -> main.findViewById(R.id.empty_display).isShown(), 20000);
        assertFalse(main.findViewById(R.id.recycler).isShown());
        // Tapped, the origin field lists the saved places again.
        main.findViewById(R.id.edit_origin).requestFocus();
        assertTrue(main.findViewById(R.id.recycler).isShown());
        // Focus goes back to the destination so the clear button below acts on it.
        main.findViewById(R.id.edit_destination).requestFocus();

        // An empty destination makes the screen list the saved places, among them "home".
        main.findViewById(R.id.clear_destination).performClick();
        Screens.idleUntil(() -> Screens.texts(main).contains("home"), 20000);
        tap(main, "home");
        // Tapping a saved place starts AddPlaceActivity for a result, passing the place's name.
        Intent addPlace = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddPlaceActivity.class.getName(), addPlace.getComponent().getClassName());
        assertEquals("home", addPlace.getStringExtra("NameBundleKey"));

        // Map-picking mode; moving the camera below stands for dragging the map.
        tap(main, "Choose on map");
        Screens.idle(200);
        GoogleMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(SPARTAN_STADIUM, 15.8f)); // the user drags the map
        // The done button appears only after the camera has moved, and the address label then
        // follows the new centre.
        Screens.idleUntil(() -> main.findViewById(R.id.done).isShown(), 5000);
        Screens.idleUntil(() -> Screens.texts(main).contains("325 West Shaw Lane"), 10000);
        main.findViewById(R.id.done).performClick();
        Screens.idleUntil(() -> current(main) instanceof MainMapFragment && main.findViewById(R.id.tool_bar_cancel).isShown(), 20000);
        assertEquals(SPARTAN_STADIUM, model(main).getDestLatLng());
    }

    @Test
    public void chosenDepartureTimeGoesIntoRouteRequestAndPastTimeIsRefused() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        openSearch(main);
        // Kept so the label can be checked as unchanged after a refused time.
        String departNow = ((TextView) main.findViewById(R.id.time)).getText().toString();
        View picker = openTimePicker(main);
        picker.findViewById(R.id.time).performClick();
        // Midnight is rejected as a past time, with a toast.
        pickTime(0, 0);
        assertEquals("Please select a future time", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.set_time_button).performClick();
        Screens.idle(200);
        // Setting after the refusal leaves the label as it was.
        assertEquals(departNow, ((TextView) main.findViewById(R.id.time)).getText().toString());

        Calendar tomorrow = departTomorrowAt10(main);
        assertTrue(((TextView) main.findViewById(R.id.time)).getText().toString().startsWith("Depart at 10:00 AM ("));
        // Seconds are compared, so any milliseconds in the stored request time are dropped.
        assertEquals(tomorrow.getTimeInMillis() / 1000, model(main).getRequestTime() / 1000);

        typeAndPick(main, "spartan stadium", "Spartan Stadium");
        Screens.idleUntil(() -> Screens.texts(main).contains("Cancel"), 20000);
        // the routes found are those leaving after the chosen time: each arrives later that morning
        for (GoogleDirection direction : model(main).getDirections()) {
            long arrival = direction.getDepartureTimestamp();
            // 7200000 ms is two hours, so each route must depart strictly between 10:00 and 12:00
            // on the chosen day.
            assertTrue(arrival > tomorrow.getTimeInMillis() && arrival < tomorrow.getTimeInMillis() + 7200000);
        }
    }

    @Test
    public void routesFillListAndMapTappedRouteIsHighlightedAndCancelClears() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        searchDestination(main, "spartan stadium", "Spartan Stadium");
        List<GoogleDirection> directions = model(main).getDirections();
        // Two routes are expected for this trip.
        assertEquals(2, directions.size());
        List<String> shown = Screens.texts(main);
        // Each route's duration text appears in the list; the shown texts go into the failure
        // message.
        assertTrue(shown.toString(), shown.contains(directions.get(0).getDuration()) && shown.contains(directions.get(1).getDuration()));
        // get_trip_from_transit filled the bus leg of every route
        for (GoogleDirection direction : directions) {
            // Each route is walk, bus, walk, so index 1 is the bus leg.
            Transit bus = (Transit) direction.getSteps().get(1);
            assertTrue(bus.getOrgId() > 0 && bus.getDestId() > 0);
            assertFalse(bus.getTripId().isEmpty());
        }
        GoogleMap map = map(main);
        List<Polyline> lines = map.getPolylines();
        // Lines are added route by route, three per route: index 1 is the first route's bus and
        // index 4 the second's.
        assertEquals(6, lines.size()); // walk, bus, walk for each route
        int firstBus = Color.parseColor(directions.get(0).getSteps().get(1).getPolyColor());
        // At first the first route is highlighted in its own bus colour, and the second route's
        // bus is drawn in a different colour.
        assertEquals(firstBus, lines.get(1).getColor());
        assertNotEquals(firstBus, lines.get(4).getColor());

        // Calling the listener directly stands for tapping the second route's bus line.
        map.getOnPolylineClickListener().onPolylineClick(lines.get(4));
        // The tapped route now takes its own colour while the first route turns grey.
        assertEquals(Color.parseColor(directions.get(1).getSteps().get(1).getPolyColor()), lines.get(4).getColor());
        assertEquals(Color.GRAY, lines.get(1).getColor());

        // Cancel must also empty the route list, remove every line and hide the bottom sheet.
        main.findViewById(R.id.tool_bar_cancel).performClick();
        Screens.idleUntil(() -> Screens.texts(main).contains("Where do you want to go?"), 5000);
        assertTrue(model(main).getDirections().isEmpty());
        assertTrue(map(main).getPolylines().isEmpty());
        assertFalse(main.findViewById(R.id.design_bottom_sheet).isShown());
    }

    @Test
    public void tooCloseDestinationIsToldAndWalkingOnlyRouteOffersWalkNavigation() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        openSearch(main);
        // Picking the origin's own place as the destination gets a toast instead of routes.
        typeAndPick(main, "peanut barrel", "Peanut Barrel");
        Screens.idleUntil(() -> "Destination too close to origin".equals(ShadowToast.getTextOfLatestToast()), 10000);

        main.onBackPressed(); // Back clears the search
        // Back has finished once the destination is reset to the origin, the map fragment shows,
        // and the searched flag is cleared.
        Screens.idleUntil(() -> model(main).getDestLatLng() != null && model(main).getDestLatLng().equals(model(main).getOrgLatLng())
                && current(main) instanceof MainMapFragment && !model(main).isSearchedAtLeastOnce(), 10000);

        // A destination this close yields one route that is walking only.
        searchDestination(main, "msu union", "MSU Union");
        assertEquals(1, model(main).getDirections().size());
        assertTrue(model(main).getDirections().get(0).isOnlyWalking());
        View fab = main.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // For a walk-only route the floating button starts NavigationActivity directly, with the
        // walking flag and the route as a parcel.
        fab.performClick();
        Intent walk = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), walk.getComponent().getClassName());
        assertTrue(walk.getBooleanExtra("just_walking", false));
        assertNotNull(walk.getParcelableExtra("GoogleDirectionExtraKey"));
    }

    @Test
    public void routeDetailShowsStepsAndReserveStoresRemindsAndStartsNavigation() throws Exception {
        deviceAt(PEANUT_BARREL);
        MainActivity main = Accounts.signedIn();
        openSearch(main);
        departTomorrowAt10(main);
        typeAndPick(main, "spartan stadium", "Spartan Stadium");
        Screens.idleUntil(() -> current(main) instanceof MainMapFragment && main.findViewById(R.id.tool_bar_cancel).isShown(), 20000);
        GoogleDirection first = model(main).getDirections().get(0);
        // Tapping a route's duration text opens its detail.
        tap(main, first.getDuration());
        Screens.idleUntil(() -> current(main) instanceof TransitDetailFragment, 5000);
        // Gives the detail list time to lay out before its texts are read.
        Screens.idle(500);
        List<String> detail = Screens.texts(main);
        // This snapshot is compared again later to show the expanded stops have gone.
        assertTrue(detail.toString(), detail.contains("Auditorium Road") && detail.contains("Reserve")
                && detail.contains(first.getOrgTimeAddress().time) && detail.contains(first.getDestTimeAddress().time));
        // The detail map draws only the chosen route: walk, bus, walk.
        assertEquals(3, map(main).getPolylines().size());
        // The bus's stops open under it, and opening the first walk closes them again.
        RecyclerView steps = current(main).getView().findViewById(R.id.recycler);
        // First stop name of the bus leg, shown only while that leg is expanded.
        String stop = ((Transit) first.getSteps().get(1)).getStopsWithColor().get(0).first;
        // Adapter position 3 holds the bus leg and position 1 the first walk.
        steps.findViewHolderForAdapterPosition(3).itemView.performClick();
        Screens.idle(200);
        assertTrue(Screens.texts(main).contains(stop));
        steps.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.idle(200);
        // The screen text equal to the earlier snapshot shows that no stop names remain.
        assertEquals(detail, Screens.texts(main));
        assertFalse(((ItemViewHolder) steps.findViewHolderForAdapterPosition(3)).isItemExpanded());

        // Reserving shows a toast, stores the reservation and starts navigation with it.
        main.findViewById(R.id.tool_bar_reserve).performClick();
        Screens.idleUntil(() -> "Reserved!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        Reservation reserved = navigation.getParcelableExtra("ReservationExtra");
        // A positive id means the reservation was given a stored row id.
        assertTrue(reserved.getReservationId() > 0);
        AppDb db = db();
        Reservation stored = db.reservationDao().loadReservation(reserved.getReservationId()).blockingGet();
        db.close();
        // The row read back from the database holds the same start time as the one passed to
        // navigation.
        assertEquals(reserved.getStartTime(), stored.getStartTime());
        // the reminder, due half an hour before departure
        boolean reminder = false;
        // Checks every scheduled alarm; |= keeps reminder true once any alarm carries the reminder
        // action and this reservation's id.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            reminder |= ReminderAlarmService.ACTION_IN_FUTURE.equals(intent.getAction())
                    && intent.getLongExtra(ReminderAlarmService.GOOGLE_DIRECTION_UNIQUE_ID, 0) == reserved.getReservationId();
        }
        assertTrue(reminder);
    }

    @Test
    public void textOnlyModeSearchesRoutesAndReservesWithTextScreens() throws Exception {
        // Text-only mode is switched on in settings before sign-in, so MainActivity opens with the
        // text fragment.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.idle(500);
        tap(settings, "Text-only mode");
        grantLocation(); // but no fix yet: the origin starts at the default location
        MainActivity main = Accounts.signedIn();
        // With no fix yet, the origin is named from the default location.
        Screens.idleUntil(() -> current(main) instanceof MainTextFragment
                && model(main).getOrgAddress().startsWith("49 Abbot Road"), 20000);
        // A person reads the screen first: the fields' first debounced values (skipped by the fragment) come before.
        Screens.idle(1000);
        // The fix is set only now, so tapping "Your Location" is what moves the origin to it.
        fixAt(PEANUT_BARREL);
        tap(main, "Your Location");
        Screens.idleUntil(() -> model(main).getOrgAddress().startsWith("521 East Grand River Avenue"), 20000);

        main.findViewById(R.id.edit_destination).requestFocus();
        // The origin's own debounced change (swallowed by the fragment) must come before the typing.
        Screens.idle(2000);
        typeAndPick(main, "spartan stadium", "Spartan Stadium");
        Screens.idle(200);
        // In text-only mode a confirmation dialog asks before routes are searched; the positive
        // button starts the search.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Search for routes?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> current(main) instanceof MainMapFragment && main.findViewById(R.id.tool_bar_cancel).isShown(), 20000);
        // Even in text-only mode the routes are shown on the map fragment, with its map hidden
        // from accessibility.
        assertTextLayout(main, R.id.map);
        assertEquals(SPARTAN_STADIUM, model(main).getDestLatLng());

        tap(main, model(main).getDirections().get(0).getDuration());
        Screens.idleUntil(() -> current(main) instanceof TransitDetailFragment, 5000);
        // The detail screen's map uses a different id.
        assertTextLayout(main, R.id.start_map);
        main.findViewById(R.id.tool_bar_reserve).performClick();
        Screens.idleUntil(() -> "Reserved!".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals(NavigationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    /** Location permission granted and GPS on, with a fix at where. */
    private static void deviceAt(LatLng where) {
        // Permission and GPS first, then the fix, which deviceAt needs together.
        grantLocation();
        fixAt(where);
    }

    private static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants permission and turns GPS on, but sets no fix; textOnlyMode relies on that split.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void fixAt(LatLng where) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(where.latitude);
        fix.setLongitude(where.longitude);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Stored as the last known GPS location, which is what the app reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The text-only layouts keep the map out of accessibility. */
    private static void assertTextLayout(MainActivity main, int mapId) {
        // This setting hides the map and everything under it from accessibility services.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS,
                current(main).getView().findViewById(mapId).getImportantForAccessibility());
    }

    /** Home, saved on the backend as AddPlaceActivity saves it. */
    private static void saveHome(MainActivity main, String address, LatLng where) throws Exception {
        SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // user_key and token are taken from the signed-in preferences, so this must run after
        // sign-in.
        String json = "{\"user_key\":\"" + prefs.getString("user_key", "") + "\",\"token\":\"" + prefs.getString("token", "")
                + "\",\"address_type\":\"home\",\"address\":\"" + address + "\",\"name\":\"home\",\"lat\":" + where.latitude
                + ",\"lon\":" + where.longitude + "}";
        Request request = new Request.Builder().url("https://transitpal.example/api/lookingbus/places/add")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // execute() is synchronous and try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    private static TransitViewModel model(MainActivity main) {
        // No factory is passed here, so this gets the instance MainActivity already holds in its
        // store.
        return ViewModelProviders.of(main).get(TransitViewModel.class);
    }

    /** The app's database, as the app opens it. */
    private static AppDb db() {
        // allowMainThreadQueries lets the tests call blockingGet on the test thread; callers close
        // the database after use.
        return Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDb.class, "lookingbusUser.db")
                .allowMainThreadQueries().build();
    }

    private static Fragment current(MainActivity main) {
        // The fragment in this container is the screen the user currently sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** From the home map: the search box, once the origin is named. */
    private static void openSearch(MainActivity main) {
        // Search opens only once the origin has an address and the box is visible.
        Screens.idleUntil(() -> model(main).getOrgAddress().length() > 0 && main.findViewById(R.id.search_address_box).isShown(), 20000);
        main.findViewById(R.id.search_address_box).performClick();
        Screens.idleUntil(() -> current(main) instanceof SearchFragment, 5000);
        Screens.idle(1000); // a person reads the screen before typing
    }

    /** Types into the destination box and taps the match named name. */
    private static void typeAndPick(MainActivity main, String query, String name) {
        ((EditText) main.findViewById(R.id.edit_destination)).setText(query);
        // Waits for the search results to show the match before tapping it.
        Screens.idleUntil(() -> Screens.texts(main).contains(name), 20000);
        tap(main, name);
    }

    /** Taps the departure time of the search screen; returns the picker's view. */
    private static View openTimePicker(MainActivity main) {
        main.findViewById(R.id.time).performClick();
        Fragment search = current(main);
        // A one-element array lets the lambda below store the fragment it finds.
        Fragment[] picker = new Fragment[1];
        // Waits for the child fragment tagged "MyDateFragment" and for its view to exist.
        Screens.idleUntil(() -> (picker[0] = search.getChildFragmentManager().findFragmentByTag("MyDateFragment")) != null
                && picker[0].getView() != null, 5000);
        return picker[0].getView();
    }

    /** On the search screen, picks tomorrow 10:00 as departure time; returns that time. */
    private static Calendar departTomorrowAt10(MainActivity main) {
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow, so 10:00 is always in the future whatever the current time.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View picker = openTimePicker(main);
        picker.findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is what updateDate takes.
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        picker.findViewById(R.id.time).performClick();
        pickTime(10, 0);
        // The picker's time label must show the chosen time before it is set.
        assertEquals("10:00 AM", ((TextView) picker.findViewById(R.id.time)).getText().toString());
        picker.findViewById(R.id.set_time_button).performClick();
        Screens.idle(200);
        // Hour, minutes, seconds and milliseconds are zeroed, so the returned value is exactly
        // tomorrow at 10:00:00.000, matching what was picked.
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return tomorrow;
    }

    /** Sets the time in the clock dialog that the picker's time opened. */
    private static void pickTime(int hour, int minute) {
        // The latest dialog is the clock opened by the picker's time label.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(hour, minute);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
    }

    /** Searches a destination from the home map and waits for the routes (or a toast). */
    private static void searchDestination(MainActivity main, String query, String name) {
        openSearch(main);
        typeAndPick(main, query, name);
        Screens.idleUntil(() -> current(main) instanceof MainMapFragment && main.findViewById(R.id.tool_bar_cancel).isShown(), 20000);
    }

    private static GoogleMap map(MainActivity main) {
        View view = current(main).getView();
        // The map view is "map" on the map fragments and "start_map" on the detail fragment.
        MapView mapView = view.findViewById(R.id.map) != null ? view.findViewById(R.id.map) : view.findViewById(R.id.start_map);
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, so the helper waits until it has been delivered.
        mapView.getMapAsync(m -> map[0] = m);
        Screens.idleUntil(() -> map[0] != null, 5000);
        return map[0];
    }

    /** Runs animations (the drawer's slide) to their end: the clock advances and the window is drawn. */
    private static void settle(MainActivity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms advance the clock by one second, drawing a frame at each step so
        // the animation progresses.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Clicks the view that shows text, or its clickable parent. */
    private static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // The matching text view is often not clickable itself, so the click goes to the nearest
        // clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden or gone subtrees are skipped, so text that is not on screen is never matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match of the whole text counts; the first match in depth-first child order
        // is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
