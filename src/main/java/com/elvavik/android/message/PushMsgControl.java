/*
 * Keeps one app-wide badge state for the message center. getInstance builds the object on the
 * application context and registers a broadcast receiver. The receiver sends push_load to
 * getPushMsg and any other registered action to getUnReadMsg. Both methods run in a task passed to
 * ElvaVikApp.runTask and finish in countMessages. countMessages reads counts from MessageCenterDB
 * and posts the new state and the outgoing broadcast to the main thread.
 */
package com.elvavik.android.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.MessageCenterDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.http.HttpFMPushGet;
import com.elvavik.android.utils.TTFMUtils;
import com.lansabex.android.sdk.lib.util.JSONUtils;

/**
 * 消息中心计数：从推送服务器取回登录用户的新消息存入 MessageCenterDB，统计后通知界面。
 * 有未读消息时状态为 1，计数为未读条数，并发送 push_unreadcount；否则状态为 0，计数为消息总条数，
 * 并发送 push_showallcount。收到新推送(push_load)时重新获取，消息被读或删除(push_localrefresh)时重新统计。
 */
public class PushMsgControl {
	public static final String ACTION_PUSH_LOAD = "com.ttfm.android.push_load";
	public static final String ACTION_PUSH_LOCALREFRESH = "com.ttfm.android.push_localrefresh";
	public static final String ACTION_PUSH_UNREADCOUNT = "com.ttfm.android.push_unreadcount";
	public static final String ACTION_PUSH_SHOWALLCOUNT = "com.ttfm.android.push_showallcount";

	/**
	 * Created and read only inside the synchronized getInstance.
	 */
	private static PushMsgControl instance;

	private Context context;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread counts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean registered = false;
	/**
	 * Stays 0 with count "0" until the first count finishes.
	 */
	private int pushMsgState = 0;
	private String unReadCount = "0";

	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_PUSH_LOAD.equals(intent.getAction())) {
				getPushMsg();
			} else {
				// Only push_load and push_localrefresh are registered, so this branch handles
				// push_localrefresh.
				getUnReadMsg();
			}
		}
	};

	private PushMsgControl(Context context) {
		// Only the application context is kept, so the singleton holds no reference to an
		// Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The one instance of the app; it listens for push broadcasts until onDestroy.
	 */
	public static synchronized PushMsgControl getInstance(Context context) {
		if (instance == null) {
			instance = new PushMsgControl(context);
		}
		// register runs on every call, so getInstance after onDestroy listens again; the
		// registered flag prevents registering twice.
		instance.register();
		return instance;
	}

	private synchronized void register() {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_PUSH_LOAD);
			filter.addAction(ACTION_PUSH_LOCALREFRESH);
			context.registerReceiver(pushReceiver, filter);
			registered = true;
		}
	}

	/**
	 * 获取服务器新消息，存储后刷新计数。未登录时不请求。
	 */
	public void getPushMsg() {
		if (!ElvaVikApp.IsUserLogin()) {
			return;
		}
		// The user id is read before the task starts, so the fetch and the count use the user
		// logged in at call time.
		final long tuid = TTFMUtils.getLoginUserId();
		ElvaVikApp.runTask(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpFMPushGet.getInstance().get(tuid);
					if (data != null) {
						PushMsgListResult result = JSONUtils.gsonInstance()
								.fromJson(new String(data, "UTF-8"), PushMsgListResult.class);
						if (result != null && result.isSuccess()) {
							// Messages are stored only for a parsed, successful reply; a failed or
							// unreadable reply leaves the database unchanged.
							TTFMBaseDB.getMessageCenterDB(context).addAll(tuid, result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The count runs even when the fetch threw, so the badge still reflects the
				// messages already stored.
				countMessages(tuid);
			}
		});
	}

	/**
	 * 统计本地消息，刷新计数
	 */
	public void getUnReadMsg() {
		// No login check here; the count uses whatever id getLoginUserId returns.
		final long tuid = TTFMUtils.getLoginUserId();
		ElvaVikApp.runTask(new Runnable() {
			@Override
			public void run() {
				countMessages(tuid);
			}
		});
	}

	private void countMessages(long tuid) {
		MessageCenterDB db = TTFMBaseDB.getMessageCenterDB(context);
		final int unRead = db.getNum(tuid, false);
		final int all = db.getNum(tuid);
		// The state and count change on the main thread, where the screens read them.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pushMsgState = unRead > 0 ? 1 : 0;
				// Example: 3 unread of 10 gives state 1, count "3" and push_unreadcount. 0 unread
				// of 10 gives state 0, count "10" and push_showallcount.
				unReadCount = String.valueOf(unRead > 0 ? unRead : all);
				context.sendBroadcast(new Intent(pushMsgState == 1 ? ACTION_PUSH_UNREADCOUNT : ACTION_PUSH_SHOWALLCOUNT));
			}
		});
	}

	/**
	 * 1：有未读消息
	 */
	public int getPushMsgState() {
		return pushMsgState;
	}

	public String getUnReadCount() {
		return unReadCount;
	}

	/**
	 * Stops listening; getInstance starts again.
	 */
	public synchronized void onDestroy() {
		// Guarded because unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered.
		if (registered) {
			context.unregisterReceiver(pushReceiver);
			registered = false;
		}
	}
}
