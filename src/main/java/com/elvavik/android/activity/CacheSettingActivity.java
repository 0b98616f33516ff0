/*
 * Lets the user choose how many minutes of a channel's songs to cache, then start, pause or clear
 * that cache and watch its progress. The channel comes from the "channel" intent extra. The chosen
 * duration is kept per channel in CacheSwitch, in milliseconds from 15 to 60 minutes, and saved
 * through CacheSwitchDB. A CacheManager listener is added in onResume and removed in onPause; it
 * posts its work through mHandler to updateStateButtons and refreshProgress. updateStateButtons
 * derives one of the four STATE_ values from the channel's switch and cache list, and the right
 * button acts on that state.
 */
package com.elvavik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.AppSettingPreference;
import com.elvavik.android.db.CacheSwitchDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NextSongGetResult;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.AnimationUtils;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.CircularSeekBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 缓存周期设置
 */
public class CacheSettingActivity extends BaseActivity implements View.OnClickListener {
	/** 没有下载过，处于未启动或者准备下载的状态 */
	public static final int STATE_IDLE = 1;

	/** 下载中，显示进度 */
	public static final int STATE_STARTED = 2;

	/** 被暂停 */
	public static final int STATE_PAUSED = 3;

	/** 下载完成 */
	public static final int STATE_FINISHED = 4;

	public static final int PROGRESS_MAX = 3600000;// 一小时

	public static final int PROGRESS_MIN = 900000; // 15分钟

	/**
	 * Milliseconds: 45 × 60 × 1000 = 2,700,000; the sixty-minute value equals PROGRESS_MAX.
	 */
	public static final int PROGRESS_FORTYFIVE_MINS = 45 * 60 * 1000;

	public static final int PROGRESS_SIXTY_MINS = 60 * 60 * 1000;

	public static final int PROGRESS_THIRTY_MINS = 30 * 60 * 1000;

	/**
	 * Channel being configured; the clear and list start/finish events are ignored unless their
	 * channel id matches this.
	 */
	private int channelId;

	private Context context;

	private ChannelEntity channel;

	private View frontView;

	private View backView;

	private ImageView helpButton;

	private ImageView closeButton;

	private CircularSeekBar durationSeekBar;

	private TextView durationText;

	private TextView thirtyMinButton;

	private TextView fortyFiveMinButton;

	private TextView sixtyMinButton;

	private TextView leftButton;

	private FrameLayout rightButton;

	private TextView workText;

	private TextView idleText;

	private TextView helpText;

	private CacheManager cacheManager;

	/**
	 * Null when the channel's cache switch is off or the manager holds no list for it. Each
	 * updateStateButtons call reassigns it, and refreshProgress does nothing while it is null.
	 */
	private ICacheList cacheList;

	private View helpLayout;

	private ImageView closeHelpButton;

	/**
	 * Holds one of the STATE_ constants; updateStateButtons recomputes it, and the right button
	 * and handleActionClick branch on it.
	 */
	private int state;

	private ProgressBar progressBar;

	private TextView sizeGuessText;

	/**
	 * Last formatted download percentage; it is written onto the right button only while state is
	 * STATE_STARTED.
	 */
	private String progressText = "0%";

