/*
 * Drives the whole app under Robolectric through AppHost to check the player's extra features by
 * tapping real views and reading both the screen and the service's internal fields. Most tests
 * call start() to go from the splash screen past the guide to the discover page, and often then
 * playChannelSong() to get a channel song playing. The helpers at the bottom wrap the repeated UI
 * steps: opening a forum, the player or settings, skipping and pausing. Other helpers reach into
 * Robolectric shadows for sensors, toasts, dialogs, popup windows and bitmaps. The helpers that
 * use shell only work after start() has set it.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.AudioEffectFragmentActivity;
import com.elvavik.android.activity.EqualizerFragmentActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.MusicPlayActivity;
import com.elvavik.android.activity.SettingActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.audioeffect.RadialProgress;
import com.elvavik.android.audioeffect.TTSeekBar;
import com.elvavik.android.db.AudioEffectDB;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.entity.SingerImgListEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.SettingFragment;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's extras from the app's start: shake to skip, sleep timer, lyrics, singer image, audio
 * effects, online sound quality and share.
 */
@RunWith(AppHost.ProcessRunner.class)
public class PlayerFeaturesTest {

	/**
	 * The app under test for the current test, created fresh by start() or directly by a test.
	 */
	private AppHost host;
	/**
	 * The main activity reached after the splash screen; only start() assigns it.
	 */
	private FragmentChangeActivity shell;

	// ---- shake to skip ----

	@Test
	public void shakeSkipsTheSongOnlyWhileSwitchedOnAndPlaying() {
		start();
		playChannelSong(1);
		host.waitFor("playing", TTFMServiceHelper::isMainPlaying);
		openSettings();
		// The song is recorded before the switch is on, so a shake while it is off must leave this
		// same ID.
		long first = song().getMusicID();
		shake();
		assertEquals("switched off", first, song().getMusicID());
		// Tapping the switch image turns shaking on; the stored setting and the on image are both
		// checked.
		click(shell.findViewById(R.id.setting_shake_switch));
		assertTrue(Setting.getShake(host.app));
		assertEquals(R.drawable.btn_setting_on, drawable(shell, R.id.setting_shake_switch));
		shake();
		// The skip is asynchronous, so the test waits for the ID to change instead of asserting at
		// once.
		host.waitFor("next song", () -> song().getMusicID() != first);
		long second = song().getMusicID();
		// Once the song is paused, a shake must not skip even though the switch is on.
		hold(shell);
		shake();
		assertEquals("not playing", second, song().getMusicID());
		// This turns shaking off by tapping the whole row rather than the image, so both tap
		// targets are covered. Afterwards no sensor listener may stay registered.
		click(shell.findViewById(R.id.layout_setting_shake));
		assertFalse(Setting.getShake(host.app));
		assertTrue(shadowOf(sensors()).getListeners().isEmpty());
	}

	// ---- sleep timer ----

	@Test
	public void sleepTimerCountsDownThenClosesTheApp() {
		start();
		SettingFragment settings = openSettings();
		TextView row = (TextView) shell.findViewById(R.id.setting_time_out_text);
		click(shell.findViewById(R.id.layout_setting_timeout));
		// Picks the ten-minute entry from the popup that the row opened.
		click(popupView(shell, R.id.timeout_10));
		assertEquals("亲,将在 10 分钟后退出", ShadowToast.getTextOfLatestToast());
		// The remaining time is shown as minutes and seconds after the label.
		assertEquals("定时关闭  ( 10:00 )", row.getText().toString());
		assertEquals(R.drawable.btn_setting_on, drawable(shell, R.id.setting_time_out_switch));
		// The first tick, one second down, shows that the countdown really runs.
		host.waitFor("a tick", () -> row.getText().toString().equals("定时关闭  ( 09:59 )"));
		// The countdown sleeps in real time, so the test lets only its last second run.
		ReflectionHelpers.setField(settings, "mRemainingTime", 1000L);
		// The finishing shell activity is how the app closing shows in the test.
		host.waitFor("exit", shell::isFinishing);
	}

