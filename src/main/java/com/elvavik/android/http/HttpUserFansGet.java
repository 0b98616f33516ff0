/*
 * Fetches one page of a follow list from the center server and returns the raw reply body. get
 * fills the inherited parameter map mMap with the request fields and the device fields. getParams
 * turns the map into a signed query string, and the inner request type supplies the endpoint for
 * ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpUserFansGet extends BaseHttp {
	private HttpUserFansGet(String method) {
		super(method);
	}

	public static HttpUserFansGet getInstance() {
		return new HttpUserFansGet("userFansGet");
	}

	/**
	 * Requests one page of the fans of fansUid, or of the users followingUid follows; the other id
	 * is 0. Only the response body is returned.
	 */
	public byte[] get(long followingUid, long fansUid, int size, int page) throws Exception {
		UserFansGetRequest request = new UserFansGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("followingUid", "" + followingUid);
		mMap.put("fansUid", "" + fansUid);
		mMap.put("size", "" + size);
		mMap.put("page", "" + page);
		// Device fields go in after the request fields, so on a key clash putAll lets the device
		// value win.
		mMap.putAll(HttpDevices.getMapDevices());
		// The leading "?" is added here because the client appends getGetRequestParams directly to
		// getUrl.
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class UserFansGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "fans/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// A GET carries no body unless mHttpRequestData was set; otherwise the entity is null.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
