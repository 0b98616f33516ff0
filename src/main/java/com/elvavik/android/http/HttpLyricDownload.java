/*
 * Builds one unsigned GET for a lyric: the lyric id, title and artist go into mMap, are ordered
 * and encoded into a query string, and are sent to the lyric download URL through
 * ElvaVikHttpClient. The response bytes go back unchanged.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Downloads one lyric file, found before through HttpLyricSearch, as raw text.
 */
public class HttpLyricDownload extends BaseHttp {
	private HttpLyricDownload(String method) {
		super(method);
	}

	/**
	 * Returns a new object on each call, not a shared one.
	 */
	public static HttpLyricDownload getInstance() {
		return new HttpLyricDownload("lyricDownload");
	}

	/**
	 * The query is not signed. Only the response body is returned.
	 */
	public byte[] download(String title, String artist, int lrcId) throws Exception {
		LyricDownloadRequest request = new LyricDownloadRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("lrcid", "" + lrcId);
		mMap.put("title", title);
		mMap.put("artist", artist);
		// Every '+' left in the encoded query becomes '%20'. If the encoder writes a space as '+',
		// a title "Blue Sky" is sent as Blue%20Sky.
		request.setRequestParams("?" + Checking.MapOrderByKeyEncode(mMap).replace("+", "%20"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class LyricDownloadRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMLyricDownloadUrl;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
