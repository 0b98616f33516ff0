/*
 * Singer image search result holding a list that starts empty, never null.
 */
package com.elvavik.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌手图片搜索结果
 */
public class SingerImgSearchResult {

	private List<SingerImgListEntity> artistList = new ArrayList<SingerImgListEntity>();

	public List<SingerImgListEntity> getArtistList() {
		return artistList;
	}
}
