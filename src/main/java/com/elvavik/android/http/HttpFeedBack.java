package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * Sends the user's feedback.
 */
public class HttpFeedBack extends BaseHttp {
	private HttpFeedBack(String method) {
		super(method);
	}

	public static HttpFeedBack getInstance() {
		return new HttpFeedBack("feedBack");
	}

	/**
	 * Posts the feedback text and the contact of tuid and returns the response text.
	 */
	public String setFeedBack(long tuid, String content, String contact) throws Exception {
		mMap.put("tuid", "" + tuid);
		mMap.put("content", content);
		mMap.put("contact", contact);
		mMap.putAll(HttpDevices.getMapDevices());
		// The sign is taken over the raw values before "sign" is added; the values are encoded
		// afterwards.
		String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
		mMap.put("sign", sign);
		MapValueEncode();
		return TTFMUtils.httpPost(GlobalEnv.FMCenterUrl + "feedback/post.do", mMap, "utf-8", 30);
	}
}
