/*
 * Signed GET for the featured classifies of the discover page: get puts type and the device fields
 * into mMap, builds the key-sorted, signed query through getParams, and sends it through
 * ElvaVikHttpClient to the URL of the inner request class.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpFeaturedListGet extends BaseHttp {
	private HttpFeaturedListGet(String method) {
		super(method);
	}

	public static HttpFeaturedListGet getInstance() {
		return new HttpFeaturedListGet("featuredListGet");
	}

	/**
	 * Requests the featured classifies of the discover page. Only the response body is returned.
	 */
	public byte[] get(int type) throws Exception {
		FeaturedListGetRequest request = new FeaturedListGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// type is sent as a decimal string, so 2 becomes "2", like every numeric value in these
		// requests.
		mMap.put("type", "" + type);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class FeaturedListGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "featured/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
