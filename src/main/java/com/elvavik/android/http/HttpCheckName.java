/*
 * Posts a nickname check to the user service. checkNickName builds a JSON body holding the method
 * name, an args object with the nickname, and a sign, then stores it as UTF-8 bytes in
 * mHttpRequestData. It sends the inner request through ElvaVikHttpClient, and the inner request
 * reads that shared field when the client asks for its entity.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.Checking;
import com.elvavik.android.utils.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class HttpCheckName extends BaseHttp
{
	private HttpCheckName(String method)
	{
		super(method);
	}

	public static HttpCheckName getInstance()
	{
		return new HttpCheckName("checkname");
	}
	
	public byte[] checkNickName(String nickName) throws Exception 
	{
		CheckNameRequest request = new CheckNameRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try {
			JSONObject jsonParam = new JSONObject();
			
			// The method and nickname go into both the JSON body and mMap, and mMap is used here
			// only to build the sign, so any key added to the body must also be added to the map
			// for the sign to cover it.
			jsonParam.put("method", mMethod);
			mMap.put("method", mMethod);
			
			JSONObject jsonParamValue = new JSONObject();
			jsonParamValue.put("nick_name", nickName);
			mMap.put("nick_name", nickName);

			jsonParam.put("args", jsonParamValue);
			// The sign is the checksum of the key-ordered map string with the security key
			// appended to its end.
			String key = Checking.MapOrderByKey(mMap);
			key = key + "YOUR_FM_SECURITY_KEY";
			jsonParam.put("sign", Checking.doCheckSun(key));
			
			mHttpRequestData = StringUtil.String2Utf8(jsonParam.toString());
			ElvaVikHttpClient.getInstance().request(request, response);
		} catch (Exception e) {
			throw e;
		}
		return response.getContextData();
	}
	
	class CheckNameRequest implements RequestPackage
	{

		public String getRequestType()
		{
			return "POST";
		}

		public String getUrl()
		{
			return GlobalEnv.FMUserUrl;
		}

		public String getGetRequestParams()
		{
			return null;
		}
		
		/**
		 * This returns null until checkNickName has filled mHttpRequestData, so the body must be
		 * set before the client reads the entity.
		 */
		public HttpEntity getPostRequestEntity()
		{
			return mHttpRequestData != null ? new ByteArrayEntity(mHttpRequestData) : null;
		}

		public String getContentType()
		{
			return "application/json";
		}
	}
}
