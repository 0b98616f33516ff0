/*
 * Holds process-wide constants and mutable settings: storage paths, server base URLs, string keys,
 * page sizes and UI delays. Storage paths are built from ROOT_DIR when the class loads, and
 * resetROOT_DIR rebuilds them after ROOT_DIR is reassigned. Server bases start at fixed hosts. A
 * static block can point them all at one server named by the elvavik.server system property, then
 * calls resetWebSize to refresh the page URLs derived from the station base. Static initializers
 * run in text order, so every derived field reads its base values as they stood where it is
 * declared.
 */
package com.elvavik.android.GlobalStatic;

import android.os.Environment;

public class GlobalEnv {

	public static final String TTFMOpenChannelWebsite = "http://gl.radio.example";
	public static final String TTFMRequestManagerWebsite = "http://gl.radio.example/apply.html";
	public static final String TTFMWeiboAccount = "examplefm";

	public static final int ALARM_PLUGIN_ID = 1;

	public static final String DateFormatSecond = "yyyy-MM-dd HH:mm:ss";
	public static final String DateFormat24 = "yyyy-MM-dd HH:mm";
	public static final String DateFormatDay = "yyyy-MM-dd";

	public static final String UTF_8 = "utf-8";
	public static final String GB2312 = "GB2312";

	public static final int ChannelTopicFromBBSDicust = 100;
	public static final int ChannelTopicFromOther = 0;

	public static final int Error_ErrorCode = -1;

	public static final int User_Fan = 1;
	public static final int User_Focus = 2;

	public static final String User_Relation = "user_relation";
	public static final String UserInfo_Struct = "user_info";

	public static final String ChannelTopicFromstr = "ChannelTopicFromStr";
	public static final String ChannelTopicEntitystr = "ChannelTopicEntityStr";
	public static final String ChannelTopicReplyEntitystr = "ChannelTopicReplyEntityStr";

	public static final String ChannelEntityStr = "ChannelEntity";

	public static final String FeatureClassifysEntity = "FeatureClassifysEntity";
	public static final String FeatureClassifysEntityTitle = "FeatureClassifysEntityTitle";
	
	public static final String SettingSoundQuality_Title = "settingsoundquality_title";
	public static final String SettingSoundQuality_Mode = "settingsoundquality_mode";
	
	public static final String UserLogin_BBS_Reply ="bbs_reply";
	public static final String UserLogin_BBS_PostText ="bbs_posttext";	
	public static final String UserLogin_BBS_PostSong ="bbs_postsong";
	public static final String UserLogin_BBS_Topic_ReplyPost ="bbs_topic_replypost";
	public static final String SearchChannelType = "search_type";
	public static final String SearchChannelKeyWord = "search_keyword";


	public static final String Post_Mode_Text = "post_mode_text";
	public static final String Post_Mode_Song = "post_mode_song";

	public static final String FancyCoverFlow_Main = "FancyCoverFlow_Main";
	public static final String FancyCoverFlow_Search = "FancyCoverFlow_Search";
	public static final String FancyCoverFlow_Mode = "FancyCoverFlow_Mode";
	
	public static final String ThirdLogin_Method = "third_sso_login";
	public static final String ThirdLogin_Client = "0";

	public static final String LOG_FILENAME = "ttfm.log";
	public static final String DB_NAME = "ttfm.db";
	public static final String PREFERENCE_FILENAME = "_preferences";
	public static final String TTFM_FOLDER_NAME = "TTFM";

	/**
	 * Read once from external storage at class load. It is public and non-final, so callers may
	 * replace it, but nothing derived from it changes until resetROOT_DIR runs.
	 */
	public static String ROOT_DIR = Environment.getExternalStorageDirectory()
			.getPath();

	public static final String FOLDER_VER = ".ver";
	/**
	 * With ROOT_DIR "/sdcard" this yields "/sdcard/TTFM/". The cache, lyric, artist and plugin
	 * folders below follow the same ROOT_DIR + "/TTFM" + subpath pattern and end with a slash, so
	 * file names can be appended directly.
	 */
	public static String TTFM_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/";
	public static String CACHE_MEDIA_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/cache/meida/";
	public static String CACHE_USER_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/cache/.tmp/";
	public static String CACHE_IMAGE_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/cache/image/";
	public static String CACHE_OBJECT_FOLDER = ROOT_DIR + "/"
			+ TTFM_FOLDER_NAME + "/cache/object/";
	public static String LYRIC_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/lyric/";
	public static String ARTIST_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/artist/";
	public static String PLUGIN_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
			+ "/plugin/";

