/*
 * Drives the app through Robolectric from process start to the main shell. It covers start-up side
 * effects, the splash delay, the first-run guide, the sliding menu, the back key, exit, update
 * offers and the start statistic. Each test that needs the main screen goes through the same path:
 * splashToShell launches the splash and idles past its hold, then openMain swipes through the
 * guide until the discover page fills the content frame. The update tests find the offer dialog by
 * its title view, and they rerun the launch check with a backdated "last shown" time stored in
 * UpDataParamDB.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.db.UpDataParamDB;
import com.elvavik.android.entity.UpDateParam;
import com.elvavik.android.fragment.CollectFragment;
import com.elvavik.android.fragment.FavSongFragment;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.SelectFragment;
import com.elvavik.android.fragment.SettingFragment;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.updatedownload.UpDateControl;

import java.io.File;
import java.security.Permission;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, splash, guide, the main shell and its menu, exit, update checks, statistics. */
@RunWith(AppHost.ProcessRunner.class)
public class ShellTest {

	/**
	 * JUnit makes a new test instance for every test method, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();

	@Test
	public void appStartPreparesFoldersVersionAndServerData() {
		Context app = host.app;
		// Start-up must have created both cache folders before any test body runs.
		assertTrue(new File(GlobalEnv.CACHE_OBJECT_FOLDER).isDirectory());
		assertTrue(new File(GlobalEnv.LYRIC_FOLDER).isDirectory());
		// This is the default preferences file name (package name plus "_preferences"), where
		// start-up records version "1".
		assertEquals("1", app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getString("ver", null));
		assertTrue(ElvaVikApp.Application_First_Run);
		// The results are ORed over every broadcast sent, so the shortcut request may come in any
		// position in the list.
		boolean shortcut = false;
		for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		}
		assertTrue("shortcut", shortcut);
		// Both files are written off the main thread, so the test waits for them before reading
		// medal 1 from the saved list.
		host.waitFor("medal list and DSD saved", () -> new File(app.getFilesDir(), "_fmmedals").exists()
				&& new File(app.getFilesDir(), "_dsdservices").exists());
		assertNotNull(ElvaVikBaseData.getMedalInfo(1));
		// The center URL is built from the server base with "center/" appended.
		assertEquals(AppHost.server() + "center/", GlobalEnv.FMCenterUrl);
	}

	@Test
	public void splashHoldsThreeSecondsThenOpensShell() {
		SplashActivity splash = host.launch(SplashActivity.class);
		// While the splash shows, the back key is consumed (onKeyDown returns true), so it cannot
		// cut the splash short.
		assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Idling 2900 ms starts nothing, and 200 ms more does, so the hold ends after 2900 ms and
		// no later than 3100 ms.
		host.idleFor(2900);
		assertNull(shadowOf(host.app).peekNextStartedActivity());
		host.idleFor(200);
		assertTrue(splash.isFinishing());
		assertTrue(host.next() instanceof FragmentChangeActivity);
	}

	@Test
	public void firstRunGuideBlocksKeysThenStartsDiscover() {
		FragmentChangeActivity shell = splashToShell();
		host.waitFor("guide", () -> content(shell) instanceof GuideFragment);
		// The play bar stays hidden for as long as the guide is showing.
		assertEquals(View.GONE, shell.findViewById(R.id.play_bar).getVisibility());
		// During the guide, the shell's onKeyDown does not consume the back key.
		assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The shell is laid out before the swipe so the gesture lands on views that have a size.
		AppHost.layout(shell);
		host.swipeLeft(shell);
		// A single swipe only turns one guide page, so the guide must still fill the content
		// frame.
		assertTrue("a page left, still guiding", content(shell) instanceof GuideFragment);
		swipeThroughGuide(shell);
		assertEquals(View.VISIBLE, shell.findViewById(R.id.play_bar).getVisibility());
		assertEquals(View.VISIBLE, shell.findViewById(R.id.base_top_bar).getVisibility());
		assertTrue(AppHost.texts(shell).contains(shell.getString(R.string.top_title_discover)));
	}

	@Test
	public void menuSwitchesContentAndHighlightsItem() {
		FragmentChangeActivity shell = openMain();
		tap(shell.findViewById(R.id.title_btn_left));
		host.idleFor(400);
		assertTrue(shell.getSlidingMenu().isMenuShowing());
		AppHost.layout(shell);
		// Every menu item must have a height and end within 800 pixels from the top, so the whole
		// menu fits on the screen.
		for (int id : new int[] { R.id.menu_discover, R.id.menu_sub, R.id.menu_collection, R.id.menu_setting, R.id.menu_exit }) {
			View item = shell.findViewById(id);
			assertTrue(item + " on screen", item.getHeight() > 0 && AppHost.top(item) + item.getHeight() <= 800);
		}
		// Each pair holds a menu item id and the mCurrent_ID value the shell must record after
		// that item is tapped. The order ends on discover, so the check after the loop sees the
		// discover tab words.
		int[][] items = { { R.id.menu_sub, 2 }, { R.id.menu_collection, 4 }, { R.id.menu_setting, 3 }, { R.id.menu_discover, 1 } };
		Class<?>[] pages = { CollectFragment.class, FavSongFragment.class, SettingFragment.class, SelectFragment.class };
		for (int i = 0; i < items.length; i++) {
			// A tap on an item closes the menu, so it is reopened before each item.
			shell.getSlidingMenu().showMenu();
			host.idleFor(400);
			tap(shell.findViewById(items[i][0]));
			host.idleFor(400);
			assertTrue(pages[i] + " " + shown(shell), pages[i].isInstance(shown(shell)));
			// The page's own view must not show a second top bar; only the shell's bar may be
			// visible.
			assertNull("only the shell's title bar", FavouritesTest.shown(shown(shell).getView(), R.id.base_top_bar));
			assertEquals(items[i][1], FragmentChangeActivity.mCurrent_ID);
			assertEquals(View.VISIBLE, shell.findViewById(items[i][0]).findViewById(R.id.menu_list_select).getVisibility());
			assertFalse(shell.getSlidingMenu().isMenuShowing());
			// Only the first item (the subscribe page) gets its tab words checked inside the loop.
			if (i == 0) assertEquals("订阅/下载", tabWords(shell));
		}
		assertEquals("精选/分类", tabWords(shell));
		// The portrait in the menu header opens the user page, not a menu item.
		tap(shell.findViewById(R.id.slidingmenu_portrait));
		host.idleFor(400);
		assertTrue(shown(shell) instanceof UserFagment);
	}

	// The mini play bar without a song, and the two-step back key
	@Test
	public void playBarWithoutSongAndDoubleBack() {
		FragmentChangeActivity shell = openMain();
		// With no song chosen, tapping the play bar only shows a toast and starts no activity.
		tap(shell.findViewById(R.id.play_bar));
		assertEquals(shell.getString(R.string.tips_choose_one_channel_please), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shell).getNextStartedActivity());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a hint toast. The second one moves the task to the back,
		// and the shell does not finish.
		assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(shell.getString(R.string.app_toback), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(shell).isTaskMovedToBack());
		assertTrue(shell.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(shadowOf(shell).isTaskMovedToBack());
		assertFalse(shell.isFinishing());
	}

	@Test
	public void menuExitFinishesShell() {
		FragmentChangeActivity shell = openMain();
		tap(shell.findViewById(R.id.menu_exit));
		assertTrue(shell.isFinishing());
	}

	@Test
	public void notificationExitClosesEverythingAndExits() {
		FragmentChangeActivity shell = openMain();
		SecurityManager before = System.getSecurityManager();
		// Starts at -1, so a value of 0 afterwards proves System.exit(0) was called.
		int[] status = { -1 };
		// This manager allows every permission but turns System.exit into a SecurityException,
		// which records the code and keeps the test JVM alive.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			host.app.sendBroadcast(new Intent("com.ttfm.action.player.exit"));
			host.pump();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		assertTrue(shell.isFinishing());
	}

	@Test
	public void launchUpdateOffersNewVersionAndInstallsDownload() {
		FragmentChangeActivity shell = openMain();
		Dialog dialog = updateDialog();
		// The dialog title carries the offered version, 1.3.00.
		assertEquals("版本升级(1.3.00)", ((TextView) dialog.findViewById(R.id.customdialog_title)).getText().toString());
		tap(dialog.findViewById(R.id.customdialog_ok));
		assertFalse(dialog.isShowing());
		Intent[] install = new Intent[1];
		// The install prompt appears only after the download has finished in the background, so
		// the test waits for the started activity.
		host.waitFor("install prompt", () -> (install[0] = shadowOf(shell).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The downloaded file is named after version number 1300 and must not be empty.
		assertTrue(apk.getName().endsWith("1300.apk") && apk.length() > 0);
	}

	// The same version is offered again only once the server's alert interval (3 days) has passed
	@Test
	public void updateOfferWaitsForAlertInterval() {
		FragmentChangeActivity shell = openMain();
		tap(updateDialog().findViewById(R.id.customdialog_cancle));
		// Cancelling still stores the offered version number, 1300, which the later checks compare
		// against.
		assertEquals(1300, UpDataParamDB.get(shell).getVersionNumber());
		// One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
		long day = 24 * 3600 * 1000L;
		checkUpdateSeenAt(shell, System.currentTimeMillis());
		assertNull("offered again the same day", updateDialogShown());
		checkUpdateSeenAt(shell, System.currentTimeMillis() - 2 * day);
		assertNull("offered again within 3 days", updateDialogShown());
		// A backdate of exactly three days reaches the interval, so the offer is shown again.
		checkUpdateSeenAt(shell, System.currentTimeMillis() - 3 * day);
		assertNotNull(updateDialogShown());
		// Showing the offer again resets the stored time to now, so it falls within the last day.
		assertTrue(UpDataParamDB.get(shell).getUptime() > System.currentTimeMillis() - day);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void startIsCountedOnStatisticServer() {
		Map<String, Long> stats = (Map<String, Long>) AppHost.serverData("statistics");
		// getOrDefault treats a counter the server has never seen as 0.
		long before = stats.getOrDefault("kv:1", 0L);
		openMain();
		host.waitFor("statistic posted", () -> stats.getOrDefault("kv:1", 0L) > before);
	}

	// ---- helpers ----

	private FragmentChangeActivity splashToShell() {
		host.launch(SplashActivity.class);
		// 3000 ms matches the splash hold measured in splashToShell's own test.
		host.idleFor(3000);
		return (FragmentChangeActivity) host.next();
	}

	private FragmentChangeActivity openMain() {
		FragmentChangeActivity shell = splashToShell();
		host.waitFor("guide", () -> content(shell) instanceof GuideFragment);
		swipeThroughGuide(shell);
		return shell;
	}

	private void swipeThroughGuide(FragmentChangeActivity shell) {
		// The loop stops at 10 swipes or as soon as the guide leaves the frame, whichever comes
		// first. The wait afterwards fails if discover never appears.
		for (int i = 0; i < 10 && content(shell) instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		host.waitFor("discover", () -> content(shell) instanceof SelectFragment);
	}

	/** The launch check (UpDateControl.upDateGet(1)) run again, the offer last shown at the given time. */
	private void checkUpdateSeenAt(FragmentChangeActivity shell, long shownAt) {
		// The time the offer was last shown is backdated in the stored record before the check
		// runs.
		UpDateParam seen = UpDataParamDB.get(shell);
		seen.setUptime(shownAt);
		UpDataParamDB.save(shell, seen);
		// The count of "updateget" log entries is taken before the call, so only an answer from
		// this run ends the wait.
		int answers = ShadowLog.getLogsForTag("updateget").size();
		new UpDateControl(shell).upDateGet(1);
		// The wait also requires that no thread is still inside UpDateControl, so the check's
		// background work has finished. Then pump runs whatever it posted to the main thread.
		host.waitFor("update check", () -> ShadowLog.getLogsForTag("updateget").size() > answers && !running(UpDateControl.class));
		host.pump();
	}

