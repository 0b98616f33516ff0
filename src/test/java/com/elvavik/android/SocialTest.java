/*
 * Tests the "Me" page and the social screens reached from it, using accounts on a test server.
 * Most tests first make fresh accounts through the same HTTP calls the app uses (newUser, follow)
 * with unique emails, then sign in through the shell and drive the screens. They check the results
 * both on screen and by asking the server again through userInfo. The seeded users 10001 and 10002
 * are shared, so a test that changes their data undoes the change in a finally block. Static
 * helpers here are reused by other test classes, alongside helpers imported from AccountTest.
 */
package com.elvavik.android;

import static com.elvavik.android.AccountTest.login;
import static com.elvavik.android.AccountTest.me;
import static com.elvavik.android.AccountTest.pickAvatar;
import static com.elvavik.android.AccountTest.start;
import static com.elvavik.android.AccountTest.tap;
import static com.elvavik.android.AccountTest.toast;
import static com.elvavik.android.AccountTest.type;
import static com.elvavik.android.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.AlterPwdActivity;
import com.elvavik.android.activity.CacheManagerActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.FavSongActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.LoginActivity;
import com.elvavik.android.activity.MedalManagerActivity;
import com.elvavik.android.activity.PushMsgActivity;
import com.elvavik.android.activity.SocializeAccountBindActivity;
import com.elvavik.android.activity.SubjectDiscussActivity;
import com.elvavik.android.activity.SubjectPostActivity;
import com.elvavik.android.activity.UserAlterActivity;
import com.elvavik.android.activity.UserFansActivity;
import com.elvavik.android.activity.UserFocusTopicActivity;
import com.elvavik.android.activity.UserHeActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.activity.UserPostSongActivity;
import com.elvavik.android.activity.UserPostTopicActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.UserRegister;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.entity.UserInfoEntity;
import com.elvavik.android.entity.UserInfoResult;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.http.HttpFavChannel;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.http.HttpRegister;
import com.elvavik.android.http.HttpUserFansPost;
import com.elvavik.android.http.HttpUserInfoGet;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.web.WebViewActivity;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "Me" page and the social screens it leads to: profile, medals, follows, other users'
 * pages, posts, followed subjects and bound accounts.
 */
@RunWith(AppHost.ProcessRunner.class)
public class SocialTest {

	/**
	 * Each test method runs on a new instance, so each one gets its own AppHost.
	 */
	final AppHost host = new AppHost();

