/*
 * Binds a Transit step to the top row of a transit leg: the estimated departure time, the
 * departure stop name, the route label and the leg's line segment. create inflates the row,
 * canBindData decides which items this binder takes, and bind fills the views. The colour comes
 * from the step's polyline colour and falls back to colorPrimary when it can't be parsed, so the
 * route label and the line always share one colour.
 */
package com.dalmeza.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.Transit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransitBinder extends ItemBinder<Transit, TransitBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.step_transit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void bind(ViewHolder viewHolder, Transit step) {
        try {
            // "yyyyMMdd HH:mm" in, "h:mma" out: a time part of 08:05 becomes "8:05am" after
            // lowercasing.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mma", Locale.US);

            Date departure = inputFormat.parse(step.getEstDepartureTime());
            String departureTime = outputFormat.format(departure).toLowerCase();
            viewHolder.departureTime.setText(departureTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewHolder.departureStop.setText(step.getOrgName());

        int color;
        // Any exception from Color.parseColor, such as one for an unknown colour string, falls
        // back to colorPrimary.
        try {
            color = Color.parseColor(step.getPolyColor());
        } catch (Exception ex) {
            color = viewHolder.route.getResources().getColor(R.color.colorPrimary);
        }
        viewHolder.route.setText(step.getRoute());
        viewHolder.route.setBackgroundColor(color);
        Drawable imgDrawable = viewHolder.line.getResources().getDrawable(R.drawable.round_top);
        // SRC_IN keeps the drawable's shape and replaces its colour with the leg colour, giving a
        // rounded top end in the route colour.
        imgDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewHolder.line.setBackground(imgDrawable);
    }

    @Override
    public boolean canBindData(Object item) {
        // Every Transit item is handled by this binder.
        return item instanceof Transit;
    }

    static class ViewHolder extends ItemViewHolder<Transit> {

        TextView departureTime;
        TextView departureStop;
        TextView route;
        View line;

        public ViewHolder(View view) {
            super(view);
            departureTime = view.findViewById(R.id.dep_time);
            departureStop = view.findViewById(R.id.dep_stop);
            route = view.findViewById(R.id.overview);
            line = view.findViewById(R.id.line);
        }
    }

}
