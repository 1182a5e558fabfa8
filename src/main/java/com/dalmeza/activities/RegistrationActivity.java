package com.dalmeza.activities;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;

import com.dalmeza.Authentication.AccountGeneral;
import com.dalmeza.R;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.registration.SignInFragment;
import com.dalmeza.viewModel.UserViewModel;

import javax.inject.Inject;

/**
 * Launcher. Shows sign in (then sign up and verification) in R.id.fragment_container, or goes
 * straight to MainActivity for a signed-in user. When AccountManager started it (extra
 * "accountAuthenticatorResponse", see AccountAuthenticator), finishing reports the sign-in, or
 * a cancel if there was none, to that response.
 */
public class RegistrationActivity extends BaseActivity {

    @Inject
    AppViewModelFactory viewModelFactory;

    private AccountAuthenticatorResponse accountAuthenticatorResponse;
    private Bundle accountResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (accountAuthenticatorResponse != null) {
            accountAuthenticatorResponse.onRequestContinued();
        }

        UserViewModel viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        if (viewModel.isSignedIn()) {
            startMainActivity(this);
            return;
        }

        setContentView(R.layout.activity_registration);
        // Not on the back stack, so Back from sign in leaves the app. A recreated activity keeps
        // its restored fragments.
        if (savedInstanceState == null) {
            showFastFragment(SignInFragment.newInstance());
        }
    }

    /**
     * Called once the user is signed in: opens the main screen and closes this one.
     */
    public static void startMainActivity(Activity activity) {
        if (activity instanceof RegistrationActivity) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE);
            ((RegistrationActivity) activity).accountResult = result;
        }
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void finish() {
        if (accountAuthenticatorResponse != null) {
            if (accountResult != null) {
                accountAuthenticatorResponse.onResult(accountResult);
            } else {
                accountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            accountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
