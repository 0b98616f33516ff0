/*
 * Wraps a channel's recommended song list as a result object. The constructor creates the data
 * holder, so the getters return its count and list rather than the 0 and null fallbacks.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 频道推荐的歌曲列表实体
 * @ClassName: ChannelBBSSongResult
 */
public class ChannelBBSSongResult extends BaseResult
{
	private static final long serialVersionUID = 1L;

	private BBSSongData data = null;

	public ChannelBBSSongResult()
	{
		data = new BBSSongData();
	}

	/**
	 * The count is kept as its own field and is not the size of the song list, so the two can
	 * differ.
	 */
	public int getCount()
	{
		return data != null ? data.getCount() : 0;
	}

	public ArrayList<ChannelBBSSongEntity> getChannelSongs()
	{
		return data != null ? data.getCsongs() : null;
	}

	class BBSSongData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int count;
		private ArrayList<ChannelBBSSongEntity> csongs;

		public BBSSongData()
		{
			// Starts with an empty list, so getCsongs returns an empty list, not null, until
			// setCsongs replaces it.
			csongs = new ArrayList<ChannelBBSSongEntity>();
		}

		public int getCount()
		{
			return count;
		}

		public void setCount(int count)
		{
			this.count = count;
		}

		public ArrayList<ChannelBBSSongEntity> getCsongs()
		{
			return csongs;
		}

		public void setCsongs(ArrayList<ChannelBBSSongEntity> csongs)
		{
			this.csongs = csongs;
		}

	}

}
