package com.elvavik.android.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * Does the sliding-menu part of an activity: the activity hands over its content view and its
 * behind view, and after onCreate the content is moved out of the window into the SlidingMenu,
 * which takes its place.
 */
public class SlidingActivityHelper {
    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private Activity mActivity;
    private SlidingMenu mSlidingMenu;
    private View mViewAbove;
    // whether the whole window (title or action bar included) slides, not just the content
    private boolean mEnableSlide = false;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mActivity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        View above = mEnableSlide
                ? ((ViewGroup) mActivity.getWindow().getDecorView()).getChildAt(0) : mViewAbove;
        ViewGroup parent = (ViewGroup) above.getParent();
        parent.removeView(above);
        mSlidingMenu.setContent(above);
        parent.addView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
            mSlidingMenu.showMenu(false);
        }
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mEnableSlide = slidingActionBarEnabled;
    }

    /**
     * Finds views of the behind view and the content, also before they are in the window.
     */
    public View findViewById(int id) {
        if (mSlidingMenu != null) {
            return mSlidingMenu.findViewById(id);
        }
        return null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, mSlidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View view, LayoutParams layoutParams) {
        mViewAbove = view;
    }

    public void setBehindContentView(View view, LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        mSlidingMenu.setMenu(view);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * There is a menu on the left only, so this shows that one.
     */
    public void showSecondaryMenu() {
        mSlidingMenu.showMenu();
    }

    /**
     * Back closes an open menu.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return true;
        }
        return false;
    }
}
