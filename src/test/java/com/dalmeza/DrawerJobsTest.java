/*
 * Robolectric tests of the drawer's screens (places, reservations, feedback and settings), each
 * driving MainActivity as a signed-in user. The tests seed and check server data through login,
 * auth, addOnServer and serverPlaces, acting as a second device of the same user, and read the
 * app's local copy straight from its SQLite file through rows. Robolectric starts no activity by
 * itself, so open selects a drawer item and returns the fragment shown, while follow and save
 * carry a started activity through its creation and hand its result back to MainActivity. crashes
 * installs a collecting handler on the test thread, and restoreTimeZone removes it and restores
 * the default zone after each test.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.fragments.main.MainMapFragment;
import com.dalmeza.fragments.main.MainTextFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Issue 8: the drawer's jobs - saved places, reservations, feedback and settings. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    /**
     * Captured when the class loads, before any test changes the default zone, so restoreTimeZone
     * can always put back the JVM's own zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Used both as the seeded server address and as the text expected in the list and in the Room
     * row; the seeded coordinates 42.7352,-84.4818 go with it in every test.
     */
    private static final String PEANUT = "521 East Grand River Avenue, East Lansing, Michigan, United States, 48823";

    /**
     * JUnit runs this after each test, including one whose assertion failed, so a zone or handler
     * set by one test never leaks into the next.
     */
    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(ZONE);
        // Null clears the handler that crashes() installs, so later errors on this thread are no
        // longer swallowed into a list that nobody checks.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    @Test
    public void placesListsTheUsersSavedPlaces() throws Exception {
        String username = Accounts.create();
        // The place is seeded on the server before sign-in, so the list can only show it through
        // the app's own fetch.
        addOnServer(login(username), "custom", "Lunch", PEANUT, 42.7352, -84.4818);
        MainActivity main = Accounts.signIn(username);
        open(main, R.id.nav_locations);
        // Waits up to 10000 ms for the fetch. The Room check that follows shows the fetched place
        // is also stored locally, as name|address|lat,lng.
        Screens.idleUntil(() -> Screens.texts(main).contains("Lunch"), 10000);
        assertTrue(Screens.texts(main).contains(PEANUT));
        assertEquals(List.of("Lunch|" + PEANUT + "|42.7352,-84.4818"), roomPlaces());
    }

    @Test
    public void addPlaceFromPlacesScreenSavesAndListsIt() throws Exception {
        String username = Accounts.create();
        MainActivity main = Accounts.signIn(username);
        // the token has lapsed on the server: saving signs in again and sends the new token
        main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        Fragment places = open(main, R.id.nav_locations);
        places.getView().findViewById(R.id.fab).performClick();
        AddPlaceActivity add = follow(main, AddPlaceActivity.class);
        ((EditText) add.findViewById(R.id.search_address_box)).setText("Peanut");
        // Search results arrive asynchronously; once the expected name is shown, row 0 is the
        // first result.
        Screens.idleUntil(() -> Screens.texts(add).contains("Peanut Barrel"), 10000);
        row(add.findViewById(R.id.recycler), 0).performClick();
        save(main, add, "Lunch");
        assertTrue(Screens.texts(main).contains("Lunch"));
        assertTrue(Screens.texts(main).contains(PEANUT));
        // listed reads the adapter's model object, so the coordinates are compared exactly rather
        // than through formatted text.
        assertEquals(new LatLng(42.7352, -84.4818), listed(places, 0).getLatLng());
        assertEquals(List.of("Lunch|" + PEANUT + "|42.7352,-84.4818"), roomPlaces());
        // A fresh login reads the server's list, which shows the save reached the server even
        // though it began with a stale token.
        assertEquals("Lunch", serverPlaces(login(username)).get(0).getAsJsonObject().get("name").getAsString());

        // The rider starts typing another place and leaves before its search starts.
        List<Throwable> crashes = crashes();
        places.getView().findViewById(R.id.fab).performClick();
        // Built by hand rather than through follow, so the test keeps the controller and can take
        // the activity through pause, stop and destroy.
        ActivityController<AddPlaceActivity> leaving = Robolectric.buildActivity(AddPlaceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((EditText) leaving.get().findViewById(R.id.search_address_box)).setText("Spartan");
        leaving.get().findViewById(R.id.back).performClick();
        leaving.pause().stop().destroy();
        // Idling 1000 ms lets any delayed search work queued on the main looper run after the
        // activity is gone; the empty list below shows none of it threw.
        Screens.idle(1000);
        assertEquals(List.of(), crashes);
    }

    /** A custom place is moved on the map and keeps its name; then a new place under that name is refused. */
    @Test
    public void editPlaceOnMapChangesItAndDuplicateNameIsRefused() throws Exception {
        String username = Accounts.create();
        addOnServer(login(username), "custom", "Lunch", PEANUT, 42.7352, -84.4818);
        MainActivity main = Accounts.signIn(username);
        Fragment places = open(main, R.id.nav_locations);
        Screens.idleUntil(() -> Screens.texts(main).contains("Lunch"), 10000);
        row(places.getView().findViewById(R.id.recycler), 0).performClick();
        // Item 0 of the row's dialog starts the edit screen, whose intent is taken next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The rider turns the phone as the edit screen opens, before its map is ready.
        AddPlaceActivity edit = Robolectric.buildActivity(AddPlaceActivity.class, shadowOf(main).getNextStartedActivity())
                .create().start().postCreate(null).resume().recreate().visible().get();
        Screens.idleUntil(() -> Screens.texts(edit).contains("Choose on map"), 5000);
        row(edit.findViewById(R.id.recycler), 1).performClick();
        GoogleMap map = map(edit.getSupportFragmentManager());
        // Moving the camera to a new centre makes the editor look up the address there; the test
        // then waits until the address box begins with the looked-up street.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.7341, -84.4834), 16f));
        Screens.idleUntil(() -> ((EditText) edit.findViewById(R.id.search_address_box)).getText().toString()
                .startsWith("49 Abbot Road"), 10000);
        edit.findViewById(R.id.done).performClick();
        // A null name keeps the dialog's "Lunch", so the edit must replace the one server place
        // rather than add a second: the server still holds a single place.
        save(main, edit, null);
        JsonArray saved = serverPlaces(login(username));
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getAsJsonObject().get("address").getAsString().startsWith("49 Abbot Road"));
        assertTrue(listed(places, 0).getAddress().startsWith("49 Abbot Road"));

        // Second part: adding a new place under the same name must be refused with a toast, and
        // the server count stays at 1.
        places.getView().findViewById(R.id.fab).performClick();
        AddPlaceActivity add = follow(main, AddPlaceActivity.class);
        ((EditText) add.findViewById(R.id.search_address_box)).setText("Peanut");
        Screens.idleUntil(() -> Screens.texts(add).contains("Peanut Barrel"), 10000);
        row(add.findViewById(R.id.recycler), 0).performClick();
        save(main, add, "Lunch");
        assertEquals("Sorry, this name has already been saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverPlaces(login(username)).size());
    }

    /** Home is set again from the device's location (the "Your Location" row). */
    @Test
    public void homeRowIsEditedWithYourLocation() throws Exception {
        String username = Accounts.create();
        addOnServer(login(username), "home", "home", PEANUT, 42.7352, -84.4818);
        // Grants the location permissions and simulates the GPS fix before sign-in, so the "Your
        // Location" row has a fix to resolve into an address.
        deviceAt(42.7341, -84.4834);
        MainActivity main = Accounts.signIn(username);
        Fragment places = open(main, R.id.nav_locations);
        Screens.idleUntil(() -> Screens.texts(main).contains("home"), 10000);
        row(places.getView().findViewById(R.id.recycler), 0).performClick();
        AddPlaceActivity edit = follow(main, AddPlaceActivity.class);
        Screens.idleUntil(() -> Screens.texts(edit).contains("Your Location"), 5000);
        // On this edit screen, row 0 is "Your Location"; tapping it takes the simulated fix as the
        // new home.
        row(edit.findViewById(R.id.recycler), 0).performClick();
        save(main, edit, null);
        JsonObject home = serverPlaces(login(username)).get(0).getAsJsonObject();
        // Editing keeps the place's type as "home"; only its address changes.
        assertEquals("home", home.get("address_type").getAsString());
        assertTrue(home.get("address").getAsString().startsWith("49 Abbot Road"));
        assertTrue(listed(places, 0).getAddress().startsWith("49 Abbot Road"));
    }

    @Test
    public void deletePlaceRemovesCustomAndClearsHome() throws Exception {
        String username = Accounts.create();
        JsonObject login = login(username);
        addOnServer(login, "home", "home", PEANUT, 42.7352, -84.4818);
        addOnServer(login, "custom", "Lunch", PEANUT, 42.7352, -84.4818);
        MainActivity main = Accounts.signIn(username);
        Fragment places = open(main, R.id.nav_locations);
        Screens.idleUntil(() -> Screens.texts(main).contains("Lunch"), 10000);
        // Row 1 is the custom "Lunch" place and row 0 is home, as the later assertions show: Lunch
        // disappears, while home remains the only Room row.
        row(places.getView().findViewById(R.id.recycler), 1).findViewById(R.id.delete_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idleUntil(() -> "Place deleted".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(Screens.texts(main).contains("Lunch"));
        assertEquals(List.of("home|" + PEANUT + "|42.7352,-84.4818"), roomPlaces());

        // Deleting home does not remove the row. The list keeps a home entry with an empty
        // address, Room keeps "home||" with its coordinates, and the server holds no places. The
        // toast also differs, "Deleted" rather than "Place deleted".
        row(places.getView().findViewById(R.id.recycler), 0).findViewById(R.id.delete_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idleUntil(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("", listed(places, 0).getAddress());
        assertEquals("home||42.7352,-84.4818", roomPlaces().get(0));
        assertEquals(0, serverPlaces(login).size());
    }

    @Test
    public void reservationsListShowsStepsNavigatesAndDeletes() throws Exception {
        // The trip is planned and listed under this zone; it is switched further down to make the
        // same departure look past.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Detroit")); // the rider's device, where the trip is
        String username = Accounts.create();
        MainActivity main = reserve(username);
        Fragment reservations = open(main, R.id.nav_reservations);
        RecyclerView list = reservations.getView().findViewById(R.id.transit_list);
        // Waits up to 10000 ms for the list to hold one reservation, then checks that the local
        // reservation table holds exactly one row as well.
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, rows("SELECT reservation_id FROM reservation").size());
        row(list, 0).performClick();
        // The sheet: origin, walk, the ride, its stops (from get_trip_from_transit) folded, its end, walk, destination.
        RecyclerView steps = reservations.getView().findViewById(R.id.step_list);
        assertEquals(7, steps.getAdapter().getItemCount());
        // Row 3 is the folded stop list. Tapping it expands the stops, so a stop name such as
        // "Grand River & Abbot" appears on screen.
        row(steps, 3).performClick();
        Screens.idleUntil(() -> row(steps, 3) != null && Screens.texts(main).contains("Grand River & Abbot"), 5000);
        // After the expansion, the map in the fragment's child manager holds exactly three
        // polylines.
        assertEquals(3, map(reservations.getChildFragmentManager()).getPolylines().size());
        reservations.getView().findViewById(R.id.fab).performClick();
        // getNextStartedActivity removes the intent it returns. Because reserve already consumed
        // the reservation's intent, this one comes from the Navigate tap.
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // Navigate follows the trip's bus as getvehicle has it.
        NavigationActivity navigating = Screens.navigate(navigation);
        // Waits on real time, up to 60000 ms, for a bus position to be shown.
        Screens.waitForBus(() -> Screens.texts(navigating).toString().contains(" on route 1 is at "), 60000);

        // A day later: the app reads the departure as wall-clock time of the device's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        reservations.getView().findViewById(R.id.fab).performClick();
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Reservation Expired") != null);
        // The expired dialog replaces navigation, so no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // A stale token again, so the delete has to sign in afresh before the server accepts it.
        main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        row(list, 0).findViewById(R.id.delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idleUntil(() -> "Trip Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(0, list.getAdapter().getItemCount());
        // The server's list comes back empty and the local table too, so the deletion reached
        // both.
        assertEquals(0, post("api/lookingbus/reservations/get", auth(login(username))).getAsJsonObject()
                .getAsJsonArray("reservations").size());
        assertEquals(0, rows("SELECT reservation_id FROM reservation").size());
    }

    /** The rider deletes a trip and at once leaves the list: the trip is deleted all the same. */
    @Test
    public void tripDeletedJustBeforeLeavingTheListIsDeleted() throws Exception {
        String username = Accounts.create();
        MainActivity main = reserve(username);
        RecyclerView list = open(main, R.id.nav_reservations).getView().findViewById(R.id.transit_list);
        Screens.idleUntil(() -> list.getAdapter().getItemCount() == 1, 10000);
        List<Throwable> crashes = crashes();
        row(list, 0).findViewById(R.id.delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving for Home right after confirming: the deletion must still finish and toast, and
        // nothing may crash.
        open(main, R.id.nav_home);
        Screens.idleUntil(() -> "Trip Deleted".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(List.of(), crashes);
        assertEquals(0, rows("SELECT reservation_id FROM reservation").size());
    }

    @Test
    public void feedbackSendsTitleBodyAndStars() throws Exception {
        MainActivity main = Accounts.signedIn();
        View feedback = open(main, R.id.nav_feedback).getView();
        feedback.findViewById(R.id.three).performClick();
        // Tapping the third star fills stars up to it. The test checks that star three shows the
        // filled drawable and star four the outline.
        assertEquals(R.drawable.ic_star_24dp, shadowOf(((ImageView) feedback.findViewById(R.id.three)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_star_border_24dp, shadowOf(((ImageView) feedback.findViewById(R.id.four)).getDrawable()).getCreatedFromResId());
        ((EditText) feedback.findViewById(R.id.message_tittle)).setText("Bus was late");
        feedback.findViewById(R.id.send).performClick();
        // With only the title filled, sending is refused with this toast; the count taken below
        // therefore starts from what is already on the server.
        assertEquals("Must enter message in all of the text fields", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.body)).setText("Route 1 came ten minutes late.");
        // The count before sending lets the test check that exactly one feedback entry was added.
        int before = stubs.StandIns.backend().feedback().size();
        feedback.findViewById(R.id.send).performClick();
        Screens.idleUntil(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()), 10000);
        List<JsonObject> sent = stubs.StandIns.backend().feedback();
        assertEquals(before + 1, sent.size());
        JsonObject last = sent.get(sent.size() - 1);
        assertEquals("Bus was late", last.get("title").getAsString());
        assertEquals("Route 1 came ten minutes late.", last.get("body").getAsString());
        // The rating sent equals the position of the tapped star, 3.
        assertEquals(3, last.get("rating").getAsInt());
    }

    @Test
    public void settingsShowVersionSetWeeklyCheckAndTextOnlyHome() throws Exception {
        MainActivity main = Accounts.signedIn();
        open(main, R.id.nav_settings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        assertTrue(Screens.texts(settings).contains("0.6.21.9"));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);

        // The first tap schedules the weekly check, whose next alarm falls on a future Sunday. The
        // second tap cancels it, so no alarm remains pending.
        clickRow(settings, "Automatic updates");
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        assertEquals(Calendar.SUNDAY, when.get(Calendar.DAY_OF_WEEK));
        assertTrue(when.getTimeInMillis() > System.currentTimeMillis());
        clickRow(settings, "Automatic updates");
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());

        // Text-only mode takes effect when MainActivity resumes, which the pause and resume
        // through Instrumentation bring about. Turning the mode off and picking Home again
        // restores the map fragment.
        clickRow(settings, "Text-only mode");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Screens.idle(300);
        assertTrue(home(main) instanceof MainTextFragment);
        clickRow(settings, "Text-only mode");
        open(main, R.id.nav_home);
        assertTrue(home(main) instanceof MainMapFragment);
    }

    // ---- helpers

    /** What would crash the app from now on: errors that reach the main thread's uncaught-exception handler. */
    private static List<Throwable> crashes() {
        // The list is returned live; the handler keeps adding to it, so the caller sees any error
        // raised after this call.
        List<Throwable> crashes = new ArrayList<>();
        // Only the current thread's handler is replaced, so errors raised on other threads are not
        // collected here.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        return crashes;
    }

    /** Signs in, plans a bus trip from MainActivity's "query_direction" intent, reserves it, and returns that MainActivity. */
    private static MainActivity reserve(String username) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Accounts.signIn(username);
        // The query_direction extras make MainActivity plan a route between the two named points
        // as it is created.
        Intent query = new Intent(app, MainActivity.class).putExtra("query_direction", true)
                .putExtra("startAddress", "Harrison").putExtra("startLatLng", new LatLng(42.7367, -84.4962))
                .putExtra("endAddress", "Hagadorn").putExtra("endLatLng", new LatLng(42.7298, -84.4636));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, query).setup();
        MainActivity main = controller.get();
        // A one-element array lets the lambda hand the found list back out.
        RecyclerView[] routes = new RecyclerView[1];
        Screens.idleUntil(() -> {
            routes[0] = main.findViewById(R.id.design_bottom_sheet);
            // Polls up to 20000 ms until the bottom sheet lists at least one route.
            return routes[0] != null && routes[0].getAdapter() != null && routes[0].getAdapter().getItemCount() > 0;
        }, 20000);
        row(routes[0], 0).performClick();
        Screens.idleUntil(() -> main.findViewById(R.id.tool_bar_reserve) != null, 5000);
        main.findViewById(R.id.tool_bar_reserve).performClick();
        // Waits for the reservation to start NavigationActivity; reading it here removes it from
        // the queue of started intents.
        Screens.idleUntil(() -> shadowOf(main).getNextStartedActivity() != null, 20000);
        // NavigationActivity covers it; the user comes back.
        controller.pause().stop().restart().start().resume();
        Screens.idle(300);
        return main;
    }

    /** Types the name (null keeps the dialog's) into the name dialog, saves, and hands the result back to main. */
    private static void save(MainActivity main, AddPlaceActivity add, String name) {
        // The name dialog appears only after asynchronous work, so the helper waits until it is
        // showing.
        Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.custom_name)).setText(name);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once AddPlaceActivity finishes, its result code and intent are delivered to main under
        // the intent that started it, as Android delivers onActivityResult.
        Screens.idleUntil(add::isFinishing, 10000);
        shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Screens.idle(300);
    }

    /** The activity that from started last, created and shown as Android would. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Removes the next started intent and fails unless it targets cls; setup then runs create,
        // start and resume on it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        Screens.idle(300);
        return next;
    }

    /** Picks the drawer item as a tap on it does, and returns the fragment then shown. */
    private static Fragment open(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection listener as a tap would, without
        // opening the drawer.
        nav.getMenu().performIdentifierAction(item, 0);
        Screens.idle(300);
        // After the 300 ms idle, the container holds the fragment that the selection committed.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(RecyclerView list, int position) {
        // Exact 1000 x 2000 measuring and layout create view holders for the rows that fit;
        // findViewHolderForAdapterPosition returns null for a position not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The place the Places list holds at position. */
    private static com.dalmeza.model.UserLocation listed(Fragment places, int position) {
        RecyclerView list = places.getView().findViewById(R.id.recycler);
        // The cast reaches the app's adapter, so the test can read the model object rather than
        // the row's text.
        return ((com.dalmeza.adapters.UserLocationAdapter) list.getAdapter()).getItem(position);
    }

    /** Taps the row of a list that shows text, as on the settings screen. */
    private static void clickRow(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matching text view to the direct child of the RecyclerView, the row
        // whose click is performed.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.idle(200);
    }

    private static View find(View view, String text) {
        // A depth-first search in child order that returns the first view whose text equals the
        // given text exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    private static GoogleMap map(FragmentManager fragments) {
        // The array holds the map delivered to the callback. getMapAsync answers through the main
        // looper, so the helper idles up to 5000 ms until it arrives.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragments.findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Screens.idleUntil(() -> map[0] != null, 5000);
        return map[0];
    }

    private static void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time, so it reads as a fresh location.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** name|address|latLng of each place in the app's Room table. */
    private static List<String> roomPlaces() {
        // SQLite's || joins the columns; the rows are ordered by placeId, so they come back in
        // insertion order.
        return rows("SELECT name || '|' || address || '|' || latLng FROM userlocation ORDER BY placeId");
    }

    private static List<String> rows(String sql) {
        Application app = RuntimeEnvironment.getApplication();
        List<String> out = new ArrayList<>();
        // Opened read-only on the app's own database file. Try-with-resources closes both the
        // cursor and the database, and only column 0 of each row is kept.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("lookingbusUser.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    // ---- the backend stand-in, as another device of the user sees it

    private static JsonObject login(String username) throws Exception {
        // Logs in with the password that Accounts uses; the reply's user_key and token are what
        // auth puts into each later request.
        return post("api/seeingBus/login", "{\"username\":\"" + username + "\",\"password\":\"" + Accounts.PASSWORD
                + "\",\"captcha\":\"seeingbus_android\"}").getAsJsonObject();
    }

    private static String auth(JsonObject login) {
        return "{\"user_key\":\"" + login.get("user_key").getAsString() + "\",\"token\":\"" + login.get("token").getAsString() + "\"}";
    }

    private static void addOnServer(JsonObject login, String type, String name, String address, double lat, double lon) throws Exception {
        // Starts from the auth object, so the credentials travel in the same body as the place
        // fields.
        JsonObject place = JsonParser.parseString(auth(login)).getAsJsonObject();
        place.addProperty("address_type", type);
        place.addProperty("name", name);
        place.addProperty("address", address);
        place.addProperty("lat", lat);
        place.addProperty("lon", lon);
        post("api/lookingbus/places/add", place.toString());
    }

    private static JsonArray serverPlaces(JsonObject login) throws Exception {
        // getuserplaces answers with a JSON array of the user's places.
        return post("api/lookingbus/places/getuserplaces", auth(login)).getAsJsonArray();
    }

    private static JsonElement post(String path, String json) throws Exception {
        // Starts stubs.StandIns before each request, so a test may call the backend before the app
        // has.
        stubs.StandIns.start();
        Request request = new Request.Builder().url("https://transitpal.example/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // Try-with-resources closes the response. The body is parsed whole, and the caller picks
        // object or array from the result.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }
}
