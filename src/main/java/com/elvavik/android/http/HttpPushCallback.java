/*
 * Reports a push-message callback for one device token and message ID and returns the byte data
 * gathered in a DefaultResponsePackage. pushCallback passes the three values and the push sign key
 * to getParams to form a query string. It then sends a PushCallbackRequest to push/callback.do
 * under GlobalEnv.FMPushUrl via ElvaVikHttpClient.getInstance(). Unlike the other requests here
 * that add HttpDevices entries, this one adds none, so only these three parameters reach
 * getParams.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPushCallback extends BaseHttp{

	public HttpPushCallback(String method) {
		super(method);
	}

	public static HttpPushCallback getInstance()
	{
		return new HttpPushCallback("PushCallback");
	}
	
	public byte[] pushCallback(String device_token, int cb, long msg_id) throws Exception{
		PushCallbackRequest httpRequest = new PushCallbackRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{			
			// Concatenating with "" turns a null token into the text "null" instead of storing
			// null.
			mMap.put("device_token", "" + device_token);
			mMap.put("cb", cb + "");
			mMap.put("msg_id", msg_id + "");
			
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

	class PushCallbackRequest implements RequestPackage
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
			return GlobalEnv.FMPushUrl + "push/callback.do";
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
