/*
 * Exercises the Discover page and the screens it leads to: item screens, the "more" lists, the
 * category tab and the channel search. Each test starts at the splash screen through openMain,
 * which pages past the first-run guide when it shows. Taps go through click, which clears the
 * app's double-tap timer and routes list rows to their AdapterView, and each step then polls with
 * host.waitFor until texts, views or started intents appear. tall lays a screen out 480×4000 so
 * list rows exist for find and texts. Tests point the static GlobalEnv URLs at the server's
 * offline/ path to force failures, and online puts back the values saved when the test object was
 * built.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.AllBBSHotTopisActivity;
import com.elvavik.android.activity.AllChannelListActivity;
import com.elvavik.android.activity.AllSubjectListActivity;
import com.elvavik.android.activity.ChannelBBSFragmentActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.SearchChannelActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.SubjectDiscussActivity;
import com.elvavik.android.activity.SubjectPostActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.web.WebViewActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.SearchChannelHistoryDB;
import com.elvavik.android.data.SubjectPost;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.SubjectPostResult;
import com.elvavik.android.entity.ClassifyEntity.ClassifyLabelInfo;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.fragment.ClassifyFragment;
import com.elvavik.android.fragment.DiscoverFragment;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.SelectFragment;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.http.HttpSubjectPost;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.view.XListView;
import com.elvavik.android.view.XListViewFooter;
import com.elvavik.android.utils.FastDoubleClick;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;

import java.io.File;
import java.util.HashSet;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Discover page, its "more" screens, the category tab and the channel search. */
@RunWith(AppHost.ProcessRunner.class)
public class DiscoverTest {

	private final AppHost host = new AppHost();
	/**
	 * Read when the test object is built, before any test changes these static URLs, so online()
	 * can restore both afterwards.
	 */
	private final String centerUrl = GlobalEnv.FMCenterUrl, dsdUrl = GlobalEnv.FMDSDUrl;

	@After
	public void online() {
		GlobalEnv.FMCenterUrl = centerUrl;
		GlobalEnv.FMDSDUrl = dsdUrl;
	}

	/** The sections show, and each kind of item opens its screen. */
	@Test
	public void discoverItemsOpenTheirScreens() {
		FragmentChangeActivity shell = openMain();
		View page = discoverPage(shell);
		// The message lists every text found, so a missing section title shows what the page held
		// instead.
		assertTrue(texts(page).toString(), texts(page).containsAll(List.of("热门频道", "摇滚现场", "热门话题", "今晚的话题", "最新频道", "热门主题", "老歌回忆")));

		// Discover items of type 1 open a channel's forum; this row's parent is a list, so click
		// goes through the list's item click.
		click(find(tall(shell), v -> v.getParent() instanceof AdapterView && item(v, 1, "摇滚现场")));
		assertEquals(2, ((ChannelEntity) started(shell, ChannelBBSFragmentActivity.class).getSerializableExtra("ChannelEntity")).getChannelId());

		// Header image items of type 4 open the subject discussion screen, whose intent must carry
		// channel id 5.
		click(find(tall(shell), v -> v.getId() == R.id.select_head_1_item_img && item(v, 4, "老歌回忆")));
		assertEquals(5, ((ChannelEntity) started(shell, SubjectDiscussActivity.class).getSerializableExtra("ChannelEntity")).getChannelId());

		// Type 2 items are topics and open the topic detail screen with the topic entity in the
		// intent.
		click(find(tall(shell), v -> v.getParent() instanceof AdapterView && item(v, 2, "今晚的话题")));
		ChannelTopicEntity topic = (ChannelTopicEntity) started(shell, ChannelBBSTopisDetailActivity.class).getSerializableExtra("ChannelTopicEntityStr");
		assertEquals("今晚的话题", topic.getCtTopic());

		// Type 3 opens the in-app web view at the server's web/ address.
		click(find(tall(shell), v -> v.getId() == R.id.select_head_1_item_img && item(v, 3, "电台网站")));
		assertEquals(AppHost.server() + "web/", started(shell, WebViewActivity.class).getDataString());
	}