	/**
	 * These have no initializer, so both start null, and resetROOT_DIR does not set them.
	 */
	public static String PLUGIN_WEATHER_RESOURCE_DIR;

	public static String ALARM_PLUGIN_TYPE_DIR;

	public static final String PLUGIN_CONFIG_FILE = "config.xml";

	/**
	 * Recomputes the ROOT_DIR-based folders and the four cached object file paths from the current
	 * ROOT_DIR. Call it after assigning ROOT_DIR. The two plugin directory fields without
	 * initializers are left as they are.
	 */
	public static void resetROOT_DIR() {
		TTFM_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME + "/";
		CACHE_MEDIA_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
				+ "/cache/meida/";
		CACHE_USER_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME + "/cache/.tmp/";
		CACHE_IMAGE_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
				+ "/cache/image/";
		CACHE_OBJECT_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME
				+ "/cache/object/";
		LYRIC_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME + "/lyric/";
		ARTIST_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME + "/artist/";
		PLUGIN_FOLDER = ROOT_DIR + "/" + TTFM_FOLDER_NAME + "/plugin/";
		// These four must come after the CACHE_OBJECT_FOLDER assignment, or they would be built
		// from the old folder. With ROOT_DIR "/sdcard", SELECT_CHANNEL_FILE becomes
		// "/sdcard/TTFM/cache/object/DISCOVER_BEST".
		SELECT_CHANNEL_FILE = CACHE_OBJECT_FOLDER + "DISCOVER_BEST";
		HOT_CHANNEL_FILE = CACHE_OBJECT_FOLDER + "DISCOVER_HOT";
		FEATURED_CHANNEL_FILE = CACHE_OBJECT_FOLDER + "FEATURED";
		PLUGIN_LIST_FILE = CACHE_OBJECT_FOLDER + "PLUGIN_LIST";
	}

	public static final String SETTING_WIFI_MACADDR = "wifi_macaddr";

	public static String BUFFER_EXT = ".ttfmtmp";

	public static String CMWAP_PROXY = "10.0.0.172";

	public static final String TTFM_idAsc = "idAsc";
	public static final String TTFM_idDesc = "idDesc";
	public static final String TTFM_indexDesc = "indexDesc";
	public static final String TTFM_scoreDesc = "scoreDesc";

	/**
	 * Live server bases. They are non-final so the static block at the end of the class can
	 * repoint them. Eight of the FMDNS constants below repeat these default hosts as finals.
	 */
	public static String FMUserUrl = "http://user.radio.example/user";
	public static String FMSongSearchApiUrl = "http://search.radio.example/";
	public static String FMCenterUrl = "http://center.radio.example/";
	public static String TTRequestUrl = "http://v2.ttus.player.example/ttus";
	public static String FMPlaySteam = "http://playstream.radio.example/";
	public static String FMDSDUrl = "http://dsd.radio.example/";
	public static String FMPushUrl = "http://push.radio.example/";
	public static String FMWeatherUrl = "http://tianqi.radio.example/";
	public static String FMWebStationUrl = "http://fm.player.example/";

	/**
	 * Alternative bases on a local network. They are final and nothing in this class switches to
	 * them.
	 */
	public static final String FMTestUserUrl = "http://192.168.10.21/fmuser/user";
	public static final String FMTestSongSearchApiUrl = "http://192.168.10.21/fmmusic/";
	public static final String FMTestCenterUrl = "http://192.168.10.21/fmcenter/";
	public static final String FMTestDSD = "http://192.168.10.21/fmdsd/";
	public static final String FMTestPush = "http://192.168.10.21/fmpush/";
	public static final String FMTestPlayStream = "http://192.168.10.27:8001/";
	public static final String FMTestWeather = "http://tianqi.radio.example/";
	public static final String FMTestWebStation = "http://192.168.10.21:8080/fmstations/";

