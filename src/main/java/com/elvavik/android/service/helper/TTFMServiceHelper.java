/*
 * Gives the app one static entry point to TTFMService for playback, lyrics, singer images, fake
 * playback, the favourite-song cache and audio effects. Once the shared ServiceConnection has set
 * bound, calls go straight to the service object. When unbound, a method does one of four things:
 * it does nothing, returns a default (0, false or null), reads the static TTFMService.PlayState,
 * or sends an intent action with startService so the service handles the request as it starts.
 * Audio-effect settings always travel as intents. Init must run, and the connection must complete,
 * before direct calls have any effect.
 */
package com.elvavik.android.service.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.elvavik.android.GlobalStatic.FakeContinueMode;
import com.elvavik.android.controller.LyricsController;
import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.service.TTFMService;

import java.util.Calendar;

public class TTFMServiceHelper {
	/**
	 * A single instance shared by bindService and unbindService; unbinding only works with the
	 * same object that was bound.
	 */
	private static ServiceConnection connection;
	private static boolean bound = false;
	private static Intent serviceIntent;
	private static TTFMService ttfmService;

	public interface OnBindNotify {
		void onBind();
        void unBind();
	}

	private static OnBindNotify bindListener;

	/**
	 * Binds on every call, unlike DownloadServiceHelper. The intent is created once and reused,
	 * and each call replaces the listener. A null context returns without touching any state.
	 */
	public static void Init(Context ctx, OnBindNotify listener) {
        if(ctx == null){
            return;
        }
		if (serviceIntent == null) {
			serviceIntent = new Intent(ctx, TTFMService.class);
		}
		ctx.startService(serviceIntent);
		ctx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		bindListener = listener;
	}
    
    /**
     * True only between onServiceConnected and either onServiceDisconnected or Release, not merely
     * after Init.
     */
    public static boolean isBound(){
        return bound;
    }

    /**
     * unbindService throws IllegalArgumentException for a connection it does not know; catching it
     * still lets bound be reset. serviceIntent is kept for the next Init.
     */
    public static void Release(Context ctx, boolean bStopService) {
        if(ctx == null){
            return;
        }
        if(TTFMServiceHelper.connection != null && bound) {
            try {
                ctx.unbindService(TTFMServiceHelper.connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            bound = false;
        }
        if(!bStopService) {
		    ctx.stopService(serviceIntent);
        }
	}

	static {
		connection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The binder must be a TTFMService.TTFMBinder, or this cast throws
				// ClassCastException.
				ttfmService = ((TTFMService.TTFMBinder) service).getService();
				bound = true;
				if (bindListener != null)
					bindListener.onBind();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// ttfmService keeps its stale reference, but the bound checks stop any further
				// direct calls.
				bound = false;
                if (bindListener != null)
                    bindListener.unBind();
			}
		};
	}

	/*********************************************************************************
	 * 通用相关
	 ***********************************************************************************/
	public static boolean isRunning() {
	    // Reports false while unbound instead of asking the service.
	    return bound ? ttfmService.isRunning() : false;
	}

    /**
     * 必须在bindState = true 之后调用
     * @param isRunning
     */
    public static void setRunning(boolean isRunning) {
        if(bound)
            ttfmService.setRunning(isRunning);
    }

	public static void setMainPlayerStateListener(TTFMService.PlayerStateListener listener){
		if(bound){
			ttfmService.setPlayerStateListener(listener);
		}
	}
	
	public static void setNoWifiPlayListener(TTFMService.NoWifiPlayListener listener){
		if(bound){
			ttfmService.setNoWifiPlayListener(listener);
		}
	}
	
	/**
	 * When unbound, the request is sent as an intent action, so the service starts and plays on
	 * its own; when bound, the call is direct. Several methods below use this same split.
	 */
	public static void playFavSong(Context ctx) {
		if (!bound) {
			sendAction(ctx, "com.ttfm.service.action.playfavsong");
		} else {
			ttfmService.playFavSong();
		}
	}
	
	public static void playChannel(ChannelEntity channelInfo) {
		if(bound)
			ttfmService.PlayChannelWithPluginWeatherCast(channelInfo);
	}
	
	public static void playNJChannelCache(ChannelEntity channelInfo){
		if(bound){
			ttfmService.playNJChannelCache(channelInfo);
		}
	}
	
	/**
	 * 恢复播放上次播放频道以及进度
	 * 
	 * @param song
	 * @param mode
	 */
	public static void resumeChannel(TTFMSongEntity song, int mode) {
		if (bound)
			ttfmService.resumeChannel(song, mode);
	}
	
	public static void playTTFMSong(TTFMSongEntity song) {
		if(bound)
			ttfmService.playTTFMSong(song);
	}
	
