/*
 * Robolectric tests that drive the account screens end to end. Each test launches or reaches an
 * activity through AppHost, types into fields, taps buttons, and then checks the toast, the static
 * ElvaVikApp user, the Setting values and the views. The static helpers chain together: start
 * reaches the main shell past the guide pages, me opens the user page, and login walks from the
 * hub to the login screen and hands the result back to the hub. Outcomes that arrive later are
 * awaited with waitFor, while ones set during the tap are asserted at once.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.BaseActivityEx;
import com.elvavik.android.activity.FindPasswordActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.LoginActivity;
import com.elvavik.android.activity.RegisterActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.db.UserDB;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.FastDoubleClick;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Account jobs from the app's start: the login hub, account login, third-party login, register,
 * find password and logout.
 */
@RunWith(AppHost.ProcessRunner.class)
public class AccountTest {

	/**
	 * A new host for each test instance. The helpers are static and take it as an argument.
	 */
	final AppHost host = new AppHost();

	/** Splash, first-run guide, then the main shell. */
	static FragmentChangeActivity start(AppHost host) {
		host.launch(SplashActivity.class);
		// Lets 3000 ms of idle time pass before the shell activity is taken from host.next.
		host.idleFor(3000);
		FragmentChangeActivity shell = (FragmentChangeActivity) host.next();
		host.waitFor("content", () -> content(shell) != null);
		// Swipes past guide pages until the content is no longer a GuideFragment. The limit of 10
		// ends the loop even if a swipe does not advance.
		for (int i = 0; i < 10 && content(shell) instanceof GuideFragment; i++) {
			AppHost.layout(shell);
			host.swipeLeft(shell);
		}
		return shell;
	}

	static Fragment content(FragmentChangeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The "Me" page, through the menu's portrait. */
	static UserFagment me(AppHost host, FragmentChangeActivity shell) {
		shell.findViewById(R.id.slidingmenu_portrait).performClick();
		host.pump();
		// get fails the test if no UserFagment was added.
		return (UserFagment) shell.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserFagment).findFirst().get();
	}

	/** A tap, after the app's double-tap guard has let enough time pass. */
	static void tap(AppHost host, View v) {
		afterPause();
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here.
		assertTrue(v.performClick());
		// The pump runs the work the click posted before the caller's next check.
		host.pump();
	}

	/** The time a user takes between two taps, for the app's double-tap guard. */
	static void afterPause() {
		// With lastClickTime at 0, the next click looks long after the previous one. The field
		// name must match the private static field in FastDoubleClick.
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
	}

