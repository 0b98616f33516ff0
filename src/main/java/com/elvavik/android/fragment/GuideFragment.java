/*
 * Shows a guide screen built around the Pager from the inflated layout, and hands off to the host
 * when the pager's onToStarApp callback fires. Touch events the host passes to dispatchTouchEvent
 * are forwarded to the pager. When the view is torn down, the bitmaps of the pager's ImageView
 * children are cleared. The pager field is set only in onCreateView, so every later use checks it
 * for null first.
 */
package com.elvavik.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavik.android.R;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.view.Pager;

/** 
 * @ClassName: GuideFragment 
 * @Description: 引导页面
 * 
 */

public class GuideFragment extends BaseFragment {

	/**
	 * Stays null until onCreateView runs.
	 */
	private Pager viewPager = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_guide, container,false);
		
		viewPager = (Pager) view.findViewById(R.id.view_pager);
		viewPager.addOnScrollListener(new Pager.OnScrollListener() {
			
			@Override
			public void onViewScrollFinished(int currentPage) {
				
			}
			
			@Override
			public void onToStarApp() {
				// Only a FragmentChangeActivity host can continue into the app through
				// guideStartApp; under any other host this callback does nothing.
				if(getActivity() != null && getActivity() instanceof FragmentChangeActivity) {
					((FragmentChangeActivity)getActivity()).guideStartApp();
				}
			}
			
			@Override
			public void onScroll(int currentPage) {
				
			}
		});
		return view;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(viewPager != null) {
			// Only direct children are visited; children that are not ImageViews keep their
			// content.
			for(int i=0;i<viewPager.getChildCount();i++) {
				View child = viewPager.getChildAt(i);
				if(child instanceof ImageView) {
					((ImageView)child).setImageBitmap(null);
				}
			}
		}
		else {
			return;
		}
		
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {
		if(viewPager != null) {
			// Before the view exists there is no pager, and the event is dropped.
			viewPager.dispatchTouchEvent(ev);
		}
	}

	/***************************************************************
	 *                       Fragment Base  
	 ****************************************************************/
	@Override
	public void iniTopNavigationView(View view) {
		
	}
	@Override
	public void leftOnClick() {
		
	}
	@Override
	public void rightOnClick() {
		
	}


}
