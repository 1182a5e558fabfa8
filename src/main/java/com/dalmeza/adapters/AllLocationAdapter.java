/*
 * Feeds a RecyclerView one of two lists. While places holds any search results, every row is a
 * place row bound straight by position. Otherwise the rows run in this order: an optional Your
 * Location row, a Choose on map row unless isBlind is set, the saved user locations, then recent
 * searches. getItemCount sets add, the count of those leading fixed rows, and getItemViewType,
 * onBindViewHolder, getItem and getItemRecentSearch subtract it to reach list indices. Each holder
 * reports a click to the listener with its raw adapter position, so callers map that position back
 * through getItem, getItemRecentSearch or getPlace.
 */
package com.dalmeza.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.model.Place;
import com.dalmeza.model.RecentSearch;
import com.dalmeza.model.UserLocation;
import com.dalmeza.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class AllLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * These texts double as keys: CustomViewHolder shows one of them, then compares the shown text
     * with YOUR_LOCATION to pick both its icon and its click callback.
     */
    private static final String ON_MAP = "Choose on map";
    private static final String YOUR_LOCATION = "Your Location";
    /*View Type*/
    private static final int VIEW_TYPE_YOUR_LOCATION = 0;
    /**
     * These values are the switch keys in onCreateViewHolder and onBindViewHolder; any other value
     * throws in both.
     */
    private static final int VIEW_TYPE_ON_MAP = 1;
    private static final int VIEW_TYPE_USER_LOCATION = 2;
    private static final int VIEW_TYPE_RECENT_PLACE = 3;
    private static final int VIEW_TYPE_PLACE = 4;

    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * The lists are kept by reference, not copied, so the swap methods clear and refill the
     * caller's own lists.
     */
    private List<UserLocation> userLocations;
    private List<RecentSearch> recentSearches;
    /**
     * A non-empty places list switches the whole adapter into result mode; both constructors start
     * it empty.
     */
    private List<Place> places;
    private AllLocationAdapterListener listener;
    /**
     * This is the number of fixed rows ahead of the saved locations: 2 with both Your Location and
     * Choose on map, 1 with one of them, and 0 when isBlind is set and chooseYourLocation is
     * false. Only getItemCount updates it, so the other methods use the value from the last count.
     */
    private int add = 0;
    private boolean chooseYourLocation = false;
    /**
     * Only the Context constructor sets this, from SharedPrefUtil.getTextOnlyMode; when true, the
     * Choose on map row is left out.
     */
    private boolean isBlind = false;

    /**
     * This form leaves isBlind false, so the location list always includes the Choose on map row.
     */
    public AllLocationAdapter(List<UserLocation> userLocations, List<RecentSearch> recentSearches,
                              AllLocationAdapterListener listener) {
        this.places = new ArrayList<>();
        this.userLocations = userLocations;
        this.recentSearches = recentSearches;
        this.listener = listener;
    }

    public AllLocationAdapter(List<UserLocation> userLocations, List<RecentSearch> recentSearches,
                              AllLocationAdapterListener listener, Context context) {
        this.places = new ArrayList<>();
        this.userLocations = userLocations;
        this.recentSearches = recentSearches;
        this.listener = listener;
        this.isBlind = SharedPrefUtil.getTextOnlyMode(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case VIEW_TYPE_YOUR_LOCATION:
            // Both fixed rows share one layout and one holder type; bind later tells them apart by
            // their text.
            case VIEW_TYPE_ON_MAP:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.choose_location, parent, false);
                holder = new CustomViewHolder(view, listener);

                break;

            case VIEW_TYPE_USER_LOCATION:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_location_item, parent, false);
                holder = new AllLocationAdapter.UserLocationViewHolder(view, listener);

                break;

            case VIEW_TYPE_RECENT_PLACE:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_location_item, parent, false);
                holder = new AllLocationAdapter.RecentPlaceViewHolder(view, listener);

                break;

            case VIEW_TYPE_PLACE:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.place_item, parent, false);
                holder = new AllLocationAdapter.PlaceViewHolder(view, listener);

                break;

            default:
                // Reached only for a value that getItemViewType never returns.
                throw new UnsupportedOperationException("Unknown view type:");


        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();

        switch (type) {
            case VIEW_TYPE_YOUR_LOCATION:
                ((CustomViewHolder) holder).bind(YOUR_LOCATION);
                break;

            case VIEW_TYPE_ON_MAP:
                ((CustomViewHolder) holder).bind(ON_MAP);
                break;

            case VIEW_TYPE_USER_LOCATION:
                ((AllLocationAdapter.UserLocationViewHolder) holder).bind(userLocations.get(position - add));
                break;

            case VIEW_TYPE_RECENT_PLACE:
                ((AllLocationAdapter.RecentPlaceViewHolder) holder).bind(recentSearches.get(position - userLocations.size() - add));
                break;

            case VIEW_TYPE_PLACE:
                ((AllLocationAdapter.PlaceViewHolder) holder).bind(places.get(position));
                break;

            default:
                throw new UnsupportedOperationException("Unknown view type:");


        }

    }

    @Override
    public int getItemCount() {
        // The fixed rows are counted first: Your Location when chooseYourLocation is set, plus
        // Choose on map unless isBlind is set.
        add = (chooseYourLocation ? 2 : 1);

        if (isBlind)
            add = chooseYourLocation ? 1 : 0;

        // For example, not blind, with chooseYourLocation true, 3 saved and 2 recent gives add 2
        // and 7 rows; any places replace all of that with places.size().
        return places.size() > 0 ? places.size() : userLocations.size() + add + recentSearches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Result mode wins over every other row type, matching the count in getItemCount.
        if (places.size() > 0)
            return VIEW_TYPE_PLACE;

        // With no Choose on map row, position 0 is Your Location only when it was asked for, and
        // add already counts just that row.
        if (isBlind) {
            if (chooseYourLocation && position == 0)
                return VIEW_TYPE_YOUR_LOCATION;
            else if (position < userLocations.size() + add)
                return VIEW_TYPE_USER_LOCATION;
            else
                return VIEW_TYPE_RECENT_PLACE;
        }

        // For example, with add 2 and 3 saved locations: 0 is Your Location, 1 is Choose on map, 2
        // to 4 are saved locations, and recent searches start at 5.
        if (chooseYourLocation && position == 0)
            return VIEW_TYPE_YOUR_LOCATION;
        else if ((chooseYourLocation && position == 1) || (!chooseYourLocation && position == 0))
            return VIEW_TYPE_ON_MAP;
        else if (position < userLocations.size() + add)
            return VIEW_TYPE_USER_LOCATION;
        else
            return VIEW_TYPE_RECENT_PLACE;

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

        // This gives back the adapter listener cleared in onViewDetachedFromWindow and leaves any
        // listener still set in place.
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder viewHolder = (CustomViewHolder) holder;
            if (viewHolder.listener == null)
                viewHolder.listener = listener;
        } else if (holder instanceof AllLocationAdapter.UserLocationViewHolder) {
            AllLocationAdapter.UserLocationViewHolder viewHolder = (AllLocationAdapter.UserLocationViewHolder) holder;
            if (viewHolder.listener == null)
                viewHolder.listener = listener;
        } else if (holder instanceof AllLocationAdapter.RecentPlaceViewHolder) {
            AllLocationAdapter.RecentPlaceViewHolder viewHolder = (AllLocationAdapter.RecentPlaceViewHolder) holder;
            if (viewHolder.listener == null)
                viewHolder.listener = listener;
        } else if (holder instanceof AllLocationAdapter.PlaceViewHolder) {
            AllLocationAdapter.PlaceViewHolder viewHolder = (AllLocationAdapter.PlaceViewHolder) holder;
            if (viewHolder.listener == null)
                viewHolder.listener = listener;
        }

        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        // The listener reference is dropped while the row is off screen; onViewAttachedToWindow
        // restores it.
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder viewHolder = (CustomViewHolder) holder;
            viewHolder.listener = null;
        } else if (holder instanceof AllLocationAdapter.UserLocationViewHolder) {
            AllLocationAdapter.UserLocationViewHolder viewHolder = (AllLocationAdapter.UserLocationViewHolder) holder;
            viewHolder.listener = null;
        } else if (holder instanceof AllLocationAdapter.RecentPlaceViewHolder) {
            AllLocationAdapter.RecentPlaceViewHolder viewHolder = (AllLocationAdapter.RecentPlaceViewHolder) holder;
            viewHolder.listener = null;
        } else if (holder instanceof AllLocationAdapter.PlaceViewHolder) {
            AllLocationAdapter.PlaceViewHolder viewHolder = (AllLocationAdapter.PlaceViewHolder) holder;
            viewHolder.listener = null;
        }

        super.onViewDetachedFromWindow(holder);
    }

    /**
     * No notify call is made here, so the new add value and row types take effect from the next
     * count and rebind.
     */
    public void setChooseYourLocation(boolean chooseYourLocation) {
        this.chooseYourLocation = chooseYourLocation;
    }

    /**
     * Takes a raw adapter position, as passed to onUserPlaceClick, and removes the fixed rows.
     */
    public UserLocation getItem(int position) {
        return userLocations.get(position - add);
    }

    /**
     * Changes the list given to the constructor in place, then rebinds every row.
     */
    public void swapListUserLocation(List<UserLocation> newList) {
        userLocations.clear();
        userLocations.addAll(newList);
        notifyDataSetChanged();
    }


    /**
     * Expects a position in the recent-search range, as passed to onRecentSearchClick.
     */
    public RecentSearch getItemRecentSearch(int position) {
        return recentSearches.get(position - userLocations.size() - add);
    }

    public void swapListRecentSearch(List<RecentSearch> newList) {
        recentSearches.clear();
        recentSearches.addAll(newList);
        notifyDataSetChanged();
    }



    /**
     * The raw position is the index here, since result mode has no fixed rows.
     */
    public Place getPlace(int position) {
        return places.get(position);
    }

    /**
     * Any non-empty list switches the adapter to result mode and hides the location rows.
     */
    public void swapListPrediction(List<Place> newList) {
        places.clear();
        places.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Emptying places returns the adapter to the location list.
     */
    public void clearPrediction() {
        places.clear();
        notifyDataSetChanged();
    }

    /**
     * Each position callback receives the raw adapter position of the clicked row.
     */
    public interface AllLocationAdapterListener {

        void onYourLocationClick();

        void onChooseOnMapClick();

        void onUserPlaceClick(int position);

        void onRecentSearchClick(int position);

        void onPlaceClick(int position);

    }

    /**
     * This holder is shared by the Your Location and Choose on map rows; the text set by bind
     * decides which callback a click fires.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;
        TextView textView;
        AllLocationAdapterListener listener;

        CustomViewHolder(View view, AllLocationAdapterListener listener) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.image_icon);
            textView = (TextView) view.findViewById(R.id.text);
            this.listener = listener;

            view.setOnClickListener(this);
        }

        void bind(String name) {
            this.textView.setText(name);

            if (name.equals(YOUR_LOCATION))
                icon.setImageResource(R.drawable.ic_my_location_black_24dp);
            else//ON_MAP
                icon.setImageResource(R.drawable.ic_map_black_24dp);
        }

        @Override
        public void onClick(View v) {
            // Any text other than YOUR_LOCATION counts as Choose on map.
            if (textView.getText().equals(YOUR_LOCATION))
                listener.onYourLocationClick();
            else//ON_MAP
                listener.onChooseOnMapClick();
        }
    }

    static class UserLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView addressView;
        ImageView imageView;
        AllLocationAdapterListener listener;

        UserLocationViewHolder(View view, AllLocationAdapterListener listener) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.place_name);
            addressView = (TextView) view.findViewById(R.id.place_address);
            imageView = (ImageView) view.findViewById(R.id.image_icon);
            this.listener = listener;

            view.setOnClickListener(this);
        }

        void bind(UserLocation userLocation) {

            String type = "";

            // An empty name falls back to the address type, which then also drives the home or
            // work icon below.
            if (!userLocation.getName().equals(""))
                type = userLocation.getName();
            else
                type = userLocation.getAddressType();

            nameView.setText(type);
            nameView.setVisibility(View.VISIBLE);

            // The value "not found" marks a missing address, so the address line is hidden rather
            // than shown.
            if (!userLocation.getAddress().equals("not found")) {
                addressView.setText(userLocation.getAddress());
                addressView.setVisibility(View.VISIBLE);
            } else
                addressView.setVisibility(View.GONE);

            // Only the exact lowercase labels home and work get their own icon; any other label
            // gets the generic place icon, and the content description below follows the same
            // choice.
            int icon = type.equals("home") ? R.drawable.ic_home_black_24dp
                    : type.equals("work") ? R.drawable.ic_work_black_24dp :
                    R.drawable.ic_place_black_24dp;

            int description = type.equals("home") ? R.string.home_icon
                    : type.equals("work") ? R.string.work_icon : R.string.location_icon;

            imageView.setImageResource(icon);
            imageView.setContentDescription(imageView.getResources().getString(description));
        }


        @Override
        public void onClick(View v) {
            // getAdapterPosition is the raw row index; the listener maps it back with getItem.
            listener.onUserPlaceClick(getAdapterPosition());
        }
    }

    static class RecentPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView addressView;
        ImageView imageView;
        AllLocationAdapterListener listener;

        RecentPlaceViewHolder(View view, AllLocationAdapterListener listener) {
            super(view);

            this.nameView = (TextView) view.findViewById(R.id.place_name);
            this.addressView = (TextView) view.findViewById(R.id.place_address);
            this.imageView = (ImageView) view.findViewById(R.id.image_icon);
            this.listener = listener;

            view.setOnClickListener(this);
        }

        /**
         * Recent rows reuse the saved-location layout but hide the name, showing only the address
         * beside a clock icon.
         */
        void bind(RecentSearch recentSearch) {
            nameView.setVisibility(View.GONE);
            addressView.setText(recentSearch.getAddress());
            imageView.setImageResource(R.drawable.ic_access_time_black_24dp);
        }

        @Override
        public void onClick(View v) {
            listener.onRecentSearchClick(getAdapterPosition());
        }
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameTextView;
        TextView addressTextView;
        AllLocationAdapterListener listener;

        PlaceViewHolder(View view, AllLocationAdapterListener listener) {
            super(view);

            this.listener = listener;
            nameTextView = (TextView) view.findViewById(R.id.place_name);
            addressTextView = (TextView) view.findViewById(R.id.place_address);

            view.setOnClickListener(this);
        }

        void bind(Place place) {

            String mAddress = "";

            // Each part after the street starts with ", ", and a null part becomes empty text.
            String houseNumber = place.getHousenumber() != null ? place.getHousenumber() + " " : "";
            String street = place.getStreet() != null ? place.getStreet() : "";
            String city = place.getCity() != null ? ", " + place.getCity() : "";
            String state = place.getState() != null ? ", " + place.getState() : "";
            String country = place.getCountry() != null ? ", " + place.getCountry() : "";
            String postcode = place.getPostcode() != null ? ", " + place.getPostcode() : "";

            mAddress = String.format("%s%s%s%s%s%s", houseNumber, street, city, state, country, postcode);

            // When both house number and street are missing, the text starts with ", ", and these
            // two characters are cut: null, null, Springfield, IL gives ", Springfield, IL" and
            // then "Springfield, IL".
            mAddress = mAddress.startsWith(",") ? mAddress.substring(2) : mAddress;

            // A null name shows as empty text.
            String name = place.getName() != null ? place.getName() : "";

            nameTextView.setText(name);
            addressTextView.setText(mAddress);
        }


        @Override
        public void onClick(View v) {
            listener.onPlaceClick(getAdapterPosition());
        }
    }
}
