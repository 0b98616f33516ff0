/*
 * Song search result: the total page count in allPage and the songs of one page in data, a list
 * that starts empty.
 */
package com.elvavik.android.entity;

import com.lansabex.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲搜索返回，code为1时成功
 */
public class SongSearchResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private int allPage;

	private ArrayList<TTPodSongEntity> data = new ArrayList<TTPodSongEntity>();

	public int getAllPage() {
		return allPage;
	}

	public List<TTPodSongEntity> getData() {
		return data;
	}
}
