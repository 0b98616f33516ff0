/*
 * Runs a channel-based music player as a bound Android service. It drives a main streaming player
 * and a second player for short clips such as hourly chimes, weather casts and previews. It picks
 * songs through per-mode playlists and keeps a foreground notification in step. Commands arrive
 * from onStartCommand intents, broadcast receivers and direct calls through TTFMBinder; most
 * requests go through changePlayMode, then requestNextSong or a song-info task, then
 * playWithNetworkCheck and playTTFMSong, which sets curSong and starts the main player. Player
 * callbacks return through the two OnStateChangeListener fields and hand follow-up work to
 * SyncThread queues. Channel, song, mode and fake-play state are static so PlayState can read them
 * without a binding.
 */
package com.elvavik.android.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lansabex.android.sdk.lib.util.DateUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.lansabex.android.ttpod.media.audiofx.TTEqualizer;
import com.lansabex.android.ttpod.media.player.MediaPlayerNotificationInfo;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.FakeContinueMode;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.appwidget.TTFMAppWidgetProvider1;
import com.elvavik.android.controller.AudioComponentController;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.ChannelPool;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.LyricsController;
import com.elvavik.android.controller.MyChannelController;
import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.data.AlarmPluginConfig;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.data.LastPlayInfo;
import com.elvavik.android.data.PluginWeatherConfig;
import com.elvavik.android.db.AppSettingPreference;
import com.elvavik.android.db.AudioEffectDB;
import com.elvavik.android.db.CacheSwitchDB;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.db.PlayStateDB;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.db.WeatherPlayRules;
import com.elvavik.android.entity.AlarmPackage;
import com.elvavik.android.entity.AudioEffectParam;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.CityEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.HateSongAddResult;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.entity.PluginWeatherGetResult;
import com.elvavik.android.entity.SongInfoGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.parser.AlarmPluginXmlParser;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.CustomChannel;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.playcenter.channel.InsertPlayChannel;
import com.elvavik.android.playcenter.channel.PlayHistoryChannel;
import com.elvavik.android.playcenter.playlist.ChannelPlayList;
import com.elvavik.android.playcenter.playlist.FavSongPlayList;
import com.elvavik.android.playcenter.playlist.GetNextStateListener;
import com.elvavik.android.playcenter.playlist.HistorySongPlayList;
import com.elvavik.android.playcenter.playlist.IPlayList;
import com.elvavik.android.playcenter.playlist.NJChannelPlayList;
import com.elvavik.android.player.DefaultMediaPlayerProxy;
import com.elvavik.android.player.core.IMediaPlayerProxy;
import com.elvavik.android.player.core.OnStateChangeListener;
import com.elvavik.android.player.core.PlayStatus;
import com.elvavik.android.player.core.TTMediaPlayerProxy;
import com.elvavik.android.receiver.HeadsetPlugReceiver;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.task.HateSongAddTask;
import com.elvavik.android.task.MusicOnDemandTask;
import com.elvavik.android.task.MusicSetPauseTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.PluginWeatherGetTask;
import com.elvavik.android.task.ProgressiveDownloadTask;
import com.elvavik.android.task.SongInfoTask;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.NotificationUtils;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class TTFMService extends BasicService {

    public static final String LOG_TAG = TTFMService.class.getSimpleName();

    /**
     * Numeric outcome codes for loading a song locally or searching and downloading it.
     */
    public class DownloadState {
        public static final int LOAD_LOCAL = 1;
        public static final int SEARCH_ERROR = 2;
        public static final int SEARCH_NO_MATCHED = 3;
        public static final int DOWNLOAD_ERROR = 4;
        public static final int DOWNLOAD_FINISHED = 5;
        public static final int SEARCH_MATCHED = 6;
    }

    /**
     * Intent actions accepted by onStartCommand; the EQ_ actions are not matched there directly
     * and end in handleEqualizerAction, which reads their values from the intent extras.
     */
    public static class Actions {
        public static final String SERVICE_STOP = "com.ttfm.service.action.stop";
        public static final String SERVICE_START = "com.ttfm.service.action.start";
        public static final String MAIN_TOOGLE = "com.ttfm.service.action.toogle";
        public static final String MAIN_RESUME = "com.ttfm.service.action.resume";
        public static final String MAIN_PLAY_NEXT = "com.ttfm.service.action.playnext";
        public static final String MAIN_PLAY_CHANNEL = "com.ttfm.service.action.playchannel";
        public static final String MAIN_PLAY_FAVSONG = "com.ttfm.service.action.playfavsong";
        public static final String MAIN_PLAY_SINGLESONG = "com.ttfm.service.action.playsinglesong";
        public static final String MAIN_PLAY_HISTORY = "com.ttfm.service.action.playhistory";
        public static final String FAKE_PLAY = "com.ttfm.service.action.playfake";
        public static final String FAKE_STOP = "com.ttfm.service.action.stopfake";
        public static final String PLUGIN_PLAY_WEATHER_TEST = "com.ttfm.action.plugin.weather.playtest";
        public static final String PLUGIN_PLAY_ALARM_TEST = "com.ttfm.action.plugin.alarm.playtest";
        public static final String PLUGIN_OPEN_ALARM = "com.ttfm.action.plugin.alarm.on";
        public static final String PLUGIN_CLOSE_ALARM = "com.ttfm.action.plugin.alarm.off";
        public static final String FAVSONG_TURN_ON_CACHE = "com.ttfm.service.action.turnOnFavsongCache";
        public static final String FAVSONG_TURN_OFF_CACHE = "com.ttfm.service.action.turnOffFavsongCache";
        public static final String FAVSONG_UPDATE_CACHE = "com.ttfm.service.action.updateFavsongCache";
        public static final String FAVSONG_DELETE_CACHE = "com.ttfm.service.action.deleteFavsongCache";
        public static final String EQ_ENABLE_EQUALIZER = "com.ttfm.service.action.enable.equalizer";
        public static final String EQ_SET_EQUALIZER = "com.ttfm.service.action.set.equalizer";
        public static final String EQ_ENABLE_BASSBOOST = "com.ttfm.service.action.enable.bassbost";
        public static final String EQ_SET_BASSBOOST = "com.ttfm.service.action.set.bassboost";
        public static final String EQ_ENABLE_TREBLEBOOST = "com.ttfm.service.action.enable.trebleboost";
        public static final String EQ_SET_TREBLEBOOST = "com.ttfm.service.action.set.trebleboost";
        public static final String EQ_ENABLE_VIRTUALIZER = "com.ttfm.service.action.enable.virtualizer";
        public static final String EQ_SET_VIRTUALIZER = "com.ttfm.service.action.set.virtualizer";
        public static final String EQ_ENABLE_BOOSTLIMIT = "com.ttfm.service.action.enable.boostlimit";
        public static final String EQ_SET_CHANNELBALANCE = "com.ttfm.service.action.set.channelbalance";
    }

    /**
     * 频道默认播放模式
     */
    public static final int DEFAULT_CHANNEL_PLAY_MODE = 1;
    /**
     * 收藏歌曲默认播放模式
     */
    public static final int FAVSONG_CHANNEL_PLAY_MODE = 2;
    /**
     * 播放历史播放模式
     */
    public static final int HISTORY_CHANNEL_PLAY_MODE = 3;
    /**
     * PlayState:事件插入播放模式
     */
    public static final int INSERT_CHANNEL_PLAY_MODE = 4;
    /**
     * PlayState:试听频道播放模式
     */
    public static final int TRYSOUND_CHANNEL_PLAY_MODE = 5;
    /**
     * 文字FM播放模式
     */
    public static final int NJORBOOK_CHANNEL_PLAY_MODE = 6;
    /**
     * 错误类型
     */
    public static final int ERROR_TYPE_CONNECT = 1;

    /**
     * 云端同步回延
     */
    public static final int CLOUD_PROGRESS_ROLLBACK = 10000;

    public static final String ACTION_APP_RESUME = "com.ttfm.app.action.resume";

    public static final int APP_WIDGET_BUTTON = 1;


    /**
     * 假音播放类型
     */
    public static enum FAKE_PLAY_TYPE {
        OTHERS,
        PLUGIN_ALARM,
        PLUGIN_WEATHER,
        CHANNEL_TRYSOUND,
        SEARCH_TRYSOUND,
    }

    /**
     * Must run before the main player is paused for a clip, because it samples
     * isMainPlayerPlaying() into playingBeforeFake; playAlarm, playWethercast and the try-sound
     * methods call it before playFake or the weather lookup.
     */
    public void SetFakeContinueMode(FakeContinueMode mode) {
        this.playingBeforeFake = isMainPlayerPlaying();
        this.fakeContinueMode = mode;
    }

    /**
     * fcmContinueAlways always resumes. fcmContinueIfPlaying resumes only if the main player was
     * playing when SetFakeContinueMode ran, and it consumes that flag, so a second call returns
     * false. Any other mode, or no mode at all, returns false.
     */
    private boolean shouldContinueAfterFake() {
        boolean shouldContinue = false;
        if (this.fakeContinueMode != null) {
            switch (fakeContinueMode) {
                case fcmContinueAlways:
                    shouldContinue = true;
                    break;
                case fcmContinueIfPlaying:
                    shouldContinue = playingBeforeFake;
                    playingBeforeFake = false;
                    break;
            }
        }
        return shouldContinue;
    }

    /**
     * Called when a clip sequence ends, fails, or the weather lookup returns nothing. A channel
     * parked by the weather-cast entry points is played now instead of the old song: a parked
     * musicId above 0 takes the on-demand path, otherwise playChannel. The parked fields are
     * cleared afterwards so a later clip resumes the current song instead.
     */
    private void resumeAfterFake() {
        // Cleared first so isFakePlaying and PlayState report false before any resume logic runs.
        fakePlaying = false;

        if (shouldContinueAfterFake()) {
            if (pendingChannel == null) {
                countinue();
            } else {

                if (pendingMusicId > 0) {
                    playChannelOnDemand(pendingChannel, pendingMusicId, pendingSkipBeginTime);
                } else {
                    playChannel(pendingChannel);
                }
                pendingChannel = null;
                pendingMusicId = 0;
                pendingSkipBeginTime = 0;
            }
        }
    }

    private static final int MAX_TRY_TIMES = 3;
    /**
     * Milliseconds of audio that must be buffered beyond a resume point; used by canResumeAt and
     * isBufferReady.
     */
    private static final int BUFFER_AHEAD_MS = 3000;
    /**
     * Window used by isNearEnd: a saved position within this many milliseconds of the duration
     * counts as finished.
     */
    private static final int SEEK_TOLERANCE_MS = 500;
    private final TTFMBinder binder = new TTFMBinder();
    /**
     * Channel parked while an automatic weather cast plays, together with its on-demand music id
     * and skip time; resumeAfterFake plays these and resets them to null and 0.
     */
    private ChannelEntity pendingChannel = null;
    private long pendingMusicId = 0;
    private long pendingSkipBeginTime = 0;
    /**
     * Set by playWethercast on every call, even when it returns early, and never reset, so
     * playWethercastAuto fires at most once per service instance.
     */
    private boolean weatherPlayedThisSession = false;
    /**
     * curChannel and curSong are static so PlayState and the static getters see the playing
     * channel and song without a binding.
     */
    private static ChannelEntity curChannel;
    private static TTFMSongEntity curSong;
    /**
     * Last non-null song passed to setCurSong; playChannel, playFavSong, playHitorySong and
     * playNJChannelCache pass it to requestNextSong as the song to continue after.
     */
    private TTFMSongEntity lastSong;
    /**
     * Together with lastPlayMode and lastPlaySong, this is the snapshot changePlayMode takes when
     * leaving a mode other than INSERT; next() returns to it after an inserted song, and
     * savePlayState stores it while in insert mode.
     */
    private static ChannelEntity lastChannel;
    private static ComponentName appWidgetComponent = new ComponentName("com.elvavik.android", "com.elvavik.android.appwidget.TTFMAppWidgetProvider1");
    private AlarmClockReceiver alarmReceiver;
    //与底层player交互代理
    private IMediaPlayerProxy playerProxy;
    //默认系统播放器
    private DefaultMediaPlayerProxy defaultPlayer;
    //仿音播放路径
    private static String fakePlayPath;
    //仿音类型
    private static FAKE_PLAY_TYPE fakePlayType;
    /**
     * Paths of the current clip sequence; fakePlayIndex points at the one playing and is -1 after
     * stopFake. playFake compares against this array to ignore a repeat of the same single path.
     */
    private String[] fakePlaySongs;
    private int fakePlayIndex;
    /**
     * True from the start of a song lookup until its result arrives; getCurrentPosition returns 0
     * and resumeByStatus does nothing while it is set.
     */
    private boolean preparing;
    /**
     * Set by resumeChannel so the next onPrepared seeks to the saved lastPlayTime without starting
     * playback, and so playTTFMSong adds no play-history entry; next() and onPrepared clear it.
     */
    private boolean pendingSeek;
    /**
     * With resumePosition, asks the next onPrepared to seek back to where playback stopped; set by
     * handleError and by the Wi-Fi reconnect path in networkReceiver.
     */
    private boolean resumeAfterError;
    private int resumePosition;
    /**
     * URL handed to the main player by the most recent startPlaying; logged in onPrepared.
     */
    private String currentUrl;
    private float cachedBufferPercent;
    private PlayerStateListener playerStateListener;
    private NoWifiPlayListener noWifiPlayListener;
    /**
     * Three task queues: mainSyncThread for play requests, playerSyncThread for main-player
     * callbacks, notificationSyncThread for notification rebuilds. Each task receives a version
     * number, which the handler uses to skip outdated notification updates.
     */
    private SyncThread playerSyncThread;
    private SyncThread mainSyncThread;
    private SyncThread notificationSyncThread;
    /**
     * Playlist of the current mode, chosen in changePlayMode; it is null in insert mode, so
     * requestNextSong then records the last play but fetches nothing.
     */
    private IPlayList playList;
    private IPlayList channelPlayList;
    private FavSongPlayList favSongPlayList;
    private HistorySongPlayList historyPlayList;
    private NJChannelPlayList njChannelPlayList;
    private FakePlayerStateListener fakePlayerStateListener;
    /**
     * One of the *_CHANNEL_PLAY_MODE constants; static so PlayState can read it.
     */
    private static int playMode;
    private static int lastPlayMode;
    private static TTFMSongEntity lastPlaySong;
    /**
     * Fixed channel objects that changePlayMode uses as curChannel for the favourites, history and
     * insert modes.
     */
    private ChannelEntity favSongChannel;
    private ChannelEntity playHistoryChannel;
    private ChannelEntity insertPlayChannel;
    private CacheManager cacheManager;
    private Toast toast;
    /**
     * Set through setRunning; the handler drops every message while it is false.
     */
    private boolean running;
    /**
     * Recomputed by updateOfflineFlag at each requestNextSong; it decides whether singer images
     * and lyrics are downloaded and whether play time is reported.
     */
    private boolean offlineMode;
    //是否正在播放主播放器
    private static boolean mainPlaying = false;
    //是否正在播放仿音
    private static boolean fakePlaying = false;
    /**
     * Looked up lazily by reloadMediaButtonMonitor; unreloadMediaButtonMonitor relies on that
     * having already run.
     */
    private AudioManager audioManager;
    /**
     * True after pause(); start, resume, toggle and setCurSong set it false. While true,
     * onPrepared does not start the new song and MAIN_RESUME intents are ignored.
     */
    private boolean pauseByUser;
    /**
     * Song that was current when next() last queued a skip; used to ignore repeated skips of that
     * song while its successor is still loading.
     */
    private TTFMSongEntity lastSkippedSong;
    /**
     * Last hate report task; hateCurMusic starts a new one only for a different music id.
     */
    private HateSongAddTask hateSongTask;
    private boolean playingBeforeFake;
    private FakeContinueMode fakeContinueMode;
    //来电时被暂停
    private boolean pausedByCall = false;
    //解析天气插件任务
    private PluginWeatherGetTask weatherTask;
    //歌曲信息解析任务
    private SongInfoTask songInfoTask;
    private ProgressiveDownloadTask progressiveDownloadTask;
    //歌单数据解析任务
    private MusicOnDemandTask musicOnDemandTask;
    private SingerImgController.SingerImgDownloadStateListener singerImgDownloadListener;
    private LyricsController.LyricsDownloadStateListener lyricsDownloadListener;
    //通知栏使用
    private Notification notification;
    private RemoteViews remoteViews;
    private Bitmap notificationBitmap = null;
    private String lastNotificationTitle;
    private TTFMAppWidgetProvider1 appWidgetProvider = TTFMAppWidgetProvider1.getInstance();
    //监听网络类型
    private String networkType;
    //监听网络在线变化
    private boolean lastNetworkConnected;

    /**
     * Runs on the thread that constructed the service, so SyncThread tasks and async callbacks
     * post here to touch the toast and the notification.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while the service is marked not running are dropped.
            if (!isRunning()) return;
            switch (msg.what) {
                case MSG_UPDATE_NOTIFICATION:
                    // Only the latest notification request is applied: the task version in arg1
                    // must equal the thread's last task version, so older updates still waiting in
                    // the queue do nothing.
                    if (msg.arg1 == notificationSyncThread.getLastTaskVer()) {
                        updateNotificationContent();
                    }
                    break;
                case MSG_PLAY_PREPARE:
                    preparePlayback(curSong);
                    break;
                case MSG_SHOW_TOAST:
                    toast.setText((String) msg.obj);
                    toast.show();
                    break;

            }
        }
    };

    private void updateWidget(ComponentName component, RemoteViews view) {
    }

    private static final int MSG_PLAY_PREPARE = 1;
    public static final int MSG_UPDATE_NOTIFICATION = 2;
    public static final int MSG_SHOW_TOAST = 3;
    /**
     * Runs on ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home key is pressed.
     * Cached music files that TTFMUtils lists as not in use are deleted, keeping the current song
     * and TTFMServiceHelper's last played song, and the cache list is then checked against what
     * remains.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("home key pressed");
            TTFMSongEntity[] retainCaches = new TTFMSongEntity[2];
            retainCaches[0] = getCurSongEntity();
            retainCaches[1] = TTFMServiceHelper.getLastPlaySong();
            String[] validMusicIds = TTFMUtils.listNotUseMusicIdsInCacheFolder(TTFMService.this, cacheManager, retainCaches);
            for (String musicId : validMusicIds) {
                TTFMUtils.deleteMusicCacheFile(getApplicationContext(), musicId);
            }
            CacheManager.getInstance().checkCacheListValidity(getApplicationContext());

            NoWifiPlayProcessor.turnInBackground();
        }
    };
    /**
     * Handles CONNECTIVITY_ACTION. networkType is refreshed on every broadcast, but caching and
     * playback react only when the connected state differs from the previous broadcast.
     * lastNetworkConnected starts false, so the first connected broadcast counts as a change.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkType = SystemUtil.getNetworkType(getApplicationContext());

            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                boolean connected = networkInfo.isConnected();
                boolean isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                System.out.println("networkStateChange:" + connected + "," + isWifi);

                if (lastNetworkConnected != connected) {
                    if (connected) {
                        // On a mobile connection background caching is stopped.
                        if (!isWifi) {
                            CacheManager.getInstance().stopCache(context);
                        } else {
                            if (!OfflinePreference.isOfflineMode() && curChannel != null) {
                                // A partly downloaded song is restarted from the current position:
                                // resumeAfterError and resumePosition make the next onPrepared
                                // seek back there. A fully downloaded song only resumes caching
                                // for the channel.
                                if (curSong != null && !curSong.isDownloadFinish()) {
                                    resumeAfterError = true;
                                    resumePosition = getCurrentPosition();
                                    startPlaying(curSong);
                                } else {
                                    CacheManager.getInstance().continueCache(getApplicationContext(), curChannel.getChannelId(), false);
                                }
                            }
                        }
                    } else {
                        // Losing the connection stops caching.
                        CacheManager.getInstance().stopCache(context);
                    }
                }
                lastNetworkConnected = connected;
            }
        }
    };
    /**
     * Headset plug-in re-registers the media-button receiver even during a call; every other
     * command, from media buttons, other apps or shake, is ignored while playback is paused by a
     * call.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (HeadsetPlugReceiver.HeadsetConnected.equals(action)) {
                reloadMediaButtonMonitorDelay();
            } else {
                String cmd = intent.getStringExtra("com.ttfm.cmdname");
                if (pausedByCall) return;

                if (action.equals("com.ttfm.android.music.musicservicecommand")) {
                    if (cmd.equals("com.ttfm.next")) {
                        playNextSong();
                    } else if (cmd.equals("com.ttfm.togglepause")) {
                        toggle();
                    } else if (cmd.equals("com.ttfm.stop")) {
                        pause();
                    }
                } else if ("com.ttfm.next".equals(action)) {
                    playNextSong();
                } else if ("com.ttfm.togglepause".equals(action)) {
                    toggle();
                } else if ("shake_next".equals(action)) {
                    // shake_next skips only while the main player is playing.
                    if (isMainPlayerPlaying()) {
                        playNextSong();
                    }
                }
            }
        }
    };

    /**
     * 通知栏控制
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        // Receives the broadcasts attached to the notification buttons built in showNotification.
        // next(true) marks the song as skipped and bypasses playNextSong's Wi-Fi check, unlike the
        // plain next commands, which call next(false) through playNextSong.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.e(LOG_TAG, "onReceive:" + action);
            if (action.equals("com.ttfm.action.player.toogle")) {
                toggle();
            } else if (action.equals("com.ttfm.action.player.next")) {
                next(true);
            } else if (action.equals("com.ttfm.action.player.exit")) {
                ElvaVikApp.exitApp();
            }
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * The main player is built first because initAudioEffect applies stored effects to it; then
     * come the clip player, the phone listener, receivers, playlists and, last, the three
     * SyncThreads that play calls and player callbacks depend on. For a logged-in user the channel
     * and favourite lists are refreshed here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("ElvaVikApp:TTFMService...onCreate()");
        //1创建及初始化播放器
        playerProxy = new TTMediaPlayerProxy(this);
        playerProxy.setOnStateChangeListener(mainPlayerChangeListener);
        //初始化音效设置
        initAudioEffect();

        defaultPlayer = new DefaultMediaPlayerProxy();
        defaultPlayer.setOnStateChangeListener(fakePlayerChangeListener);

        //设置监听电话状态
        TTFMUtils.listenPhoneState(getApplicationContext(), phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);



        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.ttfm.android.music.musicservicecommand");
        commandFilter.addAction("com.ttfm.togglepause");
        commandFilter.addAction("com.ttfm.next");
        commandFilter.addAction("shake_next");
        commandFilter.addAction(HeadsetPlugReceiver.HeadsetConnected);
        registerReceiver(commandReceiver, commandFilter);

        registerHeadsetReceiver();

        reloadMediaButtonMonitorDelay();

        initAlarmPlugin();



        channelPlayList = new ChannelPlayList();
        favSongPlayList = new FavSongPlayList(this);
        historyPlayList = new HistorySongPlayList(this);
        njChannelPlayList = new NJChannelPlayList();
        favSongChannel = FavSongChannel.getInstance(this);
        playHistoryChannel = PlayHistoryChannel.getInstance(this);
        insertPlayChannel = InsertPlayChannel.getInstance(this);

        cacheManager = CacheManager.getInstance();

        registerNetworkReceiver();
        registerCloseDialogReceiver();

        registerControlReceiver();

        long userId = TTFMUtils.getLoginUserId();
        if (userId != 0) {
            MyChannelController.updateList(userId, this);
            FavSongController.updateList(userId, this);
        }

        // The service holds the single SingerImgController listener and forwards to the one set
        // through setSingerImgDownloadListener, so the notification picture is rebuilt whenever an
        // image finishes.
        SingerImgController.setSingerImgDownloadListener(new SingerImgController.SingerImgDownloadStateListener() {
            @Override
            public void onFinish(String singer, File singerImgFile, int singerStatus) {
                if (singerImgDownloadListener != null) {
                    singerImgDownloadListener.onFinish(singer, singerImgFile, singerStatus);
                }

                showNotification();
            }
        });

        //添加一个同步线程，来运行队列里的任务
        mainSyncThread = new SyncThread();
        playerSyncThread = new SyncThread();
        notificationSyncThread = new SyncThread();

        // One Toast instance is reused; MSG_SHOW_TOAST only replaces its text.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    /**
     * 从数据库加载音效设置
     */
    private void initAudioEffect() {
        // Applies stored effect settings to the main player; nothing changes when none are stored.
        // The equalizer is enabled only if some band level is above zero: levels {0, -3, 0} leave
        // it off, {0, 2, 0} enable it and apply all bands. Bass, treble and virtualizer are
        // enabled only for strengths above zero, and disabled otherwise.
        System.out.println("initAudioEffect");
        AudioEffectParam param = AudioEffectDB.get(this);
        if (param != null) {
            playerProxy.setEqualizerEnabled(false);
            String equalizer = param.getEqualizer();
            if (equalizer != null) {
                TTEqualizer.Settings settings = new TTEqualizer.Settings(equalizer);
                short[] levels = settings.getBandLevels();
                for (short level : levels) {
                    if (level > 0) {
                        playerProxy.setEqualizerEnabled(true);
                        playerProxy.setEqualizer(settings);
                        break;
                    }
                }
            }

            int bass = param.getBass();
            if (bass <= 0) {
                playerProxy.setBassBoostEnabled(false);
            } else {
                playerProxy.setBassBoostEnabled(true);
                playerProxy.setBassBoost(bass);
            }

            int treble = param.getTreble();
            if (treble <= 0) {
                playerProxy.setTrebleBoostEnabled(false);
            } else {
                playerProxy.setTrebleBoostEnabled(true);
                playerProxy.setTrebleBoost(treble);
            }

            int virual = param.getVirtualizer();
            if (virual <= 0) {
                playerProxy.setVirtualizerEnabled(false);
            } else {
                playerProxy.setVirtualizerEnabled(true);
                playerProxy.setVirtualizer(virual);
            }

            boolean enableLimit = param.getLimit();
            playerProxy.setBoostLimitEnabled(enableLimit);
        }
    }

    /**
     * 从音效设置更新声道平衡
     */
    public void syncChannelBalance() {
        // Balance is 0 when no settings are stored; onStarted calls this each time the main player
        // starts.
        AudioEffectParam param = AudioEffectDB.get(this);
        float balance = 0;
        if (param != null) {
            balance = param.getBalance();
        }
        playerProxy.setChannelBalance(balance);
    }

    /**
     * 获取智能仿音插件目录
     *
     * @param plugin       插件描述实体
     * @param currentIndex 默认应该播放的音效
     */
    private String getPluginDir(PluginEntity plugin, int currentIndex) {
        // getPlugInFolder is joined directly with file names, so it must end with a path
        // separator. Parse or read failures and a missing or empty package list return null.
        try {
            String pluginRootDir = plugin.getPlugInFolder();
            List<AlarmPackage> packages = AlarmPluginXmlParser.parse(new FileInputStream(
                    pluginRootDir + "config.xml"), "UTF-8").listPackages();
            if (packages != null && !packages.isEmpty()) {
                // The index is clamped into the package list: with 3 packages, 5 becomes 2 and -1
                // becomes 0.
                currentIndex = Math.max(0, currentIndex);
                currentIndex = Math.min(packages.size() - 1, currentIndex);
                AlarmPackage pkg = packages.get(currentIndex);
                if (pkg != null) {
                    return pluginRootDir + pkg.getDir();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 如果用户开启了智能仿音需初始化插件
     */
    private void initAlarmPlugin() {
        // For the plugin with id 1, ALARM_PLUGIN_TYPE_DIR is set from its selected package even
        // when its switch is off, so test plays have a directory; the hourly receiver is
        // registered only when the switch value is 1. The plugin order is saved afterwards and
        // later sent with MusicOnDemandTask.
        List<PluginEntity> plugins = FMDataManager.getPluginList(this);
        if (plugins != null) {
            for (PluginEntity plugin : plugins) {
                if (plugin != null && plugin.getId() == 1) {
                    int value = PluginSwitchDB.getSwitch(this, plugin.getId());
                    //获取智能仿音配置设置音效索引
                    AlarmPluginConfig controller = AudioComponentController.getInstance(this, plugin.getId());
                    GlobalEnv.ALARM_PLUGIN_TYPE_DIR = getPluginDir(plugin, controller.getSelectIndex());
                    System.out.println("ALARM_PLUGIN_TYPE_DIR:" + GlobalEnv.ALARM_PLUGIN_TYPE_DIR);
                    if (value == 1) {
                        openAlarmPlugin();
                    }
                }
            }

            PluginSwitchDB.updatePluginOderList(this, plugins);
        }

    }

    /**
     * Returns the city of an enabled plugin of type 3, built from its weather config; when several
     * are enabled the last one in the list wins, and null means none. loadWeatherConfig also sets
     * the weather resource directory on the way.
     */
    private CityEntity getWeatherCity() {
        CityEntity city = null;
        List<PluginEntity> plugins = FMDataManager.getPluginList(this);
        PluginWeatherConfig config;
        if (plugins != null) {
            for (PluginEntity plugin : plugins) {
                if (plugin != null && plugin.getType() == 3) {
                    int value = PluginSwitchDB.getSwitch(this, plugin.getId());
                    if (value == 1) {
                        config = loadWeatherConfig(plugin);
                        if (config != null) {
                            city = new CityEntity();
                            city.setAreaID(config.getAreaID());
                            city.setCityName(config.getCityName());
                            city.setProvinceName(config.getProvinceName());
                        }
                    }
                }
            }
        }
        return city;
    }

    /**
     * Besides returning the config, sets PLUGIN_WEATHER_RESOURCE_DIR from the selected package;
     * playWethercast refuses to run while that directory is null.
     */
    private PluginWeatherConfig loadWeatherConfig(PluginEntity plugin) {
        if (plugin != null && plugin.getType() == 3) {
            PluginWeatherConfig config = PluginWeatherConfig.getInstance(this, plugin.getId());
            GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR = getPluginDir(plugin, config.getSelectIndex());
            System.out.println("PLUGIN_WEATHER_RESOURCE_DIR:" + GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR);
            return config;
        }
        return null;
    }

    /**
     * Returns 0 when the plugin is not of type 3, is switched off or has no config; playWethercast
     * rejects area ids of 0 or less.
     */
    private int getWeatherAreaId(PluginEntity plugin) {
        if (plugin != null && plugin.getType() == 3) {
            int value = PluginSwitchDB.getSwitch(this, plugin.getId());
            if (value == 1) {
                PluginWeatherConfig config = loadWeatherConfig(plugin);
                if (config != null) {
                    return config.getAreaID();
                }
            }
        }
        return 0;
    }

    /**
     * Dispatches intent actions; missing extras make the test, clip and single-song actions do
     * nothing, and actions not matched above fall through to handleEqualizerAction.
     * START_REDELIVER_INTENT asks the system to deliver the last intent again if the process is
     * killed and the service restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            final Bundle extras = intent.getExtras();
            System.out.println("onStartCommand:" + action);
            if (action != null) {
                if (Actions.SERVICE_STOP.equals(action)) {
                    shutdownService();
                } else if (Actions.PLUGIN_OPEN_ALARM.equals(action)) {
                    openAlarmPlugin();
                } else if (Actions.PLUGIN_CLOSE_ALARM.equals(action)) {
                    closeAlarmPlugin();
                } else if (Actions.PLUGIN_PLAY_ALARM_TEST.equals(action)) {
                    if (extras != null) {
                        playAlarm(extras.getInt("Clock"), FakeContinueMode.fcmContinueIfPlaying);
                    }
                } else if (Actions.PLUGIN_PLAY_WEATHER_TEST.equals(action)) {
                    if (extras != null) {
                        playWethercast(extras.getInt("AreaID"), FakeContinueMode.fcmContinueIfPlaying);
                    }
                } else if (Actions.FAKE_PLAY.equals(action)) {
                    if (extras != null) {
                        playFake(
                                extras.getString("url"),
                                (FAKE_PLAY_TYPE) extras.getSerializable("type")
                        );
                    }
                } else if (Actions.FAKE_STOP.equals(action)) {
                    stopFake();
                } else if ("com.ttfm.next".equals(action)) {
                    playNextSong();
                } else if ("com.ttfm.togglepause".equals(action)) {
                    toggle();
                } else if (Actions.FAVSONG_TURN_ON_CACHE.equals(action)) {
                    turnOnFavSongCache();
                } else if (Actions.FAVSONG_TURN_OFF_CACHE.equals(action)) {
                    // An isLogout extra of true makes turnOffFavSongCache delete the favourites
                    // cache instead of pausing it.
                    turnOffFavSongCache(extras != null ? extras.getBoolean("isLogout") : false, false);
                } else if (Actions.FAVSONG_UPDATE_CACHE.equals(action)) {
                    updateFavSongCache();
                } else if (Actions.FAVSONG_DELETE_CACHE.equals(action)) {
                    deleteFavSongCache();
                } else if (!Actions.MAIN_PLAY_CHANNEL.equals(action)) {
                    if (Actions.MAIN_PLAY_FAVSONG.equals(action)) {
                        playFavSong();
                    } else if (Actions.MAIN_PLAY_HISTORY.equals(action)) {
                        if (extras != null) {
                            // With extras, playback starts from the given history entry; without
                            // them the history channel is toggled or started.
                            playHistoryChannelFrom(extras.getInt("channelId"),
                                    extras.getLong("musicId"),
                                    extras.getString("musicUrl"));
                        } else {
                            playHitorySong();
                        }
                    } else if (Actions.MAIN_PLAY_SINGLESONG.equals(action)) {
                        if (extras != null) {
                            playSingleSong(extras.getLong("musicId"), extras.getInt("channelId"));
                        }
                    } else if (Actions.MAIN_RESUME.equals(action)) {
                        // A pause made by the user is not overridden by MAIN_RESUME.
                        if(!pauseByUser)
                        countinue();
                    } else {
                        handleEqualizerAction(action,extras);
                    }
                }
            }
        }

        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "onDestroy");
        System.out.println("ElvaVikApp:TTFMService...onDestroy()");
    }

    /**
     * Tears down in order: caching stops and its list is saved, the position is written into
     * curSong before release stops the player so savePlayState stores it, then the phone listener,
     * notification, media-button receiver and the receivers from onCreate and openAlarmPlugin are
     * removed. Called for SERVICE_STOP and from prepareToExit.
     */
    private void shutdownService() {
        cacheManager.stopCache(this);
        cacheManager.saveCacheList(this);

        if (curSong != null) {
            curSong.setLastPlayTime(playerProxy.getPosition());
        }
        savePlayState();
        release();

        TTFMUtils.listenPhoneState(getApplicationContext(), phoneStateListener, PhoneStateListener.LISTEN_NONE);

        hideNotification();

        unreloadMediaButtonMonitor();
        unregisterReceiver(commandReceiver);
        unregisterHeadsetReceiver();
        closeAlarmPlugin();
        unregisterNetworkReceiver();
        unregisterCloseDialogReceiver();
        unregisterControlReceiver();

        SingerImgController.setSingerImgDownloadListener(null);
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    public void setNoWifiPlayListener(NoWifiPlayListener noWifiPlayListener) {
        this.noWifiPlayListener = noWifiPlayListener;
    }

    public PlayerStateListener getCurPlayStateListener() {
        return playerStateListener;
    }

    public NoWifiPlayListener getCurNoWifiPlayListener() {
        return noWifiPlayListener;
    }

    /**
     * Plays one converted song in insert mode; changePlayMode first saves the channel and song
     * being left so next() can return to them. The song is set and started directly, without the
     * no-Wi-Fi check or the play-history entry that playTTFMSong adds.
     */
    public void playSingleSong(TTPodSongEntity song) {
        changePlayMode(INSERT_CHANNEL_PLAY_MODE, curChannel);
        TTFMSongEntity songEntity = TTFMUtils.changeToTTFMSongEntity(song);
        Log.e(LOG_TAG, "playSingleSong:" + songEntity.getURL());
        setCurSong(songEntity);
        startPlaying(songEntity);
    }

    /**
     * Same insert mode, but the song is found by id through playHistorySongById: download history
     * first, otherwise a server lookup.
     */
    public void playSingleSong(long musicId, int channelId) {
        changePlayMode(INSERT_CHANNEL_PLAY_MODE, curChannel);
        playHistorySongById(channelId, musicId, null);
    }

    /**
     * Wraps the channel's audition file in a song entity and plays it in TRYSOUND mode;
     * playTTFMSong adds no history entry for it, and the next skip switches to the channel's
     * normal list.
     */
    public void playChannelTrySound(ChannelEntity channel) {
        changePlayMode(TRYSOUND_CHANNEL_PLAY_MODE, channel);
        TTFMSongEntity tryPlaySong = new TTFMSongEntity();
        tryPlaySong.setChannelID(channel.getChannelId());
        tryPlaySong.setChannelName(channel.getChannelName());
        tryPlaySong.setURL(channel.getCiAuditionFile());
        tryPlaySong.setUrlGetTime(System.currentTimeMillis());
        tryPlaySong.setSong(getString(R.string.title_channel_trysound));
        tryPlaySong.setSinger(channel.getChannelName());
        Log.e(LOG_TAG, "playSingleSong:" + tryPlaySong.getURL());
        playWithNetworkCheck(tryPlaySong);
    }

    /**
     * 播放频道
     */
    private synchronized void playChannel(final ChannelEntity channel) {
        // Choosing the channel already loaded toggles pause instead of restarting. Otherwise a
        // task on mainSyncThread decides: a channel whose ciType is not 4, that has an audition
        // file and is not in ChannelPool plays that preview; any other channel switches to DEFAULT
        // mode, is added to the subscribe list, trimmed with fixSubscribeListSizeTo(7), and
        // requests its next song.
        if (channel == null) return;

        if (curSong != null) {
            int currentChannelId = 0;
            if (curChannel != null) {
                currentChannelId = curChannel.getChannelId();
            }
            if (channel.getChannelId() == currentChannelId) {
                toggle();
                return;
            }
        }

        // A progressive download still running for the previous song is cancelled before
        // switching.
        AsyncTaskManager.cancle(progressiveDownloadTask);
        mainSyncThread.runTask(new SyncTask() {
            @Override
            public void run(int taskVer) {
                if (channel.getCiType() != 4
                        && !StringUtils.isEmpty(channel.getCiAuditionFile())
                        && !ChannelPool.isContains(getApplicationContext(), channel.getChannelId())) {
                    playChannelTrySound(channel);
                } else {
                    changePlayMode(DEFAULT_CHANNEL_PLAY_MODE, channel);
                    if (TTFMBaseDB.getSubscribeListDB(TTFMService.this).addSubscribe(curChannel)) {
                        TTFMBaseDB.getSubscribeListDB(TTFMService.this).fixSubscribeListSizeTo(7);
                    }
                    requestNextSong(lastSong, true);
                }
            }
        });
    }

    /**
     * Offline when the network type is "unknown", when the user has chosen offline mode, or when
     * the current channel is playing from its cache.
     */
    private void updateOfflineFlag() {
        offlineMode = "unknown" == networkType;
        if (!offlineMode) {
            offlineMode = OfflinePreference.isOfflineMode() || (curChannel != null && curChannel.isPlayingCache());
        }
    }

    /**
     * 在之前播放列表的上下文继续播放
     *
     * @param song 最后一次播放的歌曲
     * @param mode 播放模式
     */
    public void resumeChannel(TTFMSongEntity song, int mode) {
        // Restores a saved song in its channel without starting it: pendingSeek makes onPrepared
        // seek to the song's lastPlayTime and skip the start call, so the user resumes with
        // toggle. Caching then resumes for curChannel, falling back to the song's channel or -100
        // when both are missing; a null song counts as downloaded.
        int channelId = -100;
        if (song != null) {
            channelId = song.getChannelID();
            changePlayMode(mode, ChannelPool.get(this, channelId));
            pendingSeek = true;
            playTTFMSong(song);
        }
        int cacheChannelId = curChannel != null ? curChannel.getChannelId() : channelId;
        cacheManager.resumeCacheList(getApplicationContext(), cacheChannelId, song != null ? song.isDownloadFinish() : true);
    }

    /**
     * While a lookup is still running and the current song equals the one last skipped, further
     * calls are ignored, so rapid taps skip one song. Otherwise the skip flag and position go into
     * the song; a partly downloaded song is stopped, a complete one only paused. Then an inserted
     * song returns to the saved channel, a preview switches to the channel's normal list, and
     * anything else asks the playlist for the song after this one.
     */
    public synchronized void next(final boolean skipped) {
        pendingSeek = false;
        resumeAfterError = false;
        if (preparing && lastSkippedSong != null && lastSkippedSong.equals(curSong)) {
            System.out.println("next::skip..." + lastSkippedSong + "," + curSong);
        } else {
            if (curSong != null) {
                lastSkippedSong = curSong;
            }

            mainSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    final TTFMSongEntity songToBeReported = curSong;
                    if (songToBeReported != null) {
                        songToBeReported.setSkipped(skipped);
                        songToBeReported.setLastPlayTime(playerProxy.getPosition());
                        if (!songToBeReported.isDownloadFinish()) {
                            playerProxy.stop();
                        } else {
                            if (isMainPlayerPlaying()) {
                                pausePlayer();
                            }
                        }
                    }

                    // Insert mode: with a saved channel and song, that song resumes at its
                    // lastPlayTime through the progress value onPrepared seeks to; without one,
                    // the reported song's own channel is played.
                    if (playMode == INSERT_CHANNEL_PLAY_MODE || curChannel instanceof InsertPlayChannel) {
                        if (lastChannel != null && lastPlaySong != null) {
                            TTFMSongEntity lastSongCopy = lastPlaySong;
                            lastSongCopy.setProgress(lastSongCopy.getLastPlayTime());
                            changePlayMode(lastPlayMode, lastChannel);
                            System.out.println("cur:..." + lastSongCopy.getFileName());
                            playWithNetworkCheck(lastSongCopy);
                        } else if (songToBeReported != null) {
                            ChannelEntity channel = ChannelPool.get(getApplicationContext(), songToBeReported.getChannelID());
                            playChannel(channel);
                        }
                    } else if (playMode == TRYSOUND_CHANNEL_PLAY_MODE) {
                        // With a null source, requestNextSong records no last-play position and
                        // tells the playlist the channel has changed.
                        changePlayMode(DEFAULT_CHANNEL_PLAY_MODE, curChannel);
                        requestNextSong(null, true);
                    } else {
                        requestNextSong(songToBeReported, true);
                    }
                }
            });
        }
    }

    /**
     * Gate for automatic and command skips. A NoWifiPlayListener decides when present, returning
     * true when it has taken over the skip; without one, the skip happens only on Wi-Fi or when
     * playing without Wi-Fi is allowed, and otherwise nothing happens.
     */
    private void playNextSong() {
        final ChannelEntity curChannelCopy = curChannel;
        if (noWifiPlayListener != null) {
            if (!noWifiPlayListener.onNext_native(curChannelCopy)) {
                next(false);
            }
        } else if ("wifi" == networkType
                || AppSettingPreference.isAllowPlayInNoWifi()) {
            next(false);
        }
    }

    /**
     * With nothing loaded, broadcasts a stopped state and returns. A playing song is paused and
     * its play time reported. Otherwise the daily weather cast gets the first chance: if it
     * starts, any parked channel is dropped so resumeAfterFake, under fcmContinueAlways, continues
     * the current song; if not, resumeByStatus decides how to resume.
     */
    public synchronized void toggle() {
        if (curSong == null || curChannel == null) {
            BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);
            return;
        }
        pauseByUser = false;
        PlayStatus state = playerProxy.getPlayStatus();
        Log.e(LOG_TAG, "state:" + state);

        if (state == PlayStatus.STATUS_PLAYING) {
            pause();
            reportPlayTime(curSong);
        } else if (!playWethercastAuto()) {
            resumeByStatus(state);
        } else {
            pendingChannel = null;
            pendingMusicId = 0;
            pendingSkipBeginTime = 0;
        }
    }

    /**
     * Marks only the song object; the flag is sent with the play-time report the next time
     * reportPlayTime runs for this song.
     */
    public void zanCurMusic() {
        TTFMSongEntity songEntity = curSong;
        if (songEntity != null) {
            songEntity.setZan(true);
        }
    }

    /**
     * Marks the song, reports it once per music id for a logged-in user, then skips through
     * playNextSong, so the skip is still subject to its Wi-Fi rules.
     */
    public void hateCurMusic() {
        long userId = TTFMUtils.getLoginUserId();
        TTFMSongEntity songEntity = curSong;
        if (songEntity != null) {
            songEntity.setHate(true);
            if (userId != 0) {
                if (hateSongTask == null || hateSongTask.getMusicId() != songEntity.getMusicID()) {
                    hateSongTask = new HateSongAddTask(songEntity.getMusicID(),
                            songEntity.getChannelID(),
                            userId,
                            new OnAsyncTaskStateListener() {
                                @Override
                                public void onResult(Object result, boolean cancelled) {
                                    if (result != null) {
                                        HateSongAddResult resultEntity = (HateSongAddResult) result;
                                        HttpCode.isOk(resultEntity.getCode());
                                    }
                                }
                            });
                    hateSongTask.execute();
                }
            }
        }

        playNextSong();
    }

    /**
     * Sends position plus skip, collect, zan and hate flags, but only in DEFAULT mode, while not
     * offline, and when the player position is not 0; the position is also stored in the song.
     * Called on a pause from toggle and from stopForChange.
     */
    private void reportPlayTime(TTFMSongEntity songToBeReported) {
        if (songToBeReported != null && playMode == DEFAULT_CHANNEL_PLAY_MODE
                && !offlineMode) {
            //播放暂停时发送
            int playPos = playerProxy.getPosition();
            if (playPos != 0) {
                songToBeReported.setLastPlayTime(playPos);
                long oldUserId = TTFMUtils.getOldUserId();
                long loginUserId = TTFMUtils.getLoginUserId();
                new MusicSetPauseTask(oldUserId,
                        songToBeReported.getChannelID(),
                        songToBeReported.getSerialNo(),
                        songToBeReported.getMusicID(),
                        songToBeReported.getDuration(),
                        loginUserId,
                        songToBeReported.getLastPlayTime(),
                        songToBeReported.isSkipped(),
                        songToBeReported.isCollected(),
                        songToBeReported.isZan(),
                        songToBeReported.isHate(),
                        null).start();
            }
        }
    }

    /**
     * Chooses how to continue from the player status. Nothing happens while a lookup is running.
     * An error, a stopped or idle player, no current song, or a saved position at the song's end
     * moves on to the next song; a prepared player starts; a paused player resumes only if
     * canResumeAt accepts its position and skips otherwise. Other statuses do nothing.
     */
    private void resumeByStatus(PlayStatus state) {
        if (isPreparing()) {
            return;
        }

        final TTFMSongEntity songToBePlayed = curSong;

        if (PlayStatus.STATUS_ERROR == state) {
            playNextSong();
        } else if (PlayStatus.STATUS_PREPARED == state) {
            startPlayer();
        } else if (songToBePlayed != null) {
            if (isNearEnd()) {
                playNextSong();
            } else if (PlayStatus.STATUS_PAUSED == state) {
                int pos = playerProxy.getPosition();
                if (canResumeAt(pos)) {
                    resumePlayer();
                } else {
                    playNextSong();
                }
            } else if (PlayStatus.STATUS_STOPPED == state || PlayStatus.STATUS_IDLE == state) {
                playNextSong();
            }
        } else {
            playNextSong();
        }
    }

    /**
     * Uses the saved lastPlayTime, not the player position. For a 200000 ms song, 199700 is within
     * SEEK_TOLERANCE_MS (300 < 500) and counts as finished, as does any value past the duration or
     * equal to it, which onCompleted stores.
     */
    private boolean isNearEnd() {
        TTFMSongEntity songToBePlayed = curSong;
        if (songToBePlayed != null) {
            int totalMS = songToBePlayed.getDuration();
            int lastPlayTime = songToBePlayed.getLastPlayTime();
            if (lastPlayTime > totalMS) {
                return true;
            }
            if (Math.abs(totalMS - lastPlayTime) < SEEK_TOLERANCE_MS) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same as a resume through toggle, but without the weather-cast check or clearing pauseByUser.
     */
    public void countinue() {
        PlayStatus state = playerProxy.getPlayStatus();
        System.out.println("continue:" + state);
        resumeByStatus(state);
    }

    public boolean isMainPlayerPlaying() {
        return playerProxy.getPlayStatus() == PlayStatus.STATUS_PLAYING;
    }

    /**
     * Reports 0 while a lookup is running; handleError and the reconnect path take their resume
     * point from here.
     */
    public int getCurrentPosition() {
        return preparing ? 0 : playerProxy.getPosition();
    }

    public int getDuration() {
        return playerProxy.getDuration();
    }

    public synchronized TTFMSongEntity getCurSongEntity() {
        return curSong;
    }

    /**
     * Used by shutdownService after the play state has been saved.
     */
    public void release() {
        stopForChange();
        playerProxy.release();
        defaultPlayer.release();
    }

    /**
     * Common stop before switching content: the pending download is cancelled, play time reported
     * while curSong is still set, both players stopped, and curSong cleared through setCurSong,
     * which resets the retry count and notifies the listener.
     */
    private void stopForChange() {
        AsyncTaskManager.cancle(progressiveDownloadTask);
        reportPlayTime(curSong);
        playerProxy.stop();
        stopFake();
        setCurSong(null);
    }

    /**
     * The downloaded size is first refreshed from disk. A fully downloaded song plays from its
     * local file; otherwise background caching is stopped and the player is given the URL together
     * with the local save path.
     */
    private void startPlaying(TTFMSongEntity song) {
        if (song != null) {
            this.currentUrl = song.getURL();
            refreshDownloadSize(song);
            long songID = song.getMusicID();
            String url = song.getURL();
            if (song.isDownloadFinish()) {
                String localSavePath = TTFMUtils.generateMusicSavePath(songID, url);
                playerProxy.palySong(localSavePath);
            } else {
                cacheManager.stopCache(this);
                playerProxy.palySong(song.getURL(), TTFMUtils.generateMusicSavePath(songID, url));
            }
        }
    }

    public void start() {
        pauseByUser = false;
        startPlayer();
    }

    public void resume() {
        pauseByUser = false;
        resumePlayer();
    }

    /**
     * Only this marks a pause as the user's; pauses for calls, clips and skips go through
     * pausePlayer and leave the flag alone.
     */
    public void pause() {
        pauseByUser = true;
        pausePlayer();
    }

    public boolean isPauseByUser() {
        return pauseByUser;
    }

    private void startPlayer() {
        playerProxy.start();
    }

    private void resumePlayer() {
        playerProxy.resume();
    }

    private void pausePlayer() {
        playerProxy.pause();
    }

    /**
     * For DefaultMediaPlayerProxy a seek beyond the buffered part is ignored: at 0.5 of a 200000
     * ms song, 120000 is dropped and 90000 applied. Other proxies always receive the seek; nothing
     * happens without a current song.
     */
    public void seek(int progress) {
        TTFMSongEntity songEntity = curSong;
        if (songEntity != null) {
            if (!(playerProxy instanceof DefaultMediaPlayerProxy)
                    || !(getBufferPercent() * playerProxy.getDuration() < progress)) {
                playerProxy.setPosition(progress);
            }
        }
    }

    /**
     * 求整个文件的缓冲百分比
     *
     * @return 0~1
     */
    public float getBufferPercent() {
        // TTMediaPlayerProxy reports its own value; otherwise it is downloaded bytes over file
        // size, so 1000000 of 4000000 gives 0.25. Without a current song the result is 0.
        TTFMSongEntity songToBePlayed = curSong;
        if (songToBePlayed == null) {
            return 0;
        }

        float ret;
        if (playerProxy instanceof TTMediaPlayerProxy) {
            ret = playerProxy.getBufferPercent();
        } else {
            ret = songToBePlayed.getDownloadSize() * 1.0f / songToBePlayed.getFileSize();
        }
        return ret;
    }

    /**
     * Shared HeadsetPlugReceiver instance, registered for ACTION_HEADSET_PLUG in onCreate and
     * removed in shutdownService.
     */
    private HeadsetPlugReceiver headsetReceiver = null;

    private void registerHeadsetReceiver() {
        headsetReceiver = HeadsetPlugReceiver.getInstance();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    private void unregisterHeadsetReceiver() {
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Pauses for ringing or an active call and resumes afterwards only if it did the pausing. The
     * flag is OR-ed with itself so the ringing-to-off-hook step keeps it: playing, then ringing
     * sets it and pauses; off-hook finds the player paused but keeps true; idle resumes and clears
     * it. It stays false when no song is loaded, so idle starts nothing.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {//来电
                pausedByCall = (isMainPlayerPlaying() || pausedByCall) && curSong != null;
                pausePlayer();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {//通话
                pausedByCall = (isMainPlayerPlaying() || pausedByCall) && curSong != null;
                pausePlayer();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {  //电话结束
                if (pausedByCall) {
                    resumePlayer();
                    pausedByCall = false;
                }
            }
        }

    };

    /**
     * Callbacks of the clip player used for chimes, weather casts and previews; each outcome is
     * broadcast through BroadcastController and passed to the optional FakePlayerStateListener.
     */
    private OnStateChangeListener fakePlayerChangeListener = new OnStateChangeListener() {

        @Override
        public void onStarted() {

        }

        @Override
        public void onSeekComplete(int pos) {

        }

        @Override
        public void onPrepared() {
            // If the main player started playing while the clip was loading, the clip is stopped
            // and reported complete instead of starting; resumeAfterFake is not called on this
            // path.
            if (isMainPlayerPlaying()) {
                defaultPlayer.stop();
                BroadcastController.notifyFakePlayerOnComplete(getApplicationContext(), fakePlayType, fakePlayPath);
                FakePlayerStateListener playerStateListener = fakePlayerStateListener;
                if (playerStateListener != null) {
                    playerStateListener.onComplete(fakePlayType, fakePlayPath);
                }
            } else {
                defaultPlayer.start();
                int duration = defaultPlayer.getDuration();
                BroadcastController.notifyFakePlayerOnPrepare(getApplicationContext(), fakePlayType, fakePlayPath, duration);
                FakePlayerStateListener playerStateListener = fakePlayerStateListener;
                if (playerStateListener != null) {
                    playerStateListener.onPrepare(fakePlayType, fakePlayPath, duration);
                }
            }
        }

        @Override
        public void onPaused() {
            BroadcastController.notifyFakePlayerOnPause(getApplicationContext(), fakePlayType, fakePlayPath);
            FakePlayerStateListener playerStateListener = fakePlayerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onPaused(fakePlayType, fakePlayPath);
            }
        }

        @Override
        public void onError(int what, int extra, MediaPlayerNotificationInfo info) {
            BroadcastController.notifyFakePlayerOnError(getApplicationContext(), fakePlayType, fakePlayPath, what, extra);
            FakePlayerStateListener playerStateListener = fakePlayerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onError(fakePlayType, fakePlayPath, what, extra);
            }
            // An error ends the whole sequence, not just the current clip, and then hands control
            // back to the main player.
            fakePlaySongs = null;
            resumeAfterFake();
        }

        @Override
        public void onBufferingStarted() {

        }

        @Override
        public void onBuffering(float percent) {

        }

        @Override
        public void onBufferFinished() {

        }

        @Override
        public void onBufferingDone() {

        }

        @Override
        public void onCompleted() {
            // Walks the sequence one clip at a time. With three paths: index 0 moves to 1 and
            // plays, 1 moves to 2, and at 2 the check 3 < 3 fails, so the sequence is done. A
            // single path or a cleared list completes at once; a negative index restarts at 0.
            boolean done = false;
            if (fakePlaySongs == null || 1 == fakePlaySongs.length) {
                done = true;
            } else if (fakePlayIndex + 1 < fakePlaySongs.length) {
                if (fakePlayIndex < 0) {
                    fakePlayIndex = 0;
                } else {
                    fakePlayIndex++;
                }
                fakePlayPath = fakePlaySongs[fakePlayIndex];
                defaultPlayer.palySong(fakePlayPath);
            } else {
                done = true;
            }

            if (done) {
                BroadcastController.notifyFakePlayerOnComplete(getApplicationContext(), fakePlayType, fakePlayPath);
                FakePlayerStateListener playerStateListener = fakePlayerStateListener;
                if (playerStateListener != null) {
                    playerStateListener.onComplete(fakePlayType, fakePlayPath);
                }
                // Clearing the list and path before resumeAfterFake lets playFake accept the same
                // path again later.
                fakePlaySongs = null;
                fakePlayPath = null;
                resumeAfterFake();
            }

        }
    };
    /**
     * Callbacks of the main player. mainPlaying is updated at once, while listener calls and
     * follow-up work are queued on playerSyncThread so they run in order.
     */
    private OnStateChangeListener mainPlayerChangeListener = new OnStateChangeListener() {
        @Override
        public void onStarted() {
            mainPlaying = true;
            // Channel balance is reapplied at every start.
            syncChannelBalance();
            playerSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    // A clip still loaded in the other player is stopped once the main player is
                    // playing.
                    stopFake();
                    PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                    if (playerStateListener != null) {
                        playerStateListener.onStarted();
                    }
                }
            });

            BroadcastController.notifyPlayStateChanged(getApplicationContext(), true);

            showNotification();
        }

        @Override
        public void onBufferingStarted() {
            System.out.println("ttfm:onBufferingStarted");
        }

        @Override
        public void onBuffering(float percent) {
            System.out.println("ttfm:onBuffering..." + percent);

            PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onBuffering(percent);
            }
        }

        @Override
        public void onBufferingDone() {
            System.out.println("ttfm:onBufferingDone");
        }

        @Override
        public void onPrepared() {
            System.out.println("ttfm:onPrepared");
            playerSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    // Effects are reset and the duration is written into the song, then one start
                    // position is chosen in this priority: a resumeChannel seek, which leaves the
                    // player unstarted; a return point after an error or reconnect; or the song's
                    // progress value.
                    playerProxy.resetAudioEffect();
                    playerProxy.setVolume(0.0f, 0.0f);

                    TTFMSongEntity song = curSong;
                    if (song != null) {
                        Log.e(LOG_TAG, "onPrepared:" + currentUrl + "," + song.getFileSize() + "/" + playerProxy.getFileSize());
                        song.setDuration(getDuration());
                        if (pendingSeek) {
                            pendingSeek = false;
                            playerProxy.setPosition(song.getLastPlayTime());
                        } else {
                            if (resumeAfterError) {
                                resumeAfterError = false;
                                Log.e(LOG_TAG, "resume_error:" + DateUtils.formatTime(resumePosition));
                                playerProxy.setPosition(resumePosition);
                            } else if (song.getProgress() != 0) {
                                int position = song.getProgress();
                                // For NJ and audiobook channels the server's progress is moved
                                // back by CLOUD_PROGRESS_ROLLBACK, so 65000 becomes 55000.
                                if (ChannelType.TYPE_NJ == curChannel.getCiType() || ChannelType.TYPE_AUDIOBOOK == curChannel.getCiType()) {
                                    //云端返回的位置，播放时回延CLOUD_PROGRESS_ROLLBACK毫秒
                                    position -= CLOUD_PROGRESS_ROLLBACK;
                                }
                                playerProxy.setPosition(position);
                            }

                            // A pause the user made during loading keeps the new song paused.
                            if (!pauseByUser) {
                                startPlayer();
                            }
                            Log.e(LOG_TAG, "onPrepared:start");
                        }

                        // With the file already on disk there is no download to wait for, so
                        // background caching starts now; for a streamed song this happens in
                        // onBufferFinished.
                        if (song.isDownloadFinish()) {
                            prepareCache();
                        }
                    }

                    PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                    if (playerStateListener != null) {
                        playerStateListener.onLoadingEnd();
                        playerStateListener.onPrepared(playerProxy.getDuration());
                    }
                }
            });
        }

        @Override
        public void onPaused() {
            mainPlaying = false;
            TTFMSongEntity songSequence = curSong;
            if (songSequence != null) {
                // The paused position is stored in the song so isNearEnd, reportPlayTime and
                // savePlayState see it.
                songSequence.setLastPlayTime(playerProxy.getPosition());
            }

            playerSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                    if (playerStateListener != null) {
                        playerStateListener.onPaused(playerProxy.getPosition());
                    }
                }
            });

            BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);

            showNotification();
        }

        @Override
        public void onCompleted() {
            mainPlaying = false;
            System.out.println("playState:onCompletion。。。" + playerProxy.getPosition() + "/" + playerProxy.getDuration());
            final TTFMSongEntity songToBePlayed = curSong;
            if (songToBePlayed != null) {
                // Storing the full duration makes isNearEnd treat the song as finished, so a later
                // resume skips to the next song.
                songToBePlayed.setLastPlayTime(playerProxy.getDuration());
                playerSyncThread.runTask(new SyncTask() {
                    @Override
                    public void run(int taskVer) {
                        PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                        if (playerStateListener != null) {
                            playerStateListener.onCompletion();
                        }

                        Looper.prepare();
                        playNextSong();
                        // Nothing is posted to this looper; quitting it lets the loop return, so
                        // the task's thread ends.
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                });

                BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);
            }
        }

        @Override
        public void onError(final int what, int extra, MediaPlayerNotificationInfo info) {
            System.out.println("playState:onError。。" + what + "," + extra);
            mainPlaying = false;
            preparing = false;
            PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onLoadingEnd();
                playerStateListener.onError(what, extra);
            }
            final TTFMSongEntity songToBePlayed = curSong;
            // An error while pendingSeek is set, during a resumeChannel restore, is only reported;
            // otherwise handleError runs on playerSyncThread to retry or skip.
            if (songToBePlayed != null && !pendingSeek) {
                playerSyncThread.runTask(new SyncTask() {
                    @Override
                    public void run(int taskVer) {
                        handleError(what);
                    }
                });

                BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);
            }
        }

        @Override
        public void onBufferFinished() {
            System.out.println("ttfm:onBufferFinished");
            // Runs once the stream is fully written: the song takes its size from the player, is
            // recorded in the download history that playHistorySongById and playFavChannelFrom
            // search first, a finished broadcast is sent, and channel caching resumes.
            playerSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    TTFMSongEntity song = curSong;
                    if (song != null) {
                        System.out.println("updateFileSize:" + song.getMusicID() + "。。" + song.getFileSize() + "/" + playerProxy.getFileSize());
                        song.setFileSize(playerProxy.getFileSize());
                        song.setDownloadSize(song.getFileSize());
                        TTFMBaseDB.getDownloadHistoryDB(getApplicationContext()).addDownloadHistory(song);
                        BroadcastController.notifyCacheSongFinished(getApplicationContext(), song.getMusicID());
                        prepareCache();

                        PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                        if (playerStateListener != null) {
                            playerStateListener.onDownloadFinish();
                        }
                    }
                }
            });
        }

        @Override
        public void onSeekComplete(int pos) {
            PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onSeekComplete(pos);
            }
        }
    };

    /**
     * 检查缓冲，是否能继续播放
     *
     * @param song
     */
    public boolean isBufferReady(TTFMSongEntity song) {
        // True when the downloaded bytes reach the size TTFMUtils computes for BUFFER_AHEAD_MS at
        // the song's bitrate; false for a null song.
        if (song != null) {
            long countSize = TTFMUtils.countMediaBufferSizeByTime(BUFFER_AHEAD_MS, song.getBitrate());
            if (song.getDownloadSize() >= countSize) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 请求下一首歌曲并播放
     *
     * @param sourceSong 源歌曲
     */
    private synchronized void requestNextSong(final TTFMSongEntity sourceSong, boolean isInitiative) {
        //判断离线flag
        //停止公共缓冲
        updateOfflineFlag();
        // Asks the current playlist for the song after sourceSong and plays it. Offline, only the
        // favourites channel or a channel with its cache switch on may continue; others show an
        // error and stop. The source's position is saved as the channel's last-play record and
        // passed to getNext, with a flag that is true when there is no source or it came from
        // another channel.
        final Context context = getApplicationContext();
        // prepareCache and onBufferFinished restart the caching stopped here once the next song is
        // loaded.
        cacheManager.stopCache(context);

        if (curChannel != null) {
            int channelId = curChannel.getChannelId();
            boolean channelCacheAllowed = CacheSwitch.getInstance(getApplicationContext()).isChannelCahcheSwitherOn(channelId);
            if (offlineMode && channelId != FavSongChannel.getInstance(context).getChannelId() && !channelCacheAllowed) {
                showToastRes(R.string.error_error);
                preparing = false;
                BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);
                return;
            }

            //记录播放列表位置
            LastPlayInfo lastPlay = recordLastPlay(sourceSong);
            Log.i(LOG_TAG, "getNextPlaySongList:" + curChannel + "," + networkType + "," + offlineMode);

            boolean isPlayingDiffChannel = (sourceSong == null) || sourceSong.getChannelID() != channelId;
            if (playList != null) {
                playList.getNext(this, lastPlay, curChannel, offlineMode, isPlayingDiffChannel,
                        new GetNextStateListener() {
                            @Override
                            public void onStart() {
                                preparing = true;
                                PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                                if (playerStateListener != null) {
                                    playerStateListener.onLoadingStart();
                                }
                            }

                            @Override
                            public void onFinish(ChannelEntity channel, TTFMSongEntity song, Object cacheList) {
                                preparing = false;
                                PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                                if (playerStateListener != null) {
                                    playerStateListener.onLoadingEnd();
                                }

                                // Caching follows the new list: in favourites mode only when its
                                // cache switch is on, in DEFAULT mode when the result brought a
                                // list, after NJ and subject items are swapped for their cached
                                // copies.
                                if (song != null && channel != null) {
                                    if (FAVSONG_CHANNEL_PLAY_MODE == playMode && CacheSwitch.getInstance(TTFMService.this).isFavSongSwitcherOn()) {
                                        cacheManager.setCacheList(context, channel, cacheList);
                                    } else if (DEFAULT_CHANNEL_PLAY_MODE == playMode && cacheList != null) {
                                        if (cacheList instanceof NextSongGetResult) {
                                            fillCacheNextSongs(channel, (NextSongGetResult) cacheList);
                                        }

                                        cacheManager.setCacheList(context, channel, cacheList);
                                    }
                                    // Channel ids of 0 or less leave the song's own channel fields
                                    // unchanged.
                                    if (channel.getChannelId() > 0) {
                                        song.setChannelID(channel.getChannelId());
                                        song.setChannelName(channel.getChannelName());
                                    }

                                    song.setUsed(true);
                                    cacheManager.markUsed(channel.getChannelId(), song.getMusicID());

                                    song.setPlayAtChannelId(channel.getChannelId());
                                    playWithNetworkCheck(song);
                                } else {
                                    // On failure, offline shows a generic error; online shows the
                                    // next-song failure text and restarts caching.
                                    if (offlineMode) {
                                        showToastRes(R.string.error_error);
                                    } else {
                                        showToastRes(R.string.tips_get_next_failed);
                                        prepareCache();
                                    }
                                    BroadcastController.notifyPlayStateChanged(getApplicationContext(), false);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The downloaded size is refreshed from the local file first; a NoWifiPlayListener can then
     * stop playback by returning true, and otherwise the song is played.
     */
    private void playWithNetworkCheck(TTFMSongEntity song) {
        if (song != null) {
            refreshDownloadSize(song);
        }
        if (noWifiPlayListener == null || !noWifiPlayListener.onAlertNetworkWarningBeforePlay(song)) {
            this.playTTFMSong(song);
        }
    }

    /**
     * Queued on mainSyncThread so it runs after earlier play tasks. The song becomes curSong and
     * gets a play-history entry unless this is a resumeChannel restore, a history-channel song or
     * a preview; then it is handed to startPlaying and the notification is rebuilt.
     */
    public void playTTFMSong(final TTFMSongEntity song) {
        mainSyncThread.runTask(new SyncTask() {
            @Override
            public void run(int taskVer) {
                setCurSong(song);

                if (!pendingSeek && !(curChannel instanceof PlayHistoryChannel) && playMode != TRYSOUND_CHANNEL_PLAY_MODE) {
                    song.setLastPlayDate(System.currentTimeMillis());
                    if (TTFMBaseDB.getPlayHistoryDB(TTFMService.this).addPlayHistory(song)) {
                        // A successful add trims the history with fixPlayHistorySizeTo(50) and
                        // broadcasts the change.
                        TTFMBaseDB.getPlayHistoryDB(TTFMService.this).fixPlayHistorySizeTo(50);
                        BroadcastController.notifySongPlayHistoryChanged(TTFMService.this.getApplicationContext());
                    }
                }
                if (song.getURL().equalsIgnoreCase(currentUrl)) {
                    currentUrl = null;
                }
                startPlaying(song);

                Log.i(LOG_TAG, "cur:" + song.getMusicID() + "," + song.getSong() + "-" + song.getSinger());
                showNotification();
                notificationBitmap = null;
                preparePlayback(song);
            }
        });

    }

    /**
     * The one place curSong changes. The outgoing song's retry count is reset and lastSong keeps
     * the last non-null song. A new song has its play state saved and its collected flag read from
     * the logged-in user's favourites, false with no user. The listener is told even for null;
     * singer image and lyrics are then fetched.
     */
    private synchronized void setCurSong(TTFMSongEntity song) {
        if (TTFMService.curSong != null) {
            TTFMService.curSong.setTryTimes(0);
        }

        TTFMService.curSong = song;

        if (song != null) {
            lastSong = song;
        }

        pauseByUser = false;

        if (song != null) {
            savePlayState();

            long userId = TTFMUtils.getLoginUserId();
            if (userId != 0) {
                song.setCollected(TTFMBaseDB.getFavSongDB(this).isExist(userId, song.getMusicID()));
            } else {
                song.setCollected(false);
            }
        }

        PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
        if (playerStateListener != null) {
            playerStateListener.onSongChanged(song);
        }

        if (song != null) {
            // When offline, only local singer images and lyrics are used; nothing is downloaded.
            getSingerImgAsync(!offlineMode);
            getLyricAsync(!offlineMode);
        }
    }

    public void getSingerImgAsync(boolean download) {
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(getApplicationContext(), curChannel, curSong)) {
            SingerImgController.getSingerImgAsync(this, curSong, download);
        }
    }

    public void getLyricAsync(boolean download) {
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(getApplicationContext(), curChannel, curSong)) {
            LyricsController.getLyricAsync(this, curSong, download);
        }
    }

    public ChannelEntity getCurChannel() {
        return curChannel;
    }

    //播放收藏歌曲频道
    public void playFavSong() {
        // Choosing favourites while they are loaded toggles; otherwise FAVSONG mode starts and the
        // playlist receives lastSong as the song to continue after.
        if (curSong != null && curChannel != null && curChannel instanceof FavSongChannel) {
            toggle();
        } else {
            changePlayMode(FAVSONG_CHANNEL_PLAY_MODE, null);
            requestNextSong(lastSong, true);
        }
    }

    public boolean isPlayingFavSongChannel() {
        return curChannel != null && curChannel instanceof FavSongChannel;
    }

    public boolean isPlayingCustomChannel() {
        return curChannel != null && curChannel instanceof CustomChannel;
    }

    public boolean isPlayingChannelTrySound() {
        return playMode == TRYSOUND_CHANNEL_PLAY_MODE;
    }

    //播放历史频道
    public void playHitorySong() {
        // Same pattern as playFavSong for the play-history channel.
        if (curSong != null && curChannel != null && curChannel instanceof PlayHistoryChannel) {
            toggle();
        } else {
            changePlayMode(HISTORY_CHANNEL_PLAY_MODE, null);
            requestNextSong(lastSong, true);
        }
    }

    /**
     * HISTORY mode is entered before the lookup, so the found song plays in the history channel
     * and playTTFMSong adds no new history entry for it.
     */
    public void playHistoryChannelFrom(final int channelId, final long musicId, final String musicUrl) {
        changePlayMode(HISTORY_CHANNEL_PLAY_MODE, null);
        playHistorySongById(channelId, musicId, musicUrl);
    }

    /**
     * Download history is checked first, so a song already on disk plays without a server request.
     * Cancelled results are ignored.
     */
    private void playHistorySongById(final int channelId, final long musicId, final String musicUrl) {
        final long userId = TTFMUtils.getLoginUserId();

        final OnAsyncTaskStateListener listener = new OnAsyncTaskStateListener() {
            @Override
            public void onResult(Object result, boolean cancelled) {
                preparing = false;
                PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                if (playerStateListener != null) {
                    playerStateListener.onLoadingEnd();
                }
                if (result != null && !cancelled) {
                    SongInfoGetResult songInfoGetResult = (SongInfoGetResult) result;
                    if (HttpCode.isOk(songInfoGetResult.getCode())) {
                        TTFMSongEntity songEntity = songInfoGetResult.getMusic();
                        if (songEntity != null) {
                            CacheManager.updateState(TTFMService.this, songEntity, true);
                            cacheManager.markUsed(songEntity.getChannelID(), songEntity.getMusicID());
                        }
                        playWithNetworkCheck(songEntity);
                    } else {
                        ErrorUtil.errorMakeText(toast, songInfoGetResult.getCode());
                    }
                }
            }
        };

        // A lookup still running from an earlier request is cancelled so only the latest choice
        // plays.
        AsyncTaskManager.cancle(songInfoTask);
        preparing = true;
        PlayerStateListener playerStateListener = this.playerStateListener;
        if (playerStateListener != null) {
            playerStateListener.onLoadingStart();
        }
        //先检查本地是否有存在
        TTFMSongEntity downloadHistorySong = TTFMBaseDB.getDownloadHistoryDB(this).findDownloadHistorySmart(musicId, musicUrl);
        // A local copy plays at once and ends the loading state without any server request.
        if (downloadHistorySong != null) {
            preparing = false;
            playerStateListener = TTFMService.this.playerStateListener;
            if (playerStateListener != null) {
                playerStateListener.onLoadingEnd();
            }
            TTFMSongEntity songEntity = downloadHistorySong;
            if (songEntity != null) {
                CacheManager.updateState(TTFMService.this, songEntity, true);
                cacheManager.markUsed(songEntity.getChannelID(), songEntity.getMusicID());
            }
            playWithNetworkCheck(songEntity);
        } else {
            songInfoTask = new SongInfoTask(userId, channelId, musicId,
                    Setting.getNetWordSoundquality(this),
                    listener);
            AsyncTaskManager.run(songInfoTask);
        }
    }

    /**
     * Stops playback and forgets the channel. With curSong cleared by stopForChange and curChannel
     * null, savePlayState deletes the stored state, except in insert mode, where it stores the
     * song being returned to.
     */
    public void stopAndEmptyPlayState() {
        stopForChange();

        curChannel = null;
        playList = null;
        savePlayState();

        hideNotification();
    }

    /**
     * Error codes handleError treats as network failures: those refetch the song URL and resume,
     * while any other code skips to the next song.
     */
    private boolean isNetworkErrorCode(int errorCode) {
        return errorCode == -6 || errorCode == -15 || errorCode == -18 || errorCode == -36 || errorCode == -54 || errorCode == -57;
    }

    /**
     * If a weather cast starts first, the channel and its on-demand song are parked and played
     * by resumeAfterFake once the cast ends.
     */
    public void playChannelFromWithPluginWeatherCast(ChannelEntity channel, long musicId, long skipBeginTime) {
        if (playWethercastAuto()) {
            pendingChannel = channel;
            pendingMusicId = musicId;
            pendingSkipBeginTime = skipBeginTime;
        } else {
            playChannelOnDemand(channel, musicId, skipBeginTime);
        }
    }

    /**
     * Starts a channel at a given music id and skip time through MusicOnDemandTask. The cache
     * duration is sent only when the channel's cache switch is on, else 0, and an earlier
     * on-demand request is cancelled. On success the returned list becomes the channel's cache
     * list and the next song is marked used and played; a failing code shows its error text.
     */
    private void playChannelOnDemand(final ChannelEntity channel, long musicId, long skipBeginTime) {
        if (channel != null) {
            changePlayMode(DEFAULT_CHANNEL_PLAY_MODE, channel);
            if (TTFMBaseDB.getSubscribeListDB(this).addSubscribe(channel)) {
                TTFMBaseDB.getSubscribeListDB(this).fixSubscribeListSizeTo(7);
            }
            long userId = TTFMUtils.getLoginUserId();
            int channelId = channel.getChannelId();
            long cacheDuration = CacheSwitch.getInstance(this).isChannelCahcheSwitherOn(channelId)
                    ? CacheSwitch.getInstance(this).getChannelCacheDuration(channelId) : 0;
            if (musicOnDemandTask != null) {
                musicOnDemandTask.cancel(true);
            }
            preparing = true;
            if (playerStateListener != null) {
                playerStateListener.onLoadingStart();
            }
            musicOnDemandTask = new MusicOnDemandTask(userId, channelId, musicId, skipBeginTime, cacheDuration,
                    PluginSwitchDB.getPluginOrderList(), Setting.getNetWordSoundquality(this),
                    new OnAsyncTaskStateListener() {
                        @Override
                        public void onResult(Object result, boolean cancelled) {
                            preparing = false;
                            PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                            if (playerStateListener != null) {
                                playerStateListener.onLoadingEnd();
                            }
                            if (result != null && !cancelled) {
                                NextSongGetResult nextSongGetResult = (NextSongGetResult) result;
                                if (!HttpCode.isOk(nextSongGetResult.getCode())) {
                                    ErrorUtil.errorMakeText(toast, nextSongGetResult.getCode());
                                } else {
                                    fillCacheNextSongs(channel, nextSongGetResult);
                                    TTFMSongEntity next = nextSongGetResult.getNext();
                                    cacheManager.setCacheList(TTFMService.this, channel, nextSongGetResult);
                                    if (next != null) {
                                        CacheManager.updateState(TTFMService.this, next, channel.getCiType() == ChannelType.TYPE_MUSIC);
                                        cacheManager.markUsed(channel.getChannelId(), next.getMusicID());
                                    }
                                    playWithNetworkCheck(next);
                                }
                            }
                        }
                    });
            musicOnDemandTask.execute();
        }
    }

    /**
     * Like playChannel for NJ channels: the same channel toggles; a channel not in ChannelPool
     * with any non-null audition file plays its preview; otherwise NJORBOOK mode starts, the
     * channel joins the subscribe list, and its stored last-play record is deleted before the next
     * song is requested.
     */
    public synchronized void playNJChannelCache(final ChannelEntity channel) {
        if (channel == null) return;

        if (curSong != null) {
            int currentChannelId = 0;
            if (curChannel != null) {
                currentChannelId = curChannel.getChannelId();
            }
            if (channel.getChannelId() == currentChannelId) {
                toggle();
                return;
            }
        }

        AsyncTaskManager.cancle(progressiveDownloadTask);
        mainSyncThread.runTask(new SyncTask() {
            @Override
            public void run(int taskVer) {
                if (channel.getCiAuditionFile() != null
                        && !ChannelPool.isContains(getApplicationContext(), channel.getChannelId())) {
                    playChannelTrySound(channel);
                } else {
                    changePlayMode(NJORBOOK_CHANNEL_PLAY_MODE, channel);
                    if (TTFMBaseDB.getSubscribeListDB(TTFMService.this).addSubscribe(curChannel)) {
                        TTFMBaseDB.getSubscribeListDB(TTFMService.this).fixSubscribeListSizeTo(7);
                    }
                    TTFMBaseDB.getChannelLastPlayDB(getApplicationContext()).deleteLastPlay(channel.getChannelId());
                    requestNextSong(lastSong, true);
                }
            }
        });
    }

    /**
     * Plays one cached NJ item, found in download history by the key built from its music id and
     * URL. Only a fully downloaded copy plays; otherwise a wait-for-cache toast appears and
     * prepareCache runs. Returns whether playback started.
     */
    public boolean playNJChannelCacheFrom(ChannelEntity channel, NJCacheItem item) {
        boolean played = false;
        if (channel != null) {
            changePlayMode(NJORBOOK_CHANNEL_PLAY_MODE, channel);
            if (TTFMBaseDB.getSubscribeListDB(this).addSubscribe(channel)) {
                TTFMBaseDB.getSubscribeListDB(this).fixSubscribeListSizeTo(7);
            }
            TTFMSongEntity song = TTFMBaseDB.getDownloadHistoryDB(getApplicationContext())
                    .findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(item.MusicID, item.url));
            if (song != null && song.isDownloadFinish()) {
                CacheManager.updateState(this, song, channel.getCiType() == ChannelType.TYPE_MUSIC);
                song.setUsed(true);
                cacheManager.markUsed(channel.getChannelId(), song.getMusicID());
                if (channel.getChannelId() > 0) {
                    song.setChannelID(channel.getChannelId());
                    song.setChannelName(channel.getChannelName());
                }
                song.setPlayAtChannelId(channel.getChannelId());
                playWithNetworkCheck(song);
                played = true;
            } else {
                showToastRes(R.string.tips_please_wait_until_cache_finish);
                prepareCache();
            }
        }
        return played;
    }

    /**
     * Same flow as playHistorySongById for one favourite: FAVSONG mode, download history first,
     * otherwise a SongInfoTask whose cancelled results are ignored.
     */
    public void playFavChannelFrom(FavSongEntity favSong) {
        changePlayMode(FAVSONG_CHANNEL_PLAY_MODE, null);
        long userId = TTFMUtils.getLoginUserId();
        int channelId = favSong.getChannelID();
        long musicId = favSong.getMusicID();
        AsyncTaskManager.cancle(songInfoTask);
        preparing = true;
        if (playerStateListener != null) {
            playerStateListener.onLoadingStart();
        }
        TTFMSongEntity downloadHistorySong = TTFMBaseDB.getDownloadHistoryDB(this)
                .findDownloadHistorySmart(musicId, favSong.getUrl());
        if (downloadHistorySong != null) {
            preparing = false;
            if (playerStateListener != null) {
                playerStateListener.onLoadingEnd();
            }
            CacheManager.updateState(this, downloadHistorySong, true);
            cacheManager.markUsed(downloadHistorySong.getChannelID(), downloadHistorySong.getMusicID());
            playWithNetworkCheck(downloadHistorySong);
        } else {
            songInfoTask = new SongInfoTask(userId, channelId, musicId, Setting.getNetWordSoundquality(this),
                    new OnAsyncTaskStateListener() {
                        @Override
                        public void onResult(Object result, boolean cancelled) {
                            preparing = false;
                            PlayerStateListener playerStateListener = TTFMService.this.playerStateListener;
                            if (playerStateListener != null) {
                                playerStateListener.onLoadingEnd();
                            }
                            if (result != null && !cancelled) {
                                SongInfoGetResult songInfoGetResult = (SongInfoGetResult) result;
                                if (!HttpCode.isOk(songInfoGetResult.getCode())) {
                                    ErrorUtil.errorMakeText(toast, songInfoGetResult.getCode());
                                } else {
                                    TTFMSongEntity songEntity = songInfoGetResult.getMusic();
                                    if (songEntity != null) {
                                        CacheManager.updateState(TTFMService.this, songEntity, true);
                                        cacheManager.markUsed(songEntity.getChannelID(), songEntity.getMusicID());
                                    }
                                    playWithNetworkCheck(songEntity);
                                }
                            }
                        }
                    });
            AsyncTaskManager.run(songInfoTask);
        }
    }

    /**
     * Every error first arms a resume at the current position. For network codes, and only when
     * the network type is known, the song's URL and bitrate are fetched again, saved to download
     * history and the song restarts, seeking back through resumeAfterError in onPrepared. With the
     * network type unknown nothing more happens; any other code moves to the next song.
     */
    private void handleError(int errorCode) {
        resumeAfterError = true;
        TTFMSongEntity songEntity = curSong;
        if (songEntity == null) {
            resumePosition = 0;
        } else {
            resumePosition = getCurrentPosition();
        }

        if (isNetworkErrorCode(errorCode)) {
            if ("unknown" != networkType) {
                final TTFMSongEntity finalSong = songEntity;
                OnAsyncTaskStateListener listener = new OnAsyncTaskStateListener() {
                    @Override
                    public void onResult(Object result, boolean cancelled) {
                        if (result != null) {
                            SongInfoGetResult songInfoGetResult = (SongInfoGetResult) result;
                            if (HttpCode.isOk(songInfoGetResult.getCode())) {
                                TTFMSongEntity songEntity = songInfoGetResult.getMusic();
                                finalSong.setBitrate(songEntity.getBitrate());
                                finalSong.setURL(songEntity.getURL());
                                finalSong.setUrlGetTime(System.currentTimeMillis());
                                TTFMBaseDB.getDownloadHistoryDB(getApplicationContext()).addDownloadHistory(finalSong);
                                startPlaying(finalSong);
                            }
                        }
                    }
                };
                AsyncTaskManager.run(new SongInfoTask(TTFMUtils.getOldUserId(), songEntity.getChannelID(), songEntity.getMusicID(), Setting.getNetWordSoundquality(this), listener));
            }
        } else {
            Looper.prepare();
            playNextSong();
            // As in onCompleted, the loop returns at once and the task's thread ends.
            Looper.myLooper().quit();
            Looper.loop();
        }

    }

    /**
     * The notification shell is built once. Below API 11 a new view with the control row hidden is
     * made on every call; from 11 the view with toggle, next and exit buttons is built once. The
     * content is filled in on the handler by updateNotificationContent, only for the latest of
     * several queued calls.
     */
    public void showNotification() {
        final TTFMSongEntity songEntity = curSong;
        if (songEntity != null) {
            final Context appContext = this.getApplicationContext();
            notificationSyncThread.runTask(new SyncTask() {
                @Override
                public void run(int taskVer) {
                    if (notification == null) {
                        notification = new Notification();
                        Intent intent = TTFMUtils.generateAppResumeIntent(appContext);
                        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.contentIntent = contentIntent;
                        notification.icon = R.drawable.ic_notify;
                        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                    }


                    if (SystemUtil.getSdkInt() < 11) {
                        remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notification_play_view);
                        remoteViews.setViewVisibility(R.id.controllLayout, View.GONE);
                    }

                    if (remoteViews == null) {
                        remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notification_play_view);
                        remoteViews.setOnClickPendingIntent(R.id.toogleBtn, PendingIntent.getBroadcast(appContext, NotificationUtils.NOTIFI_ID_TOOGLE, NotificationUtils.getActionIntent(appContext, "com.ttfm.action.player.toogle"), PendingIntent.FLAG_UPDATE_CURRENT));
                        remoteViews.setOnClickPendingIntent(R.id.nextBtn, PendingIntent.getBroadcast(appContext, NotificationUtils.NOTIFI_ID_NEXT, NotificationUtils.getActionIntent(appContext, "com.ttfm.action.player.next"), PendingIntent.FLAG_UPDATE_CURRENT));
                        remoteViews.setOnClickPendingIntent(R.id.exitBtn, PendingIntent.getBroadcast(appContext, NotificationUtils.NOTIFI_ID_EXIT, NotificationUtils.getActionIntent(appContext, "com.ttfm.action.player.exit"), PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    handler.obtainMessage(MSG_UPDATE_NOTIFICATION, taskVer, 0).sendToTarget();

                }
            });

        }
    }

    /**
     * Leaves the foreground state and removes the notification.
     */
    public void hideNotification() {
        this.stopForeground(true);
    }

    /**
     * Saves what should play after a restart. In insert mode that is the song and mode from before
     * the insert, not the inserted song; with nothing to save, the stored state is deleted.
     */
    private void savePlayState() {
        if (INSERT_CHANNEL_PLAY_MODE == playMode) {
            if (lastPlaySong != null && lastChannel != null) {
                PlayStateDB.save(getApplicationContext(), lastPlaySong, lastPlayMode);
            } else {
                PlayStateDB.delete(getApplicationContext());
            }
        } else {
            if (curSong != null && curChannel != null) {
                PlayStateDB.save(getApplicationContext(), curSong, playMode);
            } else {
                PlayStateDB.delete(getApplicationContext());
            }
        }
    }

    /**
     * Registers the hourly check for ACTION_TIME_TICK, which the system sends once a minute;
     * closeAlarmPlugin unregisters it and drops the receiver.
     */
    public void openAlarmPlugin() {
        if (alarmReceiver == null) {
            alarmReceiver = new AlarmClockReceiver();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        this.registerReceiver(alarmReceiver, filter);
    }

    public void closeAlarmPlugin() {
        if (alarmReceiver != null) {
            this.unregisterReceiver(alarmReceiver);
        }
        alarmReceiver = null;
    }

    /**
     * Returns the hour when the clock is in the first three seconds of an hour or in the last two
     * seconds of minute 59, otherwise -1. At 09:00:01 it returns 9; at 09:30:00 it returns -1.
     */
    private int currentAlarmHour() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        if (minute == 0 && second < 3 || minute == 59 && second > 57) {
            return hour;
        }
        return -1;

    }

    /**
     * On a tick near the hour, plays that hour's chime only while the main player is playing;
     * fcmContinueIfPlaying then resumes the song after the chime.
     */
    private class AlarmClockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int currentAlarmHour = currentAlarmHour();
            if (currentAlarmHour != -1) {
                Log.i(LOG_TAG, "onClock:" + currentAlarmHour);
                if (isMainPlayerPlaying()) {
                    playAlarm(currentAlarmHour, FakeContinueMode.fcmContinueIfPlaying);
                }
            }
        }

    }

    /**
     * Hours below 10 get a leading zero, so hour 7 plays 07_00.mp3 from ALARM_PLUGIN_TYPE_DIR. The
     * continue mode is set before playFake, so it sees the main player before it is paused.
     */
    public void playAlarm(int hour, FakeContinueMode continueMode) {
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String fileName = hourStr + "_00.mp3";
        System.out.println(GlobalEnv.ALARM_PLUGIN_TYPE_DIR + "/" + fileName);
        SetFakeContinueMode(continueMode);
        playFake(GlobalEnv.ALARM_PLUGIN_TYPE_DIR + "/" + fileName, FAKE_PLAY_TYPE.PLUGIN_ALARM);
    }

    /**
     * Marks the session as played even when it returns early. It needs the weather resource
     * directory and an area id above 0, and cancels any earlier lookup. Local entries of the
     * returned list become files in the resource directory, so sunny becomes <dir>/sunny.mp3,
     * while http and https entries stay as URLs; a null result resumes main playback at once.
     */
    public void playWethercast(int areaId, FakeContinueMode continueMode) {
        weatherPlayedThisSession = true;
        if (GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR == null || areaId <= 0) {
            return;
        }
        if (weatherTask != null) {
            weatherTask.cancel(true);
        }
        SetFakeContinueMode(continueMode);
        weatherTask = new PluginWeatherGetTask(areaId, new OnAsyncTaskStateListener() {
            @Override
            public void onResult(Object result, boolean cancelled) {
                if (result != null) {
                    PluginWeatherGetResult weatherResult = (PluginWeatherGetResult) result;
                    String[] paths = weatherResult.getPlayList();
                    for (int i = 0; i < paths.length; i++) {
                        if (!paths[i].startsWith("http://") && !paths[i].startsWith("https://")) {
                            paths[i] = GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR + "/" + paths[i] + ".mp3";
                        }
                    }
                    playFakeList(paths, FAKE_PLAY_TYPE.PLUGIN_WEATHER);
                } else {
                    resumeAfterFake();
                }
            }
        });
        weatherTask.execute();
    }

    /**
     * Starts the weather cast at most once per service instance and once per calendar day, only
     * when not in offline mode and an enabled weather plugin gives a city with a positive area id.
     * Days are compared as yyyy-MM-dd strings, so a last play yesterday at 23:59 allows a cast
     * today at 00:01. Returns true only when a cast started, which callers use to park their
     * channel.
     */
    public boolean playWethercastAuto() {
        boolean playFlag = true;

        if (weatherPlayedThisSession || OfflinePreference.isOfflineMode()) {
            return false;
        }

        Date weatherLastPlayDate = WeatherPlayRules.getWeatherLastPlayTime(this);
        Date now = new Date();
        if (weatherLastPlayDate != null) {
            final SimpleDateFormat day_format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

            final String now_day = day_format.format(now);
            final String last_day = day_format.format(weatherLastPlayDate);
            if (now_day.equals(last_day)) {
                playFlag = false;
            }
        }
        CityEntity city;
        if (playFlag) {
            city = getWeatherCity();
        } else {
            city = null;
        }
        if (city == null || city.getAreaID() <= 0) {
            playFlag = false;
        } else {
            showToast("正在为您播报 " + city.getCityName() + " 天气信息");
            playWethercast(city.getAreaID(), FakeContinueMode.fcmContinueAlways);
            // The day is recorded when the cast starts, not when it finishes.
            WeatherPlayRules.setWeatherLastPlayTime(this, now);
        }
        return playFlag;
    }

    /**
     * Like playChannelFromWithPluginWeatherCast without a music id, so resumeAfterFake later calls
     * playChannel for the parked channel.
     */
    public synchronized void PlayChannelWithPluginWeatherCast(ChannelEntity channel) {
        if (channel != null) {
            if (playWethercastAuto()) {
                pendingChannel = channel;
                pendingMusicId = 0;
                pendingSkipBeginTime = 0;
            } else {
                playChannel(channel);
            }
        }
    }

    /**
     * Previews use fcmNoContinue, so the main song stays paused after the clip ends.
     */
    public void playSearchTrySound(String path) {
        SetFakeContinueMode(FakeContinueMode.fcmNoContinue);
        playFake(path, FAKE_PLAY_TYPE.SEARCH_TRYSOUND);
    }

    public void playChannelTrySound(String path) {
        SetFakeContinueMode(FakeContinueMode.fcmNoContinue);
        playFake(path, FAKE_PLAY_TYPE.CHANNEL_TRYSOUND);
    }

    /**
     * A request for the single path already loaded is ignored, so repeated taps do not restart it.
     */
    public void playFake(String path, FAKE_PLAY_TYPE fakePlayType) {
        if (this.fakePlaySongs != null && this.fakePlaySongs.length == 1 && this.fakePlaySongs[0].equals(path)) {
            return;
        }

        playFakeList(new String[]{path}, fakePlayType);
    }

    /**
     * 播放仿音
     */
    private void playFakeList(String[] paths, FAKE_PLAY_TYPE playType) {
        // Pauses the main player without marking a user pause, replaces any current sequence with
        // a copy of the paths and starts the first; onCompleted plays the rest in order. Null or
        // empty input does nothing.
        if (paths == null || paths.length <= 0) {
            return;
        }

        pausePlayer();
        stopFake();
        fakePlayType = playType;
        fakePlaySongs = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            fakePlaySongs[i] = paths[i];
        }
        fakePlaying = true;
        fakePlayIndex = 0;
        fakePlayPath = fakePlaySongs[fakePlayIndex];
        defaultPlayer.palySong(fakePlayPath);

        BroadcastController.notifyFakePlayerOnStart(getApplicationContext(), fakePlayType, fakePlayPath);
        FakePlayerStateListener stateListener = fakePlayerStateListener;
        if (stateListener != null) {
            stateListener.onStart(fakePlayType, fakePlayPath);
        }
    }

    /**
     * Resets the clip player and its sequence; fakePlaying is not changed here, and
     * resumeAfterFake clears it.
     */
    public void stopFake() {
        if (defaultPlayer != null) {
            defaultPlayer.stop();
            defaultPlayer.reset();
            fakePlaySongs = null;
            fakePlayPath = null;
            fakePlayIndex = -1;
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setFakePlayerStateListener(FakePlayerStateListener listener) {
        fakePlayerStateListener = listener;
    }

    public FakePlayerStateListener getFakePlayerStateListener() {
        return fakePlayerStateListener;
    }

    public int getFakeDuration() {
        return defaultPlayer.getDuration();
    }

    public int getFakeCurPosition() {
        return defaultPlayer.getPosition();
    }

    public boolean isFakePlaying() {
        return fakePlaying;
    }

    public static String getFakePlayPath() {
        return fakePlayPath;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public static FAKE_PLAY_TYPE getFakePlayType() {
        return fakePlayType;
    }

    private void showToastRes(int resId) {
        showToast(getString(resId));
    }

    private void showToast(String text) {
        handler.obtainMessage(MSG_SHOW_TOAST, text).sendToTarget();
    }

    /**
     * Returned by onBind so bound clients call the service's methods directly.
     */
    public class TTFMBinder extends Binder {
        public TTFMService getService() {
            return TTFMService.this;
        }
    }

    /**
     * A downloaded song can always resume. For a streamed song the buffered length must reach
     * BUFFER_AHEAD_MS past the target: at 0.25 of 240000 ms, 60000 ms is buffered, so 58000,
     * needing 61000, fails and 50000 passes. A buffer percent of 0 passes; no current song returns
     * false.
     */
    private boolean canResumeAt(int targetPos) {
        TTFMSongEntity songToBePlayed = TTFMService.curSong;
        if (songToBePlayed != null) {
            if (songToBePlayed.isDownloadFinish()) {
                return true;
            } else {
                float bufferPercent = playerProxy.getBufferPercent();
                float bufferLengthInMS = bufferPercent * playerProxy.getDuration();
                if (bufferPercent > 0 && bufferLengthInMS < targetPos + BUFFER_AHEAD_MS) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private void preparePlayback(TTFMSongEntity song) {
    }

    public void setLyricsDownloadListener(LyricsController.LyricsDownloadStateListener listener) {
        LyricsController.setLyricsDownloadListener(listener);
    }

    public void downloadLyricAsync(TTFMSongEntity song) {
        LyricsController.downloadLyricAsync(this, song);
    }

    public void setSingerImgDownloadListener(SingerImgController.SingerImgDownloadStateListener listener) {
        singerImgDownloadListener = listener;
    }

    public void downloadSingerImgAsync(TTFMSongEntity song) {
        SingerImgController.downloadSingerImgAsync(this, song);
    }

    /**
     * Takes the downloaded size from the local file when it exists; otherwise the stored size is
     * kept.
     */
    private void refreshDownloadSize(TTFMSongEntity song) {
        long songId = song.getMusicID();
        String url = song.getURL();
        String localSavePath = TTFMUtils.generateMusicSavePath(songId, url);
        File localFile = new File(localSavePath);
        if (localFile.exists()) {
            song.setDownloadSize(localFile.length());
        }
    }

    /**
     * Registered on the application context, so unregisterNetworkReceiver removes it from the same
     * context.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        getApplicationContext().unregisterReceiver(networkReceiver);
    }


    private void registerCloseDialogReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().registerReceiver(closeDialogReceiver, intentFilter);
    }

    private void unregisterCloseDialogReceiver() {
        getApplicationContext().unregisterReceiver(closeDialogReceiver);
    }

    private Bitmap unLoadedNotificationBitmap = null;

    /**
     * One receiver, registered once per notification button action.
     */
    private void registerControlReceiver() {
        IntentFilter filter = new IntentFilter("com.ttfm.action.player.toogle");
        registerReceiver(controlReceiver, filter);
        filter = new IntentFilter("com.ttfm.action.player.next");
        registerReceiver(controlReceiver, filter);
        filter = new IntentFilter("com.ttfm.action.player.exit");
        registerReceiver(controlReceiver, filter);
    }

    private void unregisterControlReceiver() {
        unregisterReceiver(controlReceiver);
    }

    /**
     * Uses the singer image, sized to the notification picture dimension, when TTFMUtils allows it
     * for this channel and song, and falls back to the channel background image.
     */
    private Bitmap loadNotificationBitmap(TTFMSongEntity curSong) {
        Bitmap bitmap = null;
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(getApplicationContext(), curChannel, curSong)) {
            int minSize = (int) getResources().getDimension(R.dimen.notification_portrait_size);
            bitmap = TTFMUtils.loadSingerImg(curSong.getSinger(), minSize, minSize);
        }

        if (bitmap == null) {
            bitmap = TTFMUtils.getChannelBgImgForNotification(curChannel);
        }
        return bitmap;
    }

    /**
     * Static read-only view of the service's static play state for code that holds no binding; it
     * returns the last values the service wrote.
     */
    public static class PlayState {
        public static boolean isPlayingFake() {
            return fakePlaying;
        }

        public static boolean isPlayingFavChannel() {
            return curChannel == null ? false : curChannel instanceof FavSongChannel;
        }

        public static boolean isPlayingCustomChannel() {
            return curChannel == null ? false : curChannel instanceof CustomChannel;
        }

        public static boolean isPlayingChannelTrySound() {
            return playMode == TRYSOUND_CHANNEL_PLAY_MODE;
        }

        public static boolean isPlayingAudioComponent() {
            return curSong == null ? false : curSong.isPlugIn();
        }

        public static ChannelEntity getCurPlayChannel() {
            return curChannel;
        }

        public static TTFMSongEntity getCurPlaySong() {
            return curSong;
        }

        public static boolean isMainPlaying() {
            return mainPlaying;
        }

        public static FAKE_PLAY_TYPE getFakePlayType() {
            return fakePlayType;
        }

        public static String getFakePlayUrl() {
            return fakePlayPath;
        }

        public static TTFMSongEntity getLastPlaySong() {
            return lastPlaySong;
        }
    }

    /**
     * Continues background caching for the current channel unless offline mode is on: on Wi-Fi the
     * full cache continues; on other networks, if playing without Wi-Fi is allowed, only the next
     * song is cached; otherwise nothing is cached.
     */
    private void prepareCache() {
        System.out.println("Cache::prepareToStartCache");
        if (curChannel != null && !OfflinePreference.isOfflineMode()) {
            if ("wifi" == networkType) {
                cacheManager.continueCache(getApplicationContext(), curChannel.getChannelId(), false);
            } else if (AppSettingPreference.isAllowPlayInNoWifi()) {
                cacheManager.cacheCurChannelNextOnly(getApplicationContext(), curChannel.getChannelId(), curChannel.getChannelId());
            }
        }
    }

    /**
     * Saves the switch, rebuilds the favourites list around the current music id, 0 when none, and
     * starts caching. While favourites are playing, the cache list comes from
     * FavSongPlayList.generateCacheList with the current song's index, -1 when absent; otherwise
     * the whole list is cached in order. An empty list leaves the switch on without caching.
     */
    public synchronized void turnOnFavSongCache() {
        CacheSwitch.getInstance(this).setFavSongSwitcher(true);
        CacheSwitchDB.save(this, CacheSwitch.getInstance(this));

        TTFMSongEntity songEntity = curSong;
        long musicId = songEntity == null ? 0 : songEntity.getMusicID();
        favSongPlayList.updatePlayList(musicId);

        List<FavSongEntity> playList = favSongPlayList.getPlayList();
        if (playList == null || playList.isEmpty()) {
            return;
        }
        int currentChannelId = -1;
        if (curChannel != null) {
            currentChannelId = curChannel.getChannelId();
        }
        if (currentChannelId == favSongChannel.getChannelId()) {
            int matchPos = -1;
            if (songEntity != null) {
                int size = playList.size();
                FavSongEntity song;
                for (int i = 0; i < size; i++) {
                    song = playList.get(i);
                    if (song != null && song.getMusicID() == songEntity.getMusicID()) {
                        matchPos = i;
                        break;
                    }
                }
            }
            FavSongEntity[] cacheList = FavSongPlayList.generateCacheList(playList, matchPos);
            CacheManager.getInstance().setCacheList(this, favSongChannel, cacheList);
        } else {
            FavSongEntity[] cacheList = playList.toArray(new FavSongEntity[]{});
            CacheManager.getInstance().setCacheList(this, favSongChannel, cacheList);
        }

        CacheManager.getInstance().startCache(this, favSongChannel.getChannelId(), true);
    }

    /**
     * 关闭
     */
    public synchronized void turnOffFavSongCache(boolean deleteCache, boolean forced) {
        // Saves the switch as off, then deleteCache true calls deleteFavSongCache with forced
        // false; otherwise forced true calls it with deleteCache false, and with neither set
        // caching is only paused. The cache list is saved in every case.
        int channelId = favSongChannel.getChannelId();
        CacheSwitch.getInstance(this).setFavSongSwitcher(false);
        CacheSwitchDB.save(this, CacheSwitch.getInstance(this));


        if (deleteCache) {
            cacheManager.deleteFavSongCache(this, channelId, deleteCache, false);
        } else if (!forced) {
            cacheManager.pauseCache(this, channelId);
        } else {
            cacheManager.deleteFavSongCache(this, channelId, deleteCache, forced);
        }
        cacheManager.saveCacheList(this);
    }

    /**
     * Forced removal without the logout flag: turnOffFavSongCache with deleteCache false and
     * forced true.
     */
    public synchronized void deleteFavSongCache() {
        turnOffFavSongCache(false, true);
    }

    /**
     * Rebuilds the favourites cache only while its switch is on.
     */
    public synchronized void updateFavSongCache() {
        if (CacheSwitch.getInstance(this).isFavSongSwitcherOn()) {
            turnOnFavSongCache();
        }
    }

    private void refreshNotificationState() {
        if (remoteViews != null) {
            remoteViews.setImageViewResource(R.id.toogleBtn,
                    isMainPlayerPlaying() ? R.drawable.btn_notification_pause : R.drawable.btn_notification_play);
            try {
                startForeground(1235, notification);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the handler after showNotification has built the notification and view. It fills in
     * title, singer, play or pause icon and picture, falling back to the default mini image, then
     * startForeground with id 1235 posts it and keeps the service in the foreground.
     */
    private void updateNotificationContent() {
        TTFMSongEntity songEntity = curSong;
        if (songEntity != null) {
            String title = songEntity.getSong() + "-" + songEntity.getSinger();
            notification.tickerText = title;
            remoteViews.setTextViewText(R.id.songName, songEntity.getSong());
            remoteViews.setTextViewText(R.id.singerName, songEntity.getSinger());
            remoteViews.setImageViewResource(R.id.toogleBtn,
                    isMainPlayerPlaying() ? R.drawable.btn_notification_pause : R.drawable.btn_notification_play);
        }
        Bitmap bitmap = loadNotificationBitmap(songEntity);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.img, bitmap);
        } else {
            remoteViews.setImageViewResource(R.id.img, R.drawable.img_channel_default_mini);
        }

        notification.contentView = remoteViews;
        try {
            startForeground(1235, notification);
        } catch (Exception e) {

        }
    }

    /**
     * Points media-button events at MediaButtonReceiver; unregistering first means a repeated
     * call, such as after a headset connects, leaves a single registration.
     */
    public void reloadMediaButtonMonitor() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        ComponentName mComponentName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.unregisterMediaButtonEventReceiver(mComponentName);
        audioManager.registerMediaButtonEventReceiver(mComponentName);
    }

    /**
     * Relies on audioManager having been set by reloadMediaButtonMonitor, which onCreate calls.
     */
    public void unreloadMediaButtonMonitor() {
        ComponentName mComponentName = new ComponentName(this.getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.unregisterMediaButtonEventReceiver(mComponentName);
    }

    public void reloadMediaButtonMonitorDelay() {
        reloadMediaButtonMonitor();
    }

    /**
     * Central switch of channel and playlist. Leaving any mode but INSERT snapshots mode, channel
     * and song with its position into the last* fields and stops playback; inside INSERT the
     * snapshot is kept, so a second inserted song still returns to the original channel. DEFAULT,
     * TRYSOUND and NJORBOOK use the given channel and add it to ChannelPool; the other modes use
     * fixed channels. Caching stops either way.
     */
    public void changePlayMode(int mode, ChannelEntity channel) {
        if (INSERT_CHANNEL_PLAY_MODE != playMode) {
            lastPlayMode = playMode;
            lastChannel = curChannel;
            if (curSong != null) {
                curSong.setLastPlayTime(playerProxy.getPosition());
                System.out.println("cur:...log" + curSong.getFileName());
            }
            lastPlaySong = curSong;
            stopForChange();
        }

        cacheManager.stopCache(getApplicationContext());

        playMode = mode;
        switch (mode) {
            case DEFAULT_CHANNEL_PLAY_MODE:
                curChannel = channel;
                ChannelPool.add(this, channel);
                playList = channelPlayList;
                break;
            case FAVSONG_CHANNEL_PLAY_MODE:
                curChannel = favSongChannel;
                playList = favSongPlayList;
                break;
            case HISTORY_CHANNEL_PLAY_MODE:
                curChannel = playHistoryChannel;
                playList = historyPlayList;
                break;
            case INSERT_CHANNEL_PLAY_MODE:
                curChannel = insertPlayChannel;
                playList = null;
                break;
            case TRYSOUND_CHANNEL_PLAY_MODE:
                curChannel = channel;
                ChannelPool.add(this, channel);
                playList = channelPlayList;
                break;
            case NJORBOOK_CHANNEL_PLAY_MODE:
                curChannel = channel;
                ChannelPool.add(this, channel);
                playList = njChannelPlayList;
                break;
        }
        if (playerStateListener != null) {
            playerStateListener.onChannelChanged(curChannel);
        }
    }

    /**
     * Single optional observer of main playback, set through setPlayerStateListener; call sites
     * check it for null before each call.
     */
    public static interface PlayerStateListener {
        public void onLoadingStart();

        public void onLoadingEnd();

        public void onStarted();

        public void onPrepared(int duration);

        public void onError(int what, int extra);

        public void onBuffering(float percent);

        public void onCompletion();

        public void onDownloadFinish();

        public void onChannelChanged(ChannelEntity channel);

        public void onSongChanged(TTFMSongEntity song);

        public void onPaused(int position);

        public void onSeekComplete(int pos);
    }

    /**
     * Observer of clip playback; each event is also sent as a broadcast through
     * BroadcastController.
     */
    public static interface FakePlayerStateListener {
        public void onStart(FAKE_PLAY_TYPE playType, String path);

        public void onPrepare(FAKE_PLAY_TYPE playType, String path, int duration);

        public void onPaused(FAKE_PLAY_TYPE playType, String path);

        public void onComplete(FAKE_PLAY_TYPE playType, String path);

        public void onError(FAKE_PLAY_TYPE playType, String path, int what, int extra);
    }

    /**
     * When set, replaces the Wi-Fi check in playNextSong and can stop any play in
     * playWithNetworkCheck.
     */
    public static interface NoWifiPlayListener {
        /**
         * 切换下一首之前调用
         *
         * @param channelEntity 播放频道
         * @return true已经拦截，false没有拦截，由服务继续切歌
         */
        public boolean onNext_native(ChannelEntity channelEntity);

        /**
         * 播放歌曲之前调用
         *
         * @param song 准备播放的歌曲
         * @return true已经拦截，false没有拦截，由服务继续播放
         */
        public boolean onAlertNetworkWarningBeforePlay(TTFMSongEntity song);
    }

    /**
     * Applies one effect change from intent extras and returns whether the action was an effect
     * action. A missing strength or eq_params leaves the effect unchanged but still counts as
     * handled. Equalizer settings arrive as JSON and are read with Gson into TTEqualizer.Settings.
     */
    private boolean handleEqualizerAction(String action, Bundle bundle)
    {
        if(action == null || action.isEmpty()) return false;
        if(playerProxy == null) return false;
        boolean handled = false;
        if(Actions.EQ_ENABLE_EQUALIZER.equals(action))
        {
            boolean enable = bundle.getBoolean("enable");
            playerProxy.setEqualizerEnabled(enable);
            handled = true;
        } else if(Actions.EQ_SET_EQUALIZER.equals(action))
        {
            if(bundle.containsKey("eq_params"))
            {
                String eqParams = bundle.getString("eq_params");
                if(eqParams != null)
                {
                    TTEqualizer.Settings settings = new Gson().fromJson(eqParams,TTEqualizer.Settings.class);
                    playerProxy.setEqualizer(settings);
                }
            }
            handled = true;
        } else if(Actions.EQ_ENABLE_BASSBOOST.equals(action))
        {
            boolean enable = bundle.getBoolean("enable");
            playerProxy.setBassBoostEnabled(enable);
            handled = true;
        } else if(Actions.EQ_SET_BASSBOOST.equals(action))
        {
            if(bundle.containsKey("strength"))
            {
                int strength = bundle.getInt("strength");
                playerProxy.setBassBoost(strength);
            }
            handled = true;
        } else if(Actions.EQ_ENABLE_TREBLEBOOST.equals(action))
        {
            boolean enable = bundle.getBoolean("enable");
            playerProxy.setTrebleBoostEnabled(enable);
            handled = true;
        } else if(Actions.EQ_SET_TREBLEBOOST.equals(action))
        {
            if(bundle.containsKey("strength"))
            {
                int strength = bundle.getInt("strength");
                playerProxy.setTrebleBoost(strength);
            }
            handled = true;
        } else if(Actions.EQ_ENABLE_VIRTUALIZER.equals(action))
        {
            boolean enable = bundle.getBoolean("enable");
            playerProxy.setVirtualizerEnabled(enable);
            handled = true;
        } else if(Actions.EQ_SET_VIRTUALIZER.equals(action))
        {
            if(bundle.containsKey("strength"))
            {
                int strength = bundle.getInt("strength");
                playerProxy.setVirtualizer(strength);
            }
            handled = true;
        } else if(Actions.EQ_ENABLE_BOOSTLIMIT.equals(action))
        {
            boolean enable = bundle.getBoolean("enable");
            playerProxy.setBoostLimitEnabled(enable);
            handled = true;
        } else if(Actions.EQ_SET_CHANNELBALANCE.equals(action))
        {
            // Balance defaults to 0 when the extra is absent.
            float balance = bundle.getFloat("balance",0);
            System.out.println("setChannelBalance:" + balance);
            playerProxy.setChannelBalance(balance);
            handled = true;
        }
        return  handled;
    }
    /**
     * 准备关闭
     */
    @Override
    public void prepareToExit() {
        // Exit hook from BasicService; runs the same teardown as SERVICE_STOP.
        shutdownService();
    }

    /**
     * Only for NJ and subject channels: when the channel already has a cache list, a next or next2
     * song whose music id matches a cached item is replaced by an entity built from that item's
     * NJCacheItem tag, with the channel id set, and the result then carries the channel's cache
     * list. Other types and null input leave the result untouched.
     */
    private void fillCacheNextSongs(ChannelEntity currentChannel, NextSongGetResult result) {
        if (currentChannel == null || result == null) return;
        int ciType = currentChannel.getCiType();
        if (ChannelType.TYPE_NJ != ciType && ChannelType.TYPE_SUBJECT != ciType) return;

        int channelId = currentChannel.getChannelId();
        TTFMSongEntity next = result.getNext();
        TTFMSongEntity next2 = result.getNext2();

        ICacheList cacheListById = cacheManager.getCacheListById(channelId);
        if (cacheListById != null) {
            if (cacheListById.getCacheList() != null && (next != null || next2 != null)) {
                NJCacheItem tag;
                for (CacheItem item : cacheListById.getCacheList()) {
                    if (item == null) continue;
                    if (next != null && item.MusicID == next.getMusicID()) {
                        tag = (NJCacheItem) item.tag;
                        next = TTFMUtils.changeToTTFMSongEntity(tag);
                        next.setChannelID(channelId);
                        result.setNext(next);
                    } else if (next2 != null && item.MusicID == next2.getMusicID()) {
                        tag = (NJCacheItem) item.tag;
                        next2 = TTFMUtils.changeToTTFMSongEntity(tag);
                        next2.setChannelID(channelId);
                        result.setNext2(next2);
                    }
                }
            }
            result.setCacheList(cacheListById.getCacheList());
        }
    }

    /**
     * Stores the song's position as the last-play record of the channel it played in and returns
     * it for getNext; null when there is no song.
     */
    private LastPlayInfo recordLastPlay(TTFMSongEntity offlineSong) {
        LastPlayInfo lastPlay = null;
        if (offlineSong != null) {
            if (offlineSong != null) {
                lastPlay = TTFMUtils.generateLastPlayInfo(offlineSong, offlineSong.getPlayAtChannelId());
                TTFMBaseDB.getChannelLastPlayDB(getApplicationContext()).addLastPlay(lastPlay);
            }
        }
        return lastPlay;
    }
}
