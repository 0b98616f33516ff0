package com.elvavik.android.http;

import com.elvavik.android.utils.Checking;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request classes. mMap collects the values that are signed and sent, mMethod is the
 * name given by the subclass, and mHttpRequestData is the body read by the inner request classes.
 */
public abstract class BaseHttp {
	protected HashMap<String, String> mMap = new HashMap<String, String>();
	protected String mMethod;
	protected byte[] mHttpRequestData = null;

	public BaseHttp(String method) {
		mMethod = method;
	}

	/**
	 * Returns the query without its "?": the key-sorted, URL-encoded values, then a sign taken over
	 * the sorted raw values followed by signKey.
	 */
	protected String getParams(Map<String, String> map, String signKey) throws UnsupportedEncodingException {
		String sign = Checking.doCheckSun(Checking.MapOrderByKey(map) + signKey);
		return Checking.MapOrderByKeyEncode(map) + "&sign=" + sign;
	}

	/**
	 * URL-encodes every value of mMap in place, for the form posts; a null value becomes empty.
	 */
	protected void MapValueEncode() throws UnsupportedEncodingException {
		for (Map.Entry<String, String> entry : mMap.entrySet()) {
			entry.setValue(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
	}
}
