/*
 * Defines the action strings for cache, favourite, play-state and playback-progress events, and
 * sends and receives them through LocalBroadcastManager, so the intents stay inside this app's
 * process. Senders call a notify method, which builds an intent for one action, attaches that
 * event's extras under fixed keys and broadcasts it. Listeners pass the actions they care about to
 * registBroadcastReceiver and must later call unregistBroadcastReceiver with the same receiver.
 * Receivers have to read each extra with the type it was stored as.
 */
package com.elvavik.android.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elvavik.android.service.TTFMService;

public class BroadcastController {
	/**
	 * Every action is prefixed with this package name to keep it unique, e.g.
	 * "com.elvavik.android.controller.CACHE_STOP".
	 */
	private static final String PKG_NAME = BroadcastController.class.getPackage().getName();

	/**
	 * 频道缓存完成
	 */
	public static final String EVENT_CACHE_CHANNEL_FINISHED = PKG_NAME + ".CACHE_CHANNEL_FINISHED";

	/**
	 * 歌曲缓存完成
	 */
	public static final String EVENT_CACHE_SONG_FINISHED = PKG_NAME + ".CACHE_SONG_FINISHED";

	/**
	 * 当前已缓存数据数量变化
	 */
	public static final String EVENT_CACHE_NUM_CHANGED = PKG_NAME + ".CACHE_NUM_CHANGED";

	/**
	 * 频道已下载列表状态变化
	 */
	public static final String EVENT_CACHE_STATE_CHANGED = PKG_NAME + ".CACHE_STATE_CHANGED";

	/**
	 * 缓存管理器被恢复
	 */
	public static final String EVENT_CACHE_MANAGER_RESUMED = PKG_NAME + ".CACHE_MANAGER_RESUMED";
	
	/**
	 * 离线下载管理器停止缓存
	 */
	public static final String EVENT_CACHE_STOP = PKG_NAME + ".CACHE_STOP";
	
	/**
	 * 离线下载管理器开始缓存
	 */
	public static final String EVENT_CACHE_START = PKG_NAME + ".CACHE_START";

	/**
	 * Favourite-channel list refresh, carrying "isSuccess" as a boolean.
	 */
	public static final String EVENT_FAVCHANNEL_LIST_UPDATED = PKG_NAME + ".FAVCHANNEL_LIST_UPDATED";

	public static final String EVENT_SUBJECT_COLLECT_STATE_CHANGED = PKG_NAME + ".SUBJECT_COLLECT_STATE_CHANGED";

	/**
	 * Favourite-song list refresh, sent by notifyFavSongListUpdated with an "isSuccess" boolean.
	 */
	public static final String EVENT_FAVSONG_LIST_UPDATED = PKG_NAME + ".FAV_SONG_LIST_UPDATED";

	public static final String EVENT_FAVSONG_COLLECT_SUCCESS = PKG_NAME + ".FAV_SONG_COLLECT_SUCCESS";

	public static final String EVENT_FAVSONG_UNCOLLECT_SUCCESS = PKG_NAME + ".FAVSONG_UNCOLLECT_SUCCESS";

	public static final String EVENT_FAVSONG_CONTROL_FAILED = PKG_NAME + ".FAVSONG_CONTROL_FAILED";

	/**
	 * Carries "isPlaying" as a boolean.
	 */
	public static final String EVENT_PLAYSTATE_CHANGE = PKG_NAME + ".PLAYSTATE_CHANGE";

	public static final String EVENT_SONG_PLAY_HISTORY_CHANGED = PKG_NAME + ".SONG_PLAY_HISTORY_CHANGED";
	
	/**
	 * These five actions report the playback stages of a TTFMService.FAKE_PLAY_TYPE source; each
	 * carries "type" and "url", and some add more extras.
	 */
	public static final String EVENT_FAKEPLAYER_ON_PREPARE = PKG_NAME + ".FAKEPLAYER_ON_PREPARE";
	public static final String EVENT_FAKEPLAYER_ON_START = PKG_NAME + ".FAKEPLAYER_ON_START";
	public static final String EVENT_FAKEPLAYER_ON_PAUSE = PKG_NAME + ".FAKEPLAYER_ON_PAUSE";
	public static final String EVENT_FAKEPLAYER_ON_ERROR = PKG_NAME + ".FAKEPLAYER_ON_ERROR";
	public static final String EVENT_FAKEPLAYER_ON_COMPLETE = PKG_NAME + ".FAKEPLAYER_ON_COMPLETE";

