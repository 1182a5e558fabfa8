/*
 * Gives the system account manager an authenticator for this app's accounts. Adding an account, or
 * asking for a token when none is cached, both return an intent to RegistrationActivity that
 * carries the caller's response object, so that activity can report the outcome. getAuthToken
 * first reads the token cache and, on a hit, returns the account name, type and token at once.
 * Feature queries always answer false, and confirm, edit and update requests return null.
 */
package com.dalmeza.Authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalmeza.activities.RegistrationActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build the RegistrationActivity intents and to get the AccountManager.
     */
    private final Context mContext;
    private String TAG = "Authenticator";

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // The system starts the intent stored under the "intent" key. The response extra lets
        // RegistrationActivity send the new account result back to the waiting caller.
        final Intent intent = new Intent(mContext, RegistrationActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {

        AccountManager am = AccountManager.get(mContext);
        // peekAuthToken only reads the cache and makes no network call, so null or empty means no
        // token is stored for this account and type.
        String authToken = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            final String password = am.getPassword(account);
        }
        // A cached token goes back at once in the standard result bundle, with no user
        // interaction.
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        // No cached token: ask the user to register again.
        final Intent intent = new Intent(mContext, RegistrationActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Matching uses equals, so it is case-sensitive. An unknown type gets a built label, e.g.
        // "Sync" becomes "Sync (Label)".
        if (AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType)) {
            return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
        } else if (AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType)) {
            return AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
        } else {
            return authTokenType + " (Label)";
        }
    }


    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        // Every feature query reports false, so callers filtering accounts by required features
        // get no match from this authenticator.
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
