package com.elvavik.android.http;

/**
 * Receives the reply of one request: the status code and the body bytes.
 */
public interface ResponsePackage {
	void setContext(byte[] data);

	byte[] getContextData();

	int getStatusCode();

	void setStatusCode(int statusCode);
}
