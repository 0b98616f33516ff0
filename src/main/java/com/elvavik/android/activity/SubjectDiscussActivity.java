/*
 * Shows one channel's detail screen: a header with cover, owner, statistics, intro and a play
 * button, followed by a paged list of discussion topics. The channel comes from the launching
 * intent and is bound to the header at once. It is bound again whenever a ChannelInfoGetTask
 * returns fresh data. Topic pages are fetched by getSubjectTopicList, which reads the shared
 * requestPage, loadedPage and mRefresh fields to decide whether a result replaces the list or is
 * appended to it. Login and topic-deletion broadcasts trigger those reloads, playback broadcasts
 * keep the play button in step, and dialogs show or claim the channel's prizes.
 */
package com.elvavik.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.adapter.SubjectDiscussAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.MyChannelController;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicListGetResult;
import com.elvavik.android.entity.PrizeGetResult;
import com.elvavik.android.entity.PrizeInfo;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.share.ChannelShare;
import com.elvavik.android.task.ChannelInfoGetTask;
import com.elvavik.android.task.ChannelTopicListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.PrizeGetTask;
import com.elvavik.android.utils.AnimationUtils;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.FlingGestureDetector;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single onClick serves the header, the bottom bar and song views whose tag holds a
 * ChannelTopicEntity; the activity is also handed to the adapter.
 */
public class SubjectDiscussActivity extends BaseActivity implements View.OnClickListener {

    private TextView playButton;

    private TextView introText;
    private TextView statisticsText;

    private TextView createTimeText;

    private TextView ownerText;

    private ImageView portraitImage;

    private ImageView coverImage;

    /**
     * Holds the most recently started info request; each fetchChannelInfo call replaces it.
     */
    private ChannelInfoGetTask channelInfoTask;

    /**
     * Starts as the intent's copy and is replaced only when a fetched result carries a non-null
     * channel.
     */
    private ChannelEntity channel;

    private View headerView;

    private XListView listView;
    /**
     * Pinned copy of the second list header, shown over the list while that header is scrolled
     * under the navigation bar.
     */
    private View flowView;

    private SubjectDiscussAdapter adapter;

    private TextView refreshButton;

    private FlingGestureDetector flingDetector;

    private ChannelShare channelShare;

    protected View mNavigationView = null;

    private ImageView coverBgImage;

    /**
     * Background alpha of the navigation bar, 0 to 255, set on scroll and kept so onStart can
     * reapply the last value.
     */
    private int navAlpha = 0;

    /**
     * True when the next topic result should replace the list and scroll to the top; false appends
     * it. Every topic result resets it to false.
     */
    protected boolean mRefresh = false;

    /**
     * Footer views: mError offers a tap-to-retry, and mNull shows the empty-list message.
     */
    protected View mError = null;
    protected View mNull = null;

