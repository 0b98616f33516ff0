/*
 * Runs a paged song search as a signed GET query and returns the raw response bytes. search adds
 * q, page and size to the inherited mMap and signs the key-ordered map with a key suffix. It then
 * writes a query of those three values plus the sign onto the inner request, which the client
 * sends.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSongSearch extends BaseHttp {
	private HttpSongSearch(String method) {
		super(method);
	}

	public static HttpSongSearch getInstance() {
		return new HttpSongSearch("searchSong");
	}

	public byte[] search(String q, int page, int size) throws Exception {
		SongSearchRequest request = new SongSearchRequest();
		DefaultResponsePackage responsepackage = new DefaultResponsePackage();
		try {

			mMap.put("q", q);

			mMap.put("page", "" + page);
			mMap.put("size", "" + size);

			String sign = Checking.doCheckSun(
					Checking.MapOrderByKey(mMap) + "YOUR_SEARCH_SIGN_KEY");

			// URLEncoder turns spaces into '+', which is then rewritten as %20; a literal '+' is
			// already %2B and stays, so "rock + pop" becomes rock%20%2B%20pop.
			request.setRequestParams("?q="
					+ URLEncoder.encode(q, "UTF-8").replace("+", "%20")
					+ "&page=" + page + "&size=" + size + "&sign=" + sign);

			System.out.println(
					request.getUrl() + request.getGetRequestParams());

			ElvaVikHttpClient.getInstance().request(request, responsepackage);
		} catch (Exception ex) {
			throw ex;
		}

		// Holds whatever the client stored into the response package; any exception from the call
		// propagates unchanged.
		return responsepackage.getContextData();
	}

	class SongSearchRequest implements RequestPackage {

		private String requestParams;

		public void setRequestParams(String requestParams) {
			this.requestParams = requestParams;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return GlobalEnv.FMSongSearchApiUrl + "v2/songs/search.do";
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData == null ? null
					: new ByteArrayEntity(mHttpRequestData);
		}

		@Override
		public String getContentType() {
			return "text/html";
		}

	}
}
