/*
 * Inflates walk_tensit_item for Walking items and claims every Walking through canBindData. bind
 * writes nothing into the row, so it shows the layout's own content.
 */
package com.dalmeza.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.Walking;

public class WalkBinderDetail extends ItemBinder<Walking, WalkBinderDetail.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.walk_tensit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder viewHolder, Walking step) {

    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Walking;
    }

    static class ViewHolder extends ItemViewHolder<Walking> {

        TextView departureTime;
        TextView departureStop;
        TextView route;
        TextView stops;
        View line;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
