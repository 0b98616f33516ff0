/*
 * Fetches the medals list: get merges the device entries into the inherited parameter map, signs
 * the map into a query string with a key string, and passes a GET request and an empty response
 * holder to the shared client. It returns the response's body bytes.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMedalsListGet extends BaseHttp
{

	private HttpMedalsListGet(String sTag)
	{
		super(sTag);
	}

	
	public static HttpMedalsListGet getInstance() 
	{
		// Each call makes a new object, tagged with the fixed name passed to BaseHttp.
		return new HttpMedalsListGet("HttpMedalsListGet");
	}
	
	public byte[] get() throws Exception
	{
		MedalsListRequest request = new MedalsListRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try 
		{
			mMap.putAll(HttpDevices.getMapDevices());
			request.setRequestParams("?" + getParams(mMap, "MEDALS_SIGN_KEY_PLACEHOLDER"));
			// Prints the full URL, built from the base URL and the '?'-prefixed query, to standard
			// output.
			System.out.println(new StringBuilder(String.valueOf(request.getUrl())).append(request.getGetRequestParams()).toString());
			ElvaVikHttpClient.getInstance().request(request, response);
		
		} catch (Exception e) 
		{
			throw e;
		}
		return response.getContextData();
	}

	class MedalsListRequest extends DefaultGetRequestPackage
	{
		@Override
		public String getUrl() 
		{
			// String.valueOf turns a null FMCenterUrl into the text "null" rather than throwing.
			return new StringBuilder(String.valueOf(GlobalEnv.FMCenterUrl)).append("medals/list/get.do").toString(); 
		}

		@Override
		public HttpEntity getPostRequestEntity() 
		{
			// Sends the inherited request bytes as a body only when they are set; otherwise there
			// is no entity.
			return null != HttpMedalsListGet.this.mHttpRequestData ? new ByteArrayEntity(HttpMedalsListGet.this.mHttpRequestData) : null;
		}
	}
	
}
