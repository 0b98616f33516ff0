/*
 * Plain holder for OAuth login results: token, expiry, user id, screen name and avatar URL, all
 * stored as strings.
 */
package com.elvavik.android.share.entity;

public class OauthUserInfo {
	public String access_token;
	public String profile_img_url;
	public String screen_name;
	public String expires_in;
	public String uid;
}
