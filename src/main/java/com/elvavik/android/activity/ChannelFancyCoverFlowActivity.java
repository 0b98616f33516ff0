package com.elvavik.android.activity;

import com.elvavik.android.app.ElvaVikBaseData;

/**
 * Host of ViewPagerMulTiAdapter.
 */
public class ChannelFancyCoverFlowActivity extends BaseActivity {

	/**
	 * Stores whether the channel cover flow guide is still to be shown; false once the user has
	 * dismissed it.
	 */
	public void hidShowcaseMark(boolean show) {
		ElvaVikBaseData.setTips(ElvaVikBaseData.Tips_4, show);
	}
}
