/*
 * Runs the main screen: a navigation drawer, a custom toolbar title and a stack of fragments, with
 * a saved preference choosing a map or text-only home screen. onCreate loads the Maps API key,
 * asks for location permission or the location service, then calls init. init wires the toolbar,
 * the drawer and the user header, then either reopens NavigationActivity for a recent on-board
 * trip or shows the map. Intents answering a bus-status question, at launch or through
 * onNewIntent, stop LocationUpdatesService, save status NONE and show the map. Back presses first
 * reset a home fragment that has searched, then pop or finish.
 */
package com.dalmeza.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.navigation.NavigationView;
import com.dalmeza.R;
import com.dalmeza.SettingsActivity;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.fragments.main.AccountFragment;
import com.dalmeza.fragments.main.FeedBackFragment;
import com.dalmeza.fragments.main.MainMapFragment;
import com.dalmeza.fragments.main.MainTextFragment;
import com.dalmeza.fragments.main.PlacesFragment;
import com.dalmeza.fragments.main.ReservationsFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.User;
import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.services.LocationUpdatesService;
import com.dalmeza.util.NetworkUtils;
import com.dalmeza.util.SharedPrefUtil;
import com.dalmeza.viewModel.UserViewModel;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Uses checkPermissions, requestPermissions, checkLocationService, requestLocationService,
 * showFragment, showFastFragment and compositeDisposable from LocationBaseActivity; init overrides
 * a superclass method.
 */
