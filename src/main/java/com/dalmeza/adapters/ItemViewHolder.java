/*
 * Base view holder that can store a bound item. It forwards expansion toggles and queries to an
 * ItemActionListener, keyed by the holder's current adapter position.
 */
package com.dalmeza.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder<M> extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private M item;
    private ItemActionListener actionListener;

    public interface ItemActionListener {
        void onGroupExpansionToggled(int position);

        boolean isItemExpanded(int position);
    }

    ItemViewHolder(View itemView) {
        super(itemView);
    }

    public final M getItem() {
        return item;
    }

    final void setItem(M item) {
        this.item = item;
    }

    final void setItemActionListener(ItemActionListener listener) {
        actionListener = listener;
    }

    /**
     * Needs setItemActionListener to have run first, because actionListener is dereferenced here
     * without a check.
     */
    final void toggleGroupExpansion() {
        actionListener.onGroupExpansionToggled(getAdapterPosition());
    }

    public final boolean isItemExpanded() {
        return actionListener.isItemExpanded(getAdapterPosition());
    }

    /**
     * Clicks do nothing by default, and subclasses may override this.
     */
    @Override
    public void onClick(View view) {
        return;
    }
}
