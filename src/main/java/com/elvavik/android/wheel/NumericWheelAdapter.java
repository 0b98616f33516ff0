package com.elvavik.android.wheel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items for the numbers minValue..maxValue, each shown through the format (e.g. "%d").
 * Items are inflated from the item resource, with the number in the text view of the item text
 * resource; without an item resource an item is a plain TextView.
 */
public class NumericWheelAdapter {
    private Context mContext;
    private int mMinValue;
    private int mMaxValue;
    private String mFormat;
    private int mItemResource;
    private int mItemTextResource;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        mItemTextResource = itemTextResource;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public View getItem(int index, ViewGroup parent) {
        View view = mItemResource == 0 ? new TextView(mContext)
                : LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        TextView textView = (TextView) (mItemTextResource == 0 ? view : view.findViewById(mItemTextResource));
        textView.setText(String.format(mFormat, mMinValue + index));
        return view;
    }
}
