/*
 * Serializable holder of a user's topics; getTopics returns the held list itself, not a copy.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户发表的话题
 * 
 * @see com.elvavik.android.entity.UserTopicResult
 */
public class UserTopicsEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from topics; nothing here makes it match the list's size.
	 */
	private int count;

	private ArrayList<ChannelTopicEntity> topics = new ArrayList<ChannelTopicEntity>();

	public int getCount() {
		return count;
	}

	public List<ChannelTopicEntity> getTopics() {
		return topics;
	}
}
