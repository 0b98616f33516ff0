/*
 * Shows two fragment pages in a ViewPager, with two tab TextViews above it kept in step with the
 * pager. Tapping a tab moves the pager and highlights that tab, and swiping updates the highlight
 * through onPageSelected. `selectedTab` is the index both paths share, where 0 is the first page
 * and 1 is the second. Clicks are dropped when FastDoubleClick.isFastDoubleClick() returns true.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.TTPagerAdapter;
import com.elvavik.android.audioeffect.EqualizerAllFragment;
import com.elvavik.android.audioeffect.EqualizerHandpickFragment;
import com.elvavik.android.utils.FastDoubleClick;

public class EqualizerFragmentActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager pager = null;
	private TTPagerAdapter pagerAdapter = null;
	private TextView boostTab = null;
	private TextView equalizerTab = null;

	private int selectedTab = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_audioeffect);

		// The right button is created but kept invisible.
		showRightButton(R.string.btn_send, View.INVISIBLE);// 右边按钮
		showLeftImageButton(R.drawable.btn_back);// 左边按钮

		
		setTitle(R.string.effect_eq_title);

		iniView();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void leftButtonOnClick() {
		super.leftButtonOnClick();
	}

	@Override
	public void rightButtonOnClick() {
		super.rightButtonOnClick();
	}

	@Override
	public void leftImageButtonOnClick() {
		// The back image button closes the screen.
		super.leftImageButtonOnClick();
		finish();
	}

	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
	}

	public void iniView() {
		boostTab = (TextView) findViewById(R.id.effect_tab_boost);
		boostTab.setOnClickListener(this);
		boostTab.setText("\u7cbe\u9009");

		equalizerTab = (TextView) findViewById(R.id.effect_tab_equalizer);
		equalizerTab.setOnClickListener(this);
		equalizerTab.setText("\u5168\u90e8");

		// Highlights the tab for the initial `selectedTab` before the pager is built.
		iniTabView(boostTab, equalizerTab, selectedTab);

		// Pages are indexed in the order they are added: index 0 is EqualizerHandpickFragment and
		// index 1 is EqualizerAllFragment, matching tab indexes 0 and 1.
		pagerAdapter = new TTPagerAdapter(this, getSupportFragmentManager());
		Bundle boostBundle = new Bundle();
		pagerAdapter.add(EqualizerHandpickFragment.class, boostBundle);

		Bundle equalizerBundle = new Bundle();
		pagerAdapter.add(EqualizerAllFragment.class, equalizerBundle);

		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps both pages alive when switching.
		pager.setOffscreenPageLimit(2);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedTab = position;
				iniTabView(boostTab, equalizerTab, selectedTab);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		pager.setAdapter(pagerAdapter);

		// Shows the page without a scroll animation.
		pager.setCurrentItem(selectedTab, false);
	}

	@Override
	public void onClick(View v) {
		if (FastDoubleClick.isFastDoubleClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.effect_tab_boost:
				selectedTab = 0;
				// The pager and the highlight are both set here so that a tap keeps them in step.
				pager.setCurrentItem(selectedTab, false);
				iniTabView(boostTab, equalizerTab, selectedTab);
				break;
			case R.id.effect_tab_equalizer:
				selectedTab = 1;
				pager.setCurrentItem(selectedTab, false);
				iniTabView(boostTab, equalizerTab, selectedTab);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Index 0 highlights the first view and index 1 the second; any other index, or a null view,
	 * leaves the backgrounds unchanged.
	 */
	public void iniTabView(View boostView, View equalizerView, int index) {
		if (boostView == null || equalizerView == null) {
			return;
		}
		switch (index) {
		case 0:
			boostView.setBackgroundResource(R.drawable.img_effect_tab_select);
			equalizerView.setBackgroundResource(R.drawable.img_effect_tab_normal);

			break;
		case 1:
			boostView.setBackgroundResource(R.drawable.img_effect_tab_normal);
			equalizerView
					.setBackgroundResource(R.drawable.img_effect_tab_select);
			break;
		default:
			break;
		}
	}

}
