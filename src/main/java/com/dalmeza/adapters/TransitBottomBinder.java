/*
 * Binds a Transit.DestinationInfo to the bottom row of a transit leg: the arrival time, the
 * destination stop name and the rounded bottom end of the leg's line. The arrival time is
 * reformatted from "yyyyMMdd HH:mm" to lower-case 12-hour time, and the line is tinted with the
 * step's polyline colour, or colorPrimary when that colour can't be parsed. canBindData claims
 * every DestinationInfo item, and create inflates the row that bind then fills.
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

public class TransitBottomBinder extends ItemBinder<Transit.DestinationInfo, TransitBottomBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.step_transit_botom_item, parent, false));
    }

    @Override
    public void bind(ViewHolder viewHolder, Transit.DestinationInfo step) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.US);
            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mma", Locale.US);

            Date arrivalTime = inputFormat.parse(step.arrivalTime);
            // A time part of 17:45 gives "5:45PM", shown as "5:45pm".
            String formattedArrivalTime = outputFormat.format(arrivalTime).toLowerCase();
            viewHolder.arrivalTime.setText(formattedArrivalTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewHolder.arrivalStop.setText(step.destName);

        int color;
        // Any exception while parsing the colour string falls back to colorPrimary.
        try {
            color = Color.parseColor(step.getPolyColor());
        } catch (Exception ex) {
            color = viewHolder.line.getResources().getColor(R.color.colorPrimary);
        }
        Drawable imgDrawable = viewHolder.line.getResources().getDrawable(R.drawable.round_bottom);
        // SRC_IN paints the shape of round_bottom in the leg colour while keeping its outline.
        imgDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        viewHolder.line.setBackground(imgDrawable);
    }

    @Override
    public boolean canBindData(Object item) {
        return item instanceof Transit.DestinationInfo;
    }

    static class ViewHolder extends ItemViewHolder<Transit.DestinationInfo> {

        TextView arrivalTime;
        TextView arrivalStop;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);

            arrivalTime = itemView.findViewById(R.id.arr_time);
            arrivalStop = itemView.findViewById(R.id.arr_stop);
            line = itemView.findViewById(R.id.line);
        }

    }

}
