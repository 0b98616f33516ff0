/*
 * Signed GET for one page of songs posted in a channel: get puts ciId, size, page and the device
 * fields into mMap, turns them into a key-sorted, signed query through getParams, and sends it
 * through ElvaVikHttpClient. The inner request class supplies the URL.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelBBSSongListGet extends BaseHttp {
	private HttpChannelBBSSongListGet(String method) {
		super(method);
	}

	public static HttpChannelBBSSongListGet getInstance() {
		return new HttpChannelBBSSongListGet("channelBBSSongListGet");
	}

	/**
	 * Requests one page of the songs posted in the channel ciId. Only the response body is
	 * returned. Only the response body is returned.
	 */
	public byte[] get(long ciId, int size, int page) throws Exception {
		ChannelBBSSongListGetRequest request = new ChannelBBSSongListGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// getInstance returns a new object each time, so each call starts with an empty mMap; a
		// second get on the same object would keep the earlier keys.
		mMap.put("ciId", "" + ciId);
		mMap.put("size", "" + size);
		mMap.put("page", "" + page);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_FM_APP_TOKEN"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class ChannelBBSSongListGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "csong/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// mHttpRequestData is never set in this class, so this gives null.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
