/*
 * Fetches the hot search keyword list for a given size and returns the byte data gathered in a
 * DefaultResponsePackage. get puts size and the HttpDevices entries into the inherited mMap. It
 * builds a "?"-prefixed query with getParams and the center sign key. A SearchKeyWordRequest then
 * goes to keyword/hot/list/get.do under GlobalEnv.FMCenterUrl through the client from
 * ElvaVikHttpClient.getInstance().
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSearchKeyWordGet extends BaseHttp{

	private HttpSearchKeyWordGet(String method) {
		super(method);
	}
	public static HttpSearchKeyWordGet getInstance()
	{
		return new HttpSearchKeyWordGet("searchkeywordget");
	}
	public byte[] get(int size)throws Exception{
		SearchKeyWordRequest httpRequest = new SearchKeyWordRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{
			// size is stored as its decimal text; 10, for example, becomes "10".
			mMap.put("size", size + "");
			
			mMap.putAll(HttpDevices.getMapDevices());
			
			httpRequest.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
			
			System.out.println(httpRequest.getUrl() + httpRequest.getGetRequestParams());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}
	class  SearchKeyWordRequest implements RequestPackage
	{
		private String requestParams;
		public void setRequestParams(String params)
		{
			this.requestParams = params;
		}
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "keyword/hot/list/get.do";
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// Uses the outer object's mHttpRequestData when it is set and returns null otherwise;
			// get itself never assigns it.
			return (mHttpRequestData != null) ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
		
	}
	
}
