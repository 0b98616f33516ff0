/*
 * Result of the channel list and channel search. data holds the count and channels.
 * setSearchChannelArraylist regroups those channels into one flat display list in which each
 * non-empty group is preceded by a title entry.
 */
package com.elvavik.android.entity;

import com.elvavik.android.GlobalStatic.ChannelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道列表、频道搜索返回
 */
public class ChannelGetResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private ChannelListData data = null;

	/**
	 * 搜索结果按频道、专题分组，每组前面有一个标题行(isHead)
	 */
	private ArrayList<ChannelEntity> allSearchArraylist = new ArrayList<ChannelEntity>();

	public ChannelGetResult() {
		data = new ChannelListData();
	}

	public int getCount() {
		return data != null ? data.count : 0;
	}

	public List<ChannelEntity> getChannels() {
		// Returns null only when data itself is null.
		return data != null ? data.channels : null;
	}

	/**
	 * count为0时清空列表
	 */
	public void checkChannels() {
		// A count of zero or below empties the list in place, whatever the server sent in it.
		if (data != null && data.count <= 0 && data.channels != null) {
			data.channels.clear();
		}
	}

	/**
	 * Rebuilds the list from scratch on each call. Order within each group is kept, and the
	 * channel group comes first. Example: three channels, of which the second is a subject, give
	 * [频道 title, first, third, 专题 title, second].
	 */
	public void setSearchChannelArraylist() {
		allSearchArraylist = new ArrayList<ChannelEntity>();
		// Without data the list is left empty, not null.
		if (data == null || data.channels == null) {
			return;
		}
		ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
		ArrayList<ChannelEntity> subjects = new ArrayList<ChannelEntity>();
		for (ChannelEntity channel : data.channels) {
			if (channel.getCiType() == ChannelType.TYPE_SUBJECT) {
				subjects.add(channel);
			} else {
				channels.add(channel);
			}
		}
		addSearchGroup("频道", channels);
		addSearchGroup("专题", subjects);
	}

	private void addSearchGroup(String title, List<ChannelEntity> group) {
		// An empty group adds no title row, so a search with only subjects starts with the 专题
		// title.
		if (group.size() > 0) {
			ChannelEntity head = new ChannelEntity();
			head.setHead(true);
			head.setChannelName(title);
			allSearchArraylist.add(head);
			allSearchArraylist.addAll(group);
		}
	}

	public List<ChannelEntity> getAllSearchArraylist() {
		return allSearchArraylist;
	}

	static class ChannelListData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;

		private ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
	}
}
