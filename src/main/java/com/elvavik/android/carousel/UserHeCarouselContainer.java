/*
 * Three-tab carousel variant with TextView tabs and its own dimension resources; onMeasure
 * computes the scroll limit the same way, as top image height minus top bar height. When the
 * header is fully collapsed, setTopBar gives the bar the solid background and shows the nickname
 * from the data passed to setUserInfo. Below the limit it puts back the mark background and clears
 * that text. mTopBarView must be set through the base setTopBarView for any of this to happen.
 */
package com.elvavik.android.carousel;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.UserFansEntity;

public class UserHeCarouselContainer extends BaseCarouselContainer {

	private TextView tabOne;
	private TextView tabTwo;
	private TextView tabThree;
	
	private UserFansEntity.FansUserInfo userInfo=null;
	private TextView nicknameView=null;

	public UserHeCarouselContainer(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs after super so the tab views exist; the layout must contain the three ids.
		iniTab();
	}

	protected void iniTab() {
		tabOne = (TextView) findViewById(R.id.carousel_tab_one);
		tabOne.setOnClickListener(new TabClickListener(this,
				TAB_INDEX_FIRST));

		tabTwo = (TextView) findViewById(R.id.carousel_tab_two);
		tabTwo.setOnClickListener(new TabClickListener(this,
				TAB_INDEX_SECOND));

		tabThree = (TextView) findViewById(R.id.carousel_tab_three);
		tabThree.setOnClickListener(new TabClickListener(this,
				TAB_INDEX_THREE));

	}

	/**
	 * Example: a 180 px top image and a 60 px bar give a limit of 120; only the first child is
	 * measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		Resources res = getResources();
		
		int carousel_alltop_height = res
				.getDimensionPixelSize(R.dimen.userhe_carousel_alltop_height);
		int carousel_topimg_height = res
				.getDimensionPixelSize(R.dimen.userhe_carousel_topimg_height);

		int carousel_topbar_height = res
				.getDimensionPixelSize(R.dimen.userhe_carousel_topbar_height);

		
		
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
	 * Invalid indexes throw before mCurrentTab is updated.
	 */
	@Override
	public void setCurrentTab(int which) {
		switch (which) {
		case TAB_INDEX_FIRST:
			setButtonResource(true, tabOne, R.drawable.btn_user_info_pressed);
			setButtonResource(false, tabTwo,R.drawable.btn_user_info);
			setButtonResource(false, tabThree,R.drawable.btn_user_info);
			break;
		case TAB_INDEX_SECOND:
			setButtonResource(false, tabOne,R.drawable.btn_user_info);
			setButtonResource(true, tabTwo,R.drawable.btn_user_info_pressed);
			setButtonResource(false, tabThree,R.drawable.btn_user_info);
			break;
		case TAB_INDEX_THREE:
			setButtonResource(false, tabOne,R.drawable.btn_user_info);
			setButtonResource(false, tabTwo,R.drawable.btn_user_info);
			setButtonResource(true, tabThree,R.drawable.btn_user_info_pressed);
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
	 * Nothing is displayed until the next setTopBar call; both values must be non-null for the
	 * nickname to show.
	 */
	public void setUserInfo(UserFansEntity.FansUserInfo userInfo,TextView nicknameView){
		this.userInfo=userInfo;
		this.nicknameView=nicknameView;

	}
	
	/**
	 * Only the background changes; the text colour is left as it is.
	 */
	public void setButtonResource(boolean focus, TextView button, int resid) {
		if (focus) {
			button.setBackgroundResource(resid);
		} else {
			button.setBackgroundResource(resid);
		}

	}
	
	/**
	 * Example with limit 120: y 120 sets mtop_bg and the nickname, y 119 sets the mark background
	 * and empties the text.
	 */
	@Override
	public void setTopBar(int y){
		if(this.mTopBarView!=null){
			if(y>=this.getAllowedVerticalScrollLength()){
				if(userInfo!=null&&nicknameView!=null){
					nicknameView.setText(userInfo.getNickName());
				}
				this.mTopBarView.setBackgroundDrawable(mtop_bg);
			}else{
				this.mTopBarView.setBackgroundDrawable(mtop_bg_mark);
				if(userInfo!=null&&nicknameView!=null){
					nicknameView.setText("");
				}
			}
		}
		
    }
}
