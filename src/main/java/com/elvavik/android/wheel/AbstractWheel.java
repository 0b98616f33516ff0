package com.elvavik.android.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the adapter, the current item and the click listeners. How items are laid out,
 * drawn and dragged is up to the subclass (WheelVerticalView).
 */
public abstract class AbstractWheel extends View {
    protected NumericWheelAdapter mViewAdapter;
    protected int mCurrentItem = 0;
    private List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Indexes outside the adapter's items are ignored.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount()) {
            return;
        }
        mCurrentItem = index;
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : mClickingListeners) {
            listener.onItemClicked(this, item);
        }
    }
}
