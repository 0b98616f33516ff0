/*
 * Posts a reply, optionally with an image, as a multipart form and returns the byte data gathered
 * in a DefaultResponsePackage. post fills the inherited mMap with the reply fields and HttpDevices
 * entries and signs the map. It then copies every map entry into a MultipartEntity as UTF-8 text
 * parts and adds the image file last. ReplyPostRequest wraps the finished entity and reports the
 * entity's own content type, so the multipart boundary in the header matches the body.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.utils.Checking;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpReplyPost extends BaseHttp{

	private HttpReplyPost(String method) {
		super(method);
	}
	public static HttpReplyPost getInstance()
	{
		return new HttpReplyPost("replypost");
	}
	
	public byte[] post(ChannelReplyPost post) throws Exception{
		DefaultResponsePackage res = new DefaultResponsePackage();
		try
		{			
			mMap.put("ciId", post.ciId + "");
			mMap.put("ctId", post.ctId + "");
			mMap.put("tuid", post.tuid + "");
			// A negative toTuid leaves the field out of both the form and the signature.
			if(post.toTuid >= 0)
				mMap.put("toTuid", post.toTuid + "");
			mMap.put("content", post.content);
			
			mMap.putAll(HttpDevices.getMapDevices());
			
			// The key-ordered map text is URL-encoded as UTF-8; the center sign key is then
			// appended and the result hashed.
			String encodedParams = URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8");
        	String hashURL = encodedParams + "YOUR_CENTER_SIGN_KEY";
        	String hash = Checking.doCheckSun(hashURL);
			// sign is added only after hashing, so it is not part of its own input, but the loop
			// below still sends it as an ordinary form part.
			mMap.put("sign", hash);
			
			
			Charset charset = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity();
	        for (String key : mMap.keySet()){
	        	String val = mMap.get(key);
	        	entity.addPart(new FormBodyPart(key, new StringBody(val, charset)));
	        }
	        
	        // The image part is added after the sign was computed, so the file is not covered by
	        // the hash.
	        if(post.imgPath != null){
	        	File fileTest = new File(post.imgPath);
	        	FileBody fileBody = new FileBody(fileTest, "application/octet-stream");	        
	        	entity.addPart("replyImg", fileBody);
	        }
	        
	        ReplyPostRequest httpRequest = new ReplyPostRequest(entity);
			ElvaVikHttpClient httpClient = ElvaVikHttpClient.getInstance();
			httpClient.request(httpRequest, res);
		}
		catch (Exception e) {
			throw e; 
		}
		return res.getContextData();
	}

	class ReplyPostRequest implements RequestPackage
	{
		private MultipartEntity entity;
		public ReplyPostRequest(MultipartEntity ent)
		{
			entity = ent;
		}
		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			
			return GlobalEnv.FMCenterUrl + "reply/v2/post";
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}
		@Override
		public HttpEntity getPostRequestEntity() {
			return entity;
		}

		@Override
		public String getContentType() {
			return entity.getContentType().getValue();
		}
	}
	
}
