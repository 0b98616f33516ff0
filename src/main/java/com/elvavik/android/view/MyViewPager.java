/*
 * A ViewPager that stops touches near its bottom edge on page 1 from driving the pager. For
 * example, with a height of 800 and a bar dimension of 100, touches below y 700 are held back.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvavik.android.R;

/**
 * 可以防止与最小化播放栏的点击事件冲突
 * 
 */
public class MyViewPager extends ViewPager {

	// 触点进入最小化播放栏区域时，是否需要先结束当前的触屏事件
	private boolean cancelTouch;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			if (getCurrentItem() == 1
					&& ev.getY() > getHeight()
							- getResources().getDimension(
									R.dimen.player_minicontroll_bar_h)) {
				// Only the first event after leaving the normal area is forwarded, with its action
				// rewritten. Later events are dropped and return false.
				if (cancelTouch) {
					cancelTouch = false;
					ev.setAction(1);
					super.onTouchEvent(ev);
				}
			} else {
				cancelTouch = true;
				result = super.onTouchEvent(ev);
			}
		} catch (Exception e) {

		}
		return result;
	}
}
