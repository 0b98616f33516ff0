/*
 * Plain serializable record, filled field by field, describing how the previous track was played:
 * ids, timing, and the user's reactions.
 */
package com.elvavik.android.data;

import java.io.Serializable;

/**
 * 上一首歌曲的播放情况，请求下一首时上报给播放流
 */
public class LastPlayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int channelId;
	public long musicId;
	public long serialNo;
	public int duration;
	public int playedMS;
	public boolean isSkipped;
	public boolean isCollected;
	public boolean hasZan;
	public boolean isHated;
}
