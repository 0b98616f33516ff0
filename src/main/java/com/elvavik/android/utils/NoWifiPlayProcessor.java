/*
 * Gates each playback request behind a mobile-data check: when the app is not in offline mode and
 * the device counts as on a mobile network, a play method either plays directly or shows a confirm
 * dialog. The dialog's submit handler stores permission in AppSettingPreference and then calls the
 * matching TTFMServiceHelper method. All methods share that one permission flag, so a single
 * approval lets later requests play without a prompt until startApp or a long background stay
 * clears it. The channel-based paths also check for cached songs first, and those play without a
 * prompt.
 */
package com.elvavik.android.utils;

import android.app.Activity;
import android.content.Context;

import com.elvavik.android.R;
import com.elvavik.android.db.AppSettingPreference;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMUtils.AlertStateListener;
import com.elvavik.android.view.CustomDialog;

public class NoWifiPlayProcessor {

    /**
     * Time in milliseconds when the app last went to the background; zero means no background
     * period is pending, and turnInForeground sets it back to zero after clearing the permission.
     */
    private static long backgroundTime = 0;
    /**
     * 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
     */
    private final static long BACKGROUND_TIMEOUT = 30 * 60 * 1000; // 30分钟的时间 30 * 60 * 1000
    /**
     * Last dialog shown by playNext, playNext_native or playTTFMSong_native; those methods dismiss
     * it before showing another, so repeated requests do not stack prompts.
     */
    private static CustomDialog  noWifiDialog;
    
