/*
 * Callbacks from a carousel container for scaled horizontal scroll changes, tab clicks and touch
 * down and up.
 */
package com.elvavik.android.carousel;

public interface OnCarouselListener {

	public void onCarouselScrollChanged(int scrollx, int scrolly,
			int oldscrollx, int oldscrolly);

	public void onTabSelected(int tabIndex);
	
	public void onTouchDown();
	public void onTouchUp();

}
