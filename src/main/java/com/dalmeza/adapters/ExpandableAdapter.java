/*
 * Lays the rows of several DataGroupManager objects end to end in one RecyclerView. A flat
 * position is walked through the managers' sizes to find its manager and its index within that
 * manager. Each row's view type is the index of the first registered binder whose canBindData
 * accepts the row's object, and that binder both creates and binds the holder. Holders reach the
 * expansion state through actionListener. Opening a different group first collapses the one that
 * is expanded, and expandedItems records each group row's state by position.
 */
package com.dalmeza.adapters;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmeza.util.DataGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for creating a RecyclerView containing expandable items.
 * View bindings for individual items are created with the {@link ItemBinder} interface.
 */

public class ExpandableAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Registration order matters: getItemViewType returns the first binder that accepts the data,
     * and that binder's index becomes the view type.
     */
    private List<ItemBinder> binders = new ArrayList<>();
    private final List<DataGroupManager> dataManagers;

    /**
     * Keyed by the group row's adapter position; a position never stored reads as collapsed.
     */
    private final SparseBooleanArray expandedItems = new SparseBooleanArray();
    /**
     * Stays -1 until the first toggle, so the first toggle of any group still runs the collapse
     * search.
     */
    private int lastExpandedIndex = -1;

    /**
     * Handed to every holder so holders can toggle or query expansion without reaching the
     * adapter's private methods.
     */
    private final ItemViewHolder.ItemActionListener actionListener = new ItemViewHolder.ItemActionListener() {

        @Override
        public void onGroupExpansionToggled(int position) {
            ExpandableAdapter.this.onGroupExpansionToggled(position);
        }

        @Override
        public boolean isItemExpanded(int position) {
            return ExpandableAdapter.this.itemExpanded(position);
        }

    };

    public ExpandableAdapter(List<DataGroupManager> dataManagers) {
        this.dataManagers = dataManagers;

        registerBinder(new TransitBinder());
        registerBinder(new TransitMiddleBinder());
        registerBinder(new StopBinder());
        registerBinder(new TransitBottomBinder());
        registerBinder(new WalkBinder());
        registerBinder(new TimeAddressBinder());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is an index into binders, as produced by getItemViewType.
        return binders.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent, actionListener);

    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        int positionInGroup = position;
        int end = 0;

        for (DataGroupManager dataManager : dataManagers) {
            // Only step past a group while the position stays non-negative
            positionInGroup -= positionInGroup - dataManager.size() >= 0 ? dataManager.size() : 0;
            end += dataManager.size();

            if (position < end) {
                Object data = dataManager.getObjectAtPosition(positionInGroup);
                binders.get(holder.getItemViewType()).bind(holder, data);
                return;
            }
        }
    }


    @Override
    public int getItemCount() {
        int count = 0;
        for (DataGroupManager dataManager : dataManagers) {
            count += dataManager.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        int end = 0;

        int positionInGroup = position;

        for (DataGroupManager dataManager : dataManagers) {
            // Only step past a group while the position stays non-negative
            positionInGroup -= positionInGroup - dataManager.size() >= 0 ? dataManager.size() : 0;
            end += dataManager.size();

            if (position < end) {
                Object data = dataManager.getObjectAtPosition(positionInGroup);
                for (ItemBinder itemBinder : binders) {
                    if (itemBinder.canBindData(data)) {
                        return binders.indexOf(itemBinder);
                    }
                }
            }

        }

        return super.getItemViewType(position);
    }

    private void onGroupExpansionToggled(int groupPos) {

        // The manager is looked up before any collapse, while groupPos still points at the row
        // that was tapped.
        DataGroupManager dataManager = getDataManager(groupPos);

        // Toggling a different group first collapses the first manager found expanded, the one at
        // lastExpandedIndex.
        if (lastExpandedIndex != groupPos) {
            // Collapse the group that is currently expanded
            for (DataGroupManager manager : dataManagers) {
                if (manager.isExpanded()) {
                    manager.onGroupExpansionToggled(lastExpandedIndex, this);
                    expandedItems.put(lastExpandedIndex, false);
                    // Its rows are gone, so a group below it has moved up by as many.
                    if (lastExpandedIndex < groupPos) groupPos -= manager.getCount();
                    break;
                }
            }
        }

        // Tapping the same group again skips the collapse branch and just flips it; the manager
        // returns the new state.
        boolean isExpanded = dataManager.onGroupExpansionToggled(groupPos, this);

        lastExpandedIndex = groupPos;

        expandedItems.put(groupPos, isExpanded);
    }

    private boolean itemExpanded(int index) {
        return expandedItems.get(index, false);
    }

    private DataGroupManager getDataManager(int pos) {

        int end = 0;
        for (DataGroupManager dataManager : dataManagers) {
            end += dataManager.size();
            if (pos < end)
                return dataManager;
        }

        // Thrown for a position at or past the total of all group sizes.
        throw new IllegalStateException("Invalid position for DataManager!");
    }

    /**
     * Replaces the data managers and refreshes the list.
     *
     * @param newList the new data managers
     */

    public void swapDataManager(List<DataGroupManager> newList) {
        // Clears and refills the same list given to the constructor, so the caller's list changes
        // too.
        dataManagers.clear();
        dataManagers.addAll(newList);
        notifyDataSetChanged();
    }

    private void registerBinder(ItemBinder binder) {
        // contains uses equals, so a binder equal to one already registered is skipped.
        if (!binders.contains(binder)) {
            binders.add(binder);
        }
    }
}
