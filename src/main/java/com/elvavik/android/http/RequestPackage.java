package com.elvavik.android.http;

import org.apache.http.HttpEntity;

/**
 * Describes one request for ElvaVikHttpClient. For a GET the URL sent is getUrl() followed by
 * getGetRequestParams(), which carries its own leading "?".
 */
public interface RequestPackage {
	String getRequestType();

	String getUrl();

	String getGetRequestParams();

	HttpEntity getPostRequestEntity();

	String getContentType();
}
