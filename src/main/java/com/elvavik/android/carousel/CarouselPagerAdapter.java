package com.elvavik.android.carousel;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elvavik.android.adapter.ChannelBBSTTPagerAdapter;
import com.elvavik.android.fragment.BaseFragment;

/**
 * Keeps the carousel header tabs and the pager in step: a swipe selects the header tab, and a
 * tab click turns the pager. A newly selected page gets onResumeRefresh, which lines its list
 * up with the header.
 */
public class CarouselPagerAdapter implements ViewPager.OnPageChangeListener, OnCarouselListener {

	private final ViewPager viewPager;
	private final ChannelBBSTTPagerAdapter pagerAdapter;
	private final BaseCarouselContainer carouselContainer;

	public CarouselPagerAdapter(ViewPager viewPager, ChannelBBSTTPagerAdapter pagerAdapter,
			BaseCarouselContainer carouselContainer) {
		this.viewPager = viewPager;
		this.pagerAdapter = pagerAdapter;
		this.carouselContainer = carouselContainer;
		carouselContainer.setListener(this);
	}

	@Override
	public void onPageSelected(int position) {
		carouselContainer.setCurrentTab(position);
		Fragment fragment = pagerAdapter.getFragment(position);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).onResumeRefresh();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(int tabIndex) {
		viewPager.setCurrentItem(tabIndex);
	}

	@Override
	public void onCarouselScrollChanged(int scrollx, int scrolly, int oldscrollx, int oldscrolly) {
	}

	@Override
	public void onTouchDown() {
	}

	@Override
	public void onTouchUp() {
	}
}
