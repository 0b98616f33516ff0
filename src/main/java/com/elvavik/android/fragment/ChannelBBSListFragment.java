/*
 * Shows a paged list of a channel's board songs, lets the user play one or cache it in a chosen
 * quality, and keeps each row's download progress current. getChannelBBSSongList runs a task for
 * the page in requestPage, and its callback either replaces the rows (when mRefresh is set) or
 * appends them, shows the empty or error footer, and turns load-more on or off. Tapping a row's
 * state view either asks for quality options and, after a choice, adds the song to the channel's
 * cache list, or pauses or resumes a song that is already cached. A timer started in onStart and
 * two cache broadcasts update row progress, and onStop ends both. onDestroy cancels the list task
 * and unregisters the refresh receiver.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.litesuits.android.async.AsyncTask;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSListAdapter;
import com.elvavik.android.adapter.SongQualityListAdapter;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.CarouselContainer;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelBBSSongEntity;
import com.elvavik.android.entity.ChannelBBSSongResult;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.SongQualityListResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.task.ChannelBBSSongListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.SongQualityListTask;
import com.elvavik.android.utils.AsyncTaskManager;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 电台BBS歌曲Id列表
 */
public class ChannelBBSListFragment extends ChannelBBSBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ChannelBBSListAdapter adapter=null;
	private ChannelBBSSongListGetTask  songListTask=null;
	private ChannelBBSSongResult songListResult=null;
	/**
	 * Rows requested per page, and the unit for deciding whether more pages exist.
	 */
	private final int pageSize=50;
	/**
	 * requestPage is the page the next task asks for; loadedPage is the last page that returned
	 * rows, so load-more asks for loadedPage + 1.
	 */
	private int requestPage=1,loadedPage=1;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("ChannelBBSListFragment::onCreate");

		// getArguments() must be non-null here. If the argument is missing or has another type,
		// mChannelEntity keeps its earlier value and channelId stays 0. onCreateView dereferences
		// mChannelEntity without a check, so it must be set by then.
		Serializable t = getArguments().getSerializable("ChannelEntity");
		if (t instanceof ChannelEntity)
			mChannelEntity = (ChannelEntity) t;

		if(mChannelEntity!=null)
			channelId=mChannelEntity.getChannelId();

		// Registered in onCreate and unregistered only in onDestroy, so a refresh broadcast
		// reloads page 1 even while the fragment is stopped.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ttfm.android.channelbbs_refresh");
		mContext.registerReceiver(refreshReceiver,filter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The carousel header comes from the host activity; the scroll manager below receives it.
		mCarousel = (CarouselContainer) activity
				.findViewById(R.id.carousel_header);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_channelbbs_list_fragment,
				null);

        View errorView = View.inflate(getActivity(),
                R.layout.layout_error, null);
        mError = errorView.findViewById(R.id.layout_error);
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(FastDoubleClick.isFastDoubleClick()){
                    return;
                }
                // Tapping the error footer retries from page 1 and replaces the whole list.
                mRefresh = true;
				requestPage = 1;
                getChannelBBSSongList();
            }
        });

		View nullView = View.inflate(getActivity(),
				R.layout.layout_topic_null, null);
		mNull = nullView.findViewById(R.id.layout_topic_null);
    	mNull.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
        });

        View footView = View.inflate(getActivity(),
                R.layout.layout_channelbbs_list_foot, null);
		mFootView = (LinearLayout) footView.findViewById(R.id.list_foot);
		mFootView.setVisibility(View.GONE);

		mListView = (XListView) root
				.findViewById(android.R.id.list);
		mListView.setOnScrollListener(new BackScrollManager(mCarousel,
				new BackScrollManager.ScrollableHeader() {
					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
						// Any state other than idle counts as scrolling; the progress timer skips
						// row updates while this is true.
						isScrolling = false;
						if (scrollState != 0)
							isScrolling = true;
					}

					@Override
					public void onScroll(AbsListView view,
										 int firstVisibleItem, int visibleItemCount,
										 int totalItemCount) {

					}
				}, 2));

		final View fauxCarouselView = LayoutInflater.from(getActivity())
				.inflate(R.layout.faux_carousel, null);
		// The faux header keeps the first list position under the carousel. Every header and
		// footer is added as non-selectable.
		mListView.addHeaderView(fauxCarouselView, null, false);

		mListView.addFooterView(errorView, null, false);

		mListView.addFooterView(nullView, null, false);

		mListView.addFooterView(footView, null, false);

		adapter = new ChannelBBSListAdapter(getActivity(),mChannelEntity.getChannelId(),mListView,this,this);
		mListAdapter=adapter;
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!FastDoubleClick.isFastDoubleClick()){
					try {
						ChannelBBSSongEntity songEntity=(ChannelBBSSongEntity) adapter.getItem(position);
						NoWifiPlayProcessor.playSelectMusicFromNJChannel(getActivity(),mChannelEntity,songEntity.getSiId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
    	
		mListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// Asks for the page after the last one that returned rows. Because mRefresh is
				// false, the result is appended.
				requestPage=loadedPage+1;
				mRefresh=false;
				getChannelBBSSongList();
			}
	    	
	    });
		// Load-more stays off until a result reports more rows than are loaded. The pull-refresh
		// view is removed, which is why onRefresh does nothing.
		mListView.setPullLoadEnable(false);
		mListView.removePullRefreshView();
		
		// The first load of page 1 runs 300 ms after the view is built.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				getChannelBBSSongList();
			}
    		
    	}, 300);

    	mNull.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		return root;
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		System.out.println("ChannelBBSListFragment::onResumeRefresh");
		// Restores the list's scroll position relative to the carousel header when the fragment
		// comes back.
		if (mCarousel != null && mListView != null)
			mCarousel.setListViewPositon(mListView);
		refreshDownloadProgress();
	}

	/**
	 * Written by the scroll listener and read by the timer's UI-thread runnable.
	 */
	private boolean isScrolling;
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("ChannelBBSListFragment::onStart");
		BroadcastController.registBroadcastReceiver(mContext, new String[] {
				BroadcastController.EVENT_CACHE_STATE_CHANGED,
				BroadcastController.EVENT_CACHE_SONG_FINISHED }, cacheStateReceiver);

		// The timer runs off the main thread: first after 1000 ms, then every 900 ms. It only
		// polls progress while this channel is the one being cached, and it posts the adapter
		// update to the UI thread.
		cacheProgressTimer = new Timer();
		cacheProgressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				ChannelEntity curCachingChannel = CacheManager.getInstance()
						.getCurCachingChannel();
				if (curCachingChannel != null
						&& curCachingChannel.getChannelId() == channelId) {
					TTFMSongEntity song = CacheManager.getInstance()
							.getCurCachingSong();
					if (song != null) {
						final long mId = song.getMusicID();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isScrolling && adapter != null)
									adapter.updateDownloadProgress(mId);
							}
						});
					}
				}
			}
		}, 1000, 900);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("ChannelBBSListFragment::onStop");
		BroadcastController.unregistBroadcastReceiver(mContext, cacheStateReceiver);
		if (cacheProgressTimer != null)
			cacheProgressTimer.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("ChannelBBSListFragment::onDestroy");
		if(songListTask!=null)
			songListTask.cancel(true);
		songListTask=null;

		// An exception from unregistering, for example when the receiver is no longer registered,
		// is swallowed.
		try {
			mContext.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

    @Override
    public void iniTopNavigationView(View view) {
    }

    @Override
    public void leftOnClick() {
    }

    @Override
    public void rightOnClick() {
    }


	@Override
	public void onClick(View v) {
		// Only a row's state view is handled; its song entity is bound under the view_bind_data
		// tag. mId, the csId, later becomes the cache item's sort index.
		if(R.id.stateLayout==v.getId()){
        	ChannelBBSSongEntity songEntity= (ChannelBBSSongEntity) v.getTag(R.id.view_bind_data);
        	
        	final long  mId=songEntity.getCsId();
        	// Finds the first cached item with this song's music id. It looks up its download
        	// record by the key built from the music id and url, and falls back to converting the
        	// item's NJCacheItem tag.
        	ICacheList list = CacheManager.getInstance().getCacheListById(mChannelEntity.getChannelId());
        	TTFMSongEntity localEntity = null;
			if (list != null) {
				List<CacheItem> _list = list.getCacheList();
				if (_list != null) {
					for (CacheItem item : _list){
						if (item.MusicID == songEntity.getSiId()) {
							localEntity = TTFMBaseDB.getDownloadHistoryDB(mContext).findDownloadHistoryByKey(TTFMUtils.generateUniqueKey(item.MusicID, item.url));
							if(localEntity==null&&item.tag!=null&&item.tag instanceof NJCacheItem)
								localEntity = TTFMUtils.changeToTTFMSongEntity((NJCacheItem)item.tag);
							break;
						}
					}
				}
			}
			if (localEntity == null){
				String networkType = SystemUtil.getNetworkType(mContext);
				if (networkType == "unknown") {
					TTFMUtils.showShortToast(mContext, getString(R.string.title_cachesetting_network_error));
				} else if (networkType != "wifi") {
					TTFMUtils.showShortToast(mContext, getString(R.string.tips_only_enable_in_wifi));
				} else if (!isQualityLoading) {
					AsyncTaskManager.cancle(qualityListTask);
					isQualityLoading = true;
					popLoadDialog();
					qualityListTask = new SongQualityListTask(TTFMUtils.getLoginUserId(),
							mChannelEntity.getChannelId(), songEntity.getSiId(),
							new OnAsyncTaskStateListener() {
								@Override
								public void onResult(Object object, boolean cancelled) {
									dismissPopDialog();
									// The flag is checked again because a back press in onKeyDown
									// clears it. A result that arrives after that still closes the
									// dialog but opens no popup.
									if (isQualityLoading) {
										isQualityLoading = false;
										if (object != null && getActivity() != null) {
											showSongQualityPopWindow(
													(SongQualityListResult) object, mId);
										}
									}
								}
							});
					AsyncTaskManager.run(qualityListTask);
				}
			}else if (!localEntity.isDownloadFinish()){
				boolean isInCache = false;
				CacheItem _item = null;
				if (list != null) {
					List<CacheItem> _list = list.getCacheList();
					if (_list != null) {
						for (CacheItem item : _list){
							if (songEntity.getSiId() == item.MusicID) {
								isInCache = true;
								_item = item;
								break;
							}
						}
					}
				}
				if(isInCache){
					CacheManager.getInstance().toggleCache(mContext,(int)songEntity.getCsCiId(),songEntity.getSiId(),!_item.isPaused);
					refreshDownloadProgress();
				}
			}
		}
	}

	public void setChannelEntity(ChannelEntity channelEntity) {
		mChannelEntity = channelEntity;
	}
	
	/**
	 * Reads requestPage and mRefresh as set by the caller. Any running list task is cancelled
	 * before the new one starts.
	 */
	public void getChannelBBSSongList(){
		if (mChannelEntity != null) {
			mNull.setVisibility(View.GONE);
			mError.setVisibility(View.GONE);
			if(songListTask!=null)
				songListTask.cancel(true);
			songListTask=new ChannelBBSSongListGetTask(mChannelEntity.getChannelId(),pageSize,requestPage, new OnAsyncTaskStateListener() {
				@Override
				public void onResult(Object obj, boolean cancelled) {
					// mListExh is reset and then set to the height of whichever footer becomes
					// visible; setLinearLayout runs below when mListAllH is less than mListMinH.
					mListExh=0;
					if (obj != null && obj instanceof ChannelBBSSongResult) {
						if(((ChannelBBSSongResult) obj).isSuccess()){
							songListResult=(ChannelBBSSongResult) obj;
							if(songListResult.getCount()>0){
								loadedPage=requestPage;
								// A refresh replaces the rows and scrolls to the top; any other
								// load appends them.
								if(mRefresh){ 
									adapter.reSetItemList(songListResult.getChannelSongs());
									mListView.setSelectionFromTop(0, 0);
								}else{
									adapter.addItemList(songListResult.getChannelSongs());
								}
							}else{
								// An empty page with rows already shown changes nothing; only an
								// empty list shows the empty footer.
								if (adapter.getCount()>1){
								}else{
									mNull.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(mNull);
									mListExh = mNull.getMeasuredHeight();
									if(mRefresh)
										mListView.setSelectionFromTop(0, 0);
								}
							}
							// The count is compared with pages loaded times 50. For example, a
							// count of 120 keeps load-more on after page 2 (100 rows) and turns it
							// off after page 3 (150).
							if(songListResult.getCount()>loadedPage*pageSize){
								mListView.setPullLoadEnable(true);
							}else{
								mListView.setPullLoadEnable(false);
							}
						}else{
							// A failed result only shows a toast when rows exist; otherwise the
							// error footer takes the list's place.
							if (adapter.getCount()>1){
								ErrorUtil.errorMakeText(mToast, -1);
							}else{
								mError.setVisibility(View.VISIBLE);
								TTFMUtils.measureView(mError);
								mListExh = mError.getMeasuredHeight();
								if(mRefresh)
								mListView.setSelectionFromTop(0, 0);
							}
						}
					}else{
						// A null or wrongly typed result shows a toast once any earlier result
						// exists; before the first success it shows the error footer.
						if (songListResult!=null){
							ErrorUtil.errorMakeText(mToast, -1);
						}else{
							mError.setVisibility(View.VISIBLE);
							TTFMUtils.measureView(mError);
							mListExh = mError.getMeasuredHeight();
							if(mRefresh)
							mListView.setSelectionFromTop(0, 0);
						}
					}
					// Cleared so later loads append unless a caller sets it again.
					mRefresh = false;
					if(mListAllH < mListMinH)
						setLinearLayout();
					dismissPopDialog();
				}
			});
			songListTask.execute();
		}
	}
	private int channelId;
	private PopupWindow qualityPopWindow;

	public void showSongQualityPopWindow(final SongQualityListResult audi,final long mId) {
		// Closes any open popup first so at most one is shown. A null result or null audition list
		// leaves nothing open.
		if (qualityPopWindow != null) {
			qualityPopWindow.dismiss();
			qualityPopWindow = null;
		}

		if (audi == null || audi.getAuditionList() == null)
			return;

		LayoutInflater inflat = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflat.inflate(
				R.layout.layout_pop_play_search_wordfigure, null);
		qualityPopWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ListView listView = (ListView) view
				.findViewById(R.id.pop_play_search_list);
		final SongQualityListAdapter adapter = new SongQualityListAdapter(
				mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int posotion, long id) {
				System.out.println("onItemClick..." + posotion + "," + id);
				if (!FastDoubleClick.isFastDoubleClick()) {
					if (qualityPopWindow != null) {
						qualityPopWindow.dismiss();
						qualityPopWindow = null;
					}
					// Only a row whose tag is an Audition starts a download; the popup closes
					// either way.
					if (itemView.getTag() instanceof SongQualityListResult.Audition) {
						SongQualityListResult.Audition audition = (SongQualityListResult.Audition) itemView
								.getTag();
						downloadSelectItem(audi, audition,mId);
					}
				}
			}
		});
		adapter.setAuditionlist(audi.getAuditionList());
		view.findViewById(R.id.pop_play_search_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (FastDoubleClick.isFastDoubleClick())
							return;

						if (qualityPopWindow != null) {
							qualityPopWindow.dismiss();
							qualityPopWindow = null;
						}
					}
				});
		// The transparent background together with focus and outside touch lets a touch outside
		// the popup close it.
		qualityPopWindow.setFocusable(true);
		qualityPopWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		qualityPopWindow.setBackgroundDrawable(dw);
		qualityPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds a cache item plus its NJCacheItem tag from the quality result and the chosen
	 * audition. It adds them to the channel's cache list, or to a new list when none exists, then
	 * hands the list to CacheManager and starts caching.
	 */
	public void downloadSelectItem(SongQualityListResult taskResult,final SongQualityListResult.Audition audition,final long mId) {
		NextSongGetResult nextSongGetResult = new NextSongGetResult();
		int channelId = mChannelEntity.getChannelId();
		ICacheList iCacheList = CacheManager.getInstance()
				.getCacheListById(channelId);
		List<CacheItem> list = null;
		if (iCacheList != null) {
			list = iCacheList.getCacheList();
            // Assumes the channel's existing list is an NJChannelCacheList; any other type throws
            // ClassCastException here.
            nextSongGetResult.setNext2(((NJChannelCacheList) iCacheList).getNext2());
		} else {
			list = new ArrayList<CacheItem>();
		}

		CacheItem item = new CacheItem();
		item.ChannelID = channelId;
		item.MusicID = taskResult.getMusicId();
		item.songName = taskResult.getSongName();
		item.url = audition.url;

		NJCacheItem njCacheItem = new NJCacheItem();
		njCacheItem.bitrate = audition.bitrate;
		njCacheItem.format = audition.format;
		njCacheItem.MusicID = taskResult.getMusicId();
		njCacheItem.song_name = taskResult.getSongName();
		njCacheItem.singer_id = taskResult.getSingerId();
		njCacheItem.singer_name = taskResult.getSingerName();
		njCacheItem.url = audition.url;
		njCacheItem.type = audition.type;
		njCacheItem.fileSize = audition.FileSize;
		njCacheItem.duration = audition.Duration;
		njCacheItem.index = mId;

		item.tag = njCacheItem;

		// Only an item not already in the list is added, and the list is re-sorted after each
		// addition.
		if (!list.contains(item)) {
			list.add(item);
			Collections.sort(list, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareCacheItems((CacheItem) lhs, (CacheItem) rhs);
				}

				private int compareCacheItems(CacheItem first, CacheItem second) {
					if (first.tag != null && first.tag instanceof NJCacheItem
							&& second.tag != null && second.tag instanceof NJCacheItem) {
						switch (mChannelEntity.getCiType()) {
							case ChannelType.TYPE_NJ:
								// NJ channels order by index descending: with indices 3 and 7, -(3
								// - 7) = 4, so 7 comes first. Audiobooks order ascending.
								return - (int) (((NJCacheItem)first.tag).index - ((NJCacheItem)second.tag).index);
							case ChannelType.TYPE_AUDIOBOOK:
								return (int) (((NJCacheItem)first.tag).index - ((NJCacheItem)second.tag).index);
							default:
								break;
						}
					}
					// Other channel types, or items without an NJCacheItem tag, compare equal.
					// Collections.sort is stable, so they keep their order.
					return 0;
				}
			});
		}
		nextSongGetResult.setCacheList(list);
		// Sums duration (and file size) over the items with NJCacheItem tags. Only the duration
		// total is stored on the result.
		int total = 0;
		long size = 0;
		for (CacheItem cacheItem : list){
			if(cacheItem.tag!=null&&cacheItem.tag instanceof NJCacheItem){
				total += ((NJCacheItem)cacheItem.tag).duration;
				size += ((NJCacheItem)cacheItem.tag).fileSize;
			}
		}
		nextSongGetResult.setCacheDuration(total);
		CacheManager.getInstance().setCacheList(mContext,mChannelEntity,
				nextSongGetResult);
		CacheManager.getInstance().startCache(mContext, channelId, true);
		refreshDownloadProgress();
	}

	/**
	 * Asks the adapter to refresh every music id in this channel's cache list. It does nothing
	 * before the adapter exists or when the channel has no list.
	 */
	private void refreshDownloadProgress() {
		if (adapter != null) {
			ICacheList iCacheList = CacheManager.getInstance().getCacheListById(
					mChannelEntity.getChannelId());
			if (iCacheList != null && iCacheList.getCacheList() != null) {
				for (CacheItem item : iCacheList.getCacheList()) {
					adapter.updateDownloadProgress(item.MusicID);
				}
			}
		}
	}

	private Timer cacheProgressTimer;
	private boolean isQualityLoading;
	private AsyncTask qualityListTask;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// While quality options are loading, back cancels the task, closes the dialog and consumes
		// the key. Otherwise the key is left to the caller.
		if (KeyEvent.KEYCODE_BACK == keyCode && isQualityLoading) {
			dismissPopDialog();
			AsyncTaskManager.cancle(qualityListTask);
			isQualityLoading = false;
			return true;
		}
		return false;
	}

	private BroadcastReceiver refreshReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			  String mAction = intent.getAction();  
			  if("com.ttfm.android.channelbbs_refresh".equals(mAction)){
				  mRefresh=true;
				  requestPage=1; 
				  getChannelBBSSongList();
			  }
		}
		
	};

	private BroadcastReceiver cacheStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastController.EVENT_CACHE_STATE_CHANGED.equals(action)) {
				// A missing extra reads as 0. Only changes for this fragment's channel refresh the
				// rows.
				int mChannelId = intent.getIntExtra("channelId", 0);
				if (mChannelId == channelId) {
					refreshDownloadProgress();
				}
			} else if (BroadcastController.EVENT_CACHE_SONG_FINISHED
					.equals(action)) {
				// A finished song updates its row whatever channel the broadcast came from.
				long songId = intent.getLongExtra("musicId", 0L);
				if (adapter != null)
					adapter.updateDownloadProgress(songId);
			}
		}
	};
}
