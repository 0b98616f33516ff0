/*
 * Requests a manually chosen track. get fills the inherited parameter map with user, channel,
 * quality, cache and previous-track values plus device entries, picks the host from that map,
 * signs the map into a query string and sends it as a GET through the shared client. It returns
 * the response body bytes. PlayManualRequest holds the host-plus-path URL and the query, so its
 * two setters must run before logging or sending.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMusicPlayManual extends BaseHttp
{
	public static final String LOG_TAG = HttpMusicPlayManual.class.getSimpleName();
	private HttpMusicPlayManual(String sTag) 
	{
		super(sTag);
	}
		
	public static HttpMusicPlayManual getInstance() 
	{
		return new HttpMusicPlayManual("playManual");
	}
		
	/**
	 * Builds the PlayManual query. Numbers are sent as decimal text, and the query is signed with
	 * the play-stream key string.
	 */
	public byte[] get(long lUserID, int iChlID, long lCacheMSeconds, String plugIns,
			long lOldSerialNo, long lOldMusicID, int iOldDuration,
			int iOldPlayedMSeconds, int iQuality) throws Exception 
	{
		PlayManualRequest request = new PlayManualRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try 
		{
			// Values are turned into decimal text, so an iQuality of 2 becomes "2"; unlike the
			// offline-to-online call, no played, skipped or other lists are sent.
			mMap.put("Quality", iQuality + "");
			mMap.put("UserID", lUserID + "");
			mMap.put("PlugIns", plugIns);
			mMap.put("ChannelID", iChlID + "");
			mMap.put("OldMusicID", lOldMusicID + "");
			mMap.put("OldSerialNo", lOldSerialNo + "");
			mMap.put("OldDuration", iOldDuration + "");
			mMap.put("OldPlayedMSeconds", iOldPlayedMSeconds + "");
			mMap.put("CacheMSeconds", lCacheMSeconds + "");
			// Device entries are added after this call's own entries, so device values win on any
			// shared key.
			mMap.putAll(HttpDevices.getMapDevices());
			// The host is picked from the completed map; the v2/PlayManual path is appended in
			// setBaseUrl.
			request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap) );
			request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
			// This must follow setBaseUrl, because a null URL would make the StringBuilder
			// constructor throw.
			Log.i(LOG_TAG, new StringBuilder(request.getUrl()).append(request.getGetRequestParams()).toString() );
			ElvaVikHttpClient.getInstance().request(request, response);

		} catch (Exception e) {
			throw e;
		}
		return response.getContextData();
	}
	
	class PlayManualRequest implements RequestPackage 
	{

		private String requestParams;
		private String baseUrl;

		public void setRequestParams(String params) 
		{
			this.requestParams = params;
		}

		public void setBaseUrl(String sBaseUrl) 
		{
			this.baseUrl = sBaseUrl+ "v2/PlayManual/post.json";
		}
		@Override
		public String getRequestType() 
		{
			return "GET";
		}

		@Override
		public String getUrl() 
		{
			return baseUrl;
		}

		@Override
		public String getGetRequestParams() 
		{
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() 
		{
			// Builds a body only when the inherited request bytes are set, even though
			// getRequestType reports GET.
			return null != mHttpRequestData ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
	}
}
