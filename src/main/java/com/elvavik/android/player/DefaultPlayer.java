/*
 * Implements FMPLayer by forwarding each call to one MediaPlayer it owns, created either from a
 * resource or empty. setDataSource and prepare turn the checked IOException into
 * IllegalArgumentException, because the FMPLayer methods declare no checked exceptions; the other
 * calls let MediaPlayer's own exceptions pass through. Equality and hashing follow the identity of
 * the wrapped MediaPlayer.
 */
package com.elvavik.android.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class DefaultPlayer implements FMPLayer{


    /**
     * Set once by a constructor and never replaced, so a DefaultPlayer stays bound to one
     * MediaPlayer, even after release.
     */
    private MediaPlayer mediaPlayer;

    public DefaultPlayer(Context context, int resId) {
        // MediaPlayer.create returns a player already prepared with the resource, or null if
        // creation fails; equals and hashCode allow for the null.
        mediaPlayer = MediaPlayer.create(context, resId);
    }

    public DefaultPlayer() {
        // A new MediaPlayer starts idle and needs setDataSource and a prepare before start.
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Argument, state and I/O failures are printed and rethrown; I/O failures are rethrown as
     * IllegalArgumentException.
     */
    public void setDataSource(String filePath) {
        try {
            mediaPlayer.setDataSource(filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping keeps the cause while fitting the unchecked signature, so callers catching
            // IllegalArgumentException see both bad arguments and I/O failures.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Blocking prepare. Its failures are printed and rethrown as in setDataSource.
     */
    public void prepare() {
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * This and the other forwarding calls let MediaPlayer's IllegalStateException reach the
     * caller.
     */
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    public void start() {
        mediaPlayer.start();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public void release() {
        mediaPlayer.release();
    }

    public void reset() {
        mediaPlayer.reset();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume,rightVolume);
    }

    public void setLooping(boolean b) {
        mediaPlayer.setLooping(b);
    }

    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }
    
    

    @Override
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        mediaPlayer.setOnInfoListener(onInfoListener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        mediaPlayer.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mediaPlayer.setOnCompletionListener(onCompletionListener);
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    /**
     * Equal to itself and to any DefaultPlayer that wraps the same MediaPlayer instance.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof DefaultPlayer && mediaPlayer != null
                && ((DefaultPlayer) o).mediaPlayer == mediaPlayer);
    }

    @Override
    public int hashCode() {
        // Hashes the wrapped MediaPlayer's identity so players equal under equals hash alike; with
        // no MediaPlayer only identity equality holds, so the wrapper's own identity is used.
        return mediaPlayer != null ? System.identityHashCode(mediaPlayer) : System.identityHashCode(this);
    }
}
