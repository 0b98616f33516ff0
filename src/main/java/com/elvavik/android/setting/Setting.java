/*
 * Static accessors for app settings kept in preferences. Each call fetches PreferenceUtil for the
 * given context and reads or writes one key; the getter's second argument is the value returned
 * when nothing is stored. The user name and password pass through AESUtils on the way in and out.
 * getNetWordSoundquality combines the network type from SystemUtil with the stored WiFi and 2G
 * quality values. The class holds no state of its own, so its methods can be called in any order.
 */
package com.elvavik.android.setting;

import android.content.Context;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.utils.AESUtils;
import com.elvavik.android.utils.PreferenceUtil;
import com.elvavik.android.utils.SystemUtil;

public class Setting {
	
	/**
	 * Keyed by a string resource id rather than a literal. Falls back to
	 * GlobalEnv.CACHE_MEDIA_FOLDER until setDownloadedPath stores a value.
	 */
	public static String getDownloadedPath(Context context) {
		return PreferenceUtil.getInstance(context).getString(R.string.st_downloaded_folder_key, 
				GlobalEnv.CACHE_MEDIA_FOLDER);
	}
	
	public static void setDownloadedPath(Context context, String keyValue) {
		 PreferenceUtil.getInstance(context).putString(R.string.st_downloaded_folder_key, keyValue);
	}
    
    public static void setWifiMacAddr(Context context, String wifiMac) { 
    	PreferenceUtil.getInstance(context).putString("wifi_macaddr", wifiMac);
    }
    
    public static String getWifiMacAddr(Context context) { 
    	// Returns an empty string when no address has been stored.
    	return PreferenceUtil.getInstance(context).getString("wifi_macaddr", "");
    }

	private static final String PUSH_MSG_KEY = "push_msg";
    public static void setPushSetting(Context pContext, boolean enabled) {
        PreferenceUtil pf = PreferenceUtil.getInstance(pContext);
        pf.putBoolean(PUSH_MSG_KEY, enabled);
    }

    public static boolean getPushSetting(Context pContext) {
        PreferenceUtil pf = PreferenceUtil.getInstance(pContext);
        // Push messages count as enabled until setPushSetting(false) is stored.
        return pf.getBoolean(PUSH_MSG_KEY, true);
    }

	private static final String VER_KEY = "ver"; 
	
	public static void setTTFMVer(Context context, String keyValue) {
	    PreferenceUtil.getInstance(context).putString(VER_KEY, keyValue);
	}
	
	public static String getTTFMVer(Context context) {
		// Returns "0" when nothing has been stored under VER_KEY.
		return PreferenceUtil.getInstance(context).getString(VER_KEY, "0");
	}
	
	private static final String USER_NAME_KEY = "U1";
	
	/* AES加密保存用户名 */
	public static void setTTFMUserName(Context context, String keyValue) {
		String encrypted = "";
		try {
			// Encrypts before touching preferences. If encryption throws, the method returns
			// without writing, so any previously stored name is kept.
			encrypted = AESUtils.defaultEncrypt(keyValue);
		} catch (Exception e) {
			return ;
		}
		PreferenceUtil.getInstance(context).putString(USER_NAME_KEY, encrypted);
	}
	
	public static String getTTFMUserName(Context context) {
		String userName = "";
		try {
			// Reads the stored ciphertext, or an empty string when absent, and decrypts it. Any
			// exception leaves userName as the empty string it started with.
			userName = AESUtils.defaultDecrypt(PreferenceUtil.getInstance(context).getString(USER_NAME_KEY, ""));
		} catch (Exception e) {
		}
		return userName;
	}
	
	/* 删除保存的用户名 */
	public static boolean removeTTFMUserName(Context context) {
		return PreferenceUtil.getInstance(context).remove(USER_NAME_KEY);
	}
	
	private static final String USER_PWD_KEY = "U2";
	public static void setTTFMUSERPwd(Context context, String pwd) {
		String encrypted = "";
		try {
			// Same pattern as the user name: a failed encryption skips the write and keeps the old
			// stored password.
			encrypted = AESUtils.defaultEncrypt(pwd);
		} catch (Exception e) {
			return ;
		}
		 PreferenceUtil.getInstance(context).putString(USER_PWD_KEY, encrypted);
	}
	
	public static String getTTFMUSERPwd(Context context) {
		String pwd = "";
		try {
			// Decryption failures are swallowed, so callers get an empty string both for a missing
			// password and for one that cannot be decrypted.
			pwd = AESUtils.defaultDecrypt(PreferenceUtil.getInstance(context).getString(USER_PWD_KEY, ""));
		} catch (Exception e) {
		}
		return pwd;
	}
	
	public static boolean removeTTFMUserPwd(Context context) {
		return PreferenceUtil.getInstance(context).remove(USER_PWD_KEY);
	}
	
	private static final String PUSH_TOKEN_KEY = "pushtoken";
	
	public static void setPushToken(Context context, String token) {
		PreferenceUtil.getInstance(context).putString(PUSH_TOKEN_KEY, token);
	}
	
	public static String getPushToken(Context context) {
		return PreferenceUtil.getInstance(context).getString(PUSH_TOKEN_KEY, "");
	}
	
	private static final String PUSH_LOGINOUT_KEY = "push_loginout";
	public static void setPushLoginout(Context context, long uid) {
		// Stores a user id as a long. The getter returns -1 when none has been stored, so callers
		// can test for that value.
		PreferenceUtil.getInstance(context).putLong(PUSH_LOGINOUT_KEY, uid);
	}
	
