/*
 * Signed GET for the directory of service base URLs: get adds the device fields to mMap, builds
 * the signed query through getParams, and sends it through ElvaVikHttpClient. Unlike the other
 * GETs here, the base URL is GlobalEnv.FMDSDUrl.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpDSDServicesGet extends BaseHttp {
	private HttpDSDServicesGet(String method) {
		super(method);
	}

	public static HttpDSDServicesGet getInstance() {
		return new HttpDSDServicesGet("dsdServicesGet");
	}

	/**
	 * Requests the directory of service base URLs. Only the response body is returned.
	 */
	public byte[] get() throws Exception {
		DSDServicesGetRequest request = new DSDServicesGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.putAll(HttpDevices.getMapDevices());
		// Uses its own sign key, not the one of the center requests.
		request.setRequestParams("?" + getParams(mMap, "YOUR_PLUGIN_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class DSDServicesGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMDSDUrl + "services/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