	public static void playNext(){
		if(bound)
			ttfmService.next(true);
	}
	
	public static void zanCurMusic(){
		if(bound)
			ttfmService.zanCurMusic();
	}
	
	public static void hateCurMusic(){
		if(bound)
			ttfmService.hateCurMusic();
	}

	public static void playSingleSong(TTPodSongEntity sfse) {
		if (bound)
			ttfmService.playSingleSong(sfse);
	}
	
	public static void playSingleSong(Context ctx, long musicId, int channelId) {
		if (!bound) {
			Bundle b = new Bundle();
			b.putLong("musicId", musicId);
			b.putInt("channelId", channelId);
			// The extra keys "musicId" and "channelId" must match the names the service reads from
			// the intent.
			sendAction(ctx, "com.ttfm.service.action.playsinglesong", b);
		} else {
			ttfmService.playSingleSong(musicId, channelId);
		}
	}

	public static TTFMSongEntity getCurPlaySong() {
		// While unbound, the answer comes from the static PlayState, so it stays available without
		// a binding.
		return bound ? ttfmService.getCurSongEntity() : TTFMService.PlayState.getCurPlaySong();
	}

	public static ChannelEntity getCurChannel() {
		return bound ? ttfmService.getCurChannel() : TTFMService.PlayState.getCurPlayChannel();
	}

	public static void pause() {
		if (bound)
			ttfmService.pause();
	}

	public static void resume() {
		if (bound)
			ttfmService.resume();
	}

	/**
	 * 拖动到pos处继续播放
	 * 
	 * @param pos
	 */
	public static void seek(int pos) {
		if (bound)
			ttfmService.seek(pos);
	}

	public static void toggle() {
		if (bound)
			ttfmService.toggle();
	}

	public static boolean isMainPlaying() {
		return bound ? ttfmService.isMainPlayerPlaying() : TTFMService.PlayState.isMainPlaying();
	}

	public static int getDuration() {
		// Returns 0 while unbound, which callers cannot tell apart from a real zero duration.
		return bound ? ttfmService.getDuration() : 0;
	}

	public static int getCurrentPosition() {
		return bound ? ttfmService.getCurrentPosition() : 0;
	}

	public static float getBufferingPercent() {
		return bound ? ttfmService.getBufferPercent() : 0;
	}

	public static boolean isPlayingAudioComponent() {
		return TTFMService.PlayState.isPlayingAudioComponent();
	}

	/*********************************************************************************
	 * 歌词下载
	 ***********************************************************************************/
	
	public static void setLyricsDownloadListener(
			LyricsController.LyricsDownloadStateListener listener) {
		if (bound)
			ttfmService.setLyricsDownloadListener(listener);
	}

	public static void downloadLyricsAsync(TTFMSongEntity song) {
		if (bound)
			ttfmService.downloadLyricAsync(song);
	}
	
	/*********************************************************************************
	 * 歌手图片下载
	 ***********************************************************************************/
	
	public static void setSingerImgDownloadListener(
			SingerImgController.SingerImgDownloadStateListener listener) {
		if (bound)
			ttfmService.setSingerImgDownloadListener(listener);
	}

	public static void downloadSingerImgAsync(TTFMSongEntity song) {
		if (bound)
			ttfmService.downloadSingerImgAsync(song);
	}
	
	public static void getSingerImgAsync(boolean download) {
		if (bound)
			ttfmService.getSingerImgAsync(download);
	}
	
	public static void getLyricAsync(boolean download) {
		if (bound)
			ttfmService.getLyricAsync(download);
	}

	// 是否正在获取下一首音乐
	public static boolean isGettingNextSong() {
		return bound ? ttfmService.isPreparing() : false;
	}

	/**
	 * 在默认频道中点击下一曲
	 */
	public static void playSelectMusicFromDefaultChannel(
			ChannelEntity mChannelEntity, long musicId, long skipBeginTime) {
		if (bound)
			ttfmService.playChannelFromWithPluginWeatherCast(mChannelEntity,
					musicId, skipBeginTime);
	}

	public static boolean playSelectMusicFromNJChannelCache(
			ChannelEntity mChannelEntity, NJCacheItem item) {
		// Returns false while unbound, so callers get the same answer for "not attempted" as for a
		// refused request.
		if (!bound)
			return false;
		return ttfmService.playNJChannelCacheFrom(mChannelEntity, item);
	}

	public static void playSelectMusicFromFavChannel(FavSongEntity info) {
		if (bound)
			ttfmService.playFavChannelFrom(info);
	}

