/*
 * Shows the signed-in user's subscribed and favourite channels in a pull-to-refresh list. The list
 * is headed by a favourite-songs row, and login, empty and error views replace or follow it.
 * Channel rows are read from the local database on a background thread into subscribeList, sorted
 * newest-modified first, and handed to the adapter on the UI thread. subscribeListLock guards that
 * list against the delete and collect callbacks that also change it. onStartRefresh,
 * onResumeRefresh (after the first time) and the first onSlidingMenuClosed all run the same
 * four-step refresh. A receiver registered in onStart and removed in onStop keeps play icons,
 * cache badges and rows current.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.activity.FavSongActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.adapter.SubscribeAdapater;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.MyChannelController;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.OfflineSelectDialog;
import com.elvavik.android.view.SlidingLayout;
import com.elvavik.android.view.SubscribeListView;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment itself is passed to SubscribeAdapater, and its onClick handles row views by id,
 * reading the channel from each clicked view's tag.
 */
public class SubscribeFragment extends BaseFragment implements OnClickListener{
	public static final int MSG_LOAD_LOCAL_DATA = 1;
	public static final int MSG_REFRESH_FAVSONG_STATE = 2; 
	/**
	 * Latest background loader started by loadFavChannels; it is interrupted before a replacement
	 * is created and again in onDestroy.
	 */
	private Thread loadThread;
	private View footerView;
	private View addChannelView = null;
	private int lastFlag = 0;
	private int headerPaddingTop = 0;
	private int scrollOffset = 0;
	private SubscribeListView listView = null;
	private View unloginView = null;
	private View emptyView = null;
	private View errorView = null;
	private SubscribeAdapater subscribeAdapter = null;
	/**
	 * Each load replaces this with a new ArrayList, while delete and collect callbacks edit it in
	 * place; writes are made while holding subscribeListLock.
	 */
	private List<ChannelEntity> subscribeList = new ArrayList<ChannelEntity>();
	private final Object subscribeListLock = new Object();
	private View favHeaderRoot;
	private View footerEmpty;
	private View favHeaderLayout;
	/**
	 * Written by the loader thread from the login id and used later as the owner key for
	 * favourite-channel database writes and the favourite-song refresh; stays 0 until a load has
	 * run.
	 */
	private long userid = 0;
	/**
	 * True until the first onSlidingMenuClosed; while true, onResumeRefresh does nothing, so the
	 * first data load comes from that callback or from onStartRefresh.
	 */
	private boolean isFirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View subscribeView = inflater.inflate(R.layout.subfragment_layout, container, false);
		// Footer holding the add-channel button; it is added to the list below the channel rows.
		footerView = View.inflate(this.mContext, R.layout.layout_subscribe_component, null);

		addChannelView = footerView.findViewById(R.id.sub_addchannel);
		addChannelView.setOnClickListener(new View.OnClickListener() {//跳入频道列表
			@Override
			public void onClick(View v) {
				// Selects page 1 of SelectFragment before switching the activity to content 1,
				// then broadcasts the add-channel action; the empty view does the same with page 0
				// and a different action.
				SelectFragment.mViewPagerSelect=1;
				((FragmentChangeActivity)getActivity()).switchContent(1);
				Intent intent = new Intent("com.ttfm.android.addchannel");
				getActivity().sendBroadcast(intent);
			}
		});
		
