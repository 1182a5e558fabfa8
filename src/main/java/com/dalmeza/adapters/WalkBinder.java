/*
 * Binds a Walking step to the collapsible row of a walking leg: the distance-and-duration text, an
 * expand/collapse icon and the leg's line colour. The click handler set in the holder toggles the
 * inherited group expansion and updates the icon, and bind sets the icon from isItemExpanded so a
 * reused row shows its current state. The colour comes from the step's polyline colour, with
 * colorPrimary when it can't be parsed.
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

public class WalkBinder extends ItemBinder<Walking, WalkBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_row_walk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder viewHolder, Walking step) {
        // walking_info is a format string filled with the step's distance, then its duration.
        String stepString = viewHolder.detail.getResources().getString(R.string.walking_info, step.getDistance(), step.getDuration());
        viewHolder.detail.setText(stepString);
        viewHolder.expandIcon.setImageResource(viewHolder.isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);

        int color;
        try {
            // Any exception while parsing the colour falls back to colorPrimary.
            color = Color.parseColor(step.getPolyColor());
        } catch (Exception ex) {
            color = viewHolder.line.getResources().getColor(R.color.colorPrimary);
        }
        viewHolder.line.setBackgroundColor(color);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Walking;
    }

    static class ViewHolder extends ItemViewHolder<Walking> {

        TextView time;
        TextView stop;
        TextView detail;
        View line;
        ImageButton expandIcon;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.arr_time);
            stop = view.findViewById(R.id.arr_stop);
            detail = view.findViewById(R.id.detail);
            line = view.findViewById(R.id.line);
            expandIcon = view.findViewById(R.id.expand_icon);

            // The icon is updated after the toggle so it matches the new expansion state.
            view.setOnClickListener(v -> {
                toggleGroupExpansion();
                expandIcon.setImageResource(isItemExpanded() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            });
        }
    }

}
