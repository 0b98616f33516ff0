/*
 * Signed GET for the label classification tree: get adds only the device fields to mMap, builds
 * the signed query through getParams, and sends it through ElvaVikHttpClient to the URL of the
 * inner request class.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpClassifyGet extends BaseHttp {
	private HttpClassifyGet(String method) {
		super(method);
	}

	public static HttpClassifyGet getInstance() {
		return new HttpClassifyGet("classifyGet");
	}

	/**
	 * Requests the label classification tree. Only the response body is returned.
	 */
	public byte[] get() throws Exception {
		ClassifyGetRequest request = new ClassifyGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// No request-specific values: the query carries only the device fields and the sign.
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class ClassifyGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "classify/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
