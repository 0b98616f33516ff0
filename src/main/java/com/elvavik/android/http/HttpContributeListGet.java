/*
 * Fetches one page of contributed songs for a channel by GET. get fills mMap with the channel id,
 * page size, page number and the device fields, and builds a signed query string with getParams
 * and the app token. It sends the request to csong/contribute/list/get.do through
 * ElvaVikHttpClient and returns the raw response bytes.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpContributeListGet extends BaseHttp
{
	private HttpContributeListGet(String method)
	{
		super(method);
	}

	public static HttpContributeListGet getInstance()
	{
		return new HttpContributeListGet("contributelistget");
	}
	
	public byte[] get(long ciId,int size,int page) throws Exception 
	{
		ContributeListGetRequest request = new ContributeListGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try
		{
			mMap.put("ciId", ""+ciId);
			mMap.put("size", ""+size);
			mMap.put("page", ""+page);
			mMap.putAll(HttpDevices.getMapDevices());
			// getUrl has no query part of its own, so the "?" joins the endpoint and the
			// parameters when the client combines them.
			request.setRequestParams("?"+super.getParams(mMap,"YOUR_FM_APP_TOKEN"));
			System.out.println(request.getUrl() + request.getGetRequestParams());
			ElvaVikHttpClient.getInstance().request(request, response);
		}
		catch (Exception e)
		{
			throw e;
		}
		return response.getContextData();
	}
	
	class ContributeListGetRequest implements RequestPackage
	{
		private String requestParams;

		public void setRequestParams(String requestParams)
		{
			this.requestParams = requestParams;
		}

		public String getRequestType()
		{
			return "GET";
		}

		public String getUrl()
		{
			return GlobalEnv.FMCenterUrl+"csong/contribute/list/get.do";
		}

		public String getGetRequestParams()
		{
			return requestParams;
		}
		
		/**
		 * No body is set for this GET request, so this returns null unless mHttpRequestData was
		 * filled elsewhere.
		 */
		public HttpEntity getPostRequestEntity()
		{
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		public String getContentType()
		{
			return "text/html";
		}
	}
}
