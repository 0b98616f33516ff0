/*
 * Sends a subject application to the center server's subject/v2/post path as a multipart POST.
 * post() fills the inherited mMap with the form and device fields, signs the key-ordered,
 * URL-encoded string, and adds the sign. It then turns every map entry into a UTF-8 text part and
 * adds the optional picture last. SubjectPostRequest hands that finished entity to
 * ElvaVikHttpClient, which fills a DefaultResponsePackage whose body bytes are returned.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.data.SubjectPost;
import com.elvavik.android.utils.Checking;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpSubjectPost extends BaseHttp {

	private HttpSubjectPost(String method) {
		super(method);
	}

	public static HttpSubjectPost getInstance() {
		return new HttpSubjectPost("subjectpost");
	}

	/**
	 * Applies for a new subject as a multipart form, with an optional picture file.
	 */
	public byte[] post(SubjectPost post) throws Exception {
		DefaultResponsePackage res = new DefaultResponsePackage();
		// The tuid number becomes text by concatenation, because every map value must be a String
		// for the StringBody parts below.
		mMap.put("tuid", post.tuid + "");
		mMap.put("name", post.name);
		mMap.put("intro", post.intro);
		// Device fields are merged before signing, so the sign covers them.
		mMap.putAll(HttpDevices.getMapDevices());

		// The same sign as the reply post: over the URL-encoded, key-ordered string.
		String hash = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_CENTER_SIGN_KEY");
		// The sign is put in only after the hash is taken, so it is not part of the signed string
		// but travels as its own form part.
		mMap.put("sign", hash);

		Charset charset = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity();
		for (String key : mMap.keySet()) {
			entity.addPart(new FormBodyPart(key, new StringBody(mMap.get(key), charset)));
		}
		// The picture is added after signing, so the hash does not cover it.
		if (post.applyImg != null) {
			entity.addPart("applyImg", new FileBody(new File(post.applyImg), "application/octet-stream"));
		}

		ElvaVikHttpClient.getInstance().request(new SubjectPostRequest(entity), res);
		return res.getContextData();
	}

	class SubjectPostRequest implements RequestPackage {
		private MultipartEntity entity;

		public SubjectPostRequest(MultipartEntity ent) {
			entity = ent;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "subject/v2/post";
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
			// The entity's own header value carries the generated multipart boundary, which the
			// server needs to split the parts.
			return entity.getContentType().getValue();
		}
	}
}
