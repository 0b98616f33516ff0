/*
 * Hosts two child pages, DiscoverFragment and ClassifyFragment, in a ViewPager. The page can be
 * switched by swiping, by the two top centre buttons, or by two broadcast actions. The selected
 * index is kept in the static mViewPagerSelect, so a new instance reopens on the last page.
 * iniCentBotton paints the two buttons to match that index. The receiver is registered in onCreate
 * and unregistered in onDestroy. onResumeRefresh passes the refresh on to the current child page,
 * and the right button opens SearchChannelActivity.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavik.android.R;
import com.elvavik.android.activity.SearchChannelActivity;
import com.elvavik.android.adapter.TTPagerAdapter;

/**
 * 精选
 */
public class SelectFragment extends BaseFragment {

    private ViewPager viewPager = null;

    /**
     * Static, so it is shared by all instances and kept while the process lives; 0 is the Discover
     * page and 1 is the Classify page.
     */
    public static int mViewPagerSelect = 0;

    private TTPagerAdapter pagerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.ttfm.android.addchannel");
        iFilter.addAction("com.ttfm.android.tochannel");
        // Registered in onCreate, before any view exists, which is why the receiver checks
        // viewPager for null.
        mContext.registerReceiver(mBoradcoastReceiver, iFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dis_select, container,
                false);

        // 初始化 TTPagerAdapter
        pagerAdapter = new TTPagerAdapter(getActivity(), getChildFragmentManager());
        // The order of add sets the page indexes: Discover is 0 and Classify is 1, matching
        // mViewPagerSelect and iniCentBotton.
        Bundle arg_1 = new Bundle();
        pagerAdapter.add(DiscoverFragment.class, arg_1);
        Bundle arg_2 = new Bundle();
        pagerAdapter.add(ClassifyFragment.class, arg_2);

        // 初始化 ViewPager
        viewPager = (ViewPager) view.findViewById(R.id.dis_pager);
        // With a limit of 1 and only two pages, both child fragments stay alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes and programmatic page changes both update the shared index and the button
                // backgrounds.
                mViewPagerSelect = position;
                iniCentBotton(mViewPagerSelect);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Reopens the last selected page without animation.
        viewPager.setCurrentItem(mViewPagerSelect, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is ignored, such as the IllegalArgumentException
        // Android throws for a receiver that is not registered.
        try {
            mContext.unregisterReceiver(mBoradcoastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /***************************************************************
     *                       Fragment Base
     ****************************************************************/
    @Override
    public void iniTopNavigationView(View view) {
        showLeftImageButton(view, R.drawable.btn_nav_menu);
        showRightImageButton(view, R.drawable.btn_nav_search);
        view.setBackgroundResource(R.drawable.top_bg);

        // 设置上方的左右导航
        setCenterButton(view);
        mTopCenterLeft.setText("精选");
        mTopCenterRight.setText("分类");
        // The buttons are new views here, so they are painted for the stored index right away.
        iniCentBotton(mViewPagerSelect);
        mTopCenterLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the page actually changes, onPageSelected repaints the buttons.
                mViewPagerSelect = 0;
                viewPager.setCurrentItem(mViewPagerSelect, false);
            }
        });
        mTopCenterRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mViewPagerSelect = 1;
                viewPager.setCurrentItem(mViewPagerSelect, false);
            }
        });
    }

    @Override
    public void onSlidingMenuOpened() {
        super.onSlidingMenuOpened();
    }

    @Override
    public void onSlidingMenuClosed() {
        super.onSlidingMenuClosed();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();

        if (pagerAdapter != null) {
            // Only the page at the stored index is refreshed, and only if its fragment exists and
            // is a BaseFragment.
            Fragment frag = pagerAdapter.getFragment(mViewPagerSelect);
            if (frag != null && frag instanceof BaseFragment) {
                ((BaseFragment) frag).onResumeRefresh();
            }
        }
    }

    @Override
    public void leftOnClick() {
    }

    @Override
    public void rightOnClick() {
        Intent intent = new Intent(getActivity(), SearchChannelActivity.class);
        startActivity(intent);
    }

    /**
     * Index 0 highlights the left button; any other value, such as 1, highlights the right one.
     * Each button is skipped while it is still null.
     */
    public void iniCentBotton(int selectedTab) {
        if (selectedTab == 0) {
            // 精选显示被选中状态，其他显示默认状态
            if (mTopCenterLeft != null) {
                mTopCenterLeft.setBackgroundResource(R.drawable.btn_dis_select_select);
            }
            if (mTopCenterRight != null) {
                mTopCenterRight.setBackgroundResource(R.drawable.btn_dis_classify);
            }
        } else {
            if (mTopCenterLeft != null) {
                mTopCenterLeft.setBackgroundResource(R.drawable.btn_dis_select);
            }
            if (mTopCenterRight != null) {
                mTopCenterRight.setBackgroundResource(R.drawable.btn_dis_classify_select);
            }
        }
    }

    /**
     * 广播用来通知切换到添加频道或频道页
     */
    private BroadcastReceiver mBoradcoastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The addchannel action moves to the Classify page (1) and the tochannel action moves
            // to Discover (0).
            if ("com.ttfm.android.addchannel".equals(intent.getAction())) {
                // Broadcasts that arrive before onCreateView leave both the page and the stored
                // index unchanged.
                if (viewPager != null) {
                    mViewPagerSelect = 1;
                    viewPager.setCurrentItem(mViewPagerSelect);
                }

            } else if ("com.ttfm.android.tochannel".equals(intent.getAction())) {
                if (viewPager != null) {
                    mViewPagerSelect = 0;
                    viewPager.setCurrentItem(mViewPagerSelect);
                }

            }
        }

    };
}
