/*
 * Shows one channel's discussion board as a three-tab pager under a header that holds the channel
 * picture, score, play button and collect button. onCreate reads the channel from the launching
 * intent and fills the pager with discussion, introduction, and song or list tabs. It then
 * registers receivers and, 300 ms later, starts a task that reloads the channel and redraws the
 * header. Play-state broadcasts, login and post broadcasts, post-screen results and the info task
 * all work on the same shared channel field and header views. Collecting and posting both need a
 * logged-in user and send the user to login otherwise.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSTTPagerAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.carousel.CarouselContainer;
import com.elvavik.android.carousel.CarouselPagerAdapter;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.MyChannelController;
import com.elvavik.android.data.ChannelBBSParamSetting;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.fragment.ChannelBBSDiscussFragment;
import com.elvavik.android.fragment.ChannelBBSDynamicFragment;
import com.elvavik.android.fragment.ChannelBBSIntroduceFragment;
import com.elvavik.android.fragment.ChannelBBSListFragment;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.share.ChannelShare;
import com.elvavik.android.showcase.ShowcaseView;
import com.elvavik.android.showcase.ShowcaseViews;
import com.elvavik.android.showcase.TipsPopControl;
import com.elvavik.android.task.ChannelInfoGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.AnimationUtils;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.FlingGestureDetector;

import java.io.Serializable;

/**
 * Only the post button and the refresh area use this listener; the header's play and collect
 * buttons get their own anonymous listeners in iniTopDetailsView.
 */
