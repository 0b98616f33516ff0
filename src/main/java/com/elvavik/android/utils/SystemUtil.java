/*
 * Static helpers that read device state (screen size, free storage, telephony identifiers, cell
 * location, network type, music volume) and apply small window, keyboard, notification and
 * launcher-shortcut actions. Nothing is kept in the class itself: each method asks the given
 * Context or a system service again on every call, except getWifiMacAddr, which reads and writes
 * its value through Setting. getSoftInfo is the main combining method and gathers many of the
 * other getters into one SoftInfo. The network helpers build on each other: getNetworkType picks a
 * label, getNetwork2gType reads the preferred APN only for "2G", and isCmwap tests that result.
 * getAvailableSpace feeds hasEnoughSpace.
 */
package com.elvavik.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.setting.ScreenType;
import com.elvavik.android.setting.Setting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * 系统工具类
 */
public class SystemUtil {

	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// The new DisplayMetrics is replaced at once by the resources' own metrics, so index 0
		// holds the width and index 1 the height in pixels for the current orientation.
		dm = context.getResources().getDisplayMetrics();
		int[] screenSize = new int[2];  
		screenSize[0] = dm.widthPixels;    
		screenSize[1] = dm.heightPixels;
		return screenSize;
	}

	/**
	 * Requesting a window feature must happen before the activity's content view is set, so
	 * callers should invoke this early in onCreate; the ActivityGroup overload below does the same
	 * thing.
	 */
	public static void NoTitleBar(Activity context) {
		//去掉标题栏
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void NoTitleBar(ActivityGroup context) {
		//去掉标题栏
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Passing FLAG_FULLSCREEN as both value and mask sets only that bit and leaves the other
	 * window flags unchanged.
	 */
	public static void NoStatusBar(Activity context) {
		//去掉信息栏
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * SDCard是否有效
	 * @return true：有效，false：无效
	 */
	public static boolean isSDCardAvailable() {
		// Only the exact MEDIA_MOUNTED state counts; a read-only mount or a removed or shared card
		// gives false.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 可用空间
	 * @return 可用空间，单位MB
	 */
	public static long getAvailableSpace() {
		StatFs statfs = new StatFs(GlobalEnv.ROOT_DIR);
		// The cast to long comes before the multiplication so it cannot overflow int: 4096-byte
		// blocks times 2,560,000 free blocks is 10,485,760,000 bytes, and dividing by 1,048,576
		// gives 10000 MB. Whole megabytes are truncated.
		long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks() / (1024 * 1024);
		return available;
	}
	
	/**
	 * 可用空间
	 * @return 可用空间，单位字节
	 */
	public static long getAvailableByteSpace() {
		StatFs statfs = new StatFs(GlobalEnv.ROOT_DIR);
		// Same StatFs query on GlobalEnv.ROOT_DIR as getAvailableSpace, but the result stays in
		// bytes.
		long available = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
		return available;
	}
	
	/**
	 * sdcard空间是否足够
	 * @return true:足够，false:不足
	 */
	public static boolean hasEnoughSpace() {
		long available = getAvailableSpace();
		// The test is strict, so exactly 10 MB free (after truncation to whole megabytes) counts
		// as not enough.
		return available > 10L;
	}
	
	/** 
     * 发送通知 
     */  
    public static void sendNotification(Activity activity, int notifyId, int icon, String contentTitle, String ticker, String text, boolean isFore)
    {  
        NotificationManager NM;  
          
        NM = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);  
  
        Notification notification = new Notification();  
        notification.tickerText = ticker;  
        notification.when = System.currentTimeMillis();  
        notification.icon = icon;  
        // With isFore set, the notification cannot be cleared by the user's clear-all action and
        // stays until cancelNotification is called with the same notifyId.
        if (isFore) {
        	notification.flags = Notification.FLAG_NO_CLEAR;
        }
  
        // Tapping the notification relaunches the activity with the Intent that started it, so any
        // extras it carried are delivered again. The request code is 0 and the flag value is
        // passed through as written.
        Intent appTypeIntent = activity.getIntent();  
        PendingIntent appTypePendingIntent = PendingIntent.getActivity(  
        		activity, 0, appTypeIntent, 4194304);  
  
        notification.setLatestEventInfo(activity, contentTitle, text, appTypePendingIntent);
        // Posting again with the same notifyId replaces the earlier notification instead of adding
        // another one.
        NM.notify(notifyId, notification);  
    }  
  
    /**
     * notifyId must match the id used in sendNotification; cancelling an id that is not posted has
     * no effect.
     */
    public static void cancelNotification(Activity activity, int notifyId)
    {  
    	NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);  
        manager.cancel(notifyId);
    }  
	
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// A missing device id is turned into an empty string so callers such as getSoftInfo never
		// receive null.
		if (imei == null) {
			imei = "";
		}
		return imei;
	}
	
	public static String getSubscriberId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subId = telephonyManager.getSubscriberId();
		// TextUtils.isEmpty covers both null and "", and either one becomes "".
		if (TextUtils.isEmpty(subId)) {
			subId = "";
		}
		return subId;
	}
	
	public static String getPhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike the two getters above, this one returns the platform value as it is, so the
		// result may be null or empty.
		return telephonyManager.getLine1Number();
	}
	
	public static String getPhoneModel() {
		return android.os.Build.MODEL;  
	}
	
	public static int getMaxVolume(Context context) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// All three volume helpers act on STREAM_MUSIC only; values from getCurrVolume and
		// setVolume share the range 0 to this maximum.
		int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return maxVolume;
	}
	
	public static int getCurrVolume(Context context) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		int currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);//当前系统音量 
		return currVolume;
	}
	
	public static void setVolume(Context context, int volume) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The flags argument 8 is passed through to setStreamVolume unchanged; volume should lie
		// within 0 to getMaxVolume.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8); 
	}
	
	public static ScreenType getScreenType(Context context){
		ScreenType screenType;
		
		int[] screenSize = SystemUtil.getScreenSize(context);
		int mWidth = screenSize[0];    
		int mHeight = screenSize[1];
		// Both dimensions must pass each test, so orientation matters. For example, 480x800 gives
		// HSCREEN, 320x480 gives MSCREEN and 240x320 gives LSCREEN.
		if (mWidth > 320 && mHeight > 480) {
			screenType = ScreenType.HSCREEN;
		} else if (mWidth > 240 && mWidth <= 320 && mHeight > 320 && mHeight <= 480){
			screenType = ScreenType.MSCREEN;
		} else if (mWidth <= 240 && mHeight <= 320){
			screenType = ScreenType.LSCREEN;
		} else {
			// Sizes that match no band fall back to MSCREEN. For example, landscape 480x320 fails
			// the first test because 320 is not greater than 480, fails the second because the
			// width is over 320, and ends here.
			screenType  = ScreenType.MSCREEN;
		}
		
		return screenType;
	}
	
	/**
	 * 按耗时分档返回缓冲大小，小于50时原样返回
	 */
	public static int getBufferSize(int time){
		// Values below 50, including zero and negatives, are returned unchanged. Higher values map
		// to bands: 50–99 gives 10, 1500 gives 64 from the under-2000 band, and from 2000 up each
		// further 1000 adds 32 until the under-15000 band gives 480.
		if (time < 50)	{
			return time;
		} else if (time < 100){
			time = 10;
		} else if (time < 200){
			time = 20;
		} else if (time < 500){
			time = 30;
		} else if (time < 1000) {
			time = 40;
		} else if (time < 2000) {
			time = 64;
		} else if (time < 3000) {
			time = 96;
		} else if (time < 4000) {
			time = 128;
		} else if (time < 5000) {
			time = 160;
		} else if (time < 6000) { 
			time = 192;
		} else if (time < 7000) {
			time = 224;
		} else if (time < 8000) { 
			time = 256;
		} else if (time < 9000) {
			time = 288;
		} else if (time < 10000) { 
			time = 320;
		} else if (time < 11000) {
			time = 352;
		} else if (time < 12000) { 
			time = 384;
		} else if (time < 13000) {
			time = 416;
		} else if (time < 14000) {
			time = 448;
		} else if (time < 15000) {
			time = 480;
		} else {
			// Any time of 15000 or more is capped at 600.
			time = 600;
		}
		
		return time;
	}
	
	/**
	 * Each field comes from a fresh call on every invocation. The version code is turned into a
	 * string and falls back to "1" when the package lookup fails, the IMEI and subscriber id are
	 * never null, and the cell and network values use the helpers' own fallbacks ("-1",
	 * "unknown").
	 */
	public static SoftInfo getSoftInfo(Context context) {
		
		String platform = getPlatform(context);
		String oemid = getOEMID(context);
		String channelid = getChannelIDFromAssets(context);
		String version = String.valueOf(getVersionCode(context));	
		String sdk = getSDK();
		int sdkInt = getSdkInt();		
		String phoneType = getPhoneModel();
		String IMEI = getIMEI(context);
		String subId = getSubscriberId(context);		
		String areaId = getAreaID(context);	
		String localId = getLocationID(context);
		String netType = getNetworkType(context);
		
		int[] screenSize = SystemUtil.getScreenSize(context);
		// The screen size is written as width*height, for example "480*800".
		String screen = new StringBuilder().append(screenSize[0]).append("*").append(screenSize[1]).toString();		
		
		return new SoftInfo(platform, oemid, channelid, version, sdk, sdkInt, phoneType, 
							IMEI, subId, areaId, localId, netType, screen);
	}
	
	public static boolean isReallyPrepare(String url, long contentLength) {
		boolean isPrepare = false;  
		if (url.startsWith("content://")) {
			isPrepare = true;
		} else {
			long fileLength = FileUtil.getFileSize(url);
			// The integer division runs first: a 4,096,000-byte file gives 4096000 / 40960 = 100,
			// times 1000 is 100000, so a contentLength of 90000 is rejected. Any file under 40960
			// bytes gives a threshold of 0, so every non-negative contentLength passes.
			if (contentLength < fileLength / (40 * 1024) * 1000){//少于预估正常长度，认为是有问题的数据
				isPrepare = false;
			} else {
				isPrepare = true;
			}
		}
		
		return isPrepare;
	}
	
	public static String getSDK() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static int getSdkInt() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public static String getNetworkType(Context context) {
		String netType = "unknown";
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active; that case and an
		// unavailable network both give "unknown".
		if (null == networkInfo) {
			netType = "unknown";		
		} else if (!networkInfo.isAvailable()) {
			netType = "unknown";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {			
			netType = "wifi";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The subtype comes from TelephonyManager rather than from the NetworkInfo, and the
			// listed UMTS, EVDO, HSPA-family and LTE types are all grouped under "3G".
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
				netType = "3G";
				break;

			default:
				// Every other mobile subtype, including unknown ones, is reported as "2G".
				netType = "2G";
			}
		}
		return netType; 
	}
	
	/**
	 * @return 0：wifi，1：无网络，2：2G，3：3G
	 */
	public static int getNetworkTypeInteger(Context context) {
		// The numeric twin of getNetworkType uses the same branches: "unknown" maps to 1, "wifi"
		// to 0, "2G" to 2 and "3G" to 3.
		int netType = 1;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (null == networkInfo) {
			netType = 1;		
		} else if (!networkInfo.isAvailable()) {
			netType = 1;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {			
			netType = 0;
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
						netType = 3;
				break;

			default:
				netType = 2;
			}
		}
		
		return netType; 
	}
	
	public static String getNetwork2gType(Context context){		
		// The APN content provider is queried only when the connection is "2G"; Wi-Fi, "3G" and
		// "unknown" all return "cmnet" at once.
		return getNetworkType(context).equals("2G")	? getCurrentNet2GType(context) : "cmnet";			
	}
	
	/**
	 * The method is synchronized, so concurrent callers query the APN table one at a time.
	 */
	public static synchronized String getCurrentNet2GType(Context context)  
	{  
	    String type = "cmnet";  	     
	    Cursor mCursor = null;  
	    try  
	    {  
	        // Only the first row of the preferred-APN query is read.
	        Uri PREFERAPN_URI = Uri.parse("content://telephony/carriers/preferapn");  	       
	        ContentResolver resolver = context.getContentResolver();  
	        mCursor = resolver.query(PREFERAPN_URI, null, null, null, null);  
	        if(mCursor != null)  
	        {  
	            if(mCursor.getCount() > 0)  
	            {  
	                mCursor.moveToFirst();  
	                String proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));  
	                String portStr = mCursor.getString(mCursor.getColumnIndex("port")); 
	                // The result is "cmwap" only when the proxy column equals
	                // GlobalEnv.CMWAP_PROXY; a null or different proxy, an empty cursor or a null
	                // cursor all leave "cmnet".
	                if(GlobalEnv.CMWAP_PROXY.equals(proxyStr))  
	                {  
	                	type = "cmwap";
	                }
	            }  
	        }  
	    }  
	    finally  
	    {  
	        // The cursor is closed in finally so it is released even when reading a column throws;
	        // the exception itself still reaches the caller.
	        if (mCursor != null)  
	        {  
	            mCursor.close();  
	        }  
	    }  
	    return type;  
	}
	
	public static boolean isCmwap(Context context) {
		// This is true only when the connection is "2G" and the preferred APN's proxy matches
		// GlobalEnv.CMWAP_PROXY.
		return "cmwap".equals(getNetwork2gType(context));
	}
	
	/**
	 * 获取基站ID
	 */
	public static String getAreaID(Context context) {
		String value;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getCellLocation may return null or another subclass, and both fall through to "-1".
		CellLocation cellLocation = tm.getCellLocation();
		if (cellLocation instanceof GsmCellLocation) {
			value = String.valueOf(((GsmCellLocation) cellLocation).getLac());
		} else if (cellLocation instanceof CdmaCellLocation) {
			// For CDMA the base station's latitude and longitude are joined with a comma, for
			// example "123,456".
			value = String.valueOf(new StringBuilder().append(((CdmaCellLocation) cellLocation).getBaseStationLatitude()).append(",").append(
					((CdmaCellLocation) cellLocation).getBaseStationLongitude()).toString());
		} else {
			value = String.valueOf(-1);
		}
		return value;
	}

	/**
	 * 获取位置区域码
	 */
	public static String getLocationID(Context context) {
		String value;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cellLocation = tm.getCellLocation();

		if (cellLocation instanceof GsmCellLocation) {
			value = String.valueOf(((GsmCellLocation) cellLocation).getLac());
		} else if (cellLocation instanceof CdmaCellLocation) {
			// For GSM this returns the same LAC value as getAreaID; for CDMA it returns the base
			// station id instead of coordinates.
			value = String.valueOf(((CdmaCellLocation) cellLocation).getBaseStationId());
		} else {
			value = String.valueOf(-1);
		}
		return value;
	}
	
	public static String getPlatform(Context context) {
		return "ttpod";
	}
	
	/** 
	    * [获取应用程序版本名称信息] 
	    * @param context  
	    * @return 当前应用的版本名称 
	    */  
	public static String getVersionName(Context context) {   
		// It looks up the package this Context belongs to, so the result is the running app's own
		// version name.
		String packageName = context.getPackageName(); 
	        try {   
	            PackageManager packageManager = context.getPackageManager();   
	            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);   
	            return packageInfo.versionName;   
	        } catch (PackageManager.NameNotFoundException e) {   
	        }
	        // If the package cannot be found, the result is an empty string instead of null.
	        return "";   
	 }
	
	/** 
	    * [获取应用程序版本号信息] 
	    * @param context  
	    * @return 当前应用的版本号 
	    */  
	public static int getVersionCode(Context context) {   
		String packageName = context.getPackageName(); 
	        try {   
	            PackageManager packageManager = context.getPackageManager();   
	            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);   
	            return packageInfo.versionCode;   
	        } catch (PackageManager.NameNotFoundException e) {   
	        }   
	        // If the package lookup fails, getSoftInfo reports version "1".
	        return 1;   
	 }
	
	    /**
	     * [获取OEMID]
	     * @param context
	     * @return OEMID
	     */
	    public static String getOEMID(Context context) {
		return "TTFM";
	    }
	    
	    /**
	     * [获取渠道ID]
	     * @param context
	     * @return 渠道ID
	     */
	    public static String getChannelIDFromAssets(Context context) {
		String channelId = "";
		BufferedReader bufReader = null;
		try {
			// It reads the asset file named "channel" from the app's own assets.
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open("channel"));
			bufReader = new BufferedReader(inputReader);
			String line = "";			
			// Lines are joined with no separator, so a trailing newline is dropped and a two-line
			// file becomes one string. An empty file gives "".
			while ((line = bufReader.readLine()) != null) {
				channelId += line;
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, gives the fixed value "TTFM" instead of an
			// empty string.
			channelId = "TTFM";
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}
		return channelId;
	    }
	    
	    /**
	     * [获取Raw目录下的文件内容]
	     * @param context
	     * @param id
	     * @param charsetName
	     * @return 文件内容
	     */
	    public static String getRawFileContent(Context context, int id, String charsetName) 
	    {
	        InputStream is = context.getResources().openRawResource(id);
	        String result = "";
	        if(null != is)
	        {	            
			            ByteArrayBuffer buf = new ByteArrayBuffer(1024);
			            try
			            {
			                int ch;
			                // It reads one byte at a time into a growable buffer that starts at
			                // 1024 bytes, and decodes only after the whole stream has been read,
			                // so a multi-byte character is never split.
			                while (-1 != (ch = is.read())) {
			                    buf.append(ch);
			                }
			                // An unsupported charsetName or a read error is swallowed, and the
			                // method then returns "".
			                result = EncodingUtils.getString(buf.toByteArray(), charsetName);
			            }
			            catch (UnsupportedEncodingException e)
			            {
			            }
			            catch (IOException e)
			            {
			            }
			            finally
			            {		                
			            	try
							{
								is.close();
								is = null;
							}
							catch (IOException e)
							{
								
							}
			            }	            
	        }	        
	        
	        return result;
	    }
	    
	    /**
	     * 获取当前系统时间
	     * @return 当前系统时间字符串
	     */
	    @SuppressLint("SimpleDateFormat") 
	    public static String getCurrentTime() {
	    	// A new formatter is made on each call, so it is never shared between threads. It uses
	    	// 24-hour time in the default time zone, for example "14:05:09".
	    	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	    	//获取当前时间     
	    	Date curDate = new Date(System.currentTimeMillis());
	    	//格式化为 HH:mm:ss
	    	String dateTimeStamp = formatter.format(curDate);
	    	return dateTimeStamp;
	    }

	    /**
	     * 获取当前Mac地址，形如 "xx:xx:xx:xx:xx:xx"
	     * @param context
	     * @return 返回String
	     */
	    public static String getWifiMacAddr(Context context) {
		// The value stored in Setting is checked first, so the Wi-Fi service is queried only while
		// nothing has been stored yet.
		String macAddr = Setting.getWifiMacAddr(context);
		if (TextUtils.isEmpty(macAddr)) {
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				macAddr = info.getMacAddress();
				// A null address or any exception leaves macAddr as "", so the method never
				// returns null.
				if (null == macAddr) macAddr = "";
			} catch (Exception e) {
				macAddr = "";
			}
			// Only a non-empty address is stored, so later calls try the Wi-Fi service again until
			// one is obtained.
			if (!TextUtils.isEmpty(macAddr)) {
				Setting.setWifiMacAddr(context, macAddr);
			}
		}

		return macAddr;
	}
	
	/** 
	 * 获取sdcard路径
	 * 
	 * @return 末尾不带/
	 */
	public static String getSDCardDir() {
		File path = null;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	//判断sdcard是否存在  
			path = Environment.getExternalStorageDirectory();						//获取根目录  
			return path.getPath();
		}
		// Callers must handle null when external storage is not mounted. The returned path has no
		// trailing slash.
		return null;
	}
	
	/**
	 * 添加快捷方式
	 * @param activity
	 */
	public static void createShortcut(Activity activity)
    {
        // The shortcut request is sent as a broadcast to the launcher, so whether the shortcut
        // appears depends on the launcher handling this action.
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(activity, R.drawable.logo);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 下面两个属性是点击快捷方式时调用哪个activity
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target class name is built from the package and the activity's local class name. For
        // example, package com.elvavik.android and local name ui.Main give
        // com.elvavik.android.ui.Main.
        ComponentName cn = new ComponentName(activity.getPackageName(), activity.getPackageName() + "." + activity.getLocalClassName());
        intent.setComponent(cn);
        // NEW_TASK is required because the launcher starts this intent from outside any task of
        // the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播。OK
        activity.sendBroadcast(shortcutintent);
    }
	
	/**
     * 添加快捷方式
     * @param context
     */
    public static void createShortcut(Context context, String activityName)
    {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.logo);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // 下面两个属性是点击快捷方式时调用哪个activity
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // activityName is used as the full class name, so it must be fully qualified, unlike the
        // Activity overload, which builds it from the package name.
        ComponentName cn = new ComponentName(context.getPackageName(), activityName);
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播。OK
        context.sendBroadcast(shortcutintent);
    }
	
	// 打开输入法
	public static void openSoftKeyboard(Activity activity){
	    InputMethodManager m = (InputMethodManager) activity
	            .getSystemService(Context.INPUT_METHOD_SERVICE);
	    // toggleSoftInput shows the keyboard when it is hidden but hides it when it is already
	    // showing, and nothing happens at all unless the input method manager reports it is
	    // active.
	    if (m.isActive()) {
	        m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * True when the keyboard covers more than a quarter of the window's height.
	 */
	public static boolean isSoftKeyboardActive(Activity activity){
		android.view.View root = activity.getWindow().getDecorView();
		android.graphics.Rect rect = new android.graphics.Rect();
		root.getWindowVisibleDisplayFrame(rect);
		// The visible frame's bottom is compared with the decor view's height. For example, with a
		// height of 1920 and a bottom of 1100, 820 is hidden, which is more than 480, so the
		// result is true; a hidden band of 480 or less gives false.
		return root.getHeight() - rect.bottom > root.getHeight() / 4;
	}

	// 关闭输入法
	public static void hideSoftKeyboard(Activity activity){
		// The window token comes from the focused view, so with no focus there is nothing to hide
		// against and the method returns early.
		if (activity.getCurrentFocus() == null) {
            return;
        }
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
