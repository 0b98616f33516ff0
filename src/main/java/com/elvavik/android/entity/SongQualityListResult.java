/*
 * Holds a result code and a list of song records. Each record has ids, names and a list of
 * audition entries carrying url, bitrate, size, format and type. The getters expose only the first
 * record; with a null or empty list they return null, 0 or an empty string.
 */
package com.elvavik.android.entity;

import java.util.List;

public class SongQualityListResult {

	private int Code;
	private List<DataStruct> data;

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public List<Audition> getAuditionList() {
		if (data == null || data.size() <= 0)
			return null;
		// Returns the first record's audition list itself, which may still be null.
		return data.get(0).audition_list;
	}

	public long getSingerId() {
		if (data == null || data.size() <= 0)
			return 0;
		return data.get(0).singer_id;
	}

	public long getSongId() {
		if (data == null || data.size() <= 0)
			return 0;
		return data.get(0).song_id;
	}

	public String getSongName() {
		if (data == null || data.size() <= 0)
			return "";
		return data.get(0).song_name;
	}

	public String getSingerName() {
		if (data == null || data.size() <= 0)
			return "";
		return data.get(0).singer_name;
	}

	public long getMusicId() {
		if (data == null || data.size() <= 0)
			return 0;
		return data.get(0).MusicID;
	}

	/**
	 * Carries both Duration and duration, and both FileSize and size, as separate numeric and
	 * string fields.
	 */
	public class Audition {
		public String url;
		public int bitrate;
		public long Duration;
		public String duration;
		public String size;
		public String format;
		public long FileSize;
		public int type;
		public String type_description;
	}

	class DataStruct {
		public long song_id;
		public long singer_id;
		public long MusicID;
		public String song_name;
		public String singer_name;
		public List<Audition> audition_list;
	}
}
