/*
 * Extends Intent but adds only constants: integer request codes and action strings. Intent filters
 * match actions as exact strings, so senders and receivers should both use these constants rather
 * than literals. A single typo in either place silently stops delivery.
 */
package com.elvavik.android.GlobalStatic;

import android.content.Intent;

public class MyIntent extends Intent {

	/**
	 *登陆请求码
	 */
	public static final int LoginRequestCode = 20002;

	/**
	 *注册请求码
	 */
	public static final int RegisterRequestCode = 20002;

	/**
	 * This action, together with login, loginout and my_collect, is a short string with no package
	 * prefix. Most actions further down share the com.ttfm.android prefix instead.
	 */
	public static final String ACTION_REGISTER4OTHER = "register";

	public static final String ACTION_LOGIN = "login";

	/**
	 *主菜单登陆请求码
	 */
	public static final int MenuLoginRequestCode = 20003;

	public static final String ACTION_LOGINOUT = "loginout";

	/**
	 * 电台论坛添加歌曲的请求码
	 */
	public final static int ChannelBBSAddSongRequestCode = 20004;

	/**
	 * 电台论坛发歌的请求码
	 */
	public final static int ChannelBBSPostSongRequestCode = 20005;

	/**
	 * 电台论坛发话题的请求码
	 */
	public final static int ChannelBBSPostTextRequestCode = 20006;

	/**
	 * 电台话题回复的请求码,发贴
	 */
	public final static int ChannelBBSTopicReplyPostRequestCode = 20007;

	/**
	 * 电台话题回复的请求码,发评论
	 */
	public final static int ChannelBBSTopicReplyReplyRequestCode = 20008;

	/**
	 * Actions for channel navigation, forum refreshes, settings changes, shake, push and history
	 * events. A component filtering on one must register the identical string.
	 */
	public static final String ACTION_ToChannel = "com.ttfm.android.tochannel";

	public static final String ACTION_AddChannel = "com.ttfm.android.addchannel";

	public static final String ACTION_ChannelBBS_Topic_Delete = "com.ttfm.android.channelbbs_topic_delete";

	public static final String ACTION_ChannelBBS_Refresh = "com.ttfm.android.channelbbs_refresh";

	public static final String ACTION_ChannelBBS_Post_Refresh = "com.ttfm.android.channelbbs_post_refresh";

	/**
	 * This action uses an android. prefix rather than the com.ttfm.android prefix used by most
	 * actions here.
	 */
	public static final String ACTION_APP_EXIT = "android.app_exit";

	public static final String ACTION_Equalizer = "com.ttfm.android.equalizer_change";

	public static final String ACTION_TimeOutSetting = "com.ttfm.andorid.timeoutsetting_change";

	public static final String ACTION_SettingCacheSize = "com.ttfm.android.settingcachesize";

	public static final String ACTION_SQ_Change = "com.ttfm.android.sq_change";

	public static final String ACTION_shake_off = "com.ttfm.android.shake_off";

	public static final String ACTION_Shake_on = "com.ttfm.android.shake_on";

	public static final String ACTION_shake_play = "com.ttfm.android.shake_play";

	public static final String ACTION_Push_on = "com.ttfm.android.push_on";

	public static final String ACTION_Push_off = "com.ttfm.android.push_off";

	public static final String ACTION_PlayHistory_Empty = "com.ttfm.android.playhistory_empty";
	
	public static final String ACTION_MY_COLLECT = "my_collect";

	public static final String ACTION_Guide_Splash = "com.ttfm.android.Guide_Splash";
	public static final String ACTION_Guide_Setting = "com.ttfm.android.Guide_Setting";

}
