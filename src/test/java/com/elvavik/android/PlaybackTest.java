package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavik.android.activity.CacheSettingActivity;
import com.elvavik.android.activity.ChannelBBSFragmentActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.LoginActivity;
import com.elvavik.android.activity.MusicPlayActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCacheHelper;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing a channel, the mini play bar, the now-playing screen, like and dislike, a song on
 * demand, resuming the last session, the mobile-data warning, the service's notification, and the
 * headset, media buttons and calls. Each starts from the launcher against the server's seed data.
 */
@RunWith(AppHost.ProcessRunner.class)
public class PlaybackTest {

	private static final List<Long> CHANNEL_1_SONGS = List.of(1001L, 1002L, 1003L, 1004L, 1012L);

	private AppHost host;
	private FragmentChangeActivity shell;

	/** A channel's first play gives its trial clip, then its songs; songs are kept as played and reported. */
	@Test
	public void channelPlaysTrialClipThenItsSongs() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		ChannelBBSFragmentActivity forum = openForum(1);
		tap(forum.findViewById(R.id.channel_bbs_play));
		waitPlaying("trial clip", s -> TTFMServiceHelper.isPlayingChannelTrySound());
		assertEquals(shell.getString(R.string.title_channel_trysound), song().getSong());
		host.waitFor("bar shows the clip", () -> barText().equals("清晨咖啡 " + song().getSong() + "-清晨咖啡"));

		host.idleFor(30000);
		waitPlaying("channel song", s -> !TTFMServiceHelper.isPlayingChannelTrySound());
		TTFMSongEntity first = song();
		assertTrue(CHANNEL_1_SONGS.contains(first.getMusicID()));
		host.waitFor("bar shows the song", () -> barText().equals("清晨咖啡 " + first.getSong() + "-" + first.getSinger()));
		TTFMSongEntity[] history = TTFMBaseDB.getPlayHistoryDB(host.app).getPlayHistory();
		assertEquals(1, history.length);
		assertEquals(first.getMusicID(), history[0].getMusicID());

