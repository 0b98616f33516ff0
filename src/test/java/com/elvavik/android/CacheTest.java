/*
 * Drives the app from its start through its own screens, with FavouritesTest as the user and
 * AppHost as Android, against the replacement server. Each test signs in a fresh user, collects a
 * channel from its forum and caches it in CacheSettingActivity through the shared steps at the
 * end. The outcome is then read from CacheManager and CacheSwitch, from the files on disk and from
 * the server's store. ProcessRunner gives every test a fresh sandbox, so these singletons hold
 * nothing from an earlier test.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.CacheManagerActivity;
import com.elvavik.android.activity.CacheSettingActivity;
import com.elvavik.android.activity.SettingCacheManageActivity;
import com.elvavik.android.adapter.ChannelBBSTTPagerAdapter;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.fragment.OfflineModeFragment;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ChannelCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.OfflineSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The per-channel offline cache, the Download tab, the cache manager, clearing the app's
 * caches, offline mode and the audiobook channel's list; from the app's start, through its own
 * screens (the user's part is FavouritesTest's), against the replacement server.
 */
@RunWith(AppHost.ProcessRunner.class)
public class CacheTest {

	/** A channel's cache set up from the Subscribe list, downloaded in the background, then cancelled. */
	@Test
	public void channelCache() throws Exception {
		FavouritesTest ui = signedIn();
		Activity setting = openCacheSetting(ui);
		// The same TextView is polled later, because the activity stays open for the whole test;
		// only its text and visibility change with the cache state.
		TextView idle = setting.findViewById(R.id.rightBtnIdle);
		assertEquals("开始缓存", String.valueOf(idle.getText()));

		// With the network type set to -1, the start button only shows the network-error toast.
		ui.network(-1);
		ui.tap(setting.findViewById(R.id.rightBtn));
		assertEquals(ui.host.app.getString(R.string.title_cachesetting_network_error), FavouritesTest.toast());
		ui.network(ConnectivityManager.TYPE_MOBILE); // caching on mobile data is off by default
		ui.tap(setting.findViewById(R.id.rightBtn));
		assertEquals(ui.host.app.getString(R.string.tips_only_enable_in_wifi), FavouritesTest.toast());
		// Neither refused tap created a cache list, so channel 1 still has none.
		assertTrue(CacheManager.getInstance().getCacheListById(1) == null);

		ui.network(ConnectivityManager.TYPE_WIFI);
		ui.tap(setting.findViewById(R.id.rightBtn));
		// Both the label's finished text and its visibility are required; waitFor pumps started
		// services, so DownloadService's commands run while it polls, and it fails after 30 s.
		ui.host.waitFor("cached", () -> "完成".equals(String.valueOf(idle.getText())) && idle.getVisibility() == View.VISIBLE);
		// The duration saved when caching started is the setting's minimum, PROGRESS_MIN.
		assertEquals(CacheSettingActivity.PROGRESS_MIN, CacheSwitch.getInstance(ui.host.app).getChannelCacheDuration(1));
		List<File> files = cachedFiles(1);
		assertTrue(files.toString(), files.size() >= 5);
		for (File f : files) assertTrue(f + " on disk", f.length() > 0);

		ui.tap(setting.findViewById(R.id.leftBtn));
		assertEquals("开始缓存", String.valueOf(idle.getText()));
		assertTrue(!CacheSwitch.getInstance(ui.host.app).isChannelCahcheSwitherOn(1));
		// The files were listed before the cancel, because cachedFiles skips files that no longer
		// exist and would return an empty list here.
		for (File f : files) assertTrue(f + " deleted", !f.exists());
	}

