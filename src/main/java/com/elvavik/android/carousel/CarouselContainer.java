/*
 * Three-tab carousel whose Button tabs are looked up after inflation and given click listeners.
 * The header height and scroll limit come from dimension resources in onMeasure; the limit is the
 * top image height minus the top bar height, and BackScrollManager and setTopBar both compare
 * against it. setCurrentTab swaps pressed and normal tab backgrounds and records the index, which
 * decides which list's scrolls move the header. setTopBar shows a separate all-top view once the
 * header is fully collapsed.
 */
package com.elvavik.android.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elvavik.android.R;

public class CarouselContainer extends BaseCarouselContainer {

	private Button tabOne;
	private Button tabTwo;
	private Button tabThree;
	
	
	private View topImageView = null;
	private View allTopView = null;

	public CarouselContainer(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs after super so the inflated children exist; the layout must contain the three tab
		// ids.
		iniTab();
	}

	protected void iniTab() {
		tabOne = (Button) findViewById(R.id.carousel_tab_one);
		tabOne.setOnClickListener(new TabClickListener(this, TAB_INDEX_FIRST));

		tabTwo = (Button) findViewById(R.id.carousel_tab_two);
		tabTwo.setOnClickListener(new TabClickListener(this, TAB_INDEX_SECOND));

		tabThree = (Button) findViewById(R.id.carousel_tab_three);
		tabThree
				.setOnClickListener(new TabClickListener(this, TAB_INDEX_THREE));

	}

	/**
	 * Only the first child is measured, at the exact width and the full top height, and the
	 * container takes that height too. Example: top image 200 px and top bar 50 px give a scroll
	 * limit of 150.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		Resources res = getResources();

		int carousel_alltop_height = res
				.getDimensionPixelSize(R.dimen.carousel_alltop_height);
		int carousel_topimg_height = res
				.getDimensionPixelSize(R.dimen.carousel_topimg_height);

		int carousel_topbar_height = res
				.getDimensionPixelSize(R.dimen.carousel_topbar_height);
		
		// Only the first child is measured, to the full top height
		if (getChildCount() > 0) {
			View tempChildView = getChildAt(TAB_INDEX_FIRST);
			tempChildView.measure(measureExact(measureWidth),
					measureExact(carousel_alltop_height));
		}
		mAllowedVerticalScrollLength = carousel_topimg_height
				- carousel_topbar_height;

		int measureHeight = carousel_alltop_height;

		setMeasuredDimension(resolveSize(measureWidth, widthMeasureSpec),
				resolveSize(measureHeight, heightMeasureSpec));

	}

	/**
	 * An index outside 0 to 2 throws before mCurrentTab changes.
	 */
	@Override
	public void setCurrentTab(int which) {
		switch (which) {
		case TAB_INDEX_FIRST:
			setButtonResource(true, tabOne,
					R.drawable.btn_channelbbs_tab_left_pressed);
			setButtonResource(false, tabTwo,
					R.drawable.btn_channelbbs_tab_midle);
			setButtonResource(false, tabThree,
					R.drawable.btn_channelbbs_tab_right);
			break;
		case TAB_INDEX_SECOND:
			setButtonResource(false, tabOne,
					R.drawable.btn_channelbbs_tab_left);
			setButtonResource(true, tabTwo,
					R.drawable.btn_channelbbs_tab_midle_pressed);
			setButtonResource(false, tabThree,
					R.drawable.btn_channelbbs_tab_right);
			break;
		case TAB_INDEX_THREE:
			setButtonResource(false, tabOne,
					R.drawable.btn_channelbbs_tab_left);
			setButtonResource(false, tabTwo,
					R.drawable.btn_channelbbs_tab_midle);
			setButtonResource(true, tabThree,
					R.drawable.btn_channelbbs_tab_right_pressed);
			break;
		default:
			throw new IllegalStateException("Invalid tab position " + which);
		}

		mCurrentTab = which;
	}

	@Override
	public void setLabel(int tabIndex, String s) {

		switch (tabIndex) {
		case TAB_INDEX_FIRST:
			tabOne.setText(s);
			break;
		case TAB_INDEX_SECOND:
			tabTwo.setText(s);
			break;
		case TAB_INDEX_THREE:
			tabThree.setText(s);
			break;
		default:
			throw new IllegalStateException("Invalid tab position " + tabIndex);
		}

	}

	/**
	 * The background is set either way; the focused tab gets white text and the others a fixed
	 * colour.
	 */
	public void setButtonResource(boolean focus, Button button, int resid) {
		if (focus) {
			button.setBackgroundResource(resid);
			button.setTextColor(Color.WHITE);
		} else {
			button.setBackgroundResource(resid);
			button.setTextColor(0xff8f8e8f);
		}

	}
	
	/**
	 * Stores the three views only and, unlike the base version, leaves the bar's background as it
	 * is.
	 */
	public void setTopBarView(View tobarView,View atopView,View topImageView){
		this.mTopBarView=tobarView;
		this.allTopView = atopView;
		this.topImageView = topImageView;

	}
	
	/**
	 * Needs both mTopBarView and allTopView set through setTopBarView. Example with limit 150: y
	 * 150 shows the all-top view, y 149 hides it with GONE.
	 */
	@Override
	public void setTopBar(int y){
		if(this.mTopBarView!=null){
			if(y>=this.getAllowedVerticalScrollLength()){
				allTopView.setVisibility(View.VISIBLE);
			}else{
				allTopView.setVisibility(View.GONE);
			}
		}
    }
	
}