		// The song ends: the next request reports it played, and the next song plays.
		int played = serverStats(first.getMusicID())[0];
		host.idleFor(first.getDuration());
		waitPlaying("next song", s -> s != first);
		assertTrue(CHANNEL_1_SONGS.contains(song().getMusicID()));
		assertEquals(played + 1, serverStats(first.getMusicID())[0]);
		assertEquals(2, TTFMBaseDB.getPlayHistoryDB(host.app).getPlayHistory().length);
		host.waitFor("the song-end tasks end", () -> !playerTaskInLooper());
	}

	/** A clip the player can't open is skipped to the channel's songs, and the task that skipped it ends. */
	@Test
	public void clipThePlayerCannotOpenIsSkipped() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		Object channel = ((Map<?, ?>) AppHost.serverData("channels")).get(1);
		Object first = ((List<?>) ReflectionHelpers.getField(channel, "pool")).get(0);
		String clip = AppHost.server() + "files/song/" + ReflectionHelpers.getField(first, "musicId") + "_1.wav";
		ShadowMediaPlayer.addException(DataSource.toDataSource(clip), new IOException("unplayable"));
		ChannelBBSFragmentActivity forum = openForum(1);
		tap(forum.findViewById(R.id.channel_bbs_play));
		waitPlaying("channel song", s -> !TTFMServiceHelper.isPlayingChannelTrySound());
		host.waitFor("the skipping task ends", () -> !playerTaskInLooper());
	}

	/** A channel played before starts without its clip and goes on the recently played list. */
	@Test
	public void channelPlayedBeforeSkipsTheClipAndIsRecent() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		playChannelSong(2);

		ChannelBBSFragmentActivity forum = openForum(1);
		tap(forum.findViewById(R.id.channel_bbs_play));
		waitPlaying("channel 1 song", s -> s.getChannelID() == 1);
		assertFalse(TTFMServiceHelper.isPlayingChannelTrySound());
		assertTrue(CHANNEL_1_SONGS.contains(song().getMusicID()));
		assertEquals("清晨咖啡", TTFMBaseDB.getSubscribeListDB(host.app).getSubscribes()[0].getChannelName());

		// Its play button on the forum now pauses it.
		tap(forum.findViewById(R.id.channel_bbs_play));
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
	}

	/** When the server gives no next song, the app says so and plays nothing. */
	@Test
	public void noNextSongFromServerShowsTip() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		GlobalEnv.FMPlaySteam = AppHost.server() + "offline/";
		ChannelBBSFragmentActivity forum = openForum(1);
		tap(forum.findViewById(R.id.channel_bbs_play));
		waitPlaying("trial clip", s -> TTFMServiceHelper.isPlayingChannelTrySound());
		host.idleFor(30000);
		host.waitFor("tip", () -> shell.getString(R.string.tips_get_next_failed).equals(ShadowToast.getTextOfLatestToast()));
		host.idleFor(1000);
		assertFalse(TTFMServiceHelper.isMainPlaying());
	}

	/** The play bar pauses and resumes, skips, and opens the player; with nothing playing it asks for a channel. */
	@Test
	public void playBarTogglesSkipsAndOpensThePlayer() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		tap(shell.findViewById(R.id.play_bar));
		assertEquals(shell.getString(R.string.tips_choose_one_channel_please), ShadowToast.getTextOfLatestToast());
		assertNull(host.next());

		playChannelSong(1);
		tap(shell.findViewById(R.id.toogleBtn));
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
		host.waitFor("play icon", () -> icon(shell, R.id.toogleBtn) == R.drawable.btn_playbar_play);
		tap(shell.findViewById(R.id.layout_play_toogle));
		waitPlaying("playing again", s -> true);
		host.waitFor("pause icon", () -> icon(shell, R.id.toogleBtn) == R.drawable.btn_playbar_pause);

		TTFMSongEntity before = song();
		tap(shell.findViewById(R.id.nextBtn));
		waitPlaying("next song", s -> s != before);
		host.waitFor("bar shows it", () -> barText().endsWith(song().getSong() + "-" + song().getSinger()));

		tap(shell.findViewById(R.id.play_bar));
		assertTrue(host.next() instanceof MusicPlayActivity);
	}

	/** 下一首 on a channel of two songs gives the other song each time. */
	@Test
	public void nextOnATwoSongChannelAlternatesItsSongs() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(3);
		List<Long> played = new ArrayList<>(List.of(song().getMusicID()));
		for (int i = 0; i < 2; i++) {
			TTFMSongEntity before = song();
			tap(shell.findViewById(R.id.nextBtn));
			waitPlaying("next song", s -> s != before);
			played.add(song().getMusicID());
		}
		assertEquals(Set.of(1008L, 1009L), new HashSet<>(played));
		assertEquals(played.get(0), played.get(2));
	}

	/** The player shows the song and seeks, pauses, skips, and opens the forum and the cache settings. */
	@Test
	public void playerSeeksTogglesSkipsAndOpensForumAndCache() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		MusicPlayActivity player = openPlayer();
		TTFMSongEntity first = song();
		host.waitFor("song shown", () -> AppHost.texts(player).containsAll(List.of("清晨咖啡", first.getSong(), first.getSinger())));

		host.waitFor("downloaded", () -> TTFMServiceHelper.getBufferingPercent() >= 1);
		SeekBar seek = player.findViewById(R.id.seekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(20000);
		drag.onStopTrackingTouch(seek);
		host.pump();
		assertTrue(String.valueOf(TTFMServiceHelper.getCurrentPosition()), TTFMServiceHelper.getCurrentPosition() >= 20000);

		tap(player.findViewById(R.id.toogleBtn));
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying() && icon(player, R.id.toogleBtn) == R.drawable.btn_play);
		tap(player.findViewById(R.id.toogleBtn));
		host.waitFor("playing", () -> TTFMServiceHelper.isMainPlaying() && icon(player, R.id.toogleBtn) == R.drawable.btn_pause);

		tap(player.findViewById(R.id.nextBtn));
		waitPlaying("next song shown", s -> s != first && AppHost.texts(player).contains(s.getSong()));

		tap(player.findViewById(R.id.discussBtn));
		Activity forum = host.next();
		assertTrue(String.valueOf(forum), forum instanceof ChannelBBSFragmentActivity);
		assertEquals(1, ((ChannelEntity) forum.getIntent().getSerializableExtra("ChannelEntity")).getChannelId());

		tap(player.findViewById(R.id.cacheBtn));
		Activity cache = host.next();
		assertTrue(String.valueOf(cache), cache instanceof CacheSettingActivity);
	}

	/** A like is reported with the next request, a dislike goes to the server and skips, a pause reports the time. */
	@Test
	public void likeDislikeAndPauseReachTheServer() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		login("dj_lin@radio.example", "secret1");
		MusicPlayActivity player = openPlayer();

		TTFMSongEntity liked = song();
		int likes = serverStats(liked.getMusicID())[2];
		// The first tap on the player's buttons shows its tip instead.
		tap(player.findViewById(R.id.zanBtn));
		tap(player.findViewById(R.id.zanBtn));
		assertTrue(liked.isZan());
		tap(player.findViewById(R.id.nextBtn));
		waitPlaying("next song", s -> s != liked);
		assertEquals(likes + 1, serverStats(liked.getMusicID())[2]);

		TTFMSongEntity hated = song();
		tap(player.findViewById(R.id.hateBtn));
		waitPlaying("skipped", s -> s != hated);
		host.waitFor("on the user's ban list", () -> banned(10001).contains(hated.getMusicID()));

		TTFMSongEntity paused = song();
		host.idleFor(5000);
		int playedMs = serverStats(paused.getMusicID())[3];
		tap(player.findViewById(R.id.toogleBtn));
		host.waitFor("pause reported", () -> serverStats(paused.getMusicID())[3] > playedMs);
	}

	/** A topic's song plays at once; next goes back to the channel at the song it left. */
	@Test
	public void topicSongPlaysThenNextReturnsToTheChannel() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		TTFMSongEntity channelSong = song();
		host.idleFor(6000);
		int left = TTFMServiceHelper.getCurrentPosition();

		ChannelBBSTopisDetailActivity topic = openTopic("这首太燃了！");
		tap(topic.findViewById(R.id.channel_bbs_topis_song));
		waitPlaying("topic song", s -> s.getMusicID() == 1005);
		assertEquals(shell.getString(R.string.tips_insertplay_preparing, "Thunder Road - Iron Kite"), ShadowToast.getTextOfLatestToast());
		topic.onBackPressed();
		host.waitFor("bar shows it", () -> barText().endsWith("Thunder Road-Iron Kite"));

		tap(shell.findViewById(R.id.nextBtn));
		waitPlaying("back in the channel", s -> s.getMusicID() == channelSong.getMusicID() && TTFMServiceHelper.getCurChannel().getChannelId() == 1);
		assertTrue(left + " " + TTFMServiceHelper.getCurrentPosition(), TTFMServiceHelper.getCurrentPosition() >= left);
	}

	/** Leaving from the notification keeps the song and place; the next start shows them, paused. */
	@Test
	public void exitFromNotificationThenStartResumesPaused() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		TTFMSongEntity last = song();
		host.waitFor("downloaded", () -> TTFMServiceHelper.getBufferingPercent() >= 1);
		host.idleFor(8000);
		int at = TTFMServiceHelper.getCurrentPosition();
		assertTrue(String.valueOf(at), at >= 8000);

		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			host.app.sendBroadcast(new Intent("com.ttfm.action.player.exit"));
			host.pump();
			throw new AssertionError("the app did not exit");
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(shell.isFinishing());

		newProcess();
		start();
		host.waitFor("last song", () -> song() != null && barText().equals("清晨咖啡 " + last.getSong() + "-" + last.getSinger()));
		host.waitFor("at its place", () -> Math.abs(TTFMServiceHelper.getCurrentPosition() - at) < 1000);
		host.idleFor(2000);
		assertFalse(TTFMServiceHelper.isMainPlaying());
		tap(shell.findViewById(R.id.toogleBtn));
		waitPlaying("plays on", s -> true);
		assertEquals(last.getMusicID(), song().getMusicID());
	}

	/** The menu's exit leaves the process alive; the launcher again reaches Discover with its pictures, and the channel plays on. */
	@Test
	public void menuExitThenStartAgainInTheSameProcess() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		tap(shell.findViewById(R.id.toogleBtn));
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
		tap(shell.findViewById(R.id.title_btn_left));
		host.idleFor(400);
		tap(shell.findViewById(R.id.menu_exit));
		assertTrue(shell.isFinishing());
		host.destroy(shell);

		launch();
		host.waitFor("discover pictures", () -> {
			AppHost.layout(shell);
			return find(shell.getWindow().getDecorView(), v -> v.getId() == R.id.select_head_2_icon && v.isShown()
					&& ((ImageView) v).getDrawable() instanceof BitmapDrawable) != null;
		});
		tap(shell.findViewById(R.id.toogleBtn));
		waitPlaying("the channel plays again", s -> s.getChannelID() == 1);
	}

	/** On mobile data the app asks before playing; cancel plays nothing, confirming plays and is remembered. */
	@Test
	public void mobileDataAsksBeforePlaying() {
		network(ConnectivityManager.TYPE_MOBILE);
		start();
		ChannelBBSFragmentActivity forum = openForum(1);
		tap(forum.findViewById(R.id.channel_bbs_play));
		Dialog ask = askedToPlayOnMobile();
		tap(ask.findViewById(R.id.customdialog_cancle));
		host.idleFor(1000);
		assertNull(song());

		tap(forum.findViewById(R.id.channel_bbs_play));
		tap(askedToPlayOnMobile().findViewById(R.id.customdialog_ok));
		waitPlaying("trial clip", s -> TTFMServiceHelper.isPlayingChannelTrySound());
		forum.onBackPressed();

		ShadowDialog.reset();
		tap(shell.findViewById(R.id.nextBtn));
		waitPlaying("channel song", s -> !TTFMServiceHelper.isPlayingChannelTrySound());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** A song picked from a channel's list asks first on mobile data, then plays that song. */
	@Test
	public void mobileDataAsksBeforePlayingFromChannelList() {
		network(ConnectivityManager.TYPE_MOBILE);
		start();
		ChannelBBSFragmentActivity forum = openForum(3);
		tap(find(forum.getWindow().getDecorView(), v -> v instanceof TextView && "列表".equals(((TextView) v).getText().toString())));
		AdapterView<?>[] list = new AdapterView<?>[1];
		View[] row = new View[1];
		host.waitFor("song list", () -> {
			AppHost.layout(forum);
			View r = find(forum.getWindow().getDecorView(), v -> v instanceof TextView && "Night Talk 02".equals(((TextView) v).getText().toString()));
			while (r != null && !(r.getParent() instanceof AdapterView)) r = (View) r.getParent();
			if (r == null) return false;
			row[0] = r;
			list[0] = (AdapterView<?>) r.getParent();
			return true;
		});
		tapRow(list[0], row[0]);
		tap(askedToPlayOnMobile().findViewById(R.id.customdialog_ok));
		waitPlaying("the picked song", s -> s.getMusicID() == 1009);
		assertEquals(3, TTFMServiceHelper.getCurChannel().getChannelId());
	}

	/** When Wi-Fi gives way to mobile data, the next song the service fetches waits for the user's yes. */
	@Test
	public void switchToMobileDataAsksBeforeTheNextSong() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		TTFMSongEntity first = song();
		network(ConnectivityManager.TYPE_MOBILE);
		host.idleFor(first.getDuration());
		Dialog ask = askedToPlayOnMobile();
		host.idleFor(1000);
		assertFalse(TTFMServiceHelper.isMainPlaying());
		assertEquals(first, song());
		tap(ask.findViewById(R.id.customdialog_ok));
		waitPlaying("next song", s -> s != first);
	}

	/** The service's notification shows the song, its buttons pause, resume and skip; the home key clears unused media. */
	@Test
	public void notificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		TTFMService service = host.service(TTFMService.class);
		TTFMSongEntity first = song();
		host.waitFor("notification", () -> notificationText(service).containsAll(List.of(first.getSong(), first.getSinger())));

		host.app.sendBroadcast(new Intent("com.ttfm.action.player.toogle"));
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
		host.app.sendBroadcast(new Intent("com.ttfm.action.player.toogle"));
		waitPlaying("playing", s -> true);
		host.app.sendBroadcast(new Intent("com.ttfm.action.player.next"));
		waitPlaying("next song", s -> s != first);
		host.waitFor("notification follows", () -> notificationText(service).contains(song().getSong()));

		// The home key clears media files no list or song uses; the playing song's file stays.
		File playing = new File(TTFMUtils.generateMusicSavePath(song().getMusicID(), song().getURL()));
		host.waitFor("song saved", playing::exists);
		File unused = new File(GlobalEnv.CACHE_MEDIA_FOLDER, "99990123456789abcdef");
		assertTrue(unused.createNewFile());
		host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		host.pump();
		assertFalse(unused.exists());
		assertTrue(playing.exists());
	}

	/** Headset buttons toggle and skip, unplugging pauses, and a call pauses and resumes, ignoring buttons meanwhile. */
	@Test
	public void headsetButtonsUnplugAndCalls() {
		network(ConnectivityManager.TYPE_WIFI);
		start();
		playChannelSong(1);
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
		host.idleFor(1000);
		mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		waitPlaying("playing", s -> true);
		TTFMSongEntity first = song();
		host.idleFor(1000);
		mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
		waitPlaying("next song", s -> s != first);

		Intent unplug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
		host.app.sendBroadcast(unplug);
		host.pump();
		assertFalse(TTFMServiceHelper.isMainPlaying());
		assertEquals(shell.getString(R.string.tips_headset_plugout), ShadowToast.getTextOfLatestToast());
		host.idleFor(1000);
		mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		waitPlaying("playing", s -> true);

		TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		host.pump();
		assertFalse(TTFMServiceHelper.isMainPlaying());
		host.idleFor(1000);
		mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		host.idleFor(1000);
		assertFalse(TTFMServiceHelper.isMainPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitPlaying("playing after the call", s -> true);
	}

	// ---- the host's part ----

	/** The device's network: Wi-Fi or mobile, told to the app as Android tells it. */
	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_UMTS : 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		app.sendStickyBroadcast(change);
	}

	/** A press of a headset or media key, as Android hands it to the app's media button receiver. */
	private void mediaButton(int keyCode) {
		Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON);
		press.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		host.app.sendOrderedBroadcast(press, null);
		host.pump();
	}

	/** The app's process ended: a new one starts with the app's static state (play state, cached screens) empty again. */
	private static void newProcess() {
		for (String name : new String[] { "curChannel", "curSong", "lastChannel", "lastPlaySong" }) {
			ReflectionHelpers.setStaticField(TTFMService.class, name, null);
		}
		ReflectionHelpers.setStaticField(TTFMService.class, "playMode", 0);
		ReflectionHelpers.setStaticField(TTFMService.class, "mainPlaying", false);
		ReflectionHelpers.setStaticField(TTFMServiceHelper.class, "bound", false);
		ReflectionHelpers.setStaticField(TTFMServiceHelper.class, "ttfmService", null);
		for (Field f : FragmentChangeActivity.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && Fragment.class.isAssignableFrom(f.getType())) {
				ReflectionHelpers.setStaticField(FragmentChangeActivity.class, f.getName(), null);
			}
		}
		ReflectionHelpers.setStaticField(ImageCacheHelper.class, "instance", null);
		ElvaVikApp.mImageCache = ImageCacheHelper.getInstance();
	}

	/** The launcher, the first-run guide when it shows, then the main shell bound to the player service. */
	private void start() {
		host = new AppHost();
		// Preparing a stream takes the platform player a moment.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1500));
		launch();
	}

	private void launch() {
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		shell = (FragmentChangeActivity) host.next();
		host.waitFor("content", () -> content() != null);
		for (int i = 0; i < 10 && content() instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		host.waitFor("bound", TTFMServiceHelper::isBound);
	}

	// ---- the user's part ----

	/** A user's tap, a moment after the last one (the app's double-tap guard lets it through). */
	private void tap(View v) {
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		assertTrue(host.tap(v));
	}

	private void tapRow(AdapterView<?> list, View row) {
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		host.tapItem(list, row, list.getPositionForView(row));
	}

	/** Discover's item of the channel opens its forum. */
	private ChannelBBSFragmentActivity openForum(int channelId) {
		return (ChannelBBSFragmentActivity) openDiscoverItem(f -> f.getFfiType() == 1 && f.getFfiCiId() == channelId);
	}

	/** Discover's hot topic opens the topic. */
	private ChannelBBSTopisDetailActivity openTopic(String name) {
		return (ChannelBBSTopisDetailActivity) openDiscoverItem(f -> f.getFfiType() == 2 && name.equals(f.getFfiName()));
	}

	private Activity openDiscoverItem(Predicate<FeatureClassifysItem> which) {
		View[] item = new View[1];
		host.waitFor("discover item", () -> {
			AppHost.layout(shell);
			return (item[0] = find(shell.getWindow().getDecorView(),
					v -> v.getTag() instanceof FeatureClassifysItem && which.test((FeatureClassifysItem) v.getTag()))) != null;
		});
		if (item[0].getParent() instanceof AdapterView) {
			tapRow((AdapterView<?>) item[0].getParent(), item[0]);
		} else {
			tap(item[0]);
		}
		Activity[] next = new Activity[1];
		host.waitFor("screen of the item", () -> (next[0] = host.next()) != null);
		return next[0];
	}

	/** Plays the channel from its forum, lets its trial clip end, and goes back to the shell with the channel's song playing. */
	private void playChannelSong(int channelId) {
		ChannelBBSFragmentActivity forum = openForum(channelId);
		tap(forum.findViewById(R.id.channel_bbs_play));
		waitPlaying("trial clip", s -> TTFMServiceHelper.isPlayingChannelTrySound());
		host.idleFor(30000);
		waitPlaying("channel song", s -> !TTFMServiceHelper.isPlayingChannelTrySound() && s.getChannelID() == channelId);
		forum.onBackPressed();
		host.pump();
	}

	private MusicPlayActivity openPlayer() {
		tap(shell.findViewById(R.id.play_bar));
		Activity player = host.next();
		assertTrue(String.valueOf(player), player instanceof MusicPlayActivity);
		return (MusicPlayActivity) player;
	}

	/** Signs in from the menu's portrait, the "Me" page, the login hub and the account login. */
	private void login(String email, String password) {
		tap(shell.findViewById(R.id.slidingmenu_portrait));
		UserFagment me = (UserFagment) shell.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserFagment).findFirst().get();
		tap(me.getView().findViewById(R.id.user_login));
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(hub.findViewById(R.id.userloginmain_login));
		LoginActivity login = (LoginActivity) host.next();
		((EditText) login.findViewById(R.id.login_user_name)).setText(email);
		((EditText) login.findViewById(R.id.login_user_password)).setText(password);
		tap(login.findViewById(R.id.title_tx_right));
		host.waitFor("login", login::isFinishing);
		host.returnResult(login, hub);
	}

	// ---- reading the screens and the server ----

	private Dialog askedToPlayOnMobile() {
		host.waitFor("the question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(shell.getString(R.string.alert_no_wifi_play_request),
				((TextView) d.findViewById(R.id.customdialog_context)).getText().toString());
		return d;
	}

	/** Waits until the main player plays the song wanted, and lets its start settle. */
	private void waitPlaying(String what, Predicate<TTFMSongEntity> which) {
		host.waitFor(what, () -> playing(which));
		host.idleFor(500);
	}

	/** The main player plays, and its song is the one wanted. */
	private static boolean playing(Predicate<TTFMSongEntity> which) {
		TTFMSongEntity s = song();
		return TTFMServiceHelper.isMainPlaying() && s != null && which.test(s);
	}

	private static TTFMSongEntity song() {
		return TTFMServiceHelper.getCurPlaySong();
	}

	private String barText() {
		return ((TextView) shell.findViewById(R.id.play_bar_channel_name)).getText() + " "
				+ ((TextView) shell.findViewById(R.id.play_bar_song_name)).getText();
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private List<String> notificationText(TTFMService service) {
		Notification n = shadowOf(service).getLastForegroundNotification();
		if (n == null || n.contentView == null) return new ArrayList<>();
		return AppHost.textsOf(n.contentView.apply(host.app, new FrameLayout(host.app)));
	}

	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), p);
				if (r != null) return r;
			}
		}
		return null;
	}

	private Fragment content() {
		return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A task of the service that went on to the next song is still waiting in a Looper. */
	private static boolean playerTaskInLooper() {
		return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
				Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(TTFMService.class.getName()))
						&& Arrays.stream(stack).anyMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().equals("loop")));
	}

	/** What the replacement server counts for a song: plays, skips, likes and played ms. */
	@SuppressWarnings("unchecked")
	private static int[] serverStats(long musicId) {
		int[] s = ((Map<Long, int[]>) AppHost.serverData("songStats")).get(musicId);
		return s == null ? new int[4] : s.clone();
	}

	/** The songs the server keeps off the user's channels. */
	private static List<Long> banned(long userId) {
		List<Long> out = new ArrayList<>();
		for (Object fav : (List<?>) AppHost.serverData("hated")) {
			if ((long) ReflectionHelpers.getField(fav, "uid") == userId) out.add(ReflectionHelpers.getField(fav, "musicId"));
		}
		return out;
	}
}
