/*
 * Service directory result. Each getter returns null when data is missing. Play stream URLs come
 * as a list, and getFMPlayStreamUrl(long) picks one of them by index.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务目录(DSD)返回：各服务器的地址
 */
public class DSDInfoResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private DSDInfo data = null;

	public String getUserApiUrl() {
		return data != null ? data.userApiUrl : null;
	}

	public String getFMCenterApiUrl() {
		return data != null ? data.fmCenterApiUrl : null;
	}

	public String getSongSearchApiUrl() {
		return data != null ? data.songSearchApiUrl : null;
	}

	public String getFMPlayStreamUrl() {
		// Always picks the first URL.
		return getFMPlayStreamUrl(0);
	}

	/**
	 * 按index对地址个数取模选一个播放流地址，如两个地址时index 3 取第二个
	 */
	public String getFMPlayStreamUrl(long index) {
		// Null when the list is missing or empty, which also keeps the modulo below from dividing
		// by zero.
		if (data == null || data.fmPlayStreamUrl == null || data.fmPlayStreamUrl.isEmpty()) {
			return null;
		}
		int size = data.fmPlayStreamUrl.size();
		// The double modulo keeps the position in range for negative indexes. With three URLs,
		// index -1 gives -1 % 3 = -1, then (-1 + 3) % 3 = 2, the third URL; index 5 also gives 2.
		// Casting after the modulo makes any long value safe for get.
		return data.fmPlayStreamUrl.get((int) (((index % size) + size) % size));
	}

	/**
	 * 请求参数名，其值用作getFMPlayStreamUrl(long)的index
	 */
	public String getFMPlayStreamUrlFilter() {
		return data != null ? data.fmPlayStreamUrlFilter : null;
	}

	public String getFMWeatherUrl() {
		return data != null ? data.fmWeatherUrl : null;
	}

	public String getFMWebStationUrl() {
		return data != null ? data.fmWebStationUrl : null;
	}

	public String getFMPushApiUrl() {
		return data != null ? data.fmPushApiUrl : null;
	}

	static class DSDInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String userApiUrl;
		private String fmCenterApiUrl;
		private String songSearchApiUrl;
		private List<String> fmPlayStreamUrl;
		private String fmPlayStreamUrlFilter;
		private String fmWeatherUrl;
		private String fmWebStationUrl;
		private String fmPushApiUrl;
	}
}
