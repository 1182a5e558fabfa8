/*
 * Lists the user's saved places in a RecyclerView, each row with a name, an optional address, an
 * icon and a delete button. onCreateViewHolder gives every row the adapter's listener, and bind
 * fills it from the UserLocation at that position. A tap on the row calls onUserPlaceClick and a
 * tap on the delete icon calls deletePlace, both with the row's adapter position, so the listener
 * looks up the place itself, for example through getItem. The list given to the constructor is
 * kept and rewritten in place by swapListUserLocation.
 */
package com.dalmeza.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.model.UserLocation;

import java.util.List;

/**
 * The UserLocationAdapter class responsible to provide views that represent user's favorite locations.
 */

public class UserLocationAdapter extends RecyclerView.Adapter<UserLocationAdapter.UserLocationViewHolder> {

    private UserLocationAdapterListener listener;
    private List<UserLocation> userLocations;

    public UserLocationAdapter(UserLocationAdapterListener listener, List<UserLocation> userLocations) {
        this.listener = listener;
        this.userLocations = userLocations;
    }

    @Override
    public UserLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_location_item, parent, false);
        return new UserLocationViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(UserLocationViewHolder holder, int position) {
        UserLocation userLocation = userLocations.get(position);
        holder.bind(userLocation);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return userLocations != null ? userLocations.size() : 0;
    }

    /** Update data when datasource is changed. */
    public void swapListUserLocation(List<UserLocation> list) {
        // Clears and refills the held list, which is the caller's own list, then rebinds all rows.
        userLocations.clear();
        userLocations.addAll(list);
        notifyDataSetChanged();
    }

    /** Get the single object that shows in current position. */
    public UserLocation getItem(int position) {
        return userLocations.get(position);
    }

    /** ViewHolder class. */
    static class UserLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        UserLocationAdapterListener listener;
        TextView nameView;
        TextView addressView;
        ImageView imageView;
        ImageView deleteView;

        UserLocationViewHolder(View itemView, UserLocationAdapterListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.place_name);
            addressView = itemView.findViewById(R.id.place_address);
            imageView = itemView.findViewById(R.id.image_icon);
            deleteView = itemView.findViewById(R.id.delete_icon);
            itemView.setOnClickListener(this);
        }

        void bind(UserLocation userLocation) {
            String name = "";
            // check if name field has a value (could be home or work)
            if (!userLocation.getName().equals("")) {
                name = userLocation.getName();
            }
            else {
                // An empty name falls back to the address type as the shown label.
                name = userLocation.getAddressType();
            }
            nameView.setText(name);

            // check the address field  has a data
            if (!userLocation.getAddress().equals("not found")) {
                // Only the exact value "not found" hides the address row; any other value, even an
                // empty one, is shown.
                addressView.setText(userLocation.getAddress());
                addressView.setVisibility(View.VISIBLE);
            }
            else addressView.setVisibility(View.GONE);

            // Set a special icon for home and work
            int resId = name.equals("home") ? R.drawable.ic_home_black_24dp :
                    name.equals("work") ? R.drawable.ic_work_black_24dp : R.drawable.ic_place_black_24dp;

            // The icon is chosen from the shown label, case-sensitively: an empty name with
            // address type "home" gets the home icon, while a name "Home" gets the generic place
            // icon.
            imageView.setImageResource(resId);

            deleteView.setImageResource(R.drawable.ic_delete_black_24dp);
            // Replaces the delete listener on every bind, and the position is read at tap time, so
            // a reused row deletes by its current position.
            deleteView.setOnClickListener(view -> {
                listener.deletePlace(getAdapterPosition());
            });

        }

        @Override
        public void onClick(View v) {
            // The position may be NO_POSITION during updates; it is passed on unchanged.
            listener.onUserPlaceClick(getAdapterPosition());
        }
    }

    /**
     * Callbacks for opening and deleting a place, keyed by adapter position.
     */
    public interface UserLocationAdapterListener {
        void onUserPlaceClick(int position);
        void deletePlace(int position);
    }
}
