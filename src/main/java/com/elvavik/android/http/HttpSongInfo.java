package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpSongInfo extends BaseHttp {
	public static final String LOG_TAG = HttpSongInfo.class.getSimpleName();

	private HttpSongInfo(String method) {
		super(method);
	}

	public static HttpSongInfo getInstance() {
		return new HttpSongInfo("songInfo");
	}

	/**
	 * Requests the file information and a fresh URL of the song MusicID at Quality. Only the
	 * response body is returned.
	 */
	public byte[] get(long UserID, int ChannelID, long MusicID, int Quality) throws Exception {
		SongInfoRequest request = new SongInfoRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("UserID", "" + UserID);
		mMap.put("ChannelID", "" + ChannelID);
		mMap.put("MusicID", "" + MusicID);
		mMap.put("Quality", "" + Quality);
		mMap.putAll(HttpDevices.getMapDevices());
		// The base is chosen from the finished map, so this must follow every put.
		request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
		request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
		Log.i(LOG_TAG, request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class SongInfoRequest extends DefaultGetRequestPackage {
		private String url;

		public void setBaseUrl(String baseUrl) {
			url = baseUrl + "v2/MusicID2FileInfo/get.json";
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
