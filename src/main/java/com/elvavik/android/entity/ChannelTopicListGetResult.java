/*
 * Topic list result. The constructor sets an empty holder, so getCount gives 0 and getChannels an
 * empty list until the data is filled. getChannels returns the topic list.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取栏目话题列表
 * 
 * @see com.elvavik.android.entity.ChannelTopicEntity
 */
public class ChannelTopicListGetResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private ChannelTopicListData data = null;

	public ChannelTopicListGetResult() {
		data = new ChannelTopicListData();
	}

	public int getCount() {
		return data != null ? data.count : 0;
	}

	public List<ChannelTopicEntity> getChannels() {
		return data != null ? data.topics : null;
	}

	/**
	 * count为0时清空列表
	 */
	public void checkTopics() {
		// A count of zero or below clears the list in place.
		if (data != null && data.count <= 0 && data.topics != null) {
			data.topics.clear();
		}
	}

	static class ChannelTopicListData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;

		private ArrayList<ChannelTopicEntity> topics = new ArrayList<ChannelTopicEntity>();
	}
}
