/*
 * Shows cached downloads as an expandable list of channel groups and their cached items, backed by
 * the CacheManager singleton. refreshCacheList walks the cache queue on a background task, keeps
 * only the lists worth showing, and hands them to ChannelDownloadListAdapter on the UI thread.
 * Broadcasts received between onStart and onStop cause either a full rebuild or narrower adapter
 * updates. The adapter's edit mode decides what each click does: in edit mode the option and
 * control buttons delete cache, otherwise they play or expand. Empty and non-empty states are
 * reported to the parent fragment through ShowEmptyListener.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelDownloadListAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.ChannelPool;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.FavSongCacheList;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements View.OnClickListener {
	private ExpandableListView expandableListView = null;
	private ChannelDownloadListAdapter adapter = null;
	private View emptyView = null;
	/**
	 * Set in onCreate, which runs before onCreateView or any refresh can read it.
	 */
	private CacheManager cacheManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheManager = CacheManager.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("DownloadFragment::onStart");
		// Registering here and unregistering in onStop ties the receiver to visibility; events
		// sent while stopped are missed, so onStartRefresh and onResumeRefresh rebuild the list.
		BroadcastController.registBroadcastReceiver(mContext,
				new String[] { BroadcastController.EVENT_CACHE_NUM_CHANGED,
						BroadcastController.EVENT_CACHE_MANAGER_RESUMED,
						BroadcastController.EVENT_PLAYSTATE_CHANGE,
						BroadcastController.EVENT_CACHE_STATE_CHANGED,
						BroadcastController.EVENT_CACHE_STOP,
						BroadcastController.EVENT_CACHE_START }, cacheReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("DownloadFragment::onStop");
		BroadcastController.unregistBroadcastReceiver(mContext, cacheReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_dis_download, container,false);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.expandList);
		// Removes the default expand arrow; ColorDrawable(0) is a fully transparent color, so the
		// pressed highlight is not drawn.
		expandableListView.setGroupIndicator(null);
		ColorDrawable cd = new ColorDrawable(0);
		expandableListView.setSelector(cd);

		// The adapter receives this fragment as its click listener, so option, play, control and
		// channel-info clicks on its rows arrive in onClick below.
		adapter = new ChannelDownloadListAdapter(mContext, expandableListView,
				this);
		expandableListView.setAdapter(adapter);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// In edit mode returning true consumes the click so nothing plays;
						// otherwise the row's bound cache item is played on the channel found by
						// its ChannelID, with its tag cast to NJCacheItem.
						if (adapter.isEditMode()) {
							return true;
						} else {
							CacheItem cacheItem = (CacheItem) v
									.getTag(R.id.view_bind_data);
							if (cacheItem != null) {
								NoWifiPlayProcessor.playSelectMusicFromNJChannelCache(getActivity(), ChannelPool.get(mContext, cacheItem.ChannelID), (NJCacheItem)cacheItem.tag);
							}
						}
						return false;
					}
				});
		emptyView = view.findViewById(android.R.id.empty);
		// This listener only filters fast double clicks and performs no action.
		emptyView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick())
					return;
			}
		});
		// Stays hidden until refreshCacheList finds no channel to show.
		emptyView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void iniTopNavigationView(View vg_navi) {

	}

	@Override
	public void leftOnClick() {

	}

	@Override
	public void rightOnClick() {

	}

	@Override
	public void onStartRefresh() { // 刷新缓存频道列表
		refreshCacheList();
	}

	public void onResumeRefresh() {
		super.onResumeRefresh();
		System.out.println("DownloadFragment::onResumeRefresh");
		// Edit mode is cleared before refreshing, so returning to the page starts in normal mode.
		adapter.changeEditMode(false);
		refreshCacheList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The option button acts on a whole group: in edit mode it deletes that channel's cache,
		// otherwise it toggles expansion. Channel and group index come from tags the adapter set
		// on the view.
		if (R.id.sub_item_option == id) {
			ChannelEntity channelEntity = (ChannelEntity) v
					.getTag(R.id.channel_obj);
			int groupPosition = (Integer) v.getTag(R.id.index);
			if (adapter.isEditMode()) {
				if (channelEntity != null) {
					ChannelEntity playingChannelEntity = TTFMServiceHelper
							.getCurChannel();
					// -1 stands for no current channel; the playing channel id is passed so
					// deleteCache can tell whether the channel being deleted is the one playing.
					int curPlayingChannelId = playingChannelEntity != null ? playingChannelEntity
							.getChannelId() : -1;
					CacheManager.getInstance().deleteCache(mContext,
							channelEntity.getChannelId(), curPlayingChannelId,
							true);
					// The channel delete is saved right away; the single-item delete further down
					// does not call saveCacheList here.
					CacheManager.getInstance().saveCacheList(mContext);
				}
				// Runs in edit mode even when the tag was null, so the list is rebuilt from the
				// queue either way.
				refreshCacheList();
			} else {
				if (expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					expandableListView.expandGroup(groupPosition);
				}
			}
		} else if (R.id.sub_item_img == id || R.id.sub_item_play == id) {

			// Play buttons do nothing in edit mode. The play state is marked first so the row
			// updates at once; non-music channel types play from NJ cache, music channels go
			// through NoWifiPlayProcessor.
			if (!adapter.isEditMode()) {
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				ChannelEntity channelEntity = (ChannelEntity) v
						.getTag(R.id.channel_obj);
				if (channelEntity != null) {
					adapter.updatePlayState(channelEntity.getChannelId(), true);
					if (ChannelType.TYPE_MUSIC != channelEntity.getCiType()) {
						TTFMServiceHelper.playNJChannelCache(channelEntity);
					} else {
						NoWifiPlayProcessor.playChannel(getActivity(), channelEntity);
					}
				}
			}
		} else if (R.id.controlBtn == id) {

			// The control button on a child row acts only in edit mode, deleting one item by its
			// ChannelID and MusicID.
			CacheItem cacheItem = (CacheItem) v.getTag(R.id.view_bind_data);
			if (adapter.isEditMode()) {
				if (cacheItem != null) {
					ChannelEntity playingChannelEntity = TTFMServiceHelper
							.getCurChannel();
					int curPlayingChannelId = playingChannelEntity != null ? playingChannelEntity
							.getChannelId() : -1;
					CacheManager.getInstance().deleteCache(mContext,
							cacheItem.ChannelID, cacheItem.MusicID,
							curPlayingChannelId, true);
				}
				refreshCacheList();
			}
		} else if (R.id.layout_channel_info == id) {
			// In edit mode tapping the channel info toggles expansion; otherwise it opens the
			// channel's discuss screen, with an extra argument 2 for non-music types. mContext is
			// cast to Activity for this.
			if (adapter.isEditMode()) {
				int groupPosition = (Integer) v.getTag(R.id.index);
				if (expandableListView.isGroupExpanded(groupPosition)) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					expandableListView.expandGroup(groupPosition);
				}
			} else {
				ChannelEntity channelEntity = (ChannelEntity) v
						.getTag(R.id.channel_obj);
				if (channelEntity != null) {
					int ciType = channelEntity.getCiType();
					if (ChannelType.TYPE_MUSIC != ciType) {
						TTFMUtils.gotoChannelDiscussScreen((Activity) mContext,
								channelEntity, 2);
					} else {
						TTFMUtils.gotoChannelDiscussScreen((Activity) mContext,
								channelEntity);
					}
				}
			}
		}
	}

	public void changeEditMode(boolean isEditMode) {
		adapter.changeEditMode(isEditMode);

	}

	public boolean isEditMode() {
		return adapter.isEditMode();
	}

	/**
	 * The list is rebuilt inside the task given to ElvaVikApp.runTask. Only the notify and the
	 * empty-view switch are posted to the UI thread.
	 */
	private void refreshCacheList() {
		ElvaVikApp.runTask(new Runnable() {
			@Override
			public void run() {
				List<ICacheList> channelList = new ArrayList<ICacheList>();
				int cacheChannelSize = cacheManager.getQueueSize();
				// Walks the queue from the end, so the display order is reversed: with lists at
				// indexes 0, 1 and 2 the adapter shows 2, 1, 0.
				for (int i = cacheChannelSize - 1; i >= 0; i--) {
					ICacheList cacheList = cacheManager.getCacheListAt(i);
					// Fav-song cache lists are left out of this page; NJ channel lists appear only
					// when they hold at least one item.
					if (cacheList == null
							|| cacheList instanceof FavSongCacheList)
						continue;

					if (cacheList instanceof NJChannelCacheList) {

						List<CacheItem> list = cacheList.getCacheList();
						if (list == null || list.size() <= 0)
							continue;
					} else {
						// 其他频道仅在设置了缓存时长时显示
						if (CacheSwitch.getInstance(mContext)
								.getChannelCacheDuration(
										cacheList.getChannelId()) <= 0) {
							continue;
						}
					}
					// Values are updated on the background thread before the list is published to
					// the adapter.
					cacheList.updateValues();
					channelList.add(cacheList);
				}
				// The list is handed to the adapter on the UI thread together with the notify;
				// once detached, or with no activity, both are skipped.
				if (DownloadFragment.this.isAdded()) {
					Activity activity = DownloadFragment.this
							.getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.setData(channelList);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}
				// Decided off the UI thread; showEmptyView and hideEmptyView post their own UI
				// work with the same attached-and-activity checks.
				if (channelList.size() == 0) {
					showEmptyView();
				} else {
					hideEmptyView();
				}
			}
		});
	}

	/**
	 * When the parent implements ShowEmptyListener it is told changeState(false) before the empty
	 * view is shown.
	 */
	private void showEmptyView() {
		if (DownloadFragment.this.isAdded()) {
			Activity activity = DownloadFragment.this.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DownloadFragment.this.getParentFragment() instanceof ShowEmptyListener) {
							((CollectFragment) DownloadFragment.this
									.getParentFragment()).changeState(false);
						}
						emptyView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Mirror of showEmptyView: the parent gets changeState(true) and the empty view is hidden.
	 */
	private void hideEmptyView() {
		if (DownloadFragment.this.isAdded()) {
			Activity activity = DownloadFragment.this.getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (DownloadFragment.this.getParentFragment() instanceof ShowEmptyListener) {
							((CollectFragment) DownloadFragment.this
									.getParentFragment()).changeState(true);
						}
						emptyView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	// 此广播为主线程接收,更新adapter
	private BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastController.EVENT_CACHE_NUM_CHANGED.equals(action)) {

				// A missing extra yields channel id 0.
				int channelId = intent.getIntExtra("channelId", 0);
				if (adapter != null)
					adapter.updateCacheState(channelId);
			} else if (BroadcastController.EVENT_CACHE_MANAGER_RESUMED
					.equals(action)) {

				// A resumed cache manager may hold a changed queue, so the whole list is rebuilt
				// instead of patched.
				refreshCacheList();
			} else if (BroadcastController.EVENT_PLAYSTATE_CHANGE
					.equals(action)) {

				boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
				if (adapter != null) {
					ChannelEntity entity = TTFMServiceHelper.getCurChannel();
					if (entity != null) {
						// The fav-song channel has no row in this list, so the last shown play
						// state is cleared rather than updated.
						if (entity instanceof FavSongChannel) {
							adapter.resetLastPlayState();
						} else {
							adapter.updatePlayState(entity.getChannelId(),
									isPlaying);
						}
					}
				}
			} else if (BroadcastController.EVENT_CACHE_STATE_CHANGED
					.equals(action)) {
				if (adapter != null) {

					// When caching was paused by the system every row may have changed, so all
					// rows are redrawn; otherwise only the channel named in the intent.
					if (CacheManager.getInstance().isPausedBySystem()) {
						adapter.notifyDataSetChanged();
					} else {
						int channelId = intent
								.getIntExtra("channelId", 0);
						adapter.updateCacheState(channelId);
					}
				}
			} else if (BroadcastController.EVENT_CACHE_STOP.equals(action)
					|| BroadcastController.EVENT_CACHE_START.equals(action)) {
				// Starting or stopping the cache affects every row, so all are redrawn.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Implemented by the parent to learn whether the download list has content: changeState gets
	 * true when channels exist and false when it is empty.
	 */
	public interface ShowEmptyListener {
		public void changeState(boolean isshow);
	}
}
