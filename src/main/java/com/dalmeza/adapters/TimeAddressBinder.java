/*
 * Binds a TimeAddress to a two-text row by copying its time and address fields into their views.
 */
package com.dalmeza.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.TimeAddress;

public class TimeAddressBinder extends ItemBinder<TimeAddress, TimeAddressBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.step_time_address_item, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, TimeAddress data) {
        holder.time.setText(data.time);
        holder.address.setText(data.address);
    }

    /**
     * Only TimeAddress instances are accepted, so other objects are left to other binders.
     */
    @Override
    public boolean canBindData(Object o) {
        return o instanceof TimeAddress;
    }

    /**
     * Keeps the row's two text views so bind does not look them up again.
     */
    static class ViewHolder extends ItemViewHolder<TimeAddress> {
        TextView time, address;

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            address = itemView.findViewById(R.id.address);
        }
    }
}
