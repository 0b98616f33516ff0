package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * Follows a user.
 */
public class HttpUserFansPost extends BaseHttp {
	private HttpUserFansPost(String method) {
		super(method);
	}

	public static HttpUserFansPost getInstance() {
		return new HttpUserFansPost("userFansPost");
	}

	/**
	 * Makes tuid follow toTuid and returns the response text.
	 */
	public String post(long tuid, long toTuid) throws Exception {
		mMap.put("tuid", "" + tuid);
		mMap.put("toTuid", "" + toTuid);
		mMap.putAll(HttpDevices.getMapDevices());
		// The sign is taken over the raw values before "sign" is added; the values are encoded
		// afterwards.
		String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
		mMap.put("sign", sign);
		MapValueEncode();
		return TTFMUtils.httpPost(GlobalEnv.FMCenterUrl + "fans/add.do", mMap, "utf-8", 30);
	}
}
