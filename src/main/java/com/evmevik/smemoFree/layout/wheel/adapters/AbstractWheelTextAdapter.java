package com.evmevik.smemoFree.layout.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * WheelViewAdapter whose items are centred TextViews showing getItemText. The current item is
 * drawn at the focus text size, the others at the normal size.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final Context context;
    private final DataSetObservable observable = new DataSetObservable();
    private int currentIndex = -1;
    private int normalTextSize, focusTextSize;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Text of the item at index, or null for none.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        // Sizes are pixels; 0 keeps the TextView's default size.
        int size = index == currentIndex ? focusTextSize : normalTextSize;
        if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(null);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /**
     * Marks the item at current as the focused one. The number of visible items is not needed
     * for plain text items.
     */
    @Override
    public void setCurrentIndex(int current, int items) {
        currentIndex = current;
    }

    /**
     * Sets the normal and the focused text size in pixels.
     */
    @Override
    public void setTextSize(int normal, int focus) {
        normalTextSize = normal;
        focusTextSize = focus;
    }
}
