/*
 * Hosts a sliding menu inside a PreferenceActivity by handing lifecycle callbacks, content views,
 * menu control and key handling to a SlidingActivityHelper. The helper is created at the start of
 * onCreate and then gets onCreate, onPostCreate and onSaveInstanceState after the platform has
 * handled each one. The front content view is set on the activity window and also registered with
 * the helper. The behind view goes only to the helper. View lookup and key-up handling try one
 * side first and fall back to the other.
 */
package com.elvavik.android.slidingmenu;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingPreferenceActivity extends PreferenceActivity implements SlidingActivityBase {

	private SlidingActivityHelper slidingHelper;

	@Override
	public void onCreate(Bundle state) {
		// Created before super.onCreate so that overridden methods such as setContentView or
		// findViewById, if reached from inside super.onCreate, do not meet a null helper.
		this.slidingHelper = new SlidingActivityHelper(this);
		super.onCreate(state);
		this.slidingHelper.onCreate(state);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.slidingHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		// The activity's own hierarchy is searched first. The helper is asked only when that finds
		// nothing, which lets ids inside the behind view resolve too.
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return this.slidingHelper.findViewById(id);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.slidingHelper.onSaveInstanceState(outState);
	}

	/* 
	 * Slidingmenu add Method
	 */
	@Override
	public void setContentView(int id) {
		// Inflated with a null root, so the XML's own layout params are dropped. The one-view
		// overload then supplies MATCH_PARENT for both width and height.
		setContentView(getLayoutInflater().inflate(id, null));
	}
	
	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The platform sets the view first, then the helper registers the same view and params as
		// the above content.
		super.setContentView(v, params);
		this.slidingHelper.registerAboveContentView(v, params);
	}
	
	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}
	
	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// Unlike the above content, the behind view is not set on the activity window here. Only
		// the helper receives it.
		this.slidingHelper.setBehindContentView(v, params);
	}
	
	@Override
	public SlidingMenu getSlidingMenu() {
		return this.slidingHelper.getSlidingMenu();
	}
	
	@Override
	public void toggle() {
		this.slidingHelper.toggle();
	}

	@Override
	public void showContent() {
		this.slidingHelper.showContent();
	}

	@Override
	public void showMenu() {
		this.slidingHelper.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		this.slidingHelper.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		this.slidingHelper.setSlidingActionBarEnabled(enabled);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the first chance at the key. When it returns true, the platform's
		// onKeyUp is skipped.
		boolean b = this.slidingHelper.onKeyUp(keyCode, event);
		if (b) return b;
		return super.onKeyUp(keyCode, event);
	}

}
