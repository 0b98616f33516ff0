/*
 * Posts a channel topic to the center server's topic/v2/post path as a multipart POST. post()
 * builds the inherited mMap from the channel, user and content fields. It adds the title and song
 * fields only when present, merges the device fields and signs the key-ordered, URL-encoded
 * string. Every map entry then becomes a UTF-8 text part, and the optional image file goes last.
 * TopicPostRequest passes that entity to ElvaVikHttpClient, and the body of the
 * DefaultResponsePackage is returned.
 */
package com.elvavik.android.http;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.data.ChannelTopicPost;
import com.elvavik.android.utils.Checking;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpTopicPost extends BaseHttp {

	private HttpTopicPost(String method) {
		super(method);
	}

	public static HttpTopicPost getInstance() {
		return new HttpTopicPost("topicpost");
	}

	/**
	 * Posts a topic as a multipart form, with an optional attached song and image file.
	 */
	public byte[] post(ChannelTopicPost post) throws Exception {
		DefaultResponsePackage res = new DefaultResponsePackage();
		mMap.put("ciId", post.ciId + "");
		mMap.put("tuid", post.tuid + "");
		mMap.put("content", post.content);
		// The title is left out when empty, and the song keys when no song is attached.
		if (post.topic != null && post.topic.length() > 0)
			mMap.put("topic", post.topic);
		// The check is >= 0, so a song id of 0 still counts as attached and sends all four song
		// keys; only a negative id leaves them out.
		if (post.ttSongID >= 0) {
			mMap.put("siTtid", post.ttSongID + "");
			mMap.put("siSingerTtid", post.ttSingerID + "");
			mMap.put("siName", post.song);
			mMap.put("siSinger", post.singer);
		}
		// The device fields go in before the hash is taken, so the sign covers them along with the
		// topic fields.
		mMap.putAll(HttpDevices.getMapDevices());

		// The same sign as the reply post: over the URL-encoded, key-ordered string.
		String hash = Checking.doCheckSun(URLEncoder.encode(Checking.MapOrderByKey(mMap), "UTF-8") + "YOUR_CENTER_SIGN_KEY");
		mMap.put("sign", hash);

		Charset charset = Charset.forName("UTF-8");
		MultipartEntity entity = new MultipartEntity();
		for (String key : mMap.keySet()) {
			// Each value is sent with an explicit UTF-8 charset, so non-ASCII content and titles
			// keep their characters.
			entity.addPart(new FormBodyPart(key, new StringBody(mMap.get(key), charset)));
		}
		if (post.imgPath != null) {
			// The image part is named topicImg and is added after signing, like the picture of the
			// subject form.
			entity.addPart("topicImg", new FileBody(new File(post.imgPath), "application/octet-stream"));
		}

		ElvaVikHttpClient.getInstance().request(new TopicPostRequest(entity), res);
		return res.getContextData();
	}

	class TopicPostRequest implements RequestPackage {
		private MultipartEntity entity;

		public TopicPostRequest(MultipartEntity ent) {
			entity = ent;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getUrl() {
			return GlobalEnv.FMCenterUrl + "topic/v2/post";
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
			// The returned value includes the multipart boundary the entity generated, which the
			// server needs to split the parts.
			return entity.getContentType().getValue();
		}
	}
}
