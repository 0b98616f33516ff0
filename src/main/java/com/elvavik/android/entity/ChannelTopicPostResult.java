/*
 * Post and reply result. ctId and crId read as 0 when the response has no data, and the prize info
 * reads as null in that case too.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 发表话题、回复返回
 */
public class ChannelTopicPostResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private TopicPostData data = null;

	public long getctId() {
		return data != null ? data.ctId : 0;
	}

	public long getcrId() {
		return data != null ? data.crId : 0;
	}

	/**
	 * 发帖获得的奖品，没有时为null
	 */
	public PrizeInfo getPrizeInfo() {
		return data != null ? data.prizeInfo : null;
	}

	static class TopicPostData implements Serializable {

		private static final long serialVersionUID = 1L;

		private long ctId;

		private long crId;

		private PrizeInfo prizeInfo;
	}
}
