/*
 * Holds one serializable set of audio effect values: bass, treble and virtualizer levels, a limit
 * flag, a balance value and the equalizer settings. The number fields start at zero and the limit
 * flag at false. The equalizer starts from the default preset, so a new object reports that preset
 * until setTTEqualizerSettings replaces it.
 */
package com.elvavik.android.entity;

import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.elvavik.android.audioeffect.EqualizerPreset;

import java.io.Serializable;

/**
 * 音效设置参数实体
 * 
 * 
 */
public class AudioEffectParam implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int bass = 0;
	private int treble = 0;
	private int virtualizer = 0;
	private boolean limit = false;
	private float balance = 0;
	private TTEqualizer.Settings settings = new TTEqualizer.Settings(EqualizerPreset.getDefaultPresetName(), (short) 10,
			EqualizerPreset.getEqualizerData(EqualizerPreset.getDefaultPresetName()));

	public int getBass()
	{
		return bass;
	}

	public void setBass(int val)
	{
		bass = val;
	}

	public int getTreble()
	{
		return treble;
	}

	public void setTreble(int val)
	{
		treble = val;
	}

	public int getVirtualizer()
	{
		return virtualizer;
	}

	public void setVirtualizer(int val)
	{
		virtualizer = val;
	}

	public boolean getLimit()
	{
		return limit;
	}

	public void setLimit(boolean val)
	{
		limit = val;
	}

	public float getBalance()
	{
		return balance;
	}

	public void setBalance(float val)
	{
		balance = val;
	}

	/**
	 * Returns the settings' own string form, or an empty string when setTTEqualizerSettings was
	 * given null, so callers never get null here.
	 */
	public String getEqualizer()
	{
		return settings != null ? settings.toString() : "";
	}

	public String getEqualizerName()
	{
		return settings != null ? settings.getName() : "";
	}

	public void setTTEqualizerSettings(TTEqualizer.Settings val)
	{
		settings = val;
	}
};
