/*
 * Hosts a subscription page and a download page in a ViewPager and drives both from the top bar.
 * mViewPagerSelect holds the current page index. Page swipes and the two center buttons set it,
 * and it picks the child fragment that receives sliding-menu, refresh and right-button calls
 * through pagerAdapter.getFragment. The right button toggles the download page's edit mode and
 * switches its own text between edit and done. DownloadFragment reports through changeState
 * whether that button should show.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavik.android.R;
import com.elvavik.android.adapter.TTPagerAdapter;

public class CollectFragment extends BaseFragment implements DownloadFragment.ShowEmptyListener{
	
	private ViewPager viewPager = null;
	private TTPagerAdapter pagerAdapter = null;
	public int mViewPagerSelect = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new fragment instance starts on the subscription page.
		mViewPagerSelect = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.layout_dis_collect, container, false);
		
		pagerAdapter = new TTPagerAdapter(getActivity(), getChildFragmentManager());

		Bundle subscribeArgs = new Bundle();
		// Pages are added in order, so index 0 is SubscribeFragment and index 1 is
		// DownloadFragment. The button handlers, iniCentBotton and changeState all rely on these
		// indices.
		pagerAdapter.add(SubscribeFragment.class, subscribeArgs);
		
		Bundle downloadArgs = new Bundle();
		pagerAdapter.add(DownloadFragment.class, downloadArgs);
		
		viewPager = (ViewPager)view.findViewById(R.id.dis_pager);
		// With only two pages, a limit of 1 keeps both pages alive while switching.
		viewPager.setOffscreenPageLimit(1);// 缓存
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int entry) {
				mViewPagerSelect = entry;
				iniCentBotton(mViewPagerSelect);
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		viewPager.setAdapter(pagerAdapter);
		// Restores the last selected page if the view is rebuilt without onCreate running again.
		viewPager.setCurrentItem(mViewPagerSelect);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onSlidingMenuClosed(){
		if(pagerAdapter != null){
			Fragment fragment = pagerAdapter.getFragment(mViewPagerSelect);
			if(fragment != null && fragment instanceof BaseFragment){
				((BaseFragment)fragment).onSlidingMenuClosed();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void  iniTopNavigationView(View topNavigationView){
		showLeftImageButton(topNavigationView, R.drawable.btn_nav_menu);
		showRightButton(topNavigationView, R.string.cache_edit, 4);
		topNavigationView.setBackgroundResource(R.drawable.top_bg);
		setCenterButton(topNavigationView);
		mTopCenterLeft.setText(R.string.top_title_sub);
		mTopCenterRight.setText("下载");
		// Earlier iniCentBotton calls skip buttons that were still null, so the highlight is
		// applied here once the buttons exist.
		iniCentBotton(mViewPagerSelect);
		
		mTopCenterLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPagerSelect = 0;
				// Switches without animation. If the page actually changes, onPageSelected also
				// updates the button highlight.
				viewPager.setCurrentItem(mViewPagerSelect, false);
				if(mRight_tx != null){
					// The right button is hidden on the subscription page. The download button
					// only resets its text and leaves visibility to changeState.
					mRight_tx.setVisibility(View.INVISIBLE);
				}
				refreshCurrentFragment();
			}
		});
		mTopCenterRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPagerSelect = 1;
				viewPager.setCurrentItem(mViewPagerSelect, false);
				if(mRight_tx != null){
					mRight_tx.setText(R.string.cache_edit);
				}
				refreshCurrentFragment();
			}
		});
	}
	
	@Override
	public void onResumeRefresh(){
		super.onResumeRefresh();
		refreshCurrentFragment();
	}
	
	private void refreshCurrentFragment(){
		if(pagerAdapter != null){
			Fragment fragment = pagerAdapter.getFragment(mViewPagerSelect);
			if(fragment != null && fragment instanceof BaseFragment){
				((BaseFragment)fragment).onResumeRefresh();
			}
		}
	}
	
	@Override
	public void onStartRefresh(){
		super.onStartRefresh();
		if(pagerAdapter != null){
			Fragment fragment = pagerAdapter.getFragment(mViewPagerSelect);
			if(fragment != null && fragment instanceof BaseFragment){
				((BaseFragment)fragment).onStartRefresh();
			}
		}
	}
	@Override
	public void leftOnClick() {}

	@Override
	public void rightOnClick() {
		if(pagerAdapter != null){
			Fragment fragment = pagerAdapter.getFragment(mViewPagerSelect);
			if(fragment != null && fragment instanceof DownloadFragment){	
				DownloadFragment downloadFragment = (DownloadFragment)fragment;// collectFragment rightOnClick->downloadFragment.changeEditMode
				// Flips the current edit mode. The button then reads done while editing and edit
				// otherwise.
				final boolean newEditMode = downloadFragment.isEditMode()?false:true;
				downloadFragment.changeEditMode(newEditMode);
				if(newEditMode){
					mRight_tx.setText(R.string.cache_done);
				}else{
					mRight_tx.setText(R.string.cache_edit);
				}
			}else if(fragment instanceof BaseFragment){
				((BaseFragment)fragment).rightOnClick();
			}
		}
	}
	
	/**
	 * 0 highlights the subscription button, and any other value highlights the download button.
	 * The null checks cover calls made before the top bar is set up.
	 */
	public void iniCentBotton(int type){
		if(type == 0){
			if(mTopCenterLeft != null){
				mTopCenterLeft.setBackgroundResource(R.drawable.btn_dis_collect_select);
			}
			if(mTopCenterRight != null){
				mTopCenterRight.setBackgroundResource(R.drawable.btn_dis_download);
			}
		}else{
			if(mTopCenterLeft != null){
				mTopCenterLeft.setBackgroundResource(R.drawable.btn_dis_collect);
			}
			if(mTopCenterRight != null){
				mTopCenterRight.setBackgroundResource(R.drawable.btn_dis_download_select);
			}
		}
	}

	@Override
	public void changeState(boolean isShow) {
		// Visibility changes only while the download page is shown, so a callback cannot reveal
		// the button on the subscription page.
		if(mViewPagerSelect == 1 && mRight_tx != null){
			mRight_tx.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
