/*
 * Lists the file qualities offered for one song. The user, channel, song id and device fields fill
 * mMap, and the play-stream base is chosen from that map. getParams builds the query, and the GET
 * to the MusicID2FileInfoV2 path is logged and sent through ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSongQualityList extends BaseHttp {
	public static final String LOG_TAG = HttpSongQualityList.class.getSimpleName();

	private HttpSongQualityList(String method) {
		super(method);
	}

	public static HttpSongQualityList getInstance() {
		return new HttpSongQualityList("songQualityList");
	}

	/**
	 * Requests every quality offered for the song MusicID. Only the response body is returned.
	 */
	public byte[] get(long UserID, int ChannelID, long MusicID) throws Exception {
		SongQualityListRequest request = new SongQualityListRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("UserID", "" + UserID);
		mMap.put("ChannelID", "" + ChannelID);
		mMap.put("MusicID", "" + MusicID);
		mMap.putAll(HttpDevices.getMapDevices());
		// The base is chosen from the finished map, so this must follow every put.
		request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
		request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
		Log.i(LOG_TAG, request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class SongQualityListRequest extends DefaultGetRequestPackage {
		/**
		 * Null until setBaseUrl runs, so get() sets it before the URL is read for logging or
		 * sending.
		 */
		private String url;

		public void setBaseUrl(String baseUrl) {
			// The path is appended with no separator, so a base ending in '/' yields base followed
			// by "v2/MusicID2FileInfoV2/get.json".
			url = baseUrl + "v2/MusicID2FileInfoV2/get.json";
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
