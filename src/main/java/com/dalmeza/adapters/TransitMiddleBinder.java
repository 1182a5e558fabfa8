/*
 * Binds a Transit.MiddleItem to the collapsible middle row of a transit leg, which shows the
 * number of stops, an expand/collapse icon and the leg's line in its colour. Tapping the row
 * toggles the group expansion inherited from ItemViewHolder and swaps the icon at once; bind sets
 * the icon again from isItemExpanded so a reused row shows the state of its own group.
 */
package com.dalmeza.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.Transit;

public class TransitMiddleBinder extends ItemBinder<Transit.MiddleItem, TransitMiddleBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.step_transit_middle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder viewHolder, Transit.MiddleItem step) {
        // A numOfStops of 3 shows "3 Stops".
        viewHolder.numOfStops.setText(step.numOfStops + " Stops");
        viewHolder.expandIcon.setImageResource(viewHolder.isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);

        int color;
        // Falls back to colorPrimary on any exception from Color.parseColor.
        try {
            color = Color.parseColor(step.getPolyColor());
        } catch (Exception ex) {
            color = viewHolder.line.getResources().getColor(R.color.colorPrimary);
        }
        viewHolder.line.setBackgroundColor(color);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Transit.MiddleItem;
    }

    static class ViewHolder extends ItemViewHolder<Transit.MiddleItem> {

        TextView numOfStops;
        ImageButton expandIcon;
        View line;

        public ViewHolder(View view) {
            super(view);
            numOfStops = view.findViewById(R.id.num_bus);
            expandIcon = view.findViewById(R.id.expand_icon);
            line = view.findViewById(R.id.line);

            // toggle the group expansion and update the expand icon.
            view.setOnClickListener(v -> {
                // isItemExpanded is read after the toggle, so the icon shows the new state.
                toggleGroupExpansion();
                expandIcon.setImageResource(isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });
        }
    }

}
