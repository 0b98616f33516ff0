/*
 * Fetches one topic of a channel. The channel and topic ids plus the device fields go into mMap,
 * getParams builds the query, and a GET to the topic path under FMCenterUrl goes through
 * ElvaVikHttpClient, returning the response bytes.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpTopicGet extends BaseHttp {
	private HttpTopicGet(String method) {
		super(method);
	}

	public static HttpTopicGet getInstance() {
		return new HttpTopicGet("topicGet");
	}

	/**
	 * Requests the topic ctId of the channel ciId. Only the response body is returned.
	 */
	public byte[] get(long ciId, long ctId) throws Exception {
		TopicGetRequest request = new TopicGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// Ids become decimal text, e.g. ctId 7 gives "7".
		mMap.put("ciId", "" + ciId);
		mMap.put("ctId", "" + ctId);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_SECRET"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class TopicGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "topic/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// No body is attached while mHttpRequestData is null.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