	/** The Download tab lists the cached channel, opens its forum, and deletes it in edit mode. */
	@Test
	public void downloadTab() throws Exception {
		FavouritesTest ui = signedIn();
		cache(ui, openCacheSetting(ui));
		// Taken while the files exist; after the delete, cachedFiles would return nothing and the
		// check below would pass with no files.
		List<File> files = cachedFiles(1);
		// btn_top_right switches the Subscribe screen to its Download tab, whose rows are filled
		// in asynchronously.
		ui.tap(FavouritesTest.shown(ui.shell, R.id.btn_top_right));
		View list = FavouritesTest.shown(ui.shell, R.id.expandList);
		ui.host.waitFor("the channel", () -> list.findViewById(R.id.layout_channel_info) != null);
		assertEquals("清晨咖啡", String.valueOf(((TextView) list.findViewById(R.id.sub_item_name)).getText()));
		ui.tap(list.findViewById(R.id.layout_channel_info));
		Activity forum = ui.next();
		// The forum receives the channel as a serialized ChannelEntity extra.
		assertEquals(1, ((com.elvavik.android.entity.ChannelEntity) forum.getIntent().getSerializableExtra("ChannelEntity")).getChannelId());
		ui.leave(forum);

		// The same title button toggles edit mode, and its label changes to show that.
		ui.tap(FavouritesTest.shown(ui.shell, R.id.title_tx_right));
		assertEquals("完成", String.valueOf(((TextView) FavouritesTest.shown(ui.shell, R.id.title_tx_right)).getText()));
		// In edit mode the row's option button deletes the channel's cache.
		ui.tap(list.findViewById(R.id.sub_item_option));
		// The empty view is a sibling of the list, so it is found through the list's parent.
		ui.host.waitFor("empty", () -> ((View) list.getParent()).findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
		assertTrue(!CacheSwitch.getInstance(ui.host.app).isChannelCahcheSwitherOn(1));
		for (File f : files) assertTrue(f + " deleted", !f.exists());
	}

	/** A cached channel with no topics opens its forum from the Download tab; the short topic list gets its footer. */
	@Test
	public void downloadTabOpensAForumWithoutTopics() throws Exception {
		FavouritesTest ui = signedIn();
		cache(ui, openCacheSetting(ui, "摇滚现场", 2));
		ui.tap(FavouritesTest.shown(ui.shell, R.id.btn_top_right));
		View list = FavouritesTest.shown(ui.shell, R.id.expandList);
		ui.host.waitFor("the channel", () -> list.findViewById(R.id.layout_channel_info) != null);
		ui.tap(list.findViewById(R.id.layout_channel_info));
		Activity forum = ui.next();
		// Two seconds of looper time let the forum's first page load its topics.
		ui.host.idleFor(2000);
		// The pager's first fragment holds the topic list, which is where the footer lives.
		View topics = ((ChannelBBSTTPagerAdapter) ((ViewPager) forum.findViewById(R.id.carousel_pager)).getAdapter()).getFragment(0).getView();
		assertTrue("no topics shown", FavouritesTest.shown(topics, R.id.layout_topic_null) != null);
		View foot = topics.findViewById(R.id.list_foot);
		assertEquals(View.VISIBLE, foot.getVisibility());
		// The height is only nonzero after layout; launch lays the forum out on the 480x800
		// screen.
		assertTrue("footer height " + foot.getHeight(), foot.getHeight() > 0);
	}

	/** The cache manager lists the channel caches; all are selected and deleted. */
	@Test
	public void cacheManager() throws Exception {
		FavouritesTest ui = signedIn();
		cache(ui, openCacheSetting(ui));
		List<File> files = cachedFiles(1);
		// Opens the sliding menu; each 600 ms idle lets its animation finish before the next tap.
		ui.tap(ui.shell.findViewById(R.id.title_btn_left));
		ui.host.idleFor(600);
		ui.tap(ui.shell.findViewById(R.id.slidingmenu_portrait));
		ui.host.idleFor(600);
		ui.tap(FavouritesTest.shown(ui.shell, R.id.user_channel_cache));
		Activity manager = ui.next();
		assertTrue(manager instanceof CacheManagerActivity);
		// Looking up the row is the check that the manager lists channel 1.
		ui.row(manager, "清晨咖啡");

		// Select-all and delete are used only after edit mode is switched on.
		ui.tap(FavouritesTest.shown(manager, R.id.title_tx_right));
		ui.tap(FavouritesTest.shown(manager, R.id.selectAllBtn));
		ui.tap(FavouritesTest.shown(manager, R.id.deleteBtn));
		assertEquals(View.VISIBLE, manager.findViewById(android.R.id.empty).getVisibility());
		// The duration drops from PROGRESS_MIN to 0 once the cache is deleted.
		assertEquals(0, CacheSwitch.getInstance(ui.host.app).getChannelCacheDuration(1));
		for (File f : files) assertTrue(f + " deleted", !f.exists());
	}

	/** Clearing the app's caches empties the image and lyric folders and keeps the music a cache list still holds. */
	@Test
	public void clearAppCache() throws Exception {
		FavouritesTest ui = signedIn();
		cache(ui, openCacheSetting(ui));
		// These music files must still exist after the app's caches are cleared.
		List<File> kept = cachedFiles(1);
		// Images and lyrics are fetched asynchronously after caching, so the folders may still be
		// empty at first.
		ui.host.waitFor("images and lyrics cached", () -> count(GlobalEnv.CACHE_IMAGE_FOLDER) > 0 && count(GlobalEnv.LYRIC_FOLDER) > 0);
		ui.menu(R.id.menu_setting);
		ui.tap(FavouritesTest.shown(ui.shell, R.id.setting_cache));
		Activity clear = ui.next();
		assertTrue(clear instanceof SettingCacheManageActivity);
		TextView system = clear.findViewById(R.id.setting_system_cache_size);
		// The label first shows 0B or *M; the wait lasts until a computed size replaces both.
		ui.host.waitFor("sizes", () -> !"0B".equals(String.valueOf(system.getText())) && !"*M".equals(String.valueOf(system.getText())));

		ui.tap(clear.findViewById(R.id.layout_setting_system_cache));
		// Clearing happens only after the confirmation dialog's OK.
		ui.dialog(R.id.customdialog_ok);
		ui.host.waitFor("cleared", () -> ui.host.app.getString(R.string.setting_delete_cache).equals(FavouritesTest.toast()));
		assertEquals("0B", String.valueOf(system.getText()));
		assertEquals(0, count(GlobalEnv.CACHE_IMAGE_FOLDER));
		assertEquals(0, count(GlobalEnv.LYRIC_FOLDER));
		for (File f : kept) assertTrue(f + " kept", f.exists());
	}

	/** Offline mode from the Subscribe page plays only cached songs; back online, the offline plays reach the server. */
	@Test
	public void offlineMode() throws Exception {
		FavouritesTest ui = signedIn();
		cache(ui, openCacheSetting(ui));
		// the Download tab shows the edit button; swiping back to the Subscribe page keeps it there
		ui.tap(FavouritesTest.shown(ui.shell, R.id.btn_top_right));
		ui.host.waitFor("edit button", () -> ui.shell.findViewById(R.id.title_tx_right).getVisibility() == View.VISIBLE);
		// The swipe returns to the Subscribe page with the edit button still shown; tapped there,
		// it opens OfflineSelectDialog rather than edit mode.
		swipeRight(ui, ui.content().getView().findViewById(R.id.dis_pager));
		ui.tap(FavouritesTest.shown(ui.shell, R.id.title_tx_right));
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select instanceof OfflineSelectDialog);
		ui.tap(FavouritesTest.find(select.getWindow().getDecorView(), "离线模式"));
		ui.host.idleFor(500);
		assertTrue(ui.content() instanceof OfflineModeFragment);
		// The offline flag lives in OfflinePreference, apart from the fragment shown.
		assertTrue(OfflinePreference.isOfflineMode());

		View offline = ui.content().getView();
		ui.tap(ui.row(ui.shell, "清晨咖啡").findViewById(R.id.sub_item_play));
		// Requiring a song id above zero as well as playback rules out the moment before a song is
		// chosen.
		ui.host.waitFor("a cached song plays", () -> TTFMServiceHelper.isMainPlaying() && FavouritesTest.songId() > 0);
		TTFMSongEntity played = TTFMServiceHelper.getCurPlaySong();
		assertTrue(played.isDownloadFinish());
		ui.tap(FavouritesTest.shown(ui.shell, R.id.nextBtn));
		ui.host.waitFor("next cached song", () -> FavouritesTest.songId() > 0 && FavouritesTest.songId() != played.getMusicID());
		assertTrue(TTFMServiceHelper.getCurPlaySong().isDownloadFinish());
		// Plays made offline are kept in the channel's played list until they can be reported.
		assertTrue(!((ChannelCacheList) CacheManager.getInstance().getCacheListById(1)).getPlayedList().isEmpty());

		Activity player = ui.openPlayer();
		// The first tap is taken up by the player's tip, so only the second shows the offline
		// toast.
		ui.tap(player.findViewById(R.id.favouriteBtn)); // the player's tip
		ui.tap(player.findViewById(R.id.favouriteBtn));
		assertEquals(ui.host.app.getString(R.string.tips_exit_offlinemode_first), FavouritesTest.toast());
		ui.leave(player);

		// The server's count before going online; the wait below looks for an increase from it.
		int before = plays(played.getMusicID());
		ui.tap(FavouritesTest.shown(offline, R.id.title_tx_right));
		ui.dialog(R.id.customdialog_ok);
		ui.host.idleFor(500);
		assertTrue(!OfflinePreference.isOfflineMode());
		// Reporting the offline plays must both raise the server's count and empty the local
		// played list.
		ui.host.waitFor("offline plays uploaded", () -> plays(played.getMusicID()) > before
				&& ((ChannelCacheList) CacheManager.getInstance().getCacheListById(1)).getPlayedList().isEmpty());
	}

