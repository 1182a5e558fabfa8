/*
 * Creates accounts on the backend that stubs.StandIns runs and signs them in through
 * RegistrationActivity for tests. create starts that backend, posts a signup and then a
 * verification carrying the code the backend holds for the username, and returns the username.
 * signIn types that username and PASSWORD into the sign-in form, clicks login and builds
 * MainActivity from the intent the form starts. signedIn chains the two, and every account shares
 * PASSWORD.
 */
package com.dalmeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.RegistrationActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Test helper: an account on the backend stand-in, signed in through the app's own sign-in screen. */
public final class Accounts {
    public static final String PASSWORD = "secret123";
    /**
     * Counter appended to each username, so two calls that land on the same nanoTime remainder
     * still get distinct names.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private Accounts() {
    }

    /** A new, verified account on the backend stand-in; returns its username. */
    public static String create() throws Exception {
        stubs.StandIns.start();
        // The nanoTime remainder (below 100000) followed by the counter: a remainder of 4217 on
        // the third call gives "rider42173".
        String username = "rider" + System.nanoTime() % 100000 + COUNT.incrementAndGet();
        String user = "\"username\":\"" + username + "\",\"first\":\"Ann\",\"last\":\"Rider\",\"email\":\"" + username
                + "@example.com\",\"condition\":\"Blind\",\"password\":\"" + PASSWORD + "\"";
        post("api/seeingBus/signup", "{" + user + ",\"user_key\":\"\",\"token\":\"\",\"pic_link\":\"\"}");
        // The verification repeats the signup's user fields and adds the code the backend issued
        // for this username; that code exists only after the signup above.
        post("api/LookingBus/verifysignup", "{" + user + ",\"code\":\"" + stubs.StandIns.backend().codeFor(username)
                + "\",\"captcha\":\"seeingbus_android\"}");
        return username;
    }

    /** Signs the username in on the launcher's sign-in screen and returns the MainActivity it opens. */
    public static MainActivity signIn(String username) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) registration.findViewById(R.id.username)).setText(username);
        ((EditText) registration.findViewById(R.id.password)).setText(PASSWORD);
        registration.findViewById(R.id.login).performClick();
        Intent[] next = new Intent[1];
        // Polls for up to 20000 ms until the form has started an activity; the one-element array
        // carries that intent out of the lambda, since a lambda cannot assign a local.
        Screens.idleUntil(() -> (next[0] = shadowOf(registration).getNextStartedActivity()) != null, 20000);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** A new account, signed in: its MainActivity. */
    public static MainActivity signedIn() throws Exception {
        return signIn(create());
    }

    /**
     * Posts JSON to path under the backend's base URL and throws IllegalStateException with the
     * path, status code and body on any non-2xx answer, so create stops at the step that failed.
     */
    private static void post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://transitpal.example/" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // try-with-resources closes the response even when the status check throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException(path + ": " + response.code() + " " + response.body().string());
            }
        }
    }
}
