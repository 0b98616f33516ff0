/*
 * Fetches the next track of a channel's play stream and returns the byte data gathered in a
 * DefaultResponsePackage. get copies the previous and current playback state into the inherited
 * mMap, adds the HttpDevices entries, and asks TTFMUtils for a base URL using that filled map. It
 * then passes the map and the play-stream sign key to getParams to build the query string, and
 * sends the request through the client from ElvaVikHttpClient.getInstance(). NextSongRequest only
 * holds the URL and query for the client; setBaseUrl has to run before getUrl, or the URL is null.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpNextSong extends BaseHttp{
	public static final String LOG_TAG = HttpNextSong.class.getSimpleName();
	private HttpNextSong(String method) {
		super(method);
	}
	public static HttpNextSong getInstance()
	{
		return new HttpNextSong("nextSong");
	}
	public byte[] get(long OldUserID, long UserID, String PlugIns, int ChannelID,
			int OldChannelID, long OldMusicID, long OldSerialNo,
			int OldDuration, int OldPlayedMSeconds, boolean OldSkipped,
			boolean OldCollected, long CacheMSeconds, boolean OldLoved, boolean OldHated)throws Exception{
		NextSongRequest httpRequest = new NextSongRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{
			mMap.put("OldUserID", "" + OldUserID);
			mMap.put("UserID", "" + UserID);
			mMap.put("PlugIns", PlugIns);
			mMap.put("ChannelID", "" + ChannelID);
			mMap.put("OldChannelID", "" + OldChannelID);
			mMap.put("OldMusicID", "" + OldMusicID);
			mMap.put("OldSerialNo", "" + OldSerialNo);
			mMap.put("OldDuration", "" + OldDuration);
			mMap.put("OldPlayedMSeconds", "" + OldPlayedMSeconds);
			// Booleans are sent as "1" or "0": OldSkipped true gives "1" and false gives "0"; the
			// other three flags follow the same rule.
			mMap.put("OldSkipped", "" + (OldSkipped ? 1 : 0));
			mMap.put("OldCollected", "" + (OldCollected ? 1 : 0));
			mMap.put("CacheMSeconds", "" + CacheMSeconds);
			mMap.put("OldLoved", "" + (OldLoved ? 1 : 0));
			mMap.put("OldHated", "" + (OldHated ? 1 : 0));
			mMap.putAll(HttpDevices.getMapDevices());
			// This runs after every parameter, device entries included, is in the map, so the base
			// URL is chosen from the complete parameter set.
			String baseurl = TTFMUtils.getPlayStreamDSDByFilter(mMap);
			httpRequest.setBaseUrl(baseurl);
			// The leading "?" lets getUrl() plus getGetRequestParams() form a full query URL,
			// which is exactly what the log line below prints.
			httpRequest.setRequestParams("?" + getParams(mMap, "YOUR_PLAYSTREAM_SIGN_KEY"));
			Log.i(LOG_TAG, httpRequest.getUrl() + httpRequest.getGetRequestParams());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}
	class NextSongRequest implements RequestPackage
	{
		private String requestParams;
		private String url;
		public void setRequestParams(String params)
		{
			this.requestParams = params;
		}
		
		public void setBaseUrl(String baseurl)
		{
			// The path is appended as is: a base of B yields Bv1/channel/playstream/get.json, so
			// any separator has to come from the base.
			url = baseurl + "v1/channel/playstream/get.json";
		}
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// Reads the outer object's mHttpRequestData and returns null when that field is null;
			// get never assigns it.
			return (mHttpRequestData != null) ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
	}
}