	/** The audiobook channel's list; a quality is picked for an episode, which is cached and then played from the Download tab. */
	@Test
	public void audiobookList() throws Exception {
		FavouritesTest ui = signedIn();
		Activity forum = ui.openFromDiscover("有声书·三国");
		// The third tab lists the audiobook's episodes.
		ui.tap(forum.findViewById(R.id.carousel_tab_three));
		View episode = ui.row(forum, "三国 第一回");
		View tab = forum.findViewById(R.id.carousel_tab_three);
		// The episode's top must be at or below the tab's bottom edge, so the row is not under the
		// header.
		assertTrue("the first episode below the header", AppHost.top(episode) >= AppHost.top(tab) + tab.getHeight());
		ui.row(forum, "三国 第二回");

		ui.network(ConnectivityManager.TYPE_MOBILE);
		ui.tap(episode.findViewById(R.id.stateLayout));
		assertEquals(ui.host.app.getString(R.string.tips_only_enable_in_wifi), FavouritesTest.toast());
		ui.network(ConnectivityManager.TYPE_WIFI);
		ui.tap(episode.findViewById(R.id.stateLayout));
		// The quality popup appears asynchronously; the shadow keeps the latest one.
		ui.host.waitFor("quality list", () -> Shadows.shadowOf(ui.host.app).getLatestPopupWindow() != null);
		PopupWindow popup = Shadows.shadowOf(ui.host.app).getLatestPopupWindow();
		View qualities = popup.getContentView();
		// The popup is not part of the activity's window, so AppHost.layout does not reach it; it
		// is measured to the same screen here so its list has rows to count and tap.
		qualities.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		qualities.layout(0, 0, 480, 800);
		assertEquals(3, ((ListView) qualities.findViewById(R.id.pop_play_search_list)).getCount());
		ui.tapText(qualities, "标准 (0.69M)");
		assertTrue(!popup.isShowing());
		// Channel 4's cache list must hold one file on disk and report itself finished.
		ui.host.waitFor("episode cached", () -> cachedFiles(4).size() == 1 && CacheManager.getInstance().getCacheListById(4).isFinished());
		ui.leave(forum);

		ui.menu(R.id.menu_sub);
		ui.tap(FavouritesTest.shown(ui.shell, R.id.btn_top_right));
		View list = FavouritesTest.shown(ui.shell, R.id.expandList);
		ui.host.waitFor("the channel", () -> list.findViewById(R.id.sub_item_option) != null);
		// Outside edit mode the same option button that deleted a cache in downloadTab leads to
		// the episode tapped next.
		ui.tap(list.findViewById(R.id.sub_item_option));
		ui.tapText(ui.shell, "三国 第一回");
		// Playback must come from channel 4 as well as be the episode's song.
		ui.host.waitFor("episode plays", () -> FavouritesTest.songId() == 1010 && TTFMServiceHelper.getCurChannel().getChannelId() == 4);
		assertTrue(TTFMServiceHelper.getCurPlaySong().isDownloadFinish());
	}

