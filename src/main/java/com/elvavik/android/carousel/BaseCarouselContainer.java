/*
 * Base FrameLayout for a tabbed header that scrolls vertically along with a list and reports
 * horizontal scrolling to an OnCarouselListener. It keeps the current tab, the scroll limits and a
 * Scroller whose progress computeScroll applies frame by frame. Subclasses set
 * mAllowedVerticalScrollLength in onMeasure and override setCurrentTab, setLabel and setTopBar,
 * which are no-ops here. onScrollChanged calls the listener directly, so setListener must come
 * before any horizontal scroll, and tab clicks also go to it through TabClickListener.
 */
package com.elvavik.android.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.elvavik.android.R;

import java.lang.ref.SoftReference;

public class BaseCarouselContainer extends FrameLayout implements
		View.OnTouchListener {

	public static final int TAB_INDEX_FIRST = 0;

	public static final int TAB_INDEX_SECOND = 1;

	public static final int TAB_INDEX_THREE = 2;

	/**
	 * Read directly by BackScrollManager to drop scroll events from lists of tabs that are not
	 * showing.
	 */
	protected int mCurrentTab = TAB_INDEX_FIRST;

	protected int mAllowedHorizontalScrollLength = Integer.MIN_VALUE;

	/**
	 * Stays Integer.MIN_VALUE until a subclass's onMeasure sets it.
	 */
	protected int mAllowedVerticalScrollLength = Integer.MIN_VALUE;

	/**
	 * The MIN_VALUE start value makes the first horizontal change always count as new.
	 */
	protected int mLastScrollPosition = Integer.MIN_VALUE;

	/**
	 * Multiplies horizontal positions before they are reported; 1 leaves them unscaled.
	 */
	protected float mScrollScaleFactor = 1f;

	protected View mTopBarView = null;
	/**
	 * Two header backgrounds that subclasses switch between in setTopBar and setTopBarView.
	 */
	protected Drawable mtop_bg = null;
	protected Drawable mtop_bg_mark = null;
	
	protected Scroller mScroller;

	protected OnCarouselListener mCarouselListener;

	public BaseCarouselContainer(Context context, AttributeSet attrs) {

		super(context, attrs);
		// The container is its own touch listener; onTouch hands the event to FrameLayout's normal
		// touch handling.
		this.setOnTouchListener(this);
		mScroller = new Scroller(context);
		
		Resources res = this.getResources();
		mtop_bg = res.getDrawable(R.drawable.top_bg);
		mtop_bg_mark = res.getDrawable(R.drawable.img_channel_bbs_top_topbg_mark1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// postInvalidate schedules the redraw and can be called from outside the UI thread.
		postInvalidate();
	}

	/**
	 * Called by the framework while drawing: while the Scroller runs it applies the current offset
	 * and invalidates to get another frame, and once it is done it turns off child drawing caches.
	 */
	@Override
	public void computeScroll() {
		if (!mScroller.isFinished()) {
			// computeScrollOffset()是判断是否结束滚动，也是一个过度状态保存的过程，所以需要下面的代码
			if (mScroller.computeScrollOffset()) {
				int oldX = getScrollX();
				int oldY = getScrollY();

				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();

				// Skips scrollTo when nothing moved, so onScrollChanged is not fired for a zero
				// step.
				if (oldX != x || oldY != y) {
					scrollTo(x, y);
				}

				// Keep on drawing until the animation has finished.
				invalidate();
			}else{
				disableChildDrawingCache();
			}
			
		}else{
			disableChildDrawingCache();
		}
	}
	
	private void disableChildDrawingCache(){
		int childCount = getChildCount();
		for(int i = 0; i<childCount;++i)
		{
			getChildAt(i).setDrawingCacheEnabled(false);
		}
	}
	
	/**
	 * Only a change in x reaches the listener; vertical-only moves keep l equal to the last x and
	 * are skipped. Example: factor 0.5, l 200, oldl 100 reports 100 and 50, while t and oldt pass
	 * unscaled.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mLastScrollPosition != l) {
			int newi = (int) (l * mScrollScaleFactor);
			int oldi =  (int) (oldl * mScrollScaleFactor);
			mCarouselListener.onCarouselScrollChanged(newi, t, oldi, oldt);
			mLastScrollPosition = l;
		}
	}

	//让子控件消费事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void reset() {
		// do nothing
	}

	public void setListener(OnCarouselListener listener) {
		mCarouselListener = listener;
	}

	public void setCurrentTab(int which) {
		// do nothing
	}

	public void setLabel(int tabIndex, String s) {
		// do nothing
	}

	public int getAllowedHorizontalScrollLength() {
		return mAllowedHorizontalScrollLength;
	}

	public int getAllowedVerticalScrollLength() {
		return mAllowedVerticalScrollLength;
	}

	/**
	 * Takes a size in pixels and returns an EXACTLY spec.
	 */
	protected int measureExact(int size) {
		// Example: 480 gives a spec that forces the child to exactly 480 px.
		return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
	}

	
	/**
	 * Stores the bar and starts it on the mark background; CarouselContainer adds a three-view
	 * overload.
	 */
	public void setTopBarView(View tobarView){
		this.mTopBarView=tobarView;
		this.mTopBarView.setBackgroundDrawable(mtop_bg_mark);

	}
	
	/**
	 * Lines a newly shown list up with the current header scroll. Example: scrollY 60 puts item 0
	 * at -60 so its content starts where the header stops, but only if the list still shows its
	 * first item.
	 */
	public void setListViewPositon(ListView lv){
		int scrollY = getScrollY();
		if(lv!=null&&lv.getFirstVisiblePosition()<=0){
			lv.setSelectionFromTop(0,-scrollY);
		}
		
		setTopBar(scrollY);
	}
	
	public void setTopBar(int y){
    }

	/**
	 * Holds the container through a SoftReference and forwards the click index to onTabSelected;
	 * it does not change mCurrentTab itself.
	 */
	public final static class TabClickListener implements OnClickListener {
		private final int tabIndex;

		private final SoftReference<BaseCarouselContainer> containerRef;

		public TabClickListener(BaseCarouselContainer container, int index) {
			this.containerRef = new SoftReference<BaseCarouselContainer>(
					container);
			this.tabIndex = index;

		}

		@Override
		public void onClick(View view) {
			containerRef.get().mCarouselListener.onTabSelected(tabIndex);
		}

	}
}
