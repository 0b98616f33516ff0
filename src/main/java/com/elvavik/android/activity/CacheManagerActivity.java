/*
 * Screen that lists offline cache lists from CacheManager, lets the user start or pause each one,
 * and offers an edit mode to select lists and delete them. The visibility of selectAllBar is the
 * only edit-mode flag, and the click, long-click and title-button handlers all read it. onStart
 * reloads the lists and starts a Timer that refreshes the adapter on the UI thread every 800 ms;
 * onStop and onDestroy cancel it. A service helper is initialised in onResume and released in
 * onPause.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.CacheManagerListAdapater;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.AppSettingPreference;
import com.elvavik.android.db.CacheSwitchDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.FavSongCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.utils.TTFMUtils.AlertStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CacheManagerActivity extends BaseActivity {
    private CacheManagerListAdapater adapter;
    private CacheManager cacheManager;
    private View selectAllBar;
    private TextView selectAllButton;
    private TextView deleteButton;
    private ListView listView;
    private View emptyView;
    private Timer refreshTimer;
    /**
     * Mirrors the select-all icon. toggleSelectAll flips it, updateSelectAllIcon recomputes it,
     * and enterEditMode resets it to false.
     */
    private boolean allChecked;
    /**
     * Passed to the adapter for row views. It expects the clicked view's tag to be an ICacheList,
     * so any other tag makes the cast throw ClassCastException.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ICacheList cacheList = (ICacheList)v.getTag();
            handleCacheItemClick(cacheList);
        }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_manager);
        mLeft_btn = (ImageButton)findViewById(R.id.title_btn_left);
        mLeft_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });        
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.cachemanager_title);
        // The title starts in normal mode, so the right button shows the edit label and toggles
        // the mode. enterEditMode and exitEditMode later replace this listener.
        showRightButton(R.string.cache_edit);
        mRight_tx.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        // Only stored here; the lists are first read in onStart, which runs after onCreate.
        cacheManager = CacheManager.getInstance();
        initViews();
    }

    private void initViews() {
        selectAllBar = findViewById(R.id.selectAllControlBar);
        selectAllButton = (TextView)findViewById(R.id.selectAllBtn);
        deleteButton = (TextView)findViewById(R.id.deleteBtn);

        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedCaches();
            }
        });
        emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        // Check changes are not acted on here; the selection is read back later through
        // adapter.getCheckedList().
        adapter = new CacheManagerListAdapater(this, new CacheManagerListAdapater.CheckToogleListener() {
            @Override
            public void onCheckChanged(ICacheList item, boolean newState) {
            }
        }, itemClickListener);
        listView.setAdapter(adapter);
        // Outside edit mode, a long press enters it and selects the pressed row. Returning true
        // consumes the long press, so the ListView does not also deliver an item click for it.
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                boolean isEditMode = selectAllBar.getVisibility() == View.VISIBLE;
                if(!isEditMode){
                  enterEditMode();
                  adapter.setSelect(position,true);
                  updateSelectAllIcon();
                }
                return true;
            }
        });
        // Taps change the selection only in edit mode; outside it, row actions come through
        // itemClickListener instead.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                boolean isEditMode = selectAllBar.getVisibility() == View.VISIBLE;
                if(isEditMode) {
                    adapter.toggleSelect(position);
                    updateSelectAllIcon();
                }

            }
        });
    }

    private void updateSelectAllIcon() {
        // Example: 3 rows with 3 checked shows the checked icon, and 3 rows with 2 checked shows
        // the unchecked one. With an empty list, 0 equals 0, so allChecked becomes true.
        if(adapter.getCheckedList().size() == adapter.getCount()) {
            allChecked = true;
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checked_cm, 0, 0, 0);
        } else {
            allChecked = false;
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_cm, 0, 0, 0);
        }
    }

    private void loadCacheLists() {
        List<ICacheList> cacheLists = new ArrayList<ICacheList>();
        // The favourites list goes first, and only for a logged-in user (id not 0).
        if(TTFMUtils.getLoginUserId() != 0) {
            ICacheList favSongCacheList = cacheManager.getCacheListById(FavSongChannel.getInstance(mContext).getChannelId());
            if (favSongCacheList != null) {
                favSongCacheList.updateValues();
                cacheLists.add(favSongCacheList);
            }
        }
        int cacheListCount = cacheManager.getQueueSize();
        for (int i=0;i<cacheListCount;i++) {
            ICacheList cacheList = cacheManager.getCacheListAt(i);
            // Queued lists are kept only with a positive cache duration, and FavSongCacheList
            // entries are skipped so favourites cannot appear twice. Example: a logged-in user
            // with queue [fav, A duration 10, B duration 0] gets [fav, A].
            if (cacheList!=null && cacheList.getCacheDuration()>0) {
                if (!(cacheList instanceof FavSongCacheList)){
                    cacheList.updateValues();
                    cacheLists.add(cacheList);
                }
            }
        }
        adapter.setData(cacheLists);
        // An empty result shows the empty view and hides the edit button, so edit mode cannot be
        // entered with nothing to select.
        if(cacheLists.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        TTFMServiceHelper.Init(getApplicationContext(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        TTFMServiceHelper.Release(getApplicationContext(), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadCacheLists();
        // A cancelled java.util.Timer cannot be rescheduled, so each onStart creates a new one.
        // The first tick comes after 1000 ms, then one every 800 ms.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               // TimerTask runs on the timer's own thread, so the adapter refresh is posted to the
               // list view to run on the UI thread.
               listView.post(new Runnable() {
                   @Override
                   public void run() {
                       adapter.notifyDataSetChanged();

                   }
               });
            }
        }, 1000, 800);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(refreshTimer != null) {
            // Stops refreshes while the screen is not visible. A second cancel in onDestroy has no
            // effect, because Timer.cancel may be called more than once.
            refreshTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Finished lists ignore taps. A paused list starts when the network type is "wifi" or caching
     * off wifi is allowed, and otherwise the wifi-only tip is shown. A running list is paused.
     */
    private void handleCacheItemClick(final ICacheList cacheList) {
        if(!cacheList.isFinished()) {
            if (cacheList.isPause()){
                if (SystemUtil.getNetworkType(this) == "wifi" || AppSettingPreference.isAllowCacheInNoWifi()) {
                    startCacheList(cacheList);
                }else{
                    showWifiOnlyTip(new TTFMUtils.AlertStateListener(){

                        @Override
                        public void onSubmit() {
                            AppSettingPreference.setAllowCacheInNoWifi(true);

                            startCacheList(cacheList);
                        }

                        @Override
                        public void onCancel() {
                        }
                        
                    });
                }
            } else {
                cacheManager.pauseCache(this,cacheList.getChannelId());
            }
        }
    }

    private void startCacheList(ICacheList cacheList) {
        cacheManager.startCache(this,cacheList.getChannelId(),true);
    }

    /**
     * Edit mode is derived from the select-all bar's visibility rather than kept in a separate
     * flag.
     */
    private void toggleEditMode() {
        boolean isEditMode = selectAllBar.getVisibility() == View.VISIBLE;
        if(isEditMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
  }

    private void exitEditMode() {
        selectAllBar.setVisibility(View.GONE);
        showRightButton(R.string.cache_edit);
        adapter.setCheckShow(false);
        mRight_tx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterEditMode();
            }
        });
    }

    /**
     * Each entry starts with nothing selected: the icon and allChecked are reset, and the right
     * button is rewired to leave edit mode.
     */
    private void enterEditMode() {
        selectAllBar.setVisibility(View.VISIBLE);
        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_cm, 0, 0, 0);
        allChecked = false;
        showRightButton(R.string.cache_done);
        adapter.setCheckShow(true);
        mRight_tx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
    }

    private void toggleSelectAll() {
        allChecked = !allChecked;
        if(allChecked) {
             selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_checked_cm, 0, 0, 0);
            adapter.selectAll();
        } else {
             selectAllButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncheck_cm, 0, 0, 0);
            adapter.clearAll();
        }
    }

    private void deleteSelectedCaches() {
               // chid is the id of the channel now playing, or 0 when there is none; it is passed
               // with every non-favourites delete.
               ChannelEntity musicEnt = TTFMServiceHelper.getCurChannel();
               int chid = 0;
       if(musicEnt !=null)
       {
             chid = musicEnt.getChannelId();
       }
        // Deletes each selected list while iterating the collection returned by getCheckedList(),
        // removing each entry through the iterator. Adapter rows are removed only after the loop,
        // from the separate checkedList copy.
        Iterator<ICacheList> iterator = adapter.getCheckedList().iterator();
        List<ICacheList> checkedList = new ArrayList<ICacheList>();
        while (iterator.hasNext()) {
            ICacheList cacheList = iterator.next();
            // Null entries are skipped and left in the checked collection.
            if (cacheList == null) {
                continue;
            }else{
                if(cacheList instanceof FavSongCacheList){
                    // The favourites cache is deleted through the service helper. Other lists are
                    // deleted through CacheManager, their channel cache duration in CacheSwitch is
                    // set to 0, and that switch state is saved.
                    TTFMServiceHelper.deleteFavSongCache(mContext);
                }else{
                    int channelid = cacheList.getChannelId();
                    CacheManager.getInstance().deleteCache(this, channelid, chid, true);
                    CacheSwitch.getInstance(this).setChannelCacheDuration(channelid, 0);
                    CacheSwitchDB.save(this, CacheSwitch.getInstance(this));
               }
                iterator.remove();
                checkedList.add(cacheList);             
                
            }
        }
        for (ICacheList cacheList : checkedList) {
            adapter.remove(cacheList);
        }
        adapter.notifyDataSetChanged();
        // The cache list state is saved once after all deletions rather than once for each list.
        CacheManager.getInstance().saveCacheList(this);
        // The delete button sits in the bar shown only in edit mode, so this toggle leaves edit
        // mode before the lists are reloaded.
        toggleEditMode();
        loadCacheLists();

    }

    private void showWifiOnlyTip(final AlertStateListener listener) {
        // Tells the user, with a short toast, that caching is limited to wifi.
        TTFMUtils.showShortToast(mContext,getString(R.string.tips_only_enable_in_wifi));
    }


    private void showEmptyView() {
        // INVISIBLE rather than GONE keeps the title bar layout the same while the edit button is
        // hidden.
        mRight_tx.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        mRight_tx.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

}
