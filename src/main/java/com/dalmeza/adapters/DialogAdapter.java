/*
 * Adapts a list of DialogList entries for a ListView, showing each entry's title and its subtitle
 * followed by the word feet. Rows are reused: a new row is inflated only when the ListView passes
 * no view. The two text views found at that point are kept in a ViewHolder and stored as the row's
 * tag.
 */
package com.dalmeza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmeza.R;
import com.dalmeza.model.DialogList;

import java.util.List;

public class DialogAdapter extends BaseAdapter {

    private Context context;
    private List<DialogList> dialogLists;

    public DialogAdapter(Context context, List<DialogList> dialogLists) {
        this.context = context;
        this.dialogLists = dialogLists;
    }

    @Override
    public int getCount() {
        return dialogLists.size();
    }

    @Override
    public Object getItem(int position) {
        return dialogLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (contentView == null) {

            // Inflated without a parent, and the holder is stored as the tag so later calls skip
            // the findViewById lookups.
            contentView = inflater.inflate(R.layout.dialog_list, null);

            holder = new ViewHolder();
            holder.subTitle = contentView.findViewById(R.id.subtitle);
            holder.title = contentView.findViewById(R.id.title);

            contentView.setTag(holder);

        } else {
            // A reused row already carries the holder set in the inflate branch.
            holder = (ViewHolder) contentView.getTag();
        }

        DialogList dialogList = (DialogList) getItem(position);

        holder.title.setText(dialogList.getTitle());
        // String.valueOf turns the subtitle into text whatever its type; for example, 12 shows as
        // "12 feet ".
        holder.subTitle.setText(String.valueOf(dialogList.getSubTitle()) + " feet ");

        return contentView;
    }

    private class ViewHolder {
        TextView title;
        TextView subTitle;
    }
}
