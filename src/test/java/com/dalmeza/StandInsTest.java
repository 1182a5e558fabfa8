/*
 * Tests that drive the app's view models and repositories against the local backend, directions
 * and place-search servers and check what they return. Sign-in results go to the view model's
 * preferences, a stale token is replaced by a fresh sign-in, directions are parsed into transit
 * steps under a decimal-comma locale, and place search returns features nearest first or an HTTP
 * error. Every test gets its view model through the same injected factory its activity uses, read
 * by reflection. One test changes the default locale, so the locale captured when the class loads
 * is put back after each test.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.Place;
import com.dalmeza.model.Step;
import com.dalmeza.model.Transit;
import com.dalmeza.model.User;
import com.dalmeza.viewModel.TransitViewModel;
import com.dalmeza.viewModel.UserViewModel;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.HttpException;

/** Issue 3: the backend, Directions and Photon stand-ins answer the app's own repositories as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {
    /**
     * Captured once, when the class loads and before any test has changed it, so it holds the
     * device's own default.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this reset the German default set by the directions test would carry into later
        // tests on the same JVM.
        Locale.setDefault(LOCALE);
    }

    @Test
    public void signInThroughUserRepositoryStoresKeyAndTokenAndWrongPasswordIsRefused() throws Exception {
        // A fresh account per test keeps one test's tokens from affecting another.
        String username = Accounts.create();
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        UserViewModel users = viewModel(screen, UserViewModel.class);
        List<Object> out = new ArrayList<>();
        // Both outcomes go into the same list through out::add, so the success and the refusal
        // land in whichever order the two calls finish.
        users.signIn(login(username, Accounts.PASSWORD)).subscribe(out::add, out::add);
        users.signIn(login(username, "wrong-password")).subscribe(out::add, out::add);
        // Waits for both replies, the User and the error, before reading either.
        Screens.idleUntil(() -> out.size() == 2, 20000);
        // Whichever index holds the User is taken; the other index must then hold the refusal.
        User user = (User) out.get(out.get(0) instanceof User ? 0 : 1);
        assertEquals(username, user.getUsername());
        // Sign-in writes the returned token under "token" in the "prefs" file, so the two must
        // match.
        assertEquals(user.getToken(), prefs(screen).getString("token", null));
        // The wrong password surfaces as a Retrofit HttpException whose status is 401.
        assertEquals(401, ((HttpException) out.get(out.get(0) instanceof User ? 1 : 0)).code());
    }

    @Test
    public void userInfoWithWrongTokenGets401AndUserRepositoryLogsInAgain() throws Exception {
        String username = Accounts.create();
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        UserViewModel users = viewModel(screen, UserViewModel.class);
        List<Object> out = new ArrayList<>();
        users.signIn(login(username, Accounts.PASSWORD)).subscribe(out::add, out::add);
        Screens.idleUntil(() -> out.size() == 1, 20000);
        // commit() writes synchronously, so the stale token is already stored when getUser reads
        // it.
        prefs(screen).edit().putString("token", "stale").commit();
        // The completion callback appends a "done" marker, which tells a normal finish apart from
        // an emitted error.
        users.getUser().subscribe(out::add, out::add, () -> out.add("done"));
        // out already holds the first User here, so reading its last element never runs on an
        // empty list; the wait ends on either completion or an error.
        Screens.idleUntil(() -> out.contains("done") || out.get(out.size() - 1) instanceof Throwable, 20000);
        assertEquals("done", out.get(out.size() - 1));
        // The element just before "done" is the User emitted after the automatic re-login.
        User again = (User) out.get(out.size() - 2);
        assertEquals(username, again.getUsername());
        assertNotEquals("stale", again.getToken());
        assertEquals(again.getToken(), prefs(screen).getString("token", null));
        // the sign-in kept for this re-login leaves the password out of the plain preferences
        assertFalse(screen.getSharedPreferences("ShearedPrefUtil", Context.MODE_PRIVATE).getString("userobject", "")
                .contains(Accounts.PASSWORD));
    }

    @Test
    public void transitDirectionsCarryTheBackendsTripDetails() throws Exception {
        // The @After method puts the default back once this test ends.
        Locale.setDefault(Locale.GERMANY); // a device that writes numbers with a decimal comma
        FragmentActivity main = Accounts.signedIn();
        TransitViewModel transit = viewModel(main, TransitViewModel.class);
        // Departure is the current time, in epoch milliseconds.
        transit.setRequestTime(Instant.now().toEpochMilli());
        transit.setOrgLatLng(new LatLng(42.7366, -84.4965)); // by Grand River & Harrison (stop 101)
        transit.setDestLatLng(new LatLng(42.7297, -84.4630)); // by Grand River & Hagadorn (stop 104)
        List<Object> out = new ArrayList<>();
        transit.getGoogleDirections().subscribe(out::add, out::add);
        Screens.idleUntil(() -> !out.isEmpty(), 20000);
        // The first emission is expected to be the route list; an error in its place would make
        // this cast throw.
        @SuppressWarnings("unchecked") List<GoogleDirection> routes = (List<GoogleDirection>) out.get(0);
        assertFalse(routes.isEmpty());
        Transit ride = null;
        // Every step of every route is scanned, and the last transit step on route "1" is kept; if
        // there is none, ride stays null and the next assertion throws.
        for (GoogleDirection route : routes) {
            for (Step step : route.getSteps()) {
                if (step instanceof Transit && "1".equals(((Transit) step).getRoute())) ride = (Transit) step;
            }
        }
        assertEquals(101, ride.getOrgId());
        assertEquals(104, ride.getDestId());
        assertEquals(9, ride.getStops().size()); // route 1's stops all the way round, from 105 back to 105
        assertFalse(ride.getVehicleId().isEmpty());
        assertEquals("shape-1", ride.getShapeId());
    }

    @Test
    public void photonSearchFindsPlacesNearestFirst() {
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // blockingFirst waits on the test thread for the first reply, so no idling is needed here.
        JsonObject reply = viewModel(screen, TransitViewModel.class).search("abbot", new LatLng(42.7458, -84.4835))
                .blockingFirst();
        JsonArray features = reply.getAsJsonArray("features");
        assertTrue(features.size() > 1);
        // Features come back nearest first from the given point, so index 0 is the nearest match.
        Place nearest = Place.ListTypeAdapter.parsePlace(features.get(0));
        assertEquals("East Lansing Public Library", nearest.getName());
        assertTrue(nearest.getAddress().contains("950 Abbot Road"));
        // a search for a lone space is refused by Photon, and that refusal is what the screen gets
        Throwable refused = viewModel(screen, TransitViewModel.class).search(" ", new LatLng(42.7458, -84.4835))
                .ignoreElements().blockingGet();
        // ignoreElements().blockingGet() returns the stream's error as a value instead of throwing
        // it, and the cast reads its HTTP status.
        assertEquals(400, ((HttpException) refused).code());
    }

    private static JsonObject login(String username, String password) {
        // The request body holds just the two fields the sign-in call reads.
        JsonObject json = new JsonObject();
        json.addProperty("username", username);
        json.addProperty("password", password);
        return json;
    }

    private static SharedPreferences prefs(Context context) {
        // The preferences file where sign-in keeps the token.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** The view model the activity's injected AppViewModelFactory makes, kept in the activity's store. */
    private static <T extends ViewModel> T viewModel(FragmentActivity activity, Class<T> cls) {
        // getDeclaredField looks only at the activity's own class, so that class must declare the
        // field; a missing field is turned into a test failure.
        try {
            Field field = activity.getClass().getDeclaredField("viewModelFactory");
            field.setAccessible(true);
            // Asking the activity's store with the activity's own factory returns the same
            // instance the screen already uses.
            return ViewModelProviders.of(activity, (ViewModelProvider.Factory) field.get(activity)).get(cls);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
