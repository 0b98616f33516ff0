/*
 * getSongList returns the data holder itself, which is null when the response has none. The
 * holder's collects list starts empty rather than null.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏歌曲列表
 */
public class FavSongListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private SongListData data = null;

	public SongListData getSongList() {
		return data;
	}

	public static class SongListData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int count;

		private ArrayList<FavSongEntity> collects = new ArrayList<FavSongEntity>();

		public int getCount() {
			return count;
		}

		public List<FavSongEntity> getCollects() {
			return collects;
		}
	}
}
