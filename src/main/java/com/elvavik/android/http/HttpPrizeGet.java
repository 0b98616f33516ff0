/*
 * Fetches prize data for a user ID, ciId and piId and returns the byte data gathered in a
 * DefaultResponsePackage. get fills the inherited mMap with the three IDs and the HttpDevices
 * entries, builds a query string with getParams and the center sign key, and sends a PrizeRequest
 * through the client from ElvaVikHttpClient.getInstance(). PrizeRequest supplies only the URL and
 * the post entity; setRequestParams and the other request members come from
 * DefaultGetRequestPackage.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPrizeGet extends BaseHttp{

	public HttpPrizeGet(String method) {
		super(method);
	}
	public static HttpPrizeGet getInstance()
	{
		return new HttpPrizeGet("prizeget");
	}
	public byte[] get(long tuid, int ciId, int piId)throws Exception{
		PrizeRequest httpRequest = new PrizeRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{
			mMap.put("tuid", tuid + "");
			mMap.put("ciId", ciId + "");
			mMap.put("piId", piId + "");
			
			mMap.putAll(HttpDevices.getMapDevices());
			
			httpRequest.setRequestParams("?" + getParams(mMap, "YOUR_CENTER_SIGN_KEY"));
			
			System.out.println(httpRequest.getUrl() + httpRequest.getGetRequestParams());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}
	class PrizeRequest extends DefaultGetRequestPackage
	{
		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "prize/get.do";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return (mHttpRequestData != null) ? new ByteArrayEntity(mHttpRequestData) : null;
		}
	}
}