	public static void playSelectMusicFromHistoryChannel(Context ctx,
			TTFMSongEntity entity) {
		// A null entity is ignored on both paths; nothing is sent.
		if (entity != null) {
			if (!bound) {
				Bundle b = new Bundle();
				b.putInt("channelId", entity.getChannelID());
				b.putLong("musicId", entity.getMusicID());
				b.putString("musicUrl", entity.getURL());
				// The channel, music id and URL are copied into extras because the entity itself
				// is not passed to the service.
				sendAction(ctx, "com.ttfm.service.action.playhistory", b);
			} else {
				ttfmService.playHistoryChannelFrom(entity.getChannelID(),
						entity.getMusicID(), entity.getURL());
			}
		}
	}

	// 是否正在播放收藏频道/私人频道/历史播放频道
	public static boolean isPlayingFavSongChannel() {
		return bound ? ttfmService.isPlayingFavSongChannel() : TTFMService.PlayState.isPlayingFavChannel();
	}
	
	public static boolean isPlayingCustomChannel(){
		return bound ? ttfmService.isPlayingCustomChannel() : TTFMService.PlayState.isPlayingCustomChannel();
	}

	public static boolean isPlayingChannelTrySound() {
		return bound ? ttfmService.isPlayingChannelTrySound(): TTFMService.PlayState.isPlayingChannelTrySound();
	}
	
	public static void stop() {
		if(bound)
			ttfmService.stopAndEmptyPlayState();
	}
	
	public static void continuePlay(){
		if(bound)
			ttfmService.countinue();
	}

	// send intent to service
	public static void sendAction(Context ctx, String action) {
		// An explicit intent naming TTFMService; startService creates the service if needed and
		// delivers the action.
		Intent i = new Intent(ctx, TTFMService.class);
		i.setAction(action);
		ctx.startService(i);
	}

	public static void sendAction(Context ctx, String action, Bundle b) {
		Intent i = new Intent(ctx, TTFMService.class);
		i.setAction(action);
		// Copies the bundle's entries into the intent's extras.
		i.putExtras(b);
		ctx.startService(i);
	}

	public static void playWethercastTest(Context context, int areaId){
		if(!bound){
			Bundle b = new Bundle();
			b.putInt("AreaID", areaId);
			sendAction(context, "com.ttfm.action.plugin.weather.playtest", b);
		}else{
			ttfmService.playWethercast(areaId, FakeContinueMode.fcmContinueIfPlaying);
		}
	}
	

	public static void playAlarmTest(Context context){
		Calendar c = Calendar.getInstance();
	    // The hour is read from the local calendar in 24-hour form, so 14:30 gives 14, which is
	    // sent as "Clock" or passed directly.
	    int hour = c.get(Calendar.HOUR_OF_DAY);
		if(!bound){
			Bundle b = new Bundle();
			b.putInt("Clock", hour);
			sendAction(context, "com.ttfm.action.plugin.alarm.playtest", b);
		}else{	
			ttfmService.playAlarm(hour , FakeContinueMode.fcmContinueIfPlaying);
		}
	}
	
	public static boolean isFakePlaying(){
		return bound ? ttfmService.isFakePlaying() : TTFMService.PlayState.isPlayingFake();
	}
	

	/**
	 * A synchronized static method locks the TTFMServiceHelper class, so the synchronized methods
	 * exclude one another but not the unsynchronized ones.
	 */
	public synchronized static void playChannelTrySound(String url){
		if(bound)
			ttfmService.playChannelTrySound(url);
	}
	
	public synchronized static void playSearchTrySound(Context ctx, String url){
		if(bound)
			ttfmService.playSearchTrySound(url);
	}
	
	public synchronized static String getFakePlayPath(){
		// Reads a static on TTFMService, so it works with or without a binding.
		return TTFMService.getFakePlayPath();
	}
	
	public synchronized static TTFMService.FAKE_PLAY_TYPE getFakePlayType(){
		return TTFMService.getFakePlayType();
	}
	
	public static void stopFake(Context context){
		if (!bound) {
			// Same split as playFavSong: an intent while unbound, a direct call while bound.
			sendAction(context, "com.ttfm.service.action.stopfake");
		} else {
			ttfmService.stopFake();
		}
	}
	
	public static int getFakeDuration(){
		return bound ? ttfmService.getFakeDuration() : 0;
	}
	
	public static int getFakeCurPosition(){
		return bound ? ttfmService.getFakeCurPosition() : 0;
	}
	
	public static void setFakePlayerStateListener(TTFMService.FakePlayerStateListener listener){
		if(bound){
			ttfmService.setFakePlayerStateListener(listener);
		}
	}
	
