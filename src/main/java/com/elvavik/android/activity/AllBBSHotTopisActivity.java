/*
 * Lists the featured posts of one classify entry passed in the launching intent, loads them page
 * by page from the server and opens a post's topic screen on tap. onCreate reads the entry and
 * title, then iniView sets up the XListView with an error header and the adapter and starts the
 * first load. Network requests run on plain threads and report back only through the handler,
 * which updates the list, paging state and error view on the main thread. requestPage, currentPage
 * and refreshing are shared by the list listeners, the loading thread and the handler, and
 * together decide whether a reply replaces or extends the list.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicResult;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.entity.FeaturedItemListGetResult;
import com.elvavik.android.http.HttpFeaturedItemListGet;
import com.elvavik.android.http.HttpTopicGet;
import com.elvavik.android.mainadapter.MainSelectLayout3Adapter;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

/**
 * 分类下的论坛帖子列表界面。
 */
public class AllBBSHotTopisActivity extends BaseActivity implements View.OnClickListener {

    /** 最大页大小*/
    private final int pageSize = 50;

    /** 当前页码*/
    private int currentPage = 1;
    /**
     * Page of the latest list request; set before each load, copied by the loading thread and
     * compared by the handler to drop replies to older requests.
     */
    private int requestPage = 1;

    /** 帖子列表控件*/
    private XListView listView;

    /** 异常布局*/
    private View errorView = null;

    /** 是否正在刷新*/
    private boolean refreshing = false;

    /** 帖子列表适配器*/
    private MainSelectLayout3Adapter adapter = null;

    /** 列表请求结果*/
    private FeaturedItemListGetResult featuredResult = null;

    /**
     * Classify entry from the intent; while it is null getFeaturedItemList sends no request.
     */
    private FeatureClassifysEntity classifyEntity = null;

    /**
     * Activity标题。
     */
    private String title = "";

    /**
     * Server answered with a failure; the code travels in arg1 for ErrorUtil.
     */
    private final int messageTypeError = 2;

    /** 异常消息*/
    private final int messageTypeFailed = 3;

    /** 加载数据消息*/
    private final int messageTypeLoaded = 1;

    /**
     * A topic was fetched for a tapped item, with the entity in obj.
     */
    private final int messageTypeTopic = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and setTitle because the title comes from the intent.
        iniData();
        setContentView(R.layout.layout_channel_list_activity);

        showLeftImageButton(R.drawable.btn_back);
        showRightImageButton(R.drawable.btn_back, View.INVISIBLE);

        setTitle(title);

