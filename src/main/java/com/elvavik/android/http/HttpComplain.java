/*
 * Posts a complaint about a topic. post gathers the channel, topic and user ids, the complaint
 * type and the device fields into mMap, signs them, stores the sign and encodes the values. It
 * then sends the map as a form post to complain/post.do and returns the response text.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

/**
 * 主 题投诉接口：用户投诉某一主题
 * */
public class HttpComplain extends BaseHttp{
	private HttpComplain(String method) {
		super(method);
	}

	public static HttpComplain getInstance() {
		return new HttpComplain("complain");
	}
	
	/**
	 * 主 题投诉接口：用户投诉某一主题
	 * 
	 * @param ciId
	 *            频道ID
	 * @param ctId
	 *            主题ID
	 * @param tuid
	 *            用户ID
	 * @param toTuid
	 *            被投诉的某某人
	 * @param type
	 *            投诉类型
	 */
	public String post(long ciId, long ctId, long tuid, long toTuid, int type) throws Exception {
		try {
			mMap.put("ciId", "" + ciId);
			mMap.put("ctId", "" + ctId);
			mMap.put("tuid", "" + tuid);
			mMap.put("toTuid", "" + toTuid);
			mMap.put("type", "" + type);
			mMap.putAll(HttpDevices.getMapDevices());
			// The sign is taken over the URL-encoded, key-ordered map plus the token before "sign"
			// is added, so the sign never covers itself.
			String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
			mMap.put("sign", sign);
			// MapValueEncode runs after the sign is stored, so whatever it does to the values does
			// not change the string that was signed.
			MapValueEncode();
			String url = GlobalEnv.FMCenterUrl + "complain/post.do";
			
			return TTFMUtils.httpPost(url,mMap,"utf-8",30);
		} catch (Exception e) {
			throw e;
		}
	}
}
