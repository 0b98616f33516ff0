/*
 * Shows the logged-in user's favourite songs in a pull-to-refresh list with two header rows: one
 * toggles favourite-song caching and one starts random play. Each onStart re-reads the cache
 * switch, reloads the list from the local database on a background thread, and registers
 * favSongReceiver. onStop unregisters it, so broadcasts are handled only while the screen is
 * started. A pull to refresh asks FavSongController to fetch the list, and a successful
 * list-updated broadcast triggers another local reload. Tapping a row plays or toggles that song,
 * and a row's heart button toggles its collection state; both are guarded against fast double
 * taps.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.adapter.FavSongListAdapater;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.FavSongController.CollectToggleListener;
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
import com.elvavik.android.view.XListView.IXListViewListener;

import java.util.List;

public class FavSongActivity extends BaseActivity implements OnClickListener{

	private XListView listView = null;
	private FavSongListAdapater adapter;
	private View unloginLayout = null, emptyLayout = null;
	/**
	 * Set by each loader thread from TTFMUtils.getLoginUserId() before it reads the list;
	 * elsewhere in this class an id of 0 is treated as no logged-in user.
	 */
	private long currentUserId = 0;
	private ImageView cacheSwitchBtn;
	private View cacheSwitchHeader, randomPlayHeader, randomPlayBtn;
	/**
	 * The latest loader started by reloadFavSongs; a loader's first UI post compares itself with
	 * this field, so replacing it is what makes an older loader's rows get dropped.
	 */
	private Thread loadThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.favsongfragment_layout);
		
		showLeftImageButton(R.drawable.btn_back);
		showRightImageButton(R.drawable.btn_nav_search, View.INVISIBLE);
		setTitle(R.string.top_title_collection);
		
		onCreateView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Signals the current loader, if one was started, when the screen is destroyed.
		if (loadThread != null) loadThread.interrupt();
	}
	
	public void onCreateView(){
		emptyLayout = this.findViewById(R.id.layout_fav_empty);
		unloginLayout = this.findViewById(R.id.layout_fav_unlogin);
		unloginLayout.findViewById(R.id.fav_unlogin).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, UserLoginMain.class));
			}
		});
		
		listView = (XListView) this.findViewById(R.id.xlist);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				refreshList();
			}

			@Override
			public void onLoadMore() {
				//do nothing
			}
			
		});
		// onLoadMore does nothing because the whole list is read at once, so the load-more footer
		// is turned off.
		listView.setPullLoadEnable(false);
		listView.setRefreshTime(System.currentTimeMillis());
		
		// Both headers are inflated without a parent and added before setAdapter, so the cache
		// switch row sits above the random-play row, ahead of every song row.
		cacheSwitchHeader = LayoutInflater.from(mContext).inflate(R.layout.favsong_list_header_cacheswicher, null);
		cacheSwitchBtn = (ImageView) cacheSwitchHeader.findViewById(R.id.switch_btn);
		cacheSwitchBtn.setOnClickListener(this);
		listView.addHeaderView(cacheSwitchHeader);
		
		randomPlayHeader = LayoutInflater.from(mContext).inflate(R.layout.favsong_list_header_randomplay, null);
		randomPlayBtn = randomPlayHeader.findViewById(R.id.randomplay_btn);
		randomPlayBtn.setOnClickListener(this);
		listView.addHeaderView(randomPlayHeader);
		
		
		adapter = new FavSongListAdapater(mContext, listView);
		adapter.setItemFavBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// The clicked heart button's tag is read as the FavSongEntity of its row.
					FavSongEntity song = (FavSongEntity) v.getTag();
					toggleCollection(song);
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// The entity comes from the row view's tag rather than from position, because
					// position also counts the two header rows; a null tag is ignored by
					// playFavSong.
					FavSongEntity song = (FavSongEntity) view.getTag();
					playFavSong(song);
				}
			}
		});
		
		listView.setDivider(getResources().getDrawable(R.drawable.dotline_repeat));
		listView.setDividerHeight(1);
		listView.setHeaderDividersEnabled(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The switch image and the list are refreshed on every start, so changes made on other
		// screens show when the user comes back; the receiver is registered only after this.
		updateCacheSwitch(CacheSwitch.getInstance(mContext).isFavSongSwitcherOn());
		reloadFavSongs();
		BroadcastController.registBroadcastReceiver(mContext, 
				new String[]{
					BroadcastController.EVENT_FAVSONG_LIST_UPDATED,
					BroadcastController.EVENT_CACHE_SONG_FINISHED
				},  favSongReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		 BroadcastController.unregistBroadcastReceiver(mContext, favSongReceiver);
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshList() {
		// With no logged-in user (id 0) there is nothing to fetch, so the pull spinner stops at
		// once; otherwise it keeps spinning until favSongReceiver gets EVENT_FAVSONG_LIST_UPDATED
		// and calls stopRefresh.
		long userId = TTFMUtils.getLoginUserId();
		if (userId == 0) {
			listView.stopRefresh();
		} else {
			FavSongController.updateList(userId, mContext);
		}
	}
	
	private void reloadFavSongs() {
		// An older loader is signalled and then replaced in loadThread below, so its posted
		// results are skipped.
		if (loadThread != null) loadThread.interrupt();
		// Old rows and both placeholder layouts are cleared before loading; the loading dialog
		// stays up until the current loader's first UI post dismisses it.
		adapter.removeAll();
		unloginLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		this.popLoadDialog();
		loadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Captured so the UI runnable can tell whether this loader is still the one stored
				// in loadThread.
				final Thread self = Thread.currentThread();
				currentUserId = TTFMUtils.getLoginUserId();
				final List<FavSongEntity> favSongs = 
						TTFMBaseDB.getFavSongDB(mContext).getFavSongList(currentUserId);
				// Rows are shown first, and the slower per-song download-history lookups run
				// afterwards.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A loader replaced by a newer reload adds nothing.
						if (loadThread != self) return;
						dismissPopDialog();
						adapter.addAll(favSongs);
						adapter.notifyDataSetChanged();
						updateFavSongListVisable();
					}
				});
				if (favSongs == null) return;
				// Each song is looked up in the download history by music id and URL; if a
				// download has finished, the entity from the list passed to the adapter is flagged
				// as downloaded.
				for (FavSongEntity favSong : favSongs) {
					TTFMSongEntity cacheSong = TTFMBaseDB.getDownloadHistoryDB(mContext)
							.findDownloadHistorySmart(favSong.getMusicID(), favSong.getUrl());
					if (cacheSong != null && cacheSong.isDownloadFinish()) {
						favSong.setDownloadFinished(true);
						System.out.println("favSong:" + favSong.getMusicID() + "..." + favSong.getUrl());
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Redraws the rows so the download flags set above show up.
						adapter.notifyDataSetChanged();
					}
				});
				
			}
		});
		loadThread.start();
		
	}
	
	/**
	 * 翻转收藏按钮
	 * @param active
	 */
	private void toggleCollection(FavSongEntity active) {
		// Checks the network and the login first, and only then asks FavSongController to flip the
		// song's collected state; each listener callback does its work through runOnUiThread.
		Context context = mContext;
		// When no network type can be found, an error toast is shown and nothing is sent.
		if (SystemUtil.getNetworkType(context) == "unknown") {
			Toast.makeText(context, R.string.error_error, Toast.LENGTH_SHORT).show();
			return;
		}

		// With no user object, the user is sent to the login screen instead of toggling.
		if (ElvaVikApp.mUser == null) {
			TTFMUtils.gotoLoginScreen(mContext);
			return;
		}
		
		FavSongController.toogleCollection(context, active, new CollectToggleListener() {
			
			@Override
			public void onUncollectSucess(FavSongEntity active) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// After either result, the rows are redrawn and the service is told to
						// refresh its favourite-song cache.
						adapter.notifyDataSetChanged();
						TTFMServiceHelper.updateFavSongCache(mContext);
					}
				});
			}
			
			@Override
			public void onCollectedSucess(FavSongEntity active) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						TTFMServiceHelper.updateFavSongCache(mContext);
					}
				});
			}
			
			@Override
			public void onFail(final int code) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// ErrorUtil turns the failure code into a message; null is passed in place
						// of a toast.
						ErrorUtil.errorMakeText(null, code);
					}
				});
			}
		});
	}
	
	/**
	 * Only updates the view: the switch image and the adapter's cache-state flag. For example,
	 * with the switch off and 3 songs in the favourite channel's cache list, cache state still
	 * shows; with the switch off and 0 songs, it is hidden.
	 */
	private void updateCacheSwitch(boolean isOn) {
		if (isOn) {
			cacheSwitchBtn.setImageResource(R.drawable.btn_setting_on);
		} else {
			cacheSwitchBtn.setImageResource(R.drawable.btn_setting_off);
		}
		
		//如果缓存总开关关闭，而红心歌曲开启缓存下载。那么需要在歌曲后显示下载状态
		adapter.setShowCacheState(isOn || 
				CacheManager.getInstance().getCacheListNum(FavSongChannel.getInstance(mContext).getChannelId()) > 0);
	}
	
	protected void toggleCacheSwitch() {
		// The new state is the opposite of the stored switch value, which is read fresh rather
		// than taken from the image.
		boolean isOn = !CacheSwitch.getInstance(mContext).isFavSongSwitcherOn();
		updateCacheSwitch(isOn);
		setFavSongCache(isOn);
	}
	
	private void setFavSongCache(boolean isOn) {
		if (isOn) {
			TTFMServiceHelper.turnOnFavSongCache(mContext);
		} else {
			TTFMServiceHelper.turnOffFavSongCache(mContext, false);
		}
	}
	
	/**
	 * 收藏频道随机播放
	 */
	protected void randomPlay() {
		NoWifiPlayProcessor.playFavSong(this);
	}
	
	@Override
	public void onClick(View v) {
		// One double-tap guard covers both header buttons; the clicked view is matched by
		// identity.
		if(!FastDoubleClick.isFastDoubleClick()){
			if (v == cacheSwitchBtn) {
				toggleCacheSwitch();
			} else if (v == randomPlayBtn) {
				randomPlay();
			}
		}	
	}
	
	/**
	 * Logged-out state takes precedence over the empty state. For example, a logged-out user with
	 * 5 rows still sees the login layout. The count is the adapter's own, since the headers belong
	 * to the list view.
	 */
	public void updateFavSongListVisable() {
		long userId = TTFMUtils.getLoginUserId();
		int favSize = adapter.getCount();
		if (userId == 0) {
			listView.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else if (favSize <= 0) {
			listView.setVisibility(View.GONE);
			unloginLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			unloginLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public void processLogin() {
		// The fetch finishes later through the broadcast, so the visibility computed next still
		// uses the current rows.
		refreshList();
		updateFavSongListVisable();
	}

	public void processLogout() {
		updateFavSongListVisable();
	}

	
	/**
	 * If the favourite channel is playing and the tapped song has the current song's music id,
	 * playback is toggled; in every other case, the tapped song is played from the favourite
	 * channel.
	 */
	private void playFavSong(FavSongEntity song) {
		if (song == null) return;
		if (TTFMServiceHelper.isPlayingFavSongChannel()) {
			TTFMSongEntity curSong = TTFMServiceHelper.getCurPlaySong();
			if (curSong != null && song.getMusicID() == curSong.getMusicID()) {
				TTFMServiceHelper.toggle();
			} else {
				NoWifiPlayProcessor.playSelectMusicFromFavSongChannel(
						FavSongActivity.this, song);
			}			
		} else {
			NoWifiPlayProcessor.playSelectMusicFromFavSongChannel(
					FavSongActivity.this, song);
		}
	}
	
	
	/**
	 * A list-updated event always stops the pull spinner; only a success extra refreshes the
	 * service cache and reloads the rows. A cache-finished event marks a single song, and a
	 * missing musicId extra gives 0.
	 */
	private BroadcastReceiver favSongReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastController.EVENT_FAVSONG_LIST_UPDATED.equals(action)) {
				listView.stopRefresh();
				if (intent.getBooleanExtra("isSuccess", false)) {
					TTFMServiceHelper.updateFavSongCache(mContext);
					reloadFavSongs();
					return;
				}
			}else if(BroadcastController.EVENT_CACHE_SONG_FINISHED.equals(action)){
				long musicId = intent.getLongExtra("musicId", 0);
				adapter.setCacheFinished(musicId);
			
			}
		};
	};
	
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
		// The back image button closes this screen.
		finish();
	}
	
	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
	}
}
