package com.elvavik.android.wheel;

/**
 * Hears taps on wheel items.
 */
public interface OnWheelClickedListener {
    /**
     * @param wheel the wheel tapped
     * @param itemIndex index of the item tapped
     */
    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
