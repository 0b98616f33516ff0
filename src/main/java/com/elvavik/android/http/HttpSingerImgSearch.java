/*
 * Looks up singer images through a signed GET query and returns the raw response bytes. search
 * puts its arguments into the inherited mMap as strings. It builds the query from the encoded,
 * key-ordered map and signs the unencoded key-ordered map with a key suffix. The query is stored
 * on the inner request object, which the client reads.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSingerImgSearch extends BaseHttp {
	private HttpSingerImgSearch(String method) {
		super(method);
	}

	public static HttpSingerImgSearch getInstance() {
		return new HttpSingerImgSearch("searchSingerImg");
	}

	public byte[] search(String title, String artist, int x, int y,
			boolean multi, String uid) throws Exception {
		SingerImgSearchRequest request = new SingerImgSearchRequest();
		DefaultResponsePackage responsepackage = new DefaultResponsePackage();
		try {

			mMap.put("title", title);
			mMap.put("artist", artist);
			mMap.put("x", "" + x);
			mMap.put("y", "" + y);
			// Booleans are sent as "1" or "0", and a null uid becomes the text "null" through
			// string concatenation.
			mMap.put("multi", multi ? "1" : "0");
			mMap.put("uid", "" + uid);

			// Any '+' left in the encoded string is sent as %20 instead.
			String paramencode = Checking.MapOrderByKeyEncode(mMap).replace("+",
					"%20");

			String sign = Checking.doCheckSun(
					Checking.MapOrderByKey(mMap) + "YOUR_SEARCH_SIGN_KEY");

			request.setRequestParams("?" + paramencode + "&sign=" + sign);

			System.out.println(
					request.getUrl() + request.getGetRequestParams());

			ElvaVikHttpClient.getInstance().request(request, responsepackage);
		} catch (Exception ex) {
			throw ex;
		}

		// Returns whatever the client stored in the response package; any exception from the call
		// propagates unchanged.
		return responsepackage.getContextData();
	}

	class SingerImgSearchRequest implements RequestPackage {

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
			return GlobalEnv.FMSongSearchApiUrl + "picdown/picsearch.do";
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
