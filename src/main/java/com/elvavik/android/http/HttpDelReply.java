/*
 * Deletes a reply to a topic. post puts the topic id, reply id, user id and device fields into
 * mMap, signs the URL-encoded, key-ordered map with the token, stores the sign and encodes the
 * values. It then posts the map as a form to reply/delete.do and returns the response text.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * 删除主题回复
 * 
 */
public class HttpDelReply extends BaseHttp {

	public HttpDelReply(String method) {
		super(method);
	}

	
	public static HttpDelReply getInstance() {
		return new HttpDelReply("HttpDelReply");
	}
	
	/**
	 * 删除主题回复
	 * 
	 * @param ctId
	 *            主题ID
	 * @param crId 回复id
	 * @param tuid
	 *            用户ID
	 */
	public String post(long ctId, long crId, long tuid) throws Exception {
		try {
			mMap.put("ctId", "" + ctId);
			mMap.put("crId", "" + crId);
			mMap.put("tuid", "" + tuid);
			mMap.putAll(HttpDevices.getMapDevices());
			// The sign must be computed before "sign" is put into the map, or the sign would be
			// taken over its own value.
			String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
			mMap.put("sign", sign);
			MapValueEncode();
			String url = GlobalEnv.FMCenterUrl + "reply/delete.do";
			return TTFMUtils.httpPost(url, mMap, "utf-8",30);
		} catch (Exception e) {
			throw e;
		}
	}

}
