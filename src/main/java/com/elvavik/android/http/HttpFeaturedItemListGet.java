/*
 * Signed GET for one page of the items of a featured classify: get puts ffcId, size, page and the
 * device fields into mMap, builds the key-sorted, signed query through getParams, and sends it
 * through ElvaVikHttpClient to the URL of the inner request class.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpFeaturedItemListGet extends BaseHttp {
	private HttpFeaturedItemListGet(String method) {
		super(method);
	}

	public static HttpFeaturedItemListGet getInstance() {
		return new HttpFeaturedItemListGet("featuredItemListGet");
	}

	/**
	 * Requests one page of the items of the featured classify ffcId. Only the response body is
	 * returned.
	 */
	public byte[] get(long ffcId, int size, int page) throws Exception {
		FeaturedItemListGetRequest request = new FeaturedItemListGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		// mMap is never cleared, so each get should run on a fresh object from getInstance, or
		// earlier keys are sent and signed again.
		mMap.put("ffcId", "" + ffcId);
		mMap.put("size", "" + size);
		mMap.put("page", "" + page);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class FeaturedItemListGetRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "featured/item/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
