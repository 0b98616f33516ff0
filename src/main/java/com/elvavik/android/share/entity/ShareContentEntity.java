/*
 * Shared state for share payloads. preparePostContent fills the text, link and image for a
 * platform, and getShareObj later turns them into the SDK object for that same platform.
 */
package com.elvavik.android.share.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;

public abstract class ShareContentEntity {
	public String contentTxt;
	public String targetUrl;
	public String imgUrl;
	public Bitmap imgObj;
	
	public abstract UMediaObject getShareObj(Context context,SHARE_MEDIA platform);
	public abstract void preparePostContent(Context context,SHARE_MEDIA platform);
}
