/*
 * Drives the app in Robolectric from its splash screen through the guide to the Discover page,
 * then taps its forum, topic, reply, subject and image screens and checks what they show against
 * the replacement server's stored data. `start` sets the shared `shell` field, and
 * `openFromDiscover`, `openTopic` and the Discover lookups read it, so `start` must run first
 * (`openTopic` calls it when `shell` is still null). Tests that need a user call `login` before
 * `start`, which stores the user straight into `ElvaVikApp`. Seed topics go to the server through
 * the app's own HTTP classes; every topic content a test adds to `posted` is deleted by its author
 * in `removePosted` after the test.
 */
package com.elvavik.android;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavik.android.activity.ChannelBBSContributorActivity;
import com.elvavik.android.activity.ChannelBBSFragmentActivity;
import com.elvavik.android.activity.ChannelBBSManagerActivity;
import com.elvavik.android.activity.ChannelBBSPostActivity;
import com.elvavik.android.activity.ChannelBBSTopicReplyPostActivity;
import com.elvavik.android.activity.ChannelBBSTopicReplyReplyActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.ImagePagerActivity;
import com.elvavik.android.activity.SearchChannelActivity;
import com.elvavik.android.activity.SongSearchActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.SubjectDiscussActivity;
import com.elvavik.android.activity.SubjectPostActivity;
import com.elvavik.android.activity.UserHeActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.adapter.ChannelBBSTTPagerAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.data.ChannelTopicPost;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.http.HttpDelTopis;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.http.HttpReplyPost;
import com.elvavik.android.http.HttpTopicPost;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.view.XListViewFooter;
import com.google.gson.Gson;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The channel forum (header, tabs, topic lists, song posts, introduction, managers and
 * contributors), posting, topic detail, replies, delete and report, subjects and the image viewer,
 * each from the app's start. Tests share the replacement server, so topics a test posts are removed
 * afterwards, and each user who posts or wins keeps to one test's part.
 */
