/*
 * getSubList returns the data holder itself, which is null when the response has none. The
 * holder's collects list starts empty rather than null.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏频道列表
 */
public class FavChannelListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private SubListData data = null;

	public SubListData getSubList() {
		return data;
	}

	public static class SubListData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;

		private ArrayList<FavChannelEntity> collects = new ArrayList<FavChannelEntity>();

		public int getCount() {
			return count;
		}

		public List<FavChannelEntity> getCollects() {
			return collects;
		}
	}
}
