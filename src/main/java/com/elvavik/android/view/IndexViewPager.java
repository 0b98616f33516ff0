/*
 * A ViewPager whose touch paging stays off until setScanScroll(true) is called. While scanScroll
 * is false, both touch hooks return false, so the pager neither intercepts nor consumes touches
 * and its children receive them. setCurrentItem still changes pages from code.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IndexViewPager extends ViewPager {
	
	/**
	 * Starts false, so a newly created pager ignores swipes.
	 */
	private boolean scanScroll = false;
	
	public IndexViewPager(Context context) {
		super(context);
	}
	
	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScanScroll(boolean scanScroll){
		this.scanScroll = scanScroll;
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(scanScroll){
			return super.onTouchEvent(event);
		}
		else{
			return false;
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scanScroll){
			return super.onInterceptTouchEvent(ev);
		}
		else{
			return false;
		}
	}
}
