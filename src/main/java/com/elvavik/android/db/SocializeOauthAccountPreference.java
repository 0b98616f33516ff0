/*
 * Stores one OAuth user record per sharing platform as a Gson JSON string in preferences, keyed by
 * platform. updateAccount first reads the stored record. When the uid matches, it merges the new
 * non-null profile fields and the token into that record and writes the result back. Otherwise the
 * new record replaces the stored one.
 */
package com.elvavik.android.db;

import android.content.Context;

import com.google.gson.Gson;
import com.elvavik.android.share.entity.OauthUserInfo;
import com.elvavik.android.utils.PreferenceUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeOauthAccountPreference {
	public static final String SINA_WEIBO = "sina";
	public static final String QQZON = "qzon";

	public static final void updateAccount(Context context, SHARE_MEDIA media,
			OauthUserInfo user) {

		OauthUserInfo oldInfo = SocializeOauthAccountPreference.getAccount(
				context, media);
		// Merging keeps the earlier name, image or expiry when the new login leaves any of them
		// null.
		if (oldInfo != null && oldInfo.uid.equals(user.uid)) {
			if (user.screen_name != null) {
				oldInfo.screen_name = user.screen_name;
			}
			if (user.profile_img_url != null) {
				oldInfo.profile_img_url = user.profile_img_url;
			}
			if (user.expires_in != null) {
				oldInfo.expires_in = user.expires_in;
			}
			// The token is copied even when null, unlike the fields above.
			oldInfo.access_token = user.access_token;
			// same account: store the merged info
			user = oldInfo;
		}
		String json = new Gson().toJson(user);
		PreferenceUtil.getInstance(context).putString(getKey(media), json);
	}

	public static final OauthUserInfo getAccount(Context context,
			SHARE_MEDIA media) {
		String json = PreferenceUtil.getInstance(context).getString(
				getKey(media), "");
		return new Gson().fromJson(json, OauthUserInfo.class);
	}

	/**
	 * Any platform other than SINA or QZONE maps to the empty key, so such platforms all share one
	 * preference entry.
	 */
	private static String getKey(SHARE_MEDIA media) {
		String key = "";
		if (media == SHARE_MEDIA.SINA) {
			key = SINA_WEIBO;
		} else if (media == SHARE_MEDIA.QZONE) {
			key = QQZON;
		}
		return key;
	}
}
