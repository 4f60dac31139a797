/*
 * Implements WheelViewAdapter item creation for text items and leaves only the count and
 * getItemText to subclasses. getItem and getEmptyItem share one path: they reuse the view they are
 * given, or create one from itemResource, then write the text through findTextView. Because empty
 * rows use the same layout with cleared text, they have the same shape as item rows. Observers are
 * only stored here, without duplicates.
 */
package com.meldenor.liferpg.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter whose items show a text. Item views come from a layout resource (or a plain
 * TextView when the resource is 0), and the text of item n goes into the TextView with id
 * itemTextResource (or into the item view itself when that id is 0 and the view is a TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Text size of the plain TextView used when there is no item layout, in sp */
    private static final int DEFAULT_TEXT_SIZE = 20;

    /** Text colour of the plain TextView used when there is no item layout */
    private static final int DEFAULT_TEXT_COLOR = 0xFF111111;

    protected final Context context;
    protected final LayoutInflater inflater;

    /** Layout of an item; 0 means a plain TextView */
    protected int itemResource;

    /** Id of the TextView inside the item layout; 0 means the item view itself */
    protected int itemTextResource;

    /**
     * Registered observers, such as WheelView's data observer. A subclass that changes its data
     * reaches them through this list.
     */
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    /**
     * @param context the current context
     * @param itemResource the item layout, or 0 for a plain TextView
     * @param itemTextResource the id of the item's TextView, or 0 for the item view itself
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the item layout; 0 means a plain TextView.
     */
    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    /**
     * Sets the id of the TextView inside the item layout; 0 means the item view itself.
     */
    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * @return the text of the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index out of range gives null, and WheelView then asks for an empty item for that
        // row.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A view passed back by the wheel is refilled instead of being created again. Its layout
        // must therefore match itemResource, since findTextView looks up itemTextResource in it.
        if (convertView == null) {
            convertView = createView(itemResource, parent);
        }
        TextView textView = findTextView(convertView, itemTextResource);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text is written as "", so a reused view never keeps the text of the item it
            // showed before.
            textView.setText(text != null ? text : "");
        }
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty rows use the same layout as items, so a wheel keeps a uniform look past either
        // end.
        if (convertView == null) {
            convertView = createView(itemResource, parent);
        }
        TextView textView = findTextView(convertView, itemTextResource);
        if (textView != null) {
            textView.setText("");
        }
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Nulls and repeats are ignored, so an observer registered twice is notified only once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /**
     * Inflates the layout resource, or makes a plain centred TextView when it is 0.
     */
    private View createView(int resource, ViewGroup parent) {
        // The fallback is one centred line with a transparent background, so the wheel's highlight
        // shows through it.
        if (resource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            textView.setTextColor(DEFAULT_TEXT_COLOR);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setLines(1);
            return textView;
        }
        // The view is inflated against the parent so its layout params are resolved, but it is not
        // attached; WheelView adds it itself.
        return inflater.inflate(resource, parent, false);
    }

    /**
     * @return the TextView with the given id in view, the view itself for id 0, or null
     */
    private static TextView findTextView(View view, int textResource) {
        if (view == null) {
            return null;
        }
        if (textResource == 0) {
            // If the id is 0 and the view is not a TextView, null comes back and the item silently
            // shows no text.
            return view instanceof TextView ? (TextView) view : null;
        }
        View found = view.findViewById(textResource);
        return found instanceof TextView ? (TextView) found : null;
    }
}