	/** Signs in from the "Me" page through the login hub and the account login screen. */
	static void login(AppHost host, UserFagment me, String email, String password) {
		tap(host, me.getView().findViewById(R.id.user_login));
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(host, hub.findViewById(R.id.userloginmain_login));
		LoginActivity login = (LoginActivity) host.next();
		type(login, R.id.login_user_name, email);
		type(login, R.id.login_user_password, password);
		tap(host, login.findViewById(R.id.title_tx_right));
		// The login screen finishes itself on success, so the wait ends once the sign-in has gone
		// through.
		host.waitFor("login", () -> login.isFinishing());
		// Delivers the login screen's result to the hub, which then reacts to it.
		host.returnResult(login, hub);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitToast(AppHost host, String text) {
		try {
			host.waitFor("toast " + text, () -> text.equals(toast()));
		} catch (AssertionError e) {
			// Adds the latest toast to the failure message, which tells what the screen showed
			// instead.
			throw new AssertionError(e.getMessage() + ", toast was " + toast());
		}
	}

	static String toast() {
		// Only the latest toast is seen. An earlier toast replaced by a later one cannot be
		// checked.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginHubAccountLogin() {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		tap(host, me.getView().findViewById(R.id.user_login));
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(host, hub.findViewById(R.id.userloginmain_login));
		LoginActivity login = (LoginActivity) host.next();
		type(login, R.id.login_user_name, "dj_lin@radio.example");
		type(login, R.id.login_user_password, "wrong");
		tap(host, login.findViewById(R.id.title_tx_right));
		waitToast(host, "用户名或密码错误");
		// A failed attempt leaves no signed-in user.
		assertNull(ElvaVikApp.mUser);

		// Only the password is retyped, and the name from the failed attempt stays.
		type(login, R.id.login_user_password, "secret1");
		tap(host, login.findViewById(R.id.title_tx_right));
		host.waitFor("login", () -> login.isFinishing());
		// Read after the screen finishes, so the success toast must be shown before finishing.
		assertEquals("登录成功", toast());
		host.returnResult(login, hub);
		assertTrue(hub.isFinishing());
		assertEquals(10001, ElvaVikApp.getLoginUserId());
		// The name and password are both kept in Setting after login.
		assertEquals("dj_lin@radio.example", Setting.getTTFMUserName(host.app));
		assertEquals("secret1", Setting.getTTFMUSERPwd(host.app));
		// The menu nickname updates after the hub has closed, so it is awaited. The user page is
		// checked once it shows.
		host.waitFor("menu nickname", () -> "主播林".equals(((TextView) shell.findViewById(R.id.slidingmenu_nickname)).getText().toString()));
		assertEquals("主播林", ((TextView) me.getView().findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void accountLoginChecksItsFields() {
		LoginActivity login = host.launch(LoginActivity.class);
		type(login, R.id.login_user_name, "dj_lin");
		type(login, R.id.login_user_password, "secret1");
		tap(host, login.findViewById(R.id.title_tx_right));
		// The name without '@' is rejected at once by the screen, before any request.
		assertEquals("请输入正确的邮箱地址", toast());
		type(login, R.id.login_user_name, "dj_lin@radio.example");
		type(login, R.id.login_user_password, "");
		tap(host, login.findViewById(R.id.title_tx_right));
		assertEquals("请输入密码", toast());
		type(login, R.id.login_user_name, "nobody@radio.example");
		type(login, R.id.login_user_password, "secret1");
		tap(host, login.findViewById(R.id.title_tx_right));
		// Rejection of an unknown user arrives later, so it is awaited.
		waitToast(host, "用户不存在");
		// Nothing answers on port 1 of the loopback address, so the request fails and the generic
		// error toast must appear.
		GlobalEnv.FMUserUrl = "http://127.0.0.1:1/user";
		tap(host, login.findViewById(R.id.title_tx_right));
		waitToast(host, "出错了，请稍后重试");
		// The screen stays open after every kind of error.
		assertTrue(!login.isFinishing());
	}

	@Test
	public void hubHandsTheSignInBackToWhatAskedForIt() {
		List<String> heard = new ArrayList<>();
		// Records the action of each broadcast matching "bbs_posttext".
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction());
			}
		}, new IntentFilter("bbs_posttext"));
		// The hub is launched directly, with the action that asked for the sign-in.
		UserLoginMain hub = host.launch(UserLoginMain.class, new Intent(host.app, UserLoginMain.class).setAction("bbs_posttext"));
		tap(host, hub.findViewById(R.id.userloginmain_login));
		LoginActivity login = (LoginActivity) host.next();
		type(login, R.id.login_user_name, "rocker@radio.example");
		type(login, R.id.login_user_password, "secret3");
		tap(host, login.findViewById(R.id.title_tx_right));
		host.waitFor("login", () -> login.isFinishing());
		host.returnResult(login, hub);
		assertTrue(hub.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		// The hub broadcasts its launch action exactly once after the sign-in.
		assertEquals(List.of("bbs_posttext"), heard);
	}

	@Test
	public void thirdPartyLoginWeiboThenQq() {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		tap(host, me.getView().findViewById(R.id.user_login));
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(host, hub.findViewById(R.id.userloginmain_sinawblogin));
		// A third-party login finishes the hub without going through the login screen.
		host.waitFor("weibo login", () -> hub.isFinishing());
		assertEquals("登录成功", toast());
		assertEquals("sina", ElvaVikApp.mUser.getVia());
		long sinaId = ElvaVikApp.getLoginUserId();
		// The menu shows the provider prefix followed by the new user id.
		host.waitFor("menu nickname", () -> ("sina用户" + sinaId).equals(((TextView) shell.findViewById(R.id.slidingmenu_nickname)).getText().toString()));

		// Logging out and signing in through the other provider must give a different user id.
		tap(host, me.getView().findViewById(R.id.setting_loginout));
		tap(host, me.getView().findViewById(R.id.user_login));
		UserLoginMain hub2 = (UserLoginMain) host.next();
		tap(host, hub2.findViewById(R.id.userloginmain_qqlogin));
		host.waitFor("qq login", () -> hub2.isFinishing());
		assertEquals("qq", ElvaVikApp.mUser.getVia());
		assertTrue(ElvaVikApp.getLoginUserId() != sinaId);
	}

	@Test
	public void registerWithAvatar() throws Exception {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		tap(host, me.getView().findViewById(R.id.user_login));
		UserLoginMain hub = (UserLoginMain) host.next();
		tap(host, hub.findViewById(R.id.userloginmain_register));
		RegisterActivity reg = (RegisterActivity) host.next();
		// nanoTime makes the email new on each run, so it is not refused as already registered.
		String email = "new" + System.nanoTime() + "@radio.example";
		type(reg, R.id.register_user_name, email);
		// The remainder keeps the nickname suffix to at most five digits.
		type(reg, R.id.register_user_nickname, "新听众" + System.nanoTime() % 100000);
		type(reg, R.id.register_user_password, "pass4");
		pickAvatar(host, reg, reg.findViewById(R.id.register_user_portrait));
		tap(host, reg.findViewById(R.id.title_tx_right));
		host.waitFor("register", () -> reg.isFinishing());
		assertEquals("注册成功", toast());
		host.returnResult(reg, hub);
		assertTrue(hub.isFinishing());
		// The avatar upload completes after registration, so its URL path is awaited.
		host.waitFor("avatar upload", () -> ElvaVikApp.mUser.getAvatarUrl().contains("/files/up/avatar_"));
		assertEquals(email, Setting.getTTFMUserName(host.app));
	}

	/** Taps the portrait, picks a photo from the gallery and lets the crop screen hand it back, as those apps would. */
	static void pickAvatar(AppHost host, Activity a, View portrait) throws Exception {
		tap(host, portrait);
		tap(host, ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo));
		File photo = new File(a.getCacheDir(), "gallery.png");
		// Writes a real 200×200 PNG, so the returned gallery URI points to a readable file.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick intent as a gallery would, with the file URI.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		host.pump();
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseActivityEx.ACTION_CROP_IMAGE, crop.getAction());
		// The screen then starts a crop, which is answered with the same file under
		// CROP_IMAGE_URI.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(BaseActivityEx.CROP_IMAGE_URI, Uri.fromFile(photo)));
		host.pump();
	}

	@Test
	public void registerRejectsBadOrTakenFields() {
		RegisterActivity reg = host.launch(RegisterActivity.class);
		type(reg, R.id.register_user_name, "someone@radio.example");
		type(reg, R.id.register_user_password, "pass4");
		tap(host, reg.findViewById(R.id.title_tx_right));
		// With the nickname still empty, the form counts as incomplete.
		assertEquals("请填写完整信息", toast());
		type(reg, R.id.register_user_nickname, "abc");
		tap(host, reg.findViewById(R.id.title_tx_right));
		// "abc" fails the nickname format check at once. The taken nickname after it is only known
		// once the server answers.
		assertEquals("昵称格式不正确", toast());
		type(reg, R.id.register_user_nickname, "摇滚老王");
		tap(host, reg.findViewById(R.id.title_tx_right));
		waitToast(host, "昵称已被使用");
		type(reg, R.id.register_user_name, "xiaoyu@radio.example");
		type(reg, R.id.register_user_nickname, "另一个名字");
		tap(host, reg.findViewById(R.id.title_tx_right));
		// A new nickname with an existing email gets a different rejection.
		waitToast(host, "该邮箱已被注册");
		assertNull(ElvaVikApp.mUser);
	}

	@Test
	public void findPasswordFromItsManifestEntry() {
		FindPasswordActivity find = host.launch(FindPasswordActivity.class);
		// Launched directly, the screen still shows its submit button.
		assertEquals(View.VISIBLE, find.findViewById(R.id.title_btn_right).getVisibility());
		type(find, R.id.user_name_edi, "nobody");
		tap(host, find.findViewById(R.id.title_btn_right));
		assertEquals("请输入正确的邮箱地址", toast());
		type(find, R.id.user_name_edi, "nobody@radio.example");
		tap(host, find.findViewById(R.id.title_btn_right));
		waitToast(host, "用户不存在");
		type(find, R.id.user_name_edi, "xiaoyu@radio.example");
		tap(host, find.findViewById(R.id.title_btn_right));
		host.waitFor("mail sent", () -> find.isFinishing());
		// The toast text is the failure message, and it must name the address the mail went to.
		assertTrue(toast(), toast().contains("xiaoyu@radio.example"));
	}

	@Test
	public void logout() {
		FragmentChangeActivity shell = start(host);
		UserFagment me = me(host, shell);
		login(host, me, "xiaoyu@radio.example", "secret2");
		host.waitFor("logout button", () -> me.getView().findViewById(R.id.setting_loginout).getVisibility() == View.VISIBLE);
		Map<?, ?> pushUsers = (Map<?, ?>) AppHost.serverData("pushTokens");
		// Waits until the push registration id is bound to user 10002 on the server side.
		host.waitFor("push bound to the user", () -> Long.valueOf(10002).equals(pushUsers.get(ElvaVikBaseData.mRegistrationId)));

		tap(host, me.getView().findViewById(R.id.setting_loginout));
		assertEquals("已退出登录", toast());
		assertNull(ElvaVikApp.mUser);
		// Logout clears the stored user and the saved password, but the name is kept.
		assertNull(UserDB.get(host.app));
		assertEquals("", Setting.getTTFMUSERPwd(host.app));
		// The push binding is removed after logout, so it is awaited.
		host.waitFor("push unbound", () -> !pushUsers.containsKey(ElvaVikBaseData.mRegistrationId));
		host.waitFor("menu nickname cleared", () -> ((TextView) shell.findViewById(R.id.slidingmenu_nickname)).getText().toString().trim().isEmpty());
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.user_login).getVisibility());
		assertEquals(View.GONE, me.getView().findViewById(R.id.setting_loginout).getVisibility());
		tap(host, me.getView().findViewById(R.id.user_login));
		tap(host, host.next().findViewById(R.id.userloginmain_login));
		// The login screen opened after logout is prefilled with the kept name.
		assertEquals("xiaoyu@radio.example", ((EditText) host.next().findViewById(R.id.login_user_name)).getText().toString());
	}
}
