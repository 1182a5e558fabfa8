/*
 * Lets each item kind supply its own view holder creation and binding, and say whether it accepts
 * a given object. createViewHolder builds the holder through create and then attaches the action
 * listener to it.
 */
package com.dalmeza.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

abstract public class ItemBinder<M, VH extends ItemViewHolder<M>> {

    abstract public VH create(LayoutInflater inflater, ViewGroup parent);

    public abstract void bind(VH holder, M item);

    public abstract boolean canBindData(Object o);

    VH createViewHolder(LayoutInflater inflater, ViewGroup viewGroup,
                        ItemViewHolder.ItemActionListener listener) {
        VH itemVH = create(inflater, viewGroup);
        itemVH.setItemActionListener(listener);
        return itemVH;
    }

    void bindViewHolder(VH holder, M data) {
        bind(holder, data);
    }
}
