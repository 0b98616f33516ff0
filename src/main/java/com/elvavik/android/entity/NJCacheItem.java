/*
 * Plain serializable record with public fields for a cached song: source url, song and singer ids
 * and names, format, bitrate, type, file size and duration.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

public class NJCacheItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public long song_id; // 歌曲id
	public long singer_id; // 歌手 id
	public String song_name; // 歌曲名字
	public String singer_name; // 歌手名字
	public String format; // 数据格式
	public int bitrate; // 比特率
	public int type;
	public String type_description;
	public long fileSize;
	public long duration;
	
	public long MusicID;
	public long index;
}
