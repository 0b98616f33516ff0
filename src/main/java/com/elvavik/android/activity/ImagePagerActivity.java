/*
 * Pages through images whose URLs arrive as a string list in EXTRA_IMAGE_URLS, with one
 * ImageDetailFragment per URL. The current page is saved in onSaveInstanceState and restored when
 * the activity is recreated; a fresh launch starts on the first image, and a missing list gives no
 * pages.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elvavik.android.R;
import com.elvavik.android.fragment.ImageDetailFragment;
import com.elvavik.android.photoview.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";

	/**
	 * Bundle key under which the current page index is saved and restored.
	 */
	private static final String statePositionKey = "STATE_POSITION";

	private HackyViewPager viewPager;
	private int currentPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		ArrayList<String> imagePathList = getIntent().getStringArrayListExtra(
				EXTRA_IMAGE_URLS);

		// No start-index extra is read, so a fresh launch always opens page 0.
		currentPosition = 0;

		viewPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), imagePathList);
		viewPager.setAdapter(imagePagerAdapter);
		// The listener is empty; the position is read from the pager only when state is saved.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1,
					final int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}
		});

		// 更新下标
		if (savedInstanceState != null) {
			currentPosition = savedInstanceState.getInt(statePositionKey);
		}
		viewPager.setCurrentItem(currentPosition);
		

	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putInt(statePositionKey, viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	/**
	 * FragmentStatePagerAdapter keeps saved state instead of every fragment, so long image lists
	 * don't keep all pages in memory.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> imageUrls;

		public ImagePagerAdapter(final FragmentManager fm,
				final ArrayList<String> imageUrls) {
			super(fm);
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A missing URL list gives 0 pages instead of failing.
			return this.imageUrls == null ? 0 : this.imageUrls.size();
		}

		@Override
		public Fragment getItem(final int position) {
			// Called only for positions below getCount, so the list lookup stays in range.
			return ImageDetailFragment.newInstance(this.imageUrls
					.get(position));
		}
	}
}
