/*
 * Pairs a numeric result code with one TTFMSongEntity, and both are read and set only through the
 * accessors.
 */
package com.elvavik.android.entity;

public class SongInfoGetResult {
	private int Code;
	private TTFMSongEntity Music;
	
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public TTFMSongEntity getMusic() {
		return Music;
	}
	public void setMusic(TTFMSongEntity entity) {
		Music = entity;
	}
}
