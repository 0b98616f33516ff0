/*
 * Reports the song just played and asks for more of the channel in one GET. The current user,
 * channel, cache time and quality, the Old* fields describing the previous song, and the device
 * fields fill mMap. The play-stream base is picked from that map, getParams builds the query, and
 * the logged call goes through ElvaVikHttpClient.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMusicPlayAuto extends BaseHttp {
	public static final String LOG_TAG = HttpMusicPlayAuto.class.getSimpleName();

	private HttpMusicPlayAuto(String method) {
		super(method);
	}

	public static HttpMusicPlayAuto getInstance() {
		return new HttpMusicPlayAuto("playAuto");
	}

	/**
	 * Reports how the previous song was played and asks for the next songs of the channel. Flags
	 * are sent as "1" or "0". Only the response body is returned.
	 */
	public byte[] get(long UserID, int ChannelID, long CacheMSeconds, String PlugIns,
			long OldUserID, long OldSerialNo, long OldMusicID, int OldDuration, int OldPlayedMSeconds,
			boolean OldSkipped, boolean OldCollected, boolean OldLoved, boolean OldHated, int Quality) throws Exception {
		MusicPlayAutoRequest request = new MusicPlayAutoRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("UserID", "" + UserID);
		mMap.put("ChannelID", "" + ChannelID);
		mMap.put("CacheMSeconds", "" + CacheMSeconds);
		mMap.put("PlugIns", PlugIns);
		mMap.put("OldUserID", "" + OldUserID);
		// Ids and times become decimal text, e.g. OldPlayedMSeconds 95000 gives "95000".
		mMap.put("OldSerialNo", "" + OldSerialNo);
		mMap.put("OldMusicID", "" + OldMusicID);
		mMap.put("OldDuration", "" + OldDuration);
		mMap.put("OldPlayedMSeconds", "" + OldPlayedMSeconds);
		mMap.put("OldSkipped", "" + (OldSkipped ? 1 : 0));
		mMap.put("OldCollected", "" + (OldCollected ? 1 : 0));
		mMap.put("OldLoved", "" + (OldLoved ? 1 : 0));
		mMap.put("OldHated", "" + (OldHated ? 1 : 0));
		mMap.put("Quality", "" + Quality);
		// Added last, so any device key equal to one above replaces its value.
		mMap.putAll(HttpDevices.getMapDevices());
		// The base is chosen from the finished map, so this must follow every put.
		request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap));
		request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
		Log.i(LOG_TAG, request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class MusicPlayAutoRequest extends DefaultGetRequestPackage {
		private String url;

		/**
		 * Must run before getUrl, or the field stays null and getUrl returns null. The path is
		 * appended with no separator, so the base needs a trailing '/'.
		 */
		public void setBaseUrl(String baseUrl) {
			url = baseUrl + "v2/PlayAuto/post.json";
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
