/*
 * Registers a user account by posting a signed JSON body and returns the byte data gathered in a
 * DefaultResponsePackage. register writes each field twice. One copy goes into a JSON object of
 * method, args and sign that becomes the body. The other goes into the inherited mMap, whose
 * key-ordered text plus the user sign key is hashed by Checking.doCheckSun to make the sign. The
 * body is stored in mHttpRequestData before the request is sent, because RegisterRequest reads
 * that field when the client asks for the post entity.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.data.UserRegister;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpRegister extends BaseHttp {

	private HttpRegister(String method) {
		super(method);
	}

	public static HttpRegister getInstance() {
		return new HttpRegister("register");
	}

	public byte[] register(UserRegister register) throws Exception {
		RegisterRequest httpRequest = new RegisterRequest();
		DefaultResponsePackage res = new DefaultResponsePackage();
		try {
			JSONObject json = new JSONObject();
			json.put("method", mMethod);			
			mMap.put("method", mMethod);
			JSONObject agrs = new JSONObject();
			agrs.put("user_name", register.mEmail);
			mMap.put("user_name", register.mEmail);
			agrs.put("password", register.mPwd);
			mMap.put("password", register.mPwd);
			// nick_name is added only when it is non-null and non-empty, and then to both args and
			// the map, so the signed map and the sent args carry the same optional field.
			if(register.mNickName != null && register.mNickName.length() > 0){
				agrs.put("nick_name", register.mNickName);
				mMap.put("nick_name", register.mNickName);
			}
			json.put("args", agrs);			
			String sign = Checking.MapOrderByKey(mMap) + "YOUR_USER_SIGN_KEY";
        	String hash = Checking.doCheckSun(sign);
			json.put("sign", hash);
			mHttpRequestData = StringUtil.String2Utf8(json.toString());
			
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		} catch (Exception e) {
			throw e;
		}
		return res.getContextData();
	}

	class RegisterRequest implements RequestPackage {

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			// Posts to GlobalEnv.FMUserUrl itself, with no path added and no query string.
			return GlobalEnv.FMUserUrl;
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return (mHttpRequestData != null) ? new ByteArrayEntity(
					mHttpRequestData) : null;
		}

		@Override
		public String getContentType() {
			return "application/json";
		}
	}
}
