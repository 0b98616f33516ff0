/*
 * Builds the share payload that promotes the app itself. A caller runs preparePostContent for the
 * target platform first, which fills the inherited text, image and link fields. getShareObj then
 * wraps those fields into the matching social SDK content object. The two methods share state only
 * through those fields.
 */
package com.elvavik.android.share.entity;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class AppShareContent extends ShareContentEntity {
	public AppShareContent(){
		// Starts empty, so a Sina payload built before preparePostContent gets an empty string
		// rather than null.
		this.contentTxt = "";
	}
	@Override
	public UMediaObject getShareObj(Context context,SHARE_MEDIA platform) {
		// Stays null for any platform other than Sina, WeChat, WeChat Moments and QZone, so
		// callers get null back for those.
		BaseShareContent muc = null;
		if (platform == SHARE_MEDIA.SINA) {
			muc = new SinaShareContent(this.contentTxt);
			((SinaShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((SinaShareContent)muc).setTargetUrl(this.targetUrl);
		} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			// For WeChat Moments, as for WeChat below, the prepared text becomes the title and the
			// body is a single space; the link is set separately.
			muc = new CircleShareContent();
			((CircleShareContent)muc).setShareContent(" ");
			((CircleShareContent)muc).setTitle(this.contentTxt);
			((CircleShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((CircleShareContent)muc).setTargetUrl(this.targetUrl);;
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			muc = new WeiXinShareContent();
			((WeiXinShareContent)muc).setShareContent(" ");
			((WeiXinShareContent)muc).setTitle(this.contentTxt);
			((WeiXinShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((WeiXinShareContent)muc).setTargetUrl(this.targetUrl);
		} else if (platform == SHARE_MEDIA.QZONE) {
			// QZone shows a fixed title and puts the prepared text in the body.
			muc = new QZoneShareContent();
			((QZoneShareContent)muc).setTitle("来自悦听电台");
			((QZoneShareContent)muc).setShareContent(contentTxt);
			((QZoneShareContent)muc).setShareImage(new UMImage(context, this.imgObj));
			((QZoneShareContent)muc).setTargetUrl(this.targetUrl);
		}
		return muc;
	}

	@Override
	public void preparePostContent(Context context,SHARE_MEDIA platform) {
		// The link is set for every platform, but text and image change only for the four handled
		// ones; other platforms keep whatever values were there before.
		this.targetUrl = GlobalEnv.FMWebStationUrl;
		if (platform == SHARE_MEDIA.SINA) {
			this.contentTxt = "发现悦听音乐推出了全新的音乐电台App「@radioapp 」，这里有很多网友共同精心打造主题频道， 推荐小伙伴们赶紧试一下~" + this.targetUrl;
			this.imgObj = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app_share_big);
		} else if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QZONE) {
			this.contentTxt = "小伙伴们来试试「悦听电台」";
			this.imgObj = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_app_share_small);
		}
	}

}
