/*
 * Gathers device and app identity at startup, picks the server base addresses, and keeps them in
 * static fields shared across the app, along with medal data, tip flags and the audio-effect
 * setting. iniClientBaseData reads build and package data and compares the stored version to set
 * the first-run flag. It then chooses server addresses and applies any cached service directory.
 * Finally it starts background threads that refresh the directory and the medal list from the
 * network and save them. The login, push-registration and push-callback helpers each run their
 * HTTP call on a new thread and swallow exceptions.
 */
package com.elvavik.android.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lansabex.android.sdk.core.usersystem.UserResult;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.db.AudioEffectDB;
import com.elvavik.android.db.DSDServicesDB;
import com.elvavik.android.db.MedalsDB;
import com.elvavik.android.entity.AudioEffectParam;
import com.elvavik.android.entity.DSDInfoResult;
import com.elvavik.android.entity.MedalsEntity;
import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.entity.PushResult;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.http.HttpDSDServicesGet;
import com.elvavik.android.http.HttpLogin;
import com.elvavik.android.http.HttpMedalsListGet;
import com.elvavik.android.http.HttpPushCallback;
import com.elvavik.android.http.HttpPushUser;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.SHA1;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.HashMap;

public class ElvaVikBaseData {
	private static String TAG = "ElvaVikBaseData";

	/**
	 * Keeps "0" until iniClientBaseData stores the SHA1 of the telephony device ID; if an earlier
	 * step in that try block throws, it keeps its previous value.
	 */
	public static String mDeviceID = "0";

	public static String mDeviceMode = "0";

	public static String mOSVersion = "0";

	/**
	 * Holds versionCode as text; iniClientBaseData compares it with the version saved in Setting,
	 * and the push calls send it to the server.
	 */
	public static String mClientVersion = "0";

	public static String mClientVersionName = "0";

	public static String mOSType = "android";

	public static String mOEM = "TTFM";

	public static String mChannel = "TTFM";

	public static int mPversion = 1;

	public static String mLoginLongitude = null;

	public static String mLoginLatitude = null;

	/**
	 * The last service directory that reported success, taken from the database cache or the
	 * network refresh; null until one is found.
	 */
	public static DSDInfoResult mDSDInfoResult = null;

	public static int mMaxPluginTypeSupport = 3;

	public static boolean mPush_on = true;

	public static boolean mTimeOut = false;

	/**
	 * When true, iniClientBaseData points every GlobalEnv base address at local-network hosts
	 * instead of the public defaults.
	 */
	public static boolean mDebugTest = false;

	public static boolean mShowDebugMessage = false;

