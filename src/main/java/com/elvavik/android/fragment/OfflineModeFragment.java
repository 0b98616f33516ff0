/*
 * Turns offline mode on as soon as its view is built, and lists the channels that have cached
 * songs. Turning on offline mode stores the flag and stops CacheManager caching. Leaving through
 * the right button or the back key asks for confirmation first. On submit, it turns offline mode
 * off, resumes caching for the current channel and pops the back stack. The list can have a header
 * for cached favourite songs; an adapter of ChannelEntity holds every other non-empty cache list.
 * Play taps in rows come back to onClick as sub_item_play views. A play-state receiver is
 * registered in onStart and unregistered in onStop, and it refreshes the adapter on each
 * play-state broadcast.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.adapter.OfflineModeAdapater;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.FavSongCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

public class OfflineModeFragment extends BaseFragment
        implements View.OnClickListener {

    private ListView listView;
    private OfflineModeAdapater adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_offline_mode, null);

        // 显示右边按钮
        showRightButton(view, R.string.btn_turnoff_offline_mode);
        // The right button opens the same quit dialog that onKeyDown shows for the back key.
        mRight_tx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early when FastDoubleClick reports a repeated tap, so a quick second tap
                // opens no second dialog.
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }

                TTFMUtils.alertUserForContinue(getActivity(),
                        getString(R.string.tips_offline_mode_quit_submit), new TTFMUtils.AlertStateListener() {

                            @Override
                            public void onSubmit() {
                                // Offline mode is switched off and caching resumed before the
                                // fragment leaves the back stack.
                                switchOfflineMode(false);
                                getFragmentManager().popBackStack();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });

        // The back image is set up but then hidden, so the screen can only be left through the
        // right button or the back key.
        showLeftImageButton(view, R.drawable.btn_back);

        // 隐藏left按钮
        mLeft_btn.setVisibility(View.INVISIBLE);
        setTitle(view, R.string.title_offline_mode);
        initListView(view);
        refreshList(view);

        return view;
    }

    /**
     * The fragment is passed to the adapter as its click listener; onClick expects sub_item_play
     * views tagged with their ChannelEntity.
     */
    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new OfflineModeAdapater(mContext.getApplicationContext(), listView,
                this, null);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.list_selector_noeffect);
    }

    /**
     * Switches offline mode on, then rebuilds the list from CacheManager. The adapter is detached
     * before addHeaderView and attached again after it, because ListView on older Android rejects
     * headers added after an adapter is set.
     */
    private void refreshList(View view) {
        switchOfflineMode(true);
        listView.removeAllViewsInLayout();
        listView.setAdapter(null);

        CacheManager cm = CacheManager.getInstance();

        // 如果有收藏的单曲被缓存，则显示收藏的单曲
        if (cm.getCachedNum(FavSongChannel.getInstance(mContext).getChannelId()) > 0) {
            View favHeaderView = createFavHeaderView();
            listView.addHeaderView(favHeaderView);
        }

        listView.setAdapter(adapter);

        List<ChannelEntity> list = new ArrayList<ChannelEntity>();

        // Favourite lists are skipped because the header already covers them, as are empty lists
        // and lists without a channel. For example, sorted lists with cached counts 0, 4 and 2
        // plus a favourites list with 3 give two entities and one header.
        for (int i = 0; i < cm.getQueueSize(); i++) {
            ICacheList queue = cm.getCacheListInSortAt(i);
            if (queue != null && !(queue instanceof FavSongCacheList)) {
                if (queue.getCachedNum() > 0) {
                    ChannelEntity entity = queue.getChannel();

                    if (entity != null) {
                        list.add(entity);
                    }
                }
            }
        }

        adapter.addItemList(list);

        // The empty view is hidden when either rows or a header exist; with only favourites
        // cached, getCount is 0 but the header count is 1, so it stays hidden.
        if (adapter.getCount() > 0 || listView.getHeaderViewsCount() > 0) {
            view.findViewById(android.R.id.empty).setVisibility(View.GONE);
        }
        else {
            view.findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the host activity in the static field each time the fragment resumes.
        FragmentChangeActivity.mGotoPlayScreen = getActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the adapter only refreshes while
        // the fragment is started.
        BroadcastController.registBroadcastReceiver(mContext,
                new String[] { BroadcastController.EVENT_PLAYSTATE_CHANGE }, playStateReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        BroadcastController.unregistBroadcastReceiver(mContext, playStateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (FastDoubleClick.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.sub_item_play:
                // The row's play view carries its ChannelEntity as a tag.
                final ChannelEntity entity = (ChannelEntity) v.getTag();
                NoWifiPlayProcessor.playChannel(getActivity(), entity);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            // The back key is always consumed here, whether the user confirms or cancels; on
            // cancel the screen stays open and offline mode stays on.
            case KeyEvent.KEYCODE_BACK:
                TTFMUtils.alertUserForContinue(getActivity(),
                        getString(R.string.tips_offline_mode_quit_submit), new TTFMUtils.AlertStateListener() {

                            @Override
                            public void onSubmit() {
                                switchOfflineMode(false);
                                getFragmentManager().popBackStack();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                result = true;
                break;

            default:
                // Every other key goes to the base class.
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Stores the flag first, then acts on it. Turning offline mode on stops caching. Turning it
     * off resumes caching for the current channel's id, or for -1 when there is no current
     * channel.
     */
    private void switchOfflineMode(boolean isOfflineMode) {
        OfflinePreference.setOfflineMode(isOfflineMode);

        if (isOfflineMode) {
            CacheManager.getInstance().stopCache(mContext);
        } else {
            ChannelEntity curEntity = TTFMServiceHelper.getCurChannel();

            int channelId = (curEntity != null) ? curEntity.getChannelId() : -1;

            CacheManager.getInstance().continueCache(mContext, channelId, false);
        }
    }

    /**
     * Builds the favourites header from the subscribe-list item layout, hides its cache-state view
     * and sets the favourite images and title. Its play button plays the favourite songs, which
     * needs mContext to be an Activity for the cast.
     */
    private View createFavHeaderView() {
    	 View favHeaderView = LayoutInflater.from(mContext).inflate(
                 R.layout.layout_subscribe_list_item_spec, null);
    	 favHeaderView.findViewById(R.id.sub_item_cache_state).setVisibility(View.INVISIBLE);
         SlidingLayout layout = (SlidingLayout) favHeaderView
                 .findViewById(R.id.sliding_layout);
         // 设置图片
         layout.findViewById(R.id.sub_item_img).
         setBackgroundResource(R.drawable.img_sublist_fav_channel_header);
         ImageView bgIV = (ImageView) layout.findViewById(R.id.body);
         bgIV.setImageResource(R.drawable.img_sublist_fav_channel_body);
         // 设置歌名
         TextView textName = (TextView) layout.findViewById(R.id.sub_item_name);
         textName.setText(R.string.title_subscribe_favourite);
         // 设置播放事件
         View playTx = layout.findViewById(R.id.sub_item_play);
         playTx.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {

                 if (FastDoubleClick.isFastDoubleClick()) {
                     return;
                 }
                 NoWifiPlayProcessor.playFavSong((Activity) mContext);
             }
         });

         return favHeaderView;
    }

    /***************************************************************
     *                       Fragment Base
     ****************************************************************/
    @Override
    public void iniTopNavigationView(View view) {

    }

    @Override
    public void leftOnClick() {

    }

    @Override
    public void rightOnClick() {

    }

}
