package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * Stops following a user.
 */
public class HttpUserFansDelete extends BaseHttp {
	private HttpUserFansDelete(String method) {
		super(method);
	}

	public static HttpUserFansDelete getInstance() {
		return new HttpUserFansDelete("userFansDelete");
	}

	/**
	 * Makes tuid stop following toTuid and returns the response text.
	 */
	public String delete(long tuid, long toTuid) throws Exception {
		mMap.put("tuid", "" + tuid);
		mMap.put("toTuid", "" + toTuid);
		mMap.putAll(HttpDevices.getMapDevices());
		// The sign is taken over the raw values before "sign" is added; the values are encoded
		// afterwards.
		String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
		mMap.put("sign", sign);
		MapValueEncode();
		return TTFMUtils.httpPost(GlobalEnv.FMCenterUrl + "fans/delete.do", mMap, "utf-8", 30);
	}
}
