/*
 * Declares the control, query and listener-registration calls of an Android MediaPlayer, so a
 * player can be driven through this type; the listener setters still take MediaPlayer's callback
 * types.
 */
package com.elvavik.android.player;

import android.media.MediaPlayer;

public interface FMPLayer {
    /**
     * Declared without checked exceptions, so implementations must report I/O failures as
     * unchecked ones.
     */
    void setDataSource(String filePath);

    void prepare();

    void prepareAsync();

    void start();

    void seekTo(int msec);

    void pause();

    void stop();

    void release();

    void reset();

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean b);

    void setAudioStreamType(int streamType);

    boolean isPlaying();

    boolean isLooping();

    int getCurrentPosition();

    int getDuration();

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener);
}
