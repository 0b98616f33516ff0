/*
 * Not a BaseResult and has no status code; the list starts empty.
 */
package com.elvavik.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词搜索结果，没有找到时列表为空
 */
public class LyricSearchResult {

	private List<LyricEntity> lrc_list = new ArrayList<LyricEntity>();

	public List<LyricEntity> getLrc_list() {
		return lrc_list;
	}
}
