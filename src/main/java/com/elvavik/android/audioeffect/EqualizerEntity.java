/*
 * Holds an equalizer preset name and its per-band levels as shorts, starting from
 * EqualizerPreset's default preset. It can be serialized, or rendered through getEQString as a
 * semicolon-separated key=value string.
 */
package com.elvavik.android.audioeffect;

import java.io.Serializable;

public class EqualizerEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	private String mName;
    private short[]			mEQData;
    public EqualizerEntity() {
    	mName = EqualizerPreset.getDefaultPresetName();
    	mEQData = EqualizerPreset.getEqualizerData(EqualizerPreset.getDefaultPresetName());
    }
	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	/**
	 * Returns the stored array itself, so a caller's edits change this entity's levels.
	 */
	public short[] getmEQData() {
		return mEQData;
	}
	public void setmEQData(short[] mEQData) {
		this.mEQData = mEQData;
	}
	
	/**
	 * For the name X and levels {300, -200}, this builds
	 * "Equalizer;mName=X;mNumBands=2;band1Level=300;band2Level=-200;", with bands numbered from 1;
	 * a null array yields an empty string.
	 */
	public String getEQString() {
		if(null != mEQData) {
			StringBuffer temp_buf = new StringBuffer();
			temp_buf.append("Equalizer");
			temp_buf.append(";");
			temp_buf.append("mName="+mName);
			temp_buf.append(";");
			temp_buf.append("mNumBands="+mEQData.length);
			temp_buf.append(";");
			for(int i=0;i<mEQData.length;i++) {
				temp_buf.append("band" + (i+1)+"Level="+mEQData[i]);
				temp_buf.append(";");
			}
			return temp_buf.toString(); 
		} else {
			return "";
		}
	}
}
