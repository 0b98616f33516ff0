/*
 * A RequestPackage whose URL, request type, query string, content type and raw body are all set by
 * the caller through setters. Each getter returns the last value set, or null before any setter
 * call. getPostRequestEntity wraps the stored bytes in a new ByteArrayEntity on every call and
 * returns null when no body was given.
 */
package com.elvavik.android.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpRequestStruct implements RequestPackage{
	private byte[] postRequestData = null;
	private String contentType;
	private String requestParams;
	private String requestUrl;
	private String requestType;
	public void setRequestParams(String params)
	{
		this.requestParams = params;
	}
	public void setRequestUrl(String url)
	{
		this.requestUrl = url;
	}
	public void setRequestType(String requestType)
	{
		this.requestType = requestType;
	}
	@Override
	public String getRequestType() {
		return requestType;
	}

	@Override
	public String getUrl() {
		return requestUrl;
	}

	@Override
	public String getGetRequestParams() {
		return requestParams;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
		return (postRequestData != null) ? new ByteArrayEntity(postRequestData) : null;
	}

	@Override
	public String getContentType() {
		return contentType;
	}
	
	public void setPostRequestData(byte[] postData)
	{
		this.postRequestData = postData;
	}
	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
}