    /**
     * A null channel is ignored. Cached songs for the channel are checked before permission, so a
     * channel with cached songs plays without a prompt even if mobile play was never allowed.
     */
    public static void playChannel(Activity activity, final ChannelEntity channel){
    	if(channel != null){
    		int channelId = channel.getChannelId();
    		if( !OfflinePreference.isOfflineMode()&& isMobileNetwork(activity)){
    			if(CacheManager.getInstance().getCachedNum(channelId) > 0){
    				// Marks the channel to play from cache, then falls through to the direct play
    				// call below.
    				channel.setPlayingCache(true);
    			}
    			else if(channel.isPlayingCache() || !AppSettingPreference.isAllowPlayInNoWifi()){
    				// Reached with no cached songs when the channel was playing cache or
    				// permission is missing; e.g. cache count 0, isPlayingCache true and
    				// permission already granted still prompts, because playback would move from
    				// cache to mobile data.
    				channel.setPlayingCache(false);
    				TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
    		    		public void onSubmit(){
    		    			AppSettingPreference.setAllowPlayInNoWifi(true);
    		    			// The channel is captured as final, so the deferred play uses the same
    		    			// object whose cache flag was just cleared.
    		    			TTFMServiceHelper.playChannel(channel);
    		    		}
    		    		// Cancel leaves permission unset and plays nothing.
    		    		public void onCancel(){
    		    		}
    		    	});
    	    		// Skips the direct play; playback now happens only from onSubmit.
    	    		return;
    			}
    		}
    		TTFMServiceHelper.playChannel(channel);
    	}
    }
    
    public static void playFavSong(final Activity activity){
    	// There is no cache check here: only offline mode, a non-mobile network or stored
    	// permission skips the prompt.
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playFavSong(activity);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playFavSong(activity);
    }
    
    /**
     * skipBeginTime is passed through unchanged to the service, both on the direct path and after
     * approval.
     */
    public static void playSelectMusicFromDefaultChannel(final Activity activity, final ChannelEntity channel, final long musicId, final long skipBeginTime){
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playSelectMusicFromDefaultChannel(channel, musicId, skipBeginTime);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playSelectMusicFromDefaultChannel(channel, musicId, skipBeginTime);
    }
    
    public static void playSelectMusicFromFavSongChannel(final Activity activity, final FavSongEntity favSong){
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playSelectMusicFromFavChannel(favSong);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playSelectMusicFromFavChannel(favSong);
    }
    
    public static void playSelectMusicFromHistoryChannel(final Activity activity , final TTFMSongEntity song) {
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playSelectMusicFromHistoryChannel(activity, song);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playSelectMusicFromHistoryChannel(activity, song);
    }
    
    public static void playSingleSong(final Activity activity, final long songId, final int channelId){
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playSingleSong(activity,songId, channelId);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playSingleSong(activity,songId, channelId);
    }
    
	/**
	 * Dismisses any earlier prompt first, even when no new one is needed. Works on the service's
	 * current channel and does nothing when there is none.
	 */
	public static void playNext(final Activity activity ){
		if (noWifiDialog !=null ) {
			noWifiDialog.dismiss();
		}
    		ChannelEntity channel = TTFMServiceHelper.getCurChannel();
        	if(null != channel){
        		int channelId = channel.getChannelId();
        		if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) ){
        			if(CacheManager.getInstance().getCachedNum(channelId) > 0){
        				channel.setPlayingCache(true);
        			}
        			else if(channel.isPlayingCache() || !AppSettingPreference.isAllowPlayInNoWifi()){
        				channel.setPlayingCache(false);
        				noWifiDialog =TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
        		    		public void onSubmit(){
        		    			AppSettingPreference.setAllowPlayInNoWifi(true);
        		    			TTFMServiceHelper.playNext();
        		    		}
        		    		public void onCancel(){
        		    		}
        		    	});
        	    		return;
        			}
        		}
        		TTFMServiceHelper.playNext();
        	}
    }
	/**
	 * Same checks as playNext but on a channel the caller supplies, and it never plays directly:
	 * true means a prompt was shown and playback waits for onSubmit; false means the caller must
	 * start playback itself.
	 */
	public static boolean playNext_native(final Activity activity , ChannelEntity channel){
		if (noWifiDialog !=null ) {
			noWifiDialog.dismiss();
		}
		boolean result = false ;
		if(null != channel){
    		int channelId = channel.getChannelId();
    		if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) ){
    			if(CacheManager.getInstance().getCachedNum(channelId) > 0){
    				channel.setPlayingCache(true);
    			}
    			else if(channel.isPlayingCache() || !AppSettingPreference.isAllowPlayInNoWifi()){
    				channel.setPlayingCache(false);
    				noWifiDialog = TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
    		    		public void onSubmit(){
    		    			AppSettingPreference.setAllowPlayInNoWifi(true);
    		    			TTFMServiceHelper.playNext();
    		    		}
    		    		public void onCancel(){
    		    		}
    		    	});
    	    		result = true;
    			}
    		}
    	}
		return result;
    }
    
    public static void playSelectMusicFromNJChannel(final Activity activity, final ChannelEntity channel, final long musicId){
    	// A skip time of 0 starts the song from its beginning.
    	playSelectMusicFromDefaultChannel(activity, channel, musicId, 0);
    }

    /**
     * There is no cache check even though the item comes from the cache; the permission rule alone
     * decides.
     */
    public static void playSelectMusicFromNJChannelCache(final Activity activity, final ChannelEntity channel, final NJCacheItem item){
    	if( !OfflinePreference.isOfflineMode() && isMobileNetwork(activity) && !AppSettingPreference.isAllowPlayInNoWifi()){
			TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
	    		public void onSubmit(){
	    			AppSettingPreference.setAllowPlayInNoWifi(true);
	    			TTFMServiceHelper.playSelectMusicFromNJChannelCache(channel, item);
	    		}
	    		public void onCancel(){
	    		}
	    	});
    		return;
		}
    	TTFMServiceHelper.playSelectMusicFromNJChannelCache(channel, item);
    }

	/**
	 * Returns true only when a prompt was shown on the current activity; the song then plays
	 * from onSubmit.
	 */
	public static boolean playTTFMSong_native(Context context, final TTFMSongEntity song){
		// The dialog needs an Activity, so the foreground one is taken from ActivityManager; with
		// none, false is returned and no prompt is shown.
		Activity activity = ActivityManager.getScreenManager().currentActivity();
		if( activity == null || OfflinePreference.isOfflineMode()
				|| !isMobileNetwork(context) || AppSettingPreference.isAllowPlayInNoWifi()){
			return false;
		}
		if (noWifiDialog !=null ) {
			noWifiDialog.dismiss();
		}
		noWifiDialog = TTFMUtils.alertUserForContinue(activity, activity.getString(R.string.alert_no_wifi_play_request), new AlertStateListener(){
    		public void onSubmit(){
    			AppSettingPreference.setAllowPlayInNoWifi(true);
    			TTFMServiceHelper.playTTFMSong(song);
    		}
    		public void onCancel(){
    		}
    	});
		return true;
	}

    /**
     * Call this when the app leaves the foreground; a later turnInForeground measures the gap from
     * this time.
     */
    public static void turnInBackground(){
    	backgroundTime = System.currentTimeMillis();
    	
    }
    
    public static void turnInForeground(){
    	// E.g. back after 31 minutes: 1,860,000 > 1,800,000, so permission is revoked and the next
    	// mobile play prompts again; after exactly 30 minutes it is kept.
    	if( backgroundTime!=0 && System.currentTimeMillis() - backgroundTime > BACKGROUND_TIMEOUT ){
    		 System.out.println("turnInForeground:" + backgroundTime);
    		AppSettingPreference.setAllowPlayInNoWifi(false);
    		backgroundTime = 0;
    	}
    }
    
    public static void startApp(){
    	// Revokes permission on each launch, so the first mobile play in a session asks again.
    	AppSettingPreference.setAllowPlayInNoWifi(false);
    }
    
    private static boolean isMobileNetwork(Context context){
    	String network = SystemUtil.getNetworkType(context);
    	if(network != "unknown" && network != "wifi")
    		return true;
    	else 
    		return false ;
    }
}
