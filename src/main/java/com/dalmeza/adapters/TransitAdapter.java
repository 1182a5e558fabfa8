/*
 * Shows one row per GoogleDirection in a RecyclerView and reports row taps through
 * TransitAdapterListener. onCreateViewHolder inflates a row and hands it the adapter's listener,
 * and onBindViewHolder passes the direction at that position to the holder's bind, which draws
 * either a transit journey or a walk-only trip. The holder's listener is dropped when its view
 * leaves the window and restored when it comes back. The list passed to the constructor is kept,
 * not copied, so swapList rewrites that same list before asking for a full redraw.
 */
package com.dalmeza.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.model.GoogleDirection;
import com.dalmeza.model.Walking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransitAdapter extends RecyclerView.Adapter<TransitAdapter.TransitViewHolder> {

    /**
     * Caller's list, held by reference; swapList and getItem work on it directly.
     */
    private List<GoogleDirection> directions;
    private TransitAdapterListener listener;

    public TransitAdapter(List<GoogleDirection> directions, TransitAdapterListener listener) {
        this.directions = directions;
        this.listener = listener;
    }

    @Override
    public TransitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_transit, parent, false);
        return new TransitViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(TransitViewHolder holder, int position) {
        GoogleDirection direction = directions.get(position);
        holder.bind(direction);
    }

    @Override
    public int getItemCount() {
        return directions.size();
    }

    @Override
    public void onViewAttachedToWindow(TransitViewHolder holder) {
        // Only fills a listener that detach cleared, so a holder that still has one keeps it.
        if (holder.listener == null) {
            holder.listener = listener;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(TransitViewHolder holder) {
        // Drops the holder's reference to the listener while its view is off screen;
        // onViewAttachedToWindow puts it back.
        holder.listener = null;
        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Empties the held list and copies the new entries in, then notifyDataSetChanged rebinds every
     * visible row, since no per-item changes are reported.
     */
    public void swapList(List<GoogleDirection> list) {
        directions.clear();
        directions.addAll(list);
        notifyDataSetChanged();
    }

    public GoogleDirection getItem(int position) {
        return directions.get(position);
    }

    /**
     * Row holder that keeps the row's views, the listener and the title's original colours, and
     * acts as the click handler for the whole row.
     */
    static class TransitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView timeDuration;
        ImageView busIcon;
        TextView duration;
        TextView detail;
        TransitAdapter.TransitAdapterListener listener;
        /**
         * Colours the title had at inflation, used to undo the black set for a walk-only trip when
         * this holder is reused for a transit row.
         */
        ColorStateList titleColors;

        TransitViewHolder(View itemView, TransitAdapter.TransitAdapterListener listener) {
            super(itemView);
            this.listener = listener;
            title = itemView.findViewById(R.id.title);
            timeDuration = itemView.findViewById(R.id.time_duration);
            duration = itemView.findViewById(R.id.duration);
            detail = itemView.findViewById(R.id.detail);
            busIcon = itemView.findViewById(R.id.thumbnail);
            titleColors = title.getTextColors();
            itemView.setOnClickListener(this);
        }

        /**
         * Chooses one of two layouts for the same row: a transit journey with time range, detail
         * and coloured route title, or a walk-only trip whose title is the first step's distance
         * and duration.
         */
        void bind(GoogleDirection direction) {
            if (!direction.isOnlyWalking()) {
                // A holder that showed a walk gets its bus icon, title colour and rows back.
                busIcon.setImageResource(R.drawable.ic_directions_bus_black_24dp);
                title.setTextColor(titleColors);
                timeDuration.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
                // Show the detail information of journey
                detail.setText(direction.getDetail());
                duration.setText(direction.getDuration());

                // Start empty so the content description below still builds if parsing fails.
                String departureTimeFormatted = "";
                String arrivalTimeFormatted = "";
                String timeRange = "";
                try {
                    // Times arrive as date then 24-hour time and are shown as 12-hour time with
                    // am/pm; for a time part of 14:30, "h:mma" gives "2:30PM", which is lowercased
                    // below to "2:30pm".
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("h:mma", Locale.US);

                    Date departureTime = inputFormat.parse(direction.getDepartureTime());
                    departureTimeFormatted = outputFormat.format(departureTime);

                    Date arrivalTime = inputFormat.parse(direction.getArrivalTime());
                    arrivalTimeFormatted = outputFormat.format(arrivalTime);

                    timeRange = departureTimeFormatted.toLowerCase() + " - " + arrivalTimeFormatted.toLowerCase();
                    timeDuration.setText(timeRange);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // getSpannableRoutes receives colorPrimary as the colour for the route text.
                SpannableString spannableRoutes = direction.getSpannableRoutes(title.getResources().getColor(R.color.colorPrimary));
                title.setText(spannableRoutes);
                // Concatenating the SpannableString uses its toString, so the spoken description
                // carries the plain route text without colours.
                String info = "Routes " + spannableRoutes + ". Starting at "+ departureTimeFormatted +" to " + arrivalTimeFormatted + ", duration " +
                        direction.getDuration() + ". Bus leaves at " + direction.getDetail();
                this.itemView.setContentDescription(info);

            } else {
                busIcon.setImageResource(R.drawable.ic_directions_walk_black_24dp);
                // Relies on the trip's first step existing and being a Walking; the cast throws
                // otherwise.
                Walking step = (Walking) direction.getSteps().get(0);
                String stepString = busIcon.getResources().getString(R.string.walking_info, step.getDistance(),
                        step.getDuration());
                title.setTextColor(Color.BLACK);
                title.setText(stepString);
                duration.setText(direction.getDuration());
                // Hides the rows only a transit journey uses; the other branch makes them visible
                // again for reused holders.
                timeDuration.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is updating;
            // the listener receives that value as is.
            listener.onTransitClick(getAdapterPosition());
        }

    }

    /**
     * Callback for a tapped row, given the row's adapter position.
     */
    public interface TransitAdapterListener {
        void onTransitClick(int position);
    }

}
