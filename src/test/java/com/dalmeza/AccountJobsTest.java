/*
 * Robolectric tests that drive the account flows through the real screens: sign-up with code
 * verification, sign-in, guest and Google login, the Facebook button, profile editing, logout, and
 * the system add-account path. Each test clicks views and waits with Screens.idleUntil for the UI
 * or storage to change. It then checks what reached the app's Room database file and the "prefs"
 * SharedPreferences. Some flows also ask the backend at SERVER directly through userInfo, to see
 * what the server kept. Names for new sign-ups get a nanoTime suffix so they vary between runs.
 */
package com.dalmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalmeza.Authentication.AccountAuthenticatorService;
import com.dalmeza.Authentication.AccountGeneral;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.fragments.main.AccountFragment;
import com.facebook.FacebookActivity;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Issue 4: the account jobs, driven through the sign-in, sign-up, drawer and profile screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Base URL for the direct userinfo call, and the expected prefix of a stored imageUrl in the
     * photo test.
     */
    private static final String SERVER = "https://transitpal.example/";
    /** A 1x1 PNG, the photo the user picks. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Robolectric's application; it gives the SharedPreferences, the database path, the
     * AccountManager and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signUpThenVerifyCodeOpensMainActivity() throws Exception {
        stubs.StandIns.start();
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        RegistrationActivity signingUp = controller.get();
        signingUp.findViewById(R.id.signup_first).performClick();
        // nanoTime modulo 100000 appends up to five digits, for example newrider4217, so each run
        // tries a different name.
        String username = "newrider" + System.nanoTime() % 100000;
        fillSignUp(signingUp, username, "Rider", "Secret#123");
        // The keyboard's Next on the password field moves on to the confirmation.
        ((EditText) signingUp.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        signingUp.findViewById(R.id.signup).performClick();
        // Sign-up has gone through once the verify_signup button exists; idleUntil is given 20000
        // as its limit.
        Screens.idleUntil(() -> signingUp.findViewById(R.id.verify_signup) != null, 20000);
        // The rider turns the phone on the code screen.
        RegistrationActivity registration = controller.recreate().get();

        // After recreate, views are looked up again on the new activity instance. Views held from
        // signingUp belong to the destroyed one.
        EditText code = registration.findViewById(R.id.code);
        // The field takes the code_start prefix followed by the digits. The test expects 00000 not
        // to be the issued code, so this try must show code_error and start no activity.
        code.setText(registration.getString(R.string.code_start) + "00000");
        registration.findViewById(R.id.verify_signup).performClick();
        TextInputLayout codeWrapper = registration.findViewById(R.id.code_wrapper);
        Screens.idleUntil(() -> codeWrapper.getError() != null, 20000);
        assertEquals(registration.getString(R.string.code_error), codeWrapper.getError().toString());
        assertNull(shadowOf(registration).getNextStartedActivity());

        // codeFor returns the code the backend issued for this username.
        code.setText(registration.getString(R.string.code_start) + stubs.StandIns.backend().codeFor(username));
        registration.findViewById(R.id.verify_signup).performClick();

        Screens.started(registration, MainActivity.class);
        // Starting MainActivity is not enough: the new user must also be saved in the user table.
        assertEquals(username, db("SELECT username FROM user"));
    }

    @Test
    public void signUpRefusesTakenUsernameEmptyFieldAndWeakPassword() throws Exception {
        // The username from Accounts.create is expected to be taken already, so signup must mark
        // the username field with username_exists.
        String taken = Accounts.create();
        RegistrationActivity registration = launcher();
        registration.findViewById(R.id.signup_first).performClick();
        fillSignUp(registration, taken, "Rider", "Secret#123");
        registration.findViewById(R.id.signup).performClick();
        EditText username = registration.findViewById(R.id.username);
        Screens.idleUntil(() -> username.getError() != null, 20000);
        assertEquals(registration.getString(R.string.username_exists), username.getError().toString());

        String fresh = "newrider" + System.nanoTime() % 100000;
        // With an empty last name, name_error is checked right after the click with no wait. The
        // check therefore happens on the screen, before any request.
        fillSignUp(registration, fresh, "", "Secret#123");
        registration.findViewById(R.id.signup).performClick();
        assertEquals(registration.getString(R.string.name_error),
                ((EditText) registration.findViewById(R.id.last_name)).getError().toString());

        // Sec#1 is expected to fail the password rule, so password_error must be set without a
        // request.
        fillSignUp(registration, fresh, "Rider", "Sec#1");
        registration.findViewById(R.id.signup).performClick();
        assertEquals(registration.getString(R.string.password_error),
                ((EditText) registration.findViewById(R.id.password)).getError().toString());
        // After a short wait, no code exists for the fresh name. This shows that neither refused
        // form reached the backend's signup.
        Screens.idle(1000);
        assertNull(stubs.StandIns.backend().codeFor(fresh));
        assertNotNull(registration.findViewById(R.id.signup));
    }

    @Test
    public void signInAfterWrongPasswordStoresUserKeyAndTokenInRoomAndPrefs() throws Exception {
        String username = Accounts.create();
        RegistrationActivity registration = launcher();
        ((EditText) registration.findViewById(R.id.username)).setText(username);
        EditText password = registration.findViewById(R.id.password);
        // The not- prefix makes the password wrong for the account just created.
        password.setText("not-" + Accounts.PASSWORD);
        registration.findViewById(R.id.login).performClick();
        // The failure is shown as text starting with HTTP 401. Until then no activity may start
        // and no user_key may be stored.
        Screens.idleUntil(() -> Screens.texts(registration).stream().anyMatch(t -> t.startsWith("HTTP 401")), 20000);
        assertNull(shadowOf(registration).getNextStartedActivity());
        assertNull(pref("user_key"));

        password.setText(Accounts.PASSWORD);
        registration.findViewById(R.id.login).performClick();
        Screens.started(registration, MainActivity.class);
        String key = pref("user_key");
        String token = pref("token");
        assertNotNull(token);
        // user_key and token from prefs must match the same Room row, which ties both stores to
        // one sign-in.
        assertEquals(username, db("SELECT username FROM user WHERE userKey = ? AND token = ?", key, token));
    }

    @Test
    public void guestSignsInCannotEditProfileAndIsLoggedOutOnSignOut() throws Exception {
        stubs.StandIns.start();
        RegistrationActivity registration = launcher();
        registration.findViewById(R.id.guest_login).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.started(registration, MainActivity.class)).setup().get();
        // The expected guest name is the first 16 characters of LookingBusApp.getInstance() with
        // its dashes removed. For example, 0123abcd-4567-89ef-... becomes 0123abcd456789ef.
        String guest = LookingBusApp.getInstance().replace("-", "").substring(0, 16);
        Screens.idleUntil(() -> guest.equals(header(main, R.id.username)), 20000);

        View account = openFromDrawer(main, R.id.nav_account);
        // A guest gets a disabled first_name field, and tapping fab shows guest_account_message
        // instead of saving.
        assertFalse(account.findViewById(R.id.first_name).isEnabled());
        account.findViewById(R.id.fab).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.guest_account_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        // Key and token are read before logout clears them, so they can be used afterwards to ask
        // the backend about the guest.
        String key = pref("user_key");
        String token = pref("token");
        navigate(main, R.id.nav_logout);
        Screens.started(main, RegistrationActivity.class);
        // Logout must remove the guest on the server: userinfo with the old credentials is
        // expected to answer with No such user.
        Screens.idleUntil(() -> userInfo(key, token).contains("No such user"), 10000);
    }

    @Test
    public void googleAccountPickedInChooserSignsInThroughGoogleLogin() throws Exception {
        stubs.StandIns.start();
        String email = "jane.doe@gmail.com";
        // A Google account is added to the shadow AccountManager so the chooser result below names
        // an account that exists.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        RegistrationActivity registration = launcher();
        ((ViewGroup) registration.findViewById(R.id.bGoogle)).getChildAt(0).performClick();
        Intent chooser = shadowOf(registration).getNextStartedActivityForResult().intent;
        // The chooser result comes back as if the rider picked the account; its extras carry the
        // account name and type.
        shadowOf(registration).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.started(registration, MainActivity.class)).setup().get();
        // The header shows the full name as last name, comma, first name, and the username equals
        // the picked email.
        Screens.idleUntil(() -> "Doe, Jane".equals(header(main, R.id.fullname)), 20000);
        assertEquals(email, header(main, R.id.username));
    }

    @Test
    public void facebookLoginButtonResultReachesCallbackManager() {
        RegistrationActivity registration = launcher();
        LoginButton button = registration.findViewById(R.id.login_button);
        assertTrue(button.isShown());
        button.performClick();
        // The login button must open FacebookActivity for a result.
        Intent facebook = shadowOf(registration).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

        // A cancelled result must reach the callback manager, which is checked through the log
        // line the callback writes.
        shadowOf(registration).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Facebook cancel login")));
    }

    @Test
    public void profileEditAndNewPhotoAreSavedAndShownInDrawerHeader() throws Exception {
        String username = Accounts.create();
        MainActivity main = Accounts.signIn(username);
        // The header shows the signed-in user's name, last name first.
        Screens.idleUntil(() -> "Rider, Ann".equals(header(main, R.id.fullname)), 20000);
        assertEquals(username, header(main, R.id.username));

        View account = openFromDrawer(main, R.id.nav_account);
        account.findViewById(R.id.fab).performClick(); // nothing changed yet: nothing to wait for
        assertFalse(account.findViewById(R.id.pb_loading_indicator).isShown());
        ((EditText) account.findViewById(R.id.first_name)).setText("Anna");
        account.findViewById(R.id.collapsing_image).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked URI is registered with the PNG bytes so the app can read the image through
        // the content resolver.
        Uri photo = Uri.parse("content://com.example.gallery/photos/7");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        account.findViewById(R.id.fab).performClick();

        // Both the header and Room must change. String.valueOf turns a null column into "null", so
        // startsWith does not throw before the row holds a URL under SERVER's pictures path.
        Screens.idleUntil(() -> "Rider, Anna".equals(header(main, R.id.fullname))
                && String.valueOf(db("SELECT imageUrl FROM user")).startsWith(SERVER + "pictures/"), 20000);
        assertEquals("Anna", db("SELECT firstName FROM user"));
        ImageView headerImage = navView(main).getHeaderView(0).findViewById(R.id.profile_image);
        // The header image loads only after the new URL is stored, so it is waited for on its own.
        Screens.idleUntil(() -> headerImage.getDrawable() != null, 10000);
    }

    @Test
    public void profileRefusesInvalidEmailAndSendsNothing() throws Exception {
        MainActivity main = Accounts.signedIn();
        View account = openFromDrawer(main, R.id.nav_account);
        EditText email = account.findViewById(R.id.email);
        // ann-at-example has no @, so tapping fab must set email_invalid on the field.
        email.setText("ann-at-example");
        account.findViewById(R.id.fab).performClick();
        assertEquals(main.getString(R.string.email_invalid), email.getError().toString());
        Screens.idle(1000);
        String key = pref("user_key");
        String token = pref("token");
        // The server still holds the original @example.com address, which shows the bad email was
        // never sent.
        assertTrue(userInfo(key, token).contains("@example.com"));
    }

    @Test
    public void drawerLogoutClearsUserAndNextStartShowsSignIn() throws Exception {
        MainActivity main = Accounts.signedIn();
        // Waits until the user row exists. Without this, the null check after logout could pass
        // only because the row was never written.
        Screens.idleUntil(() -> db("SELECT username FROM user") != null, 20000);
        navigate(main, R.id.nav_logout);
        Intent next = Screens.started(main, RegistrationActivity.class);
        // Logout must clear both the Room row and the user_key preference.
        assertNull(db("SELECT username FROM user"));
        assertNull(pref("user_key"));

        // Starting RegistrationActivity again with the intent it was launched with must not jump
        // on to MainActivity, and must show the login button.
        RegistrationActivity again = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        Screens.idle(200);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.findViewById(R.id.login).isShown());
    }

    @Test
    public void systemAddAccountOpensRegistrationWhichReportsTheSignIn() throws Exception {
        // Finds the app's authenticator service through the system intent and checks that its
        // metadata declares AccountGeneral.ACCOUNT_TYPE.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ServiceInfo service = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo;
        assertEquals(AccountAuthenticatorService.class.getName(), service.name);
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // Skips to the first start tag, the root element of the authenticator XML, whose
        // accountType is read.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(AccountGeneral.ACCOUNT_TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // AbstractAccountAuthenticator refuses binder callers without ACCOUNT_MANAGER, so that
        // permission is granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
        // results[0] gets the addAccount answer and results[1] the later answer when the sign-in
        // completes. onResult fills slot 0 first, then slot 1.
        Bundle[] results = new Bundle[2];
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                results[results[0] == null ? 0 : 1] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Any error reported by the authenticator fails the test.
                throw new AssertionError(errorMessage);
            }
        };
        authenticator.addAccount(response, AccountGeneral.ACCOUNT_TYPE, null, null, new Bundle());
        // addAccount answers with an intent, which is then used to launch the registration screen.
        Intent intent = results[0].getParcelable(AccountManager.KEY_INTENT);

        String username = Accounts.create();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        ((EditText) registration.findViewById(R.id.username)).setText(username);
        ((EditText) registration.findViewById(R.id.password)).setText(Accounts.PASSWORD);
        registration.findViewById(R.id.login).performClick();
        Screens.started(registration, MainActivity.class);
        // Signing in on that screen must report the account name and type back through the same
        // response.
        assertEquals(AccountGeneral.ACCOUNT_NAME, results[1].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(AccountGeneral.ACCOUNT_TYPE, results[1].getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    // ---- helpers

    private static RegistrationActivity launcher() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(RegistrationActivity.class).setup().get();
    }

    private static void fillSignUp(Activity activity, String username, String last, String password) {
        // Waits for the sign-up form, which appears after signup_first is tapped. The first name
        // is always Ann, the email is built from the username, and confirm repeats the password.
        Screens.idleUntil(() -> activity.findViewById(R.id.signup) != null, 5000);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.first_name)).setText("Ann");
        ((EditText) activity.findViewById(R.id.last_name)).setText(last);
        ((EditText) activity.findViewById(R.id.email)).setText(username + "@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((EditText) activity.findViewById(R.id.confirm)).setText(password);
    }

    private static NavigationView navView(MainActivity main) {
        return main.findViewById(R.id.nav_view);
    }

    private static String header(MainActivity main, int id) {
        // Reads a TextView from the first header view of the drawer.
        return ((TextView) navView(main).getHeaderView(0).findViewById(id)).getText().toString();
    }

    private static void navigate(MainActivity main, int item) {
        // Fires the menu item's action as if the rider tapped it in the drawer.
        navView(main).getMenu().performIdentifierAction(item, 0);
    }

    /** Taps the drawer item and returns the shown fragment's view once its user has arrived. */
    private static View openFromDrawer(MainActivity main, int item) {
        navigate(main, item);
        FragmentActivity activity = main;
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof AccountFragment, 5000);
        // The fragment is looked up again after the wait, because the earlier lookup lived only
        // inside the lambda.
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        Screens.idleUntil(() -> ((TextView) view.findViewById(R.id.username)).getText().length() > 0, 20000);
        return view;
    }

    /** A value UserRepository keeps in the "prefs" SharedPreferences. */
    private String pref(String key) {
        // Returns null when the key is absent, which the tests read as nobody signed in.
        return app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The first column of the first row in the app's Room database, or null. */
    private String db(String sql, String... args) {
        // Opens the database file read-only by its name, so the check sees what Room wrote to
        // disk.
        String path = app.getDatabasePath("lookingbusUser.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            // Returns null when there is no row; getString also gives null for a NULL column.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The backend's userinfo answer (or error body) for this key and token. */
    private static String userInfo(String key, String token) {
        JsonObject body = new JsonObject();
        body.addProperty("user_key", key);
        body.addProperty("token", token);
        // Posts key and token as JSON straight to the backend, outside the app.
        Request request = new Request.Builder().url(SERVER + "api/seeingBus/userinfo")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body is read whatever the status, so error text such as No such user can be
            // matched.
            return response.body().string();
        } catch (java.io.IOException e) {
            // A network failure fails the calling test.
            throw new AssertionError(e);
        }
    }
}