	/**
	 * This throws ClassCastException if the view with this id is not a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The user's profile as the server gives it to the signed-in viewer. */
	static UserInfoEntity userInfo(long uid) {
		try {
			return JSONUtils.gsonInstance().fromJson(new String(HttpUserInfoGet.getInstance().get(-1L, uid), "UTF-8"), UserInfoResult.class).getData();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The screen the tap started, without bringing it up. */
	Class<?> opened(View v) throws Exception {
		tap(host, v);
		// getNextStartedActivity removes the intent from the queue, so the next call sees only
		// later starts. It returns null when the tap started nothing.
		Intent i = shadowOf(host.app).getNextStartedActivity();
		return i == null ? null : Class.forName(i.getComponent().getClassName());
	}

	/** A new account on the server, made as the register screen makes it. */
	static long newUser(String email, String password, String nick) throws Exception {
		UserRegister r = new UserRegister();
		r.mEmail = email;
		r.mPwd = password;
		r.mNickName = nick;
		UserResult res = JSONUtils.fromJsonString(new String(HttpRegister.getInstance().register(r), "UTF-8"), UserResult.class);
		return res.getData().getUserId();
	}

	static String unique(String prefix) {
		// The suffix is the last six digits of nanoTime; for example, prefix "pwd" at 987654321 ns
		// gives "pwd654321".
		return prefix + System.nanoTime() % 1000000;
	}

	static void follow(long who, long whom) throws Exception {
		// Fails the test unless the server reports success.
		assertTrue(JSONUtils.fromJsonString(HttpUserFansPost.getInstance().post(who, whom), BaseResult.class).isSuccess());
	}

	/** The list row that shows the text, once the list has it. */
	View row(AppHost host, Activity a, String text) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		View[] found = new View[1];
		// Each poll lays the activity out first, so the list has child views to search. Only rows
		// that are currently attached are seen, and if several match, the last one wins.
		host.waitFor("row " + text + " in " + AppHost.texts(a), () -> {
			AppHost.layout(a);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(AppHost.textsOf(list.getChildAt(i)), text)) found[0] = list.getChildAt(i);
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Some text shown holds the words (list rows put icons and tags around them). */
	static boolean shows(List<String> texts, String words) {
		// This matches any substring, so extra text around the words still counts.
		return texts.stream().anyMatch(t -> t.contains(words));
	}

	void tapRow(AppHost host, ListView list, View row) {
		AccountTest.afterPause();
		// The row's position is looked up from the view itself, and the pump afterwards runs the
		// started work.
		list.performItemClick(row, list.getPositionForView(row), 0);
		host.pump();
	}

	@Test
	public void mePageShowsProfileAndOpensShortcuts() throws Exception {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, "dj_lin@radio.example", "secret1");
		View v = me.getView();
		// The expected counters come from one server snapshot. The wait on the post counter shows
		// the page has loaded before the other fields are compared.
		UserInfoEntity info = userInfo(10001);
		host.waitFor("counters", () -> text(v, R.id.user_post_tv).equals("发帖 " + info.getPostTopicCount()));
		assertEquals(info.getusScore() + "积分", text(v, R.id.user_integral));
		assertEquals("LV." + info.getusGiId(), text(v, R.id.user_integral_lv));
		assertEquals("发歌 " + info.getPostMusicCount(), text(v, R.id.user_song_tv));
		assertEquals("话题 " + info.getConcernThemeCount(), text(v, R.id.user_topic_tv));
		assertEquals("" + info.getConcernUserCount(), text(v, R.id.user_focus));
		assertEquals("" + info.getFansUserCount(), text(v, R.id.user_fans));
		// The signed-in user has exactly one medal shown.
		host.waitFor("medal", () -> ((ViewGroup) v.findViewById(R.id.user_medal)).getChildCount() == 1);

		assertEquals(UserPostTopicActivity.class, opened(v.findViewById(R.id.user_post_tv)));
		assertEquals(UserPostSongActivity.class, opened(v.findViewById(R.id.user_song_tv)));
		assertEquals(UserFocusTopicActivity.class, opened(v.findViewById(R.id.user_topic_tv)));
		assertEquals(UserFansActivity.class, opened(v.findViewById(R.id.layout_user_focus)));
		assertEquals(UserFansActivity.class, opened(v.findViewById(R.id.layout_user_fans)));
		assertEquals(FavSongActivity.class, opened(v.findViewById(R.id.user_favsong)));
		assertEquals(CacheManagerActivity.class, opened(v.findViewById(R.id.user_channel_cache)));
		assertEquals(PushMsgActivity.class, opened(v.findViewById(R.id.user_msg)));
		assertEquals(UserAlterActivity.class, opened(v.findViewById(R.id.user_portrait)));
		assertEquals(WebViewActivity.class, opened(v.findViewById(R.id.layout_user_integralinfo)));
		// With an empty play history, tapping that row starts no activity and shows a toast
		// instead.
		host.waitFor("history count", () -> "0".equals(text(v.findViewById(R.id.user_playlisthistory), R.id.user_item_size)));
		assertEquals(null, opened(v.findViewById(R.id.user_playlisthistory)));
		assertEquals("暂无播放历史", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void editProfileAndAvatar() throws Exception {
		String email = unique("edit") + "@radio.example";
		long uid = newUser(email, "pass4", unique("改名前"));
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, email, "pass4");
		tap(host, me.getView().findViewById(R.id.user_portrait));
		UserAlterActivity alter = (UserAlterActivity) host.next();
		// A three-letter nickname is rejected at once with a toast. A taken nickname is only
		// rejected after the server answers, hence waitToast.
		type(alter, R.id.user_alter_nickname, "abc");
		tap(host, alter.findViewById(R.id.title_tx_right));
		assertEquals("昵称格式不正确", toast());
		type(alter, R.id.user_alter_nickname, "摇滚老王");
		tap(host, alter.findViewById(R.id.title_tx_right));
		waitToast(host, "昵称已被使用");

		String nick = unique("新昵称");
		type(alter, R.id.user_alter_nickname, nick);
		tap(host, alter.findViewById(R.id.layout_user_alter_sex));
		tap(host, shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.useralter_girl));
		assertEquals("女", text(alter.getWindow().getDecorView(), R.id.user_alter_sex));
		// The picker's month is zero-based, so 4 means May and the label reads 1995-05-20.
		tap(host, alter.findViewById(R.id.layout_user_alter_birthday));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1995, 4, 20);
		tap(host, picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1995-05-20", text(alter.getWindow().getDecorView(), R.id.user_alter_birthday));
		pickAvatar(host, alter, alter.findViewById(R.id.layout_user_alter_portrait));
		tap(host, alter.findViewById(R.id.title_tx_right));
		waitToast(host, "资料修改成功");
		host.waitFor("avatar upload", () -> ElvaVikApp.mUser.getAvatarUrl().contains("/files/up/avatar_" + uid));
		UserInfoEntity info = userInfo(uid);
		assertEquals(nick, info.getNickName());
		assertEquals(ElvaVikApp.mUser.getAvatarUrl(), info.getUserPic());
		// Choosing the girl option is stored as sex 0.
		assertEquals(0, ElvaVikApp.mUser.getSex());
		// The birthday is kept in seconds, so it is multiplied by 1000 to get milliseconds before
		// formatting.
		assertEquals("1995-05-20", DateUtil.getDate("yyyy-MM-dd", ElvaVikApp.mUser.getBirthdayInSecond() * 1000L));
		host.waitFor("menu nickname", () -> nick.equals(text(shell.getWindow().getDecorView(), R.id.slidingmenu_nickname)));
		assertEquals(nick, text(me.getView(), R.id.user_name));

		// Only the photo changes and its upload fails: the loading dialog closes and says why.
		HttpLogin.getInstance().login(email, "pass4"); // signed in elsewhere, which ends this session
		pickAvatar(host, alter, alter.findViewById(R.id.layout_user_alter_portrait));
		tap(host, alter.findViewById(R.id.title_tx_right));
		waitToast(host, alter.getString(R.string.error_30311));
		assertNull(alter.getSupportFragmentManager().findFragmentByTag("loadingFragment"));
		// The upload base is moved to a "gone/" path so the next save fails with the generic
		// error. It is then restored before the check that the loading dialog is closed.
		String uploads = GlobalEnv.TTRequestUrl;
		GlobalEnv.TTRequestUrl = AppHost.server() + "gone/";
		tap(host, alter.findViewById(R.id.title_tx_right));
		waitToast(host, alter.getString(R.string.error_error));
		GlobalEnv.TTRequestUrl = uploads;
		assertNull(alter.getSupportFragmentManager().findFragmentByTag("loadingFragment"));
	}

	@Test
	public void changePassword() throws Exception {
		String email = unique("pwd") + "@radio.example";
		newUser(email, "pass4", unique("改密码"));
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, email, "pass4");
		tap(host, me.getView().findViewById(R.id.user_portrait));
		UserAlterActivity alter = (UserAlterActivity) host.next();
		tap(host, alter.findViewById(R.id.layout_user_alter_pwd));
		AlterPwdActivity pwd = (AlterPwdActivity) host.next();
		// With the old password empty, the first check complains about it. Entering a three-letter
		// new password then fails the new-password check.
		tap(host, pwd.findViewById(R.id.title_tx_right));
		assertEquals("请输入原密码", toast());
		type(pwd, R.id.alter_old_pwd, "wrong");
		type(pwd, R.id.alter_new_pwd, "abc");
		tap(host, pwd.findViewById(R.id.title_tx_right));
		assertEquals("请输入新密码", toast());
		// The trailing space is dropped: the stored password is "newpass".
		type(pwd, R.id.alter_new_pwd, "newpass ");
		tap(host, pwd.findViewById(R.id.title_tx_right));
		// A wrong old password passes the screen's checks and is only rejected by the server.
		waitToast(host, "原密码错误");
		type(pwd, R.id.alter_old_pwd, "pass4");
		tap(host, pwd.findViewById(R.id.title_tx_right));
		host.waitFor("changed", () -> pwd.isFinishing());
		assertEquals("密码修改成功", toast());
		assertEquals("newpass", Setting.getTTFMUSERPwd(host.app));
		// After the change, only the new password signs in on the server.
		assertFalse(JSONUtils.fromJsonString(new String(HttpLogin.getInstance().login(email, "pass4"), "UTF-8"), UserResult.class).isSuccess());
		assertTrue(JSONUtils.fromJsonString(new String(HttpLogin.getInstance().login(email, "newpass"), "UTF-8"), UserResult.class).isSuccess());
	}

	@Test
	public void medalsFromTheMePage() {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, "dj_lin@radio.example", "secret1");
		// Leaving for discover and coming back to the user page must still show the medal button
		// in the title bar.
		tap(host, shell.findViewById(R.id.menu_discover));
		me(host, shell);
		View medals = shell.findViewById(R.id.title_tx_right);
		assertEquals(View.VISIBLE, medals.getVisibility());
		tap(host, medals);
		MedalManagerActivity hall = (MedalManagerActivity) host.next();
		host.waitFor("medal list", () -> AppHost.texts(hall).contains("新人"));
		// Only earned medals are listed in the hall.
		assertFalse(AppHost.texts(hall).contains("话题达人"));
	}

