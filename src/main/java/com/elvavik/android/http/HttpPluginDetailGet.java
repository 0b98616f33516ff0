/*
 * Fetches the details of one plugin, given its code and publish time, and returns the byte data
 * gathered in a DefaultResponsePackage. get puts both values and the HttpDevices entries into the
 * inherited mMap. It passes the map and the plugin sign key to getParams to form a "?"-prefixed
 * query and hands a PluginDetailRequest to the client from ElvaVikHttpClient.getInstance(). The
 * request URL is fixed to plugin/get.do under GlobalEnv.FMDSDUrl.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPluginDetailGet extends BaseHttp{

	private HttpPluginDetailGet(String method) {
		super(method);
	}
	public static HttpPluginDetailGet getInstance()
	{
		return new HttpPluginDetailGet("getPluginDetail");
	}
	public byte[] get(String pluginCode, long publishTime)throws Exception{
		PluginDetailRequest httpRequest = new PluginDetailRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{
			mMap.put("pluginCode", pluginCode);
			// The publish time goes out as its decimal text; 0, for example, is stored as "0".
			mMap.put("publishTime", "" + publishTime);
			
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
	class  PluginDetailRequest implements RequestPackage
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
			return GlobalEnv.FMDSDUrl + "plugin/get.do";
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// Wraps the outer object's mHttpRequestData only when it is non-null; get leaves that
			// field untouched.
			return (mHttpRequestData != null) ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
		
	}
	
}
