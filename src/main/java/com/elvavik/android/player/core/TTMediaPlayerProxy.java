/*
 * Adapts a native TTMediaPlayer to the IMediaPlayerProxy contract and routes audio effects to a
 * TTEffectHandle. palySong stops the current source and starts an asynchronous load. Native
 * notifications then drive playStatus and the buffering flag, and are forwarded to the single
 * OnStateChangeListener. Control calls also write playStatus directly, so the field holds
 * whichever update came last. After release, mediaPlayer is null, and every method that uses the
 * player does nothing or returns zero or false.
 */
package com.elvavik.android.player.core;

import android.content.Context;
import android.util.Log;

import com.lansabex.android.ttpod.media.audiofx.TTEffectHandle;
import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.lansabex.android.ttpod.media.player.MediaPlayerNotificationInfo;
import com.lansabex.android.ttpod.media.player.Normalizer;
import com.lansabex.android.ttpod.media.player.TTMediaPlayer;

public final class TTMediaPlayerProxy extends IMediaPlayerProxy {
    private static final String logTag = "MediaPlayerProxy";
    public static final int HUNDRED = 100;
    /**
     * Native library directory handed to the TTMediaPlayer constructor.
     */
    private static final String libPath = "/data/data/com.elvavik.android/lib";
    private TTMediaPlayer mediaPlayer;
    final private int waveSize = 512;
    /**
     * Scratch samples that getFreq fills from the player before normalizing them into the caller's
     * bins; reused by every getFreq call.
     */
    private short[] waveBuffer = new short[waveSize];
    /**
     * Set by notification 16, cleared by notifications 17 and 23 and by each source load.
     */
    private boolean buffering;
    /**
     * Starts as STOPPED, so pause before any song is loaded does nothing.
     */
    private PlayStatus playStatus = PlayStatus.STATUS_STOPPED;
    private OnStateChangeListener stateListener;
    
    /**
     * Assigned once in the constructor. Every effect setter and resetAudioEffect forward to it.
     */
    private volatile TTEffectHandle effectHandle = null;
    private TTEqualizer.Settings equalizerSettings = null;

    public interface OnMediaDurationUpdateListener {
        void onMediaDurationUpdated(int newDuration);
    }

    /**
     * createPlayer can read notifyListener, declared at the end of the class, because field
     * initializers run before the constructor body. The player therefore gets a non-null listener
     * from its first load.
     */
    public TTMediaPlayerProxy(Context c){
        this.mediaPlayer = createPlayer(libPath);
        effectHandle = new TTEffectHandle();
        effectHandle.reset();
    }

    /**
     * setDataSourceAsync returns before the media is ready, so readiness only arrives later as a
     * notification. Clearing buffering keeps a flag from the previous source from carrying over.
     */
    private void loadSource(String dataSource) throws Exception{
        if(null!=mediaPlayer){
            mediaPlayer.setDataSourceAsync(dataSource);
            this.buffering = false;
        }
    }
    
    /**
     * Same as loadSource, but the cache path is handed to the player before the asynchronous load
     * of the first argument starts.
     */
    private void loadSourceWithCache(String localPath, String cachePath) throws Exception{
        if(null!=mediaPlayer){
            mediaPlayer.setCacheFilePath(cachePath);
            mediaPlayer.setDataSourceAsync(localPath);
            this.buffering = false;
        }
    }

