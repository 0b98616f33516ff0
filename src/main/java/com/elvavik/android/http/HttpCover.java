/*
 * Uploads a cover image for a user. cover stores the file path, builds a JSON with the method name
 * and access token, and keeps it both as UTF-8 bytes in mHttpRequestData and as text in jsonData.
 * CoverRequest then builds a multipart body with the JSON under json_data and the file under
 * image. coverPath and jsonData carry state from cover into CoverRequest, so both must be set
 * before the client asks for the entity.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.utils.StringUtil;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class HttpCover extends BaseHttp
{
	private String coverPath="";//封面路径
	private String jsonData="";//json数据
	private HttpCover(String method)
	{
		super(method);
	}

	public static HttpCover getInstance()
	{
		return new HttpCover("cover");
	}
	
	public byte[] cover(String access_token,String path) throws Exception 
	{
		coverPath = path;
		CoverRequest request = new CoverRequest();
		DefaultResponsePackage response = new DefaultResponsePackage();
		try {
			JSONObject jsonParam = new JSONObject();
			
			jsonParam.put("method", mMethod);
			jsonParam.put("access_token", access_token);
			
			// mHttpRequestData is not sent directly. It only tells getPostRequestEntity that a
			// body exists, while the JSON goes out as the jsonData text part.
			mHttpRequestData = StringUtil.String2Utf8(jsonParam.toString());
			jsonData = jsonParam.toString();
			ElvaVikHttpClient.getInstance().request(request, response);
		} catch (Exception e) {
			throw e;
		}
		return response.getContextData();
	}
	
	class CoverRequest implements RequestPackage
	{

		public String getRequestType()
		{
			return "POST";
		}

		public String getUrl()
		{
			return GlobalEnv.TTRequestUrl+"/user/alter_image/cover";
		}

		public String getGetRequestParams()
		{
			return null;
		}
		
		public HttpEntity getPostRequestEntity()
		{
			if(mHttpRequestData != null)
			{
				try 
				{
					MultipartEntity reqEntity = new MultipartEntity();
					reqEntity.addPart("json_data", new StringBody(jsonData, Charset.forName("utf-8")));
					reqEntity.addPart("image", new FileBody(new File(coverPath), "application/octet-stream"));
					// contentType is replaced with the multipart type, boundary included, so
					// getContentType returns application/json only until getPostRequestEntity has
					// run.
					contentType = reqEntity.getContentType().getValue();
					return reqEntity;
					
				}catch (Exception e) {
					// If building a part fails, the trace is printed and the method falls through
					// to return null, the same as when no body was set.
					e.printStackTrace();
				}
			}
			return  null;
		}
		
		private String contentType = "application/json";
		
		public String getContentType()
		{
			return contentType;
		}
	}
}