public class ChannelBBSFragmentActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private ViewPager viewPager = null;
    private ChannelBBSTTPagerAdapter pagerAdapter = null;

    /**
     * Stays null when the intent carries no ChannelEntity, and most paths below guard for that. It
     * is replaced whenever an info answer carries a channel, so code that runs later reads the
     * newer object.
     */
    private ChannelEntity channel = null; // 频道数据

    private View postButton = null;
    private View refreshLayout = null;
    private View refreshButton = null;
    private View refreshProgressBar = null;

    /**
     * Built anew on every showPostPopupWindow call; each item's listener dismisses it before doing
     * anything else.
     */
    protected PopupWindow mPostPopupWindow;
    protected View mPostView;

    private Activity activity = null;

    private TextView collectionButton = null;
    private ImageView playButton = null;
    private CarouselContainer carouselContainer = null;

    /**
     * Only one info task is kept at a time: getChannelInfo and toggleCollection cancel the
     * previous one before going on, and onDestroy cancels whatever is left.
     */
    private ChannelInfoGetTask channelInfoTask = null;
    private ChannelInfoGetResult channelInfoResult = null;

    // 分享
    private ChannelShare channelShare;

    // 手势事件
    private FlingGestureDetector flingDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // 获取频道数据
        Bundle bundle = getIntent().getExtras();
        // The instanceof test also rejects a missing extra, so channel stays null and the setup
        // below falls back to default title, tab and labels.
        Serializable ser = bundle.getSerializable("ChannelEntity");
        if (ser instanceof ChannelEntity) {
            channel = (ChannelEntity) ser;
        }

        // Used only when a channel is present and the per-channel first-open setting below is
        // false; defaults to tab 0.
        int selectIndex = bundle.getInt("pageIndex", 0);

        setContentView(R.layout.layout_bbsfragment_activity);

        showRightImageButton(R.drawable.btn_channel_bbs_share);
        showLeftImageButton(R.drawable.btn_back);

        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.radio_channel);

        // The generic radio channel title set just above stays when there is no channel.
        if (channel != null) {
            mTopTitle_tx.setText(channel.getChannelName());
        }

        // top navigation
        carouselContainer = (CarouselContainer) findViewById(R.id.carousel_header);

        topBarView = findViewById(R.id.base_top_bar);
        carouselContainer.setTopBarView(topBarView,
                findViewById(R.id.base_top_bar_bg),
                findViewById(R.id.base_top_bar_mark));

        // tab navigation
        pagerAdapter = new ChannelBBSTTPagerAdapter(this,
                getSupportFragmentManager());

        // Each tab gets its own Bundle, so the fragments never share one argument object; all
        // three carry the same channel, which may be null.
        Bundle param = new Bundle();

        param.putSerializable("ChannelEntity", channel);
        pagerAdapter.add(ChannelBBSDiscussFragment.class, param);

        param = new Bundle();
        param.putSerializable("ChannelEntity", channel);
        pagerAdapter.add(ChannelBBSIntroduceFragment.class, param);

        param = new Bundle();
        param.putSerializable("ChannelEntity", channel);
        // The third tab depends on the channel type. Music channels get the song fragment labelled
        // 歌曲, and other types get the list fragment labelled 列表. With no channel the song tab is
        // used.
        if (channel != null) {
            if (channel.getCiType() == ChannelType.TYPE_MUSIC) {
                carouselContainer.setLabel(2, "歌曲");
                pagerAdapter.add(ChannelBBSDynamicFragment.class, param);
            } else {
                carouselContainer.setLabel(2, "列表");
                pagerAdapter.add(ChannelBBSListFragment.class, param);
            }
        } else {
            carouselContainer.setLabel(2, "歌曲");
            pagerAdapter.add(ChannelBBSDynamicFragment.class, param);
        }

        viewPager = (ViewPager) findViewById(R.id.carousel_pager);

        // The page-change listener is built from the pager, the adapter and the header, which
        // links page changes to the header's tabs.
        viewPager
                .setOnPageChangeListener(new CarouselPagerAdapter(viewPager,
                        pagerAdapter, carouselContainer));
        viewPager.setAdapter(pagerAdapter);

        if (channel != null) {
            // When the setting for this channel id is true, the board opens on tab 1, the
            // introduction, whatever pageIndex asked for. For example, pageIndex 2 with the
            // setting true still lands on tab 1. The header tab is set to the same index because
            // the jump is not animated.
            if (ChannelBBSParamSetting.getInstance().getChannelBBSInFirst(channel.getChannelId())) {
                viewPager.setCurrentItem(1,false);
                carouselContainer.setCurrentTab(1);
            } else {
                viewPager.setCurrentItem(selectIndex,false);
                carouselContainer.setCurrentTab(selectIndex);
            }
        } else {
            // Without a channel only the header tab is reset; the pager is left on its default
            // first page.
            carouselContainer.setCurrentTab(0);
        }

        // Runs before the receivers are registered and the delayed load is posted, so
        // collectionButton and playButton are found before any callback can touch them.
        iniTopDetailsView();
        postButton = findViewById(R.id.channel_bbs_post);
        postButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.layout_channel_bbs_refresh);
        refreshLayout.setOnClickListener(this);
        refreshButton = findViewById(R.id.channel_bbs_refresh);
        refreshProgressBar = findViewById(R.id.channel_bbs_refresh_progressBar);
        // Starts in the not-refreshing state; getChannelInfo sets it to refreshing and the task
        // callback sets it back.
        setRefreshState(false);

        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("login");
        itFilter.addAction("bbs_reply");
        itFilter.addAction("bbs_postsong");
        itFilter.addAction("bbs_posttext");
        // These four actions stay registered until onDestroy, for the whole life of the activity.
        // playStateReceiver, in contrast, is bound to onStart and onStop.
        registerReceiver(actionReceiver, itFilter);

        // The load runs 300 ms after onCreate, through mHandler. If channel is still null by then,
        // getChannelInfo does nothing.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                getChannelInfo();
            }
        }, 300);

        // The same share helper also receives every activity result in onActivityResult.
        channelShare = new ChannelShare(this.activity);

        // 手势事件
        flingDetector = new FlingGestureDetector(this.activity);
        FlingGestureDetector.OnGestureFlingListener flingListener = new FlingGestureDetector.OnGestureFlingListener() {

            @Override
            public void onFlingRight(float afDistanceX, float afDistanceY) {
                // A right fling closes the screen only on the first tab; on the other tabs it does
                // nothing here, and the pager handles the swipe as usual.
                if (viewPager.getCurrentItem() == 0) {
                    exitWithAnimation();
                }
            }

            @Override
            public void onFlingLeft(float afDistanceX, float afDistanceY) {

            }

            @Override
            public void onFlingUp(float afDistanceX, float afDistanceY) {

            }

            @Override
            public void onFlingDown(float afDistanceX, float afDistanceY) {

            }
        };

        flingDetector.setFlingListener(flingListener);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the fling detector first. Its return value is ignored, so the event
        // always continues to the normal dispatch and the pager and children still receive it.
        this.flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Finds the header views and binds them to the current channel. It runs once in onCreate and
     * again after each info answer; setOnClickListener replaces the earlier listeners instead of
     * adding more.
     */
    public void iniTopDetailsView() {

        ImageView imageView = (ImageView) carouselContainer
                .findViewById(R.id.channel_bbs_top_img);
        collectionButton = (TextView) carouselContainer
                .findViewById(R.id.channel_bbs_collection);

        // 收藏(取消收藏)按钮
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the channel field as it is at click time, which may already be the reloaded
                // one.
                if (channel != null) {
                    toggleCollection(channel);
                }
            }
        });

        playButton = (ImageView) carouselContainer
                .findViewById(R.id.channel_bbs_play);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps that come too fast are dropped by FastDoubleClick. After playback is
                // requested, the icon is chosen from the service state at that moment: pause if
                // main playback is on this channel, play otherwise.
                if (!FastDoubleClick.isFastDoubleClick()) {
                    if (channel != null) {
                        NoWifiPlayProcessor.playChannel(
                                ChannelBBSFragmentActivity.this, channel);
                    }
                    if (TTFMServiceHelper.isMainPlaying()
                            && TTFMServiceHelper.getCurChannel().equals(
                                    ChannelBBSFragmentActivity.this.channel)) {
                        playButton.setImageResource(R.drawable.btn_channel_bbs_pause);
                    } else {
                        playButton.setImageResource(R.drawable.btn_channel_bbs_play);
                    }
                }

            }
        });

        if (channel != null) {

            // iniCollection reads channel.isCollected(), so it may only run inside this null
            // guard.
            iniCollection();

            if (TTFMServiceHelper.isMainPlaying()
                    && channel.equals(TTFMServiceHelper.getCurChannel())) {
                playButton.setImageResource(R.drawable.btn_channel_bbs_pause);
            } else {
                playButton.setImageResource(R.drawable.btn_channel_bbs_play);
            }
            // The background picture is loaded only for a non-empty URL string; otherwise the
            // image view keeps what it already shows.
            if (channel.getChannelBackgroundImg() != null
                    && channel.getChannelBackgroundImg().length() > 0) {
                TTFMImageUtils.setImageView(imageView,
                        channel.getChannelBackgroundImg(), 0.60f,
                        TTFMImageUtils
                                .getChannelDefault(ElvaVikApp.mElvaVikApp));
            }

            RatingBar scoreBar = (RatingBar) carouselContainer
                    .findViewById(R.id.item_ratingbar);
            TextView scoreView = (TextView) carouselContainer
                    .findViewById(R.id.item_score);
            // Both the stars and the score text are derived from getCiPlayScore through two
            // TTFMUtils helpers, so they always come from the same value.
            scoreBar.setRating(TTFMUtils.getRating(channel.getCiPlayScore()));
            scoreView.setText(String.valueOf(TTFMUtils.getciScore(channel
                    .getCiPlayScore())));

        }

    }

    /**
     * Reloads the channel by id through ChannelInfoGetTask and does nothing when channel is null.
     * An earlier task is cancelled first, so that only the newest request is left to update the
     * header.
     */
    public void getChannelInfo() {
        if (channel != null) {
            if (channelInfoTask != null) {
                channelInfoTask.cancel(true);
            }

            channelInfoTask = new ChannelInfoGetTask(channel.getChannelId(),
                    new OnAsyncTaskStateListener() {
                        @Override
                        public void onResult(Object object, boolean cancelled) {
                            // A null answer, or one of another type, leaves channel and header as
                            // they are; the refresh state is reset in every case.
                            if (object != null
                                    && object instanceof ChannelInfoGetResult) {
                                channelInfoResult = (ChannelInfoGetResult) object;
                                // If the answer has no channel, the old one is kept but the header
                                // is still redrawn from it.
                                if (channelInfoResult.getChannel() != null) {
                                    channel = channelInfoResult.getChannel();
                                }
                                iniTopDetailsView();

                            }
                            setRefreshState(false);

                        }
                    });
            channelInfoTask.execute();
            // The refreshing state is set only after execute, and only on the path where a task
            // actually starts.
            setRefreshState(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered through BroadcastController on the application context, and removed in onStop
        // with the same receiver object. The play icon therefore follows playback only while the
        // screen is started.
        String[] actions = new String[] {
                BroadcastController.EVENT_PLAYSTATE_CHANGE
        };
        BroadcastController.registBroadcastReceiver(getApplicationContext(),
                actions, playStateReceiver);
    }

    @Override
    protected void onStop() {

        super.onStop();

        BroadcastController.unregistBroadcastReceiver(getApplicationContext(),
                playStateReceiver);
    }

    /**
     * Turns broadcasts from other screens into actions here. A login reloads the channel info. The
     * two post actions open the post screen in song or text mode, but only when a user is logged
     * in. These are the same action strings showPostPopupWindow sets on its login intents.
     * bbs_reply is accepted but does nothing.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("bbs_reply".equals(action)) {

            } else if ("bbs_postsong".equals(action)) {

                if (ElvaVikApp.mUser != null) {

                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ChannelEntity", channel);

                    bundle1.putString("mode", "post_mode_song");

                    Intent intent1 = new Intent(ChannelBBSFragmentActivity.this,
                            ChannelBBSPostActivity.class);
                    intent1.putExtras(bundle1);
                    // The request code chosen here is what makes onActivityResult send the refresh
                    // broadcasts when the post succeeds.
                    startActivityForResult(intent1, MyIntent.ChannelBBSPostSongRequestCode);

                }

            } else if ("bbs_posttext".equals(action)) {

                if (ElvaVikApp.mUser != null) {

                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ChannelEntity", channel);
                    bundle1.putString("mode", "post_mode_text");

                    Intent intent1 = new Intent(ChannelBBSFragmentActivity.this,
                            ChannelBBSPostActivity.class);
                    intent1.putExtras(bundle1);
                    startActivityForResult(intent1, MyIntent.ChannelBBSPostTextRequestCode);

                }

            } else if ("login".equals(action)) {
                getChannelInfo();
            }
        }
    };

    /**
     * Keeps the play icon in line with playback. The isPlaying extra is only printed; the icon
     * depends on TTFMServiceHelper's main-playing state and on matching channel ids, and every
     * object is checked for null before the ids are compared.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(action)) {

                boolean status = intent.getBooleanExtra("isPlaying", false);
                System.out.println("mPlayStateChangeReceiver:" + status);

                if (TTFMServiceHelper.isMainPlaying()
                        && TTFMServiceHelper.getCurChannel() != null
                        && channel != null
                        && TTFMServiceHelper.getCurChannel().getChannelId() == channel
                                .getChannelId()) {
                    playButton
                            .setImageResource(R.drawable.btn_channel_bbs_pause);
                } else {
                    playButton
                            .setImageResource(R.drawable.btn_channel_bbs_play);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cancels any info task that is still running and drops the reference.
        if (channelInfoTask != null) {
            channelInfoTask.cancel(true);
        }

        channelInfoTask = null;

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(actionReceiver);

        viewPager = null;
        pagerAdapter = null;

        System.gc();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (channelShare != null) {
            // Every result is offered to the share helper first, whatever the request code, before
            // the post handling below.
            channelShare.handleSsoCallback(requestCode, resultCode, data);
        }

        // Only a successful return from the post screen, with either post request code, sends both
        // refresh broadcasts: the post-refresh action and the general board refresh action.
        if (Activity.RESULT_OK == resultCode) {

            if (MyIntent.ChannelBBSPostSongRequestCode == requestCode) {
                sendBroadcast(new Intent(
                        "com.ttfm.android.channelbbs_post_refresh"));
                sendBroadcast(new Intent("com.ttfm.android.channelbbs_refresh"));

            } else if (MyIntent.ChannelBBSPostTextRequestCode == requestCode) {
                sendBroadcast(new Intent(
                        "com.ttfm.android.channelbbs_post_refresh"));
                sendBroadcast(new Intent("com.ttfm.android.channelbbs_refresh"));
            }

        }

    }

    @Override
    public void onClick(View v) {

        if (!FastDoubleClick.isFastDoubleClick()) {
            switch (v.getId()) {

                // Tapping the refresh area loads nothing here; it only broadcasts the board
                // refresh action for whoever listens for it.
                case R.id.layout_channel_bbs_refresh:

                    Intent intent2 = new Intent(
                            "com.ttfm.android.channelbbs_refresh");
                    sendBroadcast(intent2);
                    break;
                case R.id.channel_bbs_post:
                    // The post button goes through the tips check, which may show a one-time hint
                    // instead of the post menu.
                    iniTipsPop();

                    break;

            }
        }

    }

    public void setRefreshState(boolean isRefreshing) {
    }

    // 发布
    protected void showPostPopupWindow() {

        // Reached from iniTipsPop only after it has checked that channel is non-null and allows at
        // least one kind of post. Each item hides itself when its kind is forbidden and checks the
        // flag again when clicked.
        hideInputEdite();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mPostView = inflater
                .inflate(R.layout.layout_pop_channelbbs_post, null);

        View postText = mPostView.findViewById(R.id.pop_channel_bbs_post_text);
        postText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Dismissing first means the popup is gone whether the click then shows a toast,
                // opens the post screen or goes to login.
                mPostPopupWindow.dismiss();

                if (!channel.getcisAllowPosted()) {
                    showToast("不允许发帖");
                    return;
                }

                if (ElvaVikApp.mUser != null) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ChannelEntity", channel);
                    bundle.putString("mode", "post_mode_text");

                    Intent intent = new Intent(ChannelBBSFragmentActivity.this,
                            ChannelBBSPostActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, MyIntent.ChannelBBSPostTextRequestCode);

                } else {

                    // The action set on the login intent is the same string actionReceiver listens
                    // for to open the text post screen.
                    Intent intent = new Intent(ChannelBBSFragmentActivity.this,
                            UserLoginMain.class).setAction("bbs_posttext");
                    startActivity(intent);

                }

            }
        });
        if (!channel.getcisAllowPosted()) {
            postText.setVisibility(View.GONE);
        }

        View postSong = mPostView.findViewById(R.id.pop_channel_bbs_post_song);
        postSong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mPostPopupWindow.dismiss();

                if (!channel.getcisAllowAddSong()) {
                    showToast("不允许发布歌曲");
                    return;
                }

                if (ElvaVikApp.mUser != null) {

                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("ChannelEntity", channel);
                    bundle1.putString("mode", "post_mode_song");

                    Intent intent1 = new Intent(ChannelBBSFragmentActivity.this,
                            ChannelBBSPostActivity.class);
                    intent1.putExtras(bundle1);
                    startActivityForResult(intent1, MyIntent.ChannelBBSPostSongRequestCode);

                } else {

                    // Same pattern as the text item, with the bbs_postsong action that
                    // actionReceiver maps to song mode.
                    Intent intent = new Intent(ChannelBBSFragmentActivity.this,
                            UserLoginMain.class).setAction("bbs_postsong");
                    startActivity(intent);

                }

            }
        });
        if (!channel.getcisAllowAddSong()) {
            postSong.setVisibility(View.GONE);
        }

        View cancle = mPostView.findViewById(R.id.pop_channel_bbs_post_cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPostPopupWindow.dismiss();
            }
        });

        // Full-screen and focusable. A background drawable, here ColorDrawable with colour 0, is
        // set so that touches outside the content and the back key can dismiss the popup.
        mPostPopupWindow = new PopupWindow(mPostView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        mPostPopupWindow.setFocusable(true);
        mPostPopupWindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0);
        mPostPopupWindow.setBackgroundDrawable(dw);

        // 显示窗口
        mPostPopupWindow.showAtLocation(mPostView, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置

    }

    public void iniCollection() {

        // Needs channel and collectionButton to be non-null, so iniTopDetailsView must have run. A
        // collected channel shows the collection icon with 取消收藏, any other the uncollection icon
        // with 收藏频道. setBounds is required because setCompoundDrawables draws nothing without
        // bounds.
        if (channel.isCollected()) {

            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_channel_bbs_collection);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            collectionButton.setCompoundDrawables(drawable, null, null, null);
            collectionButton.setText("取消收藏");

        } else {

            Drawable drawable = getResources().getDrawable(
                    R.drawable.btn_channel_bbs_uncollection);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            collectionButton.setCompoundDrawables(drawable, null, null, null);
            collectionButton.setText("收藏频道");

        }

    }

    private View headerBarView = null;
    private View headerView = null;
    private View contentView = null;
    private int scrollOffset = 0;

    /**
     * Measures a view before layout. Missing params count as FILL_PARENT in both directions. Width
     * comes from the params against a zero parent spec. Height is EXACTLY the param height when it
     * is positive, otherwise UNSPECIFIED. For example, height 120 gives EXACTLY 120, while
     * WRAP_CONTENT (-2) or FILL_PARENT (-1) gives UNSPECIFIED.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                    View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Adds height to the header's current top margin instead of replacing it, so calls add up: two
     * calls with 10 move it down 20, and a negative value moves it up.
     */
    public void setVisiableHeight(int height) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerView
                .getLayoutParams();

        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin
                + height, layoutParams.rightMargin, layoutParams.bottomMargin);
        headerView.setLayoutParams(layoutParams);

    }

    private View topBarView = null;

    private int pendingOffset = 0;
    private boolean headerVisible = false;

    private int counter = 0;// 计数控制器
    private float lastTouchY = -1;// 上次的位置
    private float startTouchY = 0;// 起始点的位置
    private boolean firstScroll = true;// 是否是第一次滑动

    /**
     * Puts the touch-tracking fields back to their start values; a lastTouchY of -1 means no
     * earlier touch position is known.
     */
    public void resetBBB_Top() {
        firstScroll = true;
        lastTouchY = -1;
    }

    public void restoreYCoordinate() {
        // Animates headerView from its current place up by scrollOffset; with scrollOffset 0 it
        // does not move.
        slideview(headerView, 0F, -scrollOffset);
    }

    /***
     * 
     * Slides the view vertically from one position to another.
     * 
     */

    public void slideview(final View vw, final float fromPostion,
            final float toPostion) {

        // A 200 ms translation with an overshoot curve, starting at once. A TranslateAnimation
        // only moves the drawing, so the end listener lays the view out at its new top. For
        // example, from 0 to -50 with top 100 gives a final top of 50.
        TranslateAnimation ta = new TranslateAnimation(0, 0, fromPostion,
                toPostion);
        ta.setInterpolator(new OvershootInterpolator());
        ta.setDuration(200);
        ta.setStartOffset(0);

        ta.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                int l = vw.getLeft();
                int r = vw.getTop() + (int) (toPostion - fromPostion);
                int w = vw.getWidth();
                int h = vw.getHeight();

                // The animation is cleared before the new layout so the translation is not drawn
                // on top of the moved bounds.
                vw.clearAnimation();
                vw.layout(l, r, l + w, r + h);
            }
        });

        vw.startAnimation(ta);

    }

    /**
     * Writes the view's current bounds, shifted by offset, into its margins: left l, top
     * top+offset, right l+width, and bottom top+height, because the offset cancels out. With left
     * 0, top 40, width 300, height 60 and offset 10 the margins are 0, 50, 300, 100.
     */
    public void viewLayout(View vw, int offset) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vw
                .getLayoutParams();

        int l = vw.getLeft();
        int t = vw.getTop() + offset;
        int r = vw.getWidth() + l;
        int b = vw.getHeight() + t - offset;

        layoutParams.setMargins(l, t, r, b);
        vw.setLayoutParams(layoutParams);
    }

    private void toggleCollection(final ChannelEntity channel) {

        if (SystemUtil.getNetworkType(activity) == "unknown") {
            Toast.makeText(activity, R.string.error_error, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Without a logged-in user the tap goes to the login screen and nothing is toggled; the
        // user id is read only after this check.
        if (ElvaVikApp.mUser == null) {
            TTFMUtils.gotoLoginScreen(activity);
            return;
        }

        final long userId = TTFMUtils.getLoginUserId();

        // An info answer still on its way was read before this toggle, so it is dropped: it would
        // put back the old collection state and replace the channel the toggle updates.
        if (channelInfoTask != null) {
            channelInfoTask.cancel(true);
        }

        // The callback names give the new state. Both success paths update the local subscribe and
        // favourite tables for userId, then call iniCollection, which redraws the button from the
        // activity's channel field.
        MyChannelController.toogleCollection(activity, channel,
                new MyChannelController.CollectToggleListener() {
                    @Override
                    public void onUncollectSucess(ChannelEntity channel) {
                        // After an uncollect the channel is added to the subscribe list. The toast
                        // and fixSubscribeListSizeTo(7) run only when that add reports success;
                        // the favourite row is deleted in every case.
                        if (TTFMBaseDB
                                .getSubscribeListDB(activity).addSubscribe(
                                        channel)) {
                            Toast.makeText(activity,
                                    "成功取消收藏：" + channel.getChannelName(),
                                    Toast.LENGTH_SHORT).show();

                            TTFMBaseDB
                                    .getSubscribeListDB(activity)
                                    .fixSubscribeListSizeTo(7);

                        }

                        TTFMBaseDB.getFavChannelDB(
                                activity).deleteFavChannel(userId,
                                channel.getChannelId());

                        iniCollection();

                    }

                    @Override
                    public void onCollectedSucess(ChannelEntity channel) {
                        // After a collect the channel is removed from the subscribe list, with a
                        // toast only if the removal succeeds, and it is always added to this
                        // user's favourites.
                        if (TTFMBaseDB
                                .getSubscribeListDB(activity).deleteSubscribe(
                                        channel.getChannelId())) {
                            Toast.makeText(activity,
                                    "成功收藏频道：" + channel.getChannelName(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        TTFMBaseDB
                                .getFavChannelDB(activity).addFavChannel(
                                        userId, channel);

                        iniCollection();

                    }

                    @Override
                    public void onFail(int errorCode) {
                        // Failures are reported only by error code through ErrorUtil, with null as
                        // the first argument.
                        ErrorUtil.errorMakeText(null, errorCode);
                    }

                });

    }

    @Override
    public void leftButtonOnClick() {

    }

    @Override
    public void rightButtonOnClick() {

    }

    @Override
    public void leftImageButtonOnClick() {
        // The back button sets RESULT_CANCELED before leaving; the fling exit in onCreate leaves
        // the screen without setting a result.
        setResult(RESULT_CANCELED);
        exitWithAnimation();
    }

    @Override
    public void rightImageButtonOnClick() {
        // Shares whatever channel is current, including one replaced by an info reload.
        if (channelShare != null) {
            channelShare.share(channel);
        }
    }

    private void exitWithAnimation() {

        // The fade-out transition is applied right after finish().
        finish();
        AnimationUtils.animateActivityFadeOutFromRight(this);
    }

    ShowcaseViews showcaseViews;

    // 提示指导
    public void iniShowcaseView() {
        // Runs on every window focus gain, but the guide shows at most once: only while the Tips_3
        // flag is true. The flag is cleared after the try block, so even a failed show, whose
        // exception is swallowed, still counts as shown.
        if (ElvaVikBaseData.mTips.containsKey(ElvaVikBaseData.Tips_3)
                && ElvaVikBaseData.mTips.get(ElvaVikBaseData.Tips_3)) {
            try {
                if (showcaseViews == null) {
                    showcaseViews = new ShowcaseViews(this,
                            R.layout.showcase_view_template,
                            new ShowcaseViews.OnShowcaseAcknowledged() { // get
                                                                         // notified
                                                                         // when
                                                                         // tutorial
                                                                         // is
                                                                         // shown/dismissed
                                            @Override
                                            public void onShowCaseAcknowledged(
                                                    ShowcaseView showcaseView) {
                                            }
                                        });
                }

                // Two highlights are queued, one for the third header tab and one for the post
                // button, each with its own image; the numbers are passed straight to
                // ShowcaseViews.
                showcaseViews.addView(new ShowcaseViews.ItemViewProperties(
                        R.id.carousel_tab_three, R.string.empty_null,
                        R.string.empty_null, 1.0f), 5,
                        R.drawable.img_tips_dis, 2);
                showcaseViews.addView(new ShowcaseViews.ItemViewProperties(
                        R.id.channel_bbs_post, R.string.empty_null,
                        R.string.empty_null, 1.0f), 2,
                        R.drawable.img_tips_post, 1);
                showcaseViews.show();
            } catch (Exception e) {
            }
            ElvaVikBaseData.setTips(ElvaVikBaseData.Tips_3, false);
        }
    }
    
    // 点击加号时，是否显示tips 提示框
    public void iniTipsPop(){
        
        // The flag may be missing from the map, so it is read as a Boolean and checked for null;
        // missing or false goes straight to posting.
        Boolean mTips = ElvaVikBaseData.mTipPop.get(ElvaVikBaseData.Tips_pop_2);

        // The first tap with the flag set shows only the tips popup and clears the flag, so the
        // post menu appears from the next tap on.
        if (mTips != null && mTips) {
            // 提示
            new TipsPopControl(this, 1, R.layout.layout_tips_bbs_pop)
                    .tipsPopupWindow();

            ElvaVikBaseData.setTipsPop(ElvaVikBaseData.Tips_pop_2, false);

        } else {
            if (channel == null) {
                return;
            }
            // With neither kind allowed no popup is built and a toast says so. On this path
            // showPostPopupWindow therefore gets a non-null channel that allows at least one item.
            if (!channel.getcisAllowAddSong() && !channel.getcisAllowPosted()) {
                showToast("不允许发帖和发布歌曲");
                return;
            }

            showPostPopupWindow();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Only focus gains check for the showcase; focus losses do nothing.
        if (hasFocus) {
            iniShowcaseView();
        }

    }

}
