/*
 * Reports a switch from offline to online play. get fills the inherited parameter map with the
 * current and previous playback state plus device entries, picks the host from that map, signs the
 * map into a query string and sends it as a GET through the shared client. It returns the response
 * body bytes. Off2OnlineRequest carries the host-plus-path URL and the query, so setBaseUrl and
 * setRequestParams must both run before the request is logged or sent.
 */
package com.elvavik.android.http;

import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.TTFMUtils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpMusicOff2Online extends BaseHttp
{
	public static final String LOG_TAG = HttpMusicOff2Online.class.getSimpleName();
	private HttpMusicOff2Online(String sTag) 
	{
		super(sTag);
	}
		
	public static HttpMusicOff2Online getInstance() 
	{
		return new HttpMusicOff2Online("off2Online");
	}
		
	/**
	 * Builds the Off2Online query. Numbers are sent as decimal text. The query is signed with the
	 * play-stream key string.
	 */
	public byte[] get(long lUserID, int iChlID, long lCacheMSeconds, String plugIns,
			long lOldUserID, long lOldMusicID, long lOldSerialNo,
			int iOldDuration, int iOldPlayedMSeconds,
			String sOldPlayedList, String sOldSkippedList,
			String sOldCollectedList, String sOldLovedList,
			String sOldHatedList, int iQuality) throws Exception 
	{
		Off2OnlineRequest request = new Off2OnlineRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try {
			// Numbers become decimal text by string concatenation, so an lUserID of 42 becomes
			// "42"; plugIns goes in as given.
			mMap.put("Quality", iQuality + "");
			mMap.put("UserID", lUserID + "");
			mMap.put("ChannelID", iChlID + "");
			mMap.put("PlugIns", plugIns);
			mMap.put("CacheMSeconds", lCacheMSeconds + "");
			mMap.put("OldUserID", lOldUserID + "");
			mMap.put("OldMusicID", lOldMusicID + "");
			mMap.put("OldSerialNo", lOldSerialNo + "");
			mMap.put("OldDuration", iOldDuration + "");
			mMap.put("OldPlayedMSeconds", iOldPlayedMSeconds + "");
			// Each list is added only when it is non-null and non-empty, so an empty list leaves
			// its key out of the query instead of sending a blank value.
			if (null != sOldPlayedList && !sOldPlayedList.isEmpty())
			{
				mMap.put("OldPlayedList", sOldPlayedList);
			}
			if (null != sOldSkippedList && !sOldSkippedList.isEmpty())
			{
				mMap.put("OldSkippedList", sOldSkippedList);
			}
			if (null != sOldCollectedList && !sOldCollectedList.isEmpty())
			{
				mMap.put("OldCollectedList", sOldCollectedList);
			}
			if (null != sOldLovedList && !sOldLovedList.isEmpty())
			{
				mMap.put("OldLovedList", sOldLovedList);
			}
			if (null != sOldHatedList && !sOldHatedList.isEmpty())
			{
				mMap.put("OldHatedList", sOldHatedList);
			}
			// Device entries go in last, so on any key they share with the entries above, the
			// device value replaces the earlier one.
			mMap.putAll(HttpDevices.getMapDevices());
			// The host is chosen from the full map, so this call follows all the puts; the fixed
			// path is appended in setBaseUrl.
			request.setBaseUrl(TTFMUtils.getPlayStreamDSDByFilter(mMap) );
			request.setRequestParams("?" + getParams(mMap, "PLAYSTREAM_SIGN_KEY_PLACEHOLDER"));
			// getUrl returns null until setBaseUrl has run, and a null here would make the
			// StringBuilder constructor throw, so this line must come after it.
			Log.i(LOG_TAG, new StringBuilder(request.getUrl()).append(request.getGetRequestParams()).toString() );
			ElvaVikHttpClient.getInstance().request(request, response);

		} catch (Exception e) {
			// Failures reach the caller unchanged.
			throw e;
		}
		return response.getContextData();
	}
	class Off2OnlineRequest implements RequestPackage {

		private String requestParams;
		private String baseUrl;

		public void setRequestParams(String params) {
			this.requestParams = params;
		}

		public void setBaseUrl(String sBaseUrl) 
		{
			// The base URL is expected to end with a separator, since the path is joined without
			// one.
			this.baseUrl = sBaseUrl+ "v2/Off2Online/post.json";
		}
		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return baseUrl;
		}

		@Override
		public String getGetRequestParams() {
			return requestParams;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null != mHttpRequestData ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "text/html";
		}
	}
}