	public static long getPushLoginoutUid(Context context) {
		return PreferenceUtil.getInstance(context).getLong(PUSH_LOGINOUT_KEY, -1);
	}
	
	private static final String UP_TIME_KEY = "uptime";
	public static long getUpTime(Context context) {
		// Defaults to 0 when no time has been stored. Otherwise returns whatever long setUpTime
		// received.
		return PreferenceUtil.getInstance(context).getLong(UP_TIME_KEY, 0);
	}
	
	public static void setUpTime(Context context, long time) {
		PreferenceUtil.getInstance(context).putLong(UP_TIME_KEY, time);
	}
	
	private static final String UP_INTERVAL_DAY_KEY = "upintervalday";
	public static int getUpIntervalDay(Context context) {
		// Defaults to 1 when unset.
		return PreferenceUtil.getInstance(context).getInt(UP_INTERVAL_DAY_KEY, 1);
	}
	
	public static void setUpIntervalDay(Context context, int day) {
		PreferenceUtil.getInstance(context).putInt(UP_INTERVAL_DAY_KEY, day);
	}
	
	private static final String SHAKE_KEY = "shake";
	public static boolean getShake(Context context) {
		// Shake is off by default.
		return PreferenceUtil.getInstance(context).getBoolean(SHAKE_KEY, false);
	}
	
	public static void setShake(Context context, boolean shake) {
		PreferenceUtil.getInstance(context).putBoolean(SHAKE_KEY, shake);
	}
	
	public static boolean getTips(String key, Context context) {
	    // Each caller-supplied key is its own flag and defaults to true. Note that setTips takes
	    // the context first, while this getter takes the key first.
	    return PreferenceUtil.getInstance(context).getBoolean(key, true);
	}
	
	public static void setTips(Context context, String key, boolean tips) {
	    PreferenceUtil.getInstance(context).putBoolean(key, tips);
	}
	
	private static final String TOPIC_REPLY_SORTING_KEY = "topic_reply_sorting";
	/* 话题回复排序：1 正序，2 倒序 */
	public static int getTopicReplySorting(Context context) {
		return PreferenceUtil.getInstance(context).getInt(TOPIC_REPLY_SORTING_KEY, 1);
	}
	
	public static void setTopicReplySorting(Context context, int sorting) {
		PreferenceUtil.getInstance(context).putInt(TOPIC_REPLY_SORTING_KEY, sorting);
	}
	
	private static final String ONLINE_SOUNDQUALITY_KEY = "online_soundquality";
	public static int getOnlineSoundquality(Context context) {
		// Online and offline quality both default to 2. That is the same value
		// getNetWordSoundquality returns for an unrecognised network code.
		return PreferenceUtil.getInstance(context).getInt(ONLINE_SOUNDQUALITY_KEY, 2);
	}
	
	public static void setOnlineSoundquality(Context context, int soundquality) {
		PreferenceUtil.getInstance(context).putInt(ONLINE_SOUNDQUALITY_KEY, soundquality);
	}
	
	private static final String OFFLINE_SOUNDQUALITY_KEY = "offline_soundquality";
	public static int getOfflineSoundquality(Context context) {
		return PreferenceUtil.getInstance(context).getInt(OFFLINE_SOUNDQUALITY_KEY, 2);
	}
	
	public static void setOfflineSoundquality(Context context, int soundquality) {
		PreferenceUtil.getInstance(context).putInt(OFFLINE_SOUNDQUALITY_KEY, soundquality);
	}
	
	
	private static final String TWO_G_ONLINE_SOUNDQUALITY_KEY = "2Gonline_soundquality";
	public static int get2GonlineSoundquality(Context context) {
		// Mobile-network quality defaults to 1, while WiFi quality defaults to 3.
		return PreferenceUtil.getInstance(context).getInt(TWO_G_ONLINE_SOUNDQUALITY_KEY, 1);
	}
	
	public static void set2GonlineSoundquality(Context context, int soundquality) {
		PreferenceUtil.getInstance(context).putInt(TWO_G_ONLINE_SOUNDQUALITY_KEY, soundquality);
	}
	
	private static final String WIFI_ONLINE_SOUNDQUALITY_KEY = "WiFionline_soundquality";
	public static int getWifionlineSoundquality(Context context) {
		return PreferenceUtil.getInstance(context).getInt(WIFI_ONLINE_SOUNDQUALITY_KEY, 3);
	}
	
	public static void setWifionlineSoundquality(Context context, int soundquality) {
		PreferenceUtil.getInstance(context).putInt(WIFI_ONLINE_SOUNDQUALITY_KEY, soundquality);
	}
	
	/**
	 * 在线播放时按网络类型获取音质：WiFi 取WiFi音质，
	 * 移动网络及未知网络取2G音质，其他情况为 2
	 */
	public static int getNetWordSoundquality(Context context) {
		// Example: with nothing stored, Net_3G returns 1 from get2GonlineSoundquality and Net_WIFI
		// returns 3. A code that matches no case skips the switch and returns 2.
		int netword = SystemUtil.getNetworkTypeInteger(context);
		switch (netword) {
		case NetworkType.Net_WIFI:
			return getWifionlineSoundquality(context);
		case NetworkType.Net_2G:
		case NetworkType.Net_3G:
		case NetworkType.Net_4G:
			return get2GonlineSoundquality(context);
		case NetworkType.Net_UNKNOWN:
			return get2GonlineSoundquality(context);
		}
		return 2;
	}
	
}
