package com.elvavik.android.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * ViewPagerAdapter that starts empty and is filled page by page with addView.
 */
public class SimplePagerAdapter extends ViewPagerAdapter {

	private ArrayList<View> views;

	public SimplePagerAdapter() {
		this(new ArrayList<View>());
	}

	private SimplePagerAdapter(ArrayList<View> views) {
		super(views);
		this.views = views;
	}

	public void addView(View view) {
		views.add(view);
		notifyDataSetChanged();
	}
}
