/*
 * Declares the sliding-menu calls an activity offers; SlidingFragmentActivity implements each one
 * by forwarding it to a SlidingActivityHelper, which owns the SlidingMenu.
 */
package com.elvavik.android.slidingmenu;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * What an activity with a sliding menu offers; implemented through SlidingActivityHelper.
 */
public interface SlidingActivityBase {

    public void setBehindContentView(View view, LayoutParams layoutParams);

    public void setBehindContentView(View view);

    public void setBehindContentView(int layoutResID);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    /**
     * Must be set before onPostCreate, when the helper chooses whether the whole window or only
     * the content view slides.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
