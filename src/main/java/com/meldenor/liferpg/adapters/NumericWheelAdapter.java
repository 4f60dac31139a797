/*
 * Supplies a wheel with the integers minValue..maxValue as text, leaving view creation and reuse
 * to AbstractWheelTextAdapter.
 */
package com.meldenor.liferpg.adapters;

import android.content.Context;

/**
 * Wheel adapter for the integers minValue..maxValue. Item n shows minValue + n, formatted with
 * format (for example "%02d" gives "07"), or as a plain number when format is null. Until
 * setItemResource is called the items are plain TextViews.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    /**
     * @param context the current context
     * @param minValue the first value
     * @param maxValue the last value
     * @param format the String.format pattern, or null
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, 0, 0);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // With minValue 0 and format "%02d", index 7 gives "07". String.format uses the default
        // locale.
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // When maxValue is below minValue the count is 0 rather than negative, so the wheel shows
        // only empty rows.
        return Math.max(0, maxValue - minValue + 1);
    }
}
