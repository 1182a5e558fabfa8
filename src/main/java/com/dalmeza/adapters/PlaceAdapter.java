/*
 * Shows either search-result places or, when there are none, two fixed rows (your location and
 * choose on map) followed by recent searches. Whether the places list is empty decides both the
 * item count and every row's view type, so swapping lists switches between the two modes. Each
 * view type gets its own holder. Clicks reach one PlaceAdapterListener as adapter positions, which
 * callers map back to data with getPlace or getItem. Place and recent-search holders lose the
 * listener on detach and get it back on attach.
 */
package com.dalmeza.adapters;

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

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(android.graphics.Typeface.BOLD);
    /**
     * This label is both shown on screen and compared against in CustomViewHolder to tell the two
     * fixed rows apart.
     */
    private static final String YOUR_LOCATION = "Your Location";
    private static final String ON_MAP = "Choose on map";
    private PlaceAdapterListener listener;
    /**
     * Both lists are the instances passed to the constructor, and the swap and clear methods
     * change them in place.
     */
    private List<RecentSearch> recentSearches;
    private List<Place> places;


    public interface PlaceAdapterListener {
        void onPlaceClick(int pos);
        void onRecentSearchClick(int pos);
        void onChooseOnMapClick();
        void onYourLocationClick();
    }

    public PlaceAdapter(List<RecentSearch> recentSearches,List<Place> places, PlaceAdapterListener listener) {
        this.recentSearches = recentSearches;
        this.places=places;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // Both fixed rows share one layout and holder type, and bind later distinguishes them
            // by their label text.
            case VIEW_TYPE_YOUR_LOCATION:
            case VIEW_TYPE_ON_MAP:
                View chooseView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.choose_location, parent, false);
                holder = new CustomViewHolder(chooseView, listener);
                break;
            case VIEW_TYPE_PLACE:
                View placeView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.place_item, parent, false);
                holder = new PlaceViewHolder(placeView, listener);
                break;
            case VIEW_TYPE_RECENT_PLACE:
                View recentView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_location_item, parent, false);
                holder = new RecentPlaceViewHolder(recentView, listener);
                break;
            default:
                throw new UnsupportedOperationException("Unknown view type:");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_YOUR_LOCATION:
                ((CustomViewHolder) holder).bind(YOUR_LOCATION);
                break;
            case VIEW_TYPE_ON_MAP:
                ((CustomViewHolder) holder).bind(ON_MAP);
                break;
            case VIEW_TYPE_PLACE:
                ((PlaceViewHolder) holder).bind(places.get(position));
                break;
            case VIEW_TYPE_RECENT_PLACE:
                ((RecentPlaceViewHolder) holder).bind(recentSearches.get(position-2));
                break;
            default:
                throw new UnsupportedOperationException("Unknown view type:");
        }
    }

    @Override
    public int getItemCount() {
        // For example, with 0 places and 3 recent searches this returns 5 rows. With 4 places it
        // returns 4, and the fixed rows and recent searches are not counted.
        return places.size()>0 ? places.size():recentSearches.size()+2;
    }

    private static final int VIEW_TYPE_YOUR_LOCATION = 0;
    private static final int VIEW_TYPE_ON_MAP = 1;
    private static final int VIEW_TYPE_RECENT_PLACE = 2;
    private static final int VIEW_TYPE_PLACE = 3;

    @Override
    public int getItemViewType(int position) {
        // Any places put the whole list into result mode, so every row is a place and the position
        // is not checked.
        if (places.size() > 0) {
            return VIEW_TYPE_PLACE;
        } else if (position == 0) {
            return VIEW_TYPE_YOUR_LOCATION;
        } else if (position == 1) {
            return VIEW_TYPE_ON_MAP;
        } else {
            return VIEW_TYPE_RECENT_PLACE;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Restores the listener that onViewDetachedFromWindow cleared, but only if it is still
        // null.
        if (holder instanceof RecentPlaceViewHolder) {
            RecentPlaceViewHolder recentHolder = (RecentPlaceViewHolder) holder;
            if (recentHolder.listener == null) {
                recentHolder.listener = listener;
            }
        } else if (holder instanceof PlaceViewHolder) {
            PlaceViewHolder placeHolder = (PlaceViewHolder) holder;
            if (placeHolder.listener == null) {
                placeHolder.listener = listener;
            }
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clears the listener on detach, so a detached row holds no reference to it.
        // CustomViewHolder keeps its final listener.
        if (holder instanceof RecentPlaceViewHolder) {
            RecentPlaceViewHolder recentHolder = (RecentPlaceViewHolder) holder;
            recentHolder.listener = null;
        } else if (holder instanceof PlaceViewHolder) {
            PlaceViewHolder placeHolder = (PlaceViewHolder) holder;
            placeHolder.listener = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    public void swapList(List<RecentSearch> resList) {
        // Replaces the recent searches in place and rebinds every row. The result shows only while
        // places is empty.
        recentSearches.clear();
        recentSearches.addAll(resList);
        notifyDataSetChanged();
    }

    /**
     * Empties only the recent searches. With no places, the two fixed rows still show.
     */
    public void clear() {
        recentSearches.clear();
        notifyDataSetChanged();
    }

    public void swapListPlaces(List<Place> resList) {
        places.clear();
        places.addAll(resList);
        notifyDataSetChanged();
    }

    /**
     * Once places is empty, the list falls back to the fixed rows plus recent searches.
     */
    public void clearPlaces() {
        places.clear();
        notifyDataSetChanged();
    }

    public RecentSearch getItem(int position) {
        //take to account the two non recent search locations
        return recentSearches.get(position - 2);
    }

    public Place getPlace(int position) {
        return places.get(position);
    }

    /**
     * Serves both fixed rows. Its listener is final and set once, so attach and detach leave it
     * alone.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView textView;
        private final PlaceAdapterListener listener;

        public CustomViewHolder(View itemView, PlaceAdapterListener listener) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_icon);
            textView = itemView.findViewById(R.id.text);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        void bind(String text) {
            textView.setText(text);
            // Any label other than YOUR_LOCATION gets the map icon.
            if (text.equals(YOUR_LOCATION))
                icon.setImageResource(R.drawable.ic_my_location_black_24dp);
            else
                icon.setImageResource(R.drawable.ic_map_black_24dp);
        }

        @Override
        public void onClick(View v) {
            // Routes the click by the label that bind set, so the row's text decides which
            // callback runs.
            if (textView.getText().equals(YOUR_LOCATION))
                listener.onYourLocationClick();
            else
                listener.onChooseOnMapClick();
        }
    }

    static class RecentPlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, addressView;
        ImageView imageView;
        PlaceAdapterListener listener;

        RecentPlaceViewHolder(View itemView, PlaceAdapterListener listener) {
            super(itemView);
            this.listener = listener;
            nameView = itemView.findViewById(R.id.place_name);
            addressView = itemView.findViewById(R.id.place_address);
            imageView = itemView.findViewById(R.id.image_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Recent searches show only the address with a clock icon, and the name view is hidden.
         */
        void bind(RecentSearch item) {
            nameView.setVisibility(View.GONE);
            addressView.setText(item.getAddress());
            imageView.setImageResource(R.drawable.ic_access_time_black_24dp);
        }

        @Override
        public void onClick(View v) {
            // The position passed still includes the two fixed rows, which matches the minus-two
            // offset in getItem.
            listener.onRecentSearchClick(getAdapterPosition());
        }
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTextView, addressTextView;
        PlaceAdapterListener listener;

        PlaceViewHolder(View itemView, PlaceAdapterListener listener) {
            super(itemView);
            this.listener = listener;
            nameTextView = itemView.findViewById(R.id.place_name);
            addressTextView = itemView.findViewById(R.id.place_address);
            itemView.setOnClickListener(this);
        }

        void bind(Place item) {
            nameTextView.setFocusable(true);
            // Each missing part becomes an empty string. Parts after the street carry their own ",
            // " prefix, so the joined parts read as a comma-separated address.
            String houseNumber = item.getHousenumber() != null ? item.getHousenumber() + " " : "";
            String street = item.getStreet() != null ? item.getStreet() : "";
            String city = item.getCity() != null ? ", " + item.getCity() : "";
            String state = item.getState() != null ? ", " + item.getState() : "";
            String country = item.getCountry() != null ? ", " + item.getCountry() : "";
            String postcode = item.getPostcode() != null ? ", " + item.getPostcode() : "";

            String addressName = String.format("%s%s%s%s%s%s", houseNumber, street, city, state, country, postcode);
            // With no house number and no street, the text starts with ", " and those two
            // characters are dropped. For example, ", Paris, France" becomes "Paris, France".
            if (addressName.startsWith(","))
                addressName = addressName.substring(2);
            String title = item.getName() != null ? item.getName() : "";
            nameTextView.setText(title);
            addressTextView.setText(addressName);
        }

        @Override
        public void onClick(View v) {
            // In result mode, positions map one-to-one onto places, so getPlace takes this value
            // directly.
            listener.onPlaceClick(getAdapterPosition());
        }
    }

}