    private TextView shareButton;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the activity's whole
     * life, unlike playStateReceiver.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent i) {
            String action = i.getAction();

            // A deleted topic reloads page one. A login refetches channel info so the header,
            // including the collect state, is rebound.
            if ("com.ttfm.android.channelbbs_topic_delete".equals(action)) {
                refreshTopics();
            }
            else if ("login".equals(action)) {
                fetchChannelInfo();
            }
        }

		
	};

    private TextView collectButton;

    private TextView postButton;

    /**
     * Only a right fling acts, closing the screen with a fade; the other directions are ignored.
     */
    private FlingGestureDetector.OnGestureFlingListener flingListener = new FlingGestureDetector.OnGestureFlingListener() {

        @Override
        public void onFlingUp(float xVelocity, float yVelocity) {
            
        }

        @Override
        public void onFlingRight(float xVelocity, float yVelocity) {
            finishWithAnimation();
        }

        @Override
        public void onFlingLeft(float xVelocity, float yVelocity) {
            
        }

        @Override
        public void onFlingDown(float xVelocity, float yVelocity) {
            
        }
    };
    /**
     * Only one list request is kept: getSubjectTopicList cancels this before starting a new one.
     */
    private ChannelTopicListGetTask topicListTask = null;
    /**
     * Last successful list result. While it is still null, a failed load shows the error footer
     * instead of a toast.
     */
    private ChannelTopicListGetResult topicListResult = null;
    private final int pageSize = 50;
    /**
     * requestPage is the page being fetched, and loadedPage is the last page that returned topics.
     * A failed load-more leaves loadedPage unchanged, so the next load-more asks for the same page
     * again: with loadedPage 2, a failed request for 3 is retried as 3.
     */
    private int requestPage = 1;
    private int loadedPage = 1;
    private int sortType = 2;
    /**
     * Lets the claim button ignore taps while a claim request is still running.
     */
    private PrizeGetTask prizeTask = null;
    /**
     * Set back to true each time the prize-won dialog opens. It turns false once the claim either
     * succeeds or finds no prizes left, after which the button only closes the dialog.
     */
    private boolean prizeAvailable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_detail_layout);

        Intent intent = getIntent();
        boolean reloadInfo = false;
        if (intent != null) {
            reloadInfo = intent.getBooleanExtra("reloadInfo", false);
            // Read before initViews because initViews chooses the right-hand button from this
            // channel's prize list.
            channel = (ChannelEntity) getIntent().getSerializableExtra("ChannelEntity");
        }

        initViews();
        // Runs after initViews because it binds the header views and uses the list adapter.
        initData(reloadInfo);

        //注册登录及话题删除广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("login");
        filter.addAction("com.ttfm.android.channelbbs_topic_delete");
        this.registerReceiver(refreshReceiver, filter);

        // Needed before the first touch, since dispatchTouchEvent passes every event to it.
        flingDetector = new FlingGestureDetector(this);
        flingDetector.setFlingListener(flingListener);

        channelShare = new ChannelShare(this);
    }

    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each event goes to the detector first, so a right swipe is caught anywhere, even over
        // the list, while super still delivers it to child views.
        flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mNavigationView != null) {
            // Reapplies the saved alpha when the screen becomes visible again.
            mNavigationView.getBackground().setAlpha(navAlpha);
        }
        // Playback may have changed while the screen was stopped, so the icon is recomputed before
        // listening resumes.
        updatePlayButton();

        // Paired with the unregister in onStop, so play-state events are handled only while the
        // screen is started.
        BroadcastController.registBroadcastReceiver(getApplicationContext(),
                new String[]{BroadcastController.EVENT_PLAYSTATE_CHANGE},
                playStateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        BroadcastController.unregistBroadcastReceiver(getApplicationContext(), playStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);

        if (channel != null) {
            // Broadcasts the channel's final collected flag as the screen is destroyed.
            BroadcastController.notifySubjectCollectStateChanged(mContext, channel.getChannelId(), channel.isCollected());
        }
    }

    private void initViews() {
        mNavigationView = findViewById(R.id.nav_bar);
        // The background is set here so that later setAlpha calls change this drawable.
        mNavigationView.setBackgroundResource(R.drawable.img_channel_bbs_top_topbg_mark);
        mNavigationView.setOnClickListener(this);
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        showLeftImageButton(R.drawable.btn_back);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastDoubleClick.isFastDoubleClick()) {
                    finish();
                }
            }
        });

        // The prize button appears only when the channel carries at least one PrizeInfo; otherwise
        // the right button is set INVISIBLE.
        if (channel != null && channel.getPrizeInfos() != null && channel.getPrizeInfos().size() > 0) {
            showRightImageButton(R.drawable.btn_jiang, 0);

            mRight_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FastDoubleClick.isFastDoubleClick()) {
                        // showPrizeInfoWindow shows only the first entry of this list.
                        showPrizeInfoWindow(channel.getPrizeInfos());
                    }
                }
            });
        }
        else {
            showRightButton(R.string.btn_compele, View.INVISIBLE);
        }

        listView = (XListView) findViewById(R.id.listView);

        listView.setXListViewListener(new XListView.IXListViewListener() {

            // Left empty because the pull-to-refresh view is removed below; refreshing is done
            // with the refresh button.
            @Override
            public void onRefresh() {
               
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that loaded and appends the result.
                requestPage = loadedPage + 1;
                mRefresh = false;
                getSubjectTopicList();
            }
        });

        flowView = findViewById(R.id.flowView);
        flowView.setVisibility(View.GONE);
        flowView.setOnClickListener(this);

        headerView = LayoutInflater.from(mContext).inflate(R.layout.subject_detail_list_header, null);
        // Headers and footers are added before setAdapter, which older ListView versions require;
        // passing false makes them unselectable.
        listView.addHeaderView(headerView, null, false);

        //加载头部
        coverImage = (ImageView) headerView.findViewById(R.id.subject_cover);
        coverBgImage = (ImageView) headerView.findViewById(R.id.subject_cover_bg);
        portraitImage = (ImageView) headerView.findViewById(R.id.subject_dis_portrait);
        portraitImage.setOnClickListener(this);
        ownerText = (TextView) headerView.findViewById(R.id.txt_subject_owner);
        createTimeText = (TextView) headerView.findViewById(R.id.txt_subject_createtime);
        statisticsText = (TextView) headerView.findViewById(R.id.txt_subject_statistics);
        playButton = (TextView) headerView.findViewById(R.id.btn_subject_play);
        introText = (TextView) headerView.findViewById(R.id.txt_subject_intro);

        playButton.setOnClickListener(this);

        // This in-list header's position decides when the pinned flowView is shown.
        final View flowHeader = LayoutInflater.from(mContext).inflate(R.layout.subject_detail_flowview, null);
        listView.addHeaderView(flowHeader, null, false);

        View errorLayout = View.inflate(this, R.layout.layout_error, null);
        mError = errorLayout.findViewById(R.id.layout_error);
        // Retrying from the error footer reloads page one in replace mode.
        mError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FastDoubleClick.isFastDoubleClick()) {
                    mRefresh = true;
                    requestPage = 1;
                    getSubjectTopicList();
                }
            }
        });

        View nullLayout = View.inflate(this, R.layout.layout_topic_null, null);
        mNull = nullLayout.findViewById(R.id.layout_topic_null);
        ImageView nullImg = (ImageView) mNull.findViewById(R.id.null_img);
        nullImg.setImageResource(R.drawable.img_subject_dis_empty);
        TextView nullTxt = (TextView) mNull.findViewById(R.id.null_text);
        nullTxt.setText("暂无评论");

        listView.addFooterView(errorLayout, null, false);
        listView.addFooterView(nullLayout, null, false);

        mNull.setVisibility(View.GONE);
        // The error footer starts out visible. getSubjectTopicList hides it only when a channel is
        // present.
        mError.setVisibility(View.VISIBLE);

        //添加讨论
        adapter = new SubjectDiscussAdapter(this, listView, this);
        listView.setAdapter(adapter);
        // Load-more stays off until a result shows that more pages exist.
        listView.setPullLoadEnable(false);
        listView.removePullRefreshView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by the topic bound under view_bind_data; a row without a
                // ChannelTopicEntity tag does nothing.
                Object tag = view.getTag(R.id.view_bind_data);
                if (tag instanceof ChannelTopicEntity) {
                    ChannelTopicEntity topic = (ChannelTopicEntity) tag;
                    TTFMUtils.gotoChannelTopisDetailScreen(mContext, topic, GlobalEnv.ChannelTopicFromBBSDicust);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the top of the in-list copy passes above the bottom of the navigation bar,
                // the pinned copy is shown, which gives a sticky-header effect.
                int flowY = flowHeader.getTop();
                if (mNavigationView != null && flowY < mNavigationView.getBottom()) {
                    flowView.setVisibility(View.VISIBLE);
                }
                else {
                    flowView.setVisibility(View.GONE);
                }

                int headerY = headerView.getTop();
                int headerHeight = (int) mContext.getResources().getDimension(R.dimen.subject_detail_header_height);

                // 导航栏背景透明度随头部滚出距离渐变
                if (headerY > 0) {
                    navAlpha = 0;
                }
                else if (headerY > - headerHeight) {
                    // The alpha grows in proportion to how far the header has scrolled out. With a
                    // header height of 300 and headerY of -150, 150*255/300 gives 127. Multiplying
                    // before dividing keeps integer division from truncating the fraction to 0.
                    navAlpha = -headerY * 255 / headerHeight;
                }
                else {
                    navAlpha = 255;
                }

                mNavigationView.getBackground().setAlpha(navAlpha);
            }
        });

        // The bottom-bar buttons all route to this activity's onClick.
        refreshButton = (TextView) findViewById(R.id.btn_subject_refresh);
        refreshButton.setOnClickListener(this);

        shareButton = (TextView) findViewById(R.id.btn_subject_share);
        shareButton.setOnClickListener(this);

        collectButton = (TextView) findViewById(R.id.btn_subject_collect_toggle);
        collectButton.setOnClickListener(this);

        postButton = (TextView) findViewById(R.id.btn_subject_post);
        postButton.setOnClickListener(this);
    }

    private void initData(boolean reloadInfo) {
        // The intent's copy is shown at once, before any request returns.
        bindChannel(channel);
        // Only the topic-list callback dismisses this dialog; the info fetch does not.
        popLoadDialog();
        if (reloadInfo) {
            fetchChannelInfo();
        }
        // This first load runs with requestPage 1 and mRefresh false, so its topics are appended
        // to the empty adapter.
        getSubjectTopicList();
    }

    private void fetchChannelInfo() {
        channelInfoTask = new ChannelInfoGetTask(channel.getChannelId(), new OnAsyncTaskStateListener() {
            
            @Override
            public void onResult(Object result, boolean cancelled) {
                // Cancelled or wrongly typed results are ignored.
                if (!cancelled && result != null && result instanceof ChannelInfoGetResult) {
                    ChannelInfoGetResult res = (ChannelInfoGetResult) result;
                    if (res.getChannel() != null) {
                        channel = res.getChannel();
                    }
                    
                    // Rebinding happens even when the fetched channel was null, in which case the
                    // current one is shown again.
                    bindChannel(channel);
                }
            }
        });
        
        AsyncTaskManager.run(channelInfoTask);
    }

    /**
     * The parameter hides the field of the same name; the callers in this activity pass that
     * field.
     */
    private void bindChannel(ChannelEntity channel) {
        if (channel != null) {
            setTitle(channel.getChannelName());
            TTFMImageUtils.setImageView(coverImage, channel.getChannelBackgroundImg(), 3 / 10f, R.drawable.img_channel_default);
            TTFMImageUtils.setImageView(coverBgImage, channel.getChannelBackgroundImg(), 3 / 10f, R.drawable.img_channel_default);

            createTimeText.setText(getString(R.string.format_subject_create_date,
                    DateUtil.dateDiff(mContext, DateUtil.parse2Time(channel.getChannelCreateTime()))));
            statisticsText.setText(getString(R.string.format_subject_info, channel.getTopicCount(), channel.getCollectCount()));
            introText.setText(channel.getChannelIntro());

            ChannelEntity.ChannelUser owner = channel.getCreator();
            // Without a creator, empty strings are passed for the name and portrait, and the
            // drawable given to setRoundImageView is the fallback.
            String name = "";
            String pic = "";
            if (owner != null) {
                name = owner.getnickName();
                pic = owner.getuserPic();
            }
            TTFMImageUtils.setRoundImageView(portraitImage, pic, R.drawable.icon_channel_bbs_manager_portrait);
            ownerText.setText(name);

            // The collect button is set last, from the channel's flag.
            updateCollectState(channel.isCollected());
        }
    }

    /**
     * 刷新话题
     */
    private void refreshTopics() {
        // Unlike the error-footer retry, this path also shows the loading dialog, which the list
        // callback later dismisses.
        popLoadDialog();
        requestPage = 1;
        mRefresh = true;
        getSubjectTopicList();
    }

    
    /**
     * Changes only the button's icon and text, not the channel's flag.
     */
    private void updateCollectState(boolean isCollected) {
        if (isCollected) {
            collectButton.setCompoundDrawablesWithIntrinsicBounds(0, 
                        R.drawable.btn_controlbar_collected, 0, 0);
            collectButton.setText(R.string.title_subject_collected);
        }
        else {
            collectButton.setCompoundDrawablesWithIntrinsicBounds(0, 
                    R.drawable.btn_controlbar_uncollect, 0, 0);
            collectButton.setText(R.string.title_subject_uncollect);
        }
    }

    @Override
    public void onClick(View v) {
        // A single fast-double-click guard covers every case in this switch.
        if (!FastDoubleClick.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.btn_subject_play:{
                ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
                // When the player's current channel has the same id, the tap toggles play and
                // pause; otherwise it starts this channel.
                if (curChannel != null && curChannel.getChannelId() == channel.getChannelId()) {
                    TTFMServiceHelper.toggle();
                }
                else {
                    TTFMServiceHelper.playChannel(channel);
                }
                
                break;
            }
            case R.id.subject_dis_song:{
                // The tapped view's plain tag must hold the topic whose song is played.
                ChannelTopicEntity topic = (ChannelTopicEntity) v.getTag();
                if (topic != null) {
                    showToast(mContext.getString(R.string.tips_insertplay_preparing,
                                    topic.getSongName()+" - "+topic.getSingerName()));
                    NoWifiPlayProcessor.playSingleSong(this,topic.getSongId(),(int) topic.getCtCiId());
                }
                break;
            }
            case R.id.subject_dis_portrait:
                if (channel != null) {
                    ChannelEntity.ChannelUser owner = channel.getCreator();
                    if (owner != null) {
                        // Builds a user record from the creator's name, id and portrait to open
                        // that user's page.
                        UserFansEntity.FansUserInfo userInfo = new UserFansEntity.FansUserInfo();
                        userInfo.setNickName(owner.getnickName());
                        userInfo.setuId(owner.getuId());
                        userInfo.setUserPic(owner.getuserPic());
                        TTFMUtils.gotoUserHeScreen(mContext, userInfo);
                    }
                }
                break;
        case R.id.btn_subject_post:
            gotoPostSong();
            break;

        case R.id.btn_subject_refresh:
            // Reloads both the topics and the channel header.
            refreshTopics();
            fetchChannelInfo();
            break;
            
        case R.id.btn_subject_share:
            channelShare.share(channel);
            break;

        case R.id.btn_subject_collect_toggle:
            // Collecting needs a logged-in user; otherwise the login screen opens and the method
            // returns without reaching break.
            if(ElvaVikApp.mUser == null){
                TTFMUtils.gotoLoginScreen(mContext);
                return;
            }
            
            if (channel != null) {
                MyChannelController.toogleCollection(mContext, channel, collectListener);
            }
            
            break;
            }
        }
        
    }
    
    /**
     * A successful change shows a toast and updates the button; a failure shows the text for its
     * error code.
     */
    private MyChannelController.CollectToggleListener collectListener = new MyChannelController.CollectToggleListener() {
        
        @Override
        public void onUncollectSucess(ChannelEntity channel) {
            showToast(R.string.tips_uncollect_succeed);
            updateCollectState(false);
        }
        
        @Override
        public void onFail(int errorCode) {
            ErrorUtil.errorMakeText(mToast, errorCode);
        }
        
        @Override
        public void onCollectedSucess(ChannelEntity channel) {
            showToast(R.string.tips_collect_succeed);
            updateCollectState(true);
        }
    };

    private void gotoPostSong() {
        // Channels that don't allow songs stop here with a toast before the login check.
        if(!channel.getcisAllowAddSong()){
            showToast("不允许发布歌曲");
            return;
        }
        
        if (ElvaVikApp.mUser != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ChannelEntity", channel);
            bundle.putString("mode", "post_mode_song");

            Intent intent = new Intent(this,ChannelBBSPostActivity.class);
            intent.putExtras(bundle);
            // onActivityResult reloads the topics and shows any prize won by the post.
            startActivityForResult(intent, MyIntent.ChannelBBSPostSongRequestCode);
        }
        else {//跳转登入
            // Not logged in: opens the login screen with the action bbs_postsong instead of the
            // post screen.
            Intent intent = new Intent(this,UserLoginMain.class);
            intent.setAction("bbs_postsong");
            startActivity(intent);
        }
    }
    
    /**
     * Used by the right-fling gesture.
     */
    private void finishWithAnimation() {
        finish();
        AnimationUtils.animateActivityFadeOutFromRight(this);
    }

    public void getSubjectTopicList() {
        if (channel != null) {
            // Both footers are hidden while a request is pending; the callback shows whichever one
            // fits.
            mNull.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);

            if (null != topicListTask) {
                topicListTask.cancel(true);
            }

            // The sort type, page size and requested page are read from the fields at the moment
            // the task is built.
            topicListTask = new ChannelTopicListGetTask(channel.getChannelId(),
                                            sortType, pageSize, requestPage, new OnAsyncTaskStateListener() {

                @Override
                public void onResult(Object result, boolean cancelled) {
                    if ((result != null) && (result instanceof ChannelTopicListGetResult)) {

                        if (((ChannelTopicListGetResult) result).isSuccess()) {

                            topicListResult = ((ChannelTopicListGetResult) result);

                            // getCount is compared with loadedPage * pageSize below, so it is
                            // treated as a total across pages.
                            if ((topicListResult != null) && (topicListResult.getCount() > 0)) {
                                loadedPage = requestPage;
                                adapter.isInit = false;
                                List<ChannelTopicEntity> newList = topicListResult.getChannels();
                                if (newList != null) {
                                    // Pinned (super-top) topics are removed from each page through
                                    // the iterator, which allows removal during iteration.
                                    Iterator<ChannelTopicEntity> iter = newList.iterator();
                                    while (iter.hasNext()) {
                                        ChannelTopicEntity topic = iter.next();
                                        if (topic != null && topic.isSuperTop()) {
                                            //去除置顶话题
                                            iter.remove();
                                        }
                                    }
                                }
                                // Replace mode swaps in the new list and scrolls to the top;
                                // otherwise the page is appended.
                                if (mRefresh) {
                                    adapter.reSetItemList(newList);
                                    listView.setSelectionFromTop(0, 0);
                                    showToast("刷新成功");
                                }
                                else
                                    adapter.addItemList(newList);
                            }
                            else {
                                if (mRefresh) {
                                    // A refresh that returns nothing clears the old topics.
                                    adapter.reSetItemList(new ArrayList<ChannelTopicEntity>());
                                }
                                // The empty footer appears only when the adapter reports at most
                                // one item, so an empty later page doesn't show it under loaded
                                // topics.
                                if (adapter.getCount() <= 1) {
                                    mNull.setVisibility(View.VISIBLE);
                                    if (mRefresh) {
                                        listView.setSelectionFromTop(0, 0);
                                        showToast("刷新成功");
                                    }
                                }
                            }

                            // Load-more stays on while the total exceeds the pages loaded times
                            // 50. With a total of 120 and two pages loaded, 120 > 100 keeps it on;
                            // after page three, 120 > 150 is false and it turns off.
                            if(topicListResult != null 
                               && topicListResult.getCount()>(loadedPage * pageSize))
                                listView.setPullLoadEnable(true);
                            else
                                listView.setPullLoadEnable(false);
                        }
                        else {
                            // When the request fails, an empty list shows the error footer; a list
                            // that already holds topics keeps them and shows a toast for code -1.
                            if (adapter.getCount() <= 1) {
                                mError.setVisibility(View.VISIBLE);
                                if (mRefresh) {
                                    listView.setSelectionFromTop(0, 0);
                                }
                            }
                            else {
                                ErrorUtil.errorMakeText(mToast, -1);
                            }
                        }
                    }else{
                        // With no usable result, a screen that loaded before only shows a toast;
                        // one that never loaded shows the error footer.
                        if(topicListResult!=null){
                            ErrorUtil.errorMakeText(mToast, -1);
                        } else {
                            mError.setVisibility(View.VISIBLE);

                            if (mRefresh) {
                                listView.setSelectionFromTop(0, 0);
                            }
                        }
                    }

                    // Every branch ends here, resetting replace mode and closing the loading
                    // dialog.
                    mRefresh = false;
                    dismissPopDialog();
                }
            });
            topicListTask.execute(new Void[0]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (channelShare != null) {
            // Each result is passed to the share helper first, whatever its request code.
            channelShare.handleSsoCallback(requestCode, resultCode, data);
        }

        if(resultCode == RESULT_OK &&
                MyIntent.ChannelBBSPostSongRequestCode == requestCode) {
            // After a successful post, the topics reload and any prize returned under prizeInfo is
            // shown.
            refreshTopics();

            if (data != null) {
                Bundle bundle = data.getExtras();
                PrizeInfo prize = (PrizeInfo) bundle.getSerializable("prizeInfo");
                if (prize != null) {
                    showPrizeGotWindow(prize);
                }
            }
        }
    }

    /**
     * 显示获取奖品提示对话框
     * 
     * @param prize
     */
    public void showPrizeGotWindow(final PrizeInfo prize) {
        if (prize != null) {
            // Reset so that every new prize dialog begins claimable.
            prizeAvailable = true;
            final Dialog dialog = new Dialog(this, R.style.ShareDialogStyle);
            dialog.setContentView(R.layout.dialog_prize_got);

            Window dialogWindow = dialog.getWindow();

            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            // Touching outside doesn't close this dialog; only the ignore button does, or the
            // claim button once prizeAvailable is false.
            dialog.setCanceledOnTouchOutside(false);

            ImageView prizeImage = (ImageView) dialog.findViewById(R.id.prize_img);
            TextView txtName = (TextView) dialog.findViewById(R.id.prize_name);
            final TextView txtNum = (TextView) dialog.findViewById(R.id.prize_num);
            TextView txtIntro = (TextView) dialog.findViewById(R.id.prize_intro);
            final TextView txtState = (TextView) dialog.findViewById(R.id.prize_state_btn);

            TTFMImageUtils.getImageViewAsyncTask(prizeImage, prize.getPiImgUrl());
            txtName.setText(prize.getPiName());

            // The remaining count is clamped at 0: a total of 10 with 12 used gives 0, which shows
            // the no-more text instead of a number.
            final int remaining = Math.max(0, prize.getPiTotal() - prize.getPiUsedTotal());
            if (remaining <= 0) {
                txtNum.setText(R.string.txt_no_more_prize);
            }
            else {
                txtNum.setText(getString(R.string.format_prize_num, remaining));
            }

            txtIntro.setText(prize.getPiWinningTips());

            txtState.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taps are ignored while a claim request is running.
                    if (prizeTask == null || prizeTask.getStatus() != AsyncTask.Status.RUNNING) {
                        if (!prizeAvailable) {
                            dialog.dismiss();
                        }
                        else {
                            prizeTask = new PrizeGetTask(TTFMUtils.getLoginUserId(),
                                        channel.getChannelId(), prize.getPiId(), new OnAsyncTaskStateListener() {

                                @Override
                                public void onResult(Object result, boolean cancelled) {
                                    // A null result shows a failure and puts the button back to
                                    // waiting; prizeAvailable stays true, so the user can tap
                                    // again.
                                    if (result == null) {
                                        showToast(R.string.tips_prize_get_failed);
                                        txtState.setText(R.string.state_prize_get_watting);
                                    }
                                    else if (((PrizeGetResult) result).isSuccess()) {
                                        showToast(R.string.tips_prize_get_finished);
                                        txtState.setText(R.string.state_prize_get_finished);
                                        // A successful claim shows one fewer than the count shown
                                        // on opening; with 5 remaining it displays 4.
                                        txtNum.setText(getString(R.string.format_prize_num, remaining - 1));
                                        prizeAvailable = false;
                                    }
                                    else {
                                        // Any other result is taken to mean none are left, so the
                                        // count shows 0.
                                        showToast(R.string.tips_prize_get_nomore);
                                        txtState.setText(R.string.state_prize_get_nomore);
                                        txtNum.setText(getString(R.string.format_prize_num, 0));
                                        prizeAvailable = false;
                                    }
                                }
                            });

                            // The button shows the in-progress state until the callback replaces
                            // the text.
                            txtState.setText(R.string.state_prize_get_getting);
                            AsyncTaskManager.run(prizeTask);
                        }
                    }
                }
            });

           // Closes the dialog without claiming.
           dialog.findViewById(R.id.ignore_btn).setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });

           dialog.show();
        }
    }

    /**
     * 显示本话题所有奖品对话框
     * 
     * @param list
     */
    public void showPrizeInfoWindow(List<PrizeInfo> list) {
        if (list != null && !list.isEmpty()) {
            // Only the first prize of the list is shown.
            final PrizeInfo prize = list.get(0);
            final Dialog dialog = new Dialog(this, R.style.ShareDialogStyle);
            dialog.setContentView(R.layout.dialog_prize_info);

            Window dialogWindow = dialog.getWindow();

            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            // Unlike the prize-won dialog, a touch outside closes this one.
            dialog.setCanceledOnTouchOutside(true);

            ImageView prizeImage = (ImageView) dialog.findViewById(R.id.prize_img);
            TextView txtName = (TextView) dialog.findViewById(R.id.prize_name);
            TextView txtNum = (TextView) dialog.findViewById(R.id.prize_num);
            TextView txtIntro = (TextView) dialog.findViewById(R.id.prize_intro);

            TTFMImageUtils.getImageViewAsyncTask(prizeImage, prize.getPiImgUrl());
            txtName.setText(prize.getPiName());

            final int remaining = Math.max(0, prize.getPiTotal() - prize.getPiUsedTotal());
            if (remaining <= 0) {
                txtNum.setText(R.string.txt_no_more_prize);
            }
            else {
                txtNum.setText(getString(R.string.format_prize_num, remaining));
            }

            // Shows the prize's intro text; the won dialog shows its winning tips instead.
            txtIntro.setText(prize.getPiIntro());

            dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(action)) {
                intent.getBooleanExtra("isPlaying", false);
                // The button state is recomputed from TTFMServiceHelper instead of taken from the
                // broadcast.
                updatePlayButton();
            }
        }
    };

    private void updatePlayButton() {
        ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
        // The pause icon is shown only while the main player is playing and its current channel
        // has this channel's id; every other case shows the play icon.
        if (TTFMServiceHelper.isMainPlaying() && curChannel != null 
                        && curChannel.getChannelId() == channel.getChannelId()) {
            playButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_subject_pause, 0, 0, 0);
        }
        else {
            playButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_subject_play, 0, 0, 0);
        }
    }
}