	// ---- shared steps ----

	static FavouritesTest signedIn() throws Exception {
		FavouritesTest ui = new FavouritesTest();
		ui.start();
		// The login button is found on the Subscribe page, which shows it while nobody is signed
		// in.
		ui.menu(R.id.menu_sub);
		ui.login(FavouritesTest.shown(ui.shell, R.id.fav_unlogin), FavouritesTest.newUser());
		return ui;
	}

	/** Collects channel 1 from its forum and opens its cache settings from the Subscribe list's row menu. */
	static Activity openCacheSetting(FavouritesTest ui) {
		return openCacheSetting(ui, "清晨咖啡", 1);
	}

	static Activity openCacheSetting(FavouritesTest ui, String name, int channelId) {
		Activity forum = ui.openFromDiscover(name);
		ui.tap(forum.findViewById(R.id.channel_bbs_collection));
		// The comma after the id keeps channel 1 from matching 10 or 12 in the server's favourites
		// JSON.
		ui.host.waitFor("collected", () -> ui.serverFavChannels().contains("\"channelId\":" + channelId + ","));
		// The forum is left before the menu switches, so the Subscribe list shows the newly
		// collected channel.
		ui.leave(forum);
		ui.menu(R.id.menu_sub);
		ui.tap(ui.row(ui.shell, name).findViewById(R.id.sub_item_cache));
		Activity setting = ui.next();
		// Confirms that next() brought up the cache settings and not some other started activity.
		assertTrue(setting instanceof CacheSettingActivity);
		return setting;
	}

