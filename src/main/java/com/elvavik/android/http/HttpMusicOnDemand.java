/*
 * Asks the play-stream server to start a chosen song. The user, channel, song, skip and cache
 * times, quality and device fields go into mMap. TTFMUtils picks the server base from that map,
 * getParams builds the query, and the request is logged under LOG_TAG and sent through
 * ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMusicOnDemand extends BaseHttp {
	public static final String LOG_TAG = HttpMusicOnDemand.class.getSimpleName();

	private HttpMusicOnDemand(String method) {
		super(method);
	}

	public static HttpMusicOnDemand getInstance() {
		return new HttpMusicOnDemand("playOnDemand");
	}

	/**
	 * Asks to play the song MusicID in the channel, followed by the rest of the channel. Only the
	 * response body is returned.
	 */
	public byte[] get(long UserID, String PlugIns, int ChannelID, long MusicID,
			long SkipBeginTime, long CacheMSeconds, int Quality) throws Exception {
		MusicOnDemandRequest request = new MusicOnDemandRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("UserID", "" + UserID);
		mMap.put("PlugIns", PlugIns);
		mMap.put("ChannelID", "" + ChannelID);
		mMap.put("MusicID", "" + MusicID);
		mMap.put("SkipBeginTime", "" + SkipBeginTime);
		mMap.put("CacheMSeconds", "" + CacheMSeconds);
		mMap.put("Quality", "" + Quality);
		mMap.putAll(HttpDevices.getMapDevices());
		// The base is chosen from the finished map, so this must follow every put.
		request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
		request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
		Log.i(LOG_TAG, request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class MusicOnDemandRequest extends DefaultGetRequestPackage {
		/**
		 * Stays null until setBaseUrl runs, and until then getUrl returns null.
		 */
		private String url;

		public void setBaseUrl(String baseUrl) {
			// Joins base and path with no separator, so the base must end in '/' for the path to
			// form its own segment.
			url = baseUrl + "v2/PlayOnDemand/post.json";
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