	/**
	 * A null receiver makes this a no-op. Each string in actions is added to a single
	 * IntentFilter, so one receiver gets every listed action.
	 */
	public static void registBroadcastReceiver(Context context, String[] actions, BroadcastReceiver receiver) {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			// Registration goes to the local manager only, so this receiver never gets system-wide
			// broadcasts sent with Context.sendBroadcast.
			LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		}
	}

	/**
	 * Removes the receiver from every action it was registered for; a null receiver is ignored.
	 */
	public static void unregistBroadcastReceiver(Context context, BroadcastReceiver receiver) {
		if (receiver != null) {
			// Any exception from unregistering is swallowed, so calling this more than once for
			// the same receiver does not propagate an error.
			try {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * "channelId" is stored as an int, so receivers read it with getIntExtra.
	 */
	public static void notifyCachedNumChanged(Context context, int channelId) {
		Intent intent = new Intent(EVENT_CACHE_NUM_CHANGED);
		intent.putExtra("channelId", channelId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyCachedStateChanged(Context context, int channelId) {
		Intent intent = new Intent(EVENT_CACHE_STATE_CHANGED);
		intent.putExtra("channelId", channelId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyFavSongListUpdated(Context context, boolean isSuccess) {
		Intent intent = new Intent(EVENT_FAVSONG_LIST_UPDATED);
		intent.putExtra("isSuccess", isSuccess);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * musicId is a long, so receivers must read "musicId" with getLongExtra; reading it as an int
	 * gives the default value.
	 */
	public static void notifyCacheSongFinished(Context context, long musicId) {
		Intent intent = new Intent(EVENT_CACHE_SONG_FINISHED);
		intent.putExtra("musicId", musicId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyCacheChannelFinished(Context context, int channelId) {
		Intent intent = new Intent(EVENT_CACHE_CHANNEL_FINISHED);
		intent.putExtra("channelId", channelId);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyCacheManagerResumed(Context context) {
		Intent intent = new Intent(EVENT_CACHE_MANAGER_RESUMED);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyPlayStateChanged(Context context, boolean isPlaying) {
		Intent intent = new Intent(EVENT_PLAYSTATE_CHANGE);
		intent.putExtra("isPlaying", isPlaying);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyFavChannelListUpdated(Context context, boolean isSuccess) {
		Intent intent = new Intent(EVENT_FAVCHANNEL_LIST_UPDATED);
		intent.putExtra("isSuccess", isSuccess);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Sends both the channel id and whether it is now collected, so one action covers collecting
	 * and uncollecting.
	 */
	public static void notifySubjectCollectStateChanged(Context context, int channelId, boolean isCollect) {
		Intent intent = new Intent(EVENT_SUBJECT_COLLECT_STATE_CHANGED);
		intent.putExtra("channelId", channelId);
		intent.putExtra("isCollect", isCollect);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Start and stop events carry no extras; the action alone is the signal.
	 */
	public static void notifyCacheManagerStop(Context context){
		Intent intent = new Intent(EVENT_CACHE_STOP);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyCacheManagerStart(Context context){
		Intent intent = new Intent(EVENT_CACHE_START);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Carries no extras; receivers reload the history themselves.
	 */
	public static void notifySongPlayHistoryChanged(Context context){
		Intent intent = new Intent(EVENT_SONG_PLAY_HISTORY_CHANGED);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyFakePlayerOnPrepare(Context context, TTFMService.FAKE_PLAY_TYPE type,String url,int duration) {
		Intent intent = new Intent(EVENT_FAKEPLAYER_ON_PREPARE);
		intent.putExtra("duration", duration);
		// The enum goes in as a Serializable extra, so receivers get it back with
		// getSerializableExtra and a cast to FAKE_PLAY_TYPE.
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyFakePlayerOnStart(Context context, TTFMService.FAKE_PLAY_TYPE type,String url) {
		Intent intent = new Intent(EVENT_FAKEPLAYER_ON_START);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyFakePlayerOnPause(Context context, TTFMService.FAKE_PLAY_TYPE type,String url){
		Intent intent = new Intent(EVENT_FAKEPLAYER_ON_PAUSE);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * what and extra are passed through unchanged as int extras under the same names.
	 */
	public static void notifyFakePlayerOnError(Context context,TTFMService.FAKE_PLAY_TYPE type,String url ,int what, int extra){
		Intent intent = new Intent(EVENT_FAKEPLAYER_ON_ERROR);
		intent.putExtra("what", what);
		intent.putExtra("extra", extra);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public static void notifyFakePlayerOnComplete(Context context,TTFMService.FAKE_PLAY_TYPE type,String url){
		Intent intent = new Intent(EVENT_FAKEPLAYER_ON_COMPLETE);
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
