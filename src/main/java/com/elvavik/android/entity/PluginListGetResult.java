/*
 * Plugin list: getPlugins returns null when data is missing; otherwise it returns the data's list,
 * which starts empty.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件列表
 */
public class PluginListGetResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private PluginListData data = null;

	public List<PluginEntity> getPlugins() {
		return data != null ? data.plugins : null;
	}

	static class PluginListData implements Serializable {

		private static final long serialVersionUID = 1L;

		private ArrayList<PluginEntity> plugins = new ArrayList<PluginEntity>();
	}
}
