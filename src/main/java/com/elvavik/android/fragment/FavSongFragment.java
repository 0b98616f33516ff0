/*
 * Lists the logged-in user's favorite songs from the local database below two header rows, a
 * switch for caching favorites and a random-play button. reloadFavSongs reads the list
 * synchronously, marks songs whose download history shows a finished download, then posts the
 * notify and the visibility update. Pull-to-refresh asks FavSongController to update from the
 * server, and the EVENT_FAVSONG_LIST_UPDATED broadcast then triggers a reload. Tapping a row plays
 * or pauses that song, and each row's favorite button toggles collection through the controller.
 * Only one of the list, the login prompt and the empty view is visible, chosen by login state and
 * item count.
 */
package com.elvavik.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.adapter.FavSongListAdapater;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.util.List;

public class FavSongFragment extends BaseFragment implements View.OnClickListener {
	private XListView listView = null;
	private FavSongListAdapater adapter;
	private Context context;
	private ImageView cacheSwitchButton;
	private View randomPlayButton, unloginView, emptyView, randomPlayHeader, cacheSwitchHeader;
	private Thread loaderThread;
	/**
	 * Reassigned on every reload; other methods read the login id fresh into locals.
	 */
	private long userId = 0;

	@Override
	public void iniTopNavigationView(View vg_navi) {
		showLeftImageButton(vg_navi, R.drawable.btn_nav_menu);
		showRightImageButton(vg_navi, R.drawable.btn_nav_search);
		vg_navi.setBackgroundResource(R.drawable.top_bg);
		// INVISIBLE hides the search button but keeps its space in the bar.
		this.mRight_btn.setVisibility(View.INVISIBLE);
		setTitle(vg_navi, R.string.top_title_collection);
	}

	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != loaderThread)
			loaderThread.interrupt();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured here and used by onStart and the handlers, so it relies on onCreateView running
		// before onStart.
		this.context = getActivity();
		View view = inflater.inflate(R.layout.favsongfragment_layout, container, false);
		// The layout's own title bar is FavSongActivity's; in the shell the shell's bar stands above the page.
		view.findViewById(R.id.base_top_bar).setVisibility(View.GONE);
		emptyView = view.findViewById(R.id.layout_fav_empty);
		unloginView = view.findViewById(R.id.layout_fav_unlogin);

		// 未登录处理
		unloginView.findViewById(R.id.fav_unlogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserLoginMain.class));
			}
		});

		listView = (XListView) view.findViewById(R.id.xlist);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshFavSongs();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Only pull-down refresh is used; loading more is disabled and onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setRefreshTime(System.currentTimeMillis());

		// Headers are added before setAdapter, cache switch first and random play second; since
		// positions then include headers, the item click reads the song from the row's tag rather
		// than from its position.
		cacheSwitchHeader = LayoutInflater.from(context).inflate(R.layout.favsong_list_header_cacheswicher, null);
		cacheSwitchButton = (ImageView) cacheSwitchHeader.findViewById(R.id.switch_btn);
		cacheSwitchButton.setOnClickListener(FavSongFragment.this);
		listView.addHeaderView(cacheSwitchHeader);

		randomPlayHeader = LayoutInflater.from(context).inflate(R.layout.favsong_list_header_randomplay, null);
		randomPlayButton = randomPlayHeader.findViewById(R.id.randomplay_btn);
		randomPlayButton.setOnClickListener(FavSongFragment.this);
		listView.addHeaderView(randomPlayHeader);

		adapter = new FavSongListAdapater(getActivity(), listView);
		adapter.setItemFavBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter tags each favorite button with its song.
				FavSongEntity song = (FavSongEntity) v.getTag();
				toggleFavSong(song);
			}
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (FastDoubleClick.isFastDoubleClick())
					return;
				FavSongEntity favSong = (FavSongEntity) view.getTag();
				playFavSong(favSong);
			}
		});
		listView.setDivider(getResources().getDrawable(R.drawable.dotline_repeat));
		listView.setDividerHeight(1);
		// No divider is drawn below the header rows.
		listView.setHeaderDividersEnabled(false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Switch image and list are refreshed on every start and again when the sliding menu
		// closes, since settings or favorites may change while hidden.
		updateCacheSwitchView(CacheSwitch.getInstance(context).isFavSongSwitcherOn());
		reloadFavSongs();
		BroadcastController.registBroadcastReceiver(context, new String[] { BroadcastController.EVENT_FAVSONG_LIST_UPDATED, BroadcastController.EVENT_CACHE_SONG_FINISHED }, favReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		BroadcastController.unregistBroadcastReceiver(context, favReceiver);
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
	}

	@Override
	public void onSlidingMenuClosed() {
		super.onSlidingMenuClosed();
		updateCacheSwitchView(CacheSwitch.getInstance(context).isFavSongSwitcherOn());
		reloadFavSongs();
	}

	private void refreshFavSongs() {
		// Id 0 means logged out: no update is requested, so the refresh spinner is stopped here.
		long userId = TTFMUtils.getLoginUserId();
		if (userId == 0) {
			listView.stopRefresh();
			return;
		}
		// The result arrives as EVENT_FAVSONG_LIST_UPDATED, whose handler stops the spinner and
		// reloads on success.
		FavSongController.updateList(userId, context);
	}

	private void reloadFavSongs() {
		userId = TTFMUtils.getLoginUserId();
		// The adapter is cleared and refilled on the calling thread, database reads included.
		adapter.removeAll();

		List<FavSongEntity> favSongs = TTFMBaseDB.getFavSongDB(context).getFavSongList(userId);
		if (favSongs != null) {
			for (FavSongEntity favSong : favSongs) {
				// 如果该收藏歌曲，存在于下载历史中，且缓存完成，将该收藏歌曲标记为缓存完成，用于显示已离线
				TTFMSongEntity TTFMSongEntity = TTFMBaseDB.getDownloadHistoryDB(context).findDownloadHistorySmart(favSong.getMusicID(), favSong.getUrl());
				// A song counts as offline only when its history entry, found by music ID and URL,
				// reports a finished download.
				if (TTFMSongEntity != null && TTFMSongEntity.isDownloadFinish()) {
					favSong.setDownloadFinished(true);
					System.out.println("favSong:" + favSong.getMusicID() + "..." + favSong.getUrl());
				}
				adapter.addItem(favSong);
			}
		}

		// Posted through mHandler so the redraw and visibility choice run after the adapter is
		// refilled; visibility depends on its count.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				updateFavSongListVisable();
			}
		});
	}

	private void toggleFavSong(FavSongEntity song) {
		// With no network a toast is shown and nothing else happens, before the login check.
		if (SystemUtil.getNetworkType(context) == "unknown") {
			Toast.makeText(context, R.string.error_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (ElvaVikApp.mUser == null) {
			TTFMUtils.gotoLoginScreen(context);
			return;
		}
		// Each callback posts its UI work to mHandler; both success paths redraw and tell the play
		// service that the favorites changed.
		FavSongController.toogleCollection(context, song, new FavSongController.CollectToggleListener() {
			@Override
			public void onUncollectSucess(FavSongEntity song) {
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						//收藏歌曲列表有变化时，通知播放服务更新
						TTFMServiceHelper.updateFavSongCache(context);
					}
				});
			}

			@Override
			public void onCollectedSucess(FavSongEntity song) {
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						//收藏歌曲列表有变化时，通知播放服务更新
						TTFMServiceHelper.updateFavSongCache(context);
					}
				});
			}

			@Override
			public void onFail(final int errorType) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						ErrorUtil.errorMakeText(null, errorType);
					}
				});
			}
		});

	}

	private void updateCacheSwitchView(boolean isChecked) {
		if (isChecked) {
			cacheSwitchButton.setImageResource(R.drawable.btn_setting_on);
		} else {
			cacheSwitchButton.setImageResource(R.drawable.btn_setting_off);
		}
		// The cache state is shown when the switch is on, or when the fav-song channel still has
		// cached items, for example after switching off with songs already cached.
		adapter.setShowCacheState(isChecked || CacheManager.getInstance().getCacheListNum(FavSongChannel.getInstance(context).getChannelId()) > 0);
	}

	protected void toggleCacheSwitch() {
		// Inverts the stored switch; the image is updated before the service is asked to turn
		// caching on or off.
		boolean isChecked = !CacheSwitch.getInstance(context).isFavSongSwitcherOn();
		updateCacheSwitchView(isChecked);
		applyCacheSwitch(isChecked);
	}

	private void applyCacheSwitch(boolean isCacheFavSong) {
		if (isCacheFavSong) {
			TTFMServiceHelper.turnOnFavSongCache(context);
		} else {
			TTFMServiceHelper.turnOffFavSongCache(context, false);
		}
	}

	protected void randomPlay() {
		NoWifiPlayProcessor.playFavSong(getActivity());
	}

	@Override
	public void onClick(View v) {
		if (v == cacheSwitchButton) {
			toggleCacheSwitch();
		} else if (v == randomPlayButton) {
			randomPlay();
		}
	}

	/**
	 * Login comes first: id 0 shows the login prompt whatever the count; a logged-in user with
	 * zero items sees the empty view, otherwise the list.
	 */
	public void updateFavSongListVisable() {
		long userId = TTFMUtils.getLoginUserId();
		int collectsSize = adapter.getCount();
		if (userId == 0) {
			listView.setVisibility(View.GONE);
			unloginView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else if (collectsSize <= 0) {
			listView.setVisibility(View.GONE);
			unloginView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			unloginView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * After login a server update is requested; visibility uses the current adapter until the
	 * broadcast reloads it.
	 */
	public void processLogin() {
		refreshFavSongs();
		updateFavSongListVisable();
	}

	public void processLogout() {
		updateFavSongListVisable();
	}

	// 此广播为主线程接收,更新adapter
	private BroadcastReceiver favReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastController.EVENT_FAVSONG_LIST_UPDATED.equals(action)) {
				listView.stopRefresh();
				// The spinner stops whatever the result; only success updates the service cache
				// and reloads.
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				if (isSuccess) {
					TTFMServiceHelper.updateFavSongCache(FavSongFragment.this.context);		
					reloadFavSongs();
				}
			} else if (BroadcastController.EVENT_CACHE_SONG_FINISHED.equals(action)) {
				long musicId = intent.getLongExtra("musicId", 0);
				// Marks just the finished song's row as cached; a missing extra gives 0.
				adapter.setCacheFinished(musicId);
			}
		}
	};

	private void playFavSong(FavSongEntity song) {
		if (song != null) {
			// Tapping the song already playing on the fav-song channel toggles pause and play; any
			// other song, or another channel playing, starts the chosen song.
			if (TTFMServiceHelper.isPlayingFavSongChannel()) {
				TTFMSongEntity currSong = TTFMServiceHelper.getCurPlaySong();
				if (null != currSong && song.getMusicID() == currSong.getMusicID()) {// 判断歌曲相同
					TTFMServiceHelper.toggle();
				} else {
					NoWifiPlayProcessor.playSelectMusicFromFavSongChannel(getActivity(), song);
				}
			} else {
				NoWifiPlayProcessor.playSelectMusicFromFavSongChannel(getActivity(), song);
			}
		}
	}
}
