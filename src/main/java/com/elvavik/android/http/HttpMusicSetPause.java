/*
 * Tells the play-stream server where a paused song stopped. The user, channel, the Old* fields for
 * that song (id, serial number, duration, milliseconds played and four flags) and the device
 * fields fill mMap. The base is chosen from that map, getParams builds the query, and the logged
 * GET goes through ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMusicSetPause extends BaseHttp {
	public static final String LOG_TAG = HttpMusicSetPause.class.getSimpleName();

	private HttpMusicSetPause(String method) {
		super(method);
	}

	public static HttpMusicSetPause getInstance() {
		return new HttpMusicSetPause("setPause");
	}

	/**
	 * Reports the play position of a paused song. Flags are sent as "1" or "0". Only the response
	 * body is returned.
	 */
	public byte[] get(long UserID, int ChannelID, long OldUserID, long OldMusicID,
			long OldSerialNo, int OldDuration, int OldPlayedMSeconds, boolean OldSkipped,
			boolean OldCollected, boolean OldLoved, boolean OldHated) throws Exception {
		MusicSetPauseRequest request = new MusicSetPauseRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("UserID", "" + UserID);
		mMap.put("ChannelID", "" + ChannelID);
		// Unlike the play requests, no cache time or quality is sent, only the paused song's
		// state.
		mMap.put("OldUserID", "" + OldUserID);
		mMap.put("OldMusicID", "" + OldMusicID);
		mMap.put("OldSerialNo", "" + OldSerialNo);
		mMap.put("OldDuration", "" + OldDuration);
		mMap.put("OldPlayedMSeconds", "" + OldPlayedMSeconds);
		mMap.put("OldSkipped", "" + (OldSkipped ? 1 : 0));
		mMap.put("OldCollected", "" + (OldCollected ? 1 : 0));
		mMap.put("OldLoved", "" + (OldLoved ? 1 : 0));
		mMap.put("OldHated", "" + (OldHated ? 1 : 0));
		mMap.putAll(HttpDevices.getMapDevices());
		// The base is chosen from the finished map, so this must follow every put.
		request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
		request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
		Log.i(LOG_TAG, request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class MusicSetPauseRequest extends DefaultGetRequestPackage {
		/**
		 * Null until setBaseUrl runs, and getUrl returns whatever was last set.
		 */
		private String url;

		public void setBaseUrl(String baseUrl) {
			// Plain concatenation: a base ending in '/' yields base followed by
			// "v2/SetPause/post.json".
			url = baseUrl + "v2/SetPause/post.json";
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
