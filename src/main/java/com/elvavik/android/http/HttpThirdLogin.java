package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpThirdLogin extends BaseHttp {
	private HttpThirdLogin(String method) {
		super(method);
	}

	public static HttpThirdLogin getInstance() {
		return new HttpThirdLogin("third_sso_login");
	}

	/**
	 * Logs in with the token and id of an outside account; via names the platform ("sina" or "qq")
	 * and method is the user server method the caller names. Only the response body is returned.
	 */
	public byte[] login(String access_token, String open_id, String client, String via,
			String method) throws Exception {
		ThirdLoginRequest request = new ThirdLoginRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		JSONObject json = new JSONObject();
		// Every value sent is also put in mMap, because the sign is computed from mMap.
		json.put("method", method);
		mMap.put("method", method);
		JSONObject args = new JSONObject();
		args.put("access_token", access_token);
		mMap.put("access_token", access_token);
		args.put("open_id", open_id);
		mMap.put("open_id", open_id);
		args.put("client", client);
		mMap.put("client", client);
		args.put("via", via);
		mMap.put("via", via);
		json.put("args", args);
		json.put("sign", Checking.doCheckSun(Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_KEY"));
		// Set before request(), because the request builds its POST entity from it.
		mHttpRequestData = StringUtil.String2Utf8(json.toString());
		ElvaVikHttpClient.getInstance().request(request, response);
		return response.getContextData();
	}

	class ThirdLoginRequest implements RequestPackage {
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
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "application/json";
		}
	}
}
