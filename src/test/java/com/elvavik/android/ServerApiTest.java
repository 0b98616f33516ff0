/*
 * Calls each Http* singleton against the stub server and decodes the raw byte answers with the
 * SDK's shared Gson into the app's result classes. The ok helper asserts success and returns the
 * typed result, so a test can read fields from the same line. The handled helper checks that
 * ErrorUtil has a specific message for a failure code, and play checks that a play answer carries
 * both next songs. Each server test builds its own state: fresh users from newUser or a
 * nanoTime-based nickname, and topics, follows and favourites that are removed again where the
 * test deletes them. Fixed ids and names used here, such as channel 1, user 10002 and song 1001,
 * must exist in the server's data.
 */
package com.elvavik.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.AvatarResult;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.data.ChannelTopicPost;
import com.elvavik.android.data.SubjectPost;
import com.elvavik.android.data.UserAlter;
import com.elvavik.android.data.UserRegister;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.entity.ChannelBBSSongResult;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.entity.ChannelTopicListGetResult;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.entity.ChannelTopicReplyListGetResult;
import com.elvavik.android.entity.ChannelTopicResult;
import com.elvavik.android.entity.ChannelTrendResult;
import com.elvavik.android.entity.ClassifyResult;
import com.elvavik.android.entity.ContributeResult;
import com.elvavik.android.entity.DSDInfoResult;
import com.elvavik.android.entity.FavChannelAddResult;
import com.elvavik.android.entity.FavChannelDelResult;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.entity.FavSongAddResult;
import com.elvavik.android.entity.FavSongDelResult;
import com.elvavik.android.entity.FavSongListResult;
import com.elvavik.android.entity.FeaturedClassifysResult;
import com.elvavik.android.entity.FeaturedItemListGetResult;
import com.elvavik.android.entity.HateSongAddResult;
import com.elvavik.android.entity.ManagerResult;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.PluginDetail;
import com.elvavik.android.entity.PluginListGetResult;
import com.elvavik.android.entity.PluginWeatherGetResult;
import com.elvavik.android.entity.PrizeGetResult;
import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.entity.PushResult;
import com.elvavik.android.entity.SearchKeyWordResult;
import com.elvavik.android.entity.SongInfoGetResult;
import com.elvavik.android.entity.SongQualityListResult;
import com.elvavik.android.entity.SongSearchResult;
import com.elvavik.android.entity.SubjectPostResult;
import com.elvavik.android.entity.SuggestResult;
import com.elvavik.android.entity.UpDateResult;
import com.elvavik.android.entity.UserFansResult;
import com.elvavik.android.entity.UserInfoResult;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.entity.UserTopicResult;
import com.elvavik.android.http.*;
import com.elvavik.android.parser.LyricSearchXMLParser;
import com.elvavik.android.parser.SingerImgSearchXMLParser;
import com.elvavik.android.utils.ErrorUtil;
import com.lansabex.android.sdk.core.usersystem.User;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every Http* class against the replacement server, called as the app calls it and parsed with the
 * app's own result classes; and the error codes the app shows for a wrong password, a nickname in
 * use and an unknown channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	/** U: login (and a wrong password), show, check name and register (and a nickname in use), alter, password, third login, pictures. */
	@Test
	public void userServer() throws Exception {
		// A wrong password must return exactly this code, and handled also makes sure ErrorUtil
		// shows its own text for it rather than the generic message.
		assertEquals(30301, handled(json(HttpLogin.getInstance().login("xiaoyu@radio.example", "wrong"), UserResult.class).getCode()));
		// This fixed nickname must already be held by the server, so the name check fails with the
		// same code that the register call below gets.
		assertEquals(30304, handled(userAnswer(HttpCheckName.getInstance().checkNickName("小雨")).getCode()));
		// Taking nanoTime modulo 1000000 keeps the suffix to at most six digits, so the name stays
		// short but changes from run to run; two runs with the same remainder would make the check
		// below fail.
		String nick = "接口" + System.nanoTime() % 1000000;
		ok("HttpCheckName", userAnswer(HttpCheckName.getInstance().checkNickName(nick)));
		UserRegister register = new UserRegister();
		// substring(2) drops the two-character prefix, so a nick of "接口123456" gives an email
		// whose local part is "123456".
		register.mEmail = nick.substring(2) + "@radio.example";
		register.mPwd = "first1";
		register.mNickName = "小雨";
		// Registering with the taken nickname first shows that the server rejects it; the same
		// object is then sent again with the fresh name, so the email must not have been stored by
		// the failed attempt.
		assertEquals(30304, handled(json(HttpRegister.getInstance().register(register), UserResult.class).getCode()));
		register.mNickName = nick;
		// The registered User's access token drives the show, alter and password calls below.
		User me = ok("HttpRegister", json(HttpRegister.getInstance().register(register), UserResult.class)).getData();
		assertEquals(nick, ok("HttpShow", json(HttpShow.getInstance().show(me.getAccessToken()), UserResult.class)).getData().getNickName());

		// The nickname change is not checked from the alter answer but later, through the user
		// returned by a fresh login.
		UserAlter alter = new UserAlter();
		alter.access_token = me.getAccessToken();
		alter.nick_name = nick + "改";
		alter.sex = 0;
		ok("HttpAlter", userAnswer(HttpAlter.getInstance().alter(alter)));
		// The new password comes first and the old one second, which the login with "second2"
		// below confirms.
		ok("HttpAlterpwd", userAnswer(HttpAlterpwd.getInstance().alterpwd(me.getAccessToken(), "second2", "first1")));
		// The login proves that the new password took effect, and it returns the user with the
		// altered nickname.
		User again = ok("HttpLogin", json(HttpLogin.getInstance().login(register.mEmail, "second2"), UserResult.class)).getData();
		assertEquals(nick + "改", again.getNickName());
		ok("HttpFindPassword", userAnswer(HttpFindPassword.getInstance().findpassword(register.mEmail)));
		// The third-party uid includes the nickname, so it is new on each run; only success is
		// checked.
		ok("HttpThirdLogin", json(HttpThirdLogin.getInstance().login("sina-token", "sina" + nick, "0", "sina", "third_sso_login"), UserResult.class));

		// picture() stores one of the server's images as a file, because the upload calls take a
		// path.
		File picture = picture();
		String avatar = ok("HttpAvatar", json(HttpAvatar.getInstance().avatar(again.getAccessToken(), picture.getPath()), AvatarResult.class)).getmUrl();
		// Downloading the returned URL must give back the uploaded bytes exactly, so the upload
		// must keep the file unchanged.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), HttpDownImag.getInstance().downImg(avatar));
		ok("HttpCover", json(HttpCover.getInstance().cover(again.getAccessToken(), picture.getPath()), AvatarResult.class));
	}

	/** C: channels, sections, labels, keywords, topics and replies, members, subjects, prizes, users, fans, favourites, feedback, update. */
	@Test
	public void centerServer() throws Exception {
		// The fresh user becomes the app's user before any center call; its id is used below as
		// poster, reporter, follower and owner.
		User me = newUser();
		ElvaVikApp.setUser(me);
		long uid = me.getUserId();
		assertEquals("清晨咖啡", ok("HttpChannelInfoGet", json(HttpChannelInfoGet.getInstance().get(1), ChannelInfoGetResult.class)).getChannel().getChannelName());
		// 999 is a channel id the server lacks, and it must be answered with a code the app has
		// its own message for.
		assertEquals(1101, handled(json(HttpChannelInfoGet.getInstance().get(999), ChannelInfoGetResult.class).getCode()));
		// At least two channels, not an exact count, so extra channels in the data do not break
		// the check.
		assertTrue(ok("HttpChannelListGet", json(HttpChannelListGet.getInstance().get(25, 1, 4, "scoreDesc"), ChannelGetResult.class)).getCount() >= 2);
		ok("HttpChannelHotListGet", json(HttpChannelHotListGet.getInstance().get(25, 1), ChannelGetResult.class));
		ok("HttpChannelSelectListGet", json(HttpChannelSelectListGet.getInstance().get(25, 1), ChannelGetResult.class));
		// The keyword search must match exactly one channel.
		assertEquals(1, ok("HttpSearchChannelGet", json(HttpSearchChannelGet.getInstance().get(100, "摇滚", 3), ChannelGetResult.class)).getCount());
		ok("HttpClassifyGet", json(HttpClassifyGet.getInstance().get(), ClassifyResult.class));
		ok("HttpFeaturedListGet", json(HttpFeaturedListGet.getInstance().get(2), FeaturedClassifysResult.class));
		ok("HttpFeaturedItemListGet", json(HttpFeaturedItemListGet.getInstance().get(3, 50, 1), FeaturedItemListGetResult.class));
		ok("HttpSearchKeyWordGet", json(HttpSearchKeyWordGet.getInstance().get(20), SearchKeyWordResult.class));
		ok("HttpChannelTopicListGet", json(HttpChannelTopicListGet.getInstance().get(1, 1, 25, 1), ChannelTopicListGetResult.class));

		ChannelTopicPost topic = new ChannelTopicPost();
		topic.ciId = 1;
		topic.tuid = uid;
		topic.topic = "接口";
		topic.content = "一个话题";
		// The topic id from this answer feeds the topic get, the reply, the complaint and both
		// deletes, so this post must succeed first.
		long ctId = ok("HttpTopicPost", json(HttpTopicPost.getInstance().post(topic), ChannelTopicPostResult.class)).getctId();
		ok("HttpTopicGet", json(HttpTopicGet.getInstance().get(1, ctId), ChannelTopicResult.class));
		ChannelReplyPost reply = new ChannelReplyPost();
		reply.ciId = 1;
		reply.ctId = ctId;
		reply.tuid = uid;
		reply.content = "一个回复";
		long crId = ok("HttpReplyPost", json(HttpReplyPost.getInstance().post(reply), ChannelTopicPostResult.class)).getcrId();
		// The reply list is checked by hand rather than through ok; because the topic is new,
		// exactly one reply, the one just posted, is expected.
		ChannelTopicReplyListGetResult replies = json(HttpChannelTopicReplyListGet.getInstance().get(1, ctId, 25, 1, null), ChannelTopicReplyListGetResult.class);
		assertTrue("HttpChannelTopicReplyListGet " + replies.getCode(), replies.isSuccess() && replies.getCount() == 1);
		ok("HttpComplain", json(HttpComplain.getInstance().post(1, ctId, uid, uid, 1), BaseResult.class));
		// The reply is deleted before the topic that holds it.
		ok("HttpDelReply", json(HttpDelReply.getInstance().post(ctId, crId, uid), BaseResult.class));
		ok("HttpDelTopis", json(HttpDelTopis.getInstance().post(1, ctId, uid), BaseResult.class));

		ok("HttpChannelTrendsGet", json(HttpChannelTrendsGet.getInstance().get(1, 25, 1), ChannelTrendResult.class));
		ok("HttpChannelBBSSongListGet", json(HttpChannelBBSSongListGet.getInstance().get(1, 25, 1), ChannelBBSSongResult.class));
		ok("HttpContributeListGet", json(HttpContributeListGet.getInstance().get(1, 25, 1), ContributeResult.class));
		ok("HttpManagerListGet", json(HttpManagerListGet.getInstance().get(1, 25, 1), ManagerResult.class));
		SubjectPost subject = new SubjectPost();
		subject.tuid = uid;
		// Appending the uid gives each new user a subject name of its own.
		subject.name = "接口主题" + uid;
		subject.intro = "一个主题";
		ok("HttpSubjectPost", json(HttpSubjectPost.getInstance().post(subject), SubjectPostResult.class));
		ok("HttpPrizeGet", json(HttpPrizeGet.getInstance().get(uid, 5, 1), PrizeGetResult.class));
		// The same prize call repeated for the same user must now fail with a code ErrorUtil
		// handles, so the server refuses a second prize.
		assertEquals(1102, handled(json(HttpPrizeGet.getInstance().get(uid, 5, 1), PrizeGetResult.class).getCode()));

		// User 10002 must exist on the server; the follow calls below also use it as the user who
		// is followed.
		ok("HttpUserTopicGet", json(HttpUserTopicGet.getInstance().get(10002, "topic", 25, 1), UserTopicResult.class));
		ok("HttpUserInfoGet", json(HttpUserInfoGet.getInstance().get(-1, 10002), UserInfoResult.class));
		ok("HttpMedalsListGet", json(HttpMedalsListGet.getInstance().get(), UserMedalsResult.class));
		ok("HttpMedalsGet", json(HttpMedalsGet.getInstance().get(-1, 10002), UserMedalsResult.class));
		ok("HttpUserFansPost", json(HttpUserFansPost.getInstance().post(uid, 10002), BaseResult.class));
		// The user is fresh, so after one follow the count is exactly 1; the delete call right
		// after undoes it.
		assertEquals(1, ok("HttpUserFansGet", json(HttpUserFansGet.getInstance().get(uid, 0, 25, 1), UserFansResult.class)).getData().getCount());
		ok("HttpUserFansDelete", json(HttpUserFansDelete.getInstance().delete(uid, 10002), BaseResult.class));

		// Each favourite is added, listed with a count of exactly 1 because the user is new, and
		// then removed again.
		ok("HttpFavChannel.add", json(HttpFavChannel.getInstance().add(4, uid), FavChannelAddResult.class));
		assertEquals(1, ok("HttpFavChannel.getList", json(HttpFavChannel.getInstance().getList(uid, -1), FavChannelListResult.class)).getSubList().getCount());
		ok("HttpFavChannel.delete", json(HttpFavChannel.getInstance().delete(4, uid), FavChannelDelResult.class));
		ok("HttpFavSong.add", json(HttpFavSong.getInstance().add(1001, 1, uid, ""), FavSongAddResult.class));
		assertEquals(1, ok("HttpFavSong.getList", json(HttpFavSong.getInstance().getList(uid), FavSongListResult.class)).getSongList().getCount());
		ok("HttpFavSong.delete", json(HttpFavSong.getInstance().delete(1001, uid), FavSongDelResult.class));
		ok("HttpHateSong", json(HttpHateSong.getInstance().add(1003, 1, uid, ""), HateSongAddResult.class));
		ok("HttpFeedBack", json(HttpFeedBack.getInstance().setFeedBack(uid, "很好用", "me@radio.example"), BaseResult.class));
		ok("HttpUpDateGet", json(HttpUpDateGet.getInstance().get(1), UpDateResult.class));
	}

	/** P: automatic, manual and on-demand play, offline plays, cache list, the old next-song call, pause, song files; an unknown channel. */
	@Test
	public void streamServer() throws Exception {
		// Each play call below needs a registered user id, taken from a fresh account.
		long uid = newUser().getUserId();
		// play asserts an ok code and both next and next2 in the answer.
		play("HttpMusicPlayAuto", HttpMusicPlayAuto.getInstance().get(uid, 1, 60000, "", uid, 0, 0, 0, 0, false, false, false, false, 1));
		NextSongGetResult manual = play("HttpMusicPlayManual", HttpMusicPlayManual.getInstance().get(uid, 1, 60000, "", 1, 1001, 30000, 5000, 1));
		// The music id from the manual answer is passed to the later calls as the current song.
		long musicId = manual.getNext().getMusicID();
		play("HttpMusicOnDemand", HttpMusicOnDemand.getInstance().get(uid, "", 1, 1002, 0, 60000, 1));
		play("HttpMusicOff2Online", HttpMusicOff2Online.getInstance().get(uid, 1, 60000, "", uid, musicId, 2, 30000, 30000, "1001,1002", "", "", "", "", 1));
		play("HttpCacheListGet", HttpCacheListGet.getInstance().get(uid, 1, "", 60000, 1, musicId, 3, 1));
		play("HttpNextSong", HttpNextSong.getInstance().get(uid, uid, "", 1, 1, musicId, 4, 30000, 1000, true, false, 60000, false, false));
		// Pause is checked only by its code, not through play(), so next and next2 are not
		// required here.
		assertTrue(HttpCode.isOk(json(HttpMusicSetPause.getInstance().get(uid, 1, uid, musicId, 5, 30000, 12000, false, false, false, false), NextSongGetResult.class).getCode()));
		SongInfoGetResult info = json(HttpSongInfo.getInstance().get(uid, 1, 1001, 2), SongInfoGetResult.class);
		// The song info answer must be for the same song that was asked for.
		assertTrue("HttpSongInfo " + info.getCode(), HttpCode.isOk(info.getCode()) && info.getMusic().getMusicID() == 1001);
		SongQualityListResult qualities = json(HttpSongQualityList.getInstance().get(uid, 1, 1001), SongQualityListResult.class);
		// Song 1001 must list exactly three audition entries.
		assertTrue("HttpSongQualityList " + qualities.getCode(), HttpCode.isOk(qualities.getCode()) && qualities.getAuditionList().size() == 3);
		// Channel 999 is unknown, and the play call must answer with a code ErrorUtil handles.
		assertEquals(1404, handled(json(HttpMusicPlayAuto.getInstance().get(uid, 999, 60000, "", uid, 0, 0, 0, 0, false, false, false, false, 1), NextSongGetResult.class).getCode()));
	}

	/** D, PU, W, S, L: base URLs and plugins, push, weather, song search and singer pictures, lyrics. */
	@Test
	public void pushWeatherSearchLyricServers() throws Exception {
		// The services answer must point the center API at the stub server's center path, so URLs
		// the app takes from it reach the same server.
		assertEquals(AppHost.server() + "center/", ok("HttpDSDServicesGet", json(HttpDSDServicesGet.getInstance().get(), DSDInfoResult.class)).getFMCenterApiUrl());
		assertEquals(3, ok("HttpPluginListGet", json(HttpPluginListGet.getInstance().get(3), PluginListGetResult.class)).getPlugins().size());
		// The envelope is read as a JsonObject and its code compared with 200 directly, unlike the
		// answers checked through isSuccess.
		JsonObject detail = json(HttpPluginDetailGet.getInstance().get("3", 1372636800000L), JsonObject.class); // no caller: the envelope holds a PluginDetail
		assertEquals(200, detail.get("code").getAsInt());
		// The data part is converted on its own with the same Gson the app uses.
		assertNotNull(JSONUtils.gsonInstance().fromJson(detail.get("data"), PluginDetail.class).getFileUrl());
		// Only a non-empty play list is checked for the weather plugin.
		assertTrue(json(HttpPluginWeatherGet.getInstance().get(101010100), PluginWeatherGetResult.class).getPlayList().length > 0);

		long uid = newUser().getUserId();
		// The push token is built from the uid, and the callback below sends the same string, so
		// the acknowledgement belongs to the device just registered.
		ok("HttpPushUser", json(HttpPushUser.getInstance().pushUser(uid, "token" + uid, 1, "1", "login"), PushResult.class));
		PushMsgListResult messages = ok("HttpFMPushGet", json(HttpFMPushGet.getInstance().get(uid), PushMsgListResult.class));
		assertTrue(messages.getData().getMsgList().size() > 0);
		// The id of the first pending message is acknowledged, which is why the list must not be
		// empty.
		ok("HttpPushCallback", json(HttpPushCallback.getInstance().pushCallback("token" + uid, 1, messages.getData().getMsgList().get(0).getId()), BaseResult.class));

		// The first hit of the song search must be song 1001.
		assertEquals(1001, ok("HttpSongSearch", json(HttpSongSearch.getInstance().search("Morning", 0, 20), SongSearchResult.class)).getData().get(0).getSong_id());
		assertTrue(ok("HttpSuggestGet", json(HttpSuggestGet.getInstance().get("Mor"), SuggestResult.class)).getData().contains("Morning Light"));
		// The raw answer is decoded as UTF-8 and parsed with the app's own XML parser, as the app
		// reads it.
		assertTrue(SingerImgSearchXMLParser.parse(new String(HttpSingerImgSearch.getInstance().search("Morning Light", "Aurora Band", 480, 800, false, "imei"), "UTF-8"))
				.getArtistList().size() > 0);
		// The lyric id comes back as text and is parsed to an int, because the download call takes
		// an int.
		int lrcId = Integer.parseInt(LyricSearchXMLParser.parse(new String(HttpLyricSearch.getInstance().search("Morning Light", "Aurora Band", "30", 1001, 501, "imei"), "UTF-8"))
				.getLrc_list().get(0).getLrcID());
		// The downloaded lyric must contain a known line of the song.
		assertTrue(new String(HttpLyricDownload.getInstance().download("Morning Light", "Aurora Band", lrcId), "UTF-8").contains("Morning light is on the hill"));
	}

	// ---- helpers ----

	/** A plain answer of the user server, read as its callers read it: the SDK's BaseResult, where code 1 is success. */
	private static com.lansabex.android.sdk.lib.request.BaseResult userAnswer(byte[] body) throws Exception {
		return json(body, com.lansabex.android.sdk.lib.request.BaseResult.class);
	}

	/**
	 * Bodies are decoded as UTF-8 before Gson reads them; a body Gson cannot parse throws and
	 * fails the test.
	 */
	private static <T> T json(byte[] body, Class<T> cls) throws Exception {
		return json(new String(body, "UTF-8"), cls);
	}

	/**
	 * The SDK's shared Gson is used so that fields map the same way as in the app.
	 */
	private static <T> T json(String body, Class<T> cls) {
		return JSONUtils.gsonInstance().fromJson(body, cls);
	}

	/**
	 * Binding T to the SDK's BaseResult lets any result type pass through and come back typed; a
	 * failure message holds the call's name, code and message.
	 */
	private static <T extends com.lansabex.android.sdk.lib.request.BaseResult> T ok(String what, T result) {
		assertTrue(what + " answered " + result.getCode() + " " + result.getMessage(), result.isSuccess());
		return result;
	}

	/** A code the app has its own message for (ErrorUtil), not the generic one. */
	private static int handled(int code) {
		// Code -1 gives ErrorUtil's generic text; a handled code must give a different text.
		assertNotEquals(ErrorUtil.getErrorString(null, -1), ErrorUtil.getErrorString(null, code));
		return code;
	}

	private static NextSongGetResult play(String what, byte[] body) throws Exception {
		NextSongGetResult r = json(body, NextSongGetResult.class);
		// Both next songs must be present, as well as an ok code.
		assertTrue(what + " answered " + r.getCode(), HttpCode.isOk(r.getCode()) && r.getNext() != null && r.getNext2() != null);
		return r;
	}

	/**
	 * The nanoTime in the email gives a different account on each call; no nickname is set.
	 */
	private static User newUser() throws Exception {
		UserRegister register = new UserRegister();
		register.mEmail = "api" + System.nanoTime() + "@radio.example";
		register.mPwd = "secret";
		return ok("HttpRegister", json(HttpRegister.getInstance().register(register), UserResult.class)).getData();
	}

	/** A picture as the photo picker leaves it: a file, here one of the server's own images. */
	private static File picture() throws Exception {
		// The image is written into the app's cache dir, giving a real file path like one the
		// photo picker leaves.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		Files.write(f.toPath(), HttpDownImag.getInstance().downImg(AppHost.server() + "files/img/picture.png"));
		return f;
	}
}
