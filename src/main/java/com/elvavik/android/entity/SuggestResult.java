/*
 * Search suggestion result whose data list of suggested words starts empty and is handed out as
 * the same list.
 */
package com.elvavik.android.entity;

import com.lansabex.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联想词返回，code为1时成功
 */
public class SuggestResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> data = new ArrayList<String>();

	public List<String> getData() {
		return data;
	}
}
