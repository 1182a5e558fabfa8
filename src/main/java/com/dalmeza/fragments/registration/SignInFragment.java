/*
 * Shows the login screen and offers several ways in: username and password, Google sign-in, a
 * guest account and a Facebook login button, plus a link to the sign-up screen. onCreateView finds
 * the views, sends their clicks to onClick, and builds the Google client and the Facebook callback
 * manager. onStart and onActivityResult both pass a Google account into updateUI. Each path that
 * reaches the server builds a Gson JsonObject, hands it to the injected UserViewModel, adds the
 * subscription to compositeDisposable and opens the main activity through RegistrationActivity on
 * success. signIn and guestSignIn show the progress bar before a request and hide it on either
 * outcome, while the Google path only hides it on error.
 */
package com.dalmeza.fragments.registration;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.dalmeza.LookingBusApp;
import com.dalmeza.R;
import com.dalmeza.activities.RegistrationActivity;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.viewModel.UserViewModel;

import javax.inject.Inject;

/**
 * Implements the listener interfaces so the fragment itself can be passed as the handler;
 * onCreateView registers it as the click listener for five buttons.
 */
public class SignInFragment extends BaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreateView from viewModelFactory, so it stays null until the view exists; every
     * server request in this class goes through it.
     */
    protected UserViewModel viewModel;
    /**
     * Written by SignInFragment_MembersInjector and must be set before onCreateView, which hands
     * it to ViewModelProviders.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    private static final String EMAIL = "email";
    private EditText username;
    private EditText password;
    private ProgressBar progressBar;

    private String email;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private AlertDialog mAlertDialog;
    private DialogFragment dialog;

    private AccountManager mAccountManager;
    private AccessToken mAccessToken;
    private boolean mInvalidate;

    public GoogleSignInClient googleSignInClient;
    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to pick out
     * Google results among those it also passes to the Facebook callback manager.
     */
    public static final int REQ_CODE = 1;
    private GoogleApiClient googleApiClient;

    private String TAG = getClass().getSimpleName();

    /**
     * Holds the ID token of the last account passed to updateUI.
     */
    String requestIdToken;

    /**
     * Attaches an empty argument bundle, so getArguments() is non-null for the new fragment.
     */
    public static Fragment newInstance() {
        Fragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container only supplies layout parameters, because attachToRoot is false; the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Scoped to this fragment, so the same UserViewModel instance is returned for as long as
        // this fragment's ViewModel store lives.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        progressBar = view.findViewById(R.id.pb_loading_indicator);
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.signup_first).setOnClickListener(this);
        view.findViewById(R.id.bGoogle).setOnClickListener(this);
        view.findViewById(R.id.bAuth).setOnClickListener(this);
        view.findViewById(R.id.guest_login).setOnClickListener(this);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        loginButton = view.findViewById(R.id.login_button);
        // Starts the login from this fragment, so its result comes back to onActivityResult here.
        loginButton.setFragment(this);

        // Set the dimensions of the google sign in button
        SignInButton signInButton = view.findViewById(R.id.bGoogle);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        // Replaces the stock label of the Google button with the app's own string resource.
        setGoogleButtonText(signInButton, getResources().getString(R.string.google_sign_in_label));


        // Default sign-in plus the email scope, so account.getEmail() in updateUI has a value to
        // send.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Must exist before onActivityResult runs, because that method forwards every result to
        // it.
        callbackManager = CallbackManager.Factory.create();

        // These callbacks only log: a Facebook login here does not call the server or change the
        // screen.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(5, TAG," Login successful");
                    }

                    @Override
                    public void onCancel() {
                        Log.d(5, TAG," Facebook cancel login");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(5, TAG," Facebook error: " + exception);
                    }
                });

        // Build a GoogleSignInClient with the options specified by googleSignInOptions.
        googleSignInClient = GoogleSignIn.getClient(getActivity(), googleSignInOptions);

        mAccountManager = AccountManager.get(getActivity());

        return view;
    }

    /**
     * Runs on every start, so a user already signed in with Google is sent to the server again
     * each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account != null){
            updateUI(account); }
    }

    /**
     * Maps a Google account to the body for viewModel.googlesignIn, with the email used as both
     * name and email and a missing photo URL sent as an empty string. A null account, which
     * handleSignInResult passes after an ApiException, only shows a toast.
     */
    private void updateUI(GoogleSignInAccount account){
        if (account != null) {
            Log.d(5,"log message", "google signIn account getFamilyName: " + account.getFamilyName());
            Log.d(5,"log message", "google signIn account getGivenName: " + account.getGivenName());
            Log.d(5,"log message", "google signIn account getId:  " + account.getId()); // Obtaining unique google Id
            Log.d(5,"log message", "google signIn account getEmail:   " + account.getEmail());
        requestIdToken = account.getIdToken();

        JsonObject json = new JsonObject();
        json.addProperty("name", account.getEmail());
        json.addProperty("first_name", account.getGivenName());
        json.addProperty("last_name", account.getFamilyName());
        json.addProperty("email", account.getEmail());
        json.addProperty("picture", account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");

        // doOnError hides the progress bar before the error reaches defaultErrorHandler; success
        // opens the main activity.
        compositeDisposable.add(viewModel.googlesignIn(json)
                .doOnError(throwable -> {
                    progressBar.setVisibility(View.INVISIBLE);
                })
                .subscribe(user -> {
                    RegistrationActivity.startMainActivity(getActivity());
                }, defaultErrorHandler));
    }

        else {
            Toast.makeText(getActivity(), "Please choose other way to sign in", Toast.LENGTH_SHORT).show(); }
    }



    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

        /**
         * Every result goes to the Facebook callback manager first, because the login button was
         * bound to this fragment; only REQ_CODE results are read as a Google sign-in.
         */
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE){
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data)); }
    }


    /**
     * Treats the keyboard Done action or an Enter key-down as a submit and consumes it; any other
     * action returns false so the system handles it.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

            signIn();
            return true;
        }
        return false;
    }

    /**
     * && short-circuits, so the password is only checked once the username has passed isNotEmpty;
     * nothing is sent unless both pass.
     */
    private void signIn() {
        if (validator.isNotEmpty(username, getString(R.string.username_invalid))
                && validator.isValidPassword(password, getString(R.string.password_invalid))) {
            final String enteredUsername = username.getText().toString();

            JsonObject json = new JsonObject();
            json.addProperty("username", username.getText().toString());
            json.addProperty("password", password.getText().toString());

            progressBar.setVisibility(View.VISIBLE);

            Log.d(5,"log message", "sending username: " + enteredUsername);
            // The progress bar is hidden on both outcomes, and errors then go on to
            // defaultErrorHandler.
            compositeDisposable.add(viewModel.signIn(json)
                    .doOnError(throwable -> {
                        progressBar.setVisibility(View.INVISIBLE);
                    })
                    .subscribe(user -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        RegistrationActivity.startMainActivity(getActivity());
                    }, defaultErrorHandler));
        }
    }

    @Override
    public void onClick(View view) {
        // bAuth only shows a toast. Views that are not registered with this listener, such as the
        // Facebook login button, never reach this switch.
        switch (view.getId()) {
            case R.id.login:
                signIn();
                break;
            case R.id.signup_first:
                getBaseActivity().showFragment(SignUpFragment.newInstance());
                break;
            case R.id.bAuth:
                Toast.makeText(getActivity(), "Not yet available", Toast.LENGTH_SHORT).show();
                break;
            case R.id.bGoogle:
                googleSignIn();
                break;
            case R.id.guest_login:
                guestSignIn();
                break;
        }
    }

    /**
     * Returns early when the fragment has no activity, before the progress bar or the request is
     * touched.
     */
    private void guestSignIn() {
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        JsonObject json = new JsonObject();
        // The guest username is the value from LookingBusApp.getInstance() with every dash
        // removed, cut to its first 16 characters; fewer than 16 remaining characters would make
        // substring throw.
        String uuid = LookingBusApp.getInstance().replace("-", "").substring(0, 16);
        json.addProperty("username", uuid);
        Log.i(TAG, "guestSignIn:  " + uuid);
        compositeDisposable.add(viewModel.guestSignIn(json)
                .doOnError(throwable -> {
                    progressBar.setVisibility(View.INVISIBLE);
                })
                .subscribe(user -> {
                    progressBar.setVisibility(View.INVISIBLE);
                    RegistrationActivity.startMainActivity(getActivity());
                }, defaultErrorHandler));
    }

    /**
     * The result comes back to onActivityResult with REQ_CODE and is then passed to
     * handleSignInResult.
     */
    private void googleSignIn() {
        startActivityForResult(googleSignInClient.getSignInIntent(), REQ_CODE);
    }

    /**
     * Stops at the first TextView child; if the button has none, its label is left as it was.
     */
    protected void setGoogleButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }

    /**
     * getResult throws ApiException when the sign-in failed; the status code is logged and
     * updateUI(null) shows the fallback toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask){
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);

        }
    }

}