	/**
	 * Starts caching and waits for the same finished state as channelCache; leaving the screen
	 * keeps the cache on.
	 */
	static void cache(FavouritesTest ui, Activity setting) {
		TextView idle = setting.findViewById(R.id.rightBtnIdle);
		ui.tap(setting.findViewById(R.id.rightBtn));
		ui.host.waitFor("cached", () -> "完成".equals(String.valueOf(idle.getText())) && idle.getVisibility() == View.VISIBLE);
		ui.leave(setting);
	}

	/** The files of the channel's cache list on disk. */
	static List<File> cachedFiles(int channelId) {
		List<File> files = new ArrayList<>();
		ICacheList list = CacheManager.getInstance().getCacheListById(channelId);
		if (list != null && list.getCacheList() != null) {
			for (CacheItem item : list.getCacheList()) {
				// The path comes from the item's music id and url; items without a url are
				// skipped.
				File f = item.url == null ? null : new File(TTFMUtils.generateMusicSavePath(item.MusicID, item.url));
				// Only existing files are listed, and two items that map to one path count once; a
				// channel with no cache list gives an empty list.
				if (f != null && f.exists() && !files.contains(f)) files.add(f);
			}
		}
		return files;
	}

	static int count(String folder) {
		String[] names = new File(folder).list();
		// File.list returns null for a missing folder, which counts as 0.
		return names == null ? 0 : names.length;
	}

	/** The server's count of plays reported for the song. */
	@SuppressWarnings("unchecked")
	static int plays(long musicId) {
		// The server's songStats map is read by reflection; slot 0 of a song's array is its play
		// count, and an unknown song counts 0.
		int[] stats = ((Map<Long, int[]>) AppHost.serverData("songStats")).get(musicId);
		return stats == null ? 0 : stats[0];
	}

	/** A finger's swipe to the right across the pager. */
	static void swipeRight(FavouritesTest ui, View pager) {
		long t = android.os.SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		// The finger goes down at x 60 and moves in 40 px steps to 420 across the pager's middle
		// row, nine moves in all.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
		for (int x = 100; x <= 420; x += 40) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		// The whole swipe spans 20 ms of event time, so it reads as a fast fling; the 600 ms idle
		// lets the page settle.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 420, y, 0));
		ui.host.idleFor(600);
	}
}
