package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.TTFMUtils;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Channel favourites of a user: add, delete and the list.
 */
public class HttpFavChannel extends BaseHttp {
	private HttpFavChannel(String method) {
		super(method);
	}

	public static HttpFavChannel getInstance() {
		return new HttpFavChannel("favChannel");
	}

	/**
	 * Adds the channel ciId to the favourites of tuid and returns the response text.
	 */
	public String add(int ciId, long tuid) throws Exception {
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		return post("channel/collect/add.do");
	}

	public String delete(int ciId, long tuid) throws Exception {
		mMap.put("ciId", "" + ciId);
		mMap.put("tuid", "" + tuid);
		return post("channel/collect/delete.do");
	}

	/**
	 * Requests the favourite channels of tuid of the type ciType (-1 for all). Only the response
	 * body is returned.
	 */
	public byte[] getList(long tuid, int ciType) throws Exception {
		FavChannelListRequest request = new FavChannelListRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		mMap.put("tuid", "" + tuid);
		mMap.put("ciType", "" + ciType);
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

	class FavChannelListRequest extends DefaultGetRequestPackage {
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "channel/collect/list/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
