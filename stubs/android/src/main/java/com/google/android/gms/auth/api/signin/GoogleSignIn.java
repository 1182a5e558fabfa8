/*
 * Stand-in for play-services-auth's GoogleSignIn. No machine here has the Google Play services app,
 * so the real auth library stays out of the build. Signing in picks one of the Google accounts
 * (type "com.google") that the device's AccountManager holds; the signed-in account name is kept
 * in SharedPreferences. GoogleSignInOptions and GoogleSignInAccount are the real classes that
 * play-services-base 17.0.0 carries, so they have no stand-in.
 *
 * getSignInIntent() is Android's account chooser. A test answers it as the chooser would, after
 * adding the account:
 *   shadowOf(AccountManager.get(context)).addAccount(new Account("jane.doe@gmail.com", "com.google"));
 *   ... click the sign-in button, then take the started intent ...
 *   shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK,
 *           new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jane.doe@gmail.com")
 *                   .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignIn {

    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "com.google.android.gms.auth.api.signin.GoogleSignIn";
    private static final String KEY_ACCOUNT_NAME = "account_name";

    /** The application context of the last getClient call: where a sign-in result is kept. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    /**
     * Every caller asks for DEFAULT_SIGN_IN with the email, which is what this stand-in gives, so
     * the options are not read.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    /** The signed-in account, or null when signed out or the account has left the device. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = preferences(context).getString(KEY_ACCOUNT_NAME, null);
        return name != null && isOnDevice(context, name) ? account(name) : null;
    }

    /**
     * Reads the account chooser's answer (AccountManager.KEY_ACCOUNT_NAME) and signs that account
     * in. Fails with ApiException CANCELED when no account was picked, SIGN_IN_REQUIRED when the
     * device holds no such Google account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        if (appContext == null) {
            throw new IllegalStateException("no GoogleSignInClient was made with GoogleSignIn.getClient");
        }
        if (!isOnDevice(appContext, name)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        preferences(appContext).edit().putString(KEY_ACCOUNT_NAME, name).apply();
        return Tasks.forResult(account(name));
    }

    static void signOut(Context context) {
        preferences(context).edit().remove(KEY_ACCOUNT_NAME).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static boolean isOnDevice(Context context, String name) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(name)) return true;
        }
        return false;
    }

    /**
     * The account for a Google account name, which is its email. AccountManager holds nothing
     * else, so the names come from the part before '@' split at '.', '_', '-' and '+'
     * ("jane.doe" gives Jane and Doe; a single word gives no family name), the id is the email,
     * and there is no photo or ID token.
     */
    private static GoogleSignInAccount account(String email) {
        int at = email.indexOf('@');
        List<String> words = new ArrayList<>();
        for (String word : (at >= 0 ? email.substring(0, at) : email).split("[._+-]+")) {
            if (!word.isEmpty()) words.add(Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        String givenName = words.isEmpty() ? email : words.get(0);
        String familyName = words.size() > 1 ? String.join(" ", words.subList(1, words.size())) : null;
        String displayName = familyName == null ? givenName : givenName + " " + familyName;
        // The real class's package-private constructor: version 3, id, ID token, email, display
        // name, photo URL, server auth code, expiry (epoch seconds), obfuscated id, granted scopes,
        // given name, family name.
        return new GoogleSignInAccount(3, email, null, email, displayName, null, null,
                Long.MAX_VALUE / 1000, email, new ArrayList<Scope>(), givenName, familyName);
    }
}
