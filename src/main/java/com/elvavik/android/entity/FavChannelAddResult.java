/*
 * Add-favourite result: getUccId returns 0 when the response has no data.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 收藏频道返回
 */
public class FavChannelAddResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private FavChannelAddData data = null;

	public int getUccId() {
		return data != null ? data.uccId : 0;
	}

	static class FavChannelAddData implements Serializable {

		private static final long serialVersionUID = 1L;

		private int uccId;// 收藏id
	}
}
