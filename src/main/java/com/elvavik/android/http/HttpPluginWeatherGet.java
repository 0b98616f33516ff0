/*
 * Fetches weather for one area ID and returns the byte data gathered in a DefaultResponsePackage.
 * get stores AreaID and the HttpDevices entries in the inherited mMap, builds a "?"-prefixed query
 * with getParams and the plugin sign key, and sends a PluginWeatherRequest through the client from
 * ElvaVikHttpClient.getInstance(). The request URL is under GlobalEnv.FMWeatherUrl, while the key
 * given to getParams is the plugin one.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPluginWeatherGet extends BaseHttp {

	private HttpPluginWeatherGet(String method) {
		super(method);
	}
	public static HttpPluginWeatherGet getInstance()
	{
		// The method name given to BaseHttp is the class name itself, unlike the short action
		// names the sibling requests pass.
		return new HttpPluginWeatherGet("HttpPluginWeatherGet");
	}
	public byte[] get(int AreaID)throws Exception{
		PluginWeatherRequest httpRequest = new PluginWeatherRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{
			// The area ID is stored as its decimal text; 101 becomes "101".
			mMap.put("AreaID", AreaID + "");
			
			mMap.putAll(HttpDevices.getMapDevices());
			
			httpRequest.setRequestParams("?" + getParams(mMap, "YOUR_PLUGIN_SIGN_KEY"));
			
			System.out.println(httpRequest.getUrl() + httpRequest.getGetRequestParams());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}
	class  PluginWeatherRequest implements RequestPackage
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
			return GlobalEnv.FMWeatherUrl + "v1/weather/get.json";
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return (mHttpRequestData != null) ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
		
	}
	
}
