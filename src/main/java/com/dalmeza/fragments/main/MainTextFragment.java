/*
 * Search screen where the user picks a trip origin and destination, backed by a map, a bottom
 * sheet of saved places, recent searches and typed-in predictions. The two text fields feed
 * debounced RxJava streams that either query viewModel.search or show the saved lists, depending
 * on which field has focus and on the shouldSearch flag. Picks from the list, from
 * AddPlaceActivity or from the done button go through sendAddress or done into sendToMainMap. That
 * method either copies the four origin/destination values into viewModel and swaps in
 * MainMapFragment, or first asks for confirmation in a dialog. The
 * orgAddress/orgLatLng/destAddress/destLatLng fields hold the pending choice until updateViewModel
 * copies them out.
 */
package com.dalmeza.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.dalmeza.Constants.Constants;
import com.dalmeza.R;
import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.adapters.AllLocationAdapter;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.customview.CustomLLM;
import com.dalmeza.customview.MyBottomSheetBehavior;
import com.dalmeza.fragments.date.MyDateFragment;
import com.dalmeza.model.Event;
import com.dalmeza.model.Place;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;
import com.dalmeza.util.AccessibilityUtil;
import com.dalmeza.util.AutoClearedValue;
import com.dalmeza.viewModel.UserViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts as its own listener for the date picker result, the adapter's row clicks, and focus and
 * click events on every input view, so each handler switches on the view id or relies on the
 * setOrg/setDest flags.
 */
public class MainTextFragment extends BaseMapFragment implements MyDateFragment.Listener, AllLocationAdapter.AllLocationAdapterListener, View.OnFocusChangeListener, View.OnClickListener {

    /**
     * restartFragment looks this fragment up by the same simple class name, so its detach/attach
     * only finds the fragment if it was added under that tag.
     */
    public static final String TAG = MainTextFragment.class.getSimpleName();

    /**
     * ARG_ORG and ARG_DEST also serve as the message tags on text-change events in textChanges,
     * which is how textSubscribe tells the two fields apart.
     */
    private static final String ARG_ORG = "org_address";
    private static final String ARG_DEST = "dest_address";
    private static final String ARG_MOVE_MARKER = "move_marker";
    private static final String ARG_IS_DEST_FOCUS = "is_dest_focus";

    /**
     * Once the confirmation dialog in sendToMainMap has been shown, every later call commits
     * straight to the map without asking again.
     */
    private boolean hasShowDialog = false;

    /**
     * Keys for the values written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String ORIGIN_ADDRESS_BUNDLE_KEY = "OriginAddressBundleKey";
    private static final String ORIGIN_LATLNG_BUNDLE_KEY = "OriginLatLngBundleKey";
    private static final String DEST_ADDRESS_BUNDLE_KEY = "DestAddressBundleKey";
    private static final String DEST_LATLNG_BUNDLE_KEY = "DestLatLngBundleKey";
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String BOTTOM_STATE_BUNDLE_KEY = "BottomStateBundleKey";

    /**
     * Injected factory, used only to obtain the UserViewModel in onActivityCreated.
     */
    @Inject
    AppViewModelFactory viewModelFactory;

    /**
     * setOrg and setDest record which field currently has focus; onFocusChange keeps them current.
     * They are not exclusive, and sendAddress treats any state where setDest is false as an origin
     * pick.
     */
    private boolean setOrg = false;
    private boolean setDest = true;

    private MyBottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    private GoogleMap goMap;
    private boolean isAnimating = true;
    /**
     * True while the bottom sheet is collapsed. In that state, focusing a field neither raises the
     * soft keyboard nor opens the saved list.
     */
    private boolean moveMarker = false;
    /**
     * One-shot suppression flag. Code that rewrites a field programmatically sets it to false, so
     * the next debounced text event is dropped; textSubscribe sets it back to true when it drops
     * that event.
     */
    private boolean shouldSearch = true;
    /**
     * Set when the user taps the your-location row, and cleared in the location success callback.
     */
    private boolean yourLocationPick = false;
    /**
     * Which field the screen was opened for. sendToMainMap compares the current focus flags
     * against it to decide whether to ask before leaving.
     */
    private boolean initiallySetDest;

    /**
     * Pending selection. It only reaches viewModel through updateViewModel.
     */
    private String orgAddress, destAddress;
    private LatLng orgLatLng, destLatLng;
    /**
     * Request code tying onActivityResult to the AddPlaceActivity launch in onUserPlaceClick.
     */
    private static final int ADD_PLACE_REQUEST = 1012;

