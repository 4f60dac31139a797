package com.meldenor.liferpg.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Data source for a wheel of views. It supplies an item view by index and a placeholder view where
 * no item exists. It registers observers so the wheel can refresh when data changes. A convertView
 * may be reused instead of creating a new view.
 */
public interface WheelViewAdapter {

    /**
     * @return the items count
     */
    int getItemsCount();

    /**
     * Get a View that displays an item at the specified position in the data set.
     * @param index the item index
     * @param convertView the old view to reuse if possible. Note: You should check that this view
     * is non-null and of an appropriate type before using. If it is not possible to convert this
     * view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View to display in place of a missing item.
     * @param convertView the old view to reuse if possible. Note: You should check that this view
     * is non-null and of an appropriate type before using. If it is not possible to convert this
     * view, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter
     * @param observer the object that gets notified when the data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered via registerDataSetObserver
     * @param observer the registered object to remove
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
