/*
 * Keeps a container's header scroll in step with one tab's list: each list scroll event goes first
 * to the optional header, then, only if tabIndex equals the container's mCurrentTab, turns the
 * first child's top offset into a container scrollTo. The header moves with the list until it
 * reaches getAllowedVerticalScrollLength(). Each container scroll is paired with setTopBar using
 * the same value, so the subclass can restyle its top bar at that point.
 */
package com.elvavik.android.carousel;

import android.view.View;
import android.widget.AbsListView;

/**
 * 滑动监听管理
 */
public class BackScrollManager implements AbsListView.OnScrollListener {
	private final BaseCarouselContainer container;
	private final int tabIndex;
	private final ScrollableHeader header;

	public BackScrollManager(BaseCarouselContainer carouselContainer,
							 ScrollableHeader scrollableHeader, int tabIndex) {
		this.header = scrollableHeader;
		this.container = carouselContainer;
		this.tabIndex = tabIndex;
	}

	/**
	 * Runs on every scroll frame; the container offset is clamped to 0..limit here, which the
	 * state-change handler below does not do.
	 */
	@Override
	public void onScroll(AbsListView lv, int first, int visible, int total) {
		if (this.header != null) {
			this.header.onScroll(lv, first, visible, total);
		}

		if ((this.container != null) && (this.container.mCurrentTab == this.tabIndex)) { // only perform if event is for the currently active tab

			// When the first item is still on screen, its top edge says how far the list has
			// moved. Example with limit 120: a child top of -40 scrolls the container to 40, while
			// -200 clamps to 120.
			if (first <= 0) {

				View t = lv.getChildAt(0);

				if (t != null) {
					int top = t.getTop();

					// A positive top, from the list being pulled below its start, leaves the
					// container where it is.
					if (top <= 0) {
						if (-top <= this.container.getAllowedVerticalScrollLength()) {
							this.container.scrollTo(0, 0 - top);
							this.container.setTopBar(0 - top);
						} else {
							this.container.scrollTo(0,
									this.container.getAllowedVerticalScrollLength());
							this.container.setTopBar(this.container.getAllowedVerticalScrollLength());
						}
					}
				}
			} else {
				// With the first item scrolled away the header must be fully collapsed; the check
				// skips the work when it already is.
				if (this.container.getAllowedVerticalScrollLength() > this.container.getScrollY()) {
					this.container.scrollTo(0, this.container.getAllowedVerticalScrollLength());
					this.container.setTopBar(this.container.getAllowedVerticalScrollLength());
				}

			}
		}
	}

	/**
	 * Re-syncs the header when scrolling stops or a touch drag begins; unlike onScroll, offsets
	 * past the limit are ignored here instead of clamped.
	 */
	@Override
	public void onScrollStateChanged(AbsListView lv, int s) {
		if (this.header != null) {
			this.header.onScrollStateChanged(lv, s);
		}

		if ((this.container != null) && (this.container.mCurrentTab == this.tabIndex)) { // only perform if event is for the currently active tab
			switch (s) {

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					if (lv.getFirstVisiblePosition() <= 0) {
						View t = lv.getChildAt(0);
						if (t != null) {
							int top = t.getTop();
							if (top <= 0) {
								if (-top <= this.container.getAllowedVerticalScrollLength()) {
									this.container.scrollTo(0, 0 - top);
									this.container.setTopBar(0 - top);
								}
							}
						}
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					// Any position past the first item collapses the header completely before the
					// drag starts.
					if (lv.getFirstVisiblePosition() > 0) {
						this.container.scrollTo(0,
								this.container.getAllowedVerticalScrollLength());
						this.container.setTopBar(this.container.getAllowedVerticalScrollLength());
					} else {
						View t = lv.getChildAt(0);
						if (t != null) {
							int top = t.getTop();
							if (top <= 0) {
								if (-top <= this.container.getAllowedVerticalScrollLength()) {
									this.container.scrollTo(0, 0 - top);
									this.container.setTopBar(0 - top);
								}
							}
						}
					}
					break;
			}
		}

	}

	/**
	 * Implemented by a header that wants the raw list callbacks; they reach it before the
	 * container logic runs.
	 */
	public interface ScrollableHeader {
		public void onScroll(AbsListView lv, int first, int visible, int total);

		public void onScrollStateChanged(AbsListView lv, int s);
	}
}
