/*
 * Inflates walker_elements for each row and copies three values from the Walker at that position
 * into it: an image resource id, a distance text and the full instruction text. The list from the
 * constructor replaces the empty list the field starts with, and the adapter neither copies nor
 * changes it, so the row count follows that list's size.
 */
package com.dalmeza.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.R;
import com.dalmeza.model.Walker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per Walker: a direction image, the getInFeet text and the full getText text.
 */
public class WalkingNavigationAdapter  extends RecyclerView.Adapter<WalkingNavigationAdapter.PersonViewHolder> {


    /**
     * This empty list is replaced by the constructor's argument.
     */
    List<Walker> walker = new ArrayList<>();

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.walker_elements, parent, false);

        return new PersonViewHolder(v);
    }

    public WalkingNavigationAdapter(List<Walker> walker) {

        this.walker = walker;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int position) {

        // getImage is used as a drawable resource id.
        personViewHolder.direction.setImageResource(walker.get(position).getImage());
        personViewHolder.inFeet.setText(walker.get(position).getInFeet());
        personViewHolder.showFullText.setText(walker.get(position).getText());
    }


    @Override
    public int getItemCount() {
        return walker.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Adds nothing beyond the RecyclerView default.
        super.onAttachedToRecyclerView(recyclerView);


    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder {
        TextView showFullText;
        ImageView direction ;
        TextView inFeet;

        PersonViewHolder(View itemView) {
            super(itemView);
            direction = itemView.findViewById(R.id.direction_images);
            inFeet = itemView.findViewById(R.id.text_in_feet1);
            showFullText = itemView.findViewById(R.id.show_full_text1);

        }
    }
}