	private static boolean running(Class<?> cls) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				// The prefix match also catches nested and anonymous classes such as
				// UpDateControl$1.
				if (e.getClassName().startsWith(cls.getName())) return true;
			}
		}
		return false;
	}

	private Dialog updateDialog() {
		host.waitFor("update dialog", () -> updateDialogShown() != null);
		return updateDialogShown();
	}

	private static Dialog updateDialogShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The update offer is the first showing dialog that has the custom title view. The
			// method returns null when there is none.
			if (d.isShowing() && d.findViewById(R.id.customdialog_title) != null) return d;
		}
		return null;
	}

	private void tap(View v) {
		// host.tap must report that the view handled the tap.
		assertTrue(host.tap(v));
	}

	/** The words on the shown top bar's two tab buttons. */
	private static String tabWords(FragmentChangeActivity a) {
		return ((TextView) FavouritesTest.shown(a, R.id.btn_top_left)).getText() + "/" + ((TextView) FavouritesTest.shown(a, R.id.btn_top_right)).getText();
	}

	private static Fragment content(FragmentChangeActivity a) {
		// This is whatever fragment the manager holds for the content frame, whether or not it is
		// visible.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The content fragment on show. */
	private static Fragment shown(FragmentChangeActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Unlike content, this skips fragments in the frame that are not visible. It returns
			// null if none is.
			if (f != null && f.isVisible() && f.getId() == R.id.content_frame) return f;
		}
		return null;
	}
}
