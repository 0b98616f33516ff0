/*
 * share() hands a new AppShareContent to BaseShare, which lets the user pick a platform and then
 * posts it.
 */
package com.elvavik.android.share;

import android.app.Activity;

import com.elvavik.android.share.entity.AppShareContent;

/**
 * 推荐应用给好友
 */
public class AppShare extends BaseShare {

	public AppShare(Activity activity) {
		super(activity);
	}

	public void share() {
		share(new AppShareContent());
	}
}
