/*
 * Fetches push messages for a user. get puts the user id into mMap, builds a signed query string
 * with getParams and the push token, and sends a GET to push/messages.do through
 * ElvaVikHttpClient, returning the response bytes. Unlike the other GET requests here, no device
 * fields are merged in.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpFMPushGet extends BaseHttp
{
	public HttpFMPushGet(String method)
	{
		super(method);
	}

	public static HttpFMPushGet getInstance()
	{
		return new HttpFMPushGet("fmpushget");
	}
	
	public byte[] get(long tuid) throws Exception 
	{
		FMPushGetRequest request = new FMPushGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try
		{
			mMap.put("tuid", ""+tuid);
			request.setRequestParams("?"+super.getParams(mMap,"YOUR_FM_PUSH_TOKEN"));
			System.out.println(request.getUrl() + request.getGetRequestParams());
			ElvaVikHttpClient.getInstance().request(request, response);
		}
		catch (Exception e)
		{
			throw e;
		}
		return response.getContextData();
	}
	
	/**
	 * The request type, content type and query-string storage used by get through setRequestParams
	 * and getGetRequestParams come from DefaultGetRequestPackage. Only the URL and the entity are
	 * set here.
	 */
	class FMPushGetRequest extends DefaultGetRequestPackage
	{

		public String getUrl()
		{
			return GlobalEnv.FMPushUrl+"push/messages.do";
		}
		
		public HttpEntity getPostRequestEntity()
		{
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
