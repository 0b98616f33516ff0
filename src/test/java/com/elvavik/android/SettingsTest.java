/*
 * Drives the app under Robolectric through an AppHost. It starts at the splash screen, swipes
 * through the guide, waits for the Discover page and reaches settings through the side menu.
 * Results are read from Robolectric shadows, such as started intents, broadcasts, toasts, dialogs,
 * popups and the resource id of a drawable, and some are read from the stub server's data through
 * AppHost. The shell field is set by openMain and is used afterwards by opened and by the browser
 * checks. Two tests change the server's seed data or the center URL for their own checks and set
 * them back afterwards.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.ChannelBBSFragmentActivity;
import com.elvavik.android.activity.FeedBackActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.GuideActivity;
import com.elvavik.android.activity.HtmlShowActivity;
import com.elvavik.android.activity.SettingAboutAndUpdateActivity;
import com.elvavik.android.activity.SettingCacheManageActivity;
import com.elvavik.android.activity.SettingSoundQualityActivity;
import com.elvavik.android.activity.SocializeAccountBindActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.SelectFragment;
import com.elvavik.android.fragment.SettingFragment;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.showcase.ShowcaseView;
import com.elvavik.android.web.WebViewActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and its rows, the guide replay, About and manual update, feedback, browser, tips. */
@RunWith(AppHost.ProcessRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets its own host.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Set by openMain; opened() and viewed(shell) read the intents this activity starts.
	 */
	private FragmentChangeActivity shell;

	@Test
	public void menuSettingsRowsOpenTheirScreens() {
		View page = openSettings();
		// The rows are the siblings of the quality row, reached through its parent; every visible
		// row must show some text.
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.layout_setting_sq_online).getParent();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getVisibility() == View.VISIBLE) assertFalse("row " + i + " blank", AppHost.textsOf(rows.getChildAt(i)).isEmpty());
		assertFalse("quality label", text(page, R.id.setting_sq_online_tv).isEmpty());
		// The label reads "*M" until the cache size is counted, so the test waits for it to change
		// before going on.
		host.waitFor("cache size counted", () -> !"*M".equals(text(page, R.id.setting_cache_size)));

		Intent quality = opened(page, R.id.layout_setting_sq_online, SettingSoundQualityActivity.class);
		// The quality screen is opened in mode 0, with the online quality title as an extra.
		assertEquals(0, quality.getIntExtra("settingsoundquality_mode", -1));
		assertEquals(shell.getString(R.string.setting_sq_online), quality.getStringExtra("settingsoundquality_title"));
		opened(page, R.id.setting_cache, SettingCacheManageActivity.class);
		opened(page, R.id.setting_socializeaccount, SocializeAccountBindActivity.class);
		opened(page, R.id.setting_feedback, FeedBackActivity.class);
		opened(page, R.id.setting_about, SettingAboutAndUpdateActivity.class);
		// The guide started from settings is told apart by its own action.
		assertEquals("com.ttfm.android.Guide_Setting", opened(page, R.id.setting_welcome, GuideActivity.class).getAction());
		tap(page.findViewById(R.id.setting_openchannel));
		// Open channel and apply for manager hand fixed URLs to an outside browser.
		assertEquals("http://portal.example", viewed(shell));
		tap(page.findViewById(R.id.setting_requestmanager));
		assertEquals("http://portal.example/apply.html", viewed(shell));
		tap(page.findViewById(R.id.setting_recommend));
		// The latest dialog is the platform chooser of the recommend row, and its texts must
		// include a platform name.
		Dialog platforms = ShadowDialog.getLatestDialog();
		assertTrue(platforms.isShowing());
		assertTrue(AppHost.textsOf(platforms.getWindow().getDecorView()).contains("新浪微博"));
	}

	// The push and shake switches are kept and announced
	@Test
	public void pushAndShakeSwitchesAreKeptAndAnnounced() {
		View page = openSettings();
		// Push starts on. Tapping the switch turns off the setting, the static flag and the icon
		// and sends the off broadcast, and tapping the row turns them all back on.
		assertTrue(Setting.getPushSetting(shell));
		tap(page.findViewById(R.id.setting_push_msg_switch));
		assertFalse(Setting.getPushSetting(shell));
		assertFalse(ElvaVikBaseData.mPush_on);
		assertEquals(R.drawable.btn_setting_off, drawableRes(page, R.id.setting_push_msg_switch));
		// Both broadcasts share the prefix, so lastBroadcast returns whichever of on or off was
		// sent last.
		assertEquals("com.ttfm.android.push_off", lastBroadcast("com.ttfm.android.push_o"));
		tap(page.findViewById(R.id.layout_setting_push_msg));
		assertTrue(Setting.getPushSetting(shell));
		assertEquals(R.drawable.btn_setting_on, drawableRes(page, R.id.setting_push_msg_switch));
		assertEquals("com.ttfm.android.push_on", lastBroadcast("com.ttfm.android.push_o"));

		// The starting shake state is read rather than assumed; for example, true before the tap
		// means the off icon and the shake_off broadcast after it.
		boolean shake = Setting.getShake(shell);
		tap(page.findViewById(R.id.layout_setting_shake));
		assertEquals(!shake, Setting.getShake(shell));
		assertEquals(shake ? R.drawable.btn_setting_off : R.drawable.btn_setting_on, drawableRes(page, R.id.setting_shake_switch));
		assertEquals(shake ? "com.ttfm.android.shake_off" : "com.ttfm.android.shake_on", lastBroadcast("com.ttfm.android.shake_o"));
	}

	// The sleep-timer row offers the durations
	@Test
	public void sleepTimerRowOffersDurations() {
		View page = openSettings();
		tap(page.findViewById(R.id.layout_setting_timeout));
		// The latest popup the application shows is the duration picker.
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		for (int id : new int[] { R.id.timeout_10, R.id.timeout_20, R.id.timeout_30, R.id.timeout_60, R.id.timeout_90 }) {
			assertNotNull(popup.getContentView().findViewById(id));
		}
		// Cancel closes the picker and leaves the timer off, with the off icon.
		tap(popup.getContentView().findViewById(R.id.timeout_cancle));
		assertFalse(popup.isShowing());
		assertFalse(ElvaVikBaseData.mTimeOut);
		assertEquals(R.drawable.btn_setting_off, drawableRes(page, R.id.setting_time_out_switch));
	}

	// The guide replayed from settings closes without opening another shell
	@Test
	public void welcomeRowReplaysGuide() {
		View page = openSettings();
		tap(page.findViewById(R.id.setting_welcome));
		GuideActivity guide = (GuideActivity) host.next();
		// At most four swipes, each after a layout pass, and the loop stops as soon as the guide
		// finishes.
		for (int i = 0; i < 4 && !guide.isFinishing(); i++) {
			AppHost.layout(guide);
			host.swipeLeft(guide);
		}
		assertTrue(guide.isFinishing());
		// No activity is started: the replayed guide only finishes.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void aboutShowsVersionPrivacyPolicyAndWebsite() {
		SettingAboutAndUpdateActivity about = openAbout();
		assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.setting_about_version_text));
		AppHost.layout(about);
		View web = about.findViewById(R.id.setting_about_web);
		// The website row must have a height and end within the first 800 pixels from the top.
		assertTrue("the website row on screen", web.getHeight() > 0 && AppHost.top(web) + web.getHeight() <= 800);
		tap(about.findViewById(R.id.setting_about_privacypolicy));
		HtmlShowActivity policy = (HtmlShowActivity) host.next();
		assertEquals("隐私政策", text(policy.getWindow().getDecorView(), R.id.title_text_center));
		// The privacy policy is loaded from the app's assets.
		assertEquals("file:///android_asset/PrivacyPolicy.html",
				shadowOf((WebView) policy.findViewById(R.id.help_webview)).getLastLoadedUrl());
		tap(about.findViewById(R.id.setting_about_web));
		assertEquals(GlobalEnv.TTFMMainWebsite, viewed(about));
		// The website address comes from the stub server.
		assertEquals(AppHost.server() + "web/", GlobalEnv.TTFMMainWebsite);
	}

	@Test
	public void manualUpdateDownloadsAndOpensInstaller() {
		// Left with back before the server answers: no offer shows over the closed screen.
		View page = openSettings();
		tap(page.findViewById(R.id.setting_about));
		SettingAboutAndUpdateActivity left = (SettingAboutAndUpdateActivity) host.next();
		// The update tap, the dismissal of the loading dialog, back and destroy all run while the
		// test holds the monitor of the server's store.
		synchronized (AppHost.serverStore()) {
			tap(left.findViewById(R.id.setting_about_update));
			((DialogFragment) left.getSupportFragmentManager().findFragmentByTag("loadingFragment")).getDialog().onBackPressed();
			left.onBackPressed();
			host.destroy(left);
		}
		// Waits up to two seconds for an offer dialog on the closed screen; the wait ends either
		// way, and then no such dialog may show.
		long answered = System.currentTimeMillis() + 2000;
		host.waitFor("the answer", () -> waitedDialog(left, R.id.customdialog_title) != null || System.currentTimeMillis() > answered);
		assertNull(waitedDialog(left, R.id.customdialog_title));

		tap(page.findViewById(R.id.setting_about));
		SettingAboutAndUpdateActivity about = (SettingAboutAndUpdateActivity) host.next();
		tap(about.findViewById(R.id.setting_about_update));
		Dialog offer = waitForDialog(about, R.id.customdialog_title);
		// The offer's title carries the version the server offers.
		assertEquals("版本升级(1.3.00)", text(offer.getWindow().getDecorView(), R.id.customdialog_title));
		tap(offer.findViewById(R.id.customdialog_ok));
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it found.
		host.waitFor("installer", () -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		// The started intent must carry the package installer type, and its file must not be
		// empty.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	// The latest version installed, and no proper answer from the server
	@Test
	public void manualUpdateSaysLatestOrNetworkError() {
		SettingAboutAndUpdateActivity about = openAbout();
		// Version 1 is offered so the installed version counts as the latest; the finally block
		// restores the old offer for the tests that follow.
		long latest = serverLatestVersion(1);
		try {
			tap(about.findViewById(R.id.setting_about_update));
			host.waitFor("latest", () -> "当前版本为最新版".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			serverLatestVersion(latest);
		}
		// Being the latest version must show a toast only, no offer dialog.
		assertNull(waitedDialog(about, R.id.customdialog_title));
		String center = GlobalEnv.FMCenterUrl;
		// Pointing the center URL at a path the server lacks makes the check fail, and the app
		// must show its error text.
		GlobalEnv.FMCenterUrl = AppHost.server() + "gone/";
		tap(about.findViewById(R.id.setting_about_update));
		host.waitFor("network error", () -> about.getString(R.string.error_error).equals(ShadowToast.getTextOfLatestToast()));
		GlobalEnv.FMCenterUrl = center;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void feedbackChecksFieldsThenSends() {
		View page = openSettings();
		tap(page.findViewById(R.id.setting_feedback));
		FeedBackActivity feedback = (FeedBackActivity) host.next();
		View send = feedback.findViewById(R.id.title_tx_right);
		((EditText) feedback.findViewById(R.id.feedback_text_edit)).setText("播放很流畅");
		// Contact is checked before content, so with text set and no contact the contact prompt
		// shows.
		tap(send);
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_contact_edit)).setText("me@mail.example");
		((EditText) feedback.findViewById(R.id.feedback_text_edit)).setText("  ");
		// Text of spaces only counts as empty content.
		tap(send);
		assertEquals("请填写您的建议或批评", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_text_edit)).setText("播放很流畅");
		// The server's feedback rows are read live, and the new row is expected at index before.
		List<Map<String, String>> rows = (List<Map<String, String>>) AppHost.serverData("feedback");
		int before = rows.size();
		tap(send);
		// Sending finishes the screen once the server answers.
		host.waitFor("sent", feedback::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> row = rows.get(before);
		assertEquals("播放很流畅", row.get("content"));
		assertEquals("me@mail.example", row.get("contact"));
	}

	// The "Me" page's points row opens the in-app browser
	@Test
	public void pointsRowOpensInAppBrowser() {
		shell = openMain();
		tap(shell.findViewById(R.id.slidingmenu_portrait));
		// The menu is given 400 ms before the points row is tapped.
		host.idleFor(400);
		tap(shell.findViewById(R.id.layout_user_integralinfo));
		WebViewActivity browser = (WebViewActivity) host.next();
		WebView web = (WebView) browser.findViewById(R.id.webview);
		String url = AppHost.server() + "web/help/rules.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The progress bar shows until onPageFinished, which the test calls by hand.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.webview_progressbar).getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, browser.findViewById(R.id.webview_progressbar).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.webview_refresh).getVisibility());
		tap(browser.findViewById(R.id.webview_share));
		// Share hands the same page URL to an outside viewer.
		assertEquals(url, viewed(browser));
	}

	// The forum's showcase shows once, and the post button's first tap shows its tip
	@Test
	public void forumShowsTipsOnce() {
		shell = openMain();
		tapChannelCell();
		Activity[] next = new Activity[1];
		// Waits until the tapped cell has started the next activity.
		host.waitFor("forum", () -> (next[0] = host.next()) != null);
		ChannelBBSFragmentActivity forum = (ChannelBBSFragmentActivity) next[0];
		// Gaining window focus is what brings up the showcase.
		forum.onWindowFocusChanged(true);
		ShowcaseView first = showcase(forum);
		assertNotNull(first);
		// The tip flag reads false once the showcase has been shown.
		assertFalse(Setting.getTips(ElvaVikBaseData.Tips_3, forum));
		// The layout pass gives the overlay a size before it is tapped.
		AppHost.layout(forum);
		tapOverlay(first);
		ShowcaseView second = showcase(forum);
		assertNotNull(second);
		tapOverlay(second);
		assertNull(showcase(forum));
		// A second focus change must not bring the showcase back.
		forum.onWindowFocusChanged(true);
		assertNull("shown once", showcase(forum));

		tap(forum.findViewById(R.id.channel_bbs_post));
		PopupWindow tip = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(tip.isShowing());
		// The tip flag reads false once the tip popup is shown.
		assertFalse(Setting.getTips(ElvaVikBaseData.Tips_pop_2, forum));
		tap(tip.getContentView().findViewById(R.id.tips_play_btn));
		assertFalse(tip.isShowing());
		tap(forum.findViewById(R.id.channel_bbs_post));
		// After the tip is dismissed, the same button opens a different popup, the post menu.
		assertTrue("the post menu", shadowOf(host.app).getLatestPopupWindow() != tip);
	}

	// ---- helpers ----

	private FragmentChangeActivity openMain() {
		host.launch(SplashActivity.class);
		// The splash screen needs 3000 ms of idle time before the shell is started.
		host.idleFor(3000);
		FragmentChangeActivity main = (FragmentChangeActivity) host.next();
		host.waitFor("guide", () -> content(main) instanceof GuideFragment);
		// At most ten swipes, each after a layout pass, until the guide is replaced.
		for (int i = 0; i < 10 && content(main) instanceof GuideFragment; i++) {
			AppHost.layout(main);
			host.swipeLeft(main);
		}
		host.waitFor("discover", () -> content(main) instanceof SelectFragment);
		// Each poll lays out first, because find skips views that are not visible.
		host.waitFor("discover items", () -> {
			AppHost.layout(main);
			return find(main.getWindow().getDecorView(), v -> v.getTag() instanceof FeatureClassifysItem) != null;
		});
		return main;
	}

	/** A channel cell of the Discover page's grid, tapped as a user taps it. */
	private void tapChannelCell() {
		// Only tagged items of type 1 inside an AdapterView count, so a cell of the grid is tapped
		// and not another tagged view.
		View cell = find(shell.getWindow().getDecorView(), v -> v.getTag() instanceof FeatureClassifysItem
				&& ((FeatureClassifysItem) v.getTag()).getFfiType() == 1 && v.getParent() instanceof AdapterView);
		tap(cell);
	}

	/** The settings page, through the menu. */
	private View openSettings() {
		shell = openMain();
		tap(shell.findViewById(R.id.title_btn_left));
		host.idleFor(400);
		tap(shell.findViewById(R.id.menu_setting));
		host.idleFor(400);
		// Only a visible SettingFragment counts; if none is found, an AssertionError is thrown.
		for (Fragment f : shell.getSupportFragmentManager().getFragments()) {
			if (f instanceof SettingFragment && f.isVisible()) return f.getView();
		}
		throw new AssertionError("no settings page");
	}

	private SettingAboutAndUpdateActivity openAbout() {
		tap(openSettings().findViewById(R.id.setting_about));
		return (SettingAboutAndUpdateActivity) host.next();
	}

	private Intent opened(View page, int row, Class<? extends Activity> screen) {
		tap(page.findViewById(row));
		// getNextStartedActivity takes the intent off the queue, so each call sees the next one.
		Intent i = shadowOf(shell).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The URL the activity handed to an outside browser. */
	private static String viewed(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	private Dialog waitForDialog(Activity owner, int viewId) {
		host.waitFor("dialog", () -> waitedDialog(owner, viewId) != null);
		return waitedDialog(owner, viewId);
	}

	/** A dialog of the activity on show, with the given view. */
	private static Dialog waitedDialog(Activity owner, int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == owner && d.findViewById(viewId) != null) return d;
		}
		return null;
	}

	/** Sets the newest version the server offers (update.versionNumber of its seed data); returns the one before. */
	private static long serverLatestVersion(long version) {
		try {
			// The seed object's update field is read through reflection. Its get and addProperty
			// replace versionNumber; for example, with 3 stored, passing 1 stores 1 and returns 3.
			Object seed = AppHost.serverData("seed");
			java.lang.reflect.Field f = seed.getClass().getDeclaredField("update");
			f.setAccessible(true);
			Object update = f.get(seed);
			Object before = update.getClass().getMethod("get", String.class).invoke(update, "versionNumber");
			update.getClass().getMethod("addProperty", String.class, Number.class).invoke(update, "versionNumber", version);
			return (Long) before.getClass().getMethod("getAsLong").invoke(before);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static ShowcaseView showcase(Activity a) {
		return (ShowcaseView) find(a.getWindow().getDecorView(), v -> v instanceof ShowcaseView);
	}

	private void tapOverlay(View overlay) {
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at (100, 100), 50 ms apart, make a tap; pump then runs what it posted.
		overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		host.pump();
	}

	private void tap(View v) {
		// host.tap must report that the tap was handled.
		assertTrue(host.tap(v));
	}

	/** The action of the last broadcast the app sent that starts with the prefix. */
	private String lastBroadcast(String prefix) {
		// The last matching action wins, and the result is null if nothing matched.
		String last = null;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			if (i.getAction() != null && i.getAction().startsWith(prefix)) last = i.getAction();
		}
		return last;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int drawableRes(View root, int id) {
		// The shadow gives the resource id the drawable was created from.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Fragment content(FragmentChangeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static View find(View v, Predicate<View> p) {
		// An invisible view hides its whole subtree; otherwise the search is depth-first and
		// returns the first match.
		if (v.getVisibility() != View.VISIBLE) return null;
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
