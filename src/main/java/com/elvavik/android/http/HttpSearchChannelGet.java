/*
 * Searches channels by keyword. The size, keyword, type and device fields go into mMap, getParams
 * builds the query, and a GET to the channel search path under FMCenterUrl goes through
 * ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSearchChannelGet extends BaseHttp {
	private HttpSearchChannelGet(String method) {
		super(method);
	}

	public static HttpSearchChannelGet getInstance() {
		return new HttpSearchChannelGet("searchChannelGet");
	}

	/**
	 * Searches channels: type 1 matches keyword as free text, type 3 matches it as a label. Only
	 * the response body is returned.
	 */
	public byte[] get(int size, String keyword, int type) throws Exception {
		SearchChannelGetRequest request = new SearchChannelGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("size", "" + size);
		// The keyword is stored as given, with no encoding at this step.
		mMap.put("keyword", keyword);
		mMap.put("type", "" + type);
		mMap.putAll(HttpDevices.getMapDevices());
		// Runs after the device merge, so the device fields are in the built query. The URL and
		// query are then printed to standard output.
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class SearchChannelGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "channel/search/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
