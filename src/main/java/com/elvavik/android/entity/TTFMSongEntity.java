/*
 * One song as returned by the play stream, also kept for downloads and play history, as a
 * serializable bean of getters and setters. The fields up to PluginID come from the server; the
 * rest are client state such as download size, progress, last play time and the user's marks.
 * isDownloadFinish is the only method that computes anything, comparing DownloadSize with
 * FileSize. serialVersionUID is fixed, so renaming a field or changing its type affects copies
 * already stored.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 播放流返回的歌曲(Next、Next2、Music)，也用于下载和播放记录
 */
public class TTFMSongEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long MusicID;
	private long SerialNo;
	private int ChannelID;
	/**
	 * Song and Singer start as empty strings, so they are non-null until a setter is given null.
	 */
	private String Song = "";
	private String Singer = "";
	private long SingerID;
	private String URL;
	private String FileName;
	/**
	 * A FileSize of 0 or less counts as unknown in isDownloadFinish.
	 */
	private long FileSize;
	private String Format;
	private int Bitrate;// kbps
	private int Duration;// 毫秒
	private boolean PlugIn;// 是否插件内容
	private int PluginID;

	// 以下为客户端字段
	private String ChannelName;
	private int PlayAtChannelId;
	private long UrlGetTime;
	private long DownloadSize;
	private int Progress;
	/**
	 * Same unit as Duration, so 90000 against a Duration of 240000 means 90 of 240 seconds played.
	 */
	private int LastPlayTime;// 已播放毫秒数
	private long LastPlayDate;
	private long LastModifyDate;
	private boolean Skipped;
	private boolean Collected;
	private boolean Zan;
	private boolean Hate;
	private boolean Used;
	/**
	 * ChannelName and TryTimes can be set, but this class offers no getter for them.
	 */
	private int TryTimes;

	public long getMusicID() {
		return MusicID;
	}

	public void setMusicID(long musicID) {
		MusicID = musicID;
	}

	public long getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(long serialNo) {
		SerialNo = serialNo;
	}

	public int getChannelID() {
		return ChannelID;
	}

	public void setChannelID(int channelID) {
		ChannelID = channelID;
	}

	public String getSong() {
		return Song;
	}

	public void setSong(String song) {
		Song = song;
	}

	public String getSinger() {
		return Singer;
	}

	public void setSinger(String singer) {
		Singer = singer;
	}

	public long getSingerID() {
		return SingerID;
	}

	public void setSingerID(long singerID) {
		SingerID = singerID;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String url) {
		URL = url;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	public String getFormat() {
		return Format;
	}

	public void setFormat(String format) {
		Format = format;
	}

	public int getBitrate() {
		return Bitrate;
	}

	public void setBitrate(int bitrate) {
		Bitrate = bitrate;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		Duration = duration;
	}

	public boolean isPlugIn() {
		return PlugIn;
	}

	public void setPlugIn(boolean plugIn) {
		PlugIn = plugIn;
	}

	public int getPluginID() {
		return PluginID;
	}

	public void setPluginID(int pluginID) {
		PluginID = pluginID;
	}

	public void setChannelName(String channelName) {
		ChannelName = channelName;
	}

	public int getPlayAtChannelId() {
		return PlayAtChannelId;
	}

	public void setPlayAtChannelId(int playAtChannelId) {
		PlayAtChannelId = playAtChannelId;
	}

	public long getUrlGetTime() {
		return UrlGetTime;
	}

	public void setUrlGetTime(long urlGetTime) {
		UrlGetTime = urlGetTime;
	}

	public long getDownloadSize() {
		return DownloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		DownloadSize = downloadSize;
	}

	/**
	 * 文件大小已知且已全部下载
	 */
	public boolean isDownloadFinish() {
		// Example: FileSize 0 with DownloadSize 0 gives false, since an unknown size never counts
		// as finished; FileSize 4000 with DownloadSize 4000 or more gives true, and 3999 gives
		// false.
		return FileSize > 0 && DownloadSize >= FileSize;
	}

	public int getProgress() {
		return Progress;
	}

	public void setProgress(int progress) {
		Progress = progress;
	}

	public int getLastPlayTime() {
		return LastPlayTime;
	}

	public void setLastPlayTime(int lastPlayTime) {
		LastPlayTime = lastPlayTime;
	}

	public long getLastPlayDate() {
		return LastPlayDate;
	}

	public void setLastPlayDate(long lastPlayDate) {
		LastPlayDate = lastPlayDate;
	}

	public long getLastModifyDate() {
		return LastModifyDate;
	}

	public void setLastModifyDate(long lastModifyDate) {
		LastModifyDate = lastModifyDate;
	}

	public boolean isSkipped() {
		return Skipped;
	}

	public void setSkipped(boolean skipped) {
		Skipped = skipped;
	}

	public boolean isCollected() {
		return Collected;
	}

	public void setCollected(boolean collected) {
		Collected = collected;
	}

	public boolean isZan() {
		return Zan;
	}

	public void setZan(boolean zan) {
		Zan = zan;
	}

	public boolean isHate() {
		return Hate;
	}

	public void setHate(boolean hate) {
		Hate = hate;
	}

	public boolean isUsed() {
		return Used;
	}

	public void setUsed(boolean used) {
		Used = used;
	}

	public void setTryTimes(int tryTimes) {
		TryTimes = tryTimes;
	}
}