	/** Without an answer the error view shows; a tap on it loads; the next start shows the saved page while offline. */
	@Test
	public void discoverErrorViewRetriesAndCacheShowsOffline() throws Exception {
		File saved = new File(GlobalEnv.SELECT_CHANNEL_FILE);
		// With no saved page, the first start has nothing to show but the error view.
		saved.delete();
		saved.getParentFile().mkdirs(); // the app's folder on the SD card
		// Waits up to five seconds for each thread named dsdthread, left by earlier launches, to
		// end before the URLs are changed.
		for (Thread t : Thread.getAllStackTraces().keySet()) if ("dsdthread".equals(t.getName())) t.join(5000);
		// Both URLs point at offline/, so every request the page makes goes unanswered.
		GlobalEnv.FMDSDUrl = GlobalEnv.FMCenterUrl = AppHost.server() + "offline/";
		FragmentChangeActivity shell = openMain();
		View error = discoverPage(shell).findViewById(R.id.layout_error);
		host.waitFor("error view", () -> error.getVisibility() == View.VISIBLE);
		assertEquals(shell.getString(R.string.error_error), ShadowToast.getTextOfLatestToast());

		// Only the centre URL comes back online; the retry from the error view must load the page
		// with that alone.
		GlobalEnv.FMCenterUrl = centerUrl;
		click(error);
		host.waitFor("page after retry", () -> texts(discoverPage(shell)).contains("热门话题"));
		// A successful load also writes the page to the saved file, which the next start below
		// reads.
		host.waitFor("saved page", () -> saved.length() > 0);

		// The next start: a new process begins without the fragments the shell keeps in static fields.
		for (Field f : FragmentChangeActivity.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && Fragment.class.isAssignableFrom(f.getType())) {
				ReflectionHelpers.setStaticField(FragmentChangeActivity.class, f.getName(), null);
			}
		}
		// The centre URL goes offline again and old toasts are cleared, so the wait below ends
		// only on the new start's failed refresh.
		GlobalEnv.FMCenterUrl = AppHost.server() + "offline/";
		ShadowToast.reset();
		FragmentChangeActivity again = openMain();
		host.waitFor("failed refresh", () -> ShadowToast.getTextOfLatestToast() != null);
		// The sections still show from the saved page, and the error view stays hidden.
		assertTrue(texts(discoverPage(again)).contains("热门话题"));
		assertEquals(View.GONE, discoverPage(again).findViewById(R.id.layout_error).getVisibility());
	}

	/** A section's "more" lists all its channels, the first right under the top bar; a row opens the channel, play plays it. */
	@Test
	public void allChannelsOfSectionListAndPlay() {
		// An active Wi-Fi network is reported before the play button is used further down.
		wifi();
		FragmentChangeActivity shell = openMain();
		View page = discoverPage(shell);
		click(moreOf(page, "最新频道", R.id.select_head_2_more));
		Activity all = host.next();
		assertTrue(String.valueOf(all), all instanceof AllChannelListActivity);
		ListView list = all.findViewById(android.R.id.list);
		host.waitFor("channels", () -> texts(tall(all)).contains("清晨咖啡"));
		List<String> names = texts(list);
		AppHost.layout(all);
		// The first channel row sits right after the header rows.
		View first = list.getChildAt(list.getHeaderViewsCount());
		// Header rows take no height here, so only their dividers lie between the list's top and
		// the first channel; with 2 headers and 1-pixel dividers the gap is 2.
		assertEquals("only the hidden header rows' dividers above the first channel", list.getHeaderViewsCount() * list.getDividerHeight(), AppHost.top(first) - AppHost.top(list));
		// The three names must appear in this order in the list.
		assertTrue(names.toString(), names.indexOf("旅行的歌") < names.indexOf("有声书·三国") && names.indexOf("有声书·三国") < names.indexOf("清晨咖啡"));

		// Rows carry their ChannelEntity under the view_allchannelbind_data tag; the one with this
		// name is channel 2.
		click(find(tall(all), v -> v.getTag(R.id.view_allchannelbind_data) instanceof ChannelEntity && "摇滚现场".equals(((ChannelEntity) v.getTag(R.id.view_allchannelbind_data)).getChannelName())));
		assertEquals(2, ((ChannelEntity) started(all, ChannelBBSFragmentActivity.class).getSerializableExtra("ChannelEntity")).getChannelId());

		click(playButton(all, R.id.allchannel_item_play, 1));
		// The button is found anew after a fresh layout on each check, until the player service
		// reports channel 1 and the button shows the pause drawable.
		host.waitFor("pause icon on channel 1", () -> TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == 1
				&& shadowOf(playButton(all, R.id.allchannel_item_play, 1).getDrawable()).getCreatedFromResId() == R.drawable.btn_searchchannel_pause);
	}

	/** "more" of the hot topics lists them all; a row opens the topic. */
	@Test
	public void allHotTopicsOpenTopic() {
		FragmentChangeActivity shell = openMain();
		click(moreOf(discoverPage(shell), "热门话题", R.id.select_head_2_more));
		Activity all = host.next();
		assertTrue(String.valueOf(all), all instanceof AllBBSHotTopisActivity);
		host.waitFor("topics", () -> texts(tall(all)).containsAll(List.of("今晚的话题", "早上好", "这首太燃了！", "小时候常听的一首。")));
		// Type 2 items in the full hot-topics list open the topic detail just as they do on the
		// Discover page.
		click(find(tall(all), v -> item(v, 2, "早上好")));
		assertEquals("早上好", ((ChannelTopicEntity) started(all, ChannelBBSTopisDetailActivity.class).getSerializableExtra("ChannelTopicEntityStr")).getCtTopic());
	}

	/** The subject square lists the subjects; posting and followed subjects ask for a login, then open. */
	@Test
	public void subjectSquareListsAndPostsAfterLogin() throws Exception {
		FragmentChangeActivity shell = openMain();
		click(moreOf(discoverPage(shell), "热门主题", R.id.select_head_4_more));
		Activity square = host.next();
		assertTrue(String.valueOf(square), square instanceof AllSubjectListActivity);
		host.waitFor("subjects", () -> texts(tall(square)).containsAll(List.of("老歌回忆", "旅行的歌")));
		// Only subjects are listed; this channel name must not show.
		assertFalse(texts(tall(square)).contains("清晨咖啡"));
		// Subject rows carry their ChannelEntity under the channel_obj tag.
		click(find(tall(square), v -> v.getTag(R.id.channel_obj) instanceof ChannelEntity && ((ChannelEntity) v.getTag(R.id.channel_obj)).getChannelId() == 6));
		assertEquals(6, ((ChannelEntity) started(square, SubjectDiscussActivity.class).getSerializableExtra("ChannelEntity")).getChannelId());

		// With no user set, both the post entry and the followed-subjects entry start the login
		// screen; started consumes each intent, so the second check needs a new one.
		popupChoice(square, R.id.btn_subject_post);
		assertNotNull(started(square, UserLoginMain.class));
		popupChoice(square, R.id.btn_subject_followed);
		assertNotNull(started(square, UserLoginMain.class));

		// Logs in directly through HttpLogin, outside the app's screens, and hands the returned
		// user to the app; the next post choice must then open the post screen.
		UserResult login = JSONUtils.fromJsonString(new String(HttpLogin.getInstance().login("xiaoyu@radio.example", "secret2"), "UTF-8"), UserResult.class);
		ElvaVikApp.setUser(login.getData());
		popupChoice(square, R.id.btn_subject_post);
		assertNotNull(started(square, SubjectPostActivity.class));
	}

	/** After a refresh, the subject square's "load more" appends the second page again, so no subject is lost. */
	@Test
	public void subjectSquarePagesAfterRefresh() throws Exception {
		Map<?, ?> channels = (Map<?, ?>) AppHost.serverData("channels");
		// The server's channel keys are copied before any subject is added, so the finally block
		// can drop each one this test posts.
		Set<Object> seeded = new HashSet<>(channels.keySet());
		try {
			// 28 extra subjects, all posted as user 10001, make the square longer than its first
			// page, so the footer has a second page to load.
			for (int i = 0; i < 28; i++) {
				SubjectPost p = new SubjectPost();
				p.tuid = 10001;
				p.name = "路上" + i;
				assertTrue(JSONUtils.fromJsonString(new String(HttpSubjectPost.getInstance().post(p), "UTF-8"), SubjectPostResult.class).isSuccess());
			}
			FragmentChangeActivity shell = openMain();
			click(moreOf(discoverPage(shell), "热门主题", R.id.select_head_4_more));
			Activity square = host.next();
			XListView list = square.findViewById(android.R.id.list);
			// XListView wraps the subject adapter with its header and footer rows, so counts are
			// taken from the inner adapter and hold subjects only.
			ListAdapter subjects = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			host.waitFor("first page", () -> subjects.getCount() > 0);
			int first = subjects.getCount();
			// Tapping the footer loads the next page.
			click(find(tall(square), v -> v instanceof XListViewFooter));
			host.waitFor("second page", () -> subjects.getCount() > first);
			int all = subjects.getCount();

			tall(square);
			// A finger pulls down from y 10 to y 600 in 30-pixel steps over 700 ms to start a
			// refresh, after the list was laid out by tall.
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
			for (int y = 30; y <= 600; y += 30) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 600, 0));
			// The refresh drops the extra page, so the count returns to the first page's.
			host.waitFor("refreshed to the first page", () -> subjects.getCount() == first);
			click(find(tall(square), v -> v instanceof XListViewFooter));
			// The wait ends once the count leaves the first page's; it must then equal the count
			// of both pages seen before the refresh.
			host.waitFor("second page again", () -> subjects.getCount() != first);
			assertEquals(all, subjects.getCount());
		} finally {
			// Removes every key added during the test, leaving the server's data as it was.
			channels.keySet().retainAll(seeded);
		}
	}

	/** Without an answer the square shows the error view and the app's message; a tap on it loads the subjects. */
	@Test
	public void subjectSquareErrorViewRetries() {
		FragmentChangeActivity shell = openMain();
		// The "more" button is found while the Discover page is still online, so only the square's
		// own request meets the offline URL.
		View more = moreOf(discoverPage(shell), "热门主题", R.id.select_head_4_more);
		GlobalEnv.FMCenterUrl = AppHost.server() + "offline/";
		click(more);
		Activity square = host.next();
		View error = square.findViewById(R.id.layout_error);
		// tall never returns null; it sits in the condition to lay the square out before each
		// isShown check.
		host.waitFor("error view", () -> tall(square) != null && error.isShown());
		assertEquals(square.getString(R.string.error_error), ShadowToast.getTextOfLatestToast());
		GlobalEnv.FMCenterUrl = centerUrl;
		click(error);
		host.waitFor("subjects", () -> texts(tall(square)).containsAll(List.of("老歌回忆", "旅行的歌")) && !error.isShown());
	}

	/** The category tab shows the labels; a label opens the channel search for it. */
	@Test
	public void categoryLabelOpensChannelSearch() {
		FragmentChangeActivity shell = openMain();
		// The top-right button leads to the category tab, whose ClassifyFragment page is awaited
		// next.
		click(shell.findViewById(R.id.btn_top_right));
		View page = pageOf(shell, ClassifyFragment.class);
		host.waitFor("labels", () -> tall(shell) != null && texts(page).containsAll(List.of("风格", "摇滚", "心情与场景", "旅行")));
		// Label views carry their ClassifyLabelInfo as the tag and are matched by the label name.
		click(find(tall(shell), v -> v.getTag() instanceof ClassifyLabelInfo && "旅行".equals(((ClassifyLabelInfo) v.getTag()).getLiName())));
		Activity search = host.next();
		assertTrue(String.valueOf(search), search instanceof SearchChannelActivity);
		// The label search arrives with search_type 3; getIntExtra would give 0 if the extra were
		// absent.
		assertEquals(3, search.getIntent().getIntExtra("search_type", 0));
		host.waitFor("label results", () -> texts(tall(search)).contains("旅行的歌"));
		// Label results hold only channels with that label.
		assertFalse(texts(tall(search)).contains("清晨咖啡"));
	}

	/** Hot keywords search, the history is kept, typed keywords search, an empty one is refused, play plays. */
	@Test
	public void channelSearchKeywordsHistoryAndPlay() {
		wifi();
		FragmentChangeActivity shell = openMain();
		click(shell.findViewById(R.id.title_btn_right));
		Activity search = host.next();
		assertTrue(String.valueOf(search), search instanceof SearchChannelActivity);
		View keywords = search.findViewById(R.id.searchchannel_keywordslayout);
		host.waitFor("hot keywords", () -> texts(keywords).containsAll(List.of("摇滚", "轻音乐", "有声书")));

		// Hot keyword views are matched by their tag, which holds the keyword.
		click(find(keywords, v -> "轻音乐".equals(v.getTag())));
		ListView results = search.findViewById(android.R.id.list);
		host.waitFor("keyword results", () -> texts(tall(search)).contains("清晨咖啡"));
		// After one search, the history holds just that keyword.
		assertEquals(List.of("轻音乐"), SearchChannelHistoryDB.get(search));
		click(find(tall(search), v -> v.getTag(R.id.view_bind_data) instanceof ChannelEntity && ((ChannelEntity) v.getTag(R.id.view_bind_data)).getChannelId() == 1));
		assertEquals(1, ((ChannelEntity) started(search, ChannelBBSFragmentActivity.class).getSerializableExtra("ChannelEntity")).getChannelId());

		EditText input = search.findViewById(R.id.inputTxt);
		// A blank keyword is refused with a toast.
		input.setText("  ");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		input.setText("老歌");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Typed results replace the earlier ones, so channel 1's name must leave the result list.
		host.waitFor("typed results", () -> texts(tall(search)).contains("老歌回忆") && !texts(results).contains("清晨咖啡"));
		// The history lists the newest keyword first.
		assertEquals(List.of("老歌", "轻音乐"), SearchChannelHistoryDB.get(search));
		input.setText("没有这个频道");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no match shows the list's empty view.
		host.waitFor("empty view", () -> search.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);

		input.setText("摇滚");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.waitFor("rock results", () -> texts(tall(search)).contains("摇滚现场"));
		click(playButton(search, R.id.search_item_play, 2));
		host.waitFor("channel 2 playing", () -> TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == 2);

		// A fresh search screen shows the history only once its window shrinks as it does for the
		// soft keyboard.
		Activity again = host.launch(SearchChannelActivity.class);
		View history = again.findViewById(R.id.layout_historyList);
		keyboardOpens(again);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertTrue(texts(history).containsAll(List.of("摇滚", "老歌", "轻音乐")));
		click(again.findViewById(R.id.del_all_history));
		assertEquals(View.GONE, history.getVisibility());
		// Clearing the history hides its layout, and get then returns null rather than an empty
		// list.
		assertEquals(null, SearchChannelHistoryDB.get(again));
	}

	// ---- helpers ----

	/** From the launcher to the main screen, through the first-run guide when it shows. */
	private FragmentChangeActivity openMain() {
		// The splash screen moves on by itself; 3000 ms of idle time let it do so.
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		Activity a;
		while (!((a = host.next()) instanceof FragmentChangeActivity)) assertNotNull("main screen", a);
		FragmentChangeActivity shell = (FragmentChangeActivity) a;
		host.waitFor("content", () -> content(shell) != null);
		// At most 10 left swipes, each after a fresh layout, to page through the guide.
		for (int i = 0; i < 10 && content(shell) instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		host.waitFor("select page", () -> content(shell) instanceof SelectFragment);
		return shell;
	}

	/**
	 * Reports an active, connected Wi-Fi network to the app through the shadow
	 * ConnectivityManager.
	 */
	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The fragment now in the main screen's content frame, or null before one is added.
	 */
	private static Fragment content(FragmentChangeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Waits until a child fragment of this class inside the content fragment has a view, then
	 * returns that view; null only if it went away between the wait and the second scan.
	 */
	private View pageOf(FragmentChangeActivity shell, Class<? extends Fragment> cls) {
		host.waitFor(cls.getSimpleName(), () -> {
			for (Fragment f : content(shell).getChildFragmentManager().getFragments()) if (cls.isInstance(f) && f.getView() != null) return true;
			return false;
		});
		for (Fragment f : content(shell).getChildFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
		return null;
	}

	/** The Discover page, laid out tall enough for all its sections, once they have loaded. */
	private View discoverPage(FragmentChangeActivity shell) {
		View page = pageOf(shell, DiscoverFragment.class);
		// Re-lays the screen on each check so rows loaded since the last check are created; the
		// wait ends when the last section's title shows or the error view is visible.
		host.waitFor("discover sections", () -> {
			tall(shell);
			return texts(page).contains("热门主题") || page.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE;
		});
		return page;
	}

	/** Lays the screen out 4000 pixels tall, so that every row of its lists is on screen. */
	private static View tall(Activity a) {
		View v = a.getWindow().getDecorView();
		// Exact measure specs make the decor view take 480×4000 whatever the window's own size.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 4000);
		return v;
	}

	/** The soft keyboard opens: the window shrinks. */
	private void keyboardOpens(Activity a) {
		// 500 pixels is well below the 4000 that tall uses, which is how the screen sees the
		// keyboard open.
		a.getWindow().setLayout(480, 500);
		host.idleFor(100);
	}

	/** The play button of the channel's row. */
	private static ImageView playButton(Activity a, int id, int channelId) {
		return (ImageView) find(tall(a), v -> v.getId() == id && v.getTag() instanceof ChannelEntity && ((ChannelEntity) v.getTag()).getChannelId() == channelId);
	}

	/**
	 * True for a view tagged with a Discover item of this type and name; the tests trace type 1 to
	 * a channel, 2 to a topic, 3 to a web page and 4 to a subject.
	 */
	private static boolean item(View v, int type, String name) {
		return v.getTag() instanceof FeatureClassifysItem && ((FeatureClassifysItem) v.getTag()).getFfiType() == type
				&& name.equals(((FeatureClassifysItem) v.getTag()).getFfiName());
	}

	/** The "more" button in the section titled so. */
	private static View moreOf(View page, String title, int moreId) {
		// Finds the section's title by its exact text.
		View t = find(page, v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
		// Several sections use the same "more" id, for example select_head_2_more in two sections.
		// Climbing from the title therefore takes the button in the nearest ancestor that holds
		// one, which is this section's own.
		for (View p = t; p != null; p = (View) p.getParent()) {
			View more = p.findViewById(moreId);
			if (more != null) return more;
		}
		throw new AssertionError("no more button for " + title);
	}

	/** A tap as the user makes it (after the app's double-tap guard): a list row through its list, anything else by its click listener. */
	private void click(View v) {
		// Zeroing the guard's last click time means the app sees no recent click, however quickly
		// the test taps.
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		// Rows without a click listener of their own go to the list's item listener with their
		// position and row id.
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			// performClick returns false when no listener handled the tap, which fails the test.
			assertTrue(v.performClick());
		}
		host.pump();
	}

	/** Opens the title bar's right menu and picks the entry with that id. */
	private void popupChoice(Activity a, int id) {
		click(a.findViewById(R.id.title_btn_right));
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	/** Waits for the screen the app starts from here, and returns its intent without bringing it up. */
	private Intent started(Activity from, Class<? extends Activity> cls) {
		Intent[] got = new Intent[1];
		host.waitFor(cls.getSimpleName(), () -> {
			// Takes intents started from the activity first and, failing that, from the
			// application; an intent for another class is dropped and the wait polls again.
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i == null) i = shadowOf(host.app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	/**
	 * Depth-first, parent before children; the first match in child order wins, and a null root
	 * gives null.
	 */
	private static View find(View root, Predicate<View> p) {
		if (root == null) return null;
		if (p.test(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = find(((ViewGroup) root).getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * Collects the texts under the view through AppHost.textsOf.
	 */
	private static List<String> texts(View v) {
		return AppHost.textsOf(v);
	}
}