	public static void turnOnFavSongCache(Context ctx){
		if (!bound) {
			sendAction(ctx, "com.ttfm.service.action.turnOnFavsongCache");
		} else {
			ttfmService.turnOnFavSongCache();
		}
	}

	/**
	 * When bound, the service also gets a false second argument; the intent carries only
	 * "isLogout".
	 */
	public static void turnOffFavSongCache(Context ctx, boolean isLogout){
		if (!bound) {
			Bundle b = new Bundle();
			b.putBoolean("isLogout", isLogout);
			sendAction(ctx, "com.ttfm.service.action.turnOffFavsongCache", b);
		} else {
			ttfmService.turnOffFavSongCache(isLogout ,false);
		}
	}
	
	public static void deleteFavSongCache(Context ctx){
		if(!bound){
			sendAction(ctx, "com.ttfm.service.action.deleteFavsongCache");	
		}else{
			ttfmService.deleteFavSongCache();
		}
	}
	
	public static void updateFavSongCache(Context ctx){
		if(!bound){
			sendAction(ctx, "com.ttfm.service.action.updateFavsongCache");	
		}else{
			ttfmService.updateFavSongCache();
		}
	}
	
	public static void playHistoryChannel(Context ctx){
		if (!bound) {
			sendAction(ctx, "com.ttfm.service.action.playhistory");
		} else {
			// When bound, playHitorySong runs directly; when unbound, the playhistory action goes
			// without extras, unlike playSelectMusicFromHistoryChannel.
			ttfmService.playHitorySong();
		}
	}

	public static TTFMSongEntity getLastPlaySong(){
		// Reads only the static PlayState, even when bound.
		return TTFMService.PlayState.getLastPlaySong();
	}
	
	public static void resumeMainPlay(Context context){
		// Always sent as an intent, even when bound, so it also starts the service if it is not
		// running.
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.resume");
	}
	
	/**
	 * This and each effect method below always use an intent and never the bound service. The
	 * value is passed under the key that the matching action expects.
	 */
	public static void setEqualizerEnabled(Context context ,boolean enable){
		Bundle b = new Bundle();
		b.putBoolean("enable", enable);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.enable.equalizer", b);
	}
	
	public static void setEqualizer(Context context , TTEqualizer.Settings settings){
		// A null settings object sends nothing. Otherwise Gson turns it into a JSON string under
		// "eq_params", so the Settings object itself never needs to go into the Bundle.
		if(settings != null){
			Bundle b = new Bundle();
			Gson gson = new Gson();
			b.putString("eq_params", gson.toJson(settings));
			TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.set.equalizer", b);
		}
	}
	
	public static void setBassBoostEnabled(Context context ,boolean enable){
		Bundle b = new Bundle();
		b.putBoolean("enable", enable);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.enable.bassbost", b);
	}
	
	public static void setBassBoost(Context context , int strength){
		Bundle b = new Bundle();
		b.putInt("strength", strength);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.set.bassboost", b);	
	}

	public static void setBoostLimitEnabled(Context context ,boolean enable){
		Bundle b = new Bundle();
		b.putBoolean("enable", enable);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.enable.boostlimit", b);
	}
	
	public static void setTrebleBoostEnabled(Context context , boolean enable){
		Bundle b = new Bundle();
		b.putBoolean("enable", enable);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.enable.trebleboost", b);
	}
	
	public static void setTrebleBoost(Context context , int strength){
		Bundle b = new Bundle();
		b.putInt("strength", strength);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.set.trebleboost", b);	
	}
	
	public static void setVirtualizerEnabled(Context context ,boolean enable){
		Bundle b = new Bundle();
		b.putBoolean("enable", enable);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.enable.virtualizer", b);
	}
	
	public static void setVirtualizer(Context context , int strength){
		Bundle b = new Bundle();
		b.putInt("strength", strength);
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.set.virtualizer", b);
	}
	
	public static void setChannelBalance(Context context , float channelBalance){
		Bundle b = new Bundle();
		b.putFloat("balance", channelBalance);
		// The balance is sent as a float under "balance".
		TTFMServiceHelper.sendAction(context, "com.ttfm.service.action.set.channelbalance", b);
	}
	
	public static TTFMService.PlayerStateListener getMainPlayerStateListener(){
		// Returns null while unbound, which is the same answer as when no listener is set.
		return bound ? ttfmService.getCurPlayStateListener() : null;
	}
	
	public static TTFMService.NoWifiPlayListener getNoWifiPlayStateListener(){
		return bound ? ttfmService.getCurNoWifiPlayListener() : null;
	}
	
	public static TTFMService.FakePlayerStateListener getFakePlayerStateListener(){
		return bound ? ttfmService.getFakePlayerStateListener() : null;
	}

}
