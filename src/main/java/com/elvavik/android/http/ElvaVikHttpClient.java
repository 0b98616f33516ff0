/*
 * Single shared client that runs a RequestPackage over HttpURLConnection: a POST writes its entity
 * as the body, and any other type is sent as GET with the parameters appended to the URL. The
 * status is stored before the body is read fully into memory.
 */
package com.elvavik.android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * Sends a RequestPackage over HttpURLConnection and fills the ResponsePackage with the status code
 * and the body. An error status throws from getInputStream, so callers see it as an exception.
 */
public class ElvaVikHttpClient {
	/**
	 * Applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_MILLIS = 30 * 1000;
	private static ElvaVikHttpClient mInstance;

	private ElvaVikHttpClient() {
	}

	/**
	 * Lazily created; synchronized so two threads cannot create two instances.
	 */
	public static synchronized ElvaVikHttpClient getInstance() {
		if (mInstance == null) {
			mInstance = new ElvaVikHttpClient();
		}
		return mInstance;
	}

	public void request(RequestPackage request, ResponsePackage response) throws Exception {
		String url = request.getUrl();
		boolean post = "POST".equalsIgnoreCase(request.getRequestType());
		// Only non-POST requests get the parameters, appended as given, so they must already start
		// with "?".
		if (!post && request.getGetRequestParams() != null) {
			url = url + request.getGetRequestParams();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setUseCaches(false);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				HttpEntity entity = request.getPostRequestEntity();
				if (request.getContentType() != null) {
					conn.setRequestProperty("Content-Type", request.getContentType());
				}
				conn.setDoOutput(true);
				// A known length lets the body stream without buffering; -1 means unknown and
				// keeps the default.
				if (entity != null && entity.getContentLength() >= 0) {
					conn.setFixedLengthStreamingMode((int) entity.getContentLength());
				}
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.flush();
				out.close();
			}
			// Recorded before getInputStream, which throws on an error status, so the code is kept
			// even then.
			response.setStatusCode(conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			response.setContext(body.toByteArray());
		} finally {
			conn.disconnect();
		}
	}
}
