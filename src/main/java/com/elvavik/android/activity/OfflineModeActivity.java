/*
 * Switches the app into offline mode while this screen is open and lists the channels that have
 * cached songs. refreshList turns offline mode on, which stops all caching, and then builds the
 * list. The list starts with a favourites header when the favourite-songs channel has cached
 * items, followed by each other cache list that holds at least one cached song. Leaving through
 * the top-bar button or the back key asks for confirmation. After confirmation, offline mode is
 * turned off, caching resumes for the current channel and the activity finishes. Play taps on
 * channel rows and on the header are passed to NoWifiPlayProcessor.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.OfflineModeAdapater;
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

/**
 * 离线模式Activity
 */
public class OfflineModeActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private OfflineModeAdapater adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_mode);
		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.btn_turnoff_offline_mode);
		mRight_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				// Confirming turns offline mode off and closes the screen. Cancelling leaves
				// offline mode on and keeps the screen open.
				TTFMUtils.alertUserForContinue(OfflineModeActivity.this,
                        getString(R.string.tips_offline_mode_quit_submit),
                        new TTFMUtils.AlertStateListener() {

                            @Override
                            public void onSubmit() {
                                applyOfflineMode(false);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }
                        );
			}
		});
		showLeftImageButton(R.drawable.btn_back);
		// The back image is made invisible but still takes up its space, so the only ways out are
		// the right button and the back key.
		mLeft_btn.setVisibility(View.INVISIBLE);
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.title_offline_mode);

		initView();
		refreshList();
	}
	
	private void initView() {
	    listView = (ListView) findViewById(R.id.listview);
        adapter = new OfflineModeAdapater(getApplicationContext(), listView, this, null);
        listView.setAdapter(adapter);
        listView.setSelector(R.drawable.list_selector_noeffect);
        
        // The window is sized to the full display width and to the display height minus the
        // fancy_cover_flow_bottom dimension. For example, a 1280 px tall display and a 100 px
        // dimension give a height of 1180; the float is truncated when cast to int.
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        float height = getResources().getDimension(R.dimen.fancy_cover_flow_bottom);
        lp.height = (int) (d.getHeight() - height);
        lp.width = d.getWidth();
        lp.alpha = 1.0f;
        lp.dimAmount = 1.0f;        //设置黑暗度
        this.getWindow().setAttributes(lp);
        this.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's area reach the windows behind
        // it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        
	}
	
    private void refreshList() {
        // Offline mode is switched on first, so caching has stopped before the cached counts below
        // are read.
        applyOfflineMode(true);
        // The adapter is detached before a header is added, because ListView on older Android
        // versions requires addHeaderView to be called before setAdapter.
        listView.removeAllViewsInLayout();
        listView.setAdapter(null);

        CacheManager cacheMgr = CacheManager.getInstance();
        FavSongChannel channel = FavSongChannel.getInstance(this);
        int channelId = channel.getChannelId();
        // 添加动态收藏缓存列表
        if (cacheMgr.getCachedNum(channelId) > 0) {
            View cacheView = createFavHeader();
            // The favourites header is always the first row, above the adapter's channels.
            listView.addHeaderView(cacheView);
        }
        listView.setAdapter(adapter);
        
        List<ChannelEntity> list = new ArrayList<ChannelEntity>();
        // Walks the cache queue in its sorted order. The favourite-songs list is skipped because
        // the header already covers it, and so are lists with no cached songs or with no channel.
        for (int i = 0; i < cacheMgr.getQueueSize(); i++) {
            ICacheList cacheList = cacheMgr.getCacheListInSortAt(i);
            if (cacheList != null &&
                    !(cacheList instanceof FavSongCacheList)) {
                if (cacheList.getCachedNum() > 0) { //只显示有缓存过的电台
                    ChannelEntity channelEntity = cacheList.getChannel();
                    if (channelEntity != null) {
                        list.add(channelEntity);
                    }
                }
            }
        }
        adapter.addItemList(list);
        // The empty view stays hidden if either the adapter or the header has content, so a screen
        // with only the favourites header still counts as non-empty.
        if (adapter.getCount() > 0 || listView.getHeaderViewsCount() > 0) {
            findViewById(android.R.id.empty).setVisibility(View.GONE);
        } else {
            findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
        }
    }
		
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Records this activity in FragmentChangeActivity's static mGotoPlayScreen on every
        // resume.
        FragmentChangeActivity.mGotoPlayScreen = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		if (FastDoubleClick.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.sub_item_play:
            // The clicked view's tag must hold the ChannelEntity to play.
            NoWifiPlayProcessor.playChannel(this, (ChannelEntity)v.getTag());
			break;
		}
	}
	
    /**
     * 键盘事件监听处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed without calling super, so the screen closes only after the
        // confirmation. All other keys go to the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                TTFMUtils.alertUserForContinue(this,
                        getString(R.string.tips_offline_mode_quit_submit),
                        new TTFMUtils.AlertStateListener() {

                            @Override
                            public void onSubmit() {
                                applyOfflineMode(false);
                                finish();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }
                        );
                break;
            }
            default: {
                ret = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return ret;
    }

    /**
     * With true, the offline preference is saved and all caching stops. With false, caching
     * resumes for the current channel's id, or -1 when no channel is current.
     */
    private void applyOfflineMode(boolean flag) {
        OfflinePreference.setOfflineMode(flag);
        if (flag) { //If set to offline mode，stop caching all
            CacheManager.getInstance().stopCache(mContext);
        } else {
            ChannelEntity channel = TTFMServiceHelper.getCurChannel();
            int curChannelID = -1;
            if (channel != null) {
                curChannelID = channel.getChannelId();
            }
            CacheManager.getInstance().continueCache(mContext, curChannelID, false);               
        }
    }
    
    
    /**
     * Builds the favourites header from the subscribe-list item layout with the cache-state
     * indicator hidden. Its play button starts favourite-song playback after the same double-click
     * check as the rows.
     */
    private View createFavHeader() {
        LayoutInflater inflater = LayoutInflater.from(mContext); 
        View convertView = inflater.inflate(R.layout.layout_subscribe_list_item_spec, null); 
        View cache_state = convertView.findViewById(R.id.sub_item_cache_state);
        cache_state.setVisibility(View.INVISIBLE);
        SlidingLayout slidingLayout = (SlidingLayout) convertView.findViewById(R.id.sliding_layout);
        slidingLayout.findViewById(R.id.sub_item_img).setBackgroundResource(R.drawable.img_sublist_fav_channel_header);
        ((ImageView)slidingLayout.findViewById(R.id.body)).setImageResource(R.drawable.img_sublist_fav_channel_body);
        ((TextView) slidingLayout.findViewById(R.id.sub_item_name)).setText(R.string.title_subscribe_favourite);
        slidingLayout.findViewById(R.id.sub_item_play).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (FastDoubleClick.isFastDoubleClick()) {
                    return;
                }
                NoWifiPlayProcessor.playFavSong((Activity) mContext);
            }
        });
        return convertView;
    }
}
