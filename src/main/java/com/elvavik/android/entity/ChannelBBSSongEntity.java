/*
 * Song entry of a channel, with the song details nested in SongData. The song getters read through
 * to it and fall back to -1 or an empty string when no song object is present.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 频道推荐的歌曲(节目)
 * 
 * @see com.elvavik.android.entity.ChannelBBSSongResult
 */
public class ChannelBBSSongEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long csId;
	private long csCiId;// 频道编号
	private int csPlayCountTotal;// 播放次数
	private SongData song;

	public long getCsId() {
		return csId;
	}

	public long getCsCiId() {
		return csCiId;
	}

	public int getCsPlayCountTotal() {
		return csPlayCountTotal;
	}

	public long getSiId() {
		return song != null ? song.siId : -1;
	}

	public String getSongName() {
		return song != null ? song.siName : "";
	}

	public String getSingerName() {
		return song != null ? song.siSinger : "";
	}

	/**
	 * Has no accessors; the outer class reads its private fields directly, and siSingerTtid is
	 * read nowhere here.
	 */
	static class SongData implements Serializable {

		private static final long serialVersionUID = 1L;

		private long siId;
		private String siName = "";
		private String siSinger = "";
		private long siSingerTtid;
	}
}
