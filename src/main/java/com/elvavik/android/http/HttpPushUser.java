/*
 * Sends a device's push details (user ID, token, OS code, version and action) and returns the byte
 * data gathered in a DefaultResponsePackage. pushUser places the five values in the inherited
 * mMap, builds a query string with getParams and the push sign key, and sends a PushUserRequest to
 * push/user.do under GlobalEnv.FMPushUrl via ElvaVikHttpClient.getInstance(). No HttpDevices
 * entries are merged, so the query holds only these five values.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPushUser extends BaseHttp{

	public HttpPushUser(String method) {
		super(method);
	}

	public static HttpPushUser getInstance()
	{
		return new HttpPushUser("PushUser");
	}
	
	public byte[] pushUser(long tuid, String device_token, int os, String version, String action) throws Exception{
		PushUserRequest httpRequest = new PushUserRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{			
			mMap.put("tuid", tuid + "");
			// device_token, version and action are stored without the "" + conversion used for the
			// numbers, so null values are passed to the map as they are.
			mMap.put("device_token", device_token);
			mMap.put("os", os + "");
			mMap.put("version", version);
			mMap.put("action", action);
						
			httpRequest.setRequestParams("?" + getParams(mMap, "YOUR_PUSH_SIGN_KEY"));
			
			System.out.println(httpRequest.getUrl() + httpRequest.getGetRequestParams());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}

	class  PushUserRequest implements RequestPackage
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
			return GlobalEnv.FMPushUrl + "push/user.do";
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
