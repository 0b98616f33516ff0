/*
 * Hosts the app's main screen: a sliding side menu, a content frame that swaps among cached menu
 * fragments, a top navigation bar and a bottom play bar. onCreate sets up the menu, a back-stack
 * listener, a broadcast receiver, push and shake settings, and starts binding to the player
 * service through TTFMServiceHelper. Once bound, and on every onStart, player listeners are
 * attached; their callbacks and two polling timers keep the play bar's text, image, toggle button
 * and progress ring current, and onStop or unbind detaches them. Fragment instances, the current
 * fragment and the current menu id are static, so they outlive a single activity instance. Detail
 * pages pushed onto the back stack flip inBackStack, which changes how the left button, key
 * presses and menu sliding behave. On first run a guide fragment is shown full screen until
 * guideStartApp hands over to the select fragment.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.MyChannelController;
import com.elvavik.android.controller.SingerImgController;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.db.PlayStateDB;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.fragment.AudioComponentsFragment;
import com.elvavik.android.fragment.BaseFragment;
import com.elvavik.android.fragment.CollectFragment;
import com.elvavik.android.fragment.FavSongFragment;
import com.elvavik.android.fragment.GuideFragment;
import com.elvavik.android.fragment.SelectFragment;
import com.elvavik.android.fragment.SettingFragment;
import com.elvavik.android.fragment.SlidingMenuFragment;
import com.elvavik.android.fragment.UserFagment;
import com.elvavik.android.message.PushMsgControl;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.shake.ShakeMonitor;
import com.elvavik.android.slidingmenu.SlidingMenu;
import com.elvavik.android.ttpodstatistic.StatisticManager;
import com.elvavik.android.updatedownload.UpDateControl;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.CircularSeekBar;
import com.elvavik.android.view.VisualizerView;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentChangeActivity extends BaseSlidingFragmentActivity implements View.OnClickListener, ExitCallback {
    /**
     * Bundle keys for the arguments that channelFancyCoverFlowFragmentAdd passes to the fragment
     * it creates.
     */
    public final static String Channel = "channel";
    public final static String Title = "title";
    public final static String Position = "position";


    /**
     * Menu ids stored in mCurrent_ID and passed to slidingMenuFragment.selectView. Only the user,
     * discover, subscribe, setting, collect and audio ids have a case in switchContent that swaps
     * the content; the guide id is set only by iniStartFragment and makes key, touch and menu
     * handling behave differently.
     */
    public final static int Sliding_Menu_User_ID = 0;
    public final static int Sliding_Menu_Dis_ID = 1;
    public final static int Sliding_Menu_Sub_ID = 2;
    public final static int Sliding_Menu_Set_ID = 3;
    public final static int Sliding_Menu_Col_ID = 4;
    public final static int Sliding_Menu_Exit_ID = 5;
    public final static int Sliding_Menu_Guide_ID = 6;
    public final static int Sliding_Menu_FancyCoverFlow_ID = 7;
    public final static int Sliding_Menu_TTFMAudio_ID = 8;

    public final static int ORDER_EXIT = 101;


    /**
     * Static, so it survives activity recreation; onCreate creates it only when null and adds it
     * only when it is not already attached.
     */
    private static SlidingMenuFragment slidingMenuFragment = null;

    /**
     * Content fragments created lazily by switchContent and kept across activity instances; a
     * later switch to one that exists calls onResumeRefresh instead of building a new one.
     */
    private static BaseFragment userFragment = null;
    private static BaseFragment selectFragment = null;
    private static BaseFragment collectFragment = null;
    private static BaseFragment favSongFragment = null;
    private static BaseFragment settingFragment = null;
    private static BaseFragment guideFragment = null;
    private static BaseFragment audioComponentsFragment = null;


    /**
     * Id of the content now shown, starting at the discover id. It is public and static and is
     * read by the key, touch, menu-key and broadcast handlers.
     */
    public static int mCurrent_ID = Sliding_Menu_Dis_ID;

    /**
     * Fragment now shown in the content frame; it receives top-bar clicks, menu open and close
     * events, start refreshes and activity results.
     */
    private static BaseFragment currentFragment;

    /**
     * Set to this activity in onResume; a play bar click opens the play screen from it when it is
     * non-null.
     */
    public static Activity mGotoPlayScreen = null;
    /**
     * Assigned in onCreate and cleared in prepareToExit; the static getPushMsg and
     * getUnReadPushMsg helpers do nothing while it is null.
     */
    public static PushMsgControl mPushMsgControl = null;

    /**
     * Top bar; hidden while the back stack has entries and during the guide.
     */
    protected View mNavigationView = null;

    protected View mPlayView = null;
    protected View mPlayToogle = null;

    private ImageView playBarPortraitView;
    private TextView channelNameText;
    private TextView songNameText;
    private ImageView playToggleView;
    private ImageView nextButton;
    private ProgressBar loadingBar;
    private CircularSeekBar progressSeekBar;
    private VisualizerView visualizerView;
    private ImageView visualizerStopView;
    /**
     * Pixel size used to decode singer images, set in initViews to the larger of the play bar and
     * notification portrait sizes so one decode can serve both.
     */
    private int imageSize;

    private FragmentManager fragmentManager = null;
    /**
     * Milliseconds allowed between two back presses for the second one to send the task to the
     * background.
     */
    private final int backPressInterval = 2000;
    private long lastBackPressTime = 0;
    private PushAgent pushAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("FragmentChangeActivity::onCreate");

        // Fetched first because iniStartFragment and the back-stack listener both use it.
        fragmentManager = getSupportFragmentManager();


        // The layout must be set before initViews looks up the bar views.
        setContentView(R.layout.content_frame);
        initViews();

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(1);

        // Keeps inBackStack in step with the back stack: any entry disables menu sliding and hides
        // the top bar, and an empty stack restores both.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    inBackStack = true;
                    getSlidingMenu().setSlidingEnabled(false);
                    if (mNavigationView != null) {
                        mNavigationView.setVisibility(View.GONE);
                    }
                } else {
                    inBackStack = false;
                    getSlidingMenu().setSlidingEnabled(true);
                    if (mNavigationView != null) {
                        mNavigationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        if (slidingMenuFragment == null) {
            slidingMenuFragment = new SlidingMenuFragment();
        }
        // Commits either the guide or the select fragment into the content frame; it needs
        // fragmentManager and the bar views from initViews.
        iniStartFragment();

        setBehindContentView(R.layout.menu_frame);
        // The static menu fragment may still be attached, so it is added only when it is not.
        if (!slidingMenuFragment.isAdded()) {
            fragmentManager.beginTransaction().add(R.id.menu_frame, slidingMenuFragment).commit();
        }
        // Opening the menu, for example by toggle() while sliding was disabled, turns sliding back
        // on so the menu can be dragged closed.
        sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                getSlidingMenu().setSlidingEnabled(true);
            }
        });
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

            @Override
            public void onOpened() {
                if (currentFragment != null) {
                    currentFragment.onSlidingMenuOpened();
                }
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                if (currentFragment != null) {
                    currentFragment.onSlidingMenuClosed();
                }
            }
        });


        // Actions handled by actionReceiver; the receiver is unregistered only in prepareToExit.
        IntentFilter filter = new IntentFilter();
        filter.addAction("login");
        filter.addAction("loginout");

        filter.addAction("com.ttfm.android.push_on");
        filter.addAction("com.ttfm.android.push_off");

        filter.addAction("com.ttfm.android.shake_on");
        filter.addAction("com.ttfm.android.shake_off");
        filter.addAction("com.ttfm.android.shake_play");

        registerReceiver(actionReceiver, filter);
        new UpDateControl(this).upDateGet(1);

        pushAgent = PushAgent.getInstance(this);


        // The push state at startup follows ElvaVikBaseData.mPush_on; later changes arrive as the
        // push_on and push_off broadcasts.
        if (ElvaVikBaseData.mPush_on) {
            pushAgent.onAppStart();
            pushAgent.enable(mRegisterCallback);
        } else {
            pushAgent.disable(mUnregisterCallback);
        }


        // Starts or stops the shake monitor according to the saved shake setting.
        setShakeSwitchSongEnabled(Setting.getShake(getApplicationContext()));

        AnalyticsConfig.setChannel(ElvaVikBaseData.mChannel);

        MobclickAgent.updateOnlineConfig(FragmentChangeActivity.this);


        StatisticManager.onKVStatisticEventWithADD(1);

        // Must be assigned before the two calls below, which do nothing while mPushMsgControl is
        // null.
        FragmentChangeActivity.mPushMsgControl = PushMsgControl
                .getInstance(this);

        getUnReadPushMsg();
        getPushMsg();

        // Binding completes later and is reported through bindNotifyListener, which then attaches
        // the player listeners.
        TTFMServiceHelper.Init(getApplicationContext(), bindNotifyListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
        System.out.println("FragmentChangeActivity::onSaveInstanceState");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * mCurrent_ID and the menu highlight are updated for any id, but only ids with a case below
     * swap content. Other ids, such as guide or exit, leave the current fragment in
     * place.
     */
    public void switchContent(int id) {
        FragmentChangeActivity.mCurrent_ID = id;
        BaseFragment newContent = null;
        switch (id) {
            case Sliding_Menu_Dis_ID:
                // First visit creates the fragment; a later visit calls onResumeRefresh on the
                // cached one before it is shown again.
                if (selectFragment == null) {
                    selectFragment = new SelectFragment();
                } else {
                    selectFragment.onResumeRefresh();
                }
                newContent = selectFragment;

                break;
            case Sliding_Menu_Sub_ID:
                if (collectFragment == null) {
                    collectFragment = new CollectFragment();
                } else {
                    collectFragment.onResumeRefresh();
                }
                newContent = collectFragment;
                break;
            case Sliding_Menu_User_ID:
                if (userFragment == null) {
                    userFragment = new UserFagment();
                } else {
                    userFragment.onResumeRefresh();
                }
                newContent = userFragment;
                break;
            case Sliding_Menu_Col_ID:
                if (favSongFragment == null) {
                    favSongFragment = new FavSongFragment();
                } else {
                    favSongFragment.onResumeRefresh();
                }
                newContent = favSongFragment;
                break;
            case Sliding_Menu_Set_ID:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                } else {
                    settingFragment.onResumeRefresh();
                }
                newContent = settingFragment;
                break;
            case Sliding_Menu_TTFMAudio_ID:
                if (audioComponentsFragment == null) {
                    audioComponentsFragment = new AudioComponentsFragment();
                } else {
                    audioComponentsFragment.onResumeRefresh();
                }
                newContent = audioComponentsFragment;
                break;
            default:
                break;
        }
        // newContent stays null for ids without a case, so the shown content is left as it is.
        if (newContent != null) {
            switchContent(newContent);
        }
        // The menu highlight follows mCurrent_ID even when no content swap happened.
        if (slidingMenuFragment != null) {
            slidingMenuFragment.selectView(FragmentChangeActivity.mCurrent_ID);
        }
    }

    /**
     * Swaps the visible content by hiding the current fragment and then adding the new one on its
     * first showing or showing it again later, so each fragment keeps its view state. A fragment
     * equal to the current one produces no transaction. If building the transaction throws, the
     * stack trace is printed and currentFragment keeps its old value. The side menu is closed in
     * every case.
     */
    public void switchContent(final BaseFragment fragment) {
        if (currentFragment != fragment) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!fragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.content_frame, fragment).commit();
                } else {
                    transaction.hide(currentFragment).show(fragment).commit();
                }
                // Updated only after commit() returns, so the top-bar handlers and menu callbacks
                // now go to the new fragment.
                currentFragment = fragment;
                // Lets the new fragment configure the shared top bar for its own page.
                currentFragment.iniTopNavigationView(mNavigationView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        getSlidingMenu().showContent();
    }

    /**
     * Looks up the top bar and play bar views and wires their clicks. mLeft_btn and the other bar
     * fields come from the base class and are ready after showLeftImageButton and
     * showRightImageButton.
     */
    private void initViews() {
        mNavigationView = this.findViewById(R.id.base_top_bar);
        mTopTitle_tx = (TextView) this.findViewById(R.id.title_text_center);
        showLeftImageButton(R.drawable.btn_nav_menu);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastDoubleClick drops a tap that follows the previous one too quickly; every bar
                // handler starts with this guard.
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }


                // With a back-stack entry the left button acts as back; otherwise it toggles the
                // side menu unless the offline-mode check shows its tip and stops it.
                if (inBackStack) {
                    fragmentManager.popBackStack();
                } else {
                    if (TTFMUtils.checkOfflineModeAndShowTips()) {
                        return;
                    }
                    toggle();
                }
            }
        });

        showRightImageButton(R.drawable.btn_nav_search);
        // The right image button and the right text both forward to the current fragment's
        // rightOnClick.
        mRight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }

                if (currentFragment != null) {
                    currentFragment.rightOnClick();
                }


            }
        });
        mLeft_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }

                if (currentFragment != null) {
                    currentFragment.leftOnClick();
                }
            }
        });

        mRight_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }

                if (currentFragment != null) {
                    currentFragment.rightOnClick();
                }
            }
        });

        mPlayView = this.findViewById(R.id.play_bar);
        mPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }

                // With no current song a toast asks the user to pick a channel; otherwise the play
                // screen opens from the last resumed activity, or from this one if none is set.
                if (TTFMServiceHelper.getCurPlaySong() == null) {
                    Toast.makeText(FragmentChangeActivity.this, R.string.tips_choose_one_channel_please, Toast.LENGTH_SHORT).show();
                } else {
                    if (mGotoPlayScreen != null) {
                        TTFMUtils.gotoPlayScreen(mGotoPlayScreen, (TTFMSongEntity) null);
                    } else {
                        TTFMUtils.gotoPlayScreen(FragmentChangeActivity.this, (TTFMSongEntity) null);
                    }
                }
            }
        });

        playBarPortraitView = (ImageView) findViewById(R.id.play_bar_portrait);
        channelNameText = (TextView) findViewById(R.id.play_bar_channel_name);
        songNameText = (TextView) findViewById(R.id.play_bar_song_name);

        playToggleView = (ImageView) findViewById(R.id.toogleBtn);
        // The toggle image, its surrounding layout and the progress ring all go to onClick, and
        // each one toggles playback.
        playToggleView.setOnClickListener(this);

        mPlayToogle = this.findViewById(R.id.layout_play_toogle);
        mPlayToogle.setOnClickListener(this);

        nextButton = (ImageView) findViewById(R.id.nextBtn);
        // playNextSong applies its own double-click guard.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextSong();
            }
        });


        loadingBar = (ProgressBar) findViewById(R.id.loading);


        progressSeekBar = (CircularSeekBar) findViewById(R.id.progressBar);

        progressSeekBar.setOnClickListener(this);

        visualizerView = (VisualizerView) findViewById(R.id.play_bar_visualizer);
        visualizerStopView = (ImageView) findViewById(R.id.play_bar_visualizer_stop);

        // Uses the larger of the two portrait dimensions, so the same bitmap is big enough for
        // both places.
        imageSize = (int) Math.max(getResources().getDimension(R.dimen.play_bar_portrait_size), getResources().getDimension(R.dimen.notification_portrait_size));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the guide is shown every key is reported as not handled.
        if (mCurrent_ID == FragmentChangeActivity.Sliding_Menu_Guide_ID) {
            return false;
        }

        boolean isOK = false;

        // On a back-stack page in offline mode the key goes to the fragment in the content frame;
        // if the lookup or cast fails, isOK stays true and the key counts as handled.
        if (inBackStack) {
            if (OfflinePreference.isOfflineMode()) {
                isOK = true;
                try {
                    BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentById(R.id.content_frame);
                    isOK = baseFragment.onKeyDown(keyCode, event);
                } catch (Exception e) {
                }
            } else {
                isOK = super.onKeyDown(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !getSlidingMenu().isMenuShowing()) {
            // Back on the main page with the menu closed needs two presses: at t=10000 ms a toast
            // shows and the time is stored; a press at 11500 ms is 1500 ms later, within 2000, and
            // moves the task back; a press at 12500 ms instead shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
                showToast(R.string.app_toback);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Sends the app to the background without finishing the activity; the false
                // argument makes this happen only when this activity is the root of its task.
                moveTaskToBack(false);
            }
            // Both branches consume the back key, so the activity is never finished by it here.
            isOK = true;

        } else {
            isOK = super.onKeyDown(keyCode, event);
        }


        return isOK;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tells NoWifiPlayProcessor the app is in the foreground.
        NoWifiPlayProcessor.turnInForeground();

        if (currentFragment != null) {
            currentFragment.onStartRefresh();
        }

        // Paired with detachPlayerListeners in onStop, so the play bar receives updates only while
        // the activity is visible.
        attachPlayerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the sliding state that onPause turned off, based on whether a back-stack page
        // is showing.
        if (inBackStack) {
            this.getSlidingMenu().setSlidingEnabled(false);
        } else {
            this.getSlidingMenu().setSlidingEnabled(true);
        }

        // Marks this activity as the one the play screen is opened from.
        mGotoPlayScreen = this;
        System.out.println("Fragment:onResume");
    }


    @Override
    public void onPause() {
        super.onPause();

        // Sliding stays off while paused; onResume turns it back on.
        getSlidingMenu().setSlidingEnabled(false);

        System.out.println("Fragment:onPause");
    }

    @Override
    public void onStop() {

        super.onStop();

        detachPlayerListeners();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        System.out.println("Fragment:onDestroy");
        // Releases this activity's use of the service helper through TTFMServiceHelper.Release.
        TTFMServiceHelper.Release(getApplicationContext(), true);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // During the guide the menu key neither opens the side menu nor the options menu.
        if (mCurrent_ID == FragmentChangeActivity.Sliding_Menu_Guide_ID) {
            return false;
        }

        if (!inBackStack) {
            if (mCurrent_ID == Sliding_Menu_Sub_ID) {
            }

            // Outside the back stack the menu key opens the side menu if it is closed; returning
            // false always keeps the system options menu from opening.
            if (!this.getSlidingMenu().isMenuShowing()) {
                toggle();
            }
        }

        return false;
    }

    /**
     * Receives bind and unbind events from TTFMServiceHelper, started in onCreate, and attaches or
     * detaches the player listeners to match.
     */
    private final TTFMServiceHelper.OnBindNotify bindNotifyListener = new TTFMServiceHelper.OnBindNotify() {
        @Override
        public void onBind() {
            System.out.println("Fragment:onBind");
            attachPlayerListeners();
        }

        @Override
        public void unBind() {
            detachPlayerListeners();
        }
    };


    /**
     * Player callbacks may arrive off the UI thread, so every view change is posted with
     * runOnUiThread; stopTime and startTime are called directly because they are synchronized.
     */
    private final TTFMService.PlayerStateListener playerStateListener = new TTFMService.PlayerStateListener() {

        @Override
        public void onChannelChanged(ChannelEntity channel) {
            // Timers stop on a channel change so they do not keep updating the ring for the old
            // channel; the play bar is reset to the channel image with no song text.
            stopTime();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetPlayBarImage();
                    resetProgress();
                    updateSongText(null);
                }
            });
        }

        @Override
        public void onSongChanged(final TTFMSongEntity song) {
            // Timers stop until onPrepared restarts them for the new song.
            stopTime();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateSongText(song);
                    updateSingerImage(song);
                }
            });
        }

        @Override
        public void onStarted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButton(true);
                }
            });
        }

        @Override
        public void onPaused(int state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButton(false);
                }
            });
        }

        @Override
        public void onError(int type, int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });

            // The progress ring is restored for every error, but only type 1 errors also show a
            // message through ErrorUtil.
            if (type == 1) {
                ErrorUtil.errorMakeText(mToast, errorCode);
            }
        }

        @Override
        public void onCompletion() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButton(false);
                }
            });
        }

        @Override
        public void onBuffering(float percent) {
        }

        @Override
        public void onPrepared(int duration) {
            // Timers start once the song is prepared, and updateProgress sets the ring's maximum
            // from the new duration.
            startTime();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    showProgress();
                }
            });

        }

        @Override
        public void onDownloadFinish() {
        }

        @Override
        public void onSeekComplete(int position) {

        }

        @Override
        public void onLoadingStart() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While loading, the button shows play, the ring restarts at zero and the
                    // spinner takes the ring's place until onLoadingEnd.
                    updatePlayButton(false);
                    resetProgress();
                    showLoading();
                }
            });
        }

        @Override
        public void onLoadingEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }
    };

    /**
     * Hooks for playback without Wi-Fi: onNext_native always returns false, and the pre-play
     * network warning is delegated to NoWifiPlayProcessor.
     */
    private final TTFMService.NoWifiPlayListener noWifiPlayListener = new TTFMService.NoWifiPlayListener() {

        @Override
        public boolean onNext_native(ChannelEntity channel) {
            return false;
        }

        @Override
        public boolean onAlertNetworkWarningBeforePlay(TTFMSongEntity song) {
            return NoWifiPlayProcessor.playTTFMSong_native(getApplicationContext(), song);
        }
    };

    /**
     * Handles finished singer-image downloads. A result is ignored when nothing is playing or when
     * its singer differs from the current song's singer, which drops images for songs already
     * skipped; a null singer is not filtered. State 3 shows a toast, state 5 loads the downloaded
     * file, and any other state is ignored.
     */
    private final SingerImgController.SingerImgDownloadStateListener singerImgDownloadListener = new SingerImgController.SingerImgDownloadStateListener() {
        @Override
        public void onFinish(final String singer, File img, int state) {

            final TTFMSongEntity curSong = TTFMServiceHelper.getCurPlaySong();

            if (curSong == null) {
                return;
            }
            if (singer != null && !singer.equals(curSong.getSinger())) {
                return;
            }

            switch (state) {
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplication(), "没找到匹配的头像", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });

                    break;

                case 5:
                    // The file is decoded on the callback's thread at imageSize, and only the
                    // finished bitmap is handed to the UI thread.
                    final Bitmap bitmap = BitmapPool.loadBitmap(img.getAbsolutePath(), imageSize, imageSize);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPlayBarImage(bitmap);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Created by startTime and cancelled by stopTime; both are null while no timers run.
     */
    private Timer progressTimer = null;
    private Timer visualizerTimer = null;

    /**
     * Registers the player, no-Wi-Fi and singer-image listeners and refreshes the whole play bar
     * from the service's current state, then restarts the timers.
     */
    private void attachPlayerListeners() {
        TTFMServiceHelper.setMainPlayerStateListener(playerStateListener);
        TTFMServiceHelper.setNoWifiPlayListener(noWifiPlayListener);
        // isRunning is read before setRunning(true), so the last channel is resumed only the first
        // time listeners attach while the service is not running.
        if (!TTFMServiceHelper.isRunning()) {
            resumeLastChannel();
        }
        TTFMServiceHelper.setRunning(true);
        // The spinner shows while the next song is being fetched, otherwise the progress ring
        // does.
        if (TTFMServiceHelper.isGettingNextSong()) {
            showLoading();
        } else {
            showProgress();
        }
        TTFMServiceHelper.setSingerImgDownloadListener(singerImgDownloadListener);
        TTFMSongEntity curSong = TTFMServiceHelper.getCurPlaySong();
        updateSongText(curSong);
        updateSingerImage(curSong);
        updatePlayButton(TTFMServiceHelper.isMainPlaying());
        updateProgress();
        startTime();
    }

    private void detachPlayerListeners() {
        // Each listener is cleared only if it is still the one this activity set, so one installed
        // by another screen is not removed.
        if (TTFMServiceHelper.getMainPlayerStateListener() == playerStateListener) {
            TTFMServiceHelper.setMainPlayerStateListener(null);
        }
        if (TTFMServiceHelper.getFakePlayerStateListener() == noWifiPlayListener) {
            TTFMServiceHelper.setNoWifiPlayListener(null);
        }
        stopTime();
    }

    private void togglePlayback() {
        TTFMServiceHelper.toggle();
    }

    private void playNextSong() {
        if (FastDoubleClick.isFastDoubleClick()) {
            return;
        }
        NoWifiPlayProcessor.playNext(this);
    }

    /**
     * Picks the play bar image in order: the given bitmap, else the current channel's background
     * image, else the default portrait drawable.
     */
    private void setPlayBarImage(Bitmap bitmap) {
        if (bitmap == null) {
            Bitmap channelBmp = TTFMUtils.getChannelBgImgForNotification(TTFMServiceHelper.getCurChannel());
            if (channelBmp == null) {
                playBarPortraitView.setImageBitmap(BitmapPool.loadBitmap(getResources(), R.drawable.play_bar_portrait));
            } else {
                playBarPortraitView.setImageBitmap(channelBmp);
            }
        } else {

            playBarPortraitView.setImageBitmap(bitmap);
        }
    }

    /**
     * Restarts the play bar timers; stopTime runs first so at most one pair exists. The visualizer
     * check runs every 100 ms after a 100 ms delay and shows the moving visualizer or the stopped
     * image, and the progress update runs every 800 ms but only while playing. TimerTask runs on
     * the timer's thread, so view changes are posted to the UI thread.
     */
    public synchronized void startTime() {
        stopTime();

        visualizerTimer = new Timer();
        visualizerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TTFMServiceHelper.isMainPlaying()) {
                            visualizerView.setVisibility(View.VISIBLE);
                            visualizerView.startVisualizer();
                            visualizerStopView.setVisibility(View.INVISIBLE);
                        } else {
                            visualizerView.setVisibility(View.INVISIBLE);
                            visualizerStopView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 100, 100);

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (TTFMServiceHelper.isMainPlaying()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            }
        }, 100, 800);
    }

    /**
     * Cancels and clears both timers; the null checks let it be called repeatedly, as the player
     * callbacks and detachPlayerListeners do.
     */
    public synchronized void stopTime() {
        if (progressTimer != null)
            progressTimer.cancel();
        progressTimer = null;

        if (visualizerTimer != null) {
            visualizerTimer.cancel();
        }
        visualizerTimer = null;
    }

    /**
     * Runs on a new thread because it reads the databases: the download history validity check
     * runs first, then the saved channel and play mode are resumed.
     */
    private void resumeLastChannel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TTFMBaseDB.getDownloadHistoryDB(getApplicationContext()).doValidityCheck();

                TTFMServiceHelper.resumeChannel(PlayStateDB.get(getApplicationContext()), PlayStateDB.getPlayMode(getApplicationContext()));
            }
        }).start();
    }

    /**
     * The spinner and progress ring occupy the same spot, so showing one hides the other.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        progressSeekBar.setVisibility(View.INVISIBLE);
    }

    private void showProgress() {
        progressSeekBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        // Activity results are forwarded to the fragment now shown.
        if(currentFragment!=null) {
            currentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toogleBtn:
            case R.id.progressBar:
            case R.id.layout_play_toogle:
                togglePlayback();
                break;
            default:
                break;
        }
    }

    private void updateProgress() {
        // Both position and duration are multiplied by 100, which keeps their ratio: position 30
        // and duration 240 give progress 3000 of max 24000, a ring 12.5% full.
        progressSeekBar.setProgress(TTFMServiceHelper.getCurrentPosition()*100);
        progressSeekBar.setMax(TTFMServiceHelper.getDuration()*100);
    }

    private void resetProgress() {
        progressSeekBar.setProgress(0);
    }

    private void updatePlayButton(boolean isPlaying) {
        playToggleView.setImageResource(isPlaying ? R.drawable.btn_playbar_pause : R.drawable.btn_playbar_play);
    }

    /**
     * Builds the two play bar lines. With a song the channel line comes from TTFMUtils and the
     * song line is song-singer; in debug mode the music id is prefixed, so song A, singer B and id
     * 42 give (42)A-B. A null song shows the no-music text and an empty song line.
     */
    private void updateSongText(TTFMSongEntity song) {
        String channelText;
        String songText;
        if (song != null) {
            channelText = TTFMUtils.getDisplayChannelName(this, TTFMServiceHelper.getCurChannel(), song);

            String songNameContent = song.getSong() + "-" + song.getSinger();
            // 调试模式 显示歌曲ID
            songText = ElvaVikBaseData.mDebugTest ? "(" + song.getMusicID()  + ")" + songNameContent: songNameContent;

        } else {
            channelText = this.getString(R.string.no_music_playing);
            songText = "";
        }

        channelNameText.setText(channelText);
        songNameText.setText(songText);
    }

    private void updateSingerImage(TTFMSongEntity song) {
        ChannelEntity channel = TTFMServiceHelper.getCurChannel();
        Bitmap bitmap = null;

        // The singer image is loaded only when TTFMUtils allows it for this channel and song;
        // otherwise bitmap stays null and setPlayBarImage falls back to the channel or default
        // image.
        if (TTFMUtils.isDownloadLyricAndSingerAllowed(getApplicationContext(), channel, song)) {
            bitmap = TTFMUtils.loadSingerImg(song.getSinger(), imageSize, imageSize);
        }
        setPlayBarImage(bitmap);
    }

    private void resetPlayBarImage() {
        setPlayBarImage(null);
    }

    /**
     * On registration, on the UI thread, the registration id is stored as the push token and
     * reported together with the logged-in user id, but only if the agent says it is registered.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pushAgent.isRegistered()) {
                        ElvaVikApp.setPushToken(pushAgent.getRegistrationId());
                        ElvaVikBaseData.pushLoginState(TTFMUtils.getLoginUserId(), pushAgent.getRegistrationId());
                    }
                }
            });
        }
    };

    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

        @Override
        public void onUnregistered(String registrationId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Handles login, logout, push on/off and shake on/off/play broadcasts registered in onCreate.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login".equals(intent.getAction())) {
                if (selectFragment instanceof FavSongFragment) {
                    ((FavSongFragment) selectFragment).processLogin();
                } else {
                    // A user id of 0 counts as not logged in, so the favourite song and channel
                    // lists are refreshed only for a nonzero id.
                    final long userId = TTFMUtils.getLoginUserId();
                    if (userId != 0) {
                        FavSongController.updateList(userId, getApplicationContext());
                        MyChannelController.updateList(userId, getApplicationContext());
                    }
                }
                // On the user page a login shows the right button with the medal manager text, and
                // a logout hides the right text.
                switch (mCurrent_ID) {
                    case Sliding_Menu_User_ID:
                        showRightButton(R.string.user_medalmanager);
                        break;
                    default:
                        break;
                }
            } else if ("loginout".equals(intent.getAction())) {
                if (selectFragment instanceof FavSongFragment) {
                    ((FavSongFragment) selectFragment).processLogout();
                }
                // If the favourite song channel is playing when the user logs out, playback stops
                // and the play bar is reset to its empty state.
                if (TTFMServiceHelper.isPlayingFavSongChannel()) {
                    TTFMServiceHelper.stop();
                    resetPlayBarImage();
                    resetProgress();
                    updateSongText(null);
                }
                switch (mCurrent_ID) {
                    case Sliding_Menu_User_ID:
                        if (null != mRight_tx)
                            mRight_tx.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            } else if ("com.ttfm.android.push_on".equals(intent.getAction())) {
                pushAgent.onAppStart();
                pushAgent.enable(mRegisterCallback);
            } else if ("com.ttfm.android.push_off".equals(intent.getAction())) {
                pushAgent.disable(mUnregisterCallback);
            } else if ("com.ttfm.android.shake_on".equals(intent.getAction())) {
                startShakeMonitor(getApplicationContext());
            } else if ("com.ttfm.android.shake_off".equals(intent.getAction())) {
                stopShakeMonitor();
            } else if ("com.ttfm.android.shake_play".equals(intent.getAction())
                    && TTFMServiceHelper.isRunning()) {
                playNextSong();
            }
        }
    };


    /**
     * Routes a shake setting value to starting or stopping the monitor.
     */
    public void setShakeSwitchSongEnabled(Boolean enabled) {
        if (enabled) {
            startShakeMonitor(getApplicationContext());
        } else {
            stopShakeMonitor();
        }
    }

    /**
     * Lets fristFragmentCommit take effect only once per activity instance.
     */
    private boolean fragmentCommitted = false;
    /**
     * Kept in sync by the back-stack listener; true while any detail page sits on the back stack.
     */
    private boolean inBackStack = false;

    public void iniStartFragment() {

        // The first-run flag is cleared at once, so a later onCreate takes the normal branch. The
        // guide goes in with replace and full screen, and fragmentCommitted stays false so
        // guideStartApp can still commit the select fragment.
        if (ElvaVikApp.Application_First_Run) {
            ElvaVikApp.Application_First_Run = false;
            fullScreen();
            if (guideFragment == null) {
                guideFragment = new GuideFragment();
            }
            currentFragment = guideFragment;
            mCurrent_ID = Sliding_Menu_Guide_ID;
            fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
        } else {
            if (selectFragment == null) {
                selectFragment = new SelectFragment();
            }
            currentFragment = selectFragment;
            mCurrent_ID = Sliding_Menu_Dis_ID;
            currentFragment.iniTopNavigationView(mNavigationView);
            fristFragmentCommit(currentFragment);
            iniBarView();
        }
    }

    /**
     * Hides the top bar and play bar, giving the guide the whole screen; iniBarView shows them
     * again.
     */
    public void fullScreen() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.GONE);
        }

        if (mPlayView != null) {
            mPlayView.setVisibility(View.GONE);
        }
    }

    public void iniBarView() {
        if (mNavigationView != null) {
            mNavigationView.setVisibility(View.VISIBLE);
        }

        if (mPlayView != null) {
            mPlayView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends the guide: removes and forgets the guide fragment, shows the select fragment as the
     * discover page and brings both bars back. Because the guide path never set fragmentCommitted,
     * fristFragmentCommit still runs here.
     */
    public void guideStartApp() {
        if (guideFragment != null) {
            fragmentManager.beginTransaction().remove(guideFragment).commit();
            guideFragment = null;
        }
        if (selectFragment == null) {
            selectFragment = new SelectFragment();
        }
        currentFragment = selectFragment;
        mCurrent_ID = Sliding_Menu_Dis_ID;
        currentFragment.iniTopNavigationView(mNavigationView);
        fristFragmentCommit(currentFragment);
        iniBarView();
    }

    private ShakeMonitor shakeMonitor;

    /**
     * Only one monitor exists at a time; starting while one is active does nothing.
     */
    private void startShakeMonitor(Context context) {
        if (shakeMonitor == null) {
            shakeMonitor = new ShakeMonitor();
            shakeMonitor.init(context);
        }
    }

    private void stopShakeMonitor() {
        if (shakeMonitor != null) {
            shakeMonitor.unInit();
            shakeMonitor = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean isOK = false;

        // While the guide is shown every touch goes to the guide fragment and is consumed, so the
        // sliding menu and other views receive none.
        if ((mCurrent_ID == FragmentChangeActivity.Sliding_Menu_Guide_ID) && (guideFragment != null) && (guideFragment instanceof GuideFragment)) {
            ((GuideFragment) guideFragment).dispatchTouchEvent(ev);
            isOK = true;
        } else {
            isOK = super.dispatchTouchEvent(ev);
        }
        return isOK;
    }


    /**
     * Adds or shows the first content fragment and highlights its menu entry. An exception is
     * swallowed and leaves fragmentCommitted false, so a later call can try again.
     */
    public void fristFragmentCommit(final BaseFragment fragment) {
        if (fragmentCommitted) {
            return;
        }
        try {
            if (!fragment.isAdded()) {
                fragmentManager.beginTransaction().add(R.id.content_frame, fragment).commit();
            } else {
                fragmentManager.beginTransaction().show(fragment).commit();
            }
            fragmentCommitted = true;
            if (slidingMenuFragment != null) {
                slidingMenuFragment.selectView(mCurrent_ID);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a detail page on top of the current content: the arguments are packed into a bundle, a
     * fragment of class c is instantiated with it, and the transaction is added to the back stack,
     * which makes the back-stack listener set inBackStack and hide the top bar. Exceptions are
     * swallowed and nothing is shown.
     */
    public void channelFancyCoverFlowFragmentAdd(Class<? extends Fragment> c, String title, ChannelGetResult channelGetResult, int position, String fancyCoverFlowMode) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(FragmentChangeActivity.Channel, channelGetResult);
        bundle.putInt(FragmentChangeActivity.Position, position);
        bundle.putString(FragmentChangeActivity.Title, title);
        bundle.putString("FancyCoverFlow_Mode", fancyCoverFlowMode);
        try {
            Fragment f = Fragment.instantiate(this, c.getName(), bundle);
            if (!f.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_frame, f);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(f);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as channelFancyCoverFlowFragmentAdd but with an empty argument bundle.
     */
    public void baseFragmentFragmentAdd(Class<? extends Fragment> c) {

        Bundle bundle = new Bundle();
        try {
            Fragment f = Fragment.instantiate(this, c.getName(), bundle);
            if (!f.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.content_frame, f);
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.show(f);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Called before the app exits: stops the timers, saves the cache list, unregisters the
     * broadcast receiver, stops the shake monitor and tears down the push message control.
     */
    @Override
    public void prepareToExit() {
        stopTime();
        CacheManager.getInstance().saveCacheList(this);
        unregisterReceiver(actionReceiver);
        stopShakeMonitor();

        if (mPushMsgControl != null) {
            mPushMsgControl.onDestroy();
            mPushMsgControl = null;
        }
    }

    public void closeSlidingMenu() {
        // Closes the side menu without animation.
        this.getSlidingMenu().showContent(false);
    }

    /**
     * Touches on an ignored view do not drag the side menu; failures are swallowed.
     */
    public void addIgnoredView(View v) {
        try {
            this.getSlidingMenu().addIgnoredView(v);
        } catch (Exception e) {
        }
    }

    public void clearIgnoredViews() {
        try {
            this.getSlidingMenu().clearIgnoredViews();
        } catch (Exception e) {
        }
    }

    /**
     * Static helpers for pulling push messages and unread messages; both do nothing until onCreate
     * has set mPushMsgControl.
     */
    public static void getPushMsg() {
        if (null != FragmentChangeActivity.mPushMsgControl) {
            FragmentChangeActivity.mPushMsgControl.getPushMsg();
        }
    }

    public static void getUnReadPushMsg() {
        if (null != FragmentChangeActivity.mPushMsgControl) {
            FragmentChangeActivity.mPushMsgControl.getUnReadMsg();
        }
    }
}
