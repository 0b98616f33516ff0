/*
 * Drives one Android MediaPlayer, wrapped in DefaultPlayer, through a PlayStatus state machine and
 * relays its callbacks to a single OnStateChangeListener. palySong resets the player and prepares
 * a path or url asynchronously. onPrepared then moves status to PREPARED, after which start,
 * pause, seek and the position and duration queries take effect. Buffer progress comes either from
 * MediaPlayer's buffering callback or from a progressive-download listener, which can switch
 * playback to the cache file once enough has downloaded. Both feed bufferPercent on a 0 to 100
 * scale.
 */
package com.elvavik.android.player;

import android.media.MediaPlayer;

import com.elvavik.android.player.core.IMediaPlayerProxy;
import com.elvavik.android.player.core.OnStateChangeListener;
import com.elvavik.android.player.core.PlayStatus;
import com.elvavik.android.task.ProgressiveDownloadTask;
import com.elvavik.android.utils.Log;

import java.io.File;

public final class DefaultMediaPlayerProxy extends IMediaPlayerProxy implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    public final static int HUNDRED = 100;
    private final static String TAG = "MediaPlayerProxyRewrite";
    /**
     * Gates the control calls: set to IDLE by each palySong, PREPARED by onPrepared, PLAYING,
     * PAUSED or STOPPED by the controls and by completion, and ERROR by onError.
     */
    private PlayStatus status = PlayStatus.STATUS_STOPPED;
    private OnStateChangeListener stateListener;
    private DefaultPlayer player;
    private ProgressiveDownloadTask downloadTask;
    public static final int ERROR_TYPE_CONNECT = 1;

    /**
     * Progress in percent, 0 to 100; getBufferPercent scales it to 0 to 1.
     */
    private float bufferPercent;

    /**
     * Url whose download has already triggered preparing the cache file.
     */
    private String bufferingUrl;

    private String cachePath;

    /**
     * Cleared by each palySong and set by onPrepared; guards getPosition and getDuration.
     */
    private boolean prepared;

    private ProgressiveDownloadTask.ProgressiveDownloadListener downloadListener = new ProgressiveDownloadTask.ProgressiveDownloadListener() {
        @Override
        public void onOutOfMaxSize(String url, long totalSize) {
            return;
        }

        @Override
        public void onBuffering(String url, long currentSize, long totalSize) {
            // For 150 of 1000 bytes this gives 15.0; a totalSize of 0 yields Infinity or NaN from
            // the float division rather than an exception.
            bufferPercent = currentSize * 100f / totalSize;

            // start playing the cached file once more than 10% of a new url has been downloaded
            if (currentSize > 0 && currentSize > totalSize * 0.1f && !url.equalsIgnoreCase(bufferingUrl)) {
                // Recorded before preparing, so later progress for the same url, compared
                // case-insensitively, does not prepare again; at 150 of 1000 bytes of a new url
                // the check passes and cachePath is prepared once.
                bufferingUrl = url;
                try {
                    prepareSource(cachePath);
                } catch (Exception e) {

                    // A failed switch is only printed; status and the listener are left untouched.
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "onBuffering:" + bufferPercent);
            if (stateListener != null) {
                stateListener.onBuffering(bufferPercent);
            }
        }

        @Override
        public void onExceptionThrows(String url, Exception exception) {
            return;
        }

        @Override
        public void onFinish(String url, File file) {
            if (stateListener != null) {
                stateListener.onBufferFinished();
            }
        }

        @Override
        public void onConnnectError(String url, int responseCode) {
            if (stateListener != null) {
                // Reports ERROR_TYPE_CONNECT with responseCode as extra but, unlike onError,
                // leaves status unchanged.
                stateListener.onError(ERROR_TYPE_CONNECT, responseCode, null);
            }
        }
    };

    public DefaultMediaPlayerProxy() {
        player = new DefaultPlayer();
        // Five callbacks are registered here; the buffering-update callback is added by
        // prepareSource instead.
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
    }

    /**
     * Failures from DefaultPlayer.setDataSource and from prepareAsync, such as
     * IllegalStateException, reach the caller.
     */
    private void prepareSource(String filePath) throws Exception {
        player.setDataSource(filePath);
        player.prepareAsync();
        // Registered on every prepare so MediaPlayer's buffering progress reaches
        // onBufferingUpdate.
        player.setOnBufferingUpdateListener(this);
    }

    private void prepareCachedSource(String url, String cachePath) throws Exception {
        // Stored before preparing the url so the download listener can later prepare this file.
        this.cachePath = cachePath;
        prepareSource(url);
    }

    private void onBufferUpdate(String url, String cachePath, int percent) {

    }

    @Override
    public void stop() {
        // An errored player is left as is; otherwise only a player that MediaPlayer reports as
        // playing is stopped, so a call while paused or prepared changes nothing.
        if (status == PlayStatus.STATUS_ERROR)
            return;

        if (player.isPlaying()) {
            player.stop();
            status = PlayStatus.STATUS_STOPPED;

            if (stateListener != null) {
                stateListener.onPaused();
            }
        }
    }

    @Override
    public void reset() {
        player.reset();
        if (stateListener != null) {
            stateListener.onPaused();
        }

    }

    @Override
    public void palySong(String filePath) {
        // Stop and reset return MediaPlayer to its idle state, where setDataSource is accepted;
        // prepared is cleared so position and duration read 0 until onPrepared runs again.
        stop();
        player.reset();
        status = PlayStatus.STATUS_IDLE;
        prepared = false;
        try {
            prepareSource(filePath);
        } catch (Exception e) {
            // Any setup failure goes through onError with ERROR_TYPE_CONNECT as both codes,
            // leaving status ERROR until the next palySong.
            onError(null, ERROR_TYPE_CONNECT, ERROR_TYPE_CONNECT);
            e.printStackTrace();
        }

    }

    @Override
    public void palySong(String url, String cachePath) {
        stop();
        player.reset();
        status = PlayStatus.STATUS_IDLE;
        prepared = false;
        try {
            // Prepares the url itself and remembers cachePath for the download listener; failures
            // are handled as in the one-argument form.
            prepareCachedSource(url, cachePath);
        } catch (Exception e) {
            onError(null, ERROR_TYPE_CONNECT, ERROR_TYPE_CONNECT);
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        // Only a playing track can pause; in any other state the call is ignored and the listener
        // hears nothing.
        if (status != PlayStatus.STATUS_PLAYING)
            return;

        player.pause();
        status = PlayStatus.STATUS_PAUSED;

        if (stateListener != null) {
            stateListener.onPaused();
        }
    }

    @Override
    public void start() {

        // Before onPrepared has run this returns silently, so callers should start from the
        // listener's onPrepared; resume shares this gate.
        if (status != PlayStatus.STATUS_PREPARED && status != PlayStatus.STATUS_PAUSED)
            return;

        player.start();
        status = PlayStatus.STATUS_PLAYING;

        if (stateListener != null) {
            stateListener.onStarted();
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public PlayStatus getPlayStatus() {
        return status;
    }

    @Override
    public int getPosition() {
        // Returns 0 until the current source is prepared, after an error, and once release has
        // cleared player, so MediaPlayer is not queried in those cases.
        return player != null && status != PlayStatus.STATUS_ERROR && status != PlayStatus.STATUS_IDLE && prepared ? player
                .getCurrentPosition() : 0;
    }

    @Override
    public float getBufferPercent() {
        // Converts the 0 to 100 value to a fraction: 45 becomes 0.45.
        return bufferPercent / 100f * 1f;

    }

    @Override
    public void setPosition(int milliSec) {

        // Seeks only in PLAYING, PAUSED or PREPARED; in other states the request is dropped.
        if ((status == PlayStatus.STATUS_PLAYING || status == PlayStatus.STATUS_PAUSED || status == PlayStatus.STATUS_PREPARED)) {
            player.seekTo(milliSec);
        }

        if (stateListener != null) {
            // The listener is told at once, with the position read right after seekTo, whether or
            // not a seek happened; MediaPlayer's own seek-complete callback does nothing here.
            stateListener.onSeekComplete(player.getCurrentPosition());
        }
    }

    @Override
    public void setPlayRange(int beginPosition, int endPosition) {
        return;
    }

    @Override
    public void setOnStateChangeListener(OnStateChangeListener stateChangeListener) {
        // Only one listener is kept and a new call replaces it; null is allowed since every use
        // checks for it.
        this.stateListener = stateChangeListener;
    }

    private void releasePlayer() {
        if (player != null) {
            player.setOnPreparedListener(null);
            player.setOnInfoListener(null);
            player.setOnErrorListener(null);
            player.setOnCompletionListener(null);
            player.setOnSeekCompleteListener(null);

            player.release();
            player = null;
        }
    }

    @Override
    public void release() {
        releasePlayer();
        player = null;
        // With player null and status IDLE, start and pause return early.
        status = PlayStatus.STATUS_IDLE;
    }

    @Override
    public boolean getFreq(int[] freq, int length) {
        if (freq.length < length) {

        }
        return false;
    }

    @Override
    public boolean getWave(short[] wave, int length) {

        // Reports only whether wave can hold length samples; the array is not filled.
        return wave.length >= length;
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);

    }

    @Override
    public int getDuration() {
        return player != null && status != PlayStatus.STATUS_ERROR && status != PlayStatus.STATUS_IDLE && prepared ? player
                .getDuration() : 0;
    }

    @Override
    public long getFileSize() {
        return 0L;
    }

    public static interface OnMediaDurationUpdateListener {
        void onMediaDurationUpdated(int totalDruation);
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // STOPPED is not among start's allowed states, so replaying a finished track needs a new
        // palySong.
        status = PlayStatus.STATUS_STOPPED;

        if (stateListener != null) {
            stateListener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Also reached from palySong when preparing throws, with mediaPlayer null.
        status = PlayStatus.STATUS_ERROR;

        if (stateListener != null) {
            stateListener.onError(what, extra, null);
        }
        // Returning true tells MediaPlayer the error is handled, so it does not follow with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // From here start, getPosition and getDuration take effect for the new source, and
        // bufferPercent restarts from 0.
        status = PlayStatus.STATUS_PREPARED;

        prepared = true;
        bufferPercent = 0;

        if (stateListener != null) {
            stateListener.onPrepared();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Maps MediaPlayer's percent to the listener: 0 gives onBufferingStarted, 100 gives
        // onBufferFinished, and 37 gives onBuffering(37.0).
        bufferPercent = percent;

        if (stateListener != null) {
            if (percent <= 0) {
                stateListener.onBufferingStarted();
            } else if (percent >= 100) {
                stateListener.onBufferFinished();
            } else {
                stateListener.onBuffering(bufferPercent);
            }
        }

    }
}