    @Override
    public void stop() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            this.playStatus = PlayStatus.STATUS_STOPPED;
        }
    }

    @Override
    public void palySong(String currentLocalFile) {
        // The previous source is stopped first. The status ends as IDLE, or ERROR with the listener
        // told if loading throws, and it only becomes PREPARED via notification 1.
        stop();
        try {
            loadSource(currentLocalFile);
        } catch (Exception e) {
            e.printStackTrace();
            this.playStatus = PlayStatus.STATUS_ERROR;
            // The listener receives 0, 0 and null here rather than native codes.
            if(null!=stateListener) stateListener.onError(0, 0, null);
            return;
        }
        this.playStatus = PlayStatus.STATUS_IDLE;
    }
    
    @Override
    public void palySong(String url, String currentCacheFile) {
        // Same sequence as the one-string palySong, loading url with currentCacheFile as the cache
        // path.
        stop();
        try {
            loadSourceWithCache(url, currentCacheFile);
        } catch (Exception e) {
            e.printStackTrace();
            this.playStatus = PlayStatus.STATUS_ERROR;
            if(null!=stateListener) stateListener.onError(0, 0, null);
            return;
        }
        this.playStatus = PlayStatus.STATUS_IDLE;
    }
    
    @Override
    public void pause() {
        // Only a PLAYING proxy is paused. From IDLE, PREPARED, PAUSED or STOPPED the call is
        // ignored.
        if (null != mediaPlayer && this.playStatus == PlayStatus.STATUS_PLAYING) {
            mediaPlayer.pause();
            this.playStatus = PlayStatus.STATUS_PAUSED;
        }
    }

    @Override
    public void start() {
        if(null!=mediaPlayer) {
            // The status becomes PLAYING immediately, before notification 2 reports the start.
            mediaPlayer.play();
            this.playStatus = PlayStatus.STATUS_PLAYING;
        }
    }

    @Override
    public void resume() {
        if (null != mediaPlayer) {
            // Sets PLAYING whatever the previous status was.
            mediaPlayer.resume();
            this.playStatus = PlayStatus.STATUS_PLAYING;
        }
    }

    @Override
    public PlayStatus getPlayStatus() {
        return this.playStatus;
    }

    @Override
    public int getPosition(){
        return null!=mediaPlayer? mediaPlayer.getPosition():0;
    }

    @Override
    public float getBufferPercent() {
        // Reports 0 until notification 1 has set PREPARED, and again once stop, completion or an
        // error has changed the status.
        return null!=mediaPlayer?((this.playStatus == PlayStatus.STATUS_PREPARED|| this.playStatus == PlayStatus.STATUS_PLAYING || this.playStatus == PlayStatus.STATUS_PAUSED)?  mediaPlayer.getBufferPercent():0):0;
    }

    @Override
    public void setPosition(int msec) {
        if (null != mediaPlayer) {
            int bufPercent = mediaPlayer.bufferedPercent();
            // The seek is applied only when the target lies inside the buffered part or the player
            // reports a negative percent. Example: bufPercent 40 and duration 200000 ms give
            // 80000, so a seek to 60000 proceeds and one to 90000 is dropped.
            if(bufPercent < 0 || (bufPercent *mediaPlayer.duration()/100 > msec)) {
                mediaPlayer.setPosition(msec);
            }
            // onSeekComplete fires even when the seek was skipped, reporting the unchanged
            // position.
            if(null!=stateListener){
                stateListener.onSeekComplete(mediaPlayer.getPosition());
            }
        }
    }

    @Override
    public void setPlayRange(int startPos, int endPos) {
        if(null != mediaPlayer) {
            mediaPlayer.setPlayRange(startPos, endPos);
        }
    }
    
    @Override
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener=listener;
    }
    

    private TTMediaPlayer createPlayer(String libPath) {
        TTMediaPlayer player = new TTMediaPlayer(null, libPath );
        player.setOnMediaPlayerNotifyEventListener(notifyListener);
        return player;
    }

    private void releasePlayer() {
        if (null != mediaPlayer) {
            // The listener is detached before release so that late native notifications no longer
            // reach this proxy.
            mediaPlayer.setOnMediaPlayerNotifyEventListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    
    @Override
    public void release() {
        releasePlayer();
        this.mediaPlayer = null;
    }
    
    @Override
    public boolean getFreq(int[] bins, int number) {
        // Evaluated left to right. The caller's array must hold number bins, then the player must
        // fill waveBuffer and return 0, then Normalizer must write number bins and return 0. Any
        // failing step yields false.
        return (null != mediaPlayer && bins.length >= number &&
                mediaPlayer.getCurFreq(waveBuffer, waveSize) == 0 &&
                Normalizer.normalizeFreqBin(bins, number, waveBuffer, waveSize) == 0);
    }

    @Override
    public boolean getWave(short[] waveform, int length) {
        // Writes length samples straight into the caller's array. Returns false if the array is
        // shorter or the player returns nonzero.
        return (null != mediaPlayer && waveform.length >= length &&
                mediaPlayer.getCurWave(waveform, length) == 0);
    }

    @Override
    public void setVolume(float left, float right) {
        if(null != mediaPlayer) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public int getDuration(){
        return null!=mediaPlayer? mediaPlayer.duration():0;
    }
    
    @Override
    public long getFileSize() {
        return null!=mediaPlayer? mediaPlayer.getFileSize():0;
    }
    
    @Override
    public void reset() {
    }

    @Override
    public void setEqualizerEnabled(boolean enable) {
        // Effect setters use effectHandle, not the player, so unlike player calls they are not
        // skipped after release.
        effectHandle.setEqualizerEnabled(enable);
    }

    @Override
    public void setEqualizer(TTEqualizer.Settings setting) {
        effectHandle.setEqualizer(setting);
    }

    @Override
    public void setBassBoostEnabled(boolean enable) {
        effectHandle.setBassBoostEnabled(enable);
    }

    @Override
    public void setBassBoost(int strength) {
        effectHandle.setBassBoost(strength);
    }

    @Override
    public void setBoostLimitEnabled(boolean enable) {
        effectHandle.setBoostLimitEnabled(enable);
    }

    @Override
    public void setTrebleBoostEnabled(boolean enable) {
        effectHandle.setTrebleBoostEnabled(enable);
    }

    @Override
    public void setTrebleBoost(int strength) {
        effectHandle.setTrebleBoost(strength);
    }

    @Override
    public void setVirtualizerEnabled(boolean enable) {
        effectHandle.setVirtualizerEnabled(enable);
    }

    @Override
    public void setVirtualizer(int strength) {
        effectHandle.setVirtualizer(strength);
    }

    @Override
    public void setChannelBalance(float value) {
        if(null != mediaPlayer) {
            // Channel balance goes to the player rather than the effect handle, so it is dropped
            // after release.
            mediaPlayer.setChannelBalance(value);
        }
    }

    @Override
    public void resetAudioEffect() {
        if(null != effectHandle) {
            effectHandle.reset();
        }
    }

    // Maps native player message ids to play status changes and listener callbacks
    private TTMediaPlayer.OnMediaPlayerNotifyEventListener notifyListener = new TTMediaPlayer.OnMediaPlayerNotifyEventListener() {
        @Override
        public void onMediaPlayerNotify(int msg, int ext1, int ext2, Object obj) {
            Log.d(logTag, "MsgId:" + msg);
            // Ids not listed below are only logged. Status set here overwrites status set by
            // control calls, and the reverse also holds.
            switch (msg) {
            case 1: // prepared
                TTMediaPlayerProxy.this.playStatus = PlayStatus.STATUS_PREPARED;
                if(null!=stateListener) stateListener.onPrepared();
                break;
            case 2: // started
                TTMediaPlayerProxy.this.playStatus = PlayStatus.STATUS_PLAYING;
                if(null!=stateListener) stateListener.onStarted();
                break;
            case 3: // completed
                TTMediaPlayerProxy.this.playStatus = PlayStatus.STATUS_STOPPED;
                if(null!=stateListener) stateListener.onCompleted();
                break;
            case 4: // paused
                TTMediaPlayerProxy.this.playStatus = PlayStatus.STATUS_PAUSED;
                if(null!=stateListener) stateListener.onPaused();
                break;
            case 6: // error
                // Only a nonzero ext2 moves the status to ERROR. With ext2 0 the listener still
                // hears the error, but the status stays as it was, for example PLAYING.
                if(ext2!=0){
                    playStatus = PlayStatus.STATUS_ERROR;
                }
                if(null!=stateListener) stateListener.onError(ext1, ext2, (MediaPlayerNotificationInfo)obj);
                break;
            case 16: // buffering started
                buffering = true;
                if(null!=stateListener) stateListener.onBufferingStarted();
                break;
            case 17: // buffering done
                buffering = false;
                if(null!=stateListener) stateListener.onBufferingDone();
                break;
            // Notifications 17 and 23 both clear buffering but report through different callbacks.
            case 23: // buffering finished
                buffering = false;
                if(null!=stateListener) stateListener.onBufferFinished();
                break;
            }
        }
    };
}