	@Test
	public void sleepTimerTappedAgainIsCancelled() {
		start();
		openSettings();
		TextView row = (TextView) shell.findViewById(R.id.setting_time_out_text);
		// Tapping the switch image also opens the duration popup when no timer is running.
		click(shell.findViewById(R.id.setting_time_out_switch));
		click(popupView(shell, R.id.timeout_90));
		// Ninety minutes are shown with an hour field, as h:mm:ss.
		assertEquals("定时关闭  ( 1:30:00 )", row.getText().toString());
		// A second tap on the switch while a timer runs cancels it instead of opening the popup.
		click(shell.findViewById(R.id.setting_time_out_switch));
		assertEquals("定时已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("定时关闭", row.getText().toString());
		assertEquals(R.drawable.btn_setting_off, drawable(shell, R.id.setting_time_out_switch));
		// Waiting past a second shows that no leftover tick rewrites the row or closes the app.
		host.idleFor(1500);
		assertEquals("定时关闭", row.getText().toString());
		assertFalse(shell.isFinishing());
	}

	// ---- lyrics ----

	@Test
	public void lyricsComeForTheSongAndAPickedOneReplacesAWrongOne() throws Exception {
		start();
		playChannelSong(1);
		Activity player = openPlayer();
		// Song 1002 is the one the server has lyrics for.
		nextUntil(player, s -> s.getMusicID() == 1002);
		hold(player);
		// The lyric is stored under the song's music ID with the .lrc extension.
		File file = new File(GlobalEnv.LYRIC_FOLDER, "1002.lrc");
		host.waitFor("lyrics shown", () -> drawnText(player.findViewById(R.id.lyricView)).contains("Slow river running to the sea"));
		assertTrue(file.exists());
		// A wrong lyric stored for the song shows when the player opens again.
		Files.write(file.toPath(), "[00:00.00]wrong words".getBytes("UTF-8"));
		// The player is closed so that the reopened one has to read the stored file.
		click(player.findViewById(R.id.collapseBtn));
		assertTrue(player.isFinishing());
		Activity again = openPlayer();
		View lyrics = again.findViewById(R.id.lyricView);
		host.waitFor("the stored lyric shown", () -> drawnText(lyrics).contains("wrong words"));
		click(again.findViewById(R.id.btn_play_lyric));
		host.waitFor("lyric list", () -> popupView(again, R.id.pop_play_search_list) != null);
		ListView list = (ListView) popupView(again, R.id.pop_play_search_list);
		// Exactly one candidate lyric is offered, and its row shows the singer and the song joined
		// by a dash.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Mira Chen-Slow River", ((TextView) find(row, v -> v instanceof TextView)).getText().toString());
		host.tapItem(list, row, 0);
		host.waitFor("picked lyric shown", () -> drawnText(lyrics).contains("Slow river running to the sea"));
		// Picking the candidate overwrites the stored file with the whole fetched lyric.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("Carry all my songs with me"));
	}

	@Test
	public void songWithoutLyricsSaysNoneMatch() {
		start();
		playChannelSong(1);
		Activity player = openPlayer();
		// Songs 1003 and 1004 have no lyrics on the server.
		nextUntil(player, s -> s.getMusicID() == 1003 || s.getMusicID() == 1004);
		String noMatch = player.getString(R.string.lyrics_no_match);
		host.waitFor("no-match toast", () -> noMatch.equals(ShadowToast.getTextOfLatestToast()));
		hold(player);
		assertEquals(View.GONE, player.findViewById(R.id.lyricView).getVisibility());
		// Clearing the toasts means the next wait can only pass on a new toast from the button.
		ShadowToast.reset();
		click(player.findViewById(R.id.btn_play_lyric));
		host.waitFor("no-match toast again", () -> noMatch.equals(ShadowToast.getTextOfLatestToast()));
		// With no match, the lyric button shows only the toast and opens no list.
		assertEquals(null, popupView(player, R.id.pop_play_search_list));
	}

	// ---- singer image ----

	@Test
	public void singerImageComesForTheSongAndCanBePickedAgain() throws Exception {
		start();
		playChannelSong(1);
		Activity player = openPlayer();
		hold(player);
		String singerName = song().getSinger();
		// Pictures are saved in a folder named after the singer.
		File folder = new File(GlobalEnv.ARTIST_FOLDER, singerName);
		host.waitFor("singer image saved", () -> folder.list() != null && folder.list().length > 0);
		File picture = folder.listFiles()[0];
		ImageView singer = (ImageView) player.findViewById(R.id.singerImg);
		// source() follows scaled copies back to the decoded file, so this proves the shown image
		// came from the saved picture.
		host.waitFor("singer image shown", () -> singer.getDrawable() instanceof BitmapDrawable
				&& picture.getPath().equals(source(((BitmapDrawable) singer.getDrawable()).getBitmap())));
		// Overwriting the picture with junk lets the test tell the replacement apart from the
		// first download.
		Files.write(picture.toPath(), "not a picture".getBytes("UTF-8"));
		click(player.findViewById(R.id.btn_play_singerimg));
		host.waitFor("picture list", () -> popupView(player, R.id.pop_play_search_list) != null);
		ListView list = (ListView) popupView(player, R.id.pop_play_search_list);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(singerName + "-写真1", ((TextView) find(row, v -> v instanceof TextView)).getText().toString());
		// Each row's tag holds the picture entry; its URL is fetched directly so the saved bytes
		// can be compared with what the server serves.
		byte[] served = bytes(((SingerImgListEntity.SingerImgEntity) row.getTag()).picUrl);
		host.tapItem(list, row, 0);
		host.waitFor("picked picture saved", () -> picture.exists() && Arrays.equals(served, bytes(picture)));
		// The picked picture replaces the old file in place, so the folder still holds one file.
		assertEquals(1, folder.list().length);
	}

	// ---- audio effects ----

	@Test
	public void customBandsAndBassBoostReachThePlayerAndSurviveARestart() {
		// Launches settings directly without start(), so shell stays unset and no helper that uses
		// it may be called here.
		host = new AppHost();
		Activity settings = host.launch(SettingActivity.class);
		click(settings.findViewById(R.id.setting_audioeffect));
		Activity effects = host.next();
		assertTrue(effects instanceof AudioEffectFragmentActivity);
		click(effects.findViewById(R.id.effect_tab_equalizer));
		draw(effects);
		// The first seek bar found depth-first is taken as the lowest band.
		TTSeekBar band31 = (TTSeekBar) find(effects.getWindow().getDecorView(), v -> v instanceof TTSeekBar);
		assertEquals(12, band31.getProgress());
		// The knob of the middle (0 dB) position: the track runs 12 dp in from either end.
		int offset = (int) (12 * effects.getResources().getDisplayMetrics().density);
		// x is the centre; y is the middle of the track between the two insets. With density 1.5
		// and a height of 300, the offset is 18 and y = 18 + 264 / 2 = 150.
		int x = band31.getWidth() / 2, y = offset + (band31.getHeight() - 2 * offset) / 2;
		touch(band31, MotionEvent.ACTION_DOWN, x, y);
		// Dragging to the very top pushes the band to its maximum.
		touch(band31, MotionEvent.ACTION_MOVE, x, 0);
		touch(band31, MotionEvent.ACTION_UP, x, 0);
		host.pump();
		// Moving any band turns the preset label to custom.
		assertTrue(AppHost.texts(effects).contains("预设：自定义"));
		Object player = effects(host.service(TTFMService.class));
		assertEquals(true, ReflectionHelpers.getField(player, "mEqualizerEnabled"));
		TTEqualizer.Settings eq = ReflectionHelpers.getField(player, "mEqualizer");
		assertEquals("自定义", eq.getName());
		// The band at the top of its track reaches level 1200, while the untouched last band stays
		// at 0.
		assertEquals(1200, eq.getBandLevels()[0]);
		assertEquals(0, eq.getBandLevels()[9]);

		click(effects.findViewById(R.id.effect_tab_boost));
		draw(effects);
		RadialProgress bass = (RadialProgress) find(effects.getWindow().getDecorView(), v -> v instanceof RadialProgress);
		// c is the centre of the dial, and the finger moves on a circle of radius c * 5 / 6.
		int c = bass.getWidth() / 2;
		// The press starts straight below the centre, which is angle 90° since screen y grows
		// downward.
		touch(bass, MotionEvent.ACTION_DOWN, c, c + c * 5 / 6);
		// Steps of 20° run from 130° at k = 2 to 330° at k = 12. With y downward this is
		// clockwise: at 330°, cos = 0.866 and sin = -0.5, so the finger ends up and to the right.
		for (int k = 2; k <= 12; k++) {
			double a = Math.toRadians(90 + 20 * k);
			touch(bass, MotionEvent.ACTION_MOVE, (int) (c + c * 5 / 6 * Math.cos(a)), (int) (c + c * 5 / 6 * Math.sin(a)));
		}
		touch(bass, MotionEvent.ACTION_UP, c, c);
		host.pump();
		// The label shows "低音 10%" while the effect field holds 100.
		assertTrue(AppHost.texts(effects).contains("低音 10%"));
		assertEquals(true, ReflectionHelpers.getField(player, "mBassBoostEnabled"));
		assertEquals(100, (int) ReflectionHelpers.getField(player, "mBassBoost"));

		// The service of the next start reads the saved settings.
		Object restarted = effects(Robolectric.buildService(TTFMService.class).create().get());
		assertEquals(true, ReflectionHelpers.getField(restarted, "mEqualizerEnabled"));
		assertEquals(1200, ((TTEqualizer.Settings) ReflectionHelpers.getField(restarted, "mEqualizer")).getBandLevels()[0]);
		assertEquals(true, ReflectionHelpers.getField(restarted, "mBassBoostEnabled"));
		assertEquals(100, (int) ReflectionHelpers.getField(restarted, "mBassBoost"));
		// Treble was never touched, so it must stay off after the restart.
		assertEquals(false, ReflectionHelpers.getField(restarted, "mTrebleBoostEnabled"));
	}

	@Test
	public void presetPickedFromTheListIsAppliedAndShownCheckedAndStaysForTheNextSong() {
		start();
		playChannelSong(1);
		Activity eqs = host.launch(EqualizerFragmentActivity.class);
		// Among the effect lists, only the visible one has a global visible rect.
		ListView handpick = (ListView) find(eqs.getWindow().getDecorView(), v -> v instanceof ListView && v.getGlobalVisibleRect(new Rect()));
		// The handpicked list has six presets, and the first is checked at the start.
		assertEquals(6, handpick.getCount());
		assertEquals(0, handpick.getCheckedItemPosition());
		View rock = find(handpick, v -> v instanceof TextView && "摇滚".equals(((TextView) v).getText().toString()));
		// The rock preset is at position 2 of the handpicked list.
		host.tapItem(handpick, rock, 2);
		TTEqualizer.Settings eq = ReflectionHelpers.getField(effects(host.service(TTFMService.class)), "mEqualizer");
		assertEquals("摇滚", eq.getName());
		assertEquals(500, eq.getBandLevels()[0]);
		// The pick is stored as well as applied to the player.
		assertEquals("摇滚", AudioEffectDB.get(host.app).getEqualizerName());
		click(eqs.findViewById(R.id.effect_tab_equalizer));
		AppHost.layout(eqs);
		ListView all = (ListView) find(eqs.getWindow().getDecorView(), v -> v instanceof ListView && v.getGlobalVisibleRect(new Rect()));
		assertEquals(12, all.getCount());
		// The full list on the equalizer tab shows the same preset checked, again at position 2.
		assertEquals(2, all.getCheckedItemPosition());

		eqs.finish();
		// A predicate that is always true still skips exactly once, because nextUntil always skips
		// at least once.
		nextUntil(shell, s -> true);
		host.waitFor("next song playing", TTFMServiceHelper::isMainPlaying);
		assertEquals(true, ReflectionHelpers.getField(effects(host.service(TTFMService.class)), "mEqualizerEnabled"));
		// The same settings object is kept across the song change, not rebuilt.
		assertSame(eq, ReflectionHelpers.getField(effects(host.service(TTFMService.class)), "mEqualizer"));
	}

	// ---- online sound quality ----

	@Test
	public void soundQualityChoicesAreStoredPerNetworkAndSetTheStream() {
		start();
		playChannelSong(1);
		// start() set a connected Wi-Fi network, and the default Wi-Fi quality gives stream URLs
		// ending in "_3.wav".
		assertTrue(song().getURL(), song().getURL().endsWith("_3.wav"));
		openSettings();
		assertEquals("高音质", ((TextView) shell.findViewById(R.id.setting_sq_online_tv)).getText().toString());
		click(shell.findViewById(R.id.layout_setting_sq_online));
		Activity sq = host.next();
		assertTrue(AppHost.texts(sq).contains(sq.getString(R.string.setting_sq_online)));
		assertEquals(View.VISIBLE, sq.findViewById(R.id.sq_wifi_hight_select).getVisibility());
		assertEquals(View.VISIBLE, sq.findViewById(R.id.sq_2G_low_select).getVisibility());
		// Each network group keeps one selected mark, so picking an entry clears the others in
		// that group.
		click(sq.findViewById(R.id.layout_setting_sq_wifi_middle));
		click(sq.findViewById(R.id.layout_setting_sq_2G_hight));
		assertEquals(View.VISIBLE, sq.findViewById(R.id.sq_wifi_middle_select).getVisibility());
		assertEquals(View.GONE, sq.findViewById(R.id.sq_wifi_hight_select).getVisibility());
		assertEquals(View.GONE, sq.findViewById(R.id.sq_2G_low_select).getVisibility());
		SharedPreferences prefs = host.app.getSharedPreferences(host.app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		// Choices are stored as ints in the default preferences: Wi-Fi middle is 2 and 2G high is
		// 3.
		assertEquals(2, prefs.getInt("WiFionline_soundquality", 0));
		assertEquals(3, prefs.getInt("2Gonline_soundquality", 0));
		click(sq.findViewById(R.id.title_btn_left));
		assertTrue(sq.isFinishing());
		// The summary follows the Wi-Fi choice, because the active network is Wi-Fi.
		assertEquals("标准音质", ((TextView) shell.findViewById(R.id.setting_sq_online_tv)).getText().toString());
		// The next song's stream URL carries the new quality.
		nextUntil(shell, s -> s.getURL().endsWith("_2.wav"));
	}

	// ---- share ----

	@Test
	public void recommendingTheAppPostsItsLinkToThePickedPlatform() {
		start();
		openSettings();
		click(shell.findViewById(R.id.setting_recommend));
		// Picks the platform in the share chooser dialog.
		click(choice("微信好友"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// shared() reads the content last handed to the share SDK.
		Object shared = shared();
		assertEquals("小伙伴们来试试「悦听电台」", ReflectionHelpers.getField(shared, "mTitle"));
		assertEquals(GlobalEnv.FMWebStationUrl, ReflectionHelpers.getField(shared, "mTargetUrl"));
	}

	@Test
	public void sharingTheSongFromThePlayerLinksToItOnItsChannelPage() throws Exception {
		start();
		playChannelSong(1);
		Activity player = openPlayer();
		hold(player);
		TTFMSongEntity song = song();
		click(player.findViewById(R.id.shareBtn));
		click(choice("QQ空间"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Object shared = shared();
		String url = ReflectionHelpers.getField(shared, "mTargetUrl");
		// The link names the channel by cid and the song by mid.
		assertEquals(AppHost.server() + "web/share.html?cid=1&mid=" + song.getMusicID(), url);
		assertEquals("我正在听：" + song.getSong() + " - " + song.getSinger(), ReflectionHelpers.getField(shared, "mShareContent"));
		// Fetches the linked page from the test server and checks that it names the song.
		assertTrue(get(url).contains("正在播放：" + song.getSong()));
	}

	@Test
	public void sharingAChannelFromItsForumLinksToItsPage() throws Exception {
		start();
		Activity forum = openForum(2);
		// The right title button of the forum shares the channel.
		click(forum.findViewById(R.id.title_btn_right));
		click(choice("新浪微博"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		Object shared = shared();
		String url = ReflectionHelpers.getField(shared, "mTargetUrl");
		assertEquals(AppHost.server() + "web/share.html?cid=2", url);
		// The shared text embeds the same link that is set as the target URL.
		assertEquals("我正在收听「摇滚现场」频道 " + url + "（来自@radioapp）", ReflectionHelpers.getField(shared, "mShareContent"));
		assertTrue(get(url).contains("最响的现场，最真的摇滚。"));
	}

	// ---- helpers ----

	private static TTFMSongEntity song() {
		// This is null before anything plays, so callers check for null where that can happen.
		return TTFMServiceHelper.getCurPlaySong();
	}

	/**
	 * Plays the channel from its forum and goes back to the shell; a trial clip the channel starts
	 * with on its first play is skipped with the play bar.
	 */
	private void playChannelSong(int channelId) {
		Activity forum = openForum(channelId);
		click(forum.findViewById(R.id.channel_bbs_play));
		// Either a trial clip or a real song with a nonzero ID counts as the channel having
		// started.
		host.waitFor("channel on", () -> TTFMServiceHelper.isPlayingChannelTrySound() || song() != null && song().getMusicID() != 0);
		// Going back to the shell first, because the skip button used is the shell's play bar
		// button.
		click(forum.findViewById(R.id.title_btn_left));
		if (TTFMServiceHelper.isPlayingChannelTrySound()) {
			click(shell.findViewById(R.id.nextBtn));
		}
		host.waitFor("channel song", () -> !TTFMServiceHelper.isPlayingChannelTrySound() && song() != null && song().getMusicID() != 0);
	}

	/** Pauses the song with the screen's toggle, so that it does not end while the test looks at it. */
	private void hold(Activity screen) {
		// The toggle is tapped only while playing, since on a paused song it would start playback.
		if (TTFMServiceHelper.isMainPlaying()) {
			click(screen.findViewById(R.id.toogleBtn));
			host.waitFor("paused", () -> !TTFMServiceHelper.isMainPlaying());
		}
	}

	/** Skips with the screen's next button, at least once, until the song is one the test wants. */
	private void nextUntil(Activity screen, Predicate<TTFMSongEntity> wanted) {
		// The test i == 0 forces one skip even when the current song already fits; the loop stops
		// after at most 12 skips.
		for (int i = 0; i == 0 || i < 12 && !wanted.test(song()); i++) {
			long before = song().getMusicID();
			click(screen.findViewById(R.id.nextBtn));
			// Waiting for the ID to change makes sure each tap is handled before the next one.
			host.waitFor("next song", () -> song().getMusicID() != before);
		}
		// The song title is the failure message.
		assertTrue(song().getSong(), wanted.test(song()));
	}

	private Activity openPlayer() {
		// The play bar opens the player, which is drawn so its views get sizes for drawnText.
		click(shell.findViewById(R.id.play_bar));
		Activity player = host.next();
		assertTrue(player instanceof MusicPlayActivity);
		draw(player);
		return player;
	}

	private SensorManager sensors() {
		return (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The phone swung to the side and back along its X axis. */
	private void shake() {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// X goes 0, then 30, then 0 while Z holds gravity, and each reading is stamped with the
		// current elapsed time.
		for (float x : new float[] { 0, 30, 0 }) {
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { x, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		// Events are delivered first, then time is let pass for any skip.
		host.pump();
		host.idleFor(500);
	}

	private static int drawable(Activity a, int imageViewId) {
		// Gives the resource ID the view's drawable was created from, as recorded by its shadow.
		return shadowOf(((ImageView) a.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	/** The file a bitmap was decoded from, through the bitmaps scaled from it. */
	private static String source(Bitmap b) {
		// Walks from each bitmap to the one it was created from until one has a path; it returns
		// null if none has.
		for (; b != null; b = shadowOf(b).getCreatedFromBitmap()) {
			if (shadowOf(b).getCreatedFromPath() != null) return shadowOf(b).getCreatedFromPath();
		}
		return null;
	}

	/** The texts a view draws. */
	private static String drawnText(View v) {
		StringBuilder out = new StringBuilder();
		// A view that is not laid out yet gives an empty string, so a waitFor on it keeps polling.
		if (v.getWidth() == 0) return "";
		// Only this drawText overload is overridden; each string passed to it is recorded on its
		// own line.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.append(text).append('\n');
			}
		});
		return out.toString();
	}

	/** The effect chain of the service's player. */
	private static Object effects(TTFMService service) {
		// Reads the effect chain through two reflective steps, first the player proxy and then its
		// effect handle.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "playerProxy"), "effectHandle");
	}

	private static void draw(Activity a) {
		// Laying out before drawing gives the views their sizes, and drawing runs their onDraw.
		AppHost.layout(a);
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	private static void touch(View v, int action, int x, int y) {
		// Down time and event time are the same, and no meta keys are pressed.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The content the share SDK was handed last. */
	private static Object shared() {
		// Looks up the share service by the descriptor given here and reads its pending media.
		return ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.umeng.share"), "mShareMedia");
	}

	/** An item of the choice dialog on show. */
	private static View choice(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A chooser dialog must be showing before one of its items is looked up.
		assertTrue(d != null && d.isShowing());
		// Matches a TextView whose text equals the given one exactly.
		return find(d.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static String get(String url) throws Exception {
		// The body is decoded as UTF-8.
		return new String(bytes(url), "UTF-8");
	}

	private static byte[] bytes(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] bytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			// A missing or unreadable file gives null, so a comparison in a wait fails and is
			// tried again instead of throwing.
			return null;
		}
	}

	private Activity openForum(int channelId) {
		// A one-slot array lets the lambda hand the found view out.
		View[] item = new View[1];
		host.waitFor("discover item of channel " + channelId, () -> {
			// Laying out on each poll lets views that arrive late from the discover data be found.
			AppHost.layout(shell);
			// Only items of type 1 whose channel ID matches are taken.
			return (item[0] = find(shell.getWindow().getDecorView(), v -> v.getTag() instanceof FeatureClassifysItem
					&& ((FeatureClassifysItem) v.getTag()).getFfiType() == 1 && ((FeatureClassifysItem) v.getTag()).getFfiCiId() == channelId)) != null;
		});
		// Inside an adapter view, the tap goes through as an item click at its position; otherwise
		// it is a plain click.
		if (item[0].getParent() instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) item[0].getParent();
			host.tapItem(grid, item[0], grid.getPositionForView(item[0]));
		} else {
			click(item[0]);
		}
		Activity[] forum = new Activity[1];
		// host.next() is polled until the forum activity has started.
		host.waitFor("forum", () -> (forum[0] = host.next()) != null);
		AppHost.layout(forum[0]);
		return forum[0];
	}

	private void start() {
		host = new AppHost();
		// The accelerometer is added before the launch, so the shake setting finds a sensor.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is reported, which picks the Wi-Fi sound quality.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		host.launch(SplashActivity.class);
		// Three seconds let the splash screen move on to the shell.
		host.idleFor(3000);
		shell = (FragmentChangeActivity) host.next();
		host.waitFor("guide", () -> content() instanceof GuideFragment);
		// Swipes left at most ten times until the guide is gone.
		for (int i = 0; i < 10 && content() instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		// The discover tab's label shows that the main content is up.
		host.waitFor("discover", () -> AppHost.texts(shell).contains("发现"));
	}

	private SettingFragment openSettings() {
		click(shell.findViewById(R.id.menu_setting));
		host.waitFor("settings", () -> content() instanceof SettingFragment);
		// Layout gives the setting views their sizes before they are tapped.
		AppHost.layout(shell);
		return (SettingFragment) content();
	}

	private Fragment content() {
		// Whatever fragment is shown in the content frame at this moment.
		return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void click(View v) {
		assertNotNull(v);
		// Fails the test when the view is missing or the tap is not handled.
		assertTrue(host.tap(v));
	}

	/** A view in a popup window the activity shows. */
	private static View popupView(Activity a, int id) {
		// The window manager's views include popup windows as well as the activity's own window.
		ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
		for (View root : wm.getViews()) {
			View v = root.findViewById(id);
			// Only a view that is shown counts, so a dismissed popup gives null.
			if (v != null && v.isShown()) return v;
		}
		return null;
	}

	static View find(View v, Predicate<View> p) {
		// Searches depth-first in pre-order and returns the first match, which may be the root
		// itself.
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}
}