        iniView();

    }

    /**
     * 初始化数据。
     */
    public void iniData() {
        // Any error reading the extras, such as a missing bundle, is swallowed and leaves
        // classifyEntity null and the title empty.
        try{
            Bundle bundle = getIntent().getExtras();
            Serializable obj = bundle.getSerializable("FeatureClassifysEntity");
            if(obj instanceof FeatureClassifysEntity){
                this.classifyEntity = (FeatureClassifysEntity)obj;
                title = classifyEntity.getFfcName();
                if(title == null){
                    title = "论坛帖子";
                }
            }
        }catch(Exception e){
        }

    }

    /**
     * 初始化控件。
     */
    public void iniView() {
        listView = (XListView) findViewById(android.R.id.list);

        listView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.transparent)));

        // 初始化异常布局
        View errorLayout = View.inflate(this, R.layout.layout_error, null);
        // The error layout is added as a non-selectable list header, so it scrolls with the list
        // and is shown only when the handler makes it visible.
        errorView = errorLayout.findViewById(R.id.layout_error);
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the error view retries from page 1 as a refresh.
                if (!FastDoubleClick.isFastDoubleClick()) {
                    refreshing = true;
                    requestPage = 1;
                    getFeaturedItemList();
                }
            }
        });

        // 设置高度
        errorView.setPadding(0, TTFMImageUtils.Dp2Px(mContext, 50), 0, 0);

        // 加载异常布局
        listView.addHeaderView(errorLayout, null, false);
        adapter = new MainSelectLayout3Adapter(this, listView,this);

        listView.setAdapter(adapter);
        // 设置刷新 加载更多监听器
        listView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                refreshing = true;
                requestPage = 1;
                getFeaturedItemList();
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one appended, and clears refreshing so the
                // reply is appended rather than replacing the rows.
                requestPage = currentPage + 1;
                refreshing = false;
                getFeaturedItemList();
            }
        });

        // 帖子Item监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!FastDoubleClick.isFastDoubleClick()) {
                    try{
                        // Each row's tag holds its item; a tag of another type fails the cast and
                        // the tap is ignored.
                        FeatureClassifysEntity.FeatureClassifysItem feaItem = (FeatureClassifysEntity.FeatureClassifysItem) view.getTag();
                        getTopisInfo(feaItem);
                    }catch(Exception e){
                    }
                }
            }
        });
        // The list stays hidden behind the loading dialog until a handler message reveals it.
        listView.setVisibility(View.INVISIBLE);
        getFeaturedItemList();
        popLoadDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void leftButtonOnClick() {
        super.leftButtonOnClick();
    }

    @Override
    public void rightButtonOnClick() {
        super.rightButtonOnClick();
    }

    @Override
    public void leftImageButtonOnClick() {
        super.leftImageButtonOnClick();
        finish();
    }

    @Override
    public void rightImageButtonOnClick() {
        super.rightImageButtonOnClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created on the main thread, so its messages run there; the worker threads use it for every
     * view change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageTypeError: {
                    // The error view replaces the list only when it has no rows, and only then is
                    // loading more turned off; the toast shows either way.
                    if (adapter.getCount() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    }
                    ErrorUtil.errorMakeText(mToast, msg.arg1);
                }
                break;
                case messageTypeFailed: {
                    if (adapter.getCount() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                        listView.setPullLoadEnable(false);
                    }
                    ErrorUtil.errorMakeText(mToast, -1);
                }
                break;
                case messageTypeLoaded:
                    // A reply for a page other than the one last requested belongs to a request a
                    // newer one replaced, so it is dropped.
                    if (msg.arg1 != requestPage) {
                        return;
                    }
                    featuredResult = (FeaturedItemListGetResult) msg.obj;
                    if(featuredResult != null){
                        // A count of 0 leaves the rows untouched; a refresh with rows replaces
                        // them all and restarts paging at 1.
                        if (featuredResult.getCount() > 0) {
                            if (refreshing) {
                                currentPage = 1;
                                adapter.setListData(featuredResult
                                        .getItems());
                            } else {
                                // Appended pages move currentPage forward and a refresh resets it,
                                // so onLoadMore asks for currentPage + 1.
                                currentPage = requestPage;
                                adapter.addListData(featuredResult
                                        .getItems());
                            }
                        }
                        // 判断是否需要显示 加载更多控件
                        if (featuredResult.getCount() > pageSize
                                * requestPage) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    }else{
                        // A null result is handled like a failure: an empty list shows the error
                        // view, otherwise only a toast appears.
                        if (adapter.getCount() <= 0) {
                            errorView.setVisibility(View.VISIBLE);
                            listView.setPullLoadEnable(false);
                        }else {
                            ErrorUtil.errorMakeText(mToast, -1);
                        }
                    }
                    break;
                case messageTypeTopic:
                    if(msg.obj instanceof ChannelTopicEntity){
                        ChannelTopicEntity topicEntity = (ChannelTopicEntity)msg.obj;
                        // Opens the topic detail screen for the fetched entity; without one only
                        // error toast 0 is shown.
                        TTFMUtils.gotoChannelTopisDetailScreen(AllBBSHotTopisActivity.this,topicEntity,GlobalEnv.ChannelTopicFromOther);
                    }else{
                        ErrorUtil.errorMakeText(mToast, 0);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every message but a stale page reply: it clears the refresh flag once a
            // page list is handled, closes the loading dialog, reveals the list and ends the
            // pull-to-refresh animation.
            if (msg.what == messageTypeLoaded) {
                refreshing = false;
            }
            dismissPopDialog();
            listView.setVisibility(View.VISIBLE);
            listView.stopRefresh();
        }
    };


    @Override
    public void onClick(View view) {
        if(!FastDoubleClick.isFastDoubleClick()) {
            view.getId();
        }
    }

    /**
     * Hides the error view and fetches requestPage on a new thread, leaving all view changes to
     * the handler.
     */
    public void getFeaturedItemList(){
        errorView.setVisibility(View.GONE);
        if(classifyEntity != null) {
            // The page is copied before the thread starts, so a later refresh or load more that
            // changes requestPage cannot change what this request asks for or reports.
            final int page = requestPage;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        byte[] bs = HttpFeaturedItemListGet.getInstance().get(classifyEntity.getFfcId(), pageSize, page);
                        if (bs != null) {
                            String json = new String(bs, "UTF-8");
                            System.out.println(json);
                            FeaturedItemListGetResult result = JSONUtils.gsonInstance().fromJson(json, FeaturedItemListGetResult.class);
                            // A failed result sends its code as an error message; an empty body or
                            // any exception, including a JSON parse error, sends the generic
                            // failure.
                            if (result.isSuccess()) {
                                // The page travels in arg1 and the result in obj, so
                                // handleMessage can tell a stale reply from the latest.
                                handler.sendMessage(handler.obtainMessage(messageTypeLoaded, page, 0, result));
                            } else {
                                // A queued, not yet handled message of the same kind is removed
                                // first, so only the latest one is shown.
                                handler.removeMessages(messageTypeError);
                                Message msg = new Message();
                                msg.what = messageTypeError;
                                msg.arg1 = result.getCode();
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.removeMessages(messageTypeFailed);
                            handler.sendEmptyMessage(messageTypeFailed);
                        }
                    } catch (Exception e) {
                        handler.removeMessages(messageTypeFailed);
                        handler.sendEmptyMessage(messageTypeFailed);
                    }
                }
            }).start();
        }
    }

    /**
     * Fetches the full topic for a tapped item behind the loading dialog. Success sends the topic
     * message, and failures use the same error messages as the list load, so with an empty list a
     * failure here also brings up the error view.
     */
    public void getTopisInfo(final FeatureClassifysEntity.FeatureClassifysItem item){
        popLoadDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    byte[] bs = HttpTopicGet.getInstance().get(item.getFfiCiId(),item.getFfiSourceId());
                    if (bs != null) {
                        String json = new String(bs, "UTF-8");
                        System.out.println(json);
                        ChannelTopicResult result = JSONUtils.gsonInstance().fromJson(json, ChannelTopicResult.class);
                        if (result.isSuccess()) {
                            // A queued topic message not yet handled is dropped, so only the
                            // newest fetched topic is opened.
                            handler.removeMessages(messageTypeTopic);
                            Message msg = new Message();
                            msg.what = messageTypeTopic;
                            msg.obj = result.getChannelTopicEntity();
                            handler.sendMessage(msg);
                        } else {
                            handler.removeMessages(messageTypeError);
                            Message msg = new Message();
                            msg.what = messageTypeError;
                            msg.arg1 = result.getCode();
                            handler.sendMessage(msg);
                        }
                    } else {
                        handler.removeMessages(messageTypeFailed);
                        handler.sendEmptyMessage(messageTypeFailed);
                    }
                } catch (Exception e) {
                    handler.removeMessages(messageTypeFailed);
                    handler.sendEmptyMessage(messageTypeFailed);
                }
            }
        }).start();
    }
}
