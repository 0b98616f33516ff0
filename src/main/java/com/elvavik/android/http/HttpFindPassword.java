/*
 * Asks the user server to reset one user's password with a JSON POST and returns the raw response
 * body. findpassword builds the body and puts the same method and user_name into mMap. The sign
 * over mMap goes into the body, and the inner request reads that body from the outer
 * mHttpRequestData.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpFindPassword extends BaseHttp {
	private HttpFindPassword(String method) {
		super(method);
	}

	/**
	 * Each call makes a new object, so mMap starts empty and the sign covers only this request's
	 * fields.
	 */
	public static HttpFindPassword getInstance() {
		return new HttpFindPassword("find_pwd");
	}

	/**
	 * Asks the user server to reset the password of user_name. Only the response body is returned.
	 */
	public byte[] findpassword(String user_name) throws Exception {
		FindPasswordRequest request = new FindPasswordRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		JSONObject json = new JSONObject();
		json.put("method", mMethod);
		mMap.put("method", mMethod);
		JSONObject args = new JSONObject();
		args.put("user_name", user_name);
		mMap.put("user_name", user_name);
		json.put("args", args);
		// The sign covers the key-sorted mMap (method and user_name, without device fields) plus
		// the user sign key, and sits beside args rather than inside it.
		json.put("sign", Checking.doCheckSun(Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_KEY"));
		// Set before request(), because the request builds its POST entity from it.
		mHttpRequestData = StringUtil.String2Utf8(json.toString());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class FindPasswordRequest implements RequestPackage {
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
			// Null only if request() ran before mHttpRequestData was set; findpassword always sets
			// it first.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "application/json";
		}
	}
}
