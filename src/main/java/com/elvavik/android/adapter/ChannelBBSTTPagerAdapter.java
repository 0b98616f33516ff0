/*
 * Pages fragments for a ViewPager from a list of tabs. Each tab is recorded as a fragment class
 * name plus an arguments bundle. getItem builds a new fragment from that record, and
 * instantiateItem keeps a soft reference to each attached fragment by position so getFragment can
 * return it later. destroyItem is overridden to do nothing, so pages the pager drops are never
 * detached by this adapter.
 */
package com.elvavik.android.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.elvavik.android.fragment.BaseFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelBBSTTPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Soft references let the cache release fragments under memory pressure; getFragment then
	 * falls back to getItem.
	 */
	private final SparseArray<SoftReference<BaseFragment>> fragmentRefs = new SparseArray<SoftReference<BaseFragment>>();
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	private final FragmentActivity activity;
	/**
	 * Only changed through the protected setter; this class never updates it itself.
	 */
	private int currentPage;

	private static final class TabInfo {
		String fragmentClassName;
		Bundle arguments;
	}

	public ChannelBBSTTPagerAdapter(final FragmentActivity activity,
			final FragmentManager fm) {
		super(fm);

		this.activity = activity;
	}

	public void add(final Class<? extends Fragment> clazz, final Bundle arguments) {
		final ChannelBBSTTPagerAdapter.TabInfo info = new TabInfo();
		// Only the class name is kept, so the fragment is recreated by reflection in getItem; the
		// class must be instantiable by Fragment.instantiate.
		info.fragmentClassName = clazz.getName();
		info.arguments = arguments;
		final int position = this.tabs.size();
		// position equals the current size, so a tab is always appended at the end.
		this.tabs.add(position, info);
		notifyDataSetChanged();
	}

	public Fragment getFragment(final int position) {
		final SoftReference<BaseFragment> ref = fragmentRefs.get(position);
		// When the cached fragment is gone, this returns a newly built fragment that is not
		// attached to the pager.
		return ref != null && ref.get() != null ? ref.get() : getItem(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final SoftReference<BaseFragment> ref = fragmentRefs.get(position);
		if (ref != null){
			// Drops the old reference before super returns either the existing fragment for this
			// position or a new one.
			ref.clear();
		}
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container,
				position);
		// Records whatever fragment the pager actually attached, so getFragment returns the
		// displayed instance.
		fragmentRefs.put(position, new SoftReference<BaseFragment>(fragment));
		return fragment;
	}

	@Override
	public Fragment getItem(int position) {
		final ChannelBBSTTPagerAdapter.TabInfo info = tabs.get(position);
		// Builds a new instance on every call, with the tab's original arguments bundle.
		return Fragment.instantiate(this.activity, info.fragmentClassName,
				info.arguments);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are intentionally kept; nothing is destroyed here.
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	protected void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
