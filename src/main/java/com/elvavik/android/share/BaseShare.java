package com.elvavik.android.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvavik.android.R;
import com.elvavik.android.share.entity.ShareContentEntity;
import com.elvavik.android.utils.TTFMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Shares one piece of content: the user picks a platform from a bottom menu, then the content is
 * prepared for that platform and posted through the Umeng social service.
 */
abstract class BaseShare {
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE };
	private static final String[] PLATFORM_NAMES = { "新浪微博", "微信好友", "微信朋友圈", "QQ空间" };
	/** 菜单项id，为平台序号加1 */
	private static final int[] PLATFORM_IDS = { 1, 2, 3, 4 };

	protected final Activity mActivity;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	BaseShare(Activity activity) {
		mActivity = activity;
	}

	protected void share(final ShareContentEntity content) {
		TTFMUtils.showPopupSelectWindow(mActivity, PLATFORM_NAMES, PLATFORM_IDS, mActivity.getResources().getColor(R.color.transparent), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postShare(content, PLATFORMS[v.getId() - 1]);
			}
		});
	}

	private void postShare(ShareContentEntity content, SHARE_MEDIA platform) {
		content.preparePostContent(mActivity, platform);
		mController.setShareMedia(content.getShareObj(mActivity, platform));
		mController.postShare(mActivity, platform, new SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				TTFMUtils.showShortToast(mActivity, eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败");
			}
		});
	}

	/**
	 * The SDK hands a platform's SSO sign-in result back through the activity result. The
	 * stand-in SDK posts without SSO sign-in, so no result of its own comes back here.
	 */
	public void handleSsoCallback(int requestCode, int resultCode, Intent data) {
	}
}
