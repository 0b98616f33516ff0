/*
 * Defines the playback contract a concrete player must provide: loading, transport control,
 * seeking, buffering queries, spectrum and waveform sampling, and volume. The base class keeps the
 * current song entity. palySong(TTFMSongEntity) records the song and, for a non-null one, builds a
 * local save path from its music ID and URL via TTFMUtils. It then delegates to the one-string
 * palySong.
 */
package com.elvavik.android.player.core;

import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.utils.TTFMUtils;

public abstract class IMediaPlayerProxy{
    /**
     * Set on every palySong(TTFMSongEntity) call, including with null, so passing null clears the
     * current song without loading anything.
     */
    protected TTFMSongEntity curSong;
    
	public abstract void palySong(String localFile);
	public abstract void palySong(String url, String cacheUrl);
	public abstract void stop();
	public abstract void pause();
	public abstract void start();
	public abstract void resume();
	public abstract void setPosition(int msec);
	public abstract int getDuration();
	public abstract long getFileSize();
	public abstract float getBufferPercent();
	public abstract int getPosition();
	public abstract void release();
	public abstract void setPlayRange(int startPos, int endPos);
	public abstract PlayStatus getPlayStatus();
	public abstract void setOnStateChangeListener(OnStateChangeListener listener);
	public abstract boolean getFreq(int[] bins, int number);
	public abstract boolean getWave(short[] waveform, int length);
	public abstract void setVolume(float left, float right);
	public void palySong(TTFMSongEntity song) {
	    this.curSong = song;
	    if(null!=song){
	        palySong(TTFMUtils.generateMusicSavePath(song.getMusicID(), song.getURL()));
	    }
	}
	public TTFMSongEntity getCurrentPlaySong(){
	    return this.curSong==null?null:this.curSong;
	}
	
	public abstract void reset();
	/**
	 * The effect setters here have empty bodies, so a subclass that does not override them
	 * silently ignores effect changes.
	 */
	public void setEqualizerEnabled(boolean enable) {}
    public void setEqualizer(TTEqualizer.Settings setting) { }
    public void setBassBoostEnabled(boolean enable) { }
    public void setBassBoost(int strength) { }
    public void setBoostLimitEnabled(boolean enable) { }
    public void setTrebleBoostEnabled(boolean enable) { }
    public void setTrebleBoost(int strength) { }
    public void setVirtualizerEnabled(boolean enable) { }
	public void setVirtualizer(int strength) {}
    public void setChannelBalance(float value) { }
    public void resetAudioEffect() { }

    public static interface OnMediaDurationUpdateListener {
		void onMediaDurationUpdated(int newDuration);
	}
}
