/*
 * Serializable bean for one favourite song: name, singer, id, intro and siSingerTtid. The getters
 * and setters are plain, with no checks, so any field can be null or 0 until it is set.
 */
package com.elvavik.android.data;

import java.io.Serializable;

public class FavSongData implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 歌曲名
	 */
	private String siName;

	private String siSinger;
	/**
	 * 唯一性
	 */
	private long siId;
	/**
	 * 介绍
	 */
	private String siIntro;

	/**
	 * Defaults to 0 until set, like siId.
	 */
	private long siSingerTtid;

	public String getSiName() {
		return siName;
	}

	public void setSiName(String siName) {
		this.siName = siName;
	}

	public String getSiSinger() {
		return siSinger;
	}

	public void setSiSinger(String siSinger) {
		this.siSinger = siSinger;
	}

	public long getSiId() {
		return siId;
	}

	public void setSiId(long siId) {
		this.siId = siId;
	}

	public String getSiIntro() {
		return siIntro;
	}

	public void setSiIntro(String siIntro) {
		this.siIntro = siIntro;
	}

	public long getSiSingerTtid() {
		return siSingerTtid;
	}

	public void setSiSingerTtid(long siSingerTtid) {
		this.siSingerTtid = siSingerTtid;
	}

}
