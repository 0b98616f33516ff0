/*
 * Runs the favourites features from the splash screen through the app's own screens. It checks the
 * server's records directly over HTTP along the way. Each test calls start, which reports Wi-Fi
 * and pages through the guide, and logs a freshly registered account in through login. The helpers
 * at the bottom register accounts and post changes as another device would. Every tap goes through
 * tap or tapText, which space taps at least 700 ms apart in real time via lastTap. row and tapText
 * lay the screen out afresh while they wait, and shown, find and row look only at visible views.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.activity.FavSongActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.PlayHistoryActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.playcenter.channel.PlayHistoryChannel;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourite songs, favourite channels and the Subscribe list, play history: each from
 * the app's start, through its own screens, against the replacement server.
 */
@RunWith(AppHost.ProcessRunner.class)
public class FavouritesTest {

	final AppHost host = new AppHost();
	/**
	 * The main screen, set by start and used by most later steps.
	 */
	FragmentChangeActivity shell;
	/**
	 * Wall-clock time of the last tap, kept by tap and tapText for the 700 ms spacing.
	 */
	private long lastTap;

	/** Collect from the player, list, random play, the cache switch, uncollect from the list. */
	@Test
	public void favouriteSongs() throws Exception {
		start();
		menu(R.id.menu_collection);
		// Logged out, the collection page shows its login prompt, and that prompt's button starts
		// the login.
		assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_fav_unlogin).getVisibility());
		login(shown(shell, R.id.fav_unlogin), newUser());
		TTFMSongEntity song = playChannelOne();
		String name = song.getSong();

		Activity player = openPlayer();
		tap(player.findViewById(R.id.favouriteBtn)); // the first tap shows the player's tip
		tap(player.findViewById(R.id.favouriteBtn));
		host.waitFor("heart on", () -> resOf(((ImageView) player.findViewById(R.id.favouriteBtn)).getDrawable()) == R.drawable.btn_player_favourite);
		// The server's favourites list names the song by its "siId" field.
		assertTrue(serverFavSongs().contains("\"siId\":" + song.getMusicID()));
		leave(player);

		menu(R.id.menu_collection);
		View row = row(shell, name);
		assertEquals(R.drawable.btn_song_collected, resOf(((ImageView) row.findViewById(R.id.favouriteBtn)).getDrawable()));

		tap(shown(shell, R.id.randomplay_btn));
		// With a single favourite, random play of the favourites must play exactly that song.
		host.waitFor("favourites play", () -> TTFMServiceHelper.isPlayingFavSongChannel() && songId() == song.getMusicID());

		tap(shown(shell, R.id.switch_btn));
		assertTrue(CacheSwitch.getInstance(host.app).isFavSongSwitcherOn());
		assertEquals(R.drawable.btn_setting_on, resOf(((ImageView) shown(shell, R.id.switch_btn)).getDrawable()));
		// The cached mark is the left compound drawable of the row's singer line.
		host.waitFor("cached mark", () -> resOf(((TextView) row(shell, name).findViewById(R.id.singerName)).getCompoundDrawables()[0]) == R.drawable.ic_cached);

		network(-1); // changing a favourite needs the network
		tap(row(shell, name).findViewById(R.id.favouriteBtn));
		// The failed change is reported with the app's general error text.
		assertEquals(host.app.getString(R.string.error_error), toast());
		network(ConnectivityManager.TYPE_WIFI);
		tap(row(shell, name).findViewById(R.id.favouriteBtn));
		host.waitFor("uncollected on the server", () -> !serverFavSongs().contains("\"siId\":" + song.getMusicID()));
		// Both the local favourites count for the user and the row's icon must reflect the
		// removal.
		host.waitFor("uncollected here", () -> TTFMBaseDB.getFavSongDB(host.app).getNum(TTFMUtils.getLoginUserId()) == 0
				&& resOf(((ImageView) row(shell, name).findViewById(R.id.favouriteBtn)).getDrawable()) == R.drawable.btn_song_uncollect);
	}

	/** A favourite collected on another device comes in at login; random play works while the app is not bound to the player service. */
	@Test
	public void favouritesSyncAtLoginAndPlayUnbound() throws Exception {
		String user = newUser();
		long uid = userId(user);
		// Collects song 1002 of channel 1 for the account on the server, before the app ever logs
		// it in.
		post("center/song/collect/add.do?siId=1002&ciId=1&tuid=" + uid);
		start();
		menu(R.id.menu_sub);
		login(shown(shell, R.id.fav_unlogin), user);
		// Login must bring the favourite into the local database.
		host.waitFor("synced", () -> TTFMBaseDB.getFavSongDB(host.app).getNum(uid) == 1);

		// leaving the channel cache screen unbinds the app from the player service
		tap(shell.findViewById(R.id.title_btn_left));
		host.idleFor(600);
		tap(shell.findViewById(R.id.slidingmenu_portrait));
		host.idleFor(600);
		tap(shown(shell, R.id.user_favsong));
		Activity favs = next();
		assertTrue(favs instanceof FavSongActivity);
		// The favourites screen must show the synced song by name.
		row(favs, "Slow River");
		leave(favs);
		tap(shown(shell, R.id.user_channel_cache));
		leave(next());

		menu(R.id.menu_collection);
		tap(shown(shell, R.id.randomplay_btn));
		// The running player service itself is checked here, not TTFMServiceHelper.
		TTFMService service = host.service(TTFMService.class);
		host.waitFor("favourites play", () -> service.isPlayingFavSongChannel() && service.getCurSongEntity() != null
				&& service.getCurSongEntity().getMusicID() == 1002);
	}

	/** The Subscribe list of collected channels, synced with the server; play and delete from a row. */
	@Test
	public void subscribeList() throws Exception {
		start();
		menu(R.id.menu_sub);
		assertTrue(AppHost.texts(shell).contains("登录后收藏的频道自动同步到云端,所有设备随心听"));
		String user = newUser();
		login(shown(shell, R.id.fav_unlogin), user);

		Activity forum = openFromDiscover("清晨咖啡");
		tap(forum.findViewById(R.id.channel_bbs_collection));
		// The trailing comma keeps channel 1 from matching ids such as 10 or 12.
		host.waitFor("collected", () -> serverFavChannels().contains("\"channelId\":1,"));
		leave(forum);
		menu(R.id.menu_sub);
		// no favourite songs: the favourites header row is hidden, so the channel stands right under the top bar; its counts show whole
		View first = row(shell, "清晨咖啡");
		ListView list = (ListView) shown(shell, android.R.id.list);
		assertEquals("only the hidden header rows' dividers above the channel", list.getHeaderViewsCount() * list.getDividerHeight(), AppHost.top(first) - AppHost.top(list));
		for (int id : new int[] { R.id.sub_item_newSongCount, R.id.sub_item_newTopicCount }) {
			// A count shows whole when its visible rectangle is as tall as the view and the view
			// has some height.
			Rect seen = new Rect();
			View count = first.findViewById(id);
			assertTrue(id + " cut", count.getGlobalVisibleRect(seen) && seen.height() == count.getHeight() && count.getHeight() > 0);
		}

		post("center/channel/collect/add.do?ciId=3&tuid=" + userId(user)); // from another device
		// After a pull-to-refresh, the channel collected elsewhere must be listed.
		pullToRefresh(shown(shell, android.R.id.list));
		row(shell, "夜话电台");

		tap(row(shell, "夜话电台").findViewById(R.id.sub_item_play));
		host.waitFor("channel 3 plays", () -> TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == 3);

		tap(row(shell, "清晨咖啡").findViewById(R.id.sub_item_delete));
		// The delete is confirmed by the app's toast naming the channel.
		host.waitFor("deleted", () -> "成功删除频道：清晨咖啡".equals(toast()));
		assertTrue(!serverFavChannels().contains("\"channelId\":1,"));
		// Lays out afresh on each check until no visible view shows the deleted name, then the
		// other row must remain.
		host.waitFor("row gone", () -> { AppHost.layout(shell); return find(shell.getWindow().getDecorView(), "清晨咖啡") == null; });
		row(shell, "夜话电台");
	}

	/** The play history: list, replay, collect from a row, clear. */
	@Test
	public void playHistory() throws Exception {
		start();
		menu(R.id.menu_collection);
		login(shown(shell, R.id.fav_unlogin), newUser());
		TTFMSongEntity song = playChannelOne();
		String name = song.getSong();
		tap(shown(shell, R.id.nextBtn));
		// The next song must have a different id, so the history holds two songs.
		host.waitFor("second song", () -> songId() > 0 && songId() != song.getMusicID());

		tap(shown(shell, R.id.title_btn_left));
		host.idleFor(600);
		tap(shell.findViewById(R.id.slidingmenu_portrait));
		host.idleFor(600);
		View historyItem = shown(shell, R.id.user_playlisthistory);
		// The user page's history item must count 2 for the two songs played.
		host.waitFor("history count", () -> "2".equals(String.valueOf(((TextView) historyItem.findViewById(R.id.user_item_size)).getText())));
		tap(historyItem);
		Activity history = next();
		assertTrue(history instanceof PlayHistoryActivity);

		tapText(history, name);
		// Tapping a history row replays that song through a PlayHistoryChannel.
		host.waitFor("replay", () -> TTFMServiceHelper.getCurChannel() instanceof PlayHistoryChannel && songId() == song.getMusicID());
		tap(row(history, name).findViewById(R.id.collectionBtn));
		host.waitFor("collected", () -> serverFavSongs().contains("\"siId\":" + song.getMusicID()));

		// The title's right text asks to clear the history, and the dialog's OK confirms it.
		tap(shown(history, R.id.title_tx_right));
		dialog(R.id.customdialog_ok);
		assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());
		assertEquals(0, TTFMBaseDB.getPlayHistoryDB(host.app).getPlayHistory().length);
		leave(history);
		host.waitFor("count reset", () -> "0".equals(String.valueOf(((TextView) historyItem.findViewById(R.id.user_item_size)).getText())));
		tap(historyItem);
		// With an empty history, the item only shows a toast and starts no screen.
		assertEquals(host.app.getString(R.string.toast_playhistory_empty), toast());
		assertTrue(host.next() == null);
	}

	// ---- the user's part, done through the app's own screens ----

	void start() {
		// Wi-Fi is reported before the splash so the app starts online.
		network(ConnectivityManager.TYPE_WIFI);
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		shell = (FragmentChangeActivity) next();
		// This flow expects the first-run guide and pages through it with up to 10 left swipes.
		host.waitFor("guide", () -> content() instanceof GuideFragment);
		for (int i = 0; i < 10 && content() instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		host.waitFor("discover", () -> AppHost.texts(shell).contains("发现"));
	}

	/** The active network: a ConnectivityManager type, or -1 for none. */
	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// -1 removes the active network, so the app sees none.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	Fragment content() {
		return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	void tap(View v) {
		// Waits in real time until 700 ms have passed since the previous tap; host.tap must report
		// the tap as taken.
		host.waitFor("the double-tap guard", () -> System.currentTimeMillis() - lastTap > 700);
		assertTrue("tap " + v, host.tap(v));
		lastTap = System.currentTimeMillis();
	}

	/** Opens the sliding menu with the top-left button and picks an item. */
	void menu(int item) {
		// The left title button opens the sliding menu; 600 ms of idle time pass before and after
		// the item is tapped.
		tap(shown(shell, R.id.title_btn_left));
		host.idleFor(600);
		tap(shell.findViewById(item));
		host.idleFor(600);
	}

	Activity next() {
		Activity[] a = new Activity[1];
		// Polls until the host hands over the next started screen.
		host.waitFor("the next screen", () -> (a[0] = host.next()) != null);
		return a[0];
	}

	/** The user leaves the screen: Android pauses and stops it. */
	void leave(Activity a) {
		// Pause then stop, in Android's order, then finish and run queued work.
		android.app.Instrumentation system = android.app.ActivityThread.currentActivityThread().getInstrumentation();
		system.callActivityOnPause(a);
		system.callActivityOnStop(a);
		a.finish();
		host.pump();
	}

	/**
	 * Goes from the given button to the login choice screen and on to the form, fills and submits
	 * it. Once the app holds a user and the form is finishing, its result is passed back to the
	 * choice screen.
	 */
	void login(View loginButton, String user) {
		tap(loginButton);
		Activity main = next();
		assertTrue(main instanceof UserLoginMain);
		tap(main.findViewById(R.id.userloginmain_login));
		Activity login = next();
		((EditText) login.findViewById(R.id.login_user_name)).setText(user);
		((EditText) login.findViewById(R.id.login_user_password)).setText("pw123456");
		tap(login.findViewById(R.id.title_tx_right));
		host.waitFor("login", () -> ElvaVikApp.mUser != null && login.isFinishing());
		host.returnResult(login, main);
	}

	Activity openFromDiscover(String name) {
		// Opens the Discover page from the sliding menu and taps the item with this name.
		menu(R.id.menu_discover);
		tapText(shell, name);
		return next();
	}

	/** Plays channel 1 from its forum, past the channel's trial clip; returns the song that plays. */
	TTFMSongEntity playChannelOne() {
		Activity forum = openFromDiscover("清晨咖啡");
		tap(forum.findViewById(R.id.channel_bbs_play));
		// The forum's play starts a trial clip first; nextBtn on the main screen then moves on to
		// a real song with an id above 0.
		host.waitFor("trial clip", () -> TTFMServiceHelper.getCurPlaySong() != null);
		leave(forum);
		tap(shown(shell, R.id.nextBtn));
		host.waitFor("first song", () -> songId() > 0);
		return TTFMServiceHelper.getCurPlaySong();
	}

	/** The id of the song the player service has now, 0 for none. */
	static long songId() {
		TTFMSongEntity song = TTFMServiceHelper.getCurPlaySong();
		return song == null ? 0 : song.getMusicID();
	}

	Activity openPlayer() {
		tap(shown(shell, R.id.play_bar));
		return next();
	}

	void dialog(int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog must exist and be showing before its button is tapped.
		assertTrue("no dialog", d != null && d.isShowing());
		tap(d.findViewById(button));
	}

	/** A finger pulling the list down from its top. */
	void pullToRefresh(View list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, twenty moves in 30-pixel steps to y 600, then up after 700 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		for (int y = 30; y <= 600; y += 30) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 600, 0));
		host.pump();
	}

	/** Taps the text: its row in a list, or its nearest clickable view. */
	void tapText(Activity a, String text) {
		View page = a.getWindow().getDecorView();
		host.waitFor(text + " on screen", () -> { // laid out tall enough for long pages
			page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, 480, 4000);
			return find(page, text) != null;
		});
		tapText(page, text);
	}

	/**
	 * Climbs from the view showing the text. A list row goes through its list's item click under
	 * the same 700 ms spacing; otherwise the first clickable ancestor, or the root if there is
	 * none, gets the tap.
	 */
	void tapText(View root, String text) {
		View v = find(root, text);
		assertTrue("no view shows " + text, v != null);
		while (true) {
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int pos = list.getPositionForView(v);
				host.waitFor("the double-tap guard", () -> System.currentTimeMillis() - lastTap > 700);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				lastTap = System.currentTimeMillis();
				host.pump();
				return;
			}
			if (v.isClickable() || !(p instanceof View)) break;
			v = (View) p;
		}
		tap(v);
	}

	/** The row of a list on screen that shows this text. */
	View row(Activity a, String text) {
		View[] f = new View[1];
		// Lays out afresh on each check, then climbs from the text up to the view whose parent is
		// a list.
		host.waitFor("a row showing " + text, () -> { AppHost.layout(a); return (f[0] = find(a.getWindow().getDecorView(), text)) != null; });
		View v = f[0];
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		return v;
	}

	/** The shown view with this id: the one a user can see and tap. */
	static View shown(Activity a, int id) {
		View v = shown(a.getWindow().getDecorView(), id);
		// The failure message names the id by its resource entry name.
		assertTrue("no shown view " + a.getResources().getResourceEntryName(id), v != null);
		return v;
	}

	static View shown(View v, int id) {
		// A view that is not VISIBLE is skipped with its whole subtree; the search is depth-first
		// and the first match wins.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The shown view showing exactly this text, or null. */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		// Matches the whole text exactly, never a part of it.
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The text of the last toast shown, plain or with the app's own view. */
	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Toasts built with the app's own TextView carry their text in that view, not in the
		// shadow's text.
		if (t != null && t.getView() instanceof TextView) return String.valueOf(((TextView) t.getView()).getText());
		return ShadowToast.getTextOfLatestToast();
	}

	static int resOf(android.graphics.drawable.Drawable d) {
		// The resource id Robolectric recorded when the drawable was made, or 0 for no drawable.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	// ---- the server's side: accounts and another device's requests ----

	/** Registers a new account on the server, as done from another device; returns its name. */
	static String newUser() throws Exception {
		// nanoTime keeps account names apart across tests on the same server.
		String name = "fav" + System.nanoTime() + "@radio.example";
		String res = request("user/user", "{\"method\":\"register\",\"args\":{\"user_name\":\"" + name + "\",\"password\":\"pw123456\"}}");
		// "code":1, in the reply marks a successful registration.
		assertTrue(res, res.contains("\"code\":1,"));
		return name;
	}

	static long userId(String name) throws Exception {
		String res = request("user/user", "{\"method\":\"login\",\"args\":{\"user_name\":\"" + name + "\",\"password\":\"pw123456\"}}");
		// Reads the numeric user_id out of the login reply.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"user_id\":(\\d+)").matcher(res);
		assertTrue(res, m.find());
		return Long.parseLong(m.group(1));
	}

	static String post(String path) throws Exception {
		// An empty body still makes the request a POST, sent as a form because it doesn't start
		// with a brace.
		return request(path, "");
	}

	String serverFavSongs() {
		return get("center/song/collect/list/get.do?tuid=" + TTFMUtils.getLoginUserId());
	}

	String serverFavChannels() {
		return get("center/channel/collect/list/get.do?tuid=" + TTFMUtils.getLoginUserId());
	}

	static String get(String path) {
		try {
			// A null body makes a GET; checked errors are rethrown unchecked, so callers can use
			// it inside wait conditions.
			return request(path, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String request(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server() + path).openConnection();
		// Sending a body turns the request into a POST; the content type follows its first
		// character: JSON for "{", form encoding otherwise.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The reply is read whole and decoded as UTF-8.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
