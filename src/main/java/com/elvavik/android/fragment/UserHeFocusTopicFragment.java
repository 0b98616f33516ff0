/*
 * Shows the subject channels another user has favourited, in a list that sits under a carousel
 * header taken from the host activity. onCreate reads the user from the arguments, and
 * onCreateView builds the list with one header and three footers. onStart runs the first load
 * through startTaskWork, which starts a FavChannelListGetTask and posts each outcome to mHandler.
 * That outcome either fills the adapter, shows the error or empty footer, or shows a toast. Fields
 * inherited from the base class (mListExh, mListAllH, mListMinH) decide whether setLinearLayout
 * runs after a load, and setLinearLayoutLayoutParams sizes the given layout to the height left
 * over.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.adapter.UserFocusTopicAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.BaseCarouselContainer;
import com.elvavik.android.entity.FavChannelEntity;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.task.FavChannelListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

/**
 * 他人中心-收藏的话题列表
 */
public class UserHeFocusTopicFragment extends ChannelBBSBaseFragment
        implements
            View.OnClickListener
{
    private final int pageSize = 50;// 数据请求每页条数
    /**
     * The page the next load asks for; onLoadMore sets it to currentPage + 1, so it becomes 2
     * while currentPage is still 1.
     */
    private int requestPage = 1;
    private int currentPage = 1;

    private UserFocusTopicAdapter topicAdapter;
    private boolean loadMoreFlag = false;

    private UserFansEntity.FansUserInfo userInfo = null;
    /**
     * Holds the last successful result. Once it is non-null, later failures only show a toast
     * instead of replacing the list with the error footer.
     */
    private FavChannelListResult favChannelResult = null;
    /**
     * The load in flight. startTaskWork cancels it before replacing it, and onDestroy cancels it
     * and clears it.
     */
    private FavChannelListGetTask favListTask = null;
    // net view
    private View errorView = null;
    /**
     * The error and empty views are list footers that show only when there is nothing to list.
     * Both are hidden again at the start of each load.
     */
    private View emptyView = null;

    public UserHeFocusTopicFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // mListMinH is the screen height minus the top image height and the status bar, e.g. 1920
        // - 200 - 60 = 1660. After each load it is compared with mListAllH to decide whether
        // setLinearLayout runs.
        int bottomH = getResources().getDimensionPixelSize(
                R.dimen.userhe_carousel_topimg_height);
        int barheight = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
        mListMinH = mContext.getResources().getDisplayMetrics().heightPixels
                - bottomH - barheight;

        // getArguments() must be non-null here. If "user_info" is missing or of another type,
        // userInfo stays null and startTaskWork returns without loading.
        Serializable mSerializable = getArguments().getSerializable(
                "user_info");
        if (mSerializable instanceof UserFansEntity.FansUserInfo)
        {
            userInfo = (UserFansEntity.FansUserInfo) mSerializable;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The carousel is looked up in the host activity's views, so that layout must contain this
        // id. The result goes to the scroll manager and to onResumeRefresh.
        mCarousel = (BaseCarouselContainer) activity
                .findViewById(R.id.userhe_carousel_header_xx);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View mContentView = inflater.inflate(
                R.layout.layout_channelbbsdiscuss_fragment, null);

        View errorLayout = View.inflate(getActivity(),
                R.layout.layout_error, null);
        errorView = errorLayout.findViewById(R.id.layout_error);
        // Tapping the error footer retries the load: fast repeat taps are dropped, then the
        // loading dialog is shown before the task restarts.
        errorView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (FastDoubleClick.isFastDoubleClick())
                {
                    return;
                }
                popLoadDialog();
                startTaskWork();

            }

        });

        View layout_topic_null = View.inflate(getActivity(),
                R.layout.layout_topic_null, null);
        emptyView = layout_topic_null.findViewById(R.id.layout_topic_null);
        ImageView iv = ((ImageView) emptyView.findViewById(R.id.null_img));
        iv.setImageResource(R.drawable.img_user_empty);
        TextView tv = ((TextView) emptyView.findViewById(R.id.null_text));
        tv.setText("暂未收藏过任何话题");
        // A listener that does nothing makes the empty footer clickable, so a tap on it is taken
        // by the footer and has no effect.
        emptyView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }

        });

        // footer View
        View footView = View.inflate(getActivity(),
                R.layout.layout_channelbbs_list_foot, null);
        mFootView = (LinearLayout) footView.findViewById(R.id.list_foot);
        // The loading footer starts hidden, and load-more is disabled further down.
        mFootView.setVisibility(View.GONE);

        mListView = (XListView) mContentView.findViewById(android.R.id.list);
        mListView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.transparent)));
        mListView.setOnScrollListener(new BackScrollManager(mCarousel, null,
                2));

        View mFauxCarousel = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_userhe_faux_carousel, null);
        // The header and every footer are added as non-selectable, so they are not treated as
        // clickable items. The footer order is error, empty, then loading.
        mListView.addHeaderView(mFauxCarousel, null, false);
        mListView.addFooterView(errorLayout, null, false);
        mListView.addFooterView(layout_topic_null, null, false);
        mListView.addFooterView(footView, null, false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        topicAdapter = new UserFocusTopicAdapter(mContext, mListView);// 获取数据适配器
        mListAdapter = topicAdapter;
        mListView.setAdapter(topicAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int pos, long id)
            {
                if (FastDoubleClick.isFastDoubleClick())
                {
                    return;
                }
                // The entity is read from the row's tag rather than from pos, which counts the
                // header row. Rows whose tag is not a FavChannelEntity, including a null tag, are
                // ignored.
                Object obj = v.getTag();
                if (obj instanceof FavChannelEntity)
                {
                    FavChannelEntity mChannelEntity = (FavChannelEntity) obj;
                    TTFMUtils.gotoSubjectDiscussScreen(getActivity(),
                            mChannelEntity.getChannel(), true);

                }
            }
        });

        mListView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {

            }

            @Override
            public void onLoadMore()
            {
                // Asks for the page after the current one and starts a new load, which cancels any
                // load already running.
                requestPage = currentPage + 1;
                loadMoreFlag = false;
                startTaskWork();
            }
        });

        // Pull-to-load starts disabled, and the pull-refresh header is removed, because onRefresh
        // does nothing.
        mListView.setPullLoadEnable(false);
        mListView.removePullRefreshView();// 加载不需要下拉刷新视图
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // mFirstCreate is an inherited flag, cleared here so the list loads only on the first
        // start. Later starts, such as returning from a topic screen, keep the rows already shown.
        if (mFirstCreate)
        {
            mFirstCreate = false;
            startTaskWork();
        }
    }

    public void startTaskWork()
    {
        if (userInfo == null)
            return;
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Cancelling the old task before creating a new one keeps a single load running. Repeated
        // retries or load-mores replace it rather than stacking up.
        if (favListTask != null)
        {
            favListTask.cancel();
        }
        // The request uses the viewed user's id and the subject channel type. The listener handles
        // four outcomes: cancelled, success, a result that is not a success, and a missing or
        // wrong-typed result.
        favListTask = new FavChannelListGetTask(
                userInfo.getuId(),
                ChannelType.TYPE_SUBJECT,
                new OnAsyncTaskStateListener()
                {
                    @Override
                    public void onResult(Object result, boolean cancelled)
                    {
                        // A cancelled load is handled like a network failure. Each branch posts
                        // its UI work to mHandler instead of touching views directly in the
                        // callback.
                        if (cancelled)
                        {
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    dismissPopDialog();
                                    // With earlier data on screen, a toast with code -1 is shown.
                                    // Otherwise the error footer is shown and its height is stored
                                    // in mListExh. measureView runs first because the view has not
                                    // been laid out yet.
                                    if (favChannelResult != null)
                                    {
                                        ErrorUtil.errorMakeText(mToast,
                                                -1);
                                    }
                                    else
                                    {
                                        // 网络加载错误
                                        errorView.setVisibility(View.VISIBLE);
                                        TTFMUtils.measureView(errorView);
                                        mListExh = errorView
                                                .getMeasuredHeight();
                                    }
                                    // When the rows shown so far are shorter than mListMinH,
                                    // setLinearLayout runs so the short list can still fill the
                                    // screen. Every branch ends with the same check.
                                    if (mListAllH < mListMinH)
                                    {
                                        setLinearLayout();
                                    }
                                }
                            });

                        }
                        else
                        {
                            if (result != null
                                    && result instanceof FavChannelListResult)
                            {
                                FavChannelListResult cResult = (FavChannelListResult) result;
                                if (cResult.isSuccess())
                                {
                                    // The result is saved before posting, because the runnable
                                    // reads the field rather than the local cResult.
                                    favChannelResult = cResult;
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dismissPopDialog();
                                            FavChannelListResult.SubListData subListData = favChannelResult
                                                    .getSubList();
                                            if (subListData != null)
                                            {
                                                int counts = subListData
                                                        .getCount();
                                                // A positive count passes the collected channels to
                                                // the adapter through reSetItemList. A count of zero
                                                // or less keeps the current rows.
                                                if (counts > 0)
                                                {
                                                    // 跟新数据
                                                    topicAdapter
                                                            .reSetItemList(subListData
                                                                    .getCollects());
                                                }
                                                else
                                                {
                                                    // The empty footer shows only while the adapter
                                                    // holds at most one item. With 3 rows already shown,
                                                    // a zero count changes nothing on screen.
                                                    if (topicAdapter.getCount() <= 1)
                                                    {
                                                        // 无数据
                                                        emptyView
                                                                .setVisibility(View.VISIBLE);
                                                        TTFMUtils
                                                                .measureView(emptyView);
                                                        mListExh = emptyView
                                                                .getMeasuredHeight();
                                                    }

                                                }
                                            }
                                            else
                                            {

                                                // A success with no sub-list counts as a failure:
                                                // the error footer shows if the adapter is empty,
                                                // otherwise only a toast appears.
                                                if (topicAdapter.getCount() <= 0)
                                                {
                                                    // 返回为空时
                                                    errorView
                                                            .setVisibility(View.VISIBLE);
                                                    TTFMUtils
                                                            .measureView(errorView);
                                                    mListExh = errorView
                                                            .getMeasuredHeight();
                                                }
                                                else
                                                {
                                                    ErrorUtil
                                                            .errorMakeText(
                                                                    mToast,
                                                                    -1);
                                                }
                                            }

                                            if (mListAllH < mListMinH)
                                            {
                                                setLinearLayout();
                                            }
                                        }
                                    });
                                }
                                else
                                {
                                    // A result that is not a success follows the same rule: the
                                    // error footer shows when there are no rows, otherwise a toast
                                    // appears and the rows stay.
                                    mHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            dismissPopDialog();
                                            if (topicAdapter.getCount() <= 0)
                                            {
                                                errorView
                                                        .setVisibility(View.VISIBLE);
                                                TTFMUtils
                                                        .measureView(errorView);
                                                mListExh = errorView
                                                        .getMeasuredHeight();
                                            }
                                            else
                                            {
                                                ErrorUtil
                                                        .errorMakeText(
                                                                mToast,
                                                                -1);
                                            }
                                            if (mListAllH < mListMinH)
                                            {
                                                setLinearLayout();
                                            }
                                        }
                                    });
                                }
                            }
                            else
                            {
                                // A null result or one of another type is handled exactly like a
                                // cancelled load, using favChannelResult to choose between toast
                                // and footer.
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        dismissPopDialog();
                                        if (favChannelResult != null)
                                        {
                                            ErrorUtil.errorMakeText(mToast,
                                                    -1);
                                        }
                                        else
                                        {
                                            // 网络加载错误
                                            errorView
                                                    .setVisibility(View.VISIBLE);
                                            TTFMUtils.measureView(errorView);
                                            mListExh = errorView
                                                    .getMeasuredHeight();
                                        }
                                        if (mListAllH < mListMinH)
                                        {
                                            setLinearLayout();
                                        }
                                    }
                                });

                            }
                        }

                    }
                });
        // The task is started only after it is stored in favListTask, so a later call or onDestroy
        // can cancel it.
        favListTask.start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops a late result from being handled after the fragment is gone.
        // Clearing the field drops the reference.
        if (favListTask != null)
        {
            favListTask.cancel();
        }
        favListTask = null;
    }

    /**
     * This is required by View.OnClickListener. Every click in this fragment is handled by the
     * anonymous listeners set in onCreateView.
     */
    @Override
    public void onClick(View v)
    {

    }

    /**
     * Left empty: this fragment sets up no top navigation of its own.
     */
    @Override
    public void iniTopNavigationView(View v)
    {
    }

    /**
     * Left empty: nothing in this fragment reacts to the left button.
     */
    @Override
    public void leftOnClick()
    {

    }

    /**
     * Left empty: nothing in this fragment reacts to the right button.
     */
    @Override
    public void rightOnClick()
    {

    }

    @Override
    public void onResumeRefresh()
    {
        super.onResumeRefresh();
        if (mCarousel != null && mListView != null)
        {
            // The list view is passed to the carousel each time this refresh runs. The null checks
            // cover the case where it runs before attach or before the view exists.
            mCarousel.setListViewPositon(mListView);
        }
    }

    /**
     * 对linearlayout的layout属性的设置
     * 
     * @param layout
     * @param exHeight
     *            第一个有header，列表另外的一些view高度
     */
    @Override
    public void setLinearLayoutLayoutParams(LinearLayout layout,
            int exHeight)
    {
        // A null layout is ignored. The remaining steps subtract the carousel, tab, spacing and
        // status-bar heights from the screen height.
        if (layout == null)
            return;
        int mInfoH = mContext.getResources().getDimensionPixelSize(
                R.dimen.userhe_carousel_alltop_height);
        int mAllTopH = mContext.getResources().getDimensionPixelSize(
                R.dimen.carousel_toptab_height);

        int exPandH = mContext.getResources().getDimensionPixelSize(
                R.dimen.userhe_carousel_hspace);
        int bottomH = mContext.getResources().getDimensionPixelSize(
                R.dimen.userhe_carousel_topimg_height);
        int barheight = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
        int allH = mContext.getResources().getDisplayMetrics().heightPixels;

        // 此高度为列表能显示的最大高度
        int listMaxH = allH - mAllTopH - (mInfoH - bottomH) - exPandH - barheight;
        // For example, allH 1920, mAllTopH 120, mInfoH 600, bottomH 200, exPandH 40 and barheight
        // 60 give listMaxH = 1920 - 120 - 400 - 40 - 60 = 1300. An exHeight of 500 then sets the
        // layout height to 800. An exHeight of 1300 or more hides the layout instead.
        if (exHeight >= listMaxH)
        {
            layout.setVisibility(View.GONE);
        }
        else
        {
            // The cast assumes the layout sits inside a LinearLayout parent. Any other parent's
            // params would make it throw.
            LinearLayout.LayoutParams mlayoutParams = (LinearLayout.LayoutParams) layout
                    .getLayoutParams();
            mlayoutParams.height = listMaxH - exHeight;
            layout.setLayoutParams(mlayoutParams);
            layout.setVisibility(View.VISIBLE);
        }

    }

}
