/*
 * Bean for one lyric search hit. Every field is a string that starts null, and the setters accept
 * any value unchecked.
 */
package com.elvavik.android.entity;

/**
 * 歌词搜索结果中的一条
 */
public class LyricEntity {

	private String lrcID;
	private String title;
	private String artist;
	private String trc;// "1"：trc格式，其它为lrc

	public String getLrcID() {
		return lrcID;
	}

	public void setLrcID(String lrcID) {
		this.lrcID = lrcID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getTrc() {
		return trc;
	}

	public void setTrc(String trc) {
		this.trc = trc;
	}
}
