/*
 * Shows the user's saved places (home, work and custom) in a RecyclerView filled from
 * UserViewModel.getUserLocations. The add button and item taps open AddPlaceActivity for a result,
 * passing an action, place id, name, address and list index. The result replaces the entry at the
 * returned index, appends the new place, re-sorts and refreshes the list. Deletes go through the
 * view model first. On success a custom place loses its row, while home and work keep their row
 * with a blank address.
 */
package com.dalmeza.fragments.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.adapters.UserLocationAdapter;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.fragments.BaseFragment;
import com.dalmeza.logs.Log;
import com.dalmeza.model.UserLocation;
import com.dalmeza.viewModel.UserViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class PlacesFragment extends BaseFragment implements View.OnClickListener, UserLocationAdapter.UserLocationAdapterListener {
    /**
     * Request code that onActivityResult checks to pick out AddPlaceActivity results.
     */
    private static final int ADD_PLACE_REQUEST = 1013;
    @Inject
    AppViewModelFactory viewModelFactory;
    private UserViewModel viewModel;
    private RecyclerView recyclerView;
    /**
     * Handed to the adapter in onCreateView and edited by onActivityResult and deleteUserLocation.
     */
    private List<UserLocation> userLocations = new ArrayList<>();

    public static PlacesFragment newInstance() {
        PlacesFragment placesFragment = new PlacesFragment();
        Bundle args = new Bundle();
        placesFragment.setArguments(args);
        return placesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places, container, false);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel.class);
        recyclerView = view.findViewById(R.id.recycler);
        // This fragment is the adapter's listener for item taps and delete requests.
        recyclerView.setAdapter(new UserLocationAdapter(this, userLocations));
        view.findViewById(R.id.fab).setOnClickListener(this);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            ((MainActivity) getActivity()).openDrawer();
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewModel and recyclerView are already set. Each emitted
        // list is passed to the adapter's swapListUserLocation.
        compositeDisposable.add(viewModel.getUserLocations()
                .subscribe(userLocations -> {
                    ((UserLocationAdapter) recyclerView.getAdapter()).swapListUserLocation(userLocations);
                }, defaultErrorHandler));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored.
        if (requestCode == ADD_PLACE_REQUEST && resultCode == Activity.RESULT_OK) {

            // Results come back under the keys "address", "name", "index", "placeId" and "latLng",
            // which differ from the request keys.
            if (data.getExtras() != null && data.getExtras().get("address") != null) {
                try {
                    String address = String.valueOf(data.getExtras().get("address"));
                    String name = String.valueOf(data.getExtras().get("name"));
                    // Bundle.getInt returns 0 for a missing key, so a result without an index
                    // replaces the entry at position 0.
                    int index = data.getExtras().getInt("index");
                    int placeId = data.getExtras().getInt("placeId");
                    int indexToDelete = -1;
                    // The loop finds index only when it lies in 0..size-1, so it acts as a bounds
                    // check. With three places, an index of 3 (which is what the add button sends)
                    // removes nothing, and the place is simply appended.
                    for (int i = 0; i < userLocations.size(); i++) {

                        if (i == index) {
                            indexToDelete = i;
                            break;
                        }
                    }
                    if (indexToDelete != -1) {
                        userLocations.remove(indexToDelete);
                    }
                    // The names home and work become their own address type, and any other name is
                    // stored as custom. The timestamp is the current time in whole seconds.
                    if (name.equals("home") || name.equals("work")) {
                        userLocations.add(new UserLocation(placeId, address, name, Long.toString(System.currentTimeMillis() / 1000), data.getParcelableExtra("latLng"), name, "", ""));
                    } else {
                        userLocations.add(new UserLocation(placeId, address, "custom", Long.toString(System.currentTimeMillis() / 1000), data.getParcelableExtra("latLng"), name, "", ""));
                    }
                    // Sorting uses UserLocation's natural order, so the new entry's position need
                    // not equal the index that was sent.
                    Collections.sort(userLocations);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The index sent is the list size and the place id is -1, so the returned result
                // replaces nothing.
                startAddPlaceActivity(userLocations.size(), "Add", -1, "Custom", "");
                break;
        }
    }

    @Override
    public void onUserPlaceClick(int position) {
        UserLocationAdapter userLocationAdapter = ((UserLocationAdapter) recyclerView.getAdapter());
        UserLocation userLocation = userLocationAdapter.getItem(position);
        // Home and work are edited directly with fixed indices 0 and 1 rather than the tapped
        // position. Any other type offers a choice of Edit or Delete.
        switch (userLocation.getAddressType()) {
            case "home":
                startAddPlaceActivity(0, "Edit", userLocation.getPlaceId(), "home", userLocation.getAddress());
                break;
            case "work":
                startAddPlaceActivity(1, "Edit", userLocation.getPlaceId(), "work", userLocation.getAddress());
                break;
            default:
                final String actions[] = new String[2];
                actions[0] = "Edit";
                actions[1] = "Delete";
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Edit or Delete location");
                builder.setItems(actions, (dialogInterface, i) -> {
                    if (actions[i].equals("Edit")) {
                        // Custom edits send the tapped position, so the returned place replaces
                        // that row.
                        startAddPlaceActivity(position, "Edit", userLocation.getPlaceId(), userLocation.getName(), userLocation.getAddress());
                    } else {
                        deleteUserLocation(position, userLocationAdapter, userLocation);
                    }
                });
                builder.show();
                break;
        }

    }

    /**
     * Asks for confirmation before deleting. Choosing Delete goes through deleteUserLocation.
     */
    @Override
    public void deletePlace(int position) {
        UserLocationAdapter userLocationAdapter = ((UserLocationAdapter) recyclerView.getAdapter());
        UserLocation userLocation = userLocationAdapter.getItem(position);
        final String actions[] = new String[2];
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        AlertDialog alertDialog = builder.create();
        builder.setTitle("Delete Place?");
        actions[0] = "Delete";
        actions[1] = "Cancel";
        builder.setItems(actions, (dialogInterface, i) -> {
            if (actions[i].equals("Cancel")) {
                alertDialog.dismiss();
            } else {
                deleteUserLocation(position, userLocationAdapter, userLocation);
            }
        });
        builder.show();
    }

    /**
     * The list changes only after the delete call succeeds. A custom place is removed at position.
     * Otherwise the row stays, its name is reset to its type and its address is cleared. The type
     * check ignores case, and any type other than home is treated as work.
     */
    private void deleteUserLocation(int position, UserLocationAdapter userLocationAdapter, UserLocation userLocation) {
        Log.d(5, "log message", "delete user location: " + userLocation);
        compositeDisposable.add(viewModel.deleteUserLocation(userLocation).subscribe(s -> {
            if (userLocation.isCustom()) {
                userLocations.remove(position);
                userLocationAdapter.notifyItemRemoved(position);
            } else {
                if (userLocation.getAddressType().toUpperCase().equals("home".toUpperCase())) {
                    userLocation.setName("home");
                } else {
                    userLocation.setName("work");
                }
                userLocation.setAddress("");
                userLocationAdapter.notifyDataSetChanged();
            }
            // The toast shows the message returned by the delete call.
            Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
        }, defaultErrorHandler));

    }

    /**
     * IndexBundleKey carries the list position. The index extra in the result decides which entry
     * onActivityResult replaces.
     */
    private void startAddPlaceActivity(int position, String action, int placeId, String name, String address) {
        Intent intent = new Intent(getContext(), AddPlaceActivity.class);
        intent.putExtra("ActionBundleKey", action);
        intent.putExtra("PlaceIdBundleKey", placeId);
        intent.putExtra("NameBundleKey", name);
        intent.putExtra("AddressBundleKey", address);
        intent.putExtra("IndexBundleKey", position);
        startActivityForResult(intent, ADD_PLACE_REQUEST);
    }

    @Override
    public boolean drawsBehindActionBar() {
        return true;
    }
}
