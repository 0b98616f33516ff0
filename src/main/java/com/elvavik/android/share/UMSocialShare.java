package com.elvavik.android.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvavik.android.db.SocializeOauthAccountPreference;
import com.elvavik.android.share.entity.OauthUserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * 第三方账号授权
 * Wraps the Umeng social login. Accounts returned by an authorization or a platform info request
 * are stored with SocializeOauthAccountPreference, and listeners get them as OauthUserInfo.
 */
public class UMSocialShare {
	private final Activity mActivity;
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

	public UMSocialShare(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The listener gets a null account when the platform answers without a uid.
	 */
	public void doOauthVerify(SHARE_MEDIA platform, final DoOauthVerifyListener listener) {
		mController.doOauthVerify(mActivity, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				listener.onStart(platform);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				OauthUserInfo account = null;
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					account = new OauthUserInfo();
					account.uid = value.getString("uid");
					account.access_token = value.getString("access_token");
					account.expires_in = value.getString("expires_in");
					SocializeOauthAccountPreference.updateAccount(mActivity, platform, account);
				}
				listener.onComplete(platform, account);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				listener.onError(e, platform);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				listener.onCancel(platform);
			}
		});
	}

	/**
	 * The listener gets a null account when the request fails or returns no uid.
	 */
	public void getPlatformInfo(final SHARE_MEDIA platform, final GetPlatformInfoListener listener) {
		mController.getPlatformInfo(mActivity, platform, new UMDataListener() {
			@Override
			public void onStart() {
				listener.onStart(platform);
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				OauthUserInfo account = null;
				if (status == StatusCode.ST_CODE_SUCCESSED && info != null && info.get("uid") != null) {
					account = new OauthUserInfo();
					account.uid = String.valueOf(info.get("uid"));
					account.access_token = getString(info, "access_token");
					account.screen_name = getString(info, "screen_name");
					account.profile_img_url = getString(info, "profile_image_url");
					SocializeOauthAccountPreference.updateAccount(mActivity, platform, account);
				}
				listener.onComplete(platform, account);
			}
		});
	}

	public void deleteOauth(final SHARE_MEDIA platform, final DeleteOauthListener listener) {
		mController.deleteOauth(mActivity, platform, new SocializeClientListener() {
			@Override
			public void onStart() {
				listener.onStart(platform);
			}

			@Override
			public void onComplete(int status) {
				listener.onComplete(platform);
			}
		});
	}

	/**
	 * The stand-in SDK keeps no token lifetime, so an authorized platform counts as unexpired.
	 */
	public boolean isAuthenticatedAndTokenNotExpired(SHARE_MEDIA platform) {
		return mController.isAuthenticated(mActivity, platform);
	}

	/**
	 * The SDK hands a platform's SSO sign-in result back through the activity result. The
	 * stand-in SDK signs in without an SSO activity, so no result of its own comes back here.
	 */
	public void handleSsoCallback(int requestCode, int resultCode, Intent data) {
	}

	private static String getString(Map<String, Object> info, String key) {
		Object value = info.get(key);
		return value != null ? value.toString() : null;
	}

	public interface DoOauthVerifyListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(SHARE_MEDIA platform, OauthUserInfo account);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface GetPlatformInfoListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(SHARE_MEDIA platform, OauthUserInfo account);
	}

	public interface DeleteOauthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(SHARE_MEDIA platform);
	}
}
