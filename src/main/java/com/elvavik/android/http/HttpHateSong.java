package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * Bans a song for a user.
 */
public class HttpHateSong extends BaseHttp {
	private HttpHateSong(String method) {
		super(method);
	}

	public static HttpHateSong getInstance() {
		return new HttpHateSong("hateSong");
	}

	/**
	 * Adds the song siId of the channel ciId to the ban list of tuid and returns the response text.
	 */
	public String add(long siId, int ciId, long tuid, String remark) throws Exception {
		mMap.put("siId", "" + siId);
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		mMap.put("remark", remark);
		mMap.putAll(HttpDevices.getMapDevices());
		// The sign is taken over the raw values before "sign" is added; the values are encoded
		// afterwards.
		String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
		mMap.put("sign", sign);
		MapValueEncode();
		return TTFMUtils.httpPost(GlobalEnv.FMCenterUrl + "song/hate/add.do", mMap, "utf-8", 30);
	}
}
