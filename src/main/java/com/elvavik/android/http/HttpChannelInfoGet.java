/*
 * Signed GET for the full information of one channel: get puts ciId and the device fields into
 * mMap, builds the key-sorted, signed query through getParams, and sends it through
 * ElvaVikHttpClient to the URL of the inner request class.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelInfoGet extends BaseHttp {
	private HttpChannelInfoGet(String method) {
		super(method);
	}

	public static HttpChannelInfoGet getInstance() {
		return new HttpChannelInfoGet("channelInfoGet");
	}

	/**
	 * Requests the full information of the channel ciId. Only the response body is returned.
	 */
	public byte[] get(long ciId) throws Exception {
		ChannelInfoGetRequest request = new ChannelInfoGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// mMap is never cleared, so reusing one instance for a second get would send the earlier
		// keys too; getInstance always gives a fresh object.
		mMap.put("ciId", "" + ciId);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class ChannelInfoGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "channel/info/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