	@Test
	public void followingAndFansLists() throws Exception {
		String email = unique("fans") + "@radio.example", fanNick = unique("粉丝");
		// User b follows user a, and user a follows seeded user 10002, so each of a's counters
		// reads 1.
		long a = newUser(email, "pass4", unique("被关注")), b = newUser(unique("fan") + "@radio.example", "pass4", fanNick);
		follow(b, a);
		follow(a, 10002);
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, email, "pass4");
		View v = me.getView();
		host.waitFor("counts", () -> "1".equals(text(v, R.id.user_focus)) && "1".equals(text(v, R.id.user_fans)));

		tap(host, v.findViewById(R.id.layout_user_focus));
		UserFansActivity following = (UserFansActivity) host.next();
		assertEquals("关注", text(following.getWindow().getDecorView(), R.id.title_text_center));
		// The button on the followed user's row unfollows, and the server then reports concern
		// status 0.
		tap(host, row(host, following, "小雨").findViewById(R.id.fans_btn));
		host.waitFor("unfollowed", () -> userInfo(10002).getConcernStatus() == 0);

		tap(host, v.findViewById(R.id.layout_user_fans));
		UserFansActivity fans = (UserFansActivity) host.next();
		View fan = row(host, fans, fanNick);
		// The row's tag is the entity behind it. It starts not mutual, and the same object must
		// turn mutual after following back.
		assertFalse(((UserFansEntity) fan.getTag()).isUfIsMutual());
		tap(host, fan.findViewById(R.id.fans_btn));
		host.waitFor("followed back", () -> userInfo(b).getConcernStatus() == 1);
		host.waitFor("mutual", () -> ((UserFansEntity) fan.getTag()).isUfIsMutual());
		tapRow(host, (ListView) fans.findViewById(android.R.id.list), fan);
		assertEquals(UserHeActivity.class, host.next().getClass());
	}

	@Test
	public void anotherUsersPageWithItsTabs() throws Exception {
		String email = unique("he") + "@radio.example";
		long a = newUser(email, "pass4", unique("访客"));
		follow(a, 10002);
		// Adds the entry 6 for user 10002, which feeds the followed-subjects tab. The finally
		// block removes it because 10002 is shared with other tests.
		HttpFavChannel.getInstance().add(6, 10002);
		try {
			FragmentChangeActivity shell = start(host);
			UserFagment me = me(host, shell);
			login(host, me, email, "pass4");
			tap(host, me.getView().findViewById(R.id.layout_user_focus));
			UserFansActivity following = (UserFansActivity) host.next();
			tapRow(host, (ListView) following.findViewById(android.R.id.list), row(host, following, "小雨"));
			UserHeActivity he = (UserHeActivity) host.next();
			View page = he.getWindow().getDecorView();
			UserInfoEntity info = userInfo(10002);
			// These header values come from the same server snapshot, taken while this user
			// follows 10002.
			host.waitFor("header", () -> text(page, R.id.carousel_tab_one).equals("发帖 " + info.getPostTopicCount()));
			assertEquals("小雨", text(page, R.id.user_name));
			assertEquals("发歌 " + info.getPostMusicCount(), text(page, R.id.carousel_tab_two));
			assertEquals("话题 " + info.getConcernThemeCount(), text(page, R.id.carousel_tab_three));
			assertEquals("" + info.getFansUserCount(), text(page, R.id.user_fans));
			host.waitFor("posted topics", () -> { AppHost.layout(he); return shows(AppHost.texts(he), "每天早上都听这个频道，心情很好。"); });
			View tab = he.findViewById(R.id.carousel_tab_one);
			// The first topic's date must sit at or below the bottom of the tabs, so the header
			// does not cover the list.
			assertTrue("the first topic below the header", AppHost.top(FavouritesTest.find(page, "2013-07-01")) >= AppHost.top(tab) + tab.getHeight());
			tap(host, he.findViewById(R.id.carousel_tab_two));
			host.waitFor("posted songs", () -> { AppHost.layout(he); return shows(AppHost.texts(he), "小时候常听的一首。"); });
			tap(host, he.findViewById(R.id.carousel_tab_three));
			host.waitFor("followed subjects", () -> { AppHost.layout(he); return shows(AppHost.texts(he), "旅行的歌"); });

			View follow = he.findViewById(R.id.title_tx_right);
			host.waitFor("follow button", () -> "取消关注".equals(((TextView) follow).getText().toString()));
			tap(host, follow);
			host.waitFor("unfollowed", () -> "关注".equals(((TextView) follow).getText().toString()));
			// Unfollowing lowers the fans count shown by one from the snapshot.
			assertEquals("" + (info.getFansUserCount() - 1), text(page, R.id.user_fans));
			assertEquals(0, userInfo(10002).getConcernStatus());
			tap(host, follow);
			host.waitFor("followed", () -> "取消关注".equals(((TextView) follow).getText().toString()));
			assertEquals(1, userInfo(10002).getConcernStatus());
		} finally {
			HttpFavChannel.getInstance().delete(6, 10002);
		}
	}

	@Test
	public void followWaitsForSignIn() throws Exception {
		String email = unique("later") + "@radio.example", nick = unique("被访问");
		newUser(email, "pass4", unique("访客"));
		long b = newUser(unique("target") + "@radio.example", "pass4", nick);
		// The page is opened directly with a hand-built user, so no account is signed in when
		// follow is tapped.
		UserFansEntity.FansUserInfo user = new UserFansEntity.FansUserInfo();
		user.setuId(b);
		user.setNickName(nick);
		// The picture is a single space rather than empty.
		user.setUserPic(" ");
		UserHeActivity he = host.launch(UserHeActivity.class, new Intent(host.app, UserHeActivity.class).putExtra("user_info", user));
		TextView follow = (TextView) he.findViewById(R.id.title_tx_right);
		host.waitFor("follow button", () -> follow.getVisibility() == View.VISIBLE && "关注".equals(follow.getText().toString()));
		tap(host, follow);
		// Following while signed out leads to the login hub first. After signing in, the pending
		// follow completes by itself.
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(host, hub.findViewById(R.id.userloginmain_login));
		LoginActivity login = (LoginActivity) host.next();
		type(login, R.id.login_user_name, email);
		type(login, R.id.login_user_password, "pass4");
		tap(host, login.findViewById(R.id.title_tx_right));
		host.waitFor("followed after sign-in", () -> "取消关注".equals(follow.getText().toString()));
		assertEquals(1, userInfo(b).getConcernStatus());
		// The target account is new, so its only fan is the account that just signed in.
		assertEquals("1", text(he.getWindow().getDecorView(), R.id.user_fans));
	}

	@Test
	public void myPostedTopicsAndSongs() {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, "xiaoyu@radio.example", "secret2");
		tap(host, me.getView().findViewById(R.id.user_post_tv));
		UserPostTopicActivity topics = (UserPostTopicActivity) host.next();
		View topic = row(host, topics, "每天早上都听这个频道，心情很好。");
		tapRow(host, (ListView) topics.findViewById(android.R.id.list), topic);
		assertEquals(ChannelBBSTopisDetailActivity.class, host.next().getClass());
		tap(host, me.getView().findViewById(R.id.user_song_tv));
		UserPostSongActivity songs = (UserPostSongActivity) host.next();
		row(host, songs, "小时候常听的一首。");
		// The songs screen lists only posted songs, not the topic posted by the same user.
		assertFalse(shows(AppHost.texts(songs), "每天早上都听这个频道，心情很好。"));
	}

	@Test
	public void myFollowedSubjects() throws Exception {
		String email = unique("subject") + "@radio.example";
		long a = newUser(email, "pass4", unique("追话题"));
		// Gives the new user exactly one followed subject, which the counter then shows as "话题 1".
		HttpFavChannel.getInstance().add(5, a);
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, email, "pass4");
		host.waitFor("count", () -> "话题 1".equals(text(me.getView(), R.id.user_topic_tv)));
		tap(host, me.getView().findViewById(R.id.user_topic_tv));
		UserFocusTopicActivity subjects = (UserFocusTopicActivity) host.next();
		tapRow(host, (ListView) subjects.findViewById(android.R.id.list), row(host, subjects, "老歌回忆"));
		assertEquals(SubjectDiscussActivity.class, host.next().getClass());
		// The right title button opens the screen for posting to a subject.
		tap(host, subjects.findViewById(R.id.title_btn_right));
		assertEquals(SubjectPostActivity.class, host.next().getClass());
	}

	@Test
	public void bindAndUnbindSocialAccounts() {
		FragmentChangeActivity shell = start(host);
		tap(host, shell.findViewById(R.id.menu_setting));
		tap(host, shell.findViewById(R.id.setting_socializeaccount));
		SocializeAccountBindActivity bind = (SocializeAccountBindActivity) host.next();
		View page = bind.getWindow().getDecorView();
		assertEquals("未绑定", text(page, R.id.sinaweibo_bind_txt));
		assertEquals("未绑定", text(page, R.id.tencentQQ_bind_txt));
		// The first tap on an unbound account binds it, and the label shows the bound name.
		tap(host, bind.findViewById(R.id.sinaweibo_bind_btn));
		host.waitFor("sina bound", () -> "local_sina".equals(text(page, R.id.sinaweibo_bind_txt)));
		tap(host, bind.findViewById(R.id.tencentQQ_bind_btn));
		host.waitFor("qzone bound", () -> "local_qzone".equals(text(page, R.id.tencentQQ_bind_txt)));

		// A tap on a bound account asks for confirmation before unbinding.
		tap(host, bind.findViewById(R.id.sinaweibo_bind_btn));
		tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_ok));
		host.waitFor("sina unbound", () -> "未绑定".equals(text(page, R.id.sinaweibo_bind_txt)));
		assertEquals("local_qzone", text(page, R.id.tencentQQ_bind_txt));
		// Reopening the screen must show the same states, so the bindings are stored rather than
		// held only by the closed screen.
		tap(host, shell.findViewById(R.id.setting_socializeaccount));
		View again = host.next().getWindow().getDecorView();
		assertEquals("未绑定", text(again, R.id.sinaweibo_bind_txt));
		assertEquals("local_qzone", text(again, R.id.tencentQQ_bind_txt));
	}
}
