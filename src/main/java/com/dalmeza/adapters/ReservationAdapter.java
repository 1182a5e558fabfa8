/*
 * Lists reservations, newest id first after swapList, and gives at most one row, the one at
 * highlightPosition, accent colors. Each row is bound with its position and the highlight
 * position, so the holder decides its own look. Removals and inserts keep the highlight and later
 * rows consistent by notifying RecyclerView of each change. Clicks on a row and on its delete icon
 * reach a ReservationListener as adapter positions. Holders lose the listener on detach and get it
 * back on attach.
 */
package com.dalmeza.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.model.Reservation;
import com.dalmeza.model.Transit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservationAdapter extends RecyclerView.Adapter<ReservationAdapter.ReservationViewHolder> {

    private List<Reservation> reservations;
    private ReservationListener listener;
    /**
     * A value of -1 means no row is highlighted, because it never equals a real position in bind.
     */
    private int highlightPosition = -1;

    public interface ReservationListener {
        void onReservationClick(int pos);

        void onReservationDelete(int pos);
    }

    public ReservationAdapter(List<Reservation> reservations, ReservationListener listener) {
        this.reservations = reservations;
        this.listener = listener;
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reservation_item, parent, false);
        return new ReservationViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ReservationViewHolder holder, int position) {
        holder.bind(reservations.get(position), position, highlightPosition);
    }

    @Override
    public int getItemCount() {
        return reservations.size();
    }

    @Override
    public void onViewAttachedToWindow(ReservationViewHolder holder) {
        // Restores the listener that onViewDetachedFromWindow cleared.
        if (holder.listener == null) {
            holder.listener = listener;
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ReservationViewHolder holder) {
        holder.listener = null;
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Rebinds both the old and the new row, so the old one loses its accent and the new one gains
     * it.
     */
    public void setHighlightPosition(int pos) {
        int oldPos = highlightPosition;
        highlightPosition = pos;
        notifyItemChanged(oldPos);
        notifyItemChanged(highlightPosition);
    }

    public void swapList(List<Reservation> resList) {
        // Sorts by reservation id, highest first, so ids 3, 7, 5 become 7, 5, 3. The list passed
        // in is sorted in place before it is copied.
        Collections.sort(resList, (res1, res2) -> res2.getReservationId() - res1.getReservationId());
        reservations.clear();
        reservations.addAll(resList);
        notifyDataSetChanged();
    }

    public Reservation getItem(int position) {
        return reservations.get(position);
    }

    public void removeItem(int position) {
        reservations.remove(position);
        // The highlight is cleared on removal, and the old highlighted row is rebound if it still
        // exists so it loses its accent color.
        int currentHighlightPos = highlightPosition;
        highlightPosition = -1;
        if (currentHighlightPos > -1 && currentHighlightPos < getItemCount()) {
            notifyItemChanged(currentHighlightPos);
        }
        notifyItemRemoved(position);
        // Rows after the removed one move up by one, so they are rebound and compare their new
        // positions against highlightPosition.
        notifyItemRangeChanged(position, reservations.size());
    }

    public void restoreItem(Reservation res, int index) {
        // An index past the end appends instead. For example, with 3 items and index 5 the item
        // goes to index 3.
        if (reservations.size() == 0 || reservations.size() <= index) {
            index = reservations.size();
            reservations.add(res);
        } else {
            reservations.add(index, res);
        }
        // The restored row becomes the highlighted one, and bind shows it in accent colors.
        highlightPosition = index;
        notifyItemInserted(index);
    }

    static class ReservationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView routes, orgAddress, destAddress, dateTime, rid;
        ImageView busView, deleteView;
        ReservationListener listener;

        ReservationViewHolder(View itemView, ReservationListener listener) {
            super(itemView);
            this.listener = listener;
            routes = itemView.findViewById(R.id.routes);
            orgAddress = itemView.findViewById(R.id.org_address);
            destAddress = itemView.findViewById(R.id.dest_address);
            dateTime = itemView.findViewById(R.id.date_time);
            busView = itemView.findViewById(R.id.bus_icon);
            deleteView = itemView.findViewById(R.id.delete);
            rid=itemView.findViewById(R.id.rid);
            itemView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }

        @SuppressWarnings("deprecation")
        void bind(Reservation item, int pos, int highlightPos) {
            // The row counts as active when its position equals the adapter's highlight position.
            boolean active = highlightPos == pos;
            boolean expired = false;

            int primaryColor = routes.getResources().getColor(R.color.colorPrimary);
            routes.setText(item.getSpannableRoutes(primaryColor));

            // Keeps only the first two comma-separated parts, so "12 Main St, Springfield, IL"
            // shows as "12 Main St, Springfield". A name without commas stays whole.
            String[] orgParts=item.getOrgName().split(",");
            String orgName;
            if(orgParts.length>=2){
                orgName=orgParts[0]+","+orgParts[1];
            }
            else{
                orgName=orgParts[0];
            }
            String origin = routes.getResources().getString(R.string.from_label, orgName);
            orgAddress.setText(origin);

            String[] destParts=item.getDestName().split(",");
            String destName;
            if(destParts.length>=2){
                destName=destParts[0]+","+destParts[1];
            }
            else{
                destName=destParts[0];
            }
            String destination = routes.getResources().getString(R.string.to_label, destName);
            destAddress.setText(destination);

            String reservationId=item.getReservationId()+"";
            rid.setText("Rid : "+reservationId);

            try {
                // Start time is read as "yyyyMMdd HH:mm" and shown as hour and minute, e.g. 14:05
                // shows as 2:05 PM. On a parse failure the time is left blank.
                SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
                SimpleDateFormat output = new SimpleDateFormat("h:mm a", Locale.US);
                Date startTime = input.parse(item.getStartTime());
                String time = output.format(startTime);
                dateTime.setText(time);
            } catch (ParseException e) {
                dateTime.setText("");
                e.printStackTrace();
            }
            // With no transits, the loop body never runs and the reservation is not marked
            // expired.
            for (Transit ride : item.transits) {
                //only the first ride decides whether the reservation has expired
                SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
                try {
                    Date departureTime = input.parse(ride.getEstDepartureTime());
                    // A ride counts as expired when it is still "booked" and its estimated
                    // departure is earlier than the current time.
                    if(ride.getStatus().equals("booked") && departureTime.getTime()<System.currentTimeMillis())
                        expired=true;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            }

            // The active accent wins over the expired grey, and white is used otherwise.
            if (active) {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.colorAccent));
            } else if(expired){
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.dark_grey));
            }
            else{
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
            }

            Drawable busIcon, deleteIcon;
            int textColor;
            // Text color and icons depend only on whether the row is active, and not on expiry.
            if (!active) {
                textColor = itemView.getResources().getColor(R.color.black);
                busIcon = itemView.getResources().getDrawable(R.drawable.ic_directions_bus_black_24dp);
                deleteIcon = itemView.getResources().getDrawable(R.drawable.ic_delete_black_24dp);
            } else {
                textColor = itemView.getResources().getColor(R.color.white);
                busIcon = itemView.getResources().getDrawable(R.drawable.ic_directions_bus_white_24dp);
                deleteIcon = itemView.getResources().getDrawable(R.drawable.ic_delete_white_24dp);
            }
            orgAddress.setTextColor(textColor);
            destAddress.setTextColor(textColor);
            dateTime.setTextColor(textColor);
            busView.setBackground(busIcon);
            deleteView.setBackground(deleteIcon);
        }

        @Override
        public void onClick(View v) {
            // The delete icon and the whole row share this handler, and the clicked view's id
            // picks the callback.
            if (v.getId() == R.id.delete)
                listener.onReservationDelete(getAdapterPosition());
            else
                listener.onReservationClick(getAdapterPosition());
        }
    }
}
