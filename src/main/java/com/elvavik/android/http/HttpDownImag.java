/*
 * Downloads an image by a plain GET to the full URL passed to downImg. The URL is kept in
 * imageUrl, which the inner request returns as its address together with an empty query string.
 * The response bytes are returned, and no parameters or sign are added.
 */
package com.elvavik.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpDownImag extends BaseHttp
{
	private String imageUrl = "";
	public HttpDownImag(String method)
	{
		super(method);
	}

	public static HttpDownImag getInstance()
	{
		return new HttpDownImag("downImg");
	}
	
	public byte[] downImg(String url) throws Exception 
	{
		// imageUrl must be set before the request is sent, because DownImagRequest reads it from
		// the outer instance when the client calls getUrl.
		imageUrl = url;
		DownImagRequest request = new DownImagRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try {
			ElvaVikHttpClient.getInstance().request(request, response);
		} catch (Exception e) {
			throw e;
		}
		return response.getContextData();
	}
	
	class DownImagRequest implements RequestPackage
	{

		public String getRequestType()
		{
			return "GET";
		}

		public String getUrl()
		{
			return imageUrl;
		}

		public String getGetRequestParams()
		{
			// An empty string rather than null, so joining the URL and the query string leaves the
			// URL unchanged.
			return "";
		}
		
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
