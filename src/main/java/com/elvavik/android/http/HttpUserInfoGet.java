/*
 * Fetches a user's profile from the center server and returns the raw reply body. get puts the
 * channel id and the user id, then the device fields, into mMap and signs them into a query string
 * with getParams. The inner request type supplies the endpoint URL, and ElvaVikHttpClient sends
 * the request and fills the response.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpUserInfoGet extends BaseHttp {
	private HttpUserInfoGet(String method) {
		super(method);
	}

	public static HttpUserInfoGet getInstance() {
		return new HttpUserInfoGet("userInfoGet");
	}

	/**
	 * Requests the public profile of the user tuid; ciId is -1 outside a channel. Only the
	 * response body is returned. Only the response body is returned.
	 */
	public byte[] get(long ciId, long tuid) throws Exception {
		UserInfoGetRequest request = new UserInfoGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		mMap.putAll(HttpDevices.getMapDevices());
		// The "?" is prepended here since the client joins getUrl and the parameters with nothing
		// between them.
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class UserInfoGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "user/info/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A body entity exists only when mHttpRequestData is non-null.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