@RunWith(AppHost.ProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.elvavik.android.utils.FastDoubleClick") // its clock is the device clock that idleFor moves
public class ForumTest {
	/**
	 * Used here to launch screens, hand over the activities the app starts, move the device clock,
	 * run queued work and poll conditions; its `app` field is the application whose shadow records
	 * popups and broadcasts.
	 */
	private final AppHost host = new AppHost();
	/** Topics this test put on the shared server; their authors remove them afterwards. */
	private final List<String> posted = new ArrayList<>();

	/**
	 * Runs after every test, including failed ones, so seeded and app-posted topics do not stay on
	 * the shared server for later tests.
	 */
	@After
	public void removePosted() throws Exception {
		for (String content : posted) {
			// A topic the test itself deleted, as in `deleteAndReport`, is no longer on the server
			// and is skipped.
			Object t = serverTopic(content);
			if (t == null) continue;
			// `field` reads the server object's private fields by reflection; the casts here and
			// below take `uid` and `id` as `Long` and `ci` as `Integer`.
			long uid = (Long) field(t, "uid");
			// Logs in as the author only when the current user differs; the uid picks the account
			// and the password suffix, e.g. uid 10002 gives "xiaoyu" with "secret2", and any uid
			// other than 10001 or 10002 gives "rocker" with "secret" plus uid minus 10000.
			if (ElvaVikApp.mUser == null || ElvaVikApp.mUser.getUserId() != uid) login(uid == 10001 ? "dj_lin" : uid == 10002 ? "xiaoyu" : "rocker", "secret" + (uid - 10000));
			HttpDelTopis.getInstance().post((Integer) field(t, "ci"), (Long) field(t, "id"), uid);
		}
	}

	/** The forum header (play, collect, share), tabs, refresh and the post menu. */
	@Test
	public void forumHome() throws Exception {
		// The user is stored before the app starts, so the forum opens with dj_lin signed in.
		login();
		start();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("清晨咖啡");
		assertEquals("清晨咖啡", text(forum, R.id.title_text_center));
		ViewPager pager = forum.findViewById(R.id.carousel_pager);
		assertEquals(1, pager.getCurrentItem()); // the first visit opens the introduction
		// Tab one is pager item 0, the discussion list.
		tap(forum.findViewById(R.id.carousel_tab_one));
		assertEquals(0, pager.getCurrentItem());
		host.waitFor("topics", () -> texts(tall(forum)).toString().contains("每天早上都听这个频道"));

		tap(forum.findViewById(R.id.channel_bbs_play));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.customdialog_ok)); // on a mobile network the app asks first
		// Playing is checked through the service helper: the main player must be running channel
		// id 1.
		host.waitFor("channel plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel().getChannelId() == 1);
		// The icon is matched by the drawable resource it was created from, which switches once
		// playback starts.
		host.waitFor("pause icon", () -> shadowOf(((ImageView) forum.findViewById(R.id.channel_bbs_play)).getDrawable()).getCreatedFromResId() == R.drawable.btn_channel_bbs_pause);

		tap(forum.findViewById(R.id.layout_channel_bbs_refresh));
		host.waitFor("refreshed", () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

		// the first tap on post shows the tip, the next opens the menu
		tap(forum.findViewById(R.id.channel_bbs_post));
		tap(forum.findViewById(R.id.channel_bbs_post));
		// The menu is read from the application shadow's latest popup window.
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		tap(menu.getContentView().findViewById(R.id.pop_channel_bbs_post_song));
		Activity post = next();
		assertTrue(post instanceof ChannelBBSPostActivity);
		// The post screen is closed unused so the following taps reach the forum again.
		post.finish();

		tap(forum.findViewById(R.id.title_btn_right));
		tap(inDialog("微信好友"));
		host.waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(forum.findViewById(R.id.channel_bbs_collection));
		// The button's label changes only after the collect request answers, hence the wait rather
		// than an assert.
		host.waitFor("collected", () -> "取消收藏".equals(text(forum, R.id.channel_bbs_collection)));
		tap(forum.findViewById(R.id.title_btn_left));
		// The left title button closes the forum screen.
		assertTrue(forum.isFinishing());

		// the state is the server's when the forum opens again
		ChannelBBSFragmentActivity again = (ChannelBBSFragmentActivity) openFromDiscover("清晨咖啡");
		// Gives the reopened forum half a second of device time to start loading before polling
		// its label.
		host.idleFor(500);
		host.waitFor("still collected", () -> "取消收藏".equals(text(again, R.id.channel_bbs_collection)));
		// Uncollecting returns the shared server to its starting state for this channel.
		tap(again.findViewById(R.id.channel_bbs_collection));
		host.waitFor("uncollected", () -> "收藏频道".equals(text(again, R.id.channel_bbs_collection)));
	}

	/** Without a user: collecting and posting open the login screen, and after the login the post screen follows; songs only where the channel takes them. */
	@Test
	public void forumNeedsLogin() throws Exception {
		// No `login` call, so the forum runs without a user and both collect and post lead to the
		// login screen.
		start();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("有声书·三国");
		tap(forum.findViewById(R.id.channel_bbs_collection));
		// The login screen started by collect is closed, leaving the forum in front for the post
		// menu.
		next().finish();
		// `postMenu` taps through the first-visit tip; without a user the text entry starts the
		// login entry screen instead of the post screen.
		Activity loginMain = postMenu(forum, R.id.pop_channel_bbs_post_text);
		assertEquals(View.GONE, shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_channel_bbs_post_song).getVisibility()); // no songs here
		assertTrue(loginMain instanceof UserLoginMain);
		tap(loginMain.findViewById(R.id.userloginmain_login));
		// The login entry screen's button starts the form where name and password are typed.
		Activity login = next();
		((EditText) login.findViewById(R.id.login_user_name)).setText("dj_lin@radio.example");
		((EditText) login.findViewById(R.id.login_user_password)).setText("secret1");
		tap(login.findViewById(R.id.title_tx_right));
		// The form finishes only after the login request succeeds.
		host.waitFor("logged in", () -> login.isFinishing());
		// Hands the finished login's result back to the entry screen, which then starts the post
		// screen the user first asked for.
		host.returnResult(login, loginMain);
		Activity post = next();
		assertTrue(post instanceof ChannelBBSPostActivity);
		assertEquals(View.GONE, post.findViewById(R.id.layout_channel_bbs_post_song).getVisibility()); // a text post
	}

	/** The discussion tab lists the channel's topics, 25 a page with more on request; a row opens the topic. */
	@Test
	public void discussionTopics() throws Exception {
		// 26 topics by user 10002 in channel 4, the audiobook channel: one more than a page of 25,
		// so a second page must exist; each is recorded in `posted` for removal.
		for (int i = 1; i <= 26; i++) postTopic(4, 10002, "第" + i + "回听后感", null);
		start();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("清晨咖啡");
		tap(forum.findViewById(R.id.carousel_tab_one));
		// The list shows a topic's content with six leading spaces, so the match includes them.
		host.waitFor("topics", () -> texts(page(forum, 0)).contains("      每天早上都听这个频道，心情很好。"));
		tapRow(page(forum, 0), "      每天早上都听这个频道，心情很好。");
		Activity detail = next();
		assertTrue(detail instanceof ChannelBBSTopisDetailActivity);
		// The row hands the topic over as a serializable intent extra; its topic field is checked
		// against the seeded topic.
		assertEquals("早上好", ((ChannelTopicEntity) detail.getIntent().getSerializableExtra("ChannelTopicEntityStr")).getCtTopic());
		tap(forum.findViewById(R.id.carousel_tab_three));
		host.waitFor("no song posts", () -> texts(page(forum, 2)).contains("暂无歌曲"));

		ChannelBBSFragmentActivity books = (ChannelBBSFragmentActivity) openFromDiscover("有声书·三国");
		tap(books.findViewById(R.id.carousel_tab_one));
		// Counts only the seeded rows, whose texts all end with the same suffix: 25 on the first
		// page.
		host.waitFor("first page", () -> texts(page(books, 0)).stream().filter(x -> x.endsWith("回听后感")).count() == 25);
		// A tap on the list footer loads the next page, which adds the 26th topic.
		tap(footer(page(books, 0)));
		host.waitFor("second page", () -> texts(page(books, 0)).stream().filter(x -> x.endsWith("回听后感")).count() == 26);
		assertTrue(footer(page(books, 0)).getVisibility() != View.VISIBLE || !footer(page(books, 0)).hasOnClickListeners()); // nothing more to load
	}

	/** The song tab lists the posts with a song, and a tap on the song plays it. */
	@Test
	public void songPosts() throws Exception {
		start();
		// On wifi playing starts at once, without the mobile-network question that `forumHome`
		// answers.
		wifi();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("摇滚现场");
		// This channel's third tab is labelled for songs.
		assertEquals("歌曲", text(forum, R.id.carousel_tab_three));
		tap(forum.findViewById(R.id.carousel_tab_three));
		// A song row shows "title - artist".
		host.waitFor("song post", () -> texts(page(forum, 2)).contains("Thunder Road - Iron Kite"));
		// The post's song plays from its detail too
		tapRow(page(forum, 2), "这首太燃了！");
		Activity detail = next();
		tap(detail.findViewById(R.id.channel_bbs_topis_song));
		// The preparing toast is shown synchronously on the tap, before playback starts.
		assertEquals("正在准备播放：Thunder Road - Iron Kite", ShadowToast.getTextOfLatestToast());
		host.waitFor("song plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurPlaySong().getMusicID() == 1005);
		detail.finish();

		// Clears the earlier toast so the next assert can only pass on a new one.
		ShadowToast.reset();
		tap(find(page(forum, 2), "Thunder Road - Iron Kite"));
		assertEquals("正在准备播放：Thunder Road - Iron Kite", ShadowToast.getTextOfLatestToast());
		host.waitFor("song plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurPlaySong().getMusicID() == 1005);
		tap(forum.findViewById(R.id.carousel_tab_one));
		// This channel's discussion tab has no topics without a song and shows its empty text.
		host.waitFor("no song posts among the discussions", () -> texts(page(forum, 0)).contains("暂无讨论"));
	}

	/** The introduction shows the channel, plays its trial clip, and leads to tags, managers and contributors. */
	@Test
	public void introduction() throws Exception {
		start();
		wifi();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("清晨咖啡");
		// Pager item 1 is the introduction, the tab the first visit opens on.
		View intro = page(forum, 1);
		host.waitFor("intro", () -> texts(intro).containsAll(Arrays.asList("主播林", "清晨的轻音乐，陪你醒来。", "轻音乐", "早晨", "版主", "贡献榜")));

		Button trial = intro.findViewById(R.id.channel_bbs_try);
		tap(trial);
		// The trial clip plays through the separate fake player from a file under the replacement
		// server's address.
		host.waitFor("trial plays", () -> TTFMServiceHelper.isFakePlaying() && (AppHost.server() + "files/song/1001_1.wav").equals(TTFMServiceHelper.getFakePlayPath()));
		// The button text turns into a countdown ending in two apostrophes while the clip plays.
		host.waitFor("countdown", () -> String.valueOf(trial.getText()).endsWith("''"));

		// A tag opens the channel search.
		tap(find(intro, "早晨"));
		Activity search = next();
		assertTrue(search instanceof SearchChannelActivity);
		search.finish();

		tap(intro.findViewById(R.id.layout_channel_bbs_manager));
		Activity managers = next();
		assertTrue(managers instanceof ChannelBBSManagerActivity);
		host.waitFor("managers", () -> texts(tall(managers)).containsAll(Arrays.asList("主播林", "小雨")));
		// Rows are searched across the whole managers screen.
		tapRow(managers.getWindow().getDecorView(), "小雨");
		Activity user = next();
		assertTrue(user instanceof UserHeActivity);

		tap(intro.findViewById(R.id.layout_channel_bbs_contribution));
		Activity contributors = next();
		assertTrue(contributors instanceof ChannelBBSContributorActivity);
		host.waitFor("contributors", () -> texts(tall(contributors)).contains("主播林"));
	}

	/** A text topic with a picture, and a song post through the song search with its preview. */
	@Test
	public void postTopics() throws Exception {
		login();
		start();
		wifi();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("清晨咖啡");
		ChannelBBSPostActivity post = (ChannelBBSPostActivity) postMenu(forum, R.id.pop_channel_bbs_post_text);
		assertEquals("清晨咖啡", text(post, R.id.channel_bbs_post_channel_name));
		tap(post.findViewById(R.id.title_tx_right));
		// An empty post is refused with a toast and the screen stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) post.findViewById(R.id.et_input)).setText("早上的阳光真好");
		// Recorded before sending, so cleanup also covers a post that succeeds before a later
		// assert fails.
		posted.add("早上的阳光真好");
		tap(post.findViewById(R.id.btn_photo));
		tap(inDialog("从相册选择"));
		// The photo dialog starts a gallery pick for a result; the test answers it with the file
		// `picture` writes.
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// The attached picture adds a thumbnail to the attachment layout once decoded.
		host.waitFor("picture attached", () -> ((ViewGroup) post.findViewById(R.id.layout_img_attach)).getChildCount() > 0);
		tap(post.findViewById(R.id.title_tx_right));
		host.waitFor("posted", () -> post.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Hands the post screen's result to the forum, which refreshes its discussion list.
		host.returnResult(post, forum);
		tap(forum.findViewById(R.id.carousel_tab_one));
		host.waitFor("new topic listed", () -> texts(page(forum, 0)).contains("早上的阳光真好"));
		Object stored = serverTopic("早上的阳光真好");
		// 10001 is dj_lin, the user `login()` stores.
		assertEquals(10001L, field(stored, "uid"));
		// The uploaded picture is stored under the server's topic upload path.
		assertTrue(String.valueOf(field(stored, "img")).contains("/files/up/topic_"));

		// a song post
		ChannelBBSPostActivity songPost = (ChannelBBSPostActivity) postMenu(forum, R.id.pop_channel_bbs_post_song);
		tap(songPost.findViewById(R.id.channel_bbs_post_addsong));
		SongSearchActivity search = (SongSearchActivity) next();
		((EditText) search.findViewById(R.id.inputTxt)).setText("slow");
		// Typing alone shows suggestions before any search is run.
		host.waitFor("suggestion", () -> AppHost.texts(search).contains("Slow River"));
		tap(search.findViewById(R.id.searchBtn));
		host.waitFor("result", () -> find(search.findViewById(android.R.id.list), "Mira Chen") != null);
		// Two levels up from the title is the result row holding its play toggle and add button.
		View row = (View) find(search.findViewById(android.R.id.list), "Slow River").getParent().getParent();
		tap(row.findViewById(R.id.layout_play_toogle));
		// The preview runs on the fake player with a path naming song 1002.
		host.waitFor("preview", () -> TTFMServiceHelper.isFakePlaying() && TTFMServiceHelper.getFakePlayPath().contains("/1002_"));
		tap(row.findViewById(R.id.addBtn));
		// Adding a song closes the search at once.
		assertTrue(search.isFinishing());
		host.returnResult(search, songPost);
		// The chosen song is shown as "title/artist".
		assertEquals("Slow River/Mira Chen", text(songPost, R.id.channel_bbs_post_song_name));
		((EditText) songPost.findViewById(R.id.et_input)).setText("安静的河");
		posted.add("安静的河");
		tap(songPost.findViewById(R.id.title_tx_right));
		host.waitFor("song posted", () -> songPost.isFinishing());
		host.returnResult(songPost, forum);
		tap(forum.findViewById(R.id.carousel_tab_three));
		host.waitFor("song post listed", () -> texts(page(forum, 2)).contains("Slow River - Mira Chen"));
	}

	/** The topic detail: its header and picture, reply pages (buttons and wheel), sort order, copying a reply, back to the channel. */
	@Test
	public void topicDetail() throws Exception {
		// A topic with a picture in the audiobook channel, with 51 replies so the 51st falls on a
		// second page.
		long ctId = postTopic(4, 10002, "三国里最喜欢谁？", picture());
		for (int i = 1; i <= 51; i++) postReply(4, ctId, 10002, -1, "回复" + i); // by the author, so no messages go out
		start();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("有声书·三国");
		tap(forum.findViewById(R.id.carousel_tab_one));
		host.waitFor("topic", () -> texts(page(forum, 0)).contains("三国里最喜欢谁？"));
		tapRow(page(forum, 0), "三国里最喜欢谁？");
		ChannelBBSTopisDetailActivity detail = (ChannelBBSTopisDetailActivity) next();
		host.waitFor("replies", () -> texts(tall(detail)).containsAll(Arrays.asList("三国里最喜欢谁？", "回复1", "1楼", "有声书·三国")));
		// The page counter shows the current page number.
		assertEquals("1", text(detail, R.id.channel_bbs_topis_detail_count));

		tap(detail.findViewById(R.id.channel_bbs_topis_detail_next));
		host.waitFor("page 2", () -> texts(tall(detail)).containsAll(Arrays.asList("回复51", "51楼")));
		// The topic's header is shown on the first page only.
		assertEquals(View.GONE, detail.findViewById(R.id.channel_bbs_topic_head).getVisibility());
		tap(detail.findViewById(R.id.channel_bbs_topis_detail_pre));
		host.waitFor("page 1", () -> texts(tall(detail)).contains("回复1"));

		// the page wheel: a tap on the item below the middle picks page 2
		tap(detail.findViewById(R.id.channel_bbs_topis_detail_count));
		View wheelPanel = shadowOf(host.app).getLatestPopupWindow().getContentView();
		// The popup content has not been laid out, so it is measured at 480 wide and up to 800
		// tall before touches can hit the wheel.
		wheelPanel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		wheelPanel.layout(0, 0, 480, wheelPanel.getMeasuredHeight());
		View wheel = wheelPanel.findViewById(R.id.channelbbs_topicdetail_number);
		// A point a fifth of the height below the middle, e.g. height 200 gives 100 + 40 = 140,
		// which lands on the item after the selected one.
		float below = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
		// Down and up at one spot 50 ms apart make a tap rather than a fling.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, below, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, below, 0));
		tap(wheelPanel.findViewById(R.id.wheelnumber_ok));
		host.waitFor("page 2 by the wheel", () -> "2".equals(text(detail, R.id.channel_bbs_topis_detail_count)) && texts(tall(detail)).contains("回复51"));

		// newest first, kept for the next topic opened
		tap(detail.findViewById(R.id.title_btn_right));
		tap(inDialog("倒序显示评论"));
		// Newest first means floor 51 is listed above floor 50.
		host.waitFor("newest first", () -> { List<String> x = texts(tall(detail)); return x.contains("回复51") && x.indexOf("51楼") < x.indexOf("50楼"); });
		// The order is saved in the settings as 2.
		assertEquals(2, Setting.getTopicReplySorting(detail));

		// a long press copies a reply
		ListView list = detail.findViewById(android.R.id.list);
		View row = (View) find(list, "回复51").getParent();
		while (row.getParent() != list) row = (View) row.getParent();
		int pos = list.getPositionForView(row);
		// The long-press listener is called directly with the row's position and id, as the list
		// would on a long press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		assertEquals("回复51", ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		// the picture opens full screen
		tap(detail.findViewById(R.id.channel_bbs_topis_img));
		Activity viewer = next();
		assertTrue(viewer instanceof ImagePagerActivity);
		// The viewer receives the image URL exactly as the server stored it for the topic.
		assertEquals(String.valueOf(field(serverTopic("三国里最喜欢谁？"), "img")), viewer.getIntent().getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).get(0));

		// opened from the forum, the channel name goes back to it
		tap(detail.findViewById(R.id.channel_bbs_topis_tochannel));
		// From the forum, the channel name only closes the detail, leaving the forum below it.
		assertTrue(detail.isFinishing());

		// the saved order holds when the topic opens again
		tapRow(page(forum, 0), "三国里最喜欢谁？");
		ChannelBBSTopisDetailActivity again = (ChannelBBSTopisDetailActivity) next();
		host.waitFor("newest first again", () -> { List<String> x = texts(tall(again)); return x.contains("回复51") && x.indexOf("51楼") < x.indexOf("50楼"); });
	}

	/** A reply to the topic, and a reply to another user's reply. */
	@Test
	public void replies() throws Exception {
		long ctId = postTopic(4, 10002, "赤壁之战讲得好吗？", null);
		// A reply by user 10003, whom the later reply-to-reply answers; toTuid -1 is the value
		// every topic-level reply here uses.
		postReply(4, ctId, 10003, -1, "讲得很精彩");
		login();
		start();
		// a hot topic from Discover: its replies, and its channel name opens the channel's forum
		host.waitFor("hot topic", () -> find(tall(shell), "今晚的话题") != null);
		tapRow(tall(shell), "今晚的话题");
		ChannelBBSTopisDetailActivity hot = (ChannelBBSTopisDetailActivity) next();
		// A reply to a reply is shown as "回复 name: content".
		host.waitFor("hot replies", () -> texts(tall(hot)).containsAll(Arrays.asList("一个人去了西藏。", "回复 摇滚老王: 好羡慕！")));
		tap(hot.findViewById(R.id.channel_bbs_topis_tochannel));
		Activity channel = next();
		// The hot topic belongs to channel 3, which its channel name opens while the detail
		// closes.
		assertEquals(3, ((ChannelEntity) channel.getIntent().getSerializableExtra("ChannelEntity")).getChannelId());
		assertTrue(hot.isFinishing());

		// `shell` is already set, so `openTopic` reuses the running app.
		ChannelBBSTopisDetailActivity detail = openTopic("赤壁之战讲得好吗？");
		host.waitFor("replies", () -> texts(tall(detail)).contains("讲得很精彩"));

		tap(detail.findViewById(R.id.channel_bbs_topis_detail_reply));
		Activity reply = next();
		assertTrue(reply instanceof ChannelBBSTopicReplyPostActivity);
		tap(reply.findViewById(R.id.title_tx_right));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.et_input)).setText("我也在听");
		tap(reply.findViewById(R.id.title_tx_right));
		host.waitFor("replied", () -> reply.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		host.returnResult(reply, detail);
		// The new reply is listed as soon as the result is handed back, without a wait.
		assertTrue(texts(tall(detail)).contains("我也在听"));

		// A tap on another user's reply starts the reply-to-reply screen, with that user named in
		// the input hint.
		tapRow(detail.findViewById(android.R.id.list), "讲得很精彩");
		Activity toReply = next();
		assertTrue(toReply instanceof ChannelBBSTopicReplyReplyActivity);
		assertEquals("回复摇滚老王：", String.valueOf(((EditText) toReply.findViewById(R.id.et_input)).getHint()));
		((EditText) toReply.findViewById(R.id.et_input)).setText("同感");
		tap(toReply.findViewById(R.id.title_tx_right));
		host.waitFor("replied to the reply", () -> toReply.isFinishing());
		host.returnResult(toReply, detail);
		assertTrue(texts(tall(detail)).toString(), texts(tall(detail)).contains("回复 摇滚老王: 同感"));
		Object stored = null;
		// Scans every stored reply; the last one with this content is kept.
		for (Object x : ((Map<?, ?>) AppHost.serverData("replies")).values()) if ("同感".equals(field(x, "content"))) stored = x;
		// toUid is the answered reply's author and uid the signed-in user.
		assertEquals(10003L, field(stored, "toUid"));
		assertEquals(10001L, field(stored, "uid"));
	}

	/** The author deletes a reply and the topic; another user reports a topic. */
	@Test
	public void deleteAndReport() throws Exception {
		// A topic by 10001, the user `login()` stores, so its menu offers delete; the topic by
		// 10002 below offers report instead.
		long mine = postTopic(4, 10001, "今天听到第三回了", null);
		postReply(4, mine, 10001, -1, "补一句");
		postTopic(4, 10002, "这一回的配乐不好", null);
		login();
		// `shell` is null here, so `openTopic` starts the app with the user already stored.
		ChannelBBSTopisDetailActivity detail = openTopic("今天听到第三回了");
		host.waitFor("reply", () -> texts(tall(detail)).contains("补一句"));
		tapRow(detail.findViewById(android.R.id.list), "补一句");
		// A tap on one's own reply opens a dialog whose delete entry removes it.
		tap(inDialog("删除评论"));
		host.waitFor("reply deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && texts(tall(detail)).contains("还没有评论，快来抢沙发吧"));

		tap(detail.findViewById(R.id.title_btn_right));
		Dialog menu = ShadowDialog.getLatestDialog();
		// The author's menu hides report.
		assertEquals(View.GONE, menu.findViewById(R.id.channel_delete_report).getVisibility());
		tap(find(menu.getWindow().getDecorView(), "删除主帖"));
		host.waitFor("topic deleted", () -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting the topic sends a broadcast with this action, checked through the application
		// shadow.
		assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> "com.ttfm.android.channelbbs_topic_delete".equals(i.getAction())));
		// Gone from the server, so `removePosted` skips it.
		assertEquals(null, serverTopic("今天听到第三回了"));

		ChannelBBSTopisDetailActivity other = openTopic("这一回的配乐不好");
		tap(other.findViewById(R.id.title_btn_right));
		menu = ShadowDialog.getLatestDialog();
		// Another user's menu hides delete.
		assertEquals(View.GONE, menu.findViewById(R.id.channel_delete_del).getVisibility());
		tap(menu.findViewById(R.id.channel_delete_report));
		// Picks the second complaint reason in the report popup.
		tap(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.complain_2));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The server stores a complaint with the topic id and the reason as strings; the topic is
		// looked up again to compare its id.
		host.waitFor("complaint stored", () -> ((List<?>) AppHost.serverData("complaints")).stream()
				.anyMatch(c -> String.valueOf(field(serverTopic("这一回的配乐不好"), "id")).equals(((Map<?, ?>) c).get("ctId")) && "2".equals(((Map<?, ?>) c).get("type"))));
	}

	/** Deleting a subject's only topic empties the subject's list. */
	@Test
	public void deleteLastTopicOfSubject() throws Exception {
		// A song topic in subject channel 6 with song 1012, posted directly since `postTopic`
		// sends no song.
		ChannelTopicPost p = new ChannelTopicPost();
		p.ciId = 6;
		p.tuid = 10001;
		p.content = "路上听的第一首";
		p.ttSongID = 1012;
		assertTrue(new Gson().fromJson(new String(HttpTopicPost.getInstance().post(p), "UTF-8"), ChannelTopicPostResult.class).isSuccess());
		// Recorded only after the request succeeded; the test deletes it, so cleanup finds
		// nothing.
		posted.add(p.content);
		login();
		start();
		host.waitFor("hot subjects", () -> find(tall(shell), "热门主题") != null);
		View header = find(shell.getWindow().getDecorView(), "热门主题");
		while (header.findViewById(R.id.select_head_4_more) == null) header = (View) header.getParent();
		tap(header.findViewById(R.id.select_head_4_more));
		Activity square = next();
		host.waitFor("subjects", () -> find(tall(square), "旅行的歌") != null);
		tapRow(square.getWindow().getDecorView(), "旅行的歌");
		SubjectDiscussActivity subject = (SubjectDiscussActivity) next();
		host.waitFor("topic", () -> texts(tall(subject)).contains("路上听的第一首"));
		tapRow(subject.findViewById(R.id.listView), "路上听的第一首");
		ChannelBBSTopisDetailActivity detail = (ChannelBBSTopisDetailActivity) next();
		tap(detail.findViewById(R.id.title_btn_right));
		tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除主帖"));
		host.waitFor("topic deleted", () -> detail.isFinishing());
		// The subject screen drops the topic when the detail deletes it, without a reopen.
		host.waitFor("list emptied", () -> !texts(tall(subject)).contains("路上听的第一首"));
		// An empty subject shows its empty layout.
		assertEquals(View.VISIBLE, subject.findViewById(R.id.layout_topic_null).getVisibility());
	}

	/** A subject's topics, playing a post's song and the subject, collecting, sharing, prizes, and posting a song with a prize won. */
	@Test
	public void subject() throws Exception {
		// rocker is user 10003, the account `removePosted` also uses for that uid.
		login("rocker", "secret3");
		start();
		wifi();
		SubjectDiscussActivity subject = (SubjectDiscussActivity) openFromDiscover("老歌回忆");
		// The subject screen is handed its channel as a serializable extra.
		assertTrue(subject.getIntent().getSerializableExtra("ChannelEntity") != null);
		host.waitFor("topics", () -> texts(tall(subject)).containsAll(Arrays.asList("老歌回忆", "小雨", "小时候常听的一首。", "Old Photograph - Mira Chen")));

		tap(find(subject.findViewById(R.id.listView), "Old Photograph - Mira Chen"));
		// The post's song 1012 plays in the main player; the subject's own play button then plays
		// channel 5.
		host.waitFor("song plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurPlaySong().getMusicID() == 1012);
		tap(subject.findViewById(R.id.btn_subject_play));
		host.waitFor("subject plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel().getChannelId() == 5);

		tap(subject.findViewById(R.id.btn_subject_collect_toggle));
		// Collecting changes the label and shows a success toast; a second tap changes it back.
		host.waitFor("collected", () -> "已收藏".equals(text(subject, R.id.btn_subject_collect_toggle)));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		tap(subject.findViewById(R.id.btn_subject_collect_toggle));
		host.waitFor("uncollected", () -> "收藏".equals(text(subject, R.id.btn_subject_collect_toggle)));

		tap(subject.findViewById(R.id.btn_subject_share));
		tap(inDialog("QQ空间"));
		host.waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		tap(subject.findViewById(R.id.title_btn_right));
		Dialog prizes = ShadowDialog.getLatestDialog();
		// The prize dialog lists the prize and how to win it.
		assertTrue(texts(prizes.getWindow().getDecorView()).containsAll(Arrays.asList("复古耳机", "分享老歌即有机会获得")));
		tap(prizes.findViewById(R.id.close_btn));

		// a subject post needs a song
		tap(subject.findViewById(R.id.btn_subject_post));
		ChannelBBSPostActivity post = (ChannelBBSPostActivity) next();
		((EditText) post.findViewById(R.id.et_input)).setText("青春的味道");
		posted.add("青春的味道");
		tap(post.findViewById(R.id.title_tx_right));
		// A subject post without a song is refused before any request.
		assertEquals("请先添加一首歌曲", ShadowToast.getTextOfLatestToast());
		tap(post.findViewById(R.id.channel_bbs_post_addsong));
		SongSearchActivity search = (SongSearchActivity) next();
		((EditText) search.findViewById(R.id.inputTxt)).setText("Paper Boat");
		tap(search.findViewById(R.id.searchBtn));
		host.waitFor("result", () -> find(search.findViewById(android.R.id.list), "Paper Boat") != null);
		// Adds the first result row titled Paper Boat.
		tap(((View) find(search.findViewById(android.R.id.list), "Paper Boat").getParent().getParent()).findViewById(R.id.addBtn));
		host.returnResult(search, post);
		tap(post.findViewById(R.id.title_tx_right));
		host.waitFor("posted", () -> post.isFinishing());
		host.returnResult(post, subject);
		host.waitFor("new topic", () -> texts(tall(subject)).containsAll(Arrays.asList("青春的味道", "Paper Boat - Aurora Band")));
		Dialog prize = null;
		// Scans the shown dialogs for the one with a prize button; the last one wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.prize_state_btn) != null) prize = d;
		assertTrue(texts(prize.getWindow().getDecorView()).toString(), texts(prize.getWindow().getDecorView()).contains("恭喜获得复古耳机！"));
		tap(prize.findViewById(R.id.prize_state_btn));
		host.waitFor("prize taken", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		// Claiming changes the button's label in place.
		assertEquals("已领取", text(prize, R.id.prize_state_btn));

		tapRow(subject.findViewById(R.id.listView), "青春的味道");
		assertTrue(next() instanceof ChannelBBSTopisDetailActivity);
	}

	/** Creating a subject from the subject square: its checks, the rules page, a cropped picture, and the new subject on the server. */
	@Test
	public void createSubject() throws Exception {
		// xiaoyu is user 10002, later checked as the subject's creator.
		login("xiaoyu", "secret2");
		start();
		View page = shell.getWindow().getDecorView();
		host.waitFor("hot subjects", () -> find(tall(shell), "热门主题") != null);
		View header = find(page, "热门主题");
		while (header.findViewById(R.id.select_head_4_more) == null) header = (View) header.getParent();
		tap(header.findViewById(R.id.select_head_4_more));
		Activity square = next();
		tap(square.findViewById(R.id.title_btn_right));
		tap(inDialog("发起一个话题"));
		SubjectPostActivity post = (SubjectPostActivity) next();

		tap(post.findViewById(R.id.title_tx_right));
		// The checks run in order (title, introduction, picture), each stopping the send with its
		// own toast.
		assertEquals("标题不能为空，或长度超过20字", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_subject_title)).setText("海边的歌");
		tap(post.findViewById(R.id.title_tx_right));
		assertEquals("简介不能为空，或长度超过200字", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.et_input)).setText("在海边想听的歌");
		tap(post.findViewById(R.id.title_tx_right));
		assertEquals("请添加有效的话题配图", ShadowToast.getTextOfLatestToast());

		tap(post.findViewById(R.id.btn_subject_rule));
		// The rules button opens a page on the replacement server given as the intent's data.
		assertEquals(AppHost.server() + "web/help/theme.html", next().getIntent().getDataString());

		// the picture: the gallery hands one over, the crop screen hands back its square part
		tap(post.findViewById(R.id.attachPic));
		tap(inDialog("从相册选择"));
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		// After the gallery answer the post screen starts its own crop screen for a result.
		Intent crop = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals("android.intent.action.TTFMCROP", crop.getAction());
		// An aspect x of 1 (with the test's crop answer of the same picture) gives the square
		// picture the subject uses.
		assertEquals(1, crop.getIntExtra("iamge_aspect_x", 0));
		// The crop screen hands its picture back in an extra, not in the intent's data.
		shadowOf(post).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(picture())));
		// The delete button appears once a picture is attached.
		assertEquals(View.VISIBLE, post.findViewById(R.id.deleteBtn).getVisibility());

		tap(post.findViewById(R.id.title_tx_right));
		host.waitFor("sent", () -> post.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Object created = null;
		for (Object c : ((Map<?, ?>) AppHost.serverData("channels")).values()) if ("海边的歌".equals(field(c, "name"))) created = c;
		assertEquals("在海边想听的歌", field(created, "intro"));
		// A created subject is stored as channel type 4, with the signed-in user as creator.
		assertEquals(4, field(created, "type"));
		assertEquals(10002L, field(created, "creator"));
		assertTrue(String.valueOf(field(created, "img")).contains("/files/up/subject_"));
	}

	/** A topic's picture full screen, loaded from the server; a tap on it closes the viewer. */
	@Test
	public void imageViewer() throws Exception {
		// `picture` writes a 64 by 48 image, so the viewer's bitmap must be 64 wide.
		postTopic(4, 10002, "看看这张封面", picture());
		ChannelBBSTopisDetailActivity detail = openTopic("看看这张封面");
		host.waitFor("picture", () -> detail.findViewById(R.id.channel_bbs_topis_img).getVisibility() == View.VISIBLE);
		tap(detail.findViewById(R.id.channel_bbs_topis_img));
		Activity viewer = next();
		assertTrue(viewer instanceof ImagePagerActivity);
		ImageView image = viewer.findViewById(R.id.image);
		host.waitFor("picture shown", () -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// The loading indicator is hidden once the picture is shown.
		assertEquals(View.GONE, viewer.findViewById(R.id.loading).getVisibility());

		image.getViewTreeObserver().dispatchOnGlobalLayout(); // as after the layout pass that AppHost.layout stands in for
		// Taps the middle of the image.
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		host.idleFor(500); // past the double-tap wait, the tap counts as a single tap
		assertTrue(viewer.isFinishing());
	}

	// ---- host side: the app from its launcher to the Discover page, and taps ----
	private FragmentChangeActivity shell;

	/**
	 * Launches the splash screen and moves the clock 3 s past its delay; the screen it then starts
	 * is the shell that holds the guide and later Discover.
	 */
	private FragmentChangeActivity start() {
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		shell = (FragmentChangeActivity) host.next();
		host.waitFor("guide", () -> content(shell) instanceof GuideFragment);
		// Swipes at most 10 times and stops as soon as the content frame no longer holds the
		// guide.
		for (int i = 0; i < 10 && content(shell) instanceof GuideFragment; i++) {
			// Lays the shell out before each swipe so the pager has a size to swipe across.
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		// Discover is ready once its hot-channel heading shows.
		host.waitFor("discover", () -> AppHost.texts(shell).contains("热门频道"));
		return shell;
	}

	/** Stores the user as the app does after its login answer. */
	private static void login() throws Exception {
		login("dj_lin", "secret1");
	}

	private static void login(String name, String password) throws Exception {
		UserResult r = JSONUtils.fromJsonString(new String(HttpLogin.getInstance().login(name + "@radio.example", password), "UTF-8"), UserResult.class);
		ElvaVikApp.setUser(r.getData());
	}

	/**
	 * Moves the clock a second first, since the app's double-click guard reads the device clock
	 * and would drop taps that come too close together; fails with the view's name when the view
	 * has no click listener, then runs the work the tap queued.
	 */
	private void tap(View v) {
		host.idleFor(1000);
		assertTrue(v + " clickable", v.performClick());
		host.pump();
	}

	/** The view of the forum's tab page. */
	private View page(ChannelBBSFragmentActivity forum, int index) {
		ViewPager pager = forum.findViewById(R.id.carousel_pager);
		host.waitFor("page " + index, () -> ((ChannelBBSTTPagerAdapter) pager.getAdapter()).getFragment(index) != null
				&& ((ChannelBBSTTPagerAdapter) pager.getAdapter()).getFragment(index).getView() != null);
		tall(forum);
		return ((ChannelBBSTTPagerAdapter) pager.getAdapter()).getFragment(index).getView();
	}

	/** Lays the screen out tall enough for all its list rows. */
	private static View tall(Activity a) {
		// A fixed 480 by 4000 layout lets long lists create their rows, so texts and rows far down
		// can be found.
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
		return v;
	}

	/** From the start to a topic of the audiobook channel's discussion. */
	private ChannelBBSTopisDetailActivity openTopic(String content) {
		// Starts the app only once; tests that already called `start` keep their shell.
		if (shell == null) start();
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) openFromDiscover("有声书·三国");
		tap(forum.findViewById(R.id.carousel_tab_one));
		host.waitFor(content, () -> texts(page(forum, 0)).contains(content));
		tapRow(page(forum, 0), content);
		return (ChannelBBSTopisDetailActivity) next();
	}

	/** Opens the forum's post menu (after its one-time tip) and taps an entry; returns the screen it starts. */
	private Activity postMenu(ChannelBBSFragmentActivity forum, int entry) {
		tap(forum.findViewById(R.id.channel_bbs_post));
		PopupWindow menu = shadowOf(host.app).getLatestPopupWindow();
		// The first tap shows a tip instead of the menu; when the latest popup lacks the entry, a
		// second tap opens the menu.
		if (menu.getContentView().findViewById(entry) == null) {
			tap(forum.findViewById(R.id.channel_bbs_post));
			menu = shadowOf(host.app).getLatestPopupWindow();
		}
		tap(menu.getContentView().findViewById(entry));
		return next();
	}

	/** A topic stored on the server through the app's own request, as another user posts it; returns its id. */
	private long postTopic(int ciId, long tuid, String content, File picture) throws Exception {
		ChannelTopicPost p = new ChannelTopicPost();
		p.ciId = ciId;
		p.tuid = tuid;
		p.content = content;
		// A null picture sends a topic without an image.
		p.imgPath = picture == null ? null : picture.getPath();
		ChannelTopicPostResult r = new Gson().fromJson(new String(HttpTopicPost.getInstance().post(p), "UTF-8"), ChannelTopicPostResult.class);
		assertTrue(r.isSuccess());
		posted.add(content);
		return r.getctId();
	}

	/** A reply stored on the server through the app's own request, as another user writes it. */
	private static void postReply(int ciId, long ctId, long tuid, long toTuid, String content) throws Exception {
		ChannelReplyPost p = new ChannelReplyPost();
		p.ciId = ciId;
		p.ctId = ctId;
		p.tuid = tuid;
		p.toTuid = toTuid;
		p.content = content;
		assertTrue(new Gson().fromJson(new String(HttpReplyPost.getInstance().post(p), "UTF-8"), ChannelTopicPostResult.class).isSuccess());
	}

	/** The server's stored topic with this content. */
	private static Object serverTopic(String content) {
		for (Object t : ((Map<?, ?>) AppHost.serverData("topics")).values()) if (content.equals(field(t, "content"))) return t;
		return null;
	}

	/**
	 * Reads a private field declared on the object's own class, not inherited ones; reflection
	 * failures become unchecked exceptions.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A picture in the device's storage, as the gallery hands it over. */
	private static File picture() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "beach.png");
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	/** The list's "load more" footer. */
	private static View footer(View v) {
		if (v instanceof XListViewFooter) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = footer(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Taps the list row that shows the text. */
	private void tapRow(View root, String text) {
		View item = find(root, text);
		while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int pos = list.getPositionForView(item);
		host.idleFor(1000);
		list.performItemClick(item, pos, list.getItemIdAtPosition(pos));
		host.pump();
	}

	/**
	 * Makes the connectivity shadow report a connected wifi network.
	 */
	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	private static String text(Dialog d, int id) {
		return String.valueOf(((TextView) d.findViewById(id)).getText());
	}

	/**
	 * Waits on a tall layout so grid rows exist; the layout stays, so the cell is then found on
	 * the decor view.
	 */
	private Activity openFromDiscover(String name) {
		View page = shell.getWindow().getDecorView();
		host.waitFor(name + " on Discover", () -> channelCell(tall(shell), name) != null);
		View cell = channelCell(page, name);
		// Hot-subject cells carry their own click listener; grid cells do not, so the text's grid
		// row is clicked instead.
		if (cell.hasOnClickListeners()) tap(cell);
		else tapRow(cell, name);
		return next();
	}

	/** The Discover cell of the channel: in a channel grid, or a hot-subject row. */
	private static View channelCell(View v, String name) {
		if (v instanceof GridView) return find(v, name);
		if (v.getId() == R.id.main_select_head_4_item_title && name.equals(((TextView) v).getText().toString())) {
			while (!v.hasOnClickListeners()) v = (View) v.getParent();
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = channelCell(((ViewGroup) v).getChildAt(i), name);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Waits for the next activity the app starts and brings it up. */
	private Activity next() {
		Activity[] a = new Activity[1];
		host.waitFor("next screen", () -> (a[0] = host.next()) != null);
		return a[0];
	}

	/** The view showing the text in the newest dialog that shows it. */
	private static View inDialog(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			View v = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
			if (v != null) return v;
		}
		return null;
	}

	/** The texts shown under the view, in view order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(String.valueOf(((TextView) v).getText()));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * First visible `TextView` whose whole text equals the given one, depth-first; hidden subtrees
	 * are skipped.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * The fragment currently in the shell's content frame: the guide during the first run, then
	 * the main pages.
	 */
	private static Fragment content(FragmentChangeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
