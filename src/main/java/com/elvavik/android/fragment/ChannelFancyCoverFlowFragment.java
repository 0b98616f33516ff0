package com.elvavik.android.fragment;

import android.support.v4.app.Fragment;

import com.elvavik.android.app.ElvaVikBaseData;

/**
 * Host of ChannelFancyCoverFlowFragmentAdapter.
 */
public class ChannelFancyCoverFlowFragment extends Fragment {

	/**
	 * Stores whether the channel cover flow guide is still to be shown; false once the user has
	 * dismissed it.
	 */
	public void hidShowcaseMark(boolean show) {
		ElvaVikBaseData.setTips(ElvaVikBaseData.Tips_4, show);
	}
}