    /**
     * Handed to the adapter when it is created; later data arrives through the adapter's swap
     * methods, not through these lists.
     */
    private List<UserLocation> userLocations = new ArrayList<>();
    private List<RecentSearch> recentSearches = new ArrayList<>();

    /**
     * View references wrapped per fragment. Callers guard them with isNotNull or
     * Objects.requireNonNull before use.
     */
    private AutoClearedValue<Button> doneButton;
    private AutoClearedValue<EditText> editOrigin, editDest;
    private AutoClearedValue<GoogleMap> map;
    private AutoClearedValue<RecyclerView> recyclerView;
    private AutoClearedValue<ImageButton> clearOrigin, clearDest;
    private AutoClearedValue<TextView> time, search, emptyDisplay;
    private AutoClearedValue<FrameLayout> bottomSheet;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment;
     * arguments come from the newInstance factories.
     */
    public MainTextFragment() {
    }

    /**
     * Opens with origin focus and the sheet expanded. onCreate turns these flags into setOrg=true,
     * setDest=false and moveMarker=false, and no addresses are passed.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MainTextFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_DEST_FOCUS, false);
        args.putBoolean(ARG_MOVE_MARKER, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Either address may be null. isDestFocus chooses which field is treated as the one being set,
     * and moveMarker=true leaves the bottom sheet in its default state unless TalkBack is on.
     */
    public static MainTextFragment newInstance(String orgAddress, String destAddress, boolean isDestFocus, boolean moveMarker) {
        MainTextFragment fragment = new MainTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORG, orgAddress);
        args.putString(ARG_DEST, destAddress);
        args.putBoolean(ARG_IS_DEST_FOCUS, isDestFocus);
        args.putBoolean(ARG_MOVE_MARKER, moveMarker);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Without arguments the field initialisers stay in force: setDest true, setOrg false,
        // moveMarker false. The true defaults passed to getBoolean only matter if a key is absent,
        // and both factories always write both keys.
        if (getArguments() != null) {
            orgAddress = getArguments().getString(ARG_ORG);
            destAddress = getArguments().getString(ARG_DEST);
            boolean isDestFocus = getArguments().getBoolean(ARG_IS_DEST_FOCUS, true);
            setDest = isDestFocus;
            setOrg = !isDestFocus;
            initiallySetDest = isDestFocus;
            moveMarker = getArguments().getBoolean(ARG_MOVE_MARKER, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cleared on every view creation; only updateViewModel sets it to true again.
        viewModel.setHasSearched(false);

        // The location callbacks are assigned before getLastLocation runs further down in this
        // method.
        onGetLocationListener = createOnGetLocation();

        com.dalmeza.logs.Log.d(TAG, "onCreateView: Search" + viewModel.isHasSearched());

        final View view = inflater.inflate(R.layout.activity_main_text, container, false);
        doneButton = new AutoClearedValue<>(this, view.findViewById(R.id.done));
        editOrigin = new AutoClearedValue<>(this, view.findViewById(R.id.edit_origin));
        editDest = new AutoClearedValue<>(this, view.findViewById(R.id.edit_destination));
        clearOrigin = new AutoClearedValue<>(this, view.findViewById(R.id.clear_origin));
        clearDest = new AutoClearedValue<>(this, view.findViewById(R.id.clear_destination));
        time = new AutoClearedValue<>(this, view.findViewById(R.id.time));
        search = new AutoClearedValue<>(this, view.findViewById(R.id.search_button));

        emptyDisplay = new AutoClearedValue<>(this, view.findViewById(R.id.empty_display));

        // Must stay a CustomLLM, because showSavedLocations casts the layout manager back to that
        // type to set its accessibility action text.
        LinearLayoutManager layoutManager = new CustomLLM(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView = new AutoClearedValue<>(this, view.findViewById(R.id.recycler));
        Objects.requireNonNull(recyclerView.get()).setLayoutManager(layoutManager);
        // The adapter reports row clicks back to this fragment through onUserPlaceClick,
        // onRecentSearchClick, onPlaceClick and onYourLocationClick.
        AllLocationAdapter allLocationAdapter = new AllLocationAdapter(userLocations, recentSearches, this, getContext());
        Objects.requireNonNull(recyclerView.get()).setAdapter(allLocationAdapter);

        //bottom
        bottomSheet = new AutoClearedValue<>(this, view.findViewById(R.id.bottom_sheet));
        // The sheet is effectively locked to two states. Any drag is answered by forcing it back
        // to expanded, expanding clears moveMarker, and collapsing sets moveMarker and hides the
        // keyboard.
        bottomSheetBehavior = MyBottomSheetBehavior.from(bottomSheet.get());
        bottomSheetBehavior.setBottomSheetCallback(new MyBottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == MyBottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
                }
                if (newState == MyBottomSheetBehavior.STATE_EXPANDED) {
                    moveMarker = false;
                } else if (newState == MyBottomSheetBehavior.STATE_COLLAPSED) {
                    moveMarker = true;
                    hideKeyboard();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        // The sheet starts expanded unless the caller asked for marker movement. With TalkBack on
        // it is always expanded.
        if (!moveMarker || talkBackOn()) {
            bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
        }

        //for map
        Bundle mapViewBundle = null;
        // A saved state wins over viewModel for the restored values. In both cases the permission
        // branch below then replaces orgLatLng and orgAddress with the viewModel values, so only
        // the destination fields keep what was restored here.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            //get parcelable state
            Parcelable bottomState = savedInstanceState.getParcelable(BOTTOM_STATE_BUNDLE_KEY);
            //if there is no saved state, use the empty state
            if (bottomState == null) {
                // Falls back to EMPTY_STATE so onRestoreInstanceState always receives a non-null
                // Parcelable.
                bottomState = View.BaseSavedState.EMPTY_STATE;
            }
            // The inflated root must be a CoordinatorLayout for this cast to succeed;
            // onSaveInstanceState makes the same cast.
            bottomSheetBehavior.onRestoreInstanceState((CoordinatorLayout) view,
                    bottomSheet.get(), bottomState);

            orgLatLng = savedInstanceState.getParcelable(ORIGIN_LATLNG_BUNDLE_KEY);
            orgAddress = savedInstanceState.getString(ORIGIN_ADDRESS_BUNDLE_KEY);
            destLatLng = savedInstanceState.getParcelable(DEST_LATLNG_BUNDLE_KEY);
            destAddress = savedInstanceState.getString(DEST_ADDRESS_BUNDLE_KEY);
        } else {
            //just use value from ViewModel
            orgLatLng = viewModel.getOrgLatLng();
            destLatLng = viewModel.getDestLatLng();
        }

        /*
        check if the user has given permissions and locations
         */
        if (Objects.requireNonNull(getMainActivity()).checkPermissions() && getMainActivity().checkLocationService()) {
            com.dalmeza.logs.Log.d(TAG, "onCreate: true");
            getLastLocation();
            Objects.requireNonNull(editOrigin.get()).setText(R.string.your_location_label);

            orgLatLng = viewModel.getOrgLatLng();
            orgAddress = viewModel.getOrgAddress();
        }
        /*
        if the user has not enabled gps and permission, init position to the default location, and set it to ViewModel
         */
        else {
            com.dalmeza.logs.Log.d(TAG, "onCreate: false");
            // Falls back to the fixed default location, storing it as both the endpoints and
            // myLocation, so later searches have a reference point.
            initLocation(Constants.LOOKING_BUS_LOCATION);
            viewModel.setMyLocation(Constants.LOOKING_BUS_LOCATION);

            orgLatLng = viewModel.getOrgLatLng();
            orgAddress = viewModel.getOrgAddress();
        }

        //init time
        viewModel.setRequestTime(Calendar.getInstance().getTime().getTime());
        setDisplayTime();
        Objects.requireNonNull(search.get()).setText("Search");

        Objects.requireNonNull(editOrigin.get()).setOnFocusChangeListener(this);
        Objects.requireNonNull(editDest.get()).setOnFocusChangeListener(this);
        Objects.requireNonNull(editOrigin.get()).setOnClickListener(this);
        Objects.requireNonNull(editDest.get()).setOnClickListener(this);
        Objects.requireNonNull(clearOrigin.get()).setOnClickListener(this);
        Objects.requireNonNull(clearDest.get()).setOnClickListener(this);
        Objects.requireNonNull(doneButton.get()).setOnClickListener(this);
        Objects.requireNonNull(time.get()).setOnClickListener(this);
        Objects.requireNonNull(search.get()).setOnClickListener(this);

        // The streams are subscribed after the views and listeners exist, because textChanges
        // dereferences both edit fields.
        textChanges();
        Objects.requireNonNull(editOrigin.get()).requestFocus();

        // Gives the time label a spoken action hint for accessibility services.
        AccessibilityUtil.setViewAction(time.get(), " change time");

        mapView = view.findViewById(R.id.map);
        // mapViewBundle is null on first creation and is the saved sub-bundle after re-creation.
        mapView.onCreate(mapViewBundle);

        view.findViewById(R.id.nav_icon).setOnClickListener(this);

        // After an accessibility action succeeds on the root, the next node-info build carries the
        // extra content description once, and the flag is then cleared.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            private boolean didPerformAccessibilityAction = false;

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (didPerformAccessibilityAction) {
                    didPerformAccessibilityAction = false;
                    info.setContentDescription("For more information");
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                didPerformAccessibilityAction = super.performAccessibilityAction(host, action, args);
                return didPerformAccessibilityAction;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Any suppression left pending while the screen was away is cancelled, so the next edit
        // searches normally.
        shouldSearch = true;
        // The result is not used here.
        talkBackOn();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
        // The saved-place and recent-search streams are subscribed here rather than in
        // onCreateView. Every emission replaces the matching adapter list, and the subscriptions
        // live in compositeDisposable.
        noAppBar(true, true);
        //get all userLocations and recentSearches
        UserViewModel userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);

        com.dalmeza.logs.Log.d(TAG, "getuserlocation: " + userViewModel.getUserLocations());
        compositeDisposable.add(userViewModel.getUserLocations()
                .subscribe(savedLocations -> {
                    AllLocationAdapter adapter = (AllLocationAdapter) recyclerView.get().getAdapter();
                    adapter.swapListUserLocation(savedLocations);
                }, defaultErrorHandler));
        com.dalmeza.logs.Log.d(TAG, "getRecentSearch: " + userViewModel.getRecentSearch());

        compositeDisposable.add(userViewModel.getRecentSearch()
                .subscribe(searches -> {
                    AllLocationAdapter adapter = (AllLocationAdapter) recyclerView.get().getAdapter();
                    adapter.swapListRecentSearch(searches);
                }, defaultErrorHandler));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, result);
        // This only handles a confirmed result from AddPlaceActivity that carries an address.
        // The address and latLng are stored only when latLng is given. sendToMainMap runs even
        // when it is null.
        if (requestCode == ADD_PLACE_REQUEST && resultCode == Activity.RESULT_OK &&
                result.getExtras() != null && result.getExtras().get("address") != null) {
            String address;
            try {
                address = String.valueOf(result.getExtras().get("address"));
                LatLng latLng = result.getExtras().getParcelable("latLng");
                // setOrg decides the endpoint. If it is false the result becomes the destination,
                // and with no latLng neither endpoint changes.
                if (setOrg && latLng != null) {
                    orgAddress = address;
                    orgLatLng = latLng;
                } else if (latLng != null) {
                    destAddress = address;
                    destLatLng = latLng;
                }
                sendToMainMap();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
        // Save current bottom sheet state
        Parcelable bottomState = bottomSheetBehavior.onSaveInstanceState(
                (CoordinatorLayout) getView(), bottomSheet.get());
        outState.putParcelable(BOTTOM_STATE_BUNDLE_KEY, bottomState);
        outState.putParcelable(ORIGIN_LATLNG_BUNDLE_KEY, orgLatLng);
        outState.putString(ORIGIN_ADDRESS_BUNDLE_KEY, orgAddress);
        outState.putParcelable(DEST_LATLNG_BUNDLE_KEY, destLatLng);
        outState.putString(DEST_ADDRESS_BUNDLE_KEY, destAddress);

        // Reuses an existing map bundle under MAP_VIEW_BUNDLE_KEY or puts an empty one there, so
        // onCreateView's getBundle finds one on restore.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping a field shows the keyboard and the saved list (unforced, so nothing changes
            // when the sheet is already expanded), and hides the done button while editing.
            case R.id.edit_destination:
                showSoftKeyboard(v);
                showSavedLocations(false, false);
                if (doneButton.isNotNull()) {
                    doneButton.get().setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.edit_origin:
                showSoftKeyboard(v);
                showSavedLocations(true, false);
                if (doneButton.isNotNull()) {
                    doneButton.get().setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.time:
                // The picker is seeded with the current request time and reports back through
                // onTimeSet.
                MyDateFragment.newInstance(viewModel.getRequestTime()).show(getChildFragmentManager(), "MyDateFragment");
                break;
            case R.id.clear_origin:
                // An empty text reaches textSubscribe, which shows the full saved list instead of
                // running a search.
                Objects.requireNonNull(editOrigin.get()).setText("");
                break;
            case R.id.clear_destination:
                Objects.requireNonNull(editDest.get()).setText("");
                break;
            case R.id.back:
                hideKeyboard();
                Objects.requireNonNull(getMainActivity()).onBackPressed();
                break;
            case R.id.search_button:
                // Leaves only when both addresses are known; otherwise the click does nothing.
                if (orgAddress != null && destAddress != null) {
                    updateViewModel();
                    onBackPressed();
                }
                break;
            case R.id.done:
                done();
                break;
            case R.id.nav_icon:
                openDrawer();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus events can arrive when views are gone, so nothing runs unless the list and both
        // fields are present.
        if (recyclerView.isNotNull() && editOrigin.isNotNull() && editDest.isNotNull()) {
            switch (v.getId()) {
                case R.id.edit_origin:
                    setOrg = hasFocus;
                    if (hasFocus) {
                        isAnimating = true;
                        // While the sheet is collapsed the field takes focus without a keyboard.
                        // Otherwise the keyboard is allowed and the saved list is forced open.
                        if (moveMarker) {
                            editOrigin.get().setShowSoftInputOnFocus(false);
                        } else {
                            editOrigin.get().setShowSoftInputOnFocus(true);
                            showSavedLocations(true, true);
                        }
                        doneButton.get().setVisibility(View.INVISIBLE);
                        editOrigin.get().setTextColor(getResources().getColor(R.color.light_black));
                        showHideClear(editOrigin.get().getText().toString(), clearOrigin.get());
                    } else {
                        // On losing focus the field falls back to the last chosen origin.
                        // setEditOrigin clears shouldSearch first, so that rewrite does not start
                        // a search.
                        setEditOrigin(orgAddress, 100);
                        editOrigin.get().setTextColor(getResources().getColor(R.color.white));
                        clearOrigin.get().setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.edit_destination:
                    setDest = hasFocus;
                    if (hasFocus) {
                        isAnimating = true;
                        if (moveMarker) {
                            editDest.get().setShowSoftInputOnFocus(false);
                        } else {
                            editDest.get().setShowSoftInputOnFocus(true);
                            showSavedLocations(false, true);
                        }
                        doneButton.get().setVisibility(View.INVISIBLE);
                        editDest.get().setTextColor(getResources().getColor(R.color.light_black));
                        com.dalmeza.logs.Log.d("SearchFragment", "onFocusChange:  else bug2");
                        showHideClear(editDest.get().getText().toString(), clearDest.get());
                    } else {
                        // Suppresses the search that restoring destAddress into the field would
                        // otherwise trigger.
                        shouldSearch = false;
                        com.dalmeza.logs.Log.d("SearchFragment", "onFocusChange: bug2");
                        editDest.get().setText(destAddress);
                        editDest.get().setTextColor(getResources().getColor(R.color.white));
                        clearDest.get().setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onTimeSet(long date, boolean isResearch) {
        viewModel.setRequestTime(date);
        setDisplayTime();
        // With isResearch true the new time is committed at once, together with the current
        // endpoints, and the map is shown.
        if (isResearch) {
            updateViewModel();
            onBackPressed();
        }
    }

    @Override
    public void onChooseOnMapClick() {
        /*
        when user choose to select from map
         */
    }

    @Override
    public void onYourLocationClick() {
        // The flag is raised before getLastLocation, and the location callback clears it when a
        // location arrives.
        yourLocationPick = true;
        hideKeyboard();
        getLastLocation();
    }

    @Override
    public void onUserPlaceClick(int position) {
        UserLocation userLocation = ((AllLocationAdapter) recyclerView.get().getAdapter()).getItem(position);
        // Address types are compared case-insensitively, so "Home" or "WORK" also match.
        boolean home = userLocation.getAddressType().toUpperCase().equals("home".toUpperCase());
        boolean work = userLocation.getAddressType().toUpperCase().equals("work".toUpperCase());
        // Ordinary saved places are used directly. Home and work rows instead open
        // AddPlaceActivity with index 0 for home and 1 for work; for example, type "Home" gives
        // extras "home" and 0, and the result returns through onActivityResult.
        if (!home && !work) {
            sendAddress(userLocation.getAddress(), userLocation.getLatLng());
        } else {
            String type = !home ? "work" : "home";
            int index = home ? 0 : 1;
            Intent intent = new Intent(getContext(), AddPlaceActivity.class);
            intent.putExtra("ActionBundleKey", "Add");
            intent.putExtra("NameBundleKey", type);
            intent.putExtra("IndexBundleKey", index);
            startActivityForResult(intent, ADD_PLACE_REQUEST);
        }
    }

    @Override
    public void onRecentSearchClick(int position) {
        RecentSearch itemRecentSearch = ((AllLocationAdapter) recyclerView.get().getAdapter()).getItemRecentSearch(position);
        sendAddress(itemRecentSearch.getAddress(), itemRecentSearch.getLatLng());
    }

    @Override
    public void onPlaceClick(int position) {
        Place place = ((AllLocationAdapter) recyclerView.get().getAdapter()).getPlace(position);
        // setDest takes priority, so when both flags are true the name goes into the destination
        // field.
        if (setDest) {
            editDest.get().setText(place.getName());
        } else {
            editOrigin.get().setText(place.getName());
        }
        getPlace(place);
    }

    /**
     * shouldSearch is cleared before the text is set so the resulting text event is ignored. A
     * null or empty address leaves the field unchanged, and the zoom argument is not read.
     */
    void setEditOrigin(String address, double zoom) {
        shouldSearch = false;
        com.dalmeza.logs.Log.d(TAG, "setEditOrigin: " + viewModel.getOrgLatLng().latitude + "," + viewModel.getOrgLatLng().longitude);
        com.dalmeza.logs.Log.d(TAG, "viewModel: " + viewModel.getMyLocation().latitude + "," + viewModel.getMyLocation().longitude);
        if (address != null && !address.equals("")) {
            Objects.requireNonNull(editOrigin.get()).setText(address);
        }
    }

    /**
     * show savedLocations when user click on origin or destination
     *
     * @param isOrigin true if the origin field is being edited
     * @param force    show them even if the bottom sheet is already expanded
     */
    private void showSavedLocations(boolean isOrigin, boolean force) {
        // Runs when the sheet is not yet expanded, or always when force is true.
        if (recyclerView.isNotNull() && (bottomSheetBehavior.getState() != MyBottomSheetBehavior.STATE_EXPANDED || force)) {
            emptyDisplay.get().setVisibility(View.INVISIBLE);
            recyclerView.get().setVisibility(View.VISIBLE);
            AllLocationAdapter adapter = (AllLocationAdapter) recyclerView.get().getAdapter();
            ((CustomLLM) Objects.requireNonNull(recyclerView.get().getLayoutManager())).setAction(isOrigin ? "set as origin location" : " set as destination location");
            adapter.setChooseYourLocation(isOrigin);
            adapter.clearPrediction();
            bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The lookup result arrives asynchronously and goes to setOrgDestAddress.
     */
    void getAddressFromGoogle(LatLng latLng) {
        compositeDisposable.add(
                viewModel.getAddressFromGoogle(latLng)
                        .subscribe(this::setOrgDestAddress, defaultErrorHandler)
        );
    }

    /**
     * Only the origin is written: the looked-up address goes into viewModel and is mirrored into
     * orgAddress. shouldSearch is also cleared.
     */
    void setOrgDestAddress(RecentSearch recentSearch) {
        shouldSearch = false;
        viewModel.setOrgAddress(recentSearch.getAddress());
        orgAddress = viewModel.getOrgAddress();
    }

    /**
     * Only day-of-month numbers are compared. Same day gives "Depart at 3:05 PM"; a difference of
     * 6 or less, negative ones included, adds the weekday as in "3:05 PM (Fri)"; a larger
     * difference such as 10 vs 20 gives "3:05 PM (Jan, 20)". Locale.US fixes the AM/PM and day and
     * month names.
     */
    void setDisplayTime() {
        long timeMill = viewModel.getRequestTime();
        Calendar cal = Calendar.getInstance();
        int todayDate = cal.get(Calendar.DATE);
        cal.setTimeInMillis(timeMill);
        int requestDate = cal.get(Calendar.DATE);
        SimpleDateFormat sdf;
        if (todayDate == requestDate) {
            sdf = new SimpleDateFormat("h:mm a", Locale.US);
        } else if (requestDate - todayDate <= 6) {// if a week from today
            sdf = new SimpleDateFormat("h:mm a (E)", Locale.US);
        } else {
            sdf = new SimpleDateFormat("h:mm a (MMM, d)", Locale.US);
        }
        String dateString = "Depart at " + sdf.format(timeMill);
        time.get().setText(dateString);
    }

    void textChanges() {
        // Each field's text is debounced for 500 ms and tagged with its field key. skip(1) drops
        // the first debounced value, which is the text already present when subscribing. debounce
        // emits on a computation thread, hence the switch back to the main thread.
        Observable<Event<String>> orgObservable = RxTextView.textChanges(Objects.requireNonNull(editOrigin.get()))
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(s -> new Event<>(s.toString(), ARG_ORG))
                .skip(1)   //skip the first emission
                .observeOn(AndroidSchedulers.mainThread());

        Observable<Event<String>> destObservable = RxTextView.textChanges(Objects.requireNonNull(editDest.get()))
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(s -> new Event<>(s.toString(), ARG_DEST))
                .skip(1)   //skip the first emission
                .observeOn(AndroidSchedulers.mainThread());

        textSubscribe(orgObservable);
        textSubscribe(destObservable);
    }

    void textSubscribe(Observable<Event<String>> observable) {
        // Events from a field without focus, and any event while shouldSearch is false, are
        // dropped and re-arm shouldSearch. For example, sendToMainMap clears the flag and sets
        // destAddress into the field; 500 ms later that event is dropped and the flag returns to
        // true.
        compositeDisposable.add(observable.subscribe(event -> {
            if ((!setOrg && event.message.equals(ARG_ORG)) || (!setDest && event.message.equals(ARG_DEST)) || !shouldSearch) {
                shouldSearch = true;
            } else {
                bottomSheetBehavior.setState(MyBottomSheetBehavior.STATE_EXPANDED);
                // Empty text shows the saved and recent entries for the active field instead of
                // querying.
                if (event.data.isEmpty()) {  //show all recent search and saved locations
                    Objects.requireNonNull(recyclerView.get()).setVisibility(View.VISIBLE);
                    emptyDisplay.get().setVisibility(View.INVISIBLE);
                    // set choose yout location based on what edittext we are in
                    ((AllLocationAdapter) Objects.requireNonNull(recyclerView.get().getAdapter()))
                            .setChooseYourLocation(event.message.equals(ARG_ORG));
                    ((AllLocationAdapter) recyclerView.get().getAdapter()).clearPrediction();
                } else {
                    // The query is biased by viewModel.getMyLocation(). The response's "features"
                    // array is parsed into Place rows, and an empty result shows the no-location
                    // view in place of the list.
                    compositeDisposable.add(viewModel.search(event.data, viewModel.getMyLocation())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError(Throwable::printStackTrace)
                            .subscribe(jsonObject -> {
                                List<Place> places = new ArrayList<>();
                                for (JsonElement json : jsonObject.getAsJsonArray("features")) {
                                    Place place = Place.ListTypeAdapter.parsePlace(json);
                                    places.add(place);
                                }
                                if (places.size() == 0) {  //show no location
                                    emptyDisplay.get().setVisibility(View.VISIBLE);
                                    recyclerView.get().setVisibility(View.INVISIBLE);
                                } else {     //show prediction
                                    emptyDisplay.get().setVisibility(View.INVISIBLE);
                                    recyclerView.get().setVisibility(View.VISIBLE);
                                }
                                AllLocationAdapter adapter = (AllLocationAdapter) Objects.requireNonNull(recyclerView.get().getAdapter());
                                adapter.swapListPrediction(places);
                            }, defaultErrorHandler)
                    );
                }
            }
            // The clear button follows the active field's text even when the search itself was
            // suppressed.
            if (setOrg && event.message.equals(ARG_ORG)) {
                showHideClear(event.data, clearOrigin.get());
            } else if (setDest && event.message.equals(ARG_DEST)) {
                showHideClear(event.data, clearDest.get());
            }
        }));
    }

    /**
     * Builds a fixed box from two hard-coded corners, passed in the south-west then north-east
     * order that LatLngBounds expects.
     */
    LatLngBounds getBounds() {
        LatLng bottomLeft = new LatLng(42.295211, -83.999880);
        LatLng topRight = new LatLng(42.481842, -82.917727);

        return new LatLngBounds(bottomLeft, topRight);
    }

    void showHideClear(String text, ImageButton clearButton) {
        if (text.isEmpty()) {
            Objects.requireNonNull(clearButton).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(clearButton).setVisibility(View.VISIBLE);
        }
    }

    private void getPlace(Place place) {
        com.dalmeza.logs.Log.i(TAG, "Place found: " + place.getName());
        sendAddress(place.getAddress(), place.getLatLng());
    }

    /**
     * The pick fills the destination when setDest is true and the origin otherwise. It is saved as
     * a recent search stamped with the request time. With a destination known the flow moves on to
     * sendToMainMap; otherwise the keyboard is forced up and focus moves to the destination field,
     * for example after choosing an origin first.
     */
    void sendAddress(String address, LatLng latLng) {
        hideKeyboard();
        if (setDest) {
            destAddress = address;
            destLatLng = latLng;
        } else {
            orgAddress = address;
            orgLatLng = latLng;
        }
        viewModel.saveRecentSearch(new RecentSearch(
                address,
                latLng,
                DateFormat.format("E, dd MMM yy hh:mm:ss z", viewModel.getRequestTime()).toString()));
        if (destAddress != null && !destAddress.equals("")) {
            sendToMainMap();
        } else {
            InputMethodManager imm = (InputMethodManager)
                    Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            editDest.get().requestFocus();
        }

    }

    /*
    when the done button is clicked, save the current selection and send it
     */
    void done() {
        // Saves whatever is stored for the field being edited, destination first, as a recent
        // search and then continues like a list pick.
        String address = setDest ? destAddress : orgAddress;
        LatLng latLng = setDest ? destLatLng : orgLatLng;
        viewModel.saveRecentSearch(new RecentSearch(
                address,
                latLng,
                DateFormat.format("E, dd MMM yy hh:mm:ss z", viewModel.getRequestTime()).toString()));
        sendToMainMap();
    }

    private void sendToMainMap() {
        // Leaves immediately when the field just set is the one the screen opened for, or once the
        // dialog has been seen. For example, newInstance() opens for the origin, so picking an
        // origin while setOrg is true commits at once, but a destination pick first gets the
        // dialog.
        if ((initiallySetDest && setDest) || (!initiallySetDest && setOrg) || hasShowDialog) {
            updateViewModel();
            onBackPressed();
        } else {
            // Writes the pick into the field with suppression, so the user sees it behind the
            // dialog without a new search. "Keep editing" only dismisses the dialog.
            shouldSearch = false;
            if (setOrg) {
                editOrigin.get().setText(orgAddress);
            } else {
                com.dalmeza.logs.Log.d("SearchFragment", "sendToMainMap: bug2");
                editDest.get().setText(destAddress);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("Search for routes?");
            builder.setPositiveButton("Search", (dialogInterface, i) -> {
                updateViewModel();
                onBackPressed();
            });
            builder.setNegativeButton("Keep editing", (dialogInterface, i) -> {
            });
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> {
                final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Screen-reader users hear where the two buttons are once the dialog appears.
                button.announceForAccessibility("Search button is on the right and Keep editing button is on the left");
            });
            dialog.show();
            hasShowDialog = true;
        }
    }

    private void updateViewModel() {
        com.dalmeza.logs.Log.d(TAG, "updateViewModel: " + orgAddress + " " + orgLatLng + " " + destAddress + " " + destLatLng);
        // All four endpoint values are copied together along with the searched flag, so viewModel
        // never holds a half-updated pair.
        viewModel.setHasSearched(true);
        viewModel.setOrgAddress(orgAddress);
        viewModel.setOrgLatLng(orgLatLng);
        viewModel.setDestAddress(destAddress);
        viewModel.setDestLatLng(destLatLng);
    }

    private void showSoftKeyboard(View view) {
        if (getActivity() == null)
            return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Not the system back action: it replaces this screen with a fresh MainMapFragment through the
     * activity.
     */
    private void onBackPressed() {
        Fragment newFragment = MainMapFragment.newInstance();
        Objects.requireNonNull(getMainActivity()).showFragment(newFragment);
    }

    /**
     * Both endpoints start at the same point. The address is looked up asynchronously, and only
     * the origin address gets filled in from it.
     */
    void initLocation(LatLng latLng) {
        viewModel.setOrgLatLng(latLng);
        viewModel.setDestLatLng(latLng);
        orgLatLng = viewModel.getOrgLatLng();
        compositeDisposable.add(
                viewModel.getAddressFromGoogle(latLng)
                        .subscribe(this::setOrgDestAddress, defaultErrorHandler)
        );
    }

    private OnGetLocation createOnGetLocation() {
        return new OnGetLocation() {
            @Override
            public void onSuccess(LatLng orgLatLng) {
                // Success takes the found point as both endpoints and as myLocation. Failure only
                // resets the endpoints to the default and leaves myLocation as it was.
                if (yourLocationPick) {
                    yourLocationPick = false;
                }
                initLocation(orgLatLng);
                viewModel.setMyLocation(orgLatLng);
            }

            @Override
            public void onFailure() {
                initLocation(Constants.LOOKING_BUS_LOCATION);
            }
        };
    }

    public void restartFragment() {
        Log.d(TAG, "restartFragment: ");
        // viewModel is cleared first. Then detach and attach in one transaction rebuild the view,
        // so onCreateView runs again on the emptied state.
        viewModel.clearViewModel();
        Fragment currentFragment = Objects.requireNonNull(getMainActivity())
                .getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        FragmentTransaction fragTransaction = getMainActivity().getSupportFragmentManager().beginTransaction();
        fragTransaction.detach(currentFragment);
        fragTransaction.attach(currentFragment);
        fragTransaction.commit();
    }

    /**
     * Delegates to viewModel's record; this fragment does not track it itself.
     */
    public boolean hasSearchedAtLeastOnce() {
        return viewModel.isSearchedAtLeastOnce();
    }
}