		// createFavHeader also assigns favHeaderRoot as a side effect, so it must run before
		// addHeaderView below; the returned inner layout is what later visibility and icon updates
		// act on.
		favHeaderLayout = createFavHeader();
		headerPaddingTop = favHeaderLayout.getPaddingTop();
		listView = (SubscribeListView)subscribeView.findViewById(android.R.id.list);
		listView.addHeaderView(favHeaderRoot);
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.app_bg)));
		listView.setDividerHeight(this.getResources().getDimensionPixelSize(R.dimen.app_m_marginTop));
		// Only pull-to-refresh is used here; the load-more callback below is left empty.
		listView.setPullLoadEnable(false);
		
		listView.addFooterView(footerView);
		// The adapter receives the list, this fragment as click handler, and slidingMenuListener
		// so row swipe menus report open and close.
		subscribeAdapter = new SubscribeAdapater(this.getActivity(),listView,this,slidingMenuListener);
		listView.setAdapter(subscribeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While any visible row has its swipe menu open, taps on rows open nothing.
				if (isLeftScrollEnable()) {
					// Rows carry their channel under channel_obj; the header root is tagged with
					// the FavSongChannel instance, so tapping the header opens FavSongActivity
					// instead of a discussion screen.
					ChannelEntity info = (ChannelEntity) view.getTag(R.id.channel_obj);
					if(info!=null){
						if(info instanceof FavSongChannel){
							startActivity(new Intent(getActivity(), FavSongActivity.class));
						}else{
							TTFMUtils.gotoChannelDiscussScreen((Activity)mContext, info);
						}
					}
				}
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				// Pulling down asks the server for the channel list; without a login the spinner
				// is simply stopped.
				refreshFromServer();
			}

			@Override
			public void onLoadMore() {
				
			}
			
		});
		
		emptyView = subscribeView.findViewById(R.id.layout_fav_empty);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops a second tap that follows too quickly, so the page switch and broadcast
				// are not sent twice.
				if(FastDoubleClick.isFastDoubleClick()){
					return;
				}
				
				// The cast below needs the host to be FragmentChangeActivity, so the check guards
				// it.
				if(getActivity()!=null
						&&getActivity() instanceof FragmentChangeActivity){
					SelectFragment.mViewPagerSelect=0;
					((FragmentChangeActivity)getActivity()).switchContent(1);
					Intent intent = new Intent("com.ttfm.android.tochannel");
					getActivity().sendBroadcast(intent);
				}
			}
		});
		
		// The error layout is inflated without a parent and later appended as a second list
		// footer; tapping it retries the server refresh.
		View view = inflater.inflate(R.layout.layout_error, null);
		errorView = view.findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FastDoubleClick.isFastDoubleClick()){
					return;
				}
				refreshFromServer();
			}
		});	
		
		
		// Prompt shown in place of the list when no user is logged in; its button opens the login
		// screen.
		unloginView = subscribeView.findViewById(R.id.layout_fav_unlogin);
		
		TextView fav_text = (TextView) unloginView.findViewById(R.id.fav_textv);
		fav_text.setText("登录后收藏的频道自动同步到云端,所有设备随心听");
		unloginView.findViewById(R.id.fav_unlogin).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,
						UserLoginMain.class));
			}
		});
		
		
		
		listView.addFooterView(view);
		
		
		//默认视图状态
		listView.setVisibility(View.INVISIBLE);
		// The list starts invisible behind a loading dialog; a completed load dismisses the dialog
		// and updateFavChannelListVisable picks which view appears.
		popLoadDialog();
		
		return subscribeView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		System.out.println("SubscribeFragment::onStart");
		// In offline mode the activity's sliding menu stays disabled; slidingMenuListener only
		// changes it outside offline mode, so it is not re-enabled there.
		if(OfflinePreference.isOfflineMode()){
			((FragmentChangeActivity) getActivity()).getSlidingMenu()
			.setSlidingEnabled(false);
		}
		// Events arrive only between onStart and onStop, where the receiver is unregistered, so
		// updates made while stopped are picked up by the next refresh instead.
		BroadcastController.registBroadcastReceiver(mContext, new String[]{
			   BroadcastController.EVENT_CACHE_NUM_CHANGED, 
			   BroadcastController.EVENT_FAVCHANNEL_LIST_UPDATED,
			   BroadcastController.EVENT_FAVSONG_LIST_UPDATED,
			   BroadcastController.EVENT_CACHE_MANAGER_RESUMED,
			   BroadcastController.EVENT_PLAYSTATE_CHANGE,
			   BroadcastController.EVENT_CACHE_STATE_CHANGED,
			   BroadcastController.EVENT_CACHE_STOP,
			   BroadcastController.EVENT_CACHE_START,
			}, eventReceiver);
		// Clears any error left from an earlier visit; the next load decides whether it shows
		// again.
		hideErrorView();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		System.out.println("SubscribeFragment::onResume");
	}
	@Override
	public void onStop() {
		super.onStop();
		// Closes an open row menu so the page does not come back with a row swiped open.
		closeSlidingMenuOfListItem();
		BroadcastController.unregistBroadcastReceiver(mContext, eventReceiver);
	}


	/**
	 * Builds the favourite-songs header: the inflated item layout becomes favHeaderRoot, the list
	 * header tagged with FavSongChannel, and the sliding layout inside it is returned for play,
	 * refresh and cache-badge updates.
	 */
	private View createFavHeader() {
		favHeaderRoot = LayoutInflater.from(mContext).inflate(R.layout.layout_subscribe_list_item_spec, null);
		SlidingLayout favLayout = (SlidingLayout) favHeaderRoot.findViewById(R.id.sliding_layout);
		favLayout.setOnSlidingMenuSateChangeListener(slidingMenuListener);
		favLayout.findViewById(R.id.sub_item_img).setBackgroundResource(R.drawable.img_sublist_fav_channel_header);
		((ImageView)favLayout.findViewById(R.id.body)).setImageResource(R.drawable.img_sublist_fav_channel_body);
		((TextView)favLayout.findViewById(R.id.sub_item_name)).setText(R.string.title_subscribe_favourite);
		favLayout.findViewById(R.id.sub_item_play).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the play state of channel rows, shows the pause icon on this header at
				// once, then starts favourite-song playback through NoWifiPlayProcessor.
				subscribeAdapter.resetLastPlayState();
				updateFavPlayIcon(true);
				NoWifiPlayProcessor.playFavSong(getActivity());
			}
		});
		

		favLayout.findViewById(R.id.sub_item_control).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeSlidingMenuOfListItem();
				// With no known network a toast is shown; otherwise favSongUpdating marks the
				// refresh as started here, so the receiver reacts to the next favourite-song list
				// update.
				if("unknown" == SystemUtil.getNetworkType(mContext)){
					showToast(R.string.error_error);
				}else{
					favSongUpdating = true;
					FavSongController.updateList(userid, mContext);
				}
			}
		});
		
		// Tagging the root, not the sliding layout, matches the view that the list passes to
		// onItemClick for the header.
		favHeaderRoot.setTag(R.id.channel_obj, FavSongChannel.getInstance(mContext));
		return favLayout;
	}
	
	private View createLocalHeader() {
		SlidingLayout localLayout = (SlidingLayout) View.inflate(mContext, R.layout.layout_subscribe_list_item_spec, null);
		localLayout.setOnSlidingMenuSateChangeListener(slidingMenuListener);
		localLayout.findViewById(R.id.sub_item_img).setBackgroundResource(R.drawable.img_sublist_local_channel_header);
		((ImageView)localLayout.findViewById(R.id.body)).setImageResource(R.drawable.img_sublist_local_channel_body);
		((TextView)localLayout.findViewById(R.id.sub_item_name)).setText(R.string.title_subscribe_loacal);
		localLayout.findViewById(R.id.sub_item_play).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return localLayout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupts any running loader; the loader also checks isAdded before posting UI work, so
		// a late finish does not touch a detached fragment.
		if(loadThread!=null){
			loadThread.interrupt();
		}
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		System.out.println("Sub::onResumeRefresh");
		// Skipped until the first sliding-menu close has done the initial refresh.
		if(isFirst == false){
			refreshHeaderVisibility();
			loadFavChannels();
			syncPlayState();
			updateFavChannelListVisable();
		}
	}

	@Override
	public void onStartRefresh() {
		super.onStartRefresh();
		System.out.println("Sub::onStartRefresh");
		// Order: header visibility, start the asynchronous load, sync play icons, then set
		// visibility from the current adapter count; the load calls updateFavChannelListVisable
		// again once new rows arrive.
		refreshHeaderVisibility();
		loadFavChannels();
		syncPlayState();
		updateFavChannelListVisable();
	}
	@Override
	public void onSlidingMenuClosed() {
		super.onSlidingMenuClosed();
		System.out.println("Sub::onSlidingMenuClosed");
		// Only the first close triggers a refresh; later closes fall through to the base class
		// alone.
		if(isFirst){
			isFirst = false;
			//刷新
			refreshHeaderVisibility();
			loadFavChannels();
			syncPlayState();
			updateFavChannelListVisable();
		}
	}

	/**
	 * 加载本地订阅数据
	 */
	private void loadFavChannels() {
		if(loadThread!=null){
			loadThread.interrupt();
		}
		// In offline mode nothing is loaded, so the list, the loading dialog and the cache badge
		// are left as they are.
		if(!OfflinePreference.isOfflineMode()){
			// Refreshes the favourites cache badge on the calling thread before the background
			// read begins.
			updateFavCacheState();
			loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					userid = TTFMUtils.getLoginUserId();
					// Database read runs on the worker thread, keeping disk access off the UI
					// thread.
					ChannelEntity[] localList = TTFMBaseDB.getFavChannelDB(mContext).getFavChannelList(userid);
					synchronized (subscribeListLock) {
						// A new ArrayList is built so the list can be sorted in place and later
						// have items removed.
						subscribeList = new ArrayList<ChannelEntity>(Arrays.asList(localList));
						if(localList!=null){//加载订阅列表
							sortByLastModify(subscribeList);
							// UI work is posted only while the fragment is attached and has an
							// activity.
							if(SubscribeFragment.this.isAdded()){
								Activity activity = getActivity();
								if(activity!=null){
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											subscribeAdapter.addItemList(subscribeList);
											// An empty list shows the error footer only when the
											// network type is unknown; with a network it is
											// hidden.
											if(subscribeList.isEmpty()){
												if(SystemUtil.getNetworkType(mContext)=="unknown"){
													showErrorView();
												}else{
													hideErrorView();
												}
											}else{
												hideErrorView();
											}
											updateFavChannelListVisable();
										}
									});
								}
							}
							// Still under the lock, each loaded channel that has a cache list
							// refreshes its cache values.
							for(ChannelEntity c:localList){
								if(c!=null){
									ICacheList cacheList = CacheManager.getInstance().getCacheListById(c.getChannelId());
									if(cacheList!=null){
										cacheList.updateValues();
									}
								}
							}
						}
					}
					
					// Posted after every load, even with a null result, so the adapter redraws and
					// the loading dialog closes.
					if(SubscribeFragment.this.isAdded()){
						Activity activity = getActivity();
						if(activity!=null){
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run(){
									if(subscribeAdapter!=null){
										subscribeAdapter.notifyDataSetChanged();
									}
									dismissPopDialog();
								}
							});
						}
					}
					
				}
			});
			loadThread.start();
		}
		
	}
	
	private void refreshFromServer() {
		long userid = TTFMUtils.getLoginUserId();
		// Zero means no logged-in user, the same test updateFavChannelListVisable uses.
		if(userid==0){
			if(listView!=null){
				listView.stopRefresh();
			}
		}else{
			hideErrorView();
			// The receiver's favourite-channel-list branch reloads from the database and stops the
			// pull spinner.
			MyChannelController.updateList(userid, mContext);
		}
	}

	/**
	 * 按最后修改时间从新到旧插入到临时列表中,再写回传入的列表
	 */
	private void sortByLastModify(List<ChannelEntity> list){
		// Insertion sort, newest first: each item goes before the first element it is strictly
		// newer than, else at the end, so equal times keep input order. Example: times 5, 9, 5, 7
		// give [5], then [9,5], then [9,5,5] since 5 is not greater than 5, then [9,7,5,5].
		List<ChannelEntity> temp = new ArrayList<ChannelEntity>();
		List<ChannelEntity> order = new ArrayList<ChannelEntity>();
		for (ChannelEntity item : list) {
			if (temp.isEmpty()) {
				temp.add(item);
				continue;
			}
			// Size is captured before the scan because an insertion grows temp; i reaching total
			// means no earlier slot was found.
			int total = temp.size();    //已经存在的结果集的数量
			int i;
			for (i = 0; i < temp.size(); i++) {
				if (item.getLastModifyTime() > temp.get(i).getLastModifyTime()) {
					temp.add(i, item);
					break;
				}
			}
			if (i >= total) {   //插入列表尾部
				temp.add(item);
			}
		}
		// Written back into the same list object so the caller's reference now holds the sorted
		// order.
		list.clear();
		list.addAll(temp);
	}
	
	/**
	 * Re-sorts and pushes subscribeList to the adapter, then sets the error and list visibility;
	 * it touches views, so callers must be on the UI thread.
	 */
	private void refreshListUi(){
		synchronized (subscribeListLock) {
			sortByLastModify(subscribeList);
			subscribeAdapter.addItemList(subscribeList);
			if(subscribeList.isEmpty()){
				if(SystemUtil.getNetworkType(mContext)=="unknown"){
					showErrorView();
				}else{
					hideErrorView();
				}
			}else{
				hideErrorView();
			}
			updateFavChannelListVisable();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 左侧按钮事件
	 */
	@Override
	public void leftOnClick() {
		TTFMUtils.checkOfflineModeAndShowTips();
	}


	/**
	 * 右侧按钮事件
	 */
	@Override
	public void rightOnClick() {
		showOfflineSelectDialog();
	}
	@Override
	public void iniTopNavigationView(View navigationView) {

	}	
	
	@Override
	public void onClick(View v) {
		// The option id is matched but no action is taken.
		if (v.getId() == R.id.layout_sub_item_option) {
			
		}else if(v.getId() == R.id.sub_item_img||
				v.getId() == R.id.sub_item_play){
			if(FastDoubleClick.isFastDoubleClick()){
				return;
			}
			// Play and image views carry their channel under channel_obj, while cache and delete
			// views use the plain tag below; the adapter must tag them the same way.
			ChannelEntity info = (ChannelEntity)v.getTag(R.id.channel_obj);
			if(info!=null){
				// The favourites header shows the play icon because a channel row is now the one
				// playing.
				updateFavPlayIcon(false);
				subscribeAdapter.updatePlayState(info.getChannelId(), true);
				NoWifiPlayProcessor.playChannel(getActivity(), info);
			}
		}else if(v.getId() == R.id.sub_item_cache){
			closeSlidingMenuOfListItem();
			ChannelEntity info = (ChannelEntity)v.getTag();
			if(info!=null){
				// Music channels open cache settings; other channel types open the discussion
				// screen with the extra argument 2.
				if(ChannelType.TYPE_MUSIC == info.getCiType()){//跳到缓存设置界面
					TTFMUtils.gotoCacheSettingScreen(mContext,info);
				}else{
					TTFMUtils.gotoChannelDiscussScreen((Activity)mContext,info,2);
				}
			}
		}else if(v.getId() == R.id.sub_item_delete){
			closeSlidingMenuOfListItem();
			ChannelEntity info = (ChannelEntity)v.getTag();
			deleteChannel(info);
		}
	}
	
	private void toggleCollection(ChannelEntity channelEntity) {
		if (SystemUtil.getNetworkType(this.getActivity()) == "unknown") {
			Toast.makeText(this.getActivity(), R.string.error_error, Toast.LENGTH_SHORT).show();
		} else if (ElvaVikApp.mUser == null) {
			TTFMUtils.gotoLoginScreen(this.getActivity());
		} else {
			MyChannelController.toogleCollection(this.getActivity(), channelEntity, this.collectToggleListener);
		}
	}
	
	private void deleteChannel(final ChannelEntity channelEntity) {
		// Collected channels need a network and a login and are removed on the server first; plain
		// subscriptions are deleted locally at once.
		if(channelEntity.isCollected()){
			if (SystemUtil.getNetworkType(this.getActivity()) == "unknown") {
				Toast.makeText(this.getActivity(), R.string.error_error, Toast.LENGTH_SHORT).show();
			} else if (ElvaVikApp.mUser == null) {
				TTFMUtils.gotoLoginScreen(this.getActivity());
			} else {
				try {
					MyChannelController.unCollect(channelEntity, new MyChannelController.UncollectStateListener() {
						
						@Override
						public void onSucess(ChannelEntity channelEntity) {
							// Only after the server confirms is the channel dropped from the
							// favourite-channel table for userid and from the shown list.
							boolean delete = TTFMBaseDB.getFavChannelDB(mContext).deleteFavChannel(userid, channelEntity.getChannelId());
							System.out.println("delete:"+delete+"。。。"+channelEntity.getChannelName());
							synchronized (subscribeListLock) {
								subscribeList.remove(channelEntity);
							}
							Toast.makeText(getActivity(), "成功删除频道：" + channelEntity.getChannelName(), Toast.LENGTH_SHORT).show();
							refreshListUi();
						}
						
						@Override
						public void onFail(int errorId) {
							// Failures show only an error message; the row stays in the list.
							ErrorUtil.errorMakeText(null, errorId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// Local-only removal from the subscription table; the returned flag is only printed.
			boolean delete = TTFMBaseDB.getSubscribeListDB(getActivity()).deleteSubscribe(channelEntity.getChannelId());
			System.out.println("delete:"+delete+"。。。"+channelEntity.getChannelName());
			synchronized (subscribeListLock) {
				subscribeList.remove(channelEntity);
			}
			
			Toast.makeText(getActivity(), "成功删除频道：" + channelEntity.getChannelName(), Toast.LENGTH_SHORT).show();
			// The refresh is posted to the UI thread and skipped if the fragment has been
			// detached.
			if(SubscribeFragment.this.isAdded()){
				Activity activity = getActivity();
				if(activity!=null){
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							refreshListUi();
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * 检查所有的item是不是可以左划 
	 * @return
	 */
	public boolean isLeftScrollEnable(){
		// Checks only rows currently laid out, as given by getChildCount; with no list yet,
		// scrolling counts as allowed.
		if(listView!=null){
			int count = listView.getChildCount();
			for(int i=0;i<count;i++){
				View itemView = listView.getChildAt(i);
				SlidingLayout slidingLayout = null;
				if(itemView instanceof SlidingLayout){
					slidingLayout = (SlidingLayout) itemView;
				}else{
					// Rows that are not themselves a SlidingLayout are searched for
					// sliding_layout, which covers the header root whose sliding layout is nested.
					slidingLayout = (SlidingLayout) itemView.findViewById(R.id.sliding_layout);
				}
				
				if(slidingLayout!=null
						&&slidingLayout.isLeftLayoutVisible()){
					return false;
				}
			}
			return true;
		}else{
			return true;
		}
	}
	
	/**
	 * 关闭Listview中item的滑动菜单
	 */
	public void closeSlidingMenuOfListItem(){
		// Closes the first open menu found and stops, since only one is expected open at a time.
		if(listView!=null){
			int count = listView.getChildCount();
			for(int i=0;i<count;i++){
				View itemView = listView.getChildAt(i);
				SlidingLayout slidingLayout = null;
				if(itemView instanceof SlidingLayout){
					slidingLayout = (SlidingLayout) itemView;
				}else{
					slidingLayout = (SlidingLayout) itemView.findViewById(R.id.sliding_layout);
				}
				
				if(slidingLayout!=null
						&&slidingLayout.isLeftLayoutVisible()){
					slidingLayout.scrollToRightLayout();
					return;
				}
			}
		}
	}
	/**
	 * While a row's swipe menu is open the activity's sliding menu is disabled, and it is
	 * re-enabled on close; in offline mode it is left alone.
	 */
	private SlidingLayout.OnSlidingMenuStateChangeListener slidingMenuListener = new SlidingLayout.OnSlidingMenuStateChangeListener() {

		@Override
		public void onStateChanged(final boolean open) {
			if(SubscribeFragment.this.isAdded()){
				Activity activity = getActivity();
				if(activity!=null){
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							System.out.println("onSlidingMenuStateChanged:" + open);
							 
							if(!OfflinePreference.isOfflineMode()){
								((FragmentChangeActivity) getActivity()).getSlidingMenu()
								.setSlidingEnabled(!open);
							}
							
						}
					});
				}
			}
			
		}
	};

	/**
	 * Used only to time the favourite-song cache update in the log output.
	 */
	private long refreshStartTime = 0;
	/**
	 * Set by the header refresh button and cleared by the receiver, so only refreshes started from
	 * this page update the cache and show the toast.
	 */
	private boolean favSongUpdating;
	
	private MyChannelController.CollectToggleListener collectToggleListener = new MyChannelController.CollectToggleListener() {
		@Override
		public void onFail(int errorId) {
			ErrorUtil.errorMakeText(null, errorId);
		}

		@Override
		public void onCollectedSucess(ChannelEntity channelEntity) {
			// Collecting moves the channel from the subscription table to the favourite table; the
			// toast appears only if the subscription delete reports success.
			boolean s = TTFMBaseDB.getSubscribeListDB(getActivity()).deleteSubscribe(channelEntity.getChannelId());
			
			if(s){
				Toast.makeText(getActivity(), "成功收藏频道：" + channelEntity.getChannelName(), Toast.LENGTH_SHORT).show();
			}
			
			TTFMBaseDB.getFavChannelDB(mContext).addFavChannel(userid, channelEntity);
			
			refreshListUi();
		}

		@Override
		public void onUncollectSucess(ChannelEntity channelEntity) {
			boolean s = TTFMBaseDB.getSubscribeListDB(getActivity()).addSubscribe(channelEntity);
			
			// Putting a channel back into subscriptions can exceed the limit;
			// fixSubscribeListSizeTo(7) is asked to trim, and the entries it returns are then
			// removed from the shown list.
			if(s){
				Toast.makeText(getActivity(), "成功取消收藏：" + channelEntity.getChannelName(), Toast.LENGTH_SHORT).show();
				//取消收藏时,检测是否超出订阅频道数量限制
				List<ChannelEntity> removeList = TTFMBaseDB.getSubscribeListDB(getActivity()).fixSubscribeListSizeTo(7);
				synchronized (subscribeListLock) {
					if(removeList!=null){//从先有数据中移除
						for(ChannelEntity l:removeList){
							subscribeList.remove(l);
						}
					}
				}

			}
			
			// Removed from the favourite table in every case, even when re-adding the subscription
			// failed.
			TTFMBaseDB.getFavChannelDB(mContext).deleteFavChannel(userid, channelEntity.getChannelId());
			
			refreshListUi();
		}
	};
	
	private BroadcastReceiver eventReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(BroadcastController.EVENT_CACHE_NUM_CHANGED.equals(action)){
				// The channel id defaults to 0 when the extra is missing.
				int channelId = intent.getIntExtra("channelId", 0);
				if(subscribeAdapter!=null){
					subscribeAdapter.updateCacheState(channelId);
				}
				System.out.println("favSongCache...EVENT_CACHE_NUM_CHANGED");
				refreshCacheState();
				
			}else if(BroadcastController.EVENT_FAVSONG_LIST_UPDATED.equals(action)){
				// Updates not started by the header refresh button are ignored here.
				if(favSongUpdating){
					favSongUpdating = false;
					boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
					if(isSuccess){
						refreshStartTime = System.currentTimeMillis();
						// Cache update is started and then timed for the log, followed by a badge
						// redraw and a toast.
						TTFMServiceHelper.updateFavSongCache(mContext);
						
						System.out.println("Sub1::"+(System.currentTimeMillis()-refreshStartTime));
						System.out.println("favSongCache...EVENT_FAVSONG_LIST_UPDATED");
						refreshCacheState();
						System.out.println("Sub2::"+(System.currentTimeMillis()-refreshStartTime));
						showToast(R.string.tips_favsong_refresh_finished);
					}
				}
			}else if(BroadcastController.EVENT_CACHE_MANAGER_RESUMED.equals(action)){
				System.out.println("favSongCache...EVENT_CACHE_MANAGER_RESUMED");
				// Cache lists were resumed, so rows and cache values are reloaded from the
				// database.
				loadFavChannels();
			}else if(BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(action)){
				boolean playing = intent.getBooleanExtra("isPlaying", false);
				if(subscribeAdapter!=null){
					// The playing channel decides which icon changes: the favourites header for
					// FavSongChannel, otherwise the matching row, with the header reset to play.
					ChannelEntity curPlayChannel = TTFMServiceHelper.getCurChannel();
					if(curPlayChannel!=null){
						if(curPlayChannel instanceof FavSongChannel){//我的收藏歌曲
							subscribeAdapter.resetLastPlayState();
							updateFavPlayIcon(playing);
						}else{
							updateFavPlayIcon(false);
							subscribeAdapter.updatePlayState(curPlayChannel.getChannelId(), playing);
						}
					}
				}
					
			}else if(BroadcastController.EVENT_CACHE_STATE_CHANGED.equals(action)){
				if(subscribeAdapter!=null){
					// A system pause affects every row, so the whole list redraws; otherwise only
					// the named channel's row updates.
					if(CacheManager.getInstance().isPausedBySystem()){
						subscribeAdapter.notifyDataSetChanged();
					}else{
						int channelId = intent.getIntExtra("channelId", 0);
						subscribeAdapter.updateCacheState(channelId);
					}
				}
				System.out.println("favSongCache...EVENT_CACHE_STATE_CHANGED");
				refreshCacheState();
			}else if(BroadcastController.EVENT_FAVCHANNEL_LIST_UPDATED.equals(action)){
				
				// A new favourite-channel list is reloaded from the database and any
				// pull-to-refresh spinner is stopped.
				loadFavChannels();
				
				if(listView!=null){
					listView.stopRefresh();
				}
			}else if(BroadcastController.EVENT_CACHE_STOP.equals(action)||
					BroadcastController.EVENT_CACHE_START.equals(action)){
				// Cache start or stop can change any row, so the whole list redraws.
				if(subscribeAdapter!=null){
					subscribeAdapter.notifyDataSetChanged();
				}
			}
		}
		
	};

	/**
	 * Reset to STATE_IDLE when the loading dialog is dismissed; no other value is assigned to it
	 * here.
	 */
	private int popDialogState;

	@Override
	protected void dismissPopDialogListener() {
		popDialogState = STATE_IDLE;
	}
	
	/**
	 * Lets the user pick offline mode; choosing it adds OfflineModeFragment to the host activity.
	 */
	private void showOfflineSelectDialog(){
		OfflineSelectDialog dialog = new OfflineSelectDialog(getActivity());
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOfflineModeSelectListener(new OfflineSelectDialog.OnOfflineModeSelectListener() {
			
			@Override
			public void onOfflineModeSelect() {
				gotoOfflineModeScreen(mContext);
			}
		});
		dialog.show();
	}
	
	/**
	 * Dialog state values; STATE_IDLE is the only one assigned in this class.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_SYNCING = 2;
	public static final int STATE_COLLECTING = 3;
	public static final int STATE_UNCOLLECTING = 4;
	
	/**
	 * The favourites header is shown only to a logged-in user with at least one favourite song;
	 * the count is read from the database on the calling thread.
	 */
	private void refreshHeaderVisibility(){
		boolean isLogin = ElvaVikApp.IsUserLogin();
		long userid = TTFMUtils.getLoginUserId();
		int count = TTFMBaseDB.getFavSongDB(mContext).getNum(userid);
		if(favHeaderLayout!=null){
			if(!isLogin||count<=0){
				favHeaderLayout.setVisibility(View.GONE);
			}else{
				favHeaderLayout.setVisibility(View.VISIBLE);
			}
			System.out.println("favSongCache...refreshHeaderShowing");
		}
	}
	
	/**
	 * Hides the badge and clears its animation first, then re-derives it: the cache switch off, no
	 * cache list or offline mode leave it hidden; finished or paused show those icons; otherwise
	 * the loading icon shows and spins only for the channel currently caching.
	 */
	private void refreshCacheState(){
		if(favHeaderLayout!=null){
			int channelId = FavSongChannel.getInstance(mContext).getChannelId();
			ImageView stateImv = (ImageView) favHeaderLayout.findViewById(R.id.sub_item_cache_state);
			stateImv.setVisibility(View.INVISIBLE);
			stateImv.clearAnimation();
			
			//频道缓存开关
			if(CacheSwitch.getInstance(mContext).isChannelCahcheSwitherOn(channelId)){
				
				ICacheList cacheList = CacheManager.getInstance().getCacheListById(channelId);
				if(cacheList!=null){
					if(OfflinePreference.isOfflineMode()){//离线模式
						stateImv.setVisibility(View.INVISIBLE);
					}else if(cacheList.isFinished()){
						stateImv.setVisibility(View.VISIBLE);
						stateImv.setImageResource(R.drawable.img_subscribe_cache_finish);
					}else if(cacheList.isPause()){
						stateImv.setVisibility(View.VISIBLE);
						stateImv.setImageResource(R.drawable.img_subscribe_cache_pause);
					}else{
						if(CacheManager.getInstance().isPausedBySystem()){
							stateImv.setVisibility(View.VISIBLE);
							stateImv.setImageResource(R.drawable.img_subscribe_cache_loading);
						}else if(cacheList.getChannel().equals(CacheManager.getInstance().getCurCachingChannel())){
							stateImv.setVisibility(View.VISIBLE);
							stateImv.setImageResource(R.drawable.img_subscribe_cache_loading);
							// Starts the rotation only when none is attached to the badge.
							if(stateImv.getAnimation()==null){
								stateImv.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.rotate_360));
							}
						}else{
							stateImv.setVisibility(View.VISIBLE);
							stateImv.setImageResource(R.drawable.img_subscribe_cache_loading);
						}
						
					}
				}else{
					stateImv.setVisibility(View.INVISIBLE);
				}
			}else{//缓存关闭后,始终不显示缓存状态
				stateImv.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	/**
	 * Refreshes the favourites cache values before redrawing its badge, so the badge reflects
	 * current numbers.
	 */
	private void updateFavCacheState(){
		ICacheList list = CacheManager.getInstance().getCacheListById(FavSongChannel.getInstance(mContext).getChannelId());
		if(list!=null){
			list.updateValues();
		}
		refreshCacheState();
	}
	
	/**
	 * errorView is a list footer created in onCreateView, which must have run first.
	 */
	private void hideErrorView() {
		errorView.setVisibility(View.GONE);
	}

	private void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
	}	
	
	public void gotoOfflineModeScreen(Context context){
		FragmentActivity activity = getActivity();
		if(activity!=null&&activity instanceof FragmentChangeActivity){
			((FragmentChangeActivity)activity).baseFragmentFragmentAdd(OfflineModeFragment.class);
		}
	}
	
	/**
	 * Switches the header's play button between pause and play icons; does nothing before the
	 * header exists.
	 */
	private void updateFavPlayIcon(boolean isPlaying){
		if(favHeaderLayout!=null){
			ImageView playV = (ImageView) favHeaderLayout.findViewById(R.id.sub_item_play);
			if(isPlaying){
				playV.setImageResource(R.drawable.btn_list_pause);
			}else{
				playV.setImageResource(R.drawable.btn_list_play);
			}
		}
	}
	
	/**
	 * Same icon logic as the play-state broadcast, but asks the service whether playback is
	 * running, so it can be used without an event.
	 */
	private void syncPlayState(){
		if(subscribeAdapter!=null){
			ChannelEntity curPlayChannel = TTFMServiceHelper.getCurChannel();
			if(curPlayChannel!=null){
				boolean isPlaying = TTFMServiceHelper.isMainPlaying();
				if(curPlayChannel instanceof FavSongChannel){//我的收藏歌曲
					subscribeAdapter.resetLastPlayState();
					updateFavPlayIcon(isPlaying);
				}else{
					updateFavPlayIcon(false);
					subscribeAdapter.updatePlayState(curPlayChannel.getChannelId(), isPlaying);
				}
			}
		}
	}

	/**
	 * Picks one of three views: no user shows the login prompt; a user with no rows and no
	 * favourite songs sees the empty view; otherwise the list. Example: user 42 with 0 rows but 3
	 * favourite songs sees the list with only the header.
	 */
	public void updateFavChannelListVisable(){
			  if(subscribeAdapter==null||listView==null){
				  return;
			  }
			  
			  long userid = TTFMUtils.getLoginUserId();
			// Counts only the adapter's channel rows; the header and footers are not included.
			int subscribeNum = subscribeAdapter.getCount();
			  int favCount = TTFMBaseDB.getFavSongDB(mContext).getNum(userid);
			
			  if(userid==0){//未登录
				listView.setVisibility(View.GONE);
							  unloginView.setVisibility(View.VISIBLE);
							  emptyView.setVisibility(View.GONE);
			  }else {//已登录
				  if(subscribeNum<=0&&favCount<=0){//没有数据,显示空视图
					listView.setVisibility(View.GONE);
					unloginView.setVisibility(View.GONE);
								  emptyView.setVisibility(View.VISIBLE);
				  }else{//有数据,显示列表视图
					  listView.setVisibility(View.VISIBLE);
								  unloginView.setVisibility(View.GONE);
								  emptyView.setVisibility(View.GONE);
				  }
			  }
			}
}
