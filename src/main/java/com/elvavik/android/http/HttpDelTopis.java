/*
 * Deletes the user's own topic. post fills mMap with the channel, topic and user ids plus the
 * device fields, signs the URL-encoded, key-ordered map with the token, and adds the sign. It then
 * encodes the values and posts the map as a form to topic/delete.do, returning the response text.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * 删除主题
 * 
 */
public class HttpDelTopis extends BaseHttp {

	public HttpDelTopis(String method) {
		super(method);
	}

	public static HttpDelTopis getInstance() {
		return new HttpDelTopis("HttpDelTopis");
	}

	/**
	 * 删除自己的主题
	 * 
	 * @param ciId
	 *            频道ID
	 * @param ctId
	 *            主题ID
	 * @param tuid
	 *            用户ID
	 */
	public String post(long ciId, long ctId, long tuid) throws Exception {
		try {
			mMap.put("ciId", "" + ciId);
			mMap.put("ctId", "" + ctId);
			mMap.put("tuid", "" + tuid);
			mMap.putAll(HttpDevices.getMapDevices());
			String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
			// sign is added only after it has been computed, and the values are encoded only after
			// that, so the server must check it against the unencoded ordering.
			mMap.put("sign", sign);
			MapValueEncode();
			String url = GlobalEnv.FMCenterUrl + "topic/delete.do";
			return TTFMUtils.httpPost(url, mMap, "utf-8",30);
		} catch (Exception e) {
			throw e;
		}
	}

}
