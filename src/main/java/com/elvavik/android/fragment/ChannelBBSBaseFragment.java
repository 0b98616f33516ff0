/*
 * A base fragment for channel list tabs that sizes a footer spacer so that a short list still
 * fills the screen below the carousel header. onCreate works out the smallest list height that
 * counts as filling the screen. Subclasses assign mListView, mListAdapter, mFootView and mListExh,
 * then call setLinearLayout. That call measures the list on the handler and passes the result to
 * setLinearLayoutLayoutParams, which sets the spacer's height. The navigation callbacks do nothing
 * here.
 */
package com.elvavik.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.carousel.BaseCarouselContainer;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

public class ChannelBBSBaseFragment extends BaseFragment{
	/** 轮播图片顶部视图  */
	protected BaseCarouselContainer 	  mCarousel; 
	protected XListView mListView = null;
	/**频道实体*/
	protected ChannelEntity mChannelEntity = null;
	protected ListAdapter mListAdapter = null;
	protected View mError = null;
	protected View mNull = null;
	/**是否在刷新*/
	protected boolean  mRefresh = false;
	/**数据加载异常的高度*/
	protected int mListExh = 0;
	/**包含底部视图的ListView的总高度*/
	protected int mListAllH = 0;
	/**ListView能够显示内容的最小的高度*/
	protected int mListMinH = 0;
	/**ListView底部视图布局*/
	protected LinearLayout mFootView = null;
	/*是否为第一次启动*/
	protected boolean mFirstCreate = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**初始化列表高度*/
		int carousel_topimg_height = getResources().getDimensionPixelSize(R.dimen.carousel_topimg_height);
		int statusbarH = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
		// Screen height minus the carousel image and the status bar; for example 1920 - 400 - 60 =
		// 1460 pixels.
		mListMinH = mContext.getResources().getDisplayMetrics().heightPixels - carousel_topimg_height - statusbarH;		
	}
	
	
	public void setLinearLayoutLayoutParams(LinearLayout layout,int listviewH) {
		if(layout !=null){
    		int carousel_alltop_height = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_alltop_height);
    		int carousel_toptab_height = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_toptab_height);
    		int channel_bbs_bottom_h = mContext.getResources().getDimensionPixelSize(R.dimen.channel_bbs_bottom_h);
    		
    		int carousel_topimg_height = mContext.getResources().getDimensionPixelSize(R.dimen.carousel_topimg_height);
    		int statusbarH = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
    		
    		// The height left for list content: the screen minus the tab bar, minus the part of
    		// the header above the image (alltop - topimg), minus the bottom bar and the status
    		// bar. For example 1920 - 100 - (500 - 400) - 120 - 60 = 1540.
    		int fillH = mContext.getResources().getDisplayMetrics().heightPixels - carousel_toptab_height - (carousel_alltop_height-carousel_topimg_height) - channel_bbs_bottom_h - statusbarH;
    		
    		int h = fillH - listviewH;
    		// A list of at least fillH needs no spacer. Otherwise the spacer takes up the gap, so
    		// a 1000-pixel list in 1540 gets a 540-pixel spacer. The cast expects the spacer's
    		// layout params to be LinearLayout.LayoutParams.
    		if(listviewH >= fillH) {
    			layout.setVisibility(View.GONE);
    		} else {
    			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
    			layoutParams.height = h;
    			layout.setLayoutParams(layoutParams);
    			layout.setVisibility(View.VISIBLE);
    		}
    	}
	}
	
	public void setLinearLayout() {
		if(mHandler!=null){
			// The measurement is posted to run after the current message; nothing happens while
			// mHandler is null.
			mHandler.post(new Runnable() {
                @Override
                public void run() {
                	// The list is measured only while the recorded total is below the minimum, so
                	// once mListAllH reaches mListMinH later calls leave the spacer alone. A
                	// measuring failure returns with the spacer left unchanged.
                	if(mListAllH < mListMinH) {
        		    	try {
        					mListAllH = TTFMUtils.getListViewHeightBasedOnChildren(mListView,mListAdapter,mListExh);	        	 
        					setLinearLayoutLayoutParams(mFootView,mListAllH);
        				} catch (Exception e) {		
        					return;
        				}
    		    	}
                }
            });
		}
	}


	@Override
	public void iniTopNavigationView(View fragmentView) {
		
	}

	@Override
	public void leftOnClick() {
		
	}

	@Override
	public void rightOnClick() {
		
	}
	
	
}
