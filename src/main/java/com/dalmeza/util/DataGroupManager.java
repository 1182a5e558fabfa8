/*
 * Keeps one header item and a list of child items as a RecyclerView group that can be expanded or
 * collapsed. Within the group, position 0 is the header and children follow from 1. While
 * expanded, size counts the header plus all children; while collapsed, it counts only the header.
 * Toggling flips the state and tells the adapter that the children's range just after the header's
 * adapter position was inserted or removed, which keeps the adapter in step with size.
 */
package com.dalmeza.util;

import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DataGroupManager<H,M> {

    /**
     * Starts collapsed, so a new group takes only its header row.
     */
    private boolean isExpanded = false;

    private List<M> dataList = new ArrayList<>();

    private H headerItem;

    public DataGroupManager(H headerItem) {
        this.headerItem = headerItem;
    }

    /**
     * Toggles the state of this group (expanded/collapsed).
     *
     * @param position The position of this group's header item.
     * @param adapter Adapter used to notify group expansion state change.
     */
    public boolean onGroupExpansionToggled(int position, final RecyclerView.Adapter adapter) {
        // Wraps the adapter in a ListUpdateCallback so the private toggle reports changes through
        // one interface.
        return onGroupExpansionToggled(position, new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapter.notifyItemRangeChanged(position, count, payload);
            }
        });
    }

    private boolean onGroupExpansionToggled(int position, ListUpdateCallback listUpdateCallback) {

        // Flipping first makes the branch below report the new state; e.g. a header at 4 with 3
        // children, once expanded, inserts positions 5 to 7.
        isExpanded = !isExpanded;

        if (isExpanded) {
            listUpdateCallback.onInserted(position + 1, getDataList().size());
        } else {
            // The removed count is the child list size at collapse time, so it must equal what was
            // inserted on expansion.
            listUpdateCallback.onRemoved(position + 1, getDataList().size());
        }

        return isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public final int getCount() {
        return dataList.size();
    }

    public int size() {
        int itemCount = 0;
        if (isExpanded) {
            itemCount += getCount();
        }
        // Adds the header row; e.g. expanded with 3 children gives 4, and collapsed gives 1.
        itemCount++;
        return itemCount;
    }

    /**
     * Maps position n to child n-1 without checking the expansion state; a position past the last
     * child throws from ArrayList.get.
     */
    public Object getObjectAtPosition(int position) {
        if (position == 0) {
            return headerItem;
        } else {
            return dataList.get(position - 1);
        }
    }

    public M getItem(int position) {
        return get(position);
    }

    /**
     * Indexes children from 0, unlike getObjectAtPosition, which reserves 0 for the header.
     */
    public final M get(int position) {
        return dataList.get(position);
    }

    public final void set(List<M> newData) {
        set(newData, isExpanded);
    }

    final void set(List<M> newData, boolean hasExpandedStateChanged) {

        setDataList(newData);
    }

    List<M> getDataList() {
        return dataList;
    }

    void setDataList(List<M> newData) {
        // Copies newData, so later edits to the caller's list do not reach the group; the adapter
        // is not notified here.
        dataList = new ArrayList<>(newData);
    }
}
