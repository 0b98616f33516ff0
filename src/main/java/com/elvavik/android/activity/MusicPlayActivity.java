/*
 * Runs the full-screen player screen and keeps it in step with the playback service. On start and
 * on every bind it registers a player-state listener and lyric and singer-image download listeners
 * through the service helper, and every callback posts its view work to mHandler on the main
 * looper. Two self-rescheduling handler loops refresh the seek bar and cache icon about every 100
 * ms and the lyric position about every 80 ms; bumping a sequence counter stops each loop. A
 * two-page ViewPager shows lyrics and the singer image, its scroll offset fades a background mask,
 * and flings close the screen or open discussion. A background task cuts and caches the bar masks,
 * and shared popups let the user pick a lyric or singer image from search results; onStop undoes
 * what onStart sets up.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.DateUtils;
import com.lansabex.android.sdk.lyric.Lyric;
import com.lansabex.android.sdk.lyric.LyricParser;
import com.lansabex.android.sdk.lyric.LyricView;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.SearchLyricAdapter;
import com.elvavik.android.adapter.SearchSingerImgAdapter;
import com.elvavik.android.adapter.SimplePagerAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.LyricsController;
import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.db.PlayStateDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.LyricEntity;
import com.elvavik.android.entity.LyricSearchResult;
import com.elvavik.android.entity.SingerImgListEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.CustomChannel;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.share.ChannelShare;
import com.elvavik.android.showcase.ShowcaseView;
import com.elvavik.android.showcase.ShowcaseViews;
import com.elvavik.android.showcase.TipsPopControl;
import com.elvavik.android.utils.AnimationUtils;
import com.elvavik.android.utils.DensityUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.FlingGestureDetector;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    public static final String LOG_TAG = MusicPlayActivity.class
            .getSimpleName();
    /**
     * Milliseconds between seek-bar and cache-icon refreshes. updateProgressLoop subtracts the
     * time its own pass took, so a pass that needs 30 ms schedules the next one after 70 ms.
     */
    private static final int PROGRESS_REFRESH_DELAY = 100;
    /**
     * Message codes handled by mHandler in onCreate. The download listeners send SHOW_TOAST,
     * SHOW_SINGER_IMG and SHOW_LYRICS from their callbacks, and the two refresh loops send
     * UPDATE_PROGRESS and UPDATE_LYRICS to schedule their next pass.
     */
    public static final int MSG_SHOW_TOAST = 1;
    public static final int MSG_SHOW_SINGER_IMG = 2;
    public static final int MSG_SHOW_LYRICS = 3;
    public static final int MSG_UPDATE_PROGRESS = 4;
    public static final int MSG_UPDATE_LYRICS = 5;
    /**
     * Page indexes of the ViewPager. initPager adds the lyrics page first and the singer-image
     * page second, and updateSwitchPoints copies the selected index into currentScreen, so these
     * values must follow that order.
     */
    public static final int SCREEN_LYRICS = 0;
    public static final int SCREEN_SINGER = 1;
    /**
     * Milliseconds between lyric position updates. Like PROGRESS_REFRESH_DELAY, it is shortened by
     * the time each pass took and never drops below 0.
     */
    private static final int LYRICS_REFRESH_DELAY = 80;
    /**
     * onSongChanged sets this to false and onPrepared sets it back to true. While it is false,
     * updateProgressBar reads no duration or position, so the bar is not redrawn while a new song
     * is still being prepared.
     */
    private boolean songPrepared = true;

    /**
     * 播放模式
     */
    public static final int ORDER_DEFAULT = 100;
    public static final int ORDER_KALAOK = 101;
    public static final int ORDER_MTV = 102;
    public static final int ORDER_SEARCH = 103;
    public static final int ORDER_HISTORY = 104;
    public static final int ORDER_CLOCKALARM = 105;

    private FlingGestureDetector flingDetector;
    private View titleBar;
    private View playInfoLayout;
    private View centerLayout;
    private View controller;
    private View miniController;
    private ProgressBar loadingBar;

    private SeekBar seekBar;
    private TextView passTimeText;
    private TextView leftTimeText;
    private TextView channelTitle;
    private ImageView collapseBtn;
    private TextView singerName;
    private TextView songName;
    private ImageView discussBtn;
    private ImageView favouriteBtn;
    private ImageView toggleBtn;
    private ImageView nextBtn;
    private ImageView zanBtn;
    private ImageView hateBtn;
    private ImageView shareBtn;
    private ImageView singerImg;
    private ImageView transformBg;
    private ViewPager viewPager;
    private LyricView lyricView;
    private Context context;
    private SimplePagerAdapter pagerAdapter;
    private LinearLayout switchPoints;
    private ImageView lyricPlayBtn;
    private ImageView singerImgPlayBtn;
    private int backgroundAlpha;
    private int lyricsOnColor;
    private int lyricsOffColor;
    /**
     * Counts taps on the channel title toward the ten that turn on debug text. A timer task puts
     * it back to 0 one second after the latest tap.
     */
    int clickCount = 0;
    /**
     * Runs only the one-second click-count reset task. onDestroy cancels it, and a cancelled Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
    /**
     * Each start and each stop of the lyric loop bumps lyricsSeq. lyricsToken keeps the value from
     * the latest start, and a queued pass reschedules only while its token still equals lyricsSeq.
     */
    private int lyricsSeq = 0;
    private int lyricsToken = 0;
    /**
     * Same sequence and token scheme as the lyric fields, used by the progress loop.
     */
    private int progressSeq = 0;
    private int progressToken = 0;
    private TextView zanAnimateView;
    /**
     * syncPlayerState copies currentSong here before reading the service again. The screen is only
     * redrawn when the newly read song is not equal to this one.
     */
    private TTFMSongEntity previousSong;
    private TTFMSongEntity currentSong;
    private SoftReference<Bitmap> maskBitmapRef1;
    private SoftReference<Bitmap> maskBitmapRef2;
    private SoftReference<Bitmap> maskBitmapRef3;
    private SoftReference<Bitmap> maskBitmapRef4;
    private SoftReference<Bitmap> maskBitmapRef5;
    /**
     * Starts on the singer page to match viewPager.setCurrentItem(1) in initPager. The left-fling
     * check reads this value before any page change is reported.
     */
    private int currentScreen = SCREEN_SINGER;
    private View cacheBtn;
    private ImageView cacheStateImg;
    private ImageView cacheIcon;
    ShowcaseViews showcaseViews;

    private ChannelShare channelShare;
    /**
     * True while the user drags the seek bar, so the progress loop leaves the thumb under the
     * finger and only updates the times and the buffer bar.
     */
    private boolean seeking;
    /**
     * onStart replaces this with a new task on every start, and each run reloads or rebuilds the
     * four bar masks.
     */
    private MaskLoadTask maskTask;

    /**
     * Registered with the service helper. A new bind runs a full resync, and an unbind removes the
     * player listener and stops both refresh loops.
     */
    private TTFMServiceHelper.OnBindNotify bindNotify = new TTFMServiceHelper.OnBindNotify() {
        @Override
        public void onBind() {
            syncPlayerState();
        }

        @Override
        public void unBind() {
            detachPlayer();
        }
    };

    /**
     * Receives playback events from the service. Each change to a view is posted to mHandler, so
     * it runs on the main looper whatever thread the event arrives on; field writes such as
     * songPrepared happen before the post.
     */
    private TTFMService.PlayerStateListener playerListener = new TTFMService.PlayerStateListener() {
        @Override
        public void onPrepared(int duration) {
            // Set before the post, so the next progress pass can read the new duration even before
            // the spinner is hidden.
            songPrepared = true;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideLoading();

                }
            });
        }

        @Override
        public void onDownloadFinish() {
        }

        @Override
        public void onBuffering(float percent) {
        }

        @Override
        public void onError(int source, int errorCode) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideLoading();
                }
            });
            // Every error clears the loading spinner, but only errors from source 1 also show an
            // error text through the shared toast.
            if (source == 1) {
                ErrorUtil.errorMakeText(mToast, errorCode);
            }

        }

        @Override
        public void onCompletion() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    setPlayIcon(false);
                }
            });

        }

        @Override
        public void onSongChanged(final TTFMSongEntity song) {
            // Cleared at once so the progress loop stops reading position and duration until
            // onPrepared. currentSong is swapped before either posted block runs, so both blocks
            // read the new song.
            songPrepared = false;
            currentSong = song;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Buttons, title and song text change immediately. The old lyrics are hidden
                    // so they never scroll against the new song while the new lyrics are looked
                    // up.
                    updateButtonStates();
                    updateChannelTitle();
                    updateSongInfo();
                    hideLyrics();
                }
            });

            // Favourite state, singer image and lyrics follow 300 ms later, after the immediate
            // refresh. These steps query the favourite database and load the image and lyric
            // files.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateFavouriteButton();
                    updateSingerImage();
                    updateLyrics();

                }
            }, 300);

        }

        @Override
        public void onStarted() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The lyric loop restarts on every start and stops on every pause, so lyric
                    // scrolling follows playback. The progress loop keeps running through pauses.
                    startLyricsTimer();
                    setPlayIcon(true);
                }
            });
        }

        @Override
        public void onPaused(int source) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    stopLyricsTimer();
                    setPlayIcon(false);
                }
            });
        }

        @Override
        public void onLoadingStart() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    resetProgress();
                    // The spinner replaces the play/pause button until onPrepared, onLoadingEnd or
                    // onError calls hideLoading.
                    showLoading();
                }
            });
        }

        @Override
        public void onLoadingEnd() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    hideLoading();
                }
            });
        }

        @Override
        public void onChannelChanged(ChannelEntity channel) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // A channel switch shows the channel's background image, or the default
                    // drawable, in place of the singer image, without the show animation.
                    showSingerImg(null, false);
                }
            });

        }

        @Override
        public void onSeekComplete(int duration) {
        }

    };

    /**
     * Handles finished lyric downloads. A result whose music id is not the current song's is
     * dropped, so a late download for a song that was skipped never replaces the current lyrics.
     */
    private LyricsController.LyricsDownloadStateListener lyricsDownloadListener = new LyricsController.LyricsDownloadStateListener() {
        @Override
        public void onFinish(long musicId, File file, int code) {
            if (currentSong != null && currentSong.getMusicID() == musicId) {
                switch (code) {
                case 5: {
                    // Code 5 parses the downloaded file. A null file gives a null lyric, and
                    // showLyric then hides the lyric view instead of showing stale text.
                    Lyric lyric = file != null ? LyricParser.parse(file
                            .getAbsolutePath()) : null;
                    mHandler.obtainMessage(MSG_SHOW_LYRICS, lyric)
                            .sendToTarget();
                }
                    break;
                // Code 3 shows the no-match text. Every other code is ignored without any visible
                // change.
                case 3:
                    mHandler.obtainMessage(
                            MSG_SHOW_TOAST,
                            getString(R.string.lyrics_no_match))
                            .sendToTarget();
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * A null singer is treated as a match for the current song. Code 5 decodes the file at the app
     * screen size from ElvaVikApp.Appscreen and posts it for display with the show animation.
     */
    private SingerImgController.SingerImgDownloadStateListener singerImgDownloadListener = new SingerImgController.SingerImgDownloadStateListener() {
        @Override
        public void onFinish(String singer, File file, int code) {
            if (currentSong != null
                    && (singer == null || singer.equals(currentSong.getSinger()))) {
                System.out.println("oldSinger:" + currentSong.getSinger()
                        + ", newSinger:" + singer);
                switch (code) {
                case 5:
                    // The file is decoded here, on the listener's thread, at the app's screen
                    // size. Only the finished bitmap is handed to the main looper for display.
                    Bitmap bitmap = BitmapPool.loadBitmap(file.getAbsolutePath(), ElvaVikApp.Appscreen[0],
                            ElvaVikApp.Appscreen[1]);
                    mHandler.obtainMessage(MSG_SHOW_SINGER_IMG, bitmap)
                            .sendToTarget();
                    break;
                case 3:
                    mHandler.obtainMessage(
                            MSG_SHOW_TOAST,
                            getString(R.string.singerimg_no_match))
                            .sendToTarget();
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Only two flings act. Down closes the screen from either page, and left opens discussion only
     * while the singer page is showing; up and right are ignored.
     */
    private FlingGestureDetector.OnGestureFlingListener flingListener = new FlingGestureDetector.OnGestureFlingListener() {

        @Override
        public void onFlingUp(float velocityX, float velocityY) {
        }

        @Override
        public void onFlingRight(float velocityX, float velocityY) {
        }

        @Override
        public void onFlingLeft(float velocityX, float velocityY) {
            if (SCREEN_SINGER == currentScreen) {
                openDiscussScreen();
            }
        }

        @Override
        public void onFlingDown(float velocityX, float velocityY) {
            closeScreen();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so inner listeners, dialogs and popups can reach this activity as a Context.
        context = this;
        this.setContentView(R.layout.activity_musicplay);
        System.out.println("MusicPlayer:onCreate");
        channelShare = new ChannelShare(this);

        // mHandler must exist before initViews and before onStart, because the listeners and both
        // loops post to it. It is bound to the main looper, so each handled message may touch
        // views.
        mHandler = new Handler(getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SHOW_TOAST:
                    String text = (String) msg.obj;
                    showToast(text);
                    break;
                case MSG_SHOW_SINGER_IMG:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    showSingerImg(bitmap, true);
                    break;
                case MSG_SHOW_LYRICS:
                    Lyric lyric = (Lyric) msg.obj;
                    showLyric(lyric);
                    break;
                case MSG_UPDATE_PROGRESS:
                    updateProgressLoop();
                    break;
                case MSG_UPDATE_LYRICS:
                    updateLyricsLoop();
                    break;
                }
            }
        };
        initViews();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to the share helper so a share flow that opened
        // another screen can finish.
        if (channelShare != null)
            channelShare.handleSsoCallback(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Button and cache-icon state are worked out again on every start, not only when the song
        // changes.
        updateButtonStates();
        updateCacheIcon();
        // A new task is needed on each start, because an AsyncTask instance can be executed only
        // once.
        maskTask = new MaskLoadTask();
        maskTask.execute();
        // Registers the listeners and starts both loops. onStop reverses this through
        // detachPlayer.
        syncPlayerState();

    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Musicplayer:onResume");
    }

    @Override
    public void onPause() {
        System.out.println("Musicplayer:onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops events and both loops while the screen is hidden, then clears the bitmap pool. The
        // next onStart reloads the masks and resyncs.
        detachPlayer();
        BitmapPool.clean();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer used by the debug click reset. The lyric and progress loops run on
        // mHandler and are stopped in onStop, not here.
        timer.cancel();
        System.out.println("Musicplayer:onDestroy");
    }

    @Override
    public void onClick(View v) {
        if (v == toggleBtn) {
            togglePlay();
        } else if (v == nextBtn) {
            // 在无wifi环境下，点击下一曲会弹出对话框
            playNextSong();
        } else if (v == collapseBtn) {
            closeScreen();
        } else if (v == discussBtn) {
            openDiscussScreen();
        } else if (v == favouriteBtn) {
            // iniTipspop returns true for the first tap after its tip flag is set. That tap shows
            // the tip and does nothing else, and later taps act as normal.
            if (iniTipspop()) {
                return;
            }
            // Favouriting needs a current song and is refused in offline mode; the offline check
            // shows its own tip.
            if (currentSong != null
                    && !TTFMUtils.checkOfflineModeAndShowTips()) {
                toggleFavourite(currentSong);
            }
        } else if (v == hateBtn) {
            if (iniTipspop()) {
                return;
            }
            TTFMServiceHelper.hateCurMusic();
        } else if (v == zanBtn) {
            if (iniTipspop()) {
                return;
            }
            TTFMServiceHelper.zanCurMusic();
            // The animated label is made visible for the click animation, and the animation's
            // callback hides it again.
            zanAnimateView.setVisibility(View.VISIBLE);
            AnimationUtils.animateClickView(this, zanAnimateView,
                    new AnimationUtils.ClickAnimation() {
                        @Override
                        public void onClick(View animateView) {
                            zanAnimateView.setVisibility(View.GONE);
                        }

                    });
        } else if (v == shareBtn) {
            // Sharing needs a current channel. The song is read separately and passed on even if
            // it is null.
            ChannelEntity channel = TTFMServiceHelper.getCurChannel();
            if (channel != null) {
                TTFMSongEntity song = TTFMServiceHelper.getCurPlaySong();
                if (channelShare != null)
                    channelShare.share(channel, song);
            }
        }
    }

    /**
     * Every touch on the activity goes to the fling detector first, then to normal handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        flingDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 在无wifi环境下，点击下一曲会弹出对话框
     */
    private void playNextSong() {
        // Taps that come too quickly after the previous one are dropped before the helper is asked
        // to play the next song.
        if (!FastDoubleClick.isFastDoubleClick()) {
            NoWifiPlayProcessor.playNext(this);
        }
    }

    private void initViews() {
        channelTitle = (TextView) findViewById(R.id.channelTitle);
        singerName = (TextView) findViewById(R.id.singerName);
        songName = (TextView) findViewById(R.id.songName);
        singerImg = (ImageView) findViewById(R.id.singerImg);
        transformBg = (ImageView) findViewById(R.id.transformBg);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        passTimeText = (TextView) findViewById(R.id.passTimeTxt);
        leftTimeText = (TextView) findViewById(R.id.leftTimeTxt);
        collapseBtn = (ImageView) findViewById(R.id.collapseBtn);
        collapseBtn.setOnClickListener(this);
        discussBtn = (ImageView) findViewById(R.id.discussBtn);
        discussBtn.setOnClickListener(this);
        toggleBtn = (ImageView) findViewById(R.id.toogleBtn);
        toggleBtn.setOnClickListener(this);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        favouriteBtn = (ImageView) findViewById(R.id.favouriteBtn);
        favouriteBtn.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager and both pages are built here, before the lyric colours are read. showLyric
        // only uses those colours later, when a lyric arrives.
        this.initPager(viewPager);
        lyricsOffColor = getResources().getColor(R.color.lyrics_off);
        lyricsOnColor = getResources().getColor(R.color.lyrics_on);
        miniController = findViewById(R.id.miniController);
        titleBar = findViewById(R.id.titlebar);
        centerLayout = findViewById(R.id.centerLayout);
        controller = findViewById(R.id.controller);
        zanBtn = (ImageView) findViewById(R.id.zanBtn);
        hateBtn = (ImageView) findViewById(R.id.hateBtn);
        shareBtn = (ImageView) findViewById(R.id.shareBtn);
        zanBtn.setOnClickListener(this);
        hateBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        zanAnimateView = (TextView) findViewById(R.id.zanAnimateView);
        // Tapping the channel title ten times, each tap within one second of the one before, turns
        // on debug text in the title and song name. For example, a 1.2 s gap lets the reset task
        // set clickCount to 0, and counting starts again. Once debug text is on, taps do nothing.
        channelTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ElvaVikBaseData.mShowDebugMessage) {
                    clickCount++;
                    if (clickCount >= 10) {
                        ElvaVikBaseData.mShowDebugMessage = true;
                        updateChannelTitle();
                        updateSongInfo();
                    } else {
                        // Each tap cancels the pending reset and schedules a new one, so only the
                        // one-second window after the latest tap counts.
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }

                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The reset is posted back to the main looper, so clickCount is
                                // only written on the thread that increments it.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        clickCount = 0;
                                    }
                                });
                            }
                        };
                        timer.schedule(timerTask, 1000);
                    }
                }
            }

        });
        cacheBtn = findViewById(R.id.cacheBtn);
        cacheIcon = (ImageView) cacheBtn.findViewById(R.id.cacheIcon);
        cacheStateImg = (ImageView) cacheBtn.findViewById(R.id.cacheStateImg);
        cacheBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In offline mode the helper shows its tip and the tap stops here.
                if (TTFMUtils.checkOfflineModeAndShowTips()) {
                    return;
                }

                ChannelEntity channel = TTFMServiceHelper.getCurChannel();
                if (channel != null) {
                    // Music-type channels open the cache settings screen. Any other channel type
                    // opens its discussion screen with the extra argument 2.
                    if (ChannelType.TYPE_MUSIC != channel.getCiType()) {
                        TTFMUtils.gotoChannelDiscussScreen(
                                (Activity) context, channel, 2);
                    } else {
                        TTFMUtils.gotoCacheSettingScreen(context, channel);
                    }
                }
            }
        });
        playInfoLayout = findViewById(R.id.playInfoLayout);
        boolean debugTest = ElvaVikBaseData.mDebugTest;

        flingDetector = new FlingGestureDetector(context);
        flingDetector.setFlingListener(flingListener);
        // Touches on the pager also reach the fling detector. Returning false leaves them for the
        // pager too, so swiping pages still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flingDetector.onTouchEvent(event);
                return false;// viewpager和flingdetector同时响应
            }
        });

    }

    private void initPager(final ViewPager viewPager) {
        pagerAdapter = new SimplePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        switchPoints = (LinearLayout) findViewById(R.id.swichPoint);
        LayoutInflater inflater = getLayoutInflater();
        // lyrics page
        View lyricsPage = inflater.inflate(R.layout.playscreen_lyrics,
                null);
        lyricView = (LyricView) lyricsPage.findViewById(R.id.lyricView);

        lyricPlayBtn = (ImageView) lyricsPage
                .findViewById(R.id.btn_play_lyric);
        // Opens the lyric search for the current song. The result arrives through searchLyric's
        // listener and may open the pick list.
        lyricPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 快速双击屏蔽
                if (!FastDoubleClick.isFastDoubleClick()) {
                    // 弹出搜索歌词对话框
                    searchLyric(currentSong);
                }
            }
        });

        // The order in which pages are added fixes their indexes: lyrics at 0, singer image at 1,
        // matching SCREEN_LYRICS and SCREEN_SINGER.
        pagerAdapter.addView(lyricsPage);
        lyricsPage.setId(1);

        // singer image page
        View emptyPage = inflater
                .inflate(R.layout.playscreen_empty, null);
        singerImgPlayBtn = (ImageView) emptyPage
                .findViewById(R.id.btn_play_singerimg);
        // Opens the singer-image search for the current song. The result arrives through
        // searchSingerImg's listener.
        singerImgPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 快速双击屏蔽
                if (!FastDoubleClick.isFastDoubleClick()) {
	                // 弹出搜索头像对话框
	                searchSingerImg(currentSong);
                }
            }
        });
        pagerAdapter.addView(emptyPage);
        emptyPage.setId(2);

        // One dot per page, in page order. Only the first dot gets a 10 dp right padding, which
        // spaces the two apart.
        ImageView point_one = new ImageView(this);
        point_one.setImageResource(R.drawable.rario_point);
        point_one
                .setPadding(0, 0, DensityUtil.dip2px(this, 10), 0);
        switchPoints.addView(point_one);
        ImageView point_two = new ImageView(this);
        point_two.setImageResource(R.drawable.rario_point);
        point_two.setPadding(0, 0, 0, 0);
        switchPoints.addView(point_two);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int top = (int) getResources().getDimension(R.dimen.top_title_bar_h);
        int miniTop = (int) getResources().getDimension(
                R.dimen.player_minicontroll_bar_h);
        int bottom = (int) getResources().getDimension(
                R.dimen.player_maincontroll_bar_h);
        int l = dm.heightPixels - top - bottom;
        int r = l - miniTop - DensityUtil.dip2px(context, 15); // 歌词底部多出来15
        System.out.println("l:" + l + ",r:" + r);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private float positionOffset;

            @Override
            public void onPageSelected(int index) {
                updateSwitchPoints(index);
                System.out.println("scroll:index:" + index);
            }

            @Override
            public void onPageScrolled(int index, float offset, int offsetPixel) {
                this.positionOffset = offset;
                // Only offsets reported from page 0 change the mask, so it fades out while moving
                // from lyrics toward the singer page. For example, offset 0.25 gives (int)(255 ×
                // 0.75) = 191.
                if (index == 0) {
                    backgroundAlpha = (int) (255 * (1 - offset));
                    // The drawable is null until MaskLoadTask delivers the second mask.
                    // backgroundAlpha is still stored, and applyMaskBitmaps applies it when the
                    // mask arrives.
                    if (transformBg.getDrawable() != null) {
                        transformBg.getDrawable().setAlpha(backgroundAlpha);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    System.out.println("SCROLL_STATE_IDLE");
                    // When scrolling stops, the alpha snaps to the page it settled on: 255 on
                    // lyrics and 0 on the singer page. Any in-between value left by the last
                    // offset is replaced.
                    if (viewPager.getCurrentItem() == 0) {
                        backgroundAlpha = 255;
                    } else {
                        backgroundAlpha = 0;
                    }
                    if (transformBg.getDrawable() != null) {
                        transformBg.getDrawable().setAlpha(backgroundAlpha);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    System.out.println("SCROLL_STATE_DRAGGING");
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    System.out.println("SCROLL_STATE_SETTLING");
                    break;
                default:
                    break;
                }

            }
        });

        // Opens on the singer page, and sets its dot and currentScreen directly.
        viewPager.setCurrentItem(1);
        updateSwitchPoints(1);

    }

    /**
     * Marks only the dot at index as selected. It also records index as currentScreen, which the
     * left-fling check reads.
     */
    private void updateSwitchPoints(int index) {
        for (int i = 0; i < switchPoints.getChildCount(); i++) {
            if (i == index) {
                switchPoints.getChildAt(i).setSelected(true);
            } else {
                switchPoints.getChildAt(i).setSelected(false);
            }

        }
        currentScreen = index;
    }

    private void hideLyrics() {
        lyricView.setVisibility(View.GONE);
    }

    private void togglePlay() {
        TTFMServiceHelper.toggle();
    }

    private void syncPlayerState() {

        // The spinner is set from whether the service is still fetching the next song, so it is
        // correct even though no loading callback reached this screen while it was detached.
        if (TTFMServiceHelper.isGettingNextSong()) {
            showLoading();
        } else {
            hideLoading();
        }

        // All three listeners are set on every sync. detachPlayer later removes the player
        // listener only if it is still this screen's listener.
        TTFMServiceHelper.setMainPlayerStateListener(playerListener);
        TTFMServiceHelper
                .setSingerImgDownloadListener(singerImgDownloadListener);
        TTFMServiceHelper
                .setLyricsDownloadListener(lyricsDownloadListener);
        previousSong = currentSong;
        currentSong = TTFMServiceHelper.getCurPlaySong();
        // With no current song, the last saved channel is resumed and the song is read again. The
        // view refresh in the else branch does not run in that case.
        if (currentSong == null) {
            resumeLastChannel();
            currentSong = TTFMServiceHelper.getCurPlaySong();
        } else if (!currentSong.equals(previousSong)) {
            updateChannelTitle();
            updateSongInfo();
            setPlayIcon(TTFMServiceHelper.isMainPlaying());
            updateProgressBar();
            updateFavouriteButton();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateSingerImage();
                    updateLyrics();
                }
            }, 200);
        }

        // Both loops are started here. Starting bumps each sequence first, so a loop left from an
        // earlier start ends at its next pass.
        startProgressTimer();
        startLyricsTimer();
    }

    private void detachPlayer() {
        // The listener slot is cleared only if it still holds this screen's listener, so a
        // listener set by another screen in the meantime stays in place.
        if (TTFMServiceHelper.getMainPlayerStateListener() == playerListener) {
            TTFMServiceHelper.setMainPlayerStateListener(null);
        }
        stopProgressTimer();
        stopLyricsTimer();

    }

    private void updateCacheIcon() {
        ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
        // Without a channel, -1 is passed to the cache switch lookup. The curChannel == null test
        // below hides the icon in that case anyway.
        int channelId = -1;
        if (curChannel != null)
            channelId = curChannel.getChannelId();
		boolean cacheSwitch = CacheSwitch.getInstance(context)
				.isChannelCahcheSwitherOn(channelId);

		// The state icon is hidden, with its animation cleared, when caching is off for the
		// channel, an audio component is playing, offline mode is on, there is no channel, or the
		// channel is custom.
		if (!cacheSwitch || TTFMServiceHelper.isPlayingAudioComponent()
				|| OfflinePreference.isOfflineMode() || curChannel == null
				|| curChannel instanceof CustomChannel) {
			cacheStateImg.clearAnimation();
			cacheStateImg.setVisibility(View.INVISIBLE);
		} else {
			ICacheList list = CacheManager.getInstance().getCacheListById(
					channelId);
			// If the channel has no cache list, the icon keeps the visibility and image it already
			// had.
			if (list != null) {
				cacheStateImg.setVisibility(View.VISIBLE);
				if (list.isCacheListFinish()) {
					cacheStateImg.clearAnimation();
					cacheStateImg.setImageResource(R.drawable.ic_cached);
				} else {
					cacheStateImg.setImageResource(R.drawable.ic_loading);
					// An unfinished cache shows the loading image. It spins only while neither the
					// manager nor the list is paused.
					if (CacheManager.getInstance().isPausedBySystem() || list.isPause()) {
						cacheStateImg.clearAnimation();
					} else {
						// The spin starts only if no animation is attached yet, so calls from the
						// 100 ms progress loop do not restart it every time.
						if (cacheStateImg.getAnimation() == null) {
							Animation hyperspaceJumpAnimation = android.view.animation.AnimationUtils
									.loadAnimation(context, R.anim.rotate_360);
							cacheStateImg.startAnimation(hyperspaceJumpAnimation);
						}
					}
				}
			}
		}
    }

    private void updateButtonStates() {
        // Every control is enabled first so no state from an earlier song or mode carries over.
        // Then the first matching case disables its own set: offline mode is checked before audio
        // component, custom channel and try sound. cacheStateImg is only hidden here;
        // updateCacheIcon decides when it shows again.
        discussBtn.setEnabled(true);
        zanBtn.setEnabled(true);
        hateBtn.setEnabled(true);
        cacheBtn.setEnabled(true);
        cacheIcon.setEnabled(true);
        shareBtn.setEnabled(true);
        favouriteBtn.setEnabled(true);
        lyricPlayBtn.setEnabled(true);
        singerImgPlayBtn.setEnabled(true);
        if (OfflinePreference.isOfflineMode()) {
            cacheBtn.setEnabled(false);
            cacheIcon.setEnabled(false);
            cacheStateImg.setVisibility(View.INVISIBLE);
            zanBtn.setEnabled(false);
            hateBtn.setEnabled(false);
            shareBtn.setEnabled(false);
            favouriteBtn.setEnabled(false);
            discussBtn.setEnabled(false);
            lyricPlayBtn.setEnabled(false);
            singerImgPlayBtn.setEnabled(false);
        } else if (TTFMServiceHelper.isPlayingAudioComponent()) {
            cacheBtn.setEnabled(false);
            cacheIcon.setEnabled(false);
            cacheStateImg.setVisibility(View.INVISIBLE);
            zanBtn.setEnabled(false);
            hateBtn.setEnabled(false);
            shareBtn.setEnabled(false);
            favouriteBtn.setEnabled(false);
            lyricPlayBtn.setEnabled(false);
            singerImgPlayBtn.setEnabled(false);
        } else if (TTFMServiceHelper.isPlayingCustomChannel()) {
            zanBtn.setEnabled(false);
            hateBtn.setEnabled(false);
            cacheBtn.setEnabled(false);
            cacheIcon.setEnabled(false);
            cacheStateImg.setVisibility(View.INVISIBLE);
            discussBtn.setEnabled(false);
        } else if (TTFMServiceHelper.isPlayingChannelTrySound()) {
            zanBtn.setEnabled(false);
            hateBtn.setEnabled(false);
            shareBtn.setEnabled(false);
            favouriteBtn.setEnabled(false);
            lyricPlayBtn.setEnabled(false);
            singerImgPlayBtn.setEnabled(false);
        } else {
            cacheIcon.setEnabled(true);
            zanBtn.setEnabled(true);
            hateBtn.setEnabled(true);
            ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
            if (curChannel != null) {
                // Audiobook and NJ channels lose only the two search buttons, and subject channels
                // lose only caching.
                if (ChannelType.TYPE_AUDIOBOOK == curChannel.getCiType() ||
                        ChannelType.TYPE_NJ == curChannel.getCiType()) {
                    lyricPlayBtn.setEnabled(false);
                    singerImgPlayBtn.setEnabled(false);
                } else if (ChannelType.TYPE_SUBJECT == curChannel.getCiType()) {
                    cacheBtn.setEnabled(false);
                    cacheIcon.setEnabled(false);
                    cacheStateImg.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showLoading() {
        // The spinner and the play/pause button are switched as a pair here and in hideLoading;
        // these two methods are the only places that set their visibility.
        loadingBar.setVisibility(View.VISIBLE);
        toggleBtn.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        toggleBtn.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    private void showLyric(Lyric lyric) {
        if (lyric == null) {
            hideLyrics();
        } else {
            lyricView.setVisibility(View.VISIBLE);
            lyricView.setLyric(lyric);
            // Each new lyric resets the scroll offset and sets the style again: size 18 for normal
            // lines and 20 for the highlighted line. Normal lines and the default highlight use
            // the off colour, and the highlight colour is the on colour.
            lyricView.resetOffset();
            lyricView.setKalaOK(true);
            lyricView.setSlowScroll(true);
            lyricView.setTextSizeNormal(18);
            lyricView.setTextSizeHighlight(20);
            lyricView.setColorNormal(lyricsOffColor);
            lyricView.setDefaultColorHighlight(lyricsOffColor);
            lyricView.setColorHighlight(lyricsOnColor);
        }
    }

    private void showSingerImg(Bitmap newBitmap, boolean animation) {
        // Any running show animation is cleared before the image changes, so an old animation does
        // not keep running on the new image.
        singerImg.clearAnimation();
        // A null bitmap shows the current channel's background image, with the bundled default
        // drawable passed as the fallback. The animation flag is not used on this path.
        if (newBitmap == null) {
            ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
            TTFMImageUtils.setLargeImageView(singerImg, curChannel != null ? curChannel.getChannelBackgroundImg() : null,
                    BitmapPool.loadBestBitmap(getResources(), R.drawable.img_channel_default));
        } else {
            singerImg.setImageBitmap(newBitmap);
            if (animation) {
                Animation hyperspaceJumpAnimation = android.view.animation.AnimationUtils.loadAnimation(
                        context, R.anim.singer_show);
                singerImg.startAnimation(hyperspaceJumpAnimation);
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the thumb position and then calls continuePlay, so playback continues after the
        // drag even if it was paused before. seeking is cleared last, so the loop moves the thumb
        // again only after the seek has been requested.
        TTFMServiceHelper.seek(seekBar.getProgress());
        TTFMServiceHelper.continuePlay();
        seeking = false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed and sent through closeScreen, which gives the same fade-out exit as
            // the collapse button and a downward fling.
            closeScreen();
            result = true;
            break;

        default:
            result = super.onKeyDown(keyCode, keyEvent);
            break;
        }

        return result;

    }

    private void toggleFavourite(final TTFMSongEntity song) {
        // If the helper reports the network type "unknown", only a general error text is shown and
        // nothing changes.
        if (SystemUtil.getNetworkType(this) == "unknown") {
            Toast.makeText(this, R.string.error_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Without a logged-in user, the login screen opens and the favourite state is left
        // unchanged.
        if (ElvaVikApp.mUser == null) {
            TTFMUtils.gotoLoginScreen(this);
        } else {
            FavSongController.toggleCollection(context, song,
                    new FavSongController.CollectToggleListener() {
                        @Override
                        public void onUncollectSucess(FavSongEntity result) {
                            // Both success callbacks set the song's collected flag, the button
                            // image and the service's favourite cache on the UI thread. On failure
                            // only the error text is shown and the button keeps its image.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    song.setCollected(false);
                                    favouriteBtn
                                            .setImageResource(R.drawable.btn_player_unfavourite);
                                    TTFMServiceHelper
                                            .updateFavSongCache(context);
                                }
                            });
                        }

                        @Override
                        public void onCollectedSucess(FavSongEntity entity) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    song.setCollected(true);
                                    favouriteBtn
                                            .setImageResource(R.drawable.btn_player_favourite);
                                    TTFMServiceHelper
                                            .updateFavSongCache(context);
                                }
                            });
                        }

                        @Override
                        public void onFail(final int errorCode) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ErrorUtil.errorMakeText(mToast, errorCode);
                                }
                            });
                        }

                    });
        }

    }

    private void resumeLastChannel() {
        TTFMBaseDB.getDownloadHistoryDB(this)
                .doValidityCheck();// 先进行下数据库最新性检验
        // Resumes playback with the play state and play mode saved in PlayStateDB, after the
        // download history database has been checked.
        TTFMServiceHelper.resumeChannel(PlayStateDB.get(getApplicationContext()),
                PlayStateDB.getPlayMode(getApplicationContext()));
    }

    private void startLyricsTimer() {
        // Stopping first drops any queued message, and the new token makes a pass from an earlier
        // start end without rescheduling.
        stopLyricsTimer();
        lyricsSeq++;
        lyricsToken = lyricsSeq;

        updateLyricsLoop();

    }

    private void updateLyricsLoop() {
        // The token is read when the pass is queued and compared with lyricsSeq after the position
        // is applied. For example, start sets seq and token to 4, then stop bumps seq to 5; a pass
        // already queued with 4 still moves the lyric once but does not reschedule.
        final int token = lyricsToken;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                long timeStamp = System.currentTimeMillis();

                int position = TTFMServiceHelper.getCurrentPosition();
                lyricView.setPlayingTime(position);

                if (token != lyricsSeq) {
                    System.out.println("lyricsTimer::cancle");
                } else {
                    // The wait is 80 ms minus the time this pass took, and never below 0. For
                    // example, 20 ms of work waits 60 ms, and 95 ms of work waits 0 ms.
                    long tick = LYRICS_REFRESH_DELAY
                            - (System.currentTimeMillis() - timeStamp);
                    tick = Math.max(0, tick);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LYRICS, tick);
                }

            }
        });

    }

    private void stopLyricsTimer() {
        lyricsSeq++;
        // removeMessages drops a queued reschedule message, but a Runnable already posted stays
        // queued. The sequence bump makes that pass end the loop.
        mHandler.removeMessages(MSG_UPDATE_LYRICS);
    }

    private void startProgressTimer() {
        stopProgressTimer();
        progressSeq++;
        progressToken = progressSeq;
        System.out.println("progressTimer::start");
        updateProgressLoop();

    }

    private void updateProgressLoop() {
        // Same token check as the lyric loop. Each pass also redraws the cache icon, so a cache
        // spinner or finished-cache image updates about every 100 ms.
        final int token = progressToken;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                long timeStamp = System.currentTimeMillis();
                updateProgressBar();
                updateCacheIcon();
                if (token != progressSeq) {
                    System.out.println("progressTimer::cancle");
                } else {
                    // 100 ms minus the time this pass took, never below 0. For example, 35 ms of
                    // work waits 65 ms.
                    long tick = PROGRESS_REFRESH_DELAY - (System.currentTimeMillis() - timeStamp);
                    tick = Math.max(0, tick);
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, tick);
                }

            }
        });

    }

    private void stopProgressTimer() {
        progressSeq++;
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    private void updateProgressBar() {
        // Nothing is drawn while the service fetches the next song or the current song is not yet
        // prepared. The bar keeps its last values until both checks pass.
        if (!TTFMServiceHelper.isGettingNextSong() && songPrepared) {
            int duration = TTFMServiceHelper.getDuration();
            // A zero or negative duration leaves the bar and both time labels unchanged.
            if (duration > 0) {
                seekBar.setMax(duration);
                int position = TTFMServiceHelper.getCurrentPosition();
                if (!seeking)
                    seekBar.setProgress(position);
                // The buffering value is used as a fraction of the duration. For example, 0.5 of a
                // 200000 duration gives a secondary progress of 100000.
                float percent = TTFMServiceHelper.getBufferingPercent();
                int secondaryProgress = (int) (duration * percent);
                // A negative percent fills the secondary bar to the full duration.
                if(percent<0){
                    seekBar.setSecondaryProgress(duration);
                }else{
                    seekBar.setSecondaryProgress(secondaryProgress);
                }
                // passTimeText shows the elapsed position and leftTimeText shows the total
                // duration.
                passTimeText.setText(DateUtils.formatTime(position));
                leftTimeText.setText(DateUtils.formatTime(duration));
            }
        }

    }

    private void resetProgress() {
        System.out.println("progress:resetProgress");
    }

    private void updateFavouriteButton() {
        // The image is reset to not-favourite first. Try-sound songs and a null song always end
        // with that image.
        favouriteBtn.setImageResource(R.drawable.btn_player_unfavourite);
        if (currentSong != null
                && !TTFMServiceHelper.isPlayingChannelTrySound()) {
            long userId = TTFMUtils.getLoginUserId();
            // When getLoginUserId returns 0, the database is not queried and the flag already on
            // the song decides the image.
            if (userId != 0) {
                boolean isExist = TTFMBaseDB.getFavSongDB(context)
                        .isExist(userId, currentSong.getMusicID());
                currentSong.setCollected(isExist);
            }
            if (currentSong.isCollected()) {
                favouriteBtn.setImageResource(R.drawable.btn_player_favourite);
            }
        }

    }

    private void setPlayIcon(boolean isPlaying) {
        toggleBtn.setImageResource(isPlaying ? R.drawable.btn_pause
                : R.drawable.btn_play);
    }

    private void updateSongInfo() {
        String singerNameText = "";
        String songNameText = "";
        if (currentSong != null) {
            singerNameText = currentSong.getSinger();
            songNameText = currentSong.getSong();
        }
        singerName.setText(singerNameText);
        // In debug mode the song line shows ids and bitrate. For example, music id 42, serial 3,
        // 128 kbps, format mp3 and song "Song" give "[42@3][128kbps]mp3.Song".
        if (currentSong != null && ElvaVikBaseData.mShowDebugMessage) {
            int bitrate = TTFMUtils.countMediaBitrate(currentSong.getFileSize(),
                    currentSong.getDuration());
            songName.setText(String.format("[%d@%d][%dkbps]%s.%s", currentSong.getMusicID(),
                    currentSong.getSerialNo(), bitrate, currentSong.getFormat(),
                    songNameText));
        } else {
            songName.setText(songNameText);
        }

    }

    private void updateChannelTitle() {
        ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
        String channelName = TTFMUtils.getDisplayChannelName(context, curChannel,
                currentSong);
        // In debug mode the channel id is put in front of the name. For example, channel 7 named
        // "Pop" shows "[7]Pop".
        if (curChannel != null && ElvaVikBaseData.mShowDebugMessage) {
            channelName = String.format("[%d]%s", curChannel.getChannelId(),
                    channelName);
            channelTitle.setText(channelName);
        } else {
            channelTitle.setText(channelName);
        }

    }

    private void updateSingerImage() {
        ChannelEntity channel = TTFMServiceHelper.getCurChannel();
        Bitmap singerBitmap = null;
        // When downloads are not allowed for this channel and song, the bitmap stays null and
        // showSingerImg shows the channel image. Otherwise the cached singer image is loaded at
        // the app's screen size.
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(
                getApplicationContext(), channel, currentSong)) {
            singerBitmap = TTFMUtils.loadSingerImg(currentSong.getSinger(), ElvaVikApp.Appscreen[0],
                    ElvaVikApp.Appscreen[1]);
        }
        showSingerImg(singerBitmap, true);
    }

    private void resetSingerImg() {
        showSingerImg(null, false);
    }

    private void updateLyrics() {
        ChannelEntity channel = TTFMServiceHelper.getCurChannel();
        String lyricsPath = null;
        // The path stays null when downloads are not allowed or no lyric file exists. Whatever the
        // parser returns goes to showLyric, which hides the view for null.
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(
                getApplicationContext(), channel, currentSong)) {
            File lyricsFile = FMDataManager.getLyric(currentSong.getMusicID());
            lyricsPath = lyricsFile != null ? lyricsFile.getAbsolutePath() : null;
        }
        Lyric lyric = LyricParser.parse(lyricsPath);
        showLyric(lyric);
    }

    public void iniShowcaseView() {

        // Runs on every gain of window focus, but shows the tour only while Tips_1 is true and
        // then clears that flag.
        if (ElvaVikBaseData.mTips.containsKey(ElvaVikBaseData.Tips_1)) {
            if (ElvaVikBaseData.mTips
                    .get(ElvaVikBaseData.Tips_1)) {
                try {
                    // The showcase set is created once and kept in a field. The discussion-button
                    // tip and the cache-button tip are then added and shown together.
                    if (showcaseViews == null) {
                        showcaseViews = new ShowcaseViews(this,
                                R.layout.showcase_view_template,
                                new ShowcaseViews.OnShowcaseAcknowledged() {

                                    @Override
                                    public void onShowCaseAcknowledged(
                                            ShowcaseView showCaseView) {
                                    }
                                });
                    }
                    showcaseViews
                            .addView(
                                    new ShowcaseViews.ItemViewProperties(
                                            R.id.discussBtn,
                                            R.string.empty_null,
                                            R.string.empty_null,
                                            1f),
                                    0,
                                    R.drawable.img_tips_bbs,
                                    2);
                    showcaseViews.addView(
                            new ShowcaseViews.ItemViewProperties(R.id.cacheBtn,
                                    R.string.empty_null,
                                    R.string.empty_null, 1f), 2,
                            R.drawable.img_tips_cache,
                            1);
                    showcaseViews.show();
                } catch (Exception e) {
                }

                // The flag is cleared even when showing threw, because the catch above ignores any
                // exception.
                ElvaVikBaseData
                        .setTips(ElvaVikBaseData.Tips_1, false);
            }

        }

    }

    public boolean iniTipspop() {
        boolean isdispose= false;
        // Shows the play-screen tip popup once and clears its flag. The caller drops the tap when
        // this returns true.
        if (ElvaVikBaseData.mTipPop.get(
                ElvaVikBaseData.Tips_pop_1)) {
            TipsPopControl mTipsPopControl = new TipsPopControl(
                    context,
                    0,
                    R.layout.layout_tips_play_pop);
            mTipsPopControl.tipsPopupWindow();
            ElvaVikBaseData.setTipsPop(
                    ElvaVikBaseData.Tips_pop_1, false);
            isdispose= true;
        }
        return isdispose;
    }

    private void closeScreen() {
        // Every exit from the screen comes here: the back key, the collapse button and a downward
        // fling.
        finish();
        AnimationUtils.animateActivityFadeOutFromBottom(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus)
            iniShowcaseView();
    }

    private void openDiscussScreen() {
        ChannelEntity channel = TTFMServiceHelper.getCurChannel();
        // Nothing opens without a channel or while a custom channel plays. Subject channels open
        // the subject discussion screen, and other channels open the channel discussion screen.
        if(channel!=null&&!TTFMServiceHelper.isPlayingCustomChannel()){
            if (ChannelType.TYPE_SUBJECT == channel.getCiType()) {
                TTFMUtils.gotoSubjectDiscussScreen(this, channel, true);
            } else {
                TTFMUtils.gotoChannelDiscussScreen(this, channel);
            }
        }
    }

    /**
     * The listeners store search results in these fields before posting. lyricSearchMusicId and
     * singerImgSearchSinger are read later, when the user picks an item from the list.
     */
    private LyricSearchResult lyricSearchResult = null;
    /**
     * One popup field is shared by lyric and singer-image searches, so showing either one first
     * dismisses whichever is open.
     */
    private PopupWindow popupWindow = null;
    private long lyricSearchMusicId = 0;
    private SingerImgListEntity singerImgSearchResult = null;
    private String singerImgSearchSinger = "";


    public void searchLyric(TTFMSongEntity currentMusic) {
        LyricsController.searchLyricWithTTFMSongEntity(context, currentMusic, new LyricsController.LyricsSearchStateListener() {

            @Override
            public void onFinish(long musicId, LyricSearchResult result, final int code) {
                // Code 2 shows the general error text, 3 shows the no-match text and 6 opens the
                // pick list; any other code does nothing. Exceptions while showing are caught and
                // ignored.
                lyricSearchResult = result;
                lyricSearchMusicId = musicId;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (code == 2) {
                                showToast(R.string.error_error);
                            } else if (code == 3) {
                                showToast(R.string.lyrics_no_match);
                            } else if (code == 6) {
                                // 弹出搜索对话框
                                searchLyricPopWindow(lyricSearchResult);
                            }
                        } catch (Exception ex) {
                        }

                    }
                });

            }

        });
    }

    public void searchLyricPopWindow(LyricSearchResult result) {

        // Nothing is shown when the result or its lyric list is null.
        if (result != null && result.getLrc_list() != null) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View tipsloadingView = inflater.inflate(R.layout.layout_pop_play_search_wordfigure, null);
            // A full-screen popup over the player, built from the shared search layout.
            popupWindow = new PopupWindow(tipsloadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ListView list = (ListView) tipsloadingView.findViewById(R.id.pop_play_search_list);
            SearchLyricAdapter adapter = new SearchLyricAdapter(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                        long id) {
                    // 快速双击屏蔽
                    if (!FastDoubleClick.isFastDoubleClick()) {
	                    // The popup closes before the download starts. Only rows tagged with a
	                    // LyricEntity start one, and it uses the music id saved when the search
	                    // finished, not the song playing now.
	                    if (popupWindow != null) {
	                        popupWindow.dismiss();
	                        popupWindow = null;
	                    }
	
	                    if (itemView.getTag() instanceof LyricEntity) {
	                        LyricEntity lyric = (LyricEntity) itemView.getTag();
	                        // 下载歌词
	                        LyricsController.downLyricWithLyricEntity(lyricSearchMusicId, lyric);
	                    }
                    }
                }
            });
            adapter.setLrclist(result.getLrc_list());
            tipsloadingView.findViewById(R.id.pop_play_search_cancle)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 快速双击屏蔽
                            if (!FastDoubleClick.isFastDoubleClick()) {
                                if (popupWindow != null) {
                                    popupWindow.dismiss();
                                    popupWindow = null;
                                }
                            }
                        }
                    });
            // Being focusable, together with a transparent background drawable, lets the back key
            // and outside touches dismiss the popup.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.showAtLocation(tipsloadingView, Gravity.BOTTOM, 0, 0);
        }

    }

    public void searchSingerImg(TTFMSongEntity currentMusic) {
        SingerImgController.searchSingerImgWithTTFMSongEntity(context, currentMusic,
                new SingerImgController.SingerSearchStateListener() {

                    @Override
                    public void onFinish(String singer, SingerImgListEntity singerImgListEntity, int code) {
                        singerImgSearchResult = singerImgListEntity;
                        singerImgSearchSinger = singer;
                        // Copied to a final local so the posted Runnable can read it. Codes 2, 3
                        // and 6 are handled as in searchLyric, with the singer no-match text for
                        // 3.
                        final int retCode = code;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (retCode == 2) {
                                        showToast(R.string.error_error);
                                    } else if (retCode == 3) {
                                        showToast(R.string.singerimg_no_match);
                                    } else if (retCode == 6) {
                                        // 弹出搜索头像对话框
                                        searchSingerImgPopWindow(singerImgSearchResult);
                                    }
                                } catch (Exception ex) {
                                }

                            }
                        });
                    }

                });
    }

    public void searchSingerImgPopWindow(SingerImgListEntity singerImgListEntity) {

        // Nothing is shown when the entity or its picture list is null.
        if (singerImgListEntity != null && singerImgListEntity.getPicList() != null) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View tipsloadingView = inflater.inflate(R.layout.layout_pop_play_search_wordfigure, null);
            popupWindow = new PopupWindow(tipsloadingView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ListView list = (ListView) tipsloadingView.findViewById(R.id.pop_play_search_list);
            SearchSingerImgAdapter adapter = new SearchSingerImgAdapter(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                        long id) {
                    // 快速双击屏蔽
                    if (!FastDoubleClick.isFastDoubleClick()) {
	                    if (popupWindow != null) {
	                        popupWindow.dismiss();
	                        popupWindow = null;
	                    }
	
	                    // Only rows tagged with a singer image entity start a download, for the
	                    // singer name saved when the search finished.
	                    if (itemView.getTag() instanceof SingerImgListEntity.SingerImgEntity) {
	                        SingerImgListEntity.SingerImgEntity singerImgEntity = (SingerImgListEntity.SingerImgEntity) itemView.getTag();
	                        // 下载图片
	                        SingerImgController.downSearchSingerImg(singerImgSearchSinger, singerImgEntity);
	                    }
                    }
                }
            });
            adapter.setSingerImgEntity(singerImgListEntity);
            tipsloadingView.findViewById(R.id.pop_play_search_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 快速双击屏蔽
                    if (!FastDoubleClick.isFastDoubleClick()) {
	                    if (popupWindow != null) {
	                        popupWindow.dismiss();
	                        popupWindow = null;
	                    }
                    }
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0x00000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.showAtLocation(tipsloadingView, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Fills the backgrounds of the title bar, the fading middle area, the mini controller and the
     * main controller. The bitmaps go to the UI thread as one progress update, and nothing is
     * returned.
     */
    private class MaskLoadTask extends AsyncTask<Void, Bitmap[], List<SoftReference<Bitmap>>> {
        @Override
        protected List<SoftReference<Bitmap>> doInBackground(Void... params) {
            int[] screenSize = SystemUtil.getScreenSize(getApplicationContext());
            Bitmap[] bitmaps = new Bitmap[4];
            Bitmap sourceBitmap = null;
            int topBarH = (int) getResources().getDimension(R.dimen.top_title_bar_h);
            int miniBarH = (int) getResources().getDimension(R.dimen.player_minicontroll_bar_h);
            int mainBarH = (int) getResources().getDimension(R.dimen.player_maincontroll_bar_h);
            // Each of the four masks is read from its cached file first. Only a missing one is cut
            // from player_mask scaled to the screen size and saved as PNG, so later starts skip
            // the cutting.
            Bitmap bitmap = BitmapPool.loadBitmap(GlobalEnv.CACHE_IMAGE_FOLDER + "mask01");
            if (bitmap == null) {
                int width = screenSize[0];
                int height = topBarH;
                // The source drawable is decoded at most once per run, when the first mask is
                // missing.
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapPool.loadBitmap(getResources(), R.drawable.player_mask, screenSize[0], screenSize[1]);
                }
                bitmap = ImageUtil.clipBitmap(sourceBitmap, width, height, 0, 0);
                ImageUtil.saveBitmap(bitmap, GlobalEnv.CACHE_IMAGE_FOLDER + "mask01", Bitmap.CompressFormat.PNG);
            }
            bitmaps[0] = bitmap;

            bitmap = BitmapPool.loadBitmap(GlobalEnv.CACHE_IMAGE_FOLDER + "mask02");
            if (bitmap == null) {
                int width = screenSize[0];
                // On a 1080×1920 screen with bars of 150 top, 100 mini and 300 main, the first
                // mask is 1080×150 at y 0. The second is 1920 − 150 − 300 = 1470 tall at y 150.
                int height = screenSize[1] - topBarH - mainBarH;
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapPool.loadBitmap(getResources(), R.drawable.player_mask, screenSize[0], screenSize[1]);
                }
                bitmap = ImageUtil.clipBitmap(sourceBitmap, width, height, 0, topBarH);
                ImageUtil.saveBitmap(bitmap, GlobalEnv.CACHE_IMAGE_FOLDER + "mask02", Bitmap.CompressFormat.PNG);
            }
            bitmaps[1] = bitmap;

            bitmap = BitmapPool.loadBitmap(GlobalEnv.CACHE_IMAGE_FOLDER + "mask03");
            if (bitmap == null) {
                int width = screenSize[0];
                int height = screenSize[1] - mainBarH - miniBarH;
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapPool.loadBitmap(getResources(), R.drawable.player_mask, screenSize[0], screenSize[1]);
                }
                // Here height is used as the y position: 1920 − 300 − 100 = 1520 in the example,
                // with 100 passed as the strip height. The fourth mask uses y 1920 − 300 = 1620
                // and a strip 300 tall.
                bitmap = ImageUtil.clipBitmap(sourceBitmap, width, miniBarH, 0, height);
                ImageUtil.saveBitmap(bitmap, GlobalEnv.CACHE_IMAGE_FOLDER + "mask03", Bitmap.CompressFormat.PNG);
            }
            bitmaps[2] = bitmap;

            bitmap = BitmapPool.loadBitmap(GlobalEnv.CACHE_IMAGE_FOLDER + "mask04");
            if (bitmap == null) {
                int width = screenSize[0];
                int height = screenSize[1] - mainBarH;
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapPool.loadBitmap(getResources(), R.drawable.player_mask, screenSize[0], screenSize[1]);
                }
                bitmap = ImageUtil.clipBitmap(sourceBitmap, width, mainBarH, 0, height);

                ImageUtil.saveBitmap(bitmap, GlobalEnv.CACHE_IMAGE_FOLDER + "mask04", Bitmap.CompressFormat.PNG);
            }
            bitmaps[3] = bitmap;
            // All four bitmaps are published together. The source is recycled only after that, and
            // the method always returns null.
            publishProgress(bitmaps);
            if (sourceBitmap != null) {
            	sourceBitmap.recycle();
            }
            return null;
        }


        protected void onMasksLoaded(List<SoftReference<Bitmap>> result) {
        }

        protected void applyMaskBitmaps(Bitmap[]... maskBitmaps) {
            // Varargs wraps the single published array, so maskBitmaps[0] holds four entries:
            // title bar, fading background, mini controller, main controller. A null entry leaves
            // that view as it was.
            if (maskBitmaps[0][0] != null) {
                titleBar.setBackgroundDrawable(ImageUtil.bitmapToDrawable(maskBitmaps[0][0]));
            }
            if (maskBitmaps[0][1] != null) {
                transformBg.setImageBitmap(maskBitmaps[0][1]);
                // The current backgroundAlpha is applied, so a mask that arrives while the singer
                // page is showing starts fully transparent.
                transformBg.getDrawable().setAlpha(backgroundAlpha);
            }
            if (maskBitmaps[0][2] != null) {
                miniController.setBackgroundDrawable(ImageUtil.bitmapToDrawable(maskBitmaps[0][2]));
            }
            if (maskBitmaps[0][3] != null) {
                controller.setBackgroundDrawable(ImageUtil.bitmapToDrawable(maskBitmaps[0][3]));
            }

        }


        @Override
        protected void onProgressUpdate(Bitmap[]... values) {
            applyMaskBitmaps(values);
        }
        @Override
        protected void onPostExecute(List<SoftReference<Bitmap>> result) {
            onMasksLoaded(result);
        }
    }
}
