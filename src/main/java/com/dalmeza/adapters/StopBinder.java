/*
 * Binds a pair of stop name and color string to a bus-stop row. The name goes into the text view
 * and the color is parsed onto the line view.
 */
package com.dalmeza.adapters;

import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmeza.Constants.Constants;
import com.dalmeza.R;

public class StopBinder extends ItemBinder<Pair<String,String>, StopBinder.ViewHolder> {

    @Override
    public ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.bus_stop_item, parent, false));
    }

    @Override
    public void bind(ViewHolder holder, Pair<String,String> pair) {
        // If the pair itself is null, reading its fields throws NullPointerException and the
        // fallback name is shown.
        try{
            holder.stopName.setText(pair.first);
        }
        catch (NullPointerException e){
            holder.stopName.setText(Constants.NOT_FOUND);
        }
        int color;
        // A null color string makes Color.parseColor throw NullPointerException, so the default
        // primary color is used instead.
        try{
            color=Color.parseColor(pair.second);
        }
        catch (NullPointerException e){
            color=Color.parseColor(Constants.DEFAULT_PRIMARY_COLOR);
        }
        holder.line.setBackgroundColor(color);
    }

    /**
     * Accepts any Pair and does not check what its two elements are.
     */
    @Override
    public boolean canBindData(Object o) {
        return o instanceof Pair;
    }

    static class ViewHolder extends ItemViewHolder<Pair<String, String>> {
        TextView stopName;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            stopName = itemView.findViewById(R.id.stop_name);
            line = itemView.findViewById(R.id.line);
        }
    }
}