	/** 下载状态监听器 */
	private CacheManager.CacheStateListener cacheStateListener = new CacheManager.CacheStateListener() {
		// Size-limit events are ignored, so they change neither buttons nor progress.
		@Override
		public void onOutOfMaxSize(TTFMSongEntity music, long size) {
		}

		@Override
		public void onExceptionThrows(TTFMSongEntity music, Exception e) {
			// Error events from any channel re-evaluate the buttons through mHandler.
			refreshStateOnUiThread();
		}

		@Override
		public void onConnnectError(TTFMSongEntity music, int responseCode) {
			refreshStateOnUiThread();
		}

		@Override
		public void onCaching(final TTFMSongEntity music, long cachedSize, long downloadedTime) {
			if (channelId == CacheSettingActivity.this.channelId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshProgress();
					}
				});
			}
		}

		@Override
		public void onCacheFinish(TTFMSongEntity music, File cacheFile) {
			if (channelId == CacheSettingActivity.this.channelId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshProgress();
					}
				});
				
				// This call posts its own runnable after the progress one, so progress refreshes
				// before the buttons.
				refreshStateOnUiThread();
			}
		}

		@Override
		public void onCacheClear(int cacheChannelId, List<CacheItem> cacheItems) {
			// A clear refreshes only progress; the button state is left to other events.
			if (cacheChannelId == channelId) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshProgress();
					}
				});				
			}
		}

		@Override
		public void onCacheListStart(int cacheChannelId) {
			if (cacheChannelId == channelId) {
				refreshStateOnUiThread();
			}
		}

		@Override
		public void onCacheListFinish(int cacheChannelId) {
			if (cacheChannelId == channelId) {
				refreshStateOnUiThread();
			}
		}

		@Override
		public void onCacheStoped() {
			refreshStateOnUiThread();
		}
	};

	private CircularSeekBar.OnCircularSeekBarChangeListener seekBarListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
		// After a drag the manager is told the duration changed. Caching is restarted only when a
		// list exists and is not paused, so an absent or paused download stays as it is.
		public void onStopTrackingTouch(CircularSeekBar seekBar) {
			//如果拖动进度条 - 更新下载队列
			System.out.println("CacheSetting::onStopTrackingTouch..." + seekBar.getProgress());
			cacheManager.notifyCacheListChanged(channelId);
			
			//下载中的
			if (cacheList == null || cacheList.isPause()) {
				return;
			}			
			
			confirmAndStartCache();
		}

		public void onStartTrackingTouch(CircularSeekBar seekBar) {
			// Touching the bar raises its floor to 15 minutes; clearCacheDuration lowers it back
			// to 0.
			seekBar.setMin(PROGRESS_MIN);
		}

		public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Example: a drag to 600,000 ms (10 minutes) is clamped to 900,000 ms before it is
				// saved or shown.
				if (progress < PROGRESS_MIN) {
					progress = PROGRESS_MIN;
				}
				
				// The value is saved immediately only while the channel's cache switch is on;
				// otherwise saveCacheDuration stores it later.
				if (CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelId)) {
					CacheSwitch.getInstance(context).setChannelCacheDuration(channelId, progress);
					CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
				}
			}
			// Runs for user and code changes alike, updating the label, size estimate and
			// progress.
			setCacheDuration(progress);
			System.out.println("CacheSetting::onProgressChanged..." + fromUser);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cache_setting);

		context = this;
		cacheManager = CacheManager.getInstance();

		Intent intent = getIntent();
		// A missing extra falls back to an empty ChannelEntity, so the screen still opens and
		// channelId comes from that default object.
		channel = (ChannelEntity) intent.getSerializableExtra("channel");
		if (channel == null) {
			channel = new ChannelEntity();
		}
		channelId = channel.getChannelId();

		initViews();
	}

	/**
	 * Must run after setContentView; it binds views, loads the saved duration into the bar and
	 * fills the help panel.
	 */
	private void initViews() {
		frontView = findViewById(R.id.frontView);
		backView = findViewById(R.id.backView);
		helpButton = (ImageView) findViewById(R.id.cacheHelpBtn);
		closeButton = (ImageView) findViewById(R.id.closeDialogBtn);
		durationSeekBar = (CircularSeekBar) findViewById(R.id.cacheDurationSeekbar);
		durationText = (TextView) findViewById(R.id.cacheDurationTxt);
		thirtyMinButton = (TextView) findViewById(R.id.thirtyMinBtn);
		fortyFiveMinButton = (TextView) findViewById(R.id.fortyFivMinBtn);
		sixtyMinButton = (TextView) findViewById(R.id.sixtyMinBtn);
		leftButton = (TextView) findViewById(R.id.leftBtn);
		rightButton = (FrameLayout) findViewById(R.id.rightBtn);
		workText = (TextView) rightButton.findViewById(R.id.rightBtnWork);
		idleText = (TextView) rightButton.findViewById(R.id.rightBtnIdle);
		progressBar = (ProgressBar) findViewById(R.id.cache_progress);
		sizeGuessText = (TextView) findViewById(R.id.cacheSizeGuessTxt);

		helpButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		durationSeekBar.setOnSeekBarChangeListener(seekBarListener);
		thirtyMinButton.setOnClickListener(this);
		fortyFiveMinButton.setOnClickListener(this);
		sixtyMinButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// 设置时间条最大值
		durationSeekBar.setMax(PROGRESS_MAX);

		// 进度条最大值也是一小时
		progressBar.setMax(PROGRESS_MAX);

		// The stored duration is cast to int; both bars share PROGRESS_MAX (3,600,000 ms) as their
		// maximum here.
		long progress = CacheSwitch.getInstance(context).getChannelCacheDuration(channelId);
		durationSeekBar.setProgress((int) progress);
		
		String min = "" + DateUtil.changeMillisecondToMinute(durationSeekBar.getProgress());
		// At exactly 3,600,000 ms the label is set to "60" instead of using the conversion's
		// result.
		if(progress==PROGRESS_MAX){
			min = "60";
		}
		
		durationText.setText(min);

		helpLayout = findViewById(R.id.cacheSettingHelpLayout);
		helpText = (TextView) findViewById(R.id.cacheSettingHelpTxt);
		closeHelpButton = (ImageView) findViewById(R.id.closeHelpBtn);
		closeHelpButton.setOnClickListener(this);

		showHelp();
	}

	/**
	 * Reads one asset file into a buffer sized by available() and decodes it as UTF-8; an
	 * IOException from open or read goes to the caller.
	 */
	private String loadAssetText(String fileName) throws IOException {
		InputStream is = getResources().getAssets().open(fileName);
		int size = is.available();

		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();
		return new String(buffer, "UTF-8");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The listener is registered only while the screen is in the foreground. State and progress
	 * are therefore recomputed here, because events that came while paused were not received.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 注册监听器
		cacheManager.addCacheStateListener(cacheStateListener);

		// 更新按钮状态
		updateStateButtons();
		
		// 刷新当前进度
		refreshProgress();		
	}

	@Override
	public void onPause() {
		super.onPause();
		cacheManager.removeCacheStateListener(cacheStateListener);
	}

	/**
	 * Clamps cached time to the chosen duration and shows it on both bars and the button. Example:
	 * with the bar at 1,800,000 ms and 2,400,000 ms cached, progress becomes 1,800,000 against a
	 * max of 1,800,000, so the bar is full.
	 */
	private void refreshProgress() {
		if (cacheList == null) return;
		
		int max = durationSeekBar.getProgress();
		int progress = (int) TTFMUtils.countCacheDownloadProgress(cacheList.getChannelId());
		
		progress = Math.min(max, progress); //只统计设置范围内的下载进度
		
		durationSeekBar.setSecondProgress(progress);
		// The progress bar's max follows the chosen duration and replaces the PROGRESS_MAX set in
		// initViews.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
		progressText = TTFMUtils.formatCacheProgress(progress, max);
		
		if (STATE_STARTED == state) {
			workText.setText(progressText);
		}		
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			closeDialog();			
		} else if (v == helpButton) {
			AnimationUtils.animateFlipViewL2R(frontView, backView);
		} else if (v == closeHelpButton) {
			AnimationUtils.animateFlipViewR2L(backView, frontView);
		} else if (v == leftButton) {
			ChannelEntity curChannel = TTFMServiceHelper.getCurChannel();
			// -1 is passed when nothing is playing.
			int whoPlayingChannelId = curChannel != null ? curChannel.getChannelId() : -1;
			
			// Clearing deletes this channel's cache, saves the manager's list, resets the duration
			// to 0 and recomputes the buttons.
			cacheManager.deleteCache(context, channelId, whoPlayingChannelId, true);
			CacheManager.getInstance().saveCacheList(this);
			clearCacheDuration();
			updateStateButtons();
		} else if (v == rightButton) {
			// Once caching is finished, the right button only closes the screen.
			if (state==STATE_FINISHED) {
				closeDialog();
			} else {
				handleActionClick();	
			}		
		}
	}

	/**
	 * The minimum is lowered first so the bar can show 0; then 0 is stored for the channel and
	 * persisted.
	 */
	private void clearCacheDuration() {
		durationSeekBar.setMin(0);
		setCacheDuration(0);
		
		CacheSwitch.getInstance(context).setChannelCacheDuration(channelId, 0L);
		CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
	}

	/**
	 * Brings the bar, minute label, size estimate and progress in line with a duration in
	 * milliseconds. The secondary progress is capped at that duration.
	 */
	private void setCacheDuration(int duration) {
		System.out.println("CacheSetting::setCacheDurationTo..." + duration);
		
		durationSeekBar.setProgress(duration);
		if (cacheList != null)
			durationSeekBar.setSecondProgress(Math.min(duration,(int) cacheList.getCurCacheTime()));
		
		String min = "" + DateUtil.changeMillisecondToMinute(durationSeekBar.getProgress());
		if(duration==PROGRESS_MAX){
			min = "60";
		}
		durationText.setText(min);		

		// 更新预计使用流量的数值
		long needSize = TTFMUtils.estimateCacheSizeByTime(context, duration);
		sizeGuessText.setText(getString(R.string.format_cachesize_estimate,
				TTFMUtils.formatCacheSize(needSize)));
		
		refreshProgress();
	}

	private void handleActionClick() {
		String netType = SystemUtil.getNetworkType(context);

		// Idle and paused share one start path. Without a network an error toast is shown. With
		// Wi-Fi, or with the no-Wi-Fi preference allowed, caching starts; otherwise the duration
		// is saved and a Wi-Fi-only tip is shown. Started pauses, and finished is handled in
		// onClick.
		switch (state) {
		case STATE_IDLE:
		case STATE_PAUSED:
			if (netType == "unknown") {
				TTFMUtils.showShortToast(getApplicationContext(), getString(R.string.title_cachesetting_network_error));
				return;
			} else { //wifi or alive or only wifi
				if (netType == "wifi" || AppSettingPreference.isAllowCacheInNoWifi()) {
					// 已经接连Wifi，直接启动下载（Wifi状态）
					confirmAndStartCache();
				} else {
					// 没有开通Wifi或者只接受Wifi下载
					showWifiOnlyTip();
				}
			}
			break;
		case STATE_STARTED:
			pauseCache();
			break;
		}
		
		// The early return on a network error skips this refresh.
		updateStateButtons();
	}

	/**
	 * The duration is saved before startCache runs, and the buttons are updated both before and
	 * after the start.
	 */
	private void confirmAndStartCache() {
		saveCacheDuration();
		updateStateButtons();
		
		startCache();
	}

	/**
	 * The duration is saved even though no download starts here.
	 */
	private void showWifiOnlyTip() {
		saveCacheDuration();
		updateStateButtons();
		
		TTFMUtils.showShortToast(mContext, getString(R.string.tips_only_enable_in_wifi));
	}

	private void saveCacheDuration() {
		// A duration below 15 minutes, such as 0 after a clear, is raised to 900,000 ms through
		// setCacheDuration before it is stored.
		if (durationSeekBar.getProgress() < PROGRESS_MIN) {
			setCacheDuration(PROGRESS_MIN);
		}

		CacheSwitch.getInstance(context).setChannelCacheDuration(channelId, durationSeekBar.getProgress());
		CacheSwitchDB.save(context, CacheSwitch.getInstance(context));
	}

	private void pauseCache() {
		cacheManager.pauseCache(context, channelId);
	}

	private void startCache() {
		// A list is created only when none is held; later starts reuse the one updateStateButtons
		// fetched.
		if (cacheList == null) {
			cacheList = CacheManager.getInstance().setCacheList(context, channel, new NextSongGetResult());
		}
		
		cacheManager.startCache(context, channelId, true); //通知开始查缓存列表
		updateStateButtons();
	}

	private void closeDialog() {
		finish();
	}

	private void refreshStateOnUiThread() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateStateButtons();
			}
		});
	}

	/**
	 * Switch off or no list gives idle; a list that is finished and not yet used gives finished; a
	 * paused list gives paused; anything else gives started. Finished is tested before paused, so
	 * a list that is finished and paused shows finished.
	 */
	private void updateStateButtons() {
		if (!CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelId)) {
			cacheList = null; //无缓存队列
			state = STATE_IDLE;
		} else {
			cacheList = cacheManager.getCacheListById(channelId);
			
			if (cacheList == null) { //有开关，无缓存队列 - 请耐心等待
				state = STATE_IDLE;
			} else if (!cacheList.hasUsed() && cacheList.isFinished()) { //用完了 - 明天请早
				state = STATE_FINISHED;
			} else if (cacheList.isPause()) { //有队列没下载 - 继续下载
				state = STATE_PAUSED;
			} else { //有队列，在下载中			
				state = STATE_STARTED; //下载中
			}		
		}

		switch (state) {
		case STATE_STARTED:
			idleText.setVisibility(View.GONE);
			workText.setVisibility(View.VISIBLE);
			if (progressText != null) {
				workText.setText(progressText);
			}
			break;
		case STATE_PAUSED:
			idleText.setVisibility(View.GONE);
			workText.setVisibility(View.VISIBLE);
			workText.setText(R.string.cache_continue);
			break;
		case STATE_IDLE:
			workText.setVisibility(View.GONE);
			idleText.setVisibility(View.VISIBLE);
			idleText.setText(R.string.cache_start);
			break;
		case STATE_FINISHED:
			workText.setVisibility(View.GONE);
			idleText.setVisibility(View.VISIBLE);
			idleText.setText(R.string.cache_done);
			break;
		}
	}

	@SuppressWarnings("unused")
	private void toggleHelp() {
		boolean hide = helpLayout.getVisibility() == View.VISIBLE;
		hide = !hide;

		if (hide) {
			String helpContent = null;
			try {
				helpContent = loadAssetText("about/cache_setting.html");
			} catch (IOException e) {
				e.printStackTrace();
			}

			helpText.setText(Html.fromHtml(helpContent));
			helpLayout.setVisibility(View.VISIBLE);
		} else {
			helpText.setText(null);
			helpLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Called once from initViews, so the back side already holds the help page before the first
	 * flip.
	 */
	private void showHelp() {
		String helpContent = null;
		try {
			helpContent = loadAssetText("about/cache_setting.html");
		} catch (IOException e) {
			e.printStackTrace();
		}

		helpText.setText(Html.fromHtml(helpContent));
		helpLayout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unused")
	private void showNonWifiAlert(TTFMUtils.AlertStateListener listener) {
		TTFMUtils.alertUserForContinue(this,
				"\u975eWIFI\u7f51\u7edc\uff0c\u662f\u5426\u4ecd\u5f00\u542f\u79bb\u7ebf\u7f13\u5b58\uff1f", listener);
	}
}
