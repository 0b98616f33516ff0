package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpUserTopicGet extends BaseHttp {
	private HttpUserTopicGet(String method) {
		super(method);
	}

	public static HttpUserTopicGet getInstance() {
		return new HttpUserTopicGet("userTopicGet");
	}

	/**
	 * Requests one page of the posts of the user tuid; type is "topic" or "music". Only the
	 * response body is returned. Only the response body is returned.
	 */
	public byte[] get(long tuid, String type, int size, int page) throws Exception {
		UserTopicGetRequest request = new UserTopicGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("tuid", "" + tuid);
		mMap.put("type", type);
		mMap.put("size", "" + size);
		mMap.put("page", "" + page);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class UserTopicGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "user/topic/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
