/*
 * Signed GET for one page of channels: get puts size, page, ciType, orderBy and the device fields
 * into mMap, builds the key-sorted, signed query through getParams, and sends it through
 * ElvaVikHttpClient to the URL of the inner request class.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelListGet extends BaseHttp {
	private HttpChannelListGet(String method) {
		super(method);
	}

	public static HttpChannelListGet getInstance() {
		return new HttpChannelListGet("channelListGet");
	}

	/**
	 * Requests one page of channels of ciType (-1 for all), sorted by orderBy (one of the
	 * GlobalEnv.TTFM_* orders). Only the response body is returned.
	 */
	public byte[] get(int size, int page, int ciType, String orderBy) throws Exception {
		ChannelListGetRequest request = new ChannelListGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// mMap starts empty only on a fresh instance from getInstance; a second get on the same
		// object keeps the earlier keys.
		mMap.put("size", "" + size);
		mMap.put("page", "" + page);
		mMap.put("ciType", "" + ciType);
		mMap.put("orderBy", orderBy);
		mMap.putAll(HttpDevices.getMapDevices());
		// Keys are sorted before signing, so the order of the put calls above does not matter.
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_SECRET"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class ChannelListGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "channel/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
