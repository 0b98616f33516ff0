package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSuggestGet extends BaseHttp {
	private HttpSuggestGet(String method) {
		super(method);
	}

	public static HttpSuggestGet getInstance() {
		return new HttpSuggestGet("suggest");
	}

	/**
	 * Requests search suggestions for what the user has typed so far. Only the response body is
	 * returned.
	 */
	public byte[] get(String q) throws Exception {
		SuggestRequest request = new SuggestRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("q", q);
		// Signed like the song search, over the raw value; no device fields are merged.
		String sign = Checking.doCheckSun(Checking.MapOrderByKey(mMap) + "YOUR_SEARCH_SIGN_KEY");
		request.setRequestParams("?q=" + URLEncoder.encode(q, "UTF-8").replace("+", "%20") + "&sign=" + sign);
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class SuggestRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMSongSearchApiUrl + "v2/songs/suggest.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
