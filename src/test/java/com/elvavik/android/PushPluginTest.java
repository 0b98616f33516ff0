/*
 * Drives the app end to end through AppHost, checking push delivery, the message centre, the push
 * switch and the audio plugins. Tests reach a screen in one of two ways: through startApp (splash,
 * swipes through the guide, then the main screen), or by launching the plugin list directly. They
 * act through tap and click, which clear the double-tap guard and pump the host. Outcomes are
 * checked in the app's databases and settings, in Robolectric's shadowed Android services, and in
 * the test server's data, which is read by reflection. Helpers that take a FragmentChangeActivity
 * need the screen that startApp returned.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.activity.AlarmConfigActivity;
import com.elvavik.android.activity.AudioComopnentWeatherConfigActivity;
import com.elvavik.android.activity.AudioComponentsActivity;
import com.elvavik.android.activity.ChannelBBSTopisDetailActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.PushMsgActivity;
import com.elvavik.android.activity.SplashActivity;
import com.elvavik.android.activity.SubjectDiscussActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.MessageCenterDB;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.db.WeatherPlayRules;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.FolderManager;
import com.lansabex.android.sdk.core.usersystem.User;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Push and the audio plugins, run from the app's start or, for screens
 * nothing starts, from their manifest entries.
 */
@RunWith(AppHost.ProcessRunner.class)
public class PushPluginTest {

	/**
	 * Each test drives the app through this host. It supplies the application (app), starts
	 * activities (launch) and hands back the next one started (next), finds running services,
	 * passes results between activities, and advances time (pump, idleFor).
	 */
	final AppHost host = new AppHost();

	// ---- push registration and receipt ----

	@Test
	public void pushTokenIsTiedToUserAndPushedMessageIsShownCountedAndOpensMessageCentre() throws Exception {
		FragmentChangeActivity main = startApp();
		// The id is read once, so the wait below passes only if it is already non-empty here and
		// the app has stored the very same value.
		String token = PushAgent.getInstance(host.app).getRegistrationId();
		host.waitFor("token stored", () -> token.length() > 0 && token.equals(Setting.getPushToken(host.app)));
		User user = login("xiaoyu@radio.example", "secret2");
		// serverPushTokens maps each token to a user id. Long.valueOf boxes the id so equals
		// compares it against the map's Long, which is null while the token is untied.
		host.waitFor("token tied to the user on the server", () -> Long.valueOf(user.getUserId()).equals(serverPushTokens().get(token)));

		// The empty string is the message's url. The returned id is that of the message the server
		// store appended last.
		long id = serverPush(user.getUserId(), "小雨的推送", "新话题上线", "", 1, 0, 0, 0);
		UMessage msg = new UMessage();
		msg.builder_id = 1;
		msg.title = "小雨的推送";
		msg.text = "新话题上线";
		// The custom payload carries the server id and cb 2. The wait below expects the server's
		// record of this id to show cb equal to 2 after the handler has run.
		msg.custom = "{\"id\":" + id + ",\"cb\":2}";
		// The message is handed to the agent's handler directly, in place of a delivery from the
		// push service.
		PushAgent.getInstance(host.app).getMessageHandler().handleMessage(host.app, msg);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, so this message must be the only one posted so far.
		// builder_id 1 is paired with the custom notification layout checked next.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.notification_view, n.contentView.getLayoutId());
		host.waitFor("callback recorded on the server", () -> serverMessageField(id, "cb").equals(2));
		TextView badge = (TextView) main.findViewById(R.id.slidingmenu_push);
		// The badge shows the local unread count as plain text, e.g. 1 unread gives "1".
		host.waitFor("menu badge", () -> badge.getVisibility() == View.VISIBLE
				&& badge.getText().toString().equals("" + messages().getNum(user.getUserId(), false)));
		assertTrue(messages().getNum(user.getUserId(), false) > 0);

		// The same message goes to the click handler, which must open the message centre as the
		// next started activity.
		PushAgent.getInstance(host.app).getNotificationClickHandler().handleMessage(host.app, msg);
		Activity centre = host.next();
		assertTrue(String.valueOf(centre), centre instanceof PushMsgActivity);
		host.waitFor("message listed", () -> AppHost.texts(centre).contains("小雨的推送"));
	}