public class MainActivity extends LocationBaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity";
    private DrawerLayout drawerLayout;
    private UserViewModel viewModel;
    private NavigationView navView;
    private TextView toolbarTitle;
    private ActionBarDrawerToggle toggle;
    private View insetView;
    private Toolbar toolbar;
    /**
     * True when onCreate got a saved state; init then skips showing its first map fragment and
     * leaves whatever the fragment manager restored.
     */
    private boolean isSavedInstanceState;
    /**
     * Intent extra key; a non-null string under it marks the "missed the bus" answer, read by
     * onNewIntent and by init's answered check.
     */
    public static final String MISS_BUS = "Miss_Bus";
    public static boolean askedLocationService;
    private GoogleDirection googleDirection;
    Dialog dialog;
    private ImageView one, two, three, four, five;
    private EditText title, body;
    private ProgressBar progressBar;
    /**
     * Written by MainActivity_MembersInjector, which is why it is package-private; init hands it
     * to ViewModelProviders to create UserViewModel.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // recursive is false, so only fragments added directly to this activity's manager, not
        // nested child fragments, trigger the toolbar and inset adjustment.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentViewCreatedCallback, false);

        // Copies the Maps API key from manifest meta-data into a static GoogleRepository field. If
        // the app has no meta-data, metaData is null and the caught NullPointerException leaves the
        // key unset.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String myApiKey = metaData.getString("com.google.android.geo.API_KEY");
            Log.d(TAG, "init: API key loaded");
            GoogleRepository.myAPIKey = myApiKey;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // The location service is requested only when permission is already granted; with
        // permission missing, only permission is asked for this time. Any exception is just
        // logged, and finally makes sure init still runs.
        try {
            if (!checkPermissions()) {
                requestPermissions();
            } else if (!checkLocationService()) {
                requestLocationService();
            }
        }

        catch (Exception e){
            android.util.Log.d(TAG, "onCreate: " + e);
        }finally{
            isSavedInstanceState = savedInstanceState != null;
            init();
        }
        // Passes the launch intent through the same extras handling used for later intents; a
        // recreation has handled it already.
        if (savedInstanceState == null)
            onNewIntent(getIntent());
    }

    /**
     * A non-null MISS_BUS string takes precedence over BusStatusExtra. Both branches cancel the
     * BUS_STATUS notification, stop the location service and save status NONE, so later init calls
     * no longer see the user as on board. An intent without extras, or with neither key, changes
     * nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
        Bundle extrasBundle = intent.getExtras();
        if (extrasBundle != null) {
            if( (extrasBundle.getString(MISS_BUS)) != null ) { // Miss Bus
                android.util.Log.d(TAG, "onNewIntent: miss bus");
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(LocationUpdatesService.BUS_STATUS);
                stopService(new Intent(this,LocationUpdatesService.class));
                SharedPrefUtil.setLastStatus(this, "NONE");
                // Reopens the map prefilled with the start and end addresses and coordinates
                // carried by the intent.
                showFragment(MainMapFragment.newInstance(intent.getStringExtra("startAddress"), intent.getParcelableExtra("startLatLng"),
                        intent.getStringExtra("endAddress"), intent.getParcelableExtra("endLatLng")));
            } else if( (extrasBundle.getString("BusStatusExtra")) != null ) { // Off bus
                // Only the value destination ends the trip; any other BusStatusExtra value is
                // ignored.
                if (extrasBundle.getString("BusStatusExtra").equals("destination")) {
                    android.util.Log.d(TAG, "onNewIntent: off bus");
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(LocationUpdatesService.BUS_STATUS);
                    stopService(new Intent(this,LocationUpdatesService.class));
                    SharedPrefUtil.setLastStatus(this, "NONE");
                    showFragment(MainMapFragment.newInstance(null, null,null, null));
                }
            }


        }
    }

    /**
     * In text-only mode every resume shows the text fragment through showFastFragment. Otherwise a
     * map is added only with permission granted and an empty back stack, so resuming over existing
     * fragments keeps them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(SharedPrefUtil.getTextOnlyMode(this))
            showFastFragment(MainTextFragment.newInstance());
        else if(checkPermissions() && getSupportFragmentManager().getBackStackEntryCount()==0 ){
            showFragment(MainMapFragment.newInstance());
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        compositeDisposable.clear();
        stopService(new Intent(this,LocationUpdatesService.class));

    }

    /**
     * onCreate calls this from its finally block, after isSavedInstanceState is set. The view
     * model is created first because the user subscription below needs it, and the toolbar must be
     * found before the drawer toggle is built with it.
     */
    @Override
    protected void init(){

        viewModel = ViewModelProviders.of(this,viewModelFactory).get(UserViewModel.class);
        insetView = findViewById(R.id.inset_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navView = findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        toolbarTitle = findViewById(R.id.tool_bar_title);
        // A true shouldShowNoUserFound suppresses every error toast. It starts true for errors
        // that are neither HTTP nor IO. For an HTTP error it becomes true only when the body's
        // "errors" field is exactly "No such user". An unreadable body leaves it false, which
        // shows the default error. The no-network check runs before the error type is examined,
        // and its toast is then the only one.
        compositeDisposable.add(viewModel.getUser().subscribe(this::setNavHeader, error -> {
            Log.d(TAG, "initbug: testtttttttttt");
            boolean shouldShowNoUserFound = false;
            if (!(error instanceof HttpException) && !(error instanceof IOException))
                shouldShowNoUserFound = true;
            Log.d(TAG, "initbug: " + shouldShowNoUserFound);
            String errMessage = null;
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
                return;
            } else if (error instanceof HttpException) {
                try {
                    ResponseBody body = ((HttpException) error).response().errorBody();
                    if (body != null) {
                        JSONObject errorObj = new JSONObject(body.string());
                        if (errorObj.getString("errors").equals("No such user"))
                            shouldShowNoUserFound = true;
                        else
                            shouldShowNoUserFound = false;
                    }
                } catch (Exception ex) {
                    //Do Nothing
                }
            } else if (error instanceof ConnectException) {
                // ConnectException and SocketTimeoutException are both IOExceptions, so
                // shouldShowNoUserFound stays false for them and their specific text replaces the
                // default error.
                errMessage = "Failed to connect to server";
            } else if (error instanceof SocketTimeoutException) {
                errMessage = "Server took too long to reply";
            }
            if (!shouldShowNoUserFound) {
                if (errMessage != null) {
                    Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.default_error, Toast.LENGTH_SHORT).show();
                }
            }
        }));

        // equals is called on the stored value, so getLastStatus must not return null; only origin
        // and onboard count as being on the bus.
        String direction = SharedPrefUtil.getLastStatus(MainActivity.this);
        boolean onBoard = direction.equals("origin") || direction.equals("onboard");
        long lastStatusTime = SharedPrefUtil.getLastStatusTime(MainActivity.this);
        // 300000 ms is 5 minutes. A status saved 4 minutes ago reopens NavigationActivity; one
        // saved 6 minutes ago falls through to the normal start.
        boolean statusIsRecent = (System.currentTimeMillis() - lastStatusTime) < 300000;
        // An answer to "Are you on the bus?" or "Are you off the bus?" ends the trip and shows the
        // main map itself (onNewIntent).
        boolean answered = getIntent().hasExtra(MISS_BUS) || getIntent().hasExtra("BusStatusExtra");
        // Example: status onboard saved two minutes ago and a launch intent without answer extras
        // opens NavigationActivity with the saved direction id. finish is not called, so this
        // activity stays below it.
        if (onBoard && statusIsRecent && !answered) {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("direction_unique_id", SharedPrefUtil.getDirectionId(this));
            startActivity(intent);
        } else if (!isSavedInstanceState && !answered) {
            Intent currentIntent = getIntent();
            if (currentIntent != null && currentIntent.getBooleanExtra("query_direction", false))
                showFragment(MainMapFragment.newInstance(currentIntent.getStringExtra("startAddress"),currentIntent.getParcelableExtra("startLatLng"),
                 currentIntent.getStringExtra("endAddress"), currentIntent.getParcelableExtra("endLatLng")));
            else
                showFragment(MainMapFragment.newInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Each time a fragment's view is created, a fullscreen fragment gets a 0-height, GONE spacer
     * and a transparent toolbar so its content sits behind the bar. Any other fragment gets a
     * spacer as tall as the toolbar and the primary color. Hiding uses INVISIBLE, so the toolbar
     * keeps its layout space.
     */
    final FragmentManager.FragmentLifecycleCallbacks fragmentViewCreatedCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
            // toolbar and insetView are assigned in init; before that the callback leaves the
            // views alone.
            if (toolbar != null && insetView != null) {
                boolean drawsBehind = isFullscreenFragment(f);
                int initialHeight = toolbar.getLayoutParams().height;
                ((ViewGroup.MarginLayoutParams) insetView.getLayoutParams()).height = (drawsBehind ? 0 : initialHeight);
                insetView.setVisibility(drawsBehind ? View.GONE : View.VISIBLE);
                int toolbarBackgroundColor = (drawsBehind ? R.color.transparent : R.color.colorPrimary);
                toolbar.setBackgroundColor(getResources().getColor(toolbarBackgroundColor));
                toolbar.setVisibility(shouldHideAppBar(f) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    /**
     * Only a BaseFragment can ask to draw behind or hide the bar; any other fragment type always
     * gets the normal layout.
     */
    protected boolean isFullscreenFragment(Fragment f) {
        return f instanceof BaseFragment && ((BaseFragment) f).drawsBehindActionBar();
    }

    protected boolean shouldHideAppBar(Fragment f) {
        return f instanceof BaseFragment && ((BaseFragment) f).shouldHideAppBar();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(navView);
    }

    /**
     * An overload, not an override, of Activity.setTitle: String arguments land here and set the
     * custom title view, and the call does nothing before init has found that view.
     */
    public void setTitle(String title) {
        if (toolbarTitle != null)
            toolbarTitle.setText(title);
    }

    /**
     * Receives each user emitted by viewModel.getUser() and loads the avatar through Glide into
     * the first header view. The full name is written only when both parts are non-empty, so last
     * name L and first name F show "L, F"; with either empty, the fullname view keeps its previous
     * text. Both getters must return non-null.
     */
    public void setNavHeader(User user) {
        ImageView imageView = navView.getHeaderView(0).findViewById(R.id.profile_image);
        Glide.with(this)
                .load(user.getImageUrl())
                .apply(new RequestOptions().centerCrop().dontAnimate())
                .into(imageView);

        TextView textViewUsername = navView.getHeaderView(0).findViewById(R.id.username);
        textViewUsername.setText(user.getUsername());
        if (!user.getLastName().equals("") && !user.getFirstName().equals("")) {
            String fullName = user.getLastName() + ", " + user.getFirstName();
            TextView textViewFullname = navView.getHeaderView(0).findViewById(R.id.fullname);
            textViewFullname.setText(fullName);
        }
        textViewUsername.setContentDescription("Signed in as " + user.getUsername());
    }

    /**
     * Home picks the text or map fragment by the saved mode, settings opens a separate activity
     * and logout signs out. Other items go through replaceFragment. An unmatched id does nothing,
     * yet the drawer still closes and true is returned, marking the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                if (SharedPrefUtil.getTextOnlyMode(this)) {
                    replaceFragment(MainTextFragment.newInstance());
                } else {
                    replaceFragment(MainMapFragment.newInstance());
                }
                break;
            case R.id.nav_account:
                replaceFragment(AccountFragment.newInstance());
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.nav_feedback:
                replaceFragment(FeedBackFragment.newInstance());
                break;
            case R.id.nav_locations:
                replaceFragment(PlacesFragment.newInstance());
                break;
            case R.id.nav_logout:
                signOut();
                break;
            case R.id.nav_reservations:
                replaceFragment(ReservationsFragment.newInstance());
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Signs out of Google Sign-In, then of the app's own session. Only a true result from
     * viewModel.signOut() leads to registration; false is filtered out and an error is only
     * printed. The Google sign-out task's result is not awaited.
     */
    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().
                build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, gso);
        signInClient.signOut();

        viewModel.signOut().filter(Boolean::booleanValue).subscribe(signOut -> { startRegistration(); }, Throwable::printStackTrace);
    }

    public void startRegistration() {
        Intent registrationIntent = new Intent(this, RegistrationActivity.class);
        startActivity(registrationIntent);
        finish();
    }

    /**
     * Lets callers change the bar outside the lifecycle callback. Unlike that callback, it hides
     * the toolbar with GONE, giving up its space, and it has no null check, so it must run only
     * after init.
     */
    public void noAppBar(boolean drawsBehind, boolean hideAppBar) {
        int initialHeight = toolbar.getLayoutParams().height;
        ((ViewGroup.MarginLayoutParams) insetView.getLayoutParams()).height = (drawsBehind ? 0 : initialHeight);
        insetView.setVisibility(drawsBehind ? View.GONE : View.VISIBLE);
        int toolbarBackgroundColor = (drawsBehind ? R.color.transparent : R.color.colorPrimary);
        toolbar.setBackgroundColor(getResources().getColor(toolbarBackgroundColor));
        toolbar.setVisibility(hideAppBar ? View.GONE : View.VISIBLE);
    }

    /**
     * Each mode looks up its own home fragment by TAG. If that fragment is added and has searched
     * at least once, back resets it with restartFragment; otherwise backPressed pops or finishes.
     * Example: in map mode after one search with a single back-stack entry, the first back clears
     * the search and the second closes the activity.
     */
    @Override
    public void onBackPressed() {
            if(SharedPrefUtil.getTextOnlyMode(this)){
                Log.d(TAG, "onBackPressed: bug1");
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(MainTextFragment.TAG);
                if (fragment !=null && fragment instanceof  MainTextFragment && fragment.isAdded()) {
                    Log.d(TAG, "fragment !=null: bug1");

                MainTextFragment textFragment = ((MainTextFragment) fragment);
                if (textFragment.hasSearchedAtLeastOnce()) {
                    Log.d(TAG, "hasSearchedAtLeastOnce: bug1");

                    textFragment.restartFragment();
                } else
                    backPressed(fragmentManager);
            }
                else
                    backPressed(fragmentManager);}
            else {
                Log.d(TAG, "onBackPressed: bug1");
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(MainMapFragment.TAG);
                if (fragment !=null && fragment instanceof  MainMapFragment && fragment.isAdded()) {
                    Log.d(TAG, "fragment !=null: bug1");

                    MainMapFragment mapFragment = ((MainMapFragment) fragment);
                    if (mapFragment.hasSearchedAtLeastOnce()) {
                        Log.d(TAG, "hasSearchedAtLeastOnce: bug1");

                        mapFragment.restartFragment();
                    } else
                        backPressed(fragmentManager);
                }
                else
                    backPressed(fragmentManager);

            }
    }

    /**
     * With more than one back-stack entry the default back handling pops the top one; with one or
     * none the activity finishes, so the last entry is never popped off.
     */
    private void backPressed(FragmentManager fm) {
        Log.d(TAG, "backPressed: bug1");
        if (fm.getBackStackEntryCount() > 1)
            super.onBackPressed();
        else
            finish();
    }

    public void replaceFragment(Fragment fragment) {
        // Pops every entry above the one named after MainMapFragment's simple class name, keeping
        // that entry because the flag is 0, then shows the new fragment on top. If no entry has
        // that name, nothing is popped.
        getSupportFragmentManager().popBackStack(MainMapFragment.class.getSimpleName(), 0);
        showFragment(fragment);
    }

}
