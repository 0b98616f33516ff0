package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Song favourites of a user: add, delete and the list.
 */
public class HttpFavSong extends BaseHttp {
	private HttpFavSong(String method) {
		super(method);
	}

	public static HttpFavSong getInstance() {
		return new HttpFavSong("favSong");
	}

	/**
	 * Adds the song siId, heard in the channel ciId, to the favourites of tuid and returns the
	 * response text.
	 */
	public String add(long siId, int ciId, long tuid, String remark) throws Exception {
		mMap.put("siId", "" + siId);
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		mMap.put("remark", remark);
		return post("song/collect/add.do");
	}

	public String delete(long siId, long tuid) throws Exception {
		mMap.put("siId", "" + siId);
		mMap.put("tuid", "" + tuid);
		return post("song/collect/delete.do");
	}

	/**
	 * Requests the favourite songs of tuid. Only the response body is returned.
	 */
	public byte[] getList(long tuid) throws Exception {
		FavSongListRequest request = new FavSongListRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("tuid", "" + tuid);
		mMap.putAll(HttpDevices.getMapDevices());
		request.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
		System.out.println(request.getUrl() + request.getGetRequestParams());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	/**
	 * Signs mMap plus the device fields the way the other form posts do, and posts it to path.
	 */
	private String post(String path) throws Exception {
		mMap.putAll(HttpDevices.getMapDevices());
		String sign = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_FM_APP_TOKEN");
		mMap.put("sign", sign);
		MapValueEncode();
		return TTFMUtils.httpPost(GlobalEnv.FMCenterUrl + path, mMap, "utf-8", 30);
	}

	class FavSongListRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "song/collect/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