	public static final String FMDNSUserUrl = "http://user.radio.example/user";
	public static final String FMDNSSongSearchApiUrl = "http://search.radio.example/";
	public static final String FMDNSCenterUrl = "http://center.radio.example/";
	public static final String FMDNSDSD = "http://dsd.radio.example/";
	public static final String FMDNSPush = "http://push.radio.example/";
	public static final String FMDNSPlayStream = "http://playstream.radio.example/";
	public static final String FMDNSWeather = "http://tianqi.radio.example/";
	public static final String FMDNSWebStation = "http://fm.player.example/";

	/**
	 * Built from CACHE_OBJECT_FOLDER, and again by resetROOT_DIR. They must stay below
	 * CACHE_OBJECT_FOLDER, since static fields initialize in text order.
	 */
	public static String SELECT_CHANNEL_FILE = CACHE_OBJECT_FOLDER
			+ "DISCOVER_BEST";
	public static String HOT_CHANNEL_FILE = CACHE_OBJECT_FOLDER
			+ "DISCOVER_HOT";
	public static String FEATURED_CHANNEL_FILE = CACHE_OBJECT_FOLDER
			+ "FEATURED";
	public static String PLUGIN_LIST_FILE = CACHE_OBJECT_FOLDER
			+ "PLUGIN_LIST";

	public static String FMLyricDownloadUrl = "http://lrc.player.example/down";
	public static String FMLyricSearchUrl = "http://lrc.player.example/search";

	/**
	 * Page sizes for list requests: 25 by default, 50 at most, 1000 for infinite lists, and 100
	 * for one BBS list.
	 */
	public static final int List_Default_Items_Per_Page = 25;
	public static final int List_Max_Items_Per_Page = 50;
	public static final int List_Infinite_Max_Items_Per_Page = 1000;
	public static final int List_BBS_MC_Items_Page = 100;

	public static final String AddTopicPost = "addTopicPost";
	public static final String AddTopicReplyPost = "com.ttfm.addtopicreplypost";

	public static final String Add_Song = "add_song";

	/**
	 * These four are copied from FMWebStationUrl when the field initializes, before the static
	 * block runs. A server override therefore reaches them only through resetWebSize.
	 */
	public static String TTFMMainWebsite = FMWebStationUrl;
	public static String TTFMShareWebSize = FMWebStationUrl;
	public static String TTFMIntegralGetWebSize = FMWebStationUrl
			+ "help/rules.html";
	public static String TTFMThemeRuleWebSize = FMWebStationUrl
			+ "help/theme.html";

	public static final int User_ShowMedalCount = 1;

	public static final int CreateView_PostMsgDelayed = 500;
	public static final int CreateView_PostDisDelayed = 350;
	public static final int CreateView_PostDelayed = 300;

	public static final long DEFAULT_USER_ID = 0;

	/**
	 * Rebuilds the four station-derived page URLs from the current FMWebStationUrl, so a base B
	 * gives B + "help/rules.html" and B + "help/theme.html". Call it whenever FMWebStationUrl
	 * changes.
	 */
	public static void resetWebSize() {
		TTFMIntegralGetWebSize = FMWebStationUrl + "help/rules.html";
		TTFMThemeRuleWebSize = FMWebStationUrl + "help/theme.html";
		TTFMMainWebsite = FMWebStationUrl;
		TTFMShareWebSize = FMWebStationUrl;
	}

	// The system property elvavik.server (e.g. http://127.0.0.1:8765/) points every server base at one server.
	static {
		// When the property is absent, every base keeps its default. When present, its value is
		// prefixed verbatim, so it must end with a slash, because the suffixes below start with a
		// path segment rather than "/". The block comes after every field it sets, so no later
		// initializer overwrites them. The FMTest and FMDNS finals and the storage paths are not
		// touched.
		String server = System.getProperty("elvavik.server");
		if (server != null) {
			FMUserUrl = server + "user/user";
			FMSongSearchApiUrl = server + "search/";
			FMCenterUrl = server + "center/";
			TTRequestUrl = server + "ttus";
			FMPlaySteam = server + "playstream/";
			FMDSDUrl = server + "dsd/";
			FMPushUrl = server + "push/";
			FMWeatherUrl = server + "weather/";
			FMWebStationUrl = server + "web/";
			FMLyricDownloadUrl = server + "lrc/down";
			FMLyricSearchUrl = server + "lrc/search";
			// This call is needed because the station-derived page URLs were computed from the
			// default FMWebStationUrl before this block ran.
			resetWebSize();
		}
	}

}