	/**
	 * Sets mClientVersion and mRegistrationId, which the push helpers read, so calling it first
	 * gives those calls real values instead of the "0" and "" defaults.
	 */
	public static void iniClientBaseData(Context context){
		
		// One try covers every identity read, so a failure at any step leaves the remaining fields
		// at their earlier values without stopping startup.
		try {
			mDeviceMode = Build.MODEL;
			mOSVersion = Build.VERSION.RELEASE;
			PackageInfo pi = null;
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mClientVersion = "" + pi.versionCode;
			mClientVersionName = pi.versionName;
			System.out.println("mClientVersion:" + mClientVersion);
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceID = SHA1.toSHA1(telephonyManager.getDeviceId());
		} catch (Exception e) {
			
		}
		
		//读取用户版本，版本发生变化时重新设置首次运行标志
		String ttfmver = Setting.getTTFMVer(context);
		// Example: stored "5" with current "5" means not a first run. Stored "1100" with current
		// "1300" changed, but it lies in 1000–1200, so the flag stays false. Stored "900" sets it
		// true. Every changed case resets the update interval to 1 and creates the SplashActivity
		// shortcut.
		if (ttfmver.equals(mClientVersion)) {
			ElvaVikApp.Application_First_Run = false;
		} else {
			int ttfm = Integer.valueOf(ttfmver);
			if (ttfm >= 1000 && ttfm <= 1200) {
				ElvaVikApp.Application_First_Run = false;
			} else {
				ElvaVikApp.Application_First_Run = true;
			}
			Setting.setUpIntervalDay(context, 1);
			SystemUtil.createShortcut(context, "com.elvavik.android.activity.SplashActivity");
		}
		// Saving the current version after the comparison makes the next launch of the same build
		// take the equal branch.
		Setting.setTTFMVer(context, mClientVersion);
		mOEM = SystemUtil.getOEMID(context);
		mChannel = SystemUtil.getChannelIDFromAssets(context);
		
		mPush_on = Setting.getPushSetting(context);

		// The debug flag wins. Otherwise the public defaults are applied only when the system
		// property "elvavik.server" is unset, so setting that property keeps whatever GlobalEnv
		// already holds. Each set of addresses ends with resetWebSize.
		if (mDebugTest) {
			GlobalEnv.FMUserUrl = "http://192.168.10.21/fmuser/user";
			GlobalEnv.FMCenterUrl = "http://192.168.10.21/fmcenter/";
			GlobalEnv.FMSongSearchApiUrl = "http://192.168.10.21/fmmusic/";
			GlobalEnv.FMPlaySteam = "http://192.168.10.27:8001/";
			GlobalEnv.FMDSDUrl = "http://192.168.10.21/fmdsd/";
			GlobalEnv.FMPushUrl = "http://192.168.10.21/fmpush/";
			GlobalEnv.FMWebStationUrl = "http://192.168.10.21:8080/fmstations/";

			GlobalEnv.resetWebSize();
		} else if (System.getProperty("elvavik.server") == null) {
			GlobalEnv.FMUserUrl = "http://user.radiohost.example/user";
			GlobalEnv.FMCenterUrl = "http://center.radiohost.example/";
			GlobalEnv.FMSongSearchApiUrl = "http://search.radiohost.example/";
			GlobalEnv.FMPlaySteam = "http://playstream.radiohost.example/";
			GlobalEnv.FMDSDUrl = "http://dsd.radiohost.example/";
			GlobalEnv.FMPushUrl = "http://push.radiohost.example/";
			GlobalEnv.FMWebStationUrl = "http://fm.radiohost.example/";

			GlobalEnv.resetWebSize();
		}
		//读取缓存的url地址
		DSDInfoResult dsdinfoResult = DSDServicesDB.get(ElvaVikApp.mElvaVikApp);
		// The cached directory is applied synchronously, so the addresses are usable before the
		// network refresh ends; a successful refresh then overwrites them.
		if (dsdinfoResult != null){
			mDSDInfoResult = dsdinfoResult;
			setDSDInfo(dsdinfoResult);
		}
		// Only a successful directory replaces the addresses, the shared field and the cache. Any
		// exception, whether from the network, the parsing or a null result, leaves the cached
		// values in place.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpDSDServicesGet dsdServicesGet = HttpDSDServicesGet.getInstance();
				String result;
				try {
					result = new String(dsdServicesGet.get(), "utf-8");
					Log.i("dsdservices", result);
					DSDInfoResult dsdinfoResult = JSONUtils.fromJsonString(result, DSDInfoResult.class);
					if (dsdinfoResult.isSuccess()) {
						setDSDInfo(dsdinfoResult);
						mDSDInfoResult = dsdinfoResult;
						DSDServicesDB.save(ElvaVikApp.mElvaVikApp, dsdinfoResult);
					}
				} catch (Exception e) {
					
				}
			}
		}, "dsdthread").start();
		
		// Without a stored push token, pushLoginState returns at once and nothing is reported.
		mRegistrationId = Setting.getPushToken(ElvaVikApp.mElvaVikApp);
		pushLoginState(TTFMUtils.getLoginUserId(), mRegistrationId);
		// 获取勋章，先读取缓存
		UserMedalsResult medalsResult = MedalsDB.get(ElvaVikApp.mElvaVikApp);
		if (medalsResult != null) {
			mUserMedalsResult = medalsResult;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				HttpMedalsListGet request = HttpMedalsListGet.getInstance();
				try {
					String result = new String(request.get(), "utf-8");
					Log.i("medallist", result);
					UserMedalsResult medalsResult = JSONUtils.fromJsonString(result, UserMedalsResult.class);
					if (medalsResult.isSuccess()) {
						mUserMedalsResult = medalsResult;
						MedalsDB.save(ElvaVikApp.mElvaVikApp, medalsResult);
					}
				} catch (Exception e) {
					
				}
			}
		}, "medalslistthread").start();
		// iniTips and the database calls above use ElvaVikApp.mElvaVikApp rather than the context
		// argument, so that app object must already be set.
		iniTips();
		mAudioEffect = AudioEffectDB.get(context);
		
	}

	/**
	 * Replays the stored credentials and does nothing if either the account or the password is
	 * null or empty; on success the user is set on the background thread.
	 */
	public static void userLogin(Context context) {
		String account = Setting.getTTFMUserName(context);
		String password = Setting.getTTFMUSERPwd(context);
		if(account != null && account.length() > 0 && password != null && password.length() > 0){
			final String userName = account;
			final String userPwd = password;
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpLogin httpLogin = HttpLogin.getInstance();
					try {
						String loginResult = new String(httpLogin.login(userName, userPwd), "utf-8");
						Log.i("ElvaVikBaseData login", loginResult);
						UserResult result = JSONUtils.fromJsonString(loginResult, UserResult.class);
						if (result.isSuccess()) {
							ElvaVikApp.setUser(result.getData());
						}
					} catch (Exception e) {
					}
				}
			}).start();
			
		}
	}

	/**
	 * Check whether this application is debuggable
	 */
	public static boolean isApkDebugable(Context context) {
		// Stays false if reading the application info throws.
		boolean debugEnable = false;

		try {
			ApplicationInfo info = context.getApplicationInfo();
			debugEnable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
		}
		return debugEnable;
	}
	
	/**
	 * Reports a login with client type 1 and mClientVersion; a success resets the stored push
	 * login/out marker to -1. Unlike pushLogoutState, any userId passes, including 0.
	 */
	public static void pushLoginState(final long userId, final String registrationID) {
		if (registrationID == null || registrationID.length() <= 0) {
			return ;
		} 
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpPushUser httpPushUser = HttpPushUser.getInstance();
					String result = new String(httpPushUser.pushUser(userId, registrationID, 1, 
							mClientVersion, "login"), "utf-8");
					System.out.println(result);
					PushResult pushResult = JSONUtils.gsonInstance().fromJson(result, PushResult.class);
					if (pushResult.isSuccess()) {
						Setting.setPushLoginout(ElvaVikApp.mElvaVikApp, -1L);
					}
				} catch (Exception e) {
				}
				
			}
		}).start();
	}
	
	/**
	 * Requires a positive userId as well as a token, and otherwise mirrors pushLoginState with the
	 * "logout" action.
	 */
	public static void pushLogoutState(final long userId, final String registrationID) {
		if (userId <= 0 || registrationID == null || registrationID.length() <= 0) {
			return ;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					HttpPushUser httpPushUser = HttpPushUser.getInstance();
					String result = new String(httpPushUser.pushUser(userId, registrationID, 1, 
							mClientVersion, "logout"), "utf-8");
					System.out.println(result);
					PushResult pushResult = JSONUtils.gsonInstance().fromJson(result, PushResult.class);
					if (pushResult.isSuccess()) {
						Setting.setPushLoginout(ElvaVikApp.mElvaVikApp, -1L);
					}
				} catch (Exception e) {
				}
				
			}
		}).start();
	}
	
	/**
	 * Parsing happens on the worker thread, so malformed JSON fails silently there. The message's
	 * callback value and id are sent with mRegistrationId as read when the thread runs.
	 */
	public static void pushCallback(final String msgJson) {
		if (msgJson == null || msgJson.length() <= 0) {
			return ;
		}
		try {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						PushMsgListResult.PushMsg msg = JSONUtils.gsonInstance().fromJson(msgJson, PushMsgListResult.PushMsg.class);
						HttpPushCallback httpPushCallback = HttpPushCallback.getInstance();
						String result = new String(httpPushCallback.pushCallback(mRegistrationId, msg.getCb(),
								msg.getId()), "utf-8");
						System.out.println(result);
						
					} catch (Exception e) {
					}
					
				}
			}).start();
		} catch (Exception e) {
		}
		
	}

	public static String mRegistrationId = "";

	/**
	 * Copies seven addresses from a successful directory, including the weather address, which the
	 * built-in defaults never set; a directory without success is ignored.
	 */
	public static void setDSDInfo(DSDInfoResult dsdInfo) {
		if (dsdInfo.isSuccess()) {
			GlobalEnv.FMUserUrl = dsdInfo.getUserApiUrl();
			GlobalEnv.FMCenterUrl = dsdInfo.getFMCenterApiUrl();
			GlobalEnv.FMSongSearchApiUrl = dsdInfo.getSongSearchApiUrl();
			GlobalEnv.FMPlaySteam = dsdInfo.getFMPlayStreamUrl();
			GlobalEnv.FMWeatherUrl = dsdInfo.getFMWeatherUrl();
			GlobalEnv.FMWebStationUrl = dsdInfo.getFMWebStationUrl();
			GlobalEnv.FMPushUrl = dsdInfo.getFMPushApiUrl();
			GlobalEnv.resetWebSize();
		}
	}

	public static UserMedalsResult mUserMedalsResult  = null;
	
	/**
	 * Returns null until the medal list has loaded from the cache or the network.
	 */
	public static MedalsEntity.MedalInfo getMedalInfo(long medalId){
		if (mUserMedalsResult != null) {
			return mUserMedalsResult.getMedalInfo(medalId);
		} else {
			return null;
		}
	}
	/**
	 * tips能够显示的标志
	 */
	public static HashMap<String, Boolean> mTips = new HashMap<String, Boolean>();
	/**
	 * mTips holds the Tips_* flags and mTipPop holds the Tips_pop_* flags; iniTips fills both from
	 * Setting.
	 */
	public static HashMap<String, Boolean> mTipPop = new HashMap<String, Boolean>();
	public static String Tips_1 = "MusicPlayActivity";
	public static String Tips_2 = "SubscribeFragment";
	public static String Tips_3 = "ChannelBBSFragmentActivity";
	public static String Tips_4 = "ChannelFancyCoverFlowActivity";
	
	public static String Tips_pop_1 = "MusicPlayActivity_pop";
	public static String Tips_pop_2 = "ChannelBBSFragmentActivity_pop";
	
	public static AudioEffectParam mAudioEffect = null;
	
	/**
	 * Loads all six flags, four into mTips and two into mTipPop, from Setting under their own
	 * names as keys.
	 */
	public static void iniTips() {
		mTips.put(Tips_1, Setting.getTips(Tips_1, ElvaVikApp.mElvaVikApp));
		mTips.put(Tips_2, Setting.getTips(Tips_2, ElvaVikApp.mElvaVikApp));
		mTips.put(Tips_3, Setting.getTips(Tips_3, ElvaVikApp.mElvaVikApp));
		mTips.put(Tips_4, Setting.getTips(Tips_4, ElvaVikApp.mElvaVikApp));
		mTipPop.put(Tips_pop_1, Setting.getTips(Tips_pop_1, ElvaVikApp.mElvaVikApp));
		mTipPop.put(Tips_pop_2, Setting.getTips(Tips_pop_2, ElvaVikApp.mElvaVikApp));
	}
	
	/**
	 * Updates memory and Setting together, so the next iniTips reads the same value.
	 */
	public static void setTipsPop(String key, boolean value) {
		mTipPop.put(key, value);
		Setting.setTips(ElvaVikApp.mElvaVikApp, key, value);
	}
	
	public static void setTips(String key, boolean value) {
		mTips.put(key, value);
		Setting.setTips(ElvaVikApp.mElvaVikApp, key, value);
	}
	
	/**
	 * Creates a default parameter object when none was loaded, so callers never receive null.
	 */
	public static AudioEffectParam getAudioEffectParam() {
		if (mAudioEffect == null) {
			mAudioEffect = new AudioEffectParam();
		}
		return mAudioEffect;
	}
	
	/**
	 * Serializes the current mAudioEffect to JSON with Gson and stores it; synchronized on the
	 * class, so concurrent saves run one at a time.
	 */
	public static  synchronized void saveAudioEffectParam() {
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(mAudioEffect);
		AudioEffectDB.save(ElvaVikApp.getApp(), json);
	}
}
