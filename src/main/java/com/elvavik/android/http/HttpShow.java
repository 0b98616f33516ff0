/*
 * Sends an authenticated "show" call as a JSON POST and returns the raw response bytes. show puts
 * the method and token into both a JSON object and the inherited mMap. It signs the key-ordered
 * map and stores the UTF-8 JSON body in mHttpRequestData, which the inner ShowRequest reads when
 * the client asks for its entity.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpShow extends BaseHttp {
	private HttpShow(String method) {
		super(method);
	}

	public static HttpShow getInstance() {
		return new HttpShow("show");
	}

	public byte[] show(String token) throws Exception {
		ShowRequest request = new ShowRequest();
		DefaultResponsePackage responsepackage = new DefaultResponsePackage();
		try {
			JSONObject jbs = new JSONObject();

			jbs.put("method", mMethod);
			mMap.put("method", mMethod);

			jbs.put("access_token", token);
			mMap.put("access_token", token);
			jbs.put("sign", Checking.doCheckSun(
					Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_KEY"));

			// This must be set before request is called, because ShowRequest is an inner class
			// that builds its POST entity from this field of the enclosing object.
			mHttpRequestData = StringUtil.String2Utf8(jbs.toString());

			ElvaVikHttpClient.getInstance().request(request, responsepackage);
		} catch (Exception ex) {
			throw ex;
		}
		return responsepackage.getContextData();
	}

	class ShowRequest implements RequestPackage {
		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			return GlobalEnv.FMUserUrl;
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return mHttpRequestData == null ? null
					: new ByteArrayEntity(mHttpRequestData);
		}

		@Override
		public String getContentType() {
			return "application/json";
		}
	}
}
