/*
 * Fetches one page of channel trends by GET. get puts the channel id, page size, page number and
 * the device fields into the inherited mMap, and turns them into a query string with getParams and
 * the app token. It then passes the inner request and a fresh DefaultResponsePackage to
 * ElvaVikHttpClient and returns the response bytes.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpChannelTrendsGet extends BaseHttp
{
	private HttpChannelTrendsGet(String method)
	{
		super(method);
	}

	/**
	 * Each call builds a new instance tagged with the method name channeltrendsget.
	 */
	public static HttpChannelTrendsGet getInstance()
	{
		return new HttpChannelTrendsGet("channeltrendsget");
	}
	
	public byte[] get(long ciId,int size,int page) throws Exception 
	{
		ChannelTrendsGetRequest request = new ChannelTrendsGetRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try
		{
			mMap.put("ciId", ""+ciId);
			mMap.put("size", ""+size);
			mMap.put("page", ""+page);
			mMap.putAll(HttpDevices.getMapDevices());
			// The leading "?" is added here because getUrl returns the bare endpoint and the two
			// strings are joined as they are, as the print on the next line shows.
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
	
	class ChannelTrendsGetRequest implements RequestPackage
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
			return GlobalEnv.FMCenterUrl+"trends/list/get.do";
		}

		public String getGetRequestParams()
		{
			return requestParams;
		}
		
		/**
		 * For this GET request the entity is null unless mHttpRequestData has been set elsewhere.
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
