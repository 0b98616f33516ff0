/*
 * Fetches the medals of one user. The channel id, user id and device fields go into mMap,
 * getParams builds the query, and a GET to the medals path under FMCenterUrl goes through
 * ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMedalsGet extends BaseHttp {
	private HttpMedalsGet(String method) {
		super(method);
	}

	public static HttpMedalsGet getInstance() {
		return new HttpMedalsGet("medalsGet");
	}

	/**
	 * Requests the medals of the user tuid; ciId is -1 outside a channel. Only the response body
	 * is returned. Only the response body is returned.
	 */
	public byte[] get(long ciId, long tuid) throws Exception {
		MedalsGetRequest request = new MedalsGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// With the -1 used outside a channel, this puts the text "-1".
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		mMap.putAll(HttpDevices.getMapDevices());
		// Runs after the device merge, so the device fields are in the query it builds. The full
		// URL is then printed to standard output.
		request.setRequestParams("?" + getParams(mMap, "MEDALS_SIGN_KEY_PLACEHOLDER"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class MedalsGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "medals/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
