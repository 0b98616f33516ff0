/*
 * Logs a user in against the user server with a JSON POST and returns the raw response body. login
 * builds the body as method, args and sign, and copies method, user_name and password into mMap so
 * the sign can be computed over them. LoginRequest then sends the outer mHttpRequestData.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpLogin extends BaseHttp {
	private HttpLogin(String method) {
		super(method);
	}

	/**
	 * A new object per call keeps mMap to this request's three fields.
	 */
	public static HttpLogin getInstance() {
		return new HttpLogin("login");
	}

	/**
	 * Logs in with the user name (an e-mail) and the password. Only the response body is returned.
	 */
	public byte[] login(String user_name, String password) throws Exception {
		LoginRequest request = new LoginRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		JSONObject json = new JSONObject();
		json.put("method", mMethod);
		mMap.put("method", mMethod);
		JSONObject args = new JSONObject();
		args.put("user_name", user_name);
		mMap.put("user_name", user_name);
		args.put("password", password);
		// The password enters the sign as the plain value passed in.
		mMap.put("password", password);
		json.put("args", args);
		// The sign is taken over the key-sorted mMap plus the user sign key, and goes beside args
		// in the body.
		json.put("sign", Checking.doCheckSun(Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_KEY"));
		// Set before request(), because the request builds its POST entity from it.
		mHttpRequestData = StringUtil.String2Utf8(json.toString());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class LoginRequest implements RequestPackage {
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
			// Null only if request() ran before mHttpRequestData was set; login always sets it
			// first.
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "application/json";
		}
	}
}
