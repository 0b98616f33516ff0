/*
 * Single-channel result: getChannel returns null when the response has no data or the data has no
 * channel.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 获取单个频道信息
 */
public class ChannelInfoGetResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private ChannelInfoData data = null;

	public ChannelEntity getChannel() {
		return data != null ? data.channel : null;
	}

	static class ChannelInfoData implements Serializable {

		private static final long serialVersionUID = 1L;

		private ChannelEntity channel;
	}
}
