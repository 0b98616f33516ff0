package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import com.elvavik.android.utils.Checking;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Searches the lyric server; the answer is XML listing the lyrics found.
 */
public class HttpLyricSearch extends BaseHttp {

	private HttpLyricSearch(String method) {
		super(method);
	}

	public static HttpLyricSearch getInstance() {
		return new HttpLyricSearch("lyricSearch");
	}

	/**
	 * duration is the song length in ms as text. The query is not signed. Only the response body
	 * is returned.
	 */
	public byte[] search(String title, String artist, String duration, long songId, long singerId, String imei)
			throws Exception {
		LyricSearchRequest request = new LyricSearchRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("title", title);
		mMap.put("artist", artist);
		mMap.put("duration", duration);
		mMap.put("song_id", "" + songId);
		mMap.put("singer_id", "" + singerId);
		mMap.put("imei", imei);
		request.setRequestParams("?" + Checking.MapOrderByKeyEncode(mMap).replace("+", "%20"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class LyricSearchRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMLyricSearchUrl;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