	@Test
	public void logoutUntiesTokenFromUser() throws Exception {
		FragmentChangeActivity main = startApp();
		String token = PushAgent.getInstance(host.app).getRegistrationId();
		User user = login("dj_lin@radio.example", "secret1");
		host.waitFor("token tied", () -> Long.valueOf(user.getUserId()).equals(serverPushTokens().get(token)));
		UserFagment me = me(main);
		// The logout control lives in the "Me" fragment's view, which is reached through the menu
		// portrait.
		tap(me.getView().findViewById(R.id.setting_loginout));
		host.waitFor("token untied on the server", () -> !serverPushTokens().containsKey(token));
		// The stored uid of a pending logout must return to -1L once the server has dropped the
		// token.
		host.waitFor("pending logout cleared", () -> Setting.getPushLoginoutUid(host.app) == -1L);
	}

	// ---- message centre ----

	@Test
	public void messageCentreListsMarksReadOpensUrlAndClears() throws Exception {
		FragmentChangeActivity main = startApp();
		User user = login("rocker@radio.example", "secret3");
		// The message carries this url, so tapping its row must start ACTION_VIEW with exactly
		// this data string.
		String url = AppHost.server() + "web/";
		serverPush(user.getUserId(), "系统通知一", "请查看", url, 1, 0, 0, 0);
		UserFagment me = me(main);
		tap(me.getView().findViewById(R.id.user_msg));
		PushMsgActivity centre = (PushMsgActivity) host.next();
		host.waitFor("messages listed", () -> AppHost.texts(centre).contains("系统通知一"));
		long tuid = user.getUserId();
		// The unread count is read from the local database after the list has loaded, so it
		// includes the message pushed above.
		int unread = messages().getNum(tuid, false);
		assertTrue(unread > 0);
		TextView badge = (TextView) main.findViewById(R.id.slidingmenu_push);
		host.waitFor("menu badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("" + unread));

		ListView list = (ListView) centre.findViewById(android.R.id.list);
		click(list, "系统通知一");
		Intent web = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(url, web.getDataString());
		// && binds tighter than ||. With 3 unread, the badge must read "2". With exactly 1 unread,
		// the badge may instead be hidden.
		host.waitFor("badge counts one less", () -> badge.getText().toString().equals("" + (unread - 1)) || unread == 1 && badge.getVisibility() == View.GONE);

		tap(centre.findViewById(R.id.title_btn_right));
		// The title bar's right button opens a popup. Its content view holds the read-all and
		// delete-all entries.
		tap(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pushmsg_read_all));
		assertEquals("已标记全部为已读", ShadowToast.getTextOfLatestToast());
		// getNum with false counts unread messages only. The one-argument form further down counts
		// every message.
		assertEquals(0, messages().getNum(tuid, false));
		host.waitFor("menu badge hidden", () -> badge.getVisibility() == View.GONE);

		tap(centre.findViewById(R.id.title_btn_right));
		tap(shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.pushmsg_delete_all));
		assertEquals("已清空所有消息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages().getNum(tuid));
		// After clearing, the centre swaps to its empty layout.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.layout_user_empty).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void messageRowsOpenTheirTopicOrSubjectAndReportAMissingTopic() throws Exception {
		FragmentChangeActivity main = startApp();
		User user = login("xiaoyu@radio.example", "secret2");
		long tid = 0;
		// Keeps the id of the last topic whose uid is this user and whose ci is 1. tid stays 0 if
		// none matches.
		for (Object t : ((Map<Long, Object>) AppHost.serverData("topics")).values())
			if ((Long) field(t, "uid") == user.getUserId() && (Integer) field(t, "ci") == 1) tid = (Long) field(t, "id");
		// Three messages differ in their mt, tid, cid and ts values. The third names an id the
		// test expects the server not to know.
		serverPush(user.getUserId(), "话题回复", "好听", "", 3, tid, 1, 0);
		serverPush(user.getUserId(), "主题通过", "老歌回忆", "", 5, 0, 5, 1);
		serverPush(user.getUserId(), "已删话题", "没了", "", 4, 987654321L, 1, 0);
		tap(me(main).getView().findViewById(R.id.user_msg));
		PushMsgActivity centre = (PushMsgActivity) host.next();
		host.waitFor("messages listed", () -> AppHost.texts(centre).contains("话题回复"));
		ListView list = (ListView) centre.findViewById(android.R.id.list);

		click(list, "话题回复");
		Intent[] topic = new Intent[1];
		// One-element array, because the lambda can't assign a local. The intent is captured at
		// the moment the condition first holds.
		host.waitFor("topic opened", () -> (topic[0] = shadowOf(centre).getNextStartedActivity()) != null);
		assertEquals(ChannelBBSTopisDetailActivity.class.getName(), topic[0].getComponent().getClassName());
		// The topic screen receives a ChannelTopicEntity under the "ChannelTopicEntityStr" extra,
		// and its id must equal tid.
		assertEquals(tid, ((ChannelTopicEntity) topic[0].getSerializableExtra("ChannelTopicEntityStr")).getCtId());

		click(list, "主题通过");
		Intent subject = shadowOf(centre).getNextStartedActivity();
		assertEquals(SubjectDiscussActivity.class.getName(), subject.getComponent().getClassName());
		// The channel id 5 matches the cid passed in the second serverPush.
		assertEquals(5, ((ChannelEntity) subject.getSerializableExtra("ChannelEntity")).getChannelId());

		// Reset so an older toast can't satisfy the wait for the error toast.
		ShadowToast.reset();
		click(list, "已删话题");
		host.waitFor("error toast", () -> "内容不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		// For a topic the server doesn't know, no activity is started; only the toast appears.
		assertNull(shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void messageCentreShowsEmptyWhenLoggedOutAndErrorWhenServerUnreachable() throws Exception {
		// No login here, so the centre shows its empty layout and empty text.
		FragmentChangeActivity main = startApp();
		tap(me(main).getView().findViewById(R.id.user_msg));
		PushMsgActivity centre = (PushMsgActivity) host.next();
		host.idleFor(100);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.layout_user_empty).getVisibility());
		assertTrue(AppHost.texts(centre).contains(centre.getString(R.string.user_msg_empty_tv)));
		// The first centre is finished before the second one is opened, and the second is taken
		// with host.next.
		centre.finish();

		login("rocker@radio.example", "secret3");
		// Loopback port 1 is set only after login, so login still reaches the real server. Only
		// the message fetch is sent to the unreachable address.
		GlobalEnv.FMPushUrl = "http://127.0.0.1:1/";
		// Empties the local store so no saved rows can be shown, and the centre's view depends on
		// the failed fetch.
		messages().cleanMessages();
		tap(me(main).getView().findViewById(R.id.user_msg));
		PushMsgActivity failed = (PushMsgActivity) host.next();
		host.waitFor("error view", () -> failed.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
		// The failed fetch shows both the error layout and the error_error toast.
		assertEquals(centre.getString(R.string.error_error), ShadowToast.getTextOfLatestToast());
	}

	// ---- push on/off ----

	@Test
	public void pushSwitchInSettingsStopsAndResumesPushes() throws Exception {
		FragmentChangeActivity main = startApp();
		// The switch is toggled only after registration has stored a token.
		host.waitFor("registered", () -> Setting.getPushToken(host.app).length() > 0);
		tap(main.findViewById(R.id.menu_setting));
		ImageView sw = (ImageView) main.findViewById(R.id.setting_push_msg_switch);
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

		// One tap on the row turns push off, so the setting starts on.
		tap(main.findViewById(R.id.layout_setting_push_msg));
		assertFalse(Setting.getPushSetting(host.app));
		assertEquals(R.drawable.btn_setting_off, shadowOf(sw.getDrawable()).getCreatedFromResId());
		deliver("关闭时的推送");
		// A push delivered while off must post no notification.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// Tapping the switch image itself also toggles the setting.
		tap(sw);
		assertTrue(Setting.getPushSetting(host.app));
		assertEquals(R.drawable.btn_setting_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
		deliver("打开后的推送");
		// Exactly one notification exists: the one delivered after switching on. The earlier push
		// was never posted.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	// ---- plugin list ----

	@Test
	public void pluginListLoadsAndItsSwitchesDownloadOrTurnOn() throws Exception {
		// Launched directly, without startApp, so no main screen exists in this test.
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		host.waitFor("plugins listed", () -> AppHost.texts(plugins).containsAll(List.of("整点报时", "新闻速递", "天气播报")));
		ListView list = (ListView) plugins.findViewById(android.R.id.list);

		TextView chime = (TextView) row(list, "整点报时").findViewById(R.id.item_switch);
		tap(chime);
		// The chime's switch reads 1 only after its pack has downloaded. Files land under
		// PLUGIN_FOLDER, in a folder named for plugin id 1.
		host.waitFor("chime pack downloaded and on", () -> PluginSwitchDB.getSwitch(host.app, 1) == 1);
		assertTrue(new File(GlobalEnv.PLUGIN_FOLDER + "1/voice1/07_00.mp3").exists());
		assertEquals(R.drawable.btn_setting_on, shadowOf(row(list, "整点报时").findViewById(R.id.item_switch).getBackground()).getCreatedFromResId());

		// The news plugin turns on at once, with no download wait.
		tap(row(list, "新闻速递").findViewById(R.id.item_switch));
		assertEquals(1, PluginSwitchDB.getSwitch(host.app, 2));
		// The order list is compared as a string: "21" while both plugins are on, and empty after
		// the second tap.
		assertEquals("21", PluginSwitchDB.getPluginOrderList());
		tap(row(list, "新闻速递").findViewById(R.id.item_switch));
		assertEquals(0, PluginSwitchDB.getSwitch(host.app, 2));
		assertEquals("", PluginSwitchDB.getPluginOrderList());

		tap(plugins.findViewById(R.id.aboutAudioCompBtn));
		// The about button starts an activity whose "url" extra is the bundled asset page, then
		// hides itself.
		assertEquals("file:///android_asset/about/audio_plugin.html", shadowOf(plugins).getNextStartedActivity().getStringExtra("url"));
		assertEquals(View.GONE, plugins.findViewById(R.id.aboutAudioCompBtn).getVisibility());

		// The pack's files are gone: the list, from its saved copy, turns the chime off.
		plugins.finish();
		// Deleting plugin 1's folder removes its pack.
		FolderManager.delFolder(GlobalEnv.PLUGIN_FOLDER + "1/");
		AudioComponentsActivity again = host.launch(AudioComponentsActivity.class);
		// Checked straight after launch, with no wait, so the relaunched list must switch the
		// chime off while it starts.
		assertEquals(0, PluginSwitchDB.getSwitch(host.app, 1));
		// The about button stays hidden on the new launch too.
		assertEquals(View.GONE, again.findViewById(R.id.aboutAudioCompBtn).getVisibility());
		host.waitFor("list", () -> AppHost.texts(again).contains("整点报时"));
		assertEquals(R.drawable.btn_setting_off, shadowOf(row((ListView) again.findViewById(android.R.id.list), "整点报时")
				.findViewById(R.id.item_switch).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pluginDownloadThatFailsLeavesTheSwitchOff() throws Exception {
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		host.waitFor("plugins listed", () -> AppHost.texts(plugins).contains("天气播报"));
		ListView list = (ListView) plugins.findViewById(android.R.id.list);
		// The seed's third plugin gets a publishTime one higher for the length of the tap. The
		// finally block restores it, so the seed is unchanged afterwards.
		Object weather = ((List<?>) field(AppHost.serverData("seed"), "plugins")).get(2);
		Field published = weather.getClass().getDeclaredField("publishTime");
		published.setAccessible(true);
		long was = (Long) published.get(weather);
		published.set(weather, was + 1);
		try {
			tap(row(list, "天气播报").findViewById(R.id.item_switch));
			host.waitFor("switched back off", () -> PluginSwitchDB.getSwitch(host.app, 3) == 0);
		} finally {
			published.set(weather, was);
		}
		assertEquals("内容不存在或已被删除", ShadowToast.getTextOfLatestToast());
		// The failed download leaves no config.xml in plugin 3's folder.
		assertFalse(new File(GlobalEnv.PLUGIN_FOLDER + "3/config.xml").exists());
	}

	// ---- hourly chime ----

	@Test
	public void chimeConfigDownloadsPackAndTestPlaysTheCurrentHour() throws Exception {
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		AlarmConfigActivity config = (AlarmConfigActivity) openConfig(plugins, "整点报时");
		TextView sw = (TextView) config.findViewById(R.id.switch_btn);
		// The button's text is 开启 while the chime is off, and turns to 关闭 once the pack is in
		// place.
		assertEquals("开启", sw.getText().toString());
		ListView packs = (ListView) config.findViewById(R.id.typeList);

		tap(sw);
		host.waitFor("pack downloaded", () -> "关闭".equals(sw.getText().toString()));
		assertEquals(1, PluginSwitchDB.getSwitch(host.app, 1));
		TTFMService service = host.service(TTFMService.class);
		// While the chime is on, a receiver for ACTION_TIME_TICK is registered. Turning it off
		// removes it again.
		assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());

		click(packs, "整点报时");
		// The expected clip name is the two-digit hour, e.g. hour 9 gives "09_00.mp3".
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		host.waitFor("test chime", () -> service.isFakePlaying());
		File clip = new File(TTFMService.getFakePlayPath());
		assertEquals(String.format("%02d_00.mp3", hour), clip.getName());
		assertTrue(clip.exists());

		tap(sw);
		assertEquals("开启", sw.getText().toString());
		assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
		ShadowToast.reset();
		click(packs, "整点报时");
		// With the chime off, a test play only shows the tips_plugins_notactive toast.
		assertEquals(config.getString(R.string.tips_plugins_notactive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onTheHourTheChimeSpeaksOverPlayingMusicWhichThenResumes() throws Exception {
		// Wi-Fi is set before startApp, so the app sees it from its start.
		wifi();
		FragmentChangeActivity main = startApp();
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		host.waitFor("plugins listed", () -> AppHost.texts(plugins).contains("整点报时"));
		tap(row((ListView) plugins.findViewById(android.R.id.list), "整点报时").findViewById(R.id.item_switch));
		host.waitFor("chime on", () -> PluginSwitchDB.getSwitch(host.app, 1) == 1);
		plugins.finish();
		playChannel(main, 1);

		TimeZone zone = TimeZone.getDefault();
		int hour;
		try {
			// The device clock reads a full hour when the system's minute tick comes.
			TimeZone.setDefault(new SimpleTimeZone((int) -(System.currentTimeMillis() % 3600000L), "chime"));
			// The hour is read under the shifted zone, before the zone is restored.
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			host.pump();
		} finally {
			// Restored in finally so later code sees the real zone, even if the broadcast throws.
			TimeZone.setDefault(zone);
		}
		TTFMService service = host.service(TTFMService.class);
		host.waitFor("chime", service::isFakePlaying);
		assertEquals(String.format("%02d_00.mp3", hour), new File(TTFMService.getFakePlayPath()).getName());
		// The main player is paused while the clip plays.
		assertFalse(TTFMServiceHelper.isMainPlaying());
		// 30 s of idle time lets the clip finish, after which the channel must play again.
		host.idleFor(30000);
		host.waitFor("music again", () -> !service.isFakePlaying() && TTFMServiceHelper.isMainPlaying());
	}

	// ---- weather cast ----

	@Test
	public void weatherConfigChoosesCityAndTestPlaysTheCast() throws Exception {
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		AudioComopnentWeatherConfigActivity config = (AudioComopnentWeatherConfigActivity) openConfig(plugins, "天气播报");
		TextView sw = (TextView) config.findViewById(R.id.switch_btn);
		tap(sw);
		host.waitFor("pack downloaded", () -> "关闭".equals(sw.getText().toString()));
		ListView packs = (ListView) config.findViewById(R.id.typeList);
		ShadowToast.reset();
		click(packs, "天气播报");
		// Without a city, a test play only shows plugin_weather_city_notselected.
		assertEquals(config.getString(R.string.plugin_weather_city_notselected), ShadowToast.getTextOfLatestToast());

		chooseCity(config, R.id.hot_city_beijing);
		assertEquals("北京", ((TextView) config.findViewById(R.id.weatherCity)).getText().toString());
		click(packs, "天气播报");
		TTFMService service = host.service(TTFMService.class);
		host.waitFor("weather cast", () -> service.isFakePlaying());
		// The cast clip's name carries the number the test expects for this hot city.
		assertEquals("city_101010100.mp3", new File(TTFMService.getFakePlayPath()).getName());
		assertTrue(new File(TTFMService.getFakePlayPath()).exists());
	}

	@Test
	public void weatherIsCastBeforeTheFirstChannelPlayOfTheDay() throws Exception {
		wifi();
		FragmentChangeActivity main = startApp();
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		Activity config = openConfig(plugins, "天气播报");
		TextView sw = (TextView) config.findViewById(R.id.switch_btn);
		tap(sw);
		host.waitFor("pack downloaded", () -> "关闭".equals(sw.getText().toString()));
		chooseCity(config, R.id.hot_city_shangehai);
		config.finish();
		// Passes the config screen's result back to the plugin list before the list is finished.
		host.returnResult(config, plugins);
		plugins.finish();
		host.pump();

		ShadowToast.reset();
		tap(openForum(main, 1).findViewById(R.id.channel_bbs_play));
		host.waitFor("cast", () -> TTFMServiceHelper.isFakePlaying());
		// The toast names the chosen city.
		assertEquals("正在为您播报 上海 天气信息", ShadowToast.getTextOfLatestToast());
		assertEquals("city_101020100.mp3", new File(TTFMService.getFakePlayPath()).getName());
		assertFalse(TTFMServiceHelper.isMainPlaying());
		// The stored last play time is what must keep the resume further down from casting again.
		assertNotNull(WeatherPlayRules.getWeatherLastPlayTime(host.app));
		// Up to 20 rounds of 30 s (10 minutes of idle time), stopping as soon as the main player
		// runs.
		for (int i = 0; i < 20 && !TTFMServiceHelper.isMainPlaying(); i++) host.idleFor(30000);
		host.waitFor("channel plays", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel().getChannelId() == 1);

		// Pause from the service helper, then resume from the play bar's toggle.
		TTFMServiceHelper.pause();
		host.pump();
		tap(main.findViewById(R.id.layout_play_toogle));
		host.waitFor("resumed without a second cast", TTFMServiceHelper::isMainPlaying);
		assertFalse(TTFMServiceHelper.isFakePlaying());
	}

	// ---- web plugin ----

	@Test
	public void webPluginConfigSwitchesThePluginForTheListAndPlayback() throws Exception {
		wifi();
		FragmentChangeActivity main = startApp();
		AudioComponentsActivity plugins = host.launch(AudioComponentsActivity.class);
		Activity config = openConfig(plugins, "新闻速递");
		TextView sw = (TextView) config.findViewById(R.id.switch_btn);
		tap(sw);
		assertEquals("关闭", sw.getText().toString());
		assertEquals(1, PluginSwitchDB.getSwitch(host.app, 2));
		config.finish();
		// The result goes back to the list, whose row must then show the switch on.
		host.returnResult(config, plugins);
		ListView list = (ListView) plugins.findViewById(android.R.id.list);
		assertEquals(R.drawable.btn_setting_on, shadowOf(row(list, "新闻速递").findViewById(R.id.item_switch).getBackground()).getCreatedFromResId());
		playChannel(main, 1);
		assertTrue("news among the songs", newsWithin(main, 6));

		config = openConfig(plugins, "新闻速递");
		tap((TextView) config.findViewById(R.id.switch_btn));
		assertEquals(0, PluginSwitchDB.getSwitch(host.app, 2));
		config.finish();
		host.returnResult(config, plugins);
		// With the plugin off, six skips must meet no news clip.
		assertFalse("no more news", newsWithin(main, 6));
	}

	/** Skips with the play bar's next, up to n times, until a news clip plays. */
	private boolean newsWithin(FragmentChangeActivity main, int n) {
		// Each round records the current song id, taps next, and waits for a different song before
		// checking its singer. So n rounds means at most n taps.
		for (int i = 0; i < n; i++) {
			long before = TTFMServiceHelper.getCurPlaySong().getMusicID();
			tap(main.findViewById(R.id.nextBtn));
			host.waitFor("next song", () -> TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurPlaySong().getMusicID() != before);
			if (TTFMServiceHelper.getCurPlaySong().getSinger().equals("新闻台")) return true;
		}
		return false;
	}

	// ---- helpers ----

	/** The launcher's path to the main screen, through the first-run guide. */
	FragmentChangeActivity startApp() {
		// The splash is given 3 s of idle time, after which the main screen is taken as the next
		// activity.
		host.launch(SplashActivity.class);
		host.idleFor(3000);
		FragmentChangeActivity main = (FragmentChangeActivity) host.next();
		host.waitFor("guide", () -> content(main) instanceof GuideFragment);
		// Lays out and swipes left, at most 10 times, stopping as soon as the content frame no
		// longer holds GuideFragment.
		for (int i = 0; i < 10 && content(main) instanceof GuideFragment; i++) {
			AppHost.layout(main);
			host.swipeLeft(main);
		}
		host.waitFor("discover", () -> AppHost.texts(main).contains("发现"));
		// Later helpers rely on TTFMServiceHelper, so the service must be bound first.
		host.waitFor("service bound", TTFMServiceHelper::isBound);
		return main;
	}

	static Fragment content(FragmentChangeActivity a) {
		// Null when nothing is in the content frame.
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Logs in as the login screen does: the server's answer becomes the app's user. */
	User login(String name, String password) throws Exception {
		// The raw login bytes are decoded as UTF-8 and parsed into UserResult. A failed login
		// stops the test before setUser.
		UserResult result = JSONUtils.fromJsonString(new String(HttpLogin.getInstance().login(name, password), "utf-8"), UserResult.class);
		assertTrue(result.isSuccess());
		ElvaVikApp.setUser(result.getData());
		host.pump();
		// Returns the app's current user after pumping, not result.getData itself.
		return ElvaVikApp.getCurrentUser();
	}

	/** The "Me" page, through the menu's portrait. */
	UserFagment me(FragmentChangeActivity main) {
		tap(main.findViewById(R.id.slidingmenu_portrait));
		// Takes the first UserFagment among the fragments. get throws NoSuchElementException if
		// there is none.
		return (UserFagment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof UserFagment).findFirst().get();
	}

	/** A tap, after the app's double-tap guard has let enough time pass. */
	void tap(View v) {
		// lastClickTime is set to 0 so the guard sees a long gap. performClick returns false when
		// the view has no click listener, which fails the assertion.
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		assertTrue(v.performClick());
		host.pump();
	}

	/** Discover's item of the channel opens its forum. */
	Activity openForum(FragmentChangeActivity main, int channelId) {
		View[] item = new View[1];
		// Each pass lays out again, then searches the whole window for a view tagged with a
		// FeatureClassifysItem whose ffiType is 1 and whose ffiCiId is the channel.
		host.waitFor("discover item of channel " + channelId, () -> {
			AppHost.layout(main);
			return (item[0] = find(main.getWindow().getDecorView(), v -> v.getTag() instanceof FeatureClassifysItem
					&& ((FeatureClassifysItem) v.getTag()).getFfiType() == 1 && ((FeatureClassifysItem) v.getTag()).getFfiCiId() == channelId)) != null;
		});
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		// The item's parent is taken as the adapter view, and it receives a full item click with
		// the item's own position and id.
		AdapterView<?> grid = (AdapterView<?>) item[0].getParent();
		int pos = grid.getPositionForView(item[0]);
		grid.performItemClick(item[0], pos, grid.getItemIdAtPosition(pos));
		Activity[] forum = new Activity[1];
		host.waitFor("forum", () -> (forum[0] = host.next()) != null);
		return forum[0];
	}

	/** The device is on Wi-Fi. */
	static void wifi() {
		Context app = RuntimeEnvironment.getApplication();
		// A connected Wi-Fi network with subtype 0, marked available.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		// Sticky, so receivers registered later still get the change.
		app.sendStickyBroadcast(change);
	}

	/** The channel's forum plays it; the music is on when this returns. */
	void playChannel(FragmentChangeActivity main, int channelId) {
		Activity forum = openForum(main, channelId);
		tap(forum.findViewById(R.id.channel_bbs_play));
		host.waitFor("music", TTFMServiceHelper::isMainPlaying);
		// One second of play before the forum closes.
		host.idleFor(1000);
		forum.finish();
		host.pump();
	}

	static View find(View v, Predicate<View> p) {
		// Depth-first and pre-order: the root is tested first. Returns the first match, or null.
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), p);
				if (r != null) return r;
			}
		}
		return null;
	}

	/** The plugin list's row opens its config screen. */
	Activity openConfig(AudioComponentsActivity plugins, String name) {
		// Waits until the row's text shows, then taps it. The config screen is the next started
		// activity.
		host.waitFor("plugins listed", () -> AppHost.texts(plugins).contains(name));
		click((ListView) plugins.findViewById(android.R.id.list), name);
		return host.next();
	}

	/** The weather config's city row, a hot city there, and the result back. */
	void chooseCity(Activity config, int hotCity) {
		tap(config.findViewById(R.id.weatherCity));
		Activity cities = host.next();
		// Tapping a hot city must finish the city screen. Its result is then handed back to the
		// config screen.
		tap(cities.findViewById(hotCity));
		assertTrue(cities.isFinishing());
		host.returnResult(cities, config);
	}

	/** A tap on the list row that shows the text. */
	void click(ListView list, String text) {
		View row = row(list, text);
		ReflectionHelpers.setStaticField(FastDoubleClick.class, "lastClickTime", 0L);
		// Position and id come from the list itself, as a real item tap would pass them.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.pump();
	}

	/** The push service hands the app a plain notification message. */
	void deliver(String title) {
		// No builder_id or custom payload is set, unlike the first test's message.
		UMessage msg = new UMessage();
		msg.title = title;
		msg.text = title;
		PushAgent.getInstance(host.app).getMessageHandler().handleMessage(host.app, msg);
		host.pump();
	}

	/** The list row that shows the text. */
	static View row(ListView list, String text) {
		// Lays out first so rows exist. Only visible child rows are searched, so a row scrolled
		// out of view yields the AssertionError.
		AppHost.layout((Activity) list.getContext());
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && hasText(v, text)) return v;
		}
		throw new AssertionError("no row " + text);
	}

	static boolean hasText(View v, String text) {
		// Exact text match, not a substring.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	MessageCenterDB messages() {
		return TTFMBaseDB.getMessageCenterDB(host.app);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses. A missing
		// field throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Long> serverPushTokens() {
		return (Map<String, Long>) AppHost.serverData("pushTokens");
	}

	/** The push server queues a message for the user, as its operators do; returns its id. */
	@SuppressWarnings("unchecked")
	static long serverPush(long tuid, String title, String content, String url, int mt, long tid, long cid, int ts) throws Exception {
		Object store = AppHost.serverStore();
		// The reflected signature must match the store's push parameters exactly, or
		// getDeclaredMethod throws.
		Method push = store.getClass().getDeclaredMethod("push", long.class, String.class, String.class, String.class, int.class, long.class, long.class, int.class);
		push.setAccessible(true);
		// Holding the store's monitor across the push and the read keeps another writer that locks
		// the same store from appending in between.
		synchronized (store) {
			push.invoke(store, tuid, title, content, url, mt, tid, cid, ts);
			List<Object> all = (List<Object>) field(store, "messages");
			return (Long) field(all.get(all.size() - 1), "id");
		}
	}

	@SuppressWarnings("unchecked")
	static Object serverMessageField(long id, String name) {
		try {
			// Linear scan of the server's messages. Returns null when no id matches.
			for (Object m : (List<Object>) AppHost.serverData("messages"))
				if (id == (Long) field(m, "id")) return field(m, name);
			return null;
		} catch (Exception e) {
			// Reflection failures are wrapped unchecked, so this can be called inside a waitFor
			// condition.
			throw new RuntimeException(e);
		}
	}
}
