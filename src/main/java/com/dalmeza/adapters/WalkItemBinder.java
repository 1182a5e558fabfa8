/*
 * bind fills a row inflated from walk_transit_middle_item with a Walking.MiddleItemWalk, and the
 * holder's click handler toggles the inherited group expansion and swaps between the expand-more
 * and expand-less icons. bind sets the icon again from isItemExpanded so a recycled row shows the
 * state of its own group.
 */
package com.dalmeza.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.Walking;

/**
 * Binds the collapsible middle row of a walking leg: the step's duration text, expand toggle and
 * the leg's line colour.
 */
public class WalkItemBinder extends ItemBinder<Walking.MiddleItemWalk, WalkItemBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.walk_transit_middle_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(WalkItemBinder.ViewHolder viewHolder, Walking.MiddleItemWalk step) {
        // The duration text is only written for a non-null step; otherwise the row keeps its
        // previous text.
        if (step != null)
            viewHolder.duration.setText(step.duration);
        viewHolder.expandIcon.setImageResource(viewHolder.isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);

        int color;
        try {
            // Any exception here, including one from reading the colour of a null step or from an
            // unparsable colour string, falls back to colorPrimary.
            color = Color.parseColor(step.getPolyColor());
        } catch (Exception ex) {
            color = viewHolder.line.getResources().getColor(R.color.colorPrimary);
        }
        viewHolder.line.setBackgroundColor(color);
    }

    @Override
    public boolean canBindData(Object item) {
        // Claims only the walking middle rows, not Walking steps themselves.
        return item instanceof Walking.MiddleItemWalk;
    }

    static class ViewHolder extends ItemViewHolder<Walking.MiddleItemWalk> {

        TextView duration;
        ImageButton expandIcon;
        View line;

        public ViewHolder(View view) {
            super(view);

            duration = view.findViewById(R.id.duration);
            expandIcon = view.findViewById(R.id.walk_expand_icon);
            line = view.findViewById(R.id.line);

            view.setOnClickListener(v -> {
                // isItemExpanded is read after toggling so the icon matches the new state.
                toggleGroupExpansion();
                expandIcon.setImageResource(isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });
        }
    }

}
