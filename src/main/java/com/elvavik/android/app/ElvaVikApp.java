/*
 * Application class that holds process-wide static state: the current and previous user, the image
 * cache, the screen size, push control and a thread pool. onCreate fills these in order and
 * registers Umeng push handlers for incoming messages and notification clicks. Login changes go
 * through setUser and deleteUser, which update the stored user and broadcast "login" or
 * "loginout". cleanBeforeExit releases the statistics, the cache and the pool, and exitApp closes
 * activities and services before ending the process.
 */
package com.elvavik.android.app;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lansabex.android.sdk.core.usersystem.User;
import com.lansabex.android.sdk.lib.thread.ThreadPool;
import com.elvavik.android.R;
import com.elvavik.android.activity.PushMsgActivity;
import com.elvavik.android.cache.ImageCacheHelper;
import com.elvavik.android.db.UserDB;
import com.elvavik.android.message.PushMsgControl;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.ttpodstatistic.EnvironmentUtils;
import com.elvavik.android.ttpodstatistic.StatisticManager;
import com.elvavik.android.utils.ActivityManager;
import com.elvavik.android.utils.FolderManager;
import com.elvavik.android.utils.ServiceManager;
import com.elvavik.android.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class ElvaVikApp extends Application {
	public static ImageCacheHelper mImageCache = null;
	public static User mUser = null;
	public static PushMsgControl mPushMsgControl = null;

	public static Context mElvaVikApp;
	public static boolean Application_First_Run = false;
	
	/*屏幕大小*/
	public static int[] Appscreen = new int[2];
	/*头像图片像素大小*/
	public static int Photosize = 720;
	
	public static int mListViewItemHeight = 0;
	
	public static User mOldUser = null;

	private static ThreadPool threadPool;
    private PushAgent pushAgent;

	//私有实例变量
	private ActivityManager activityManager = null;
	
	public ActivityManager getActivityManager() {
		return activityManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first because loadUser and the other static helpers read mElvaVikApp.
		mElvaVikApp = getApplicationContext();
		loadUser();
		// The previous user starts out equal to the user loaded at startup.
		mOldUser = mUser;
		FolderManager.initSystemFolder(this);
		mImageCache = ImageCacheHelper.getInstance();
		// Index 0 holds the width and index 1 the height, as read by getWidthPixels and
		// getHeightPixels.
		Appscreen = SystemUtil.getScreenSize(this);
		
		mListViewItemHeight = getResources().getDimensionPixelSize(R.dimen.listviewitemheight);
        
        //umeng push
        pushAgent = PushAgent.getInstance(this);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The Handler posts the click tracking onto the main looper instead of the thread
                // that delivered the message.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                    }
                });
            }
            /**
            * 自定义通知栏样式的回调方法
            * */
            @Override
            public Notification getNotification(Context context,UMessage msg) {
            	// For every builder id, the custom payload is passed to the base data and the
            	// push_load broadcast is sent before any notification is built.
            	ElvaVikBaseData.pushCallback(msg.custom);
            	sendBroadcast(new Intent("com.ttfm.android.push_load"));
                switch (msg.builder_id) {
                // Builder id 1 gets a custom layout with the title, the text and the large and
                // small icons; any other id falls back to the default style.
                case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                        R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        Notification mNotification = builder.build();
                        // The custom RemoteViews is also set directly as contentView on the built
                        // notification.
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                default:
                        //其他builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);
        
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent mIntent = new Intent(mElvaVikApp,PushMsgActivity.class);
				// The activity is started from the application context rather than an Activity,
				// which is why FLAG_ACTIVITY_NEW_TASK is needed.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                Intent mIntent = new Intent(mElvaVikApp,PushMsgActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                // Opening a URL keeps the default handling, while the other click actions all open
                // PushMsgActivity.
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Intent mIntent = new Intent(mElvaVikApp,PushMsgActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
            }
        };
        pushAgent.setNotificationClickHandler(clickHandler);
        
        
        ElvaVikBaseData.iniClientBaseData(this);
        
        // 60000 ms, so a return to the app within one minute continues the same analytics session.
        MobclickAgent.setSessionContinueMillis(60000);
        
        activityManager = ActivityManager.getScreenManager();
        EnvironmentUtils.init(this);
        mPushMsgControl = PushMsgControl.getInstance(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		cleanBeforeExit();
	}

	/**
	 * mImageCache is set in onCreate, so this must not run before the application is created; an
	 * interruption while the pool shuts down is printed and swallowed.
	 */
	public static void cleanBeforeExit(){
		StatisticManager.destroyInstance();
		mImageCache.close();
		try {
			if (threadPool != null) {
				threadPool.shutDownNowAndTermination();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void saveUserLogin(String username, String userpwd) {
		Setting.setTTFMUserName(mElvaVikApp, username);
		Setting.setTTFMUSERPwd(mElvaVikApp, userpwd);
	}

	public static void setUser(User user) {
		// The old user is recorded before the replacement, so getOldUser returns the user from
		// before the latest change.
		mOldUser = mUser;
		mUser = user;
		UserDB.save(mElvaVikApp, mUser);
		// The user is saved before the broadcast, so receivers that reload from UserDB see the new
		// user.
		mElvaVikApp.sendBroadcast(new Intent("login"));
	}
	
	public static User loadUser() {
		mUser = UserDB.get(mElvaVikApp);
		return mUser;
	}
	
	public static User getCurrentUser() {
		return mUser;
	}

	public static User getOldUser() {
		return mOldUser;
	}

	public static User deleteUser() {
		// mUser becomes whatever UserDB.delete returns, and the stored password is removed as
		// well.
		mUser = UserDB.delete(mElvaVikApp);
		Setting.removeTTFMUserPwd(mElvaVikApp);
		mElvaVikApp.sendBroadcast(new Intent("loginout"));
		return mUser;
	}

	public static boolean IsUserLogin() {
		return (mUser != null);
	}

	public static long getLoginUserId() {
		// The result is 0 when nobody is logged in.
		return (mUser == null ? 0 : mUser.getUserId());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	public static void setPushToken(String token) {
		// The token is kept both in memory and in Setting, so it is still there after a restart.
		ElvaVikBaseData.mRegistrationId = token;
		Setting.setPushToken(mElvaVikApp, token);
	}
	
	public static void runTask(Runnable run) {
		// The pool is built on first use and built again if a previous one was shut down, for
		// example by cleanBeforeExit.
		if (null == threadPool || threadPool.isShutdown()) {
			threadPool = new ThreadPool(ElvaVikApp.class.getSimpleName(),
					10, 30);
		}
		threadPool.addTask(run);
	}
	
	public static Context getApp() {
		return mElvaVikApp;
	}
	
	public static int getWidthPixels() {
		return Appscreen[0];
	}

	public static int getHeightPixels() {
		return Appscreen[1];
	}

	/**
	 * Resources are released before the activities and services close, and System.exit then ends
	 * the process without waiting for onTerminate.
	 */
	public static void exitApp() {
		// 先释放
		cleanBeforeExit();
		// 关闭所有Activity
		ActivityManager.getScreenManager().popAllActivityExceptOne(null);
		// 关闭所有Service
		ServiceManager.getInstance().popAllServiceExceptOne(null);
		// 退出程序
		System.exit(0);
	}
}
