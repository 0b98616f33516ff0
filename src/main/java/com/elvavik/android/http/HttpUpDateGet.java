/*
 * Checks for a newer app version. The check type and device fields go into mMap, getParams builds
 * the query, and a GET to the version path under FMCenterUrl goes through ElvaVikHttpClient,
 * returning the response bytes.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpUpDateGet extends BaseHttp {
	private HttpUpDateGet(String method) {
		super(method);
	}

	public static HttpUpDateGet getInstance() {
		return new HttpUpDateGet("updateGet");
	}

	/**
	 * Asks for a newer version; type 1 is the check at start-up, 2 the check from the settings.
	 * Only the response body is returned.
	 */
	public byte[] get(int type) throws Exception {
		UpDateGetRequest request = new UpDateGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// The value is sent as given, with no range check; type 1 gives "1".
		mMap.put("type", "" + type);
		mMap.putAll(HttpDevices.getMapDevices());
		// Built after the device merge, so the device fields are in the query.
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class UpDateGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "version/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
