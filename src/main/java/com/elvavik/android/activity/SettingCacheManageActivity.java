/*
 * Shows the total, system and media cache sizes and lets the user either clear the non-media cache
 * or open a separate screen for cached songs. Sizes come from the AppCacheData singleton.
 * getCachSize shows the stored values at once and also registers a listener that refreshes them
 * after a recount; both paths post updateSizeWhat to messageHandler, which writes the text views.
 * Clearing runs clearAllCache on a worker thread, then posts clearDoneWhat after 500 ms to close
 * the loading dialog and reset the figures. The service helper is initialised in onResume and
 * released in onPause.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.AppCacheData;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.FolderManager;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.CustomDialog;

import java.io.File;

/**
 * <ul>
 * 功能：该类用于管理手机空间
 * </ul>
 */
public class SettingCacheManageActivity extends BaseActivity {

	/**
	 * Passed to startActivityForResult for CacheManagerActivity; onActivityResult matches the
	 * literal 2457, so the two values must stay equal.
	 */
	private final int requestCode = 2457; // 请求码
	
	private TextView allCacheSizeText = null;
	
	private View systemCacheLayout = null;
	private TextView systemCacheSizeText = null;
	
	private View channelCacheLayout = null;
	private TextView channelCacheSizeText = null;
	
	/**
	 * Placeholder shown in all three size views until the first updateSizeWhat message is handled.
	 */
	private String defaultSizeText = "*M";
	
	private final int updateSizeWhat = 0; // 更新缓存大小
	private final int idleWhat = 1; // 其他
	private final int reservedWhat = 2;
	private final int clearDoneWhat = 3; // 清除缓存完成
	
	/**
	 * These three fields are written by getCachSize, by the count listener and by clearAllCache on
	 * a worker thread, and are read in messageHandler.
	 */
	private long totalSize = 0;  // 总缓存数据大小
	private long systemSize = 0; // 系统下载和图片缓存大小
	private long mediaSize = 0;  // 音频下载缓存大小
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_cachemanage_activity);

		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.user_playhistory_btn_empty);
		mRight_tx.setVisibility(View.INVISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish(); // 点击返回事件
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.setting_cache_manage);
		iniView();
		// Must run after iniView, because the message it posts writes into the text views that
		// iniView looks up.
		getCachSize();
		
	}
	
	@Override
	protected void onResume()
	{		
		super.onResume();
		TTFMServiceHelper.Init(getApplicationContext(), null);

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		TTFMServiceHelper.Release(getApplicationContext(), true);
		// The listener is dropped only when the activity is finishing. A pause caused by opening
		// CacheManagerActivity keeps it registered, so the recount started in onActivityResult can
		// still refresh the views.
		if (isFinishing()) {
			AppCacheData.getInstance().setCacheDataCountCompleteListener(null);
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/*初始化缓存信息View*/
	public void iniView(){
		allCacheSizeText = (TextView) findViewById(R.id.setting_all_cache_size);
		allCacheSizeText.setText(defaultSizeText);
		
		systemCacheSizeText = (TextView) findViewById(R.id.setting_system_cache_size);
		systemCacheSizeText.setText(defaultSizeText);
		
		channelCacheSizeText = (TextView) findViewById(R.id.setting_channel_cache_size);
		channelCacheSizeText.setText(defaultSizeText);
		
	    systemCacheLayout = findViewById(R.id.layout_setting_system_cache
	    );
		systemCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a rapid second tap so that only one confirmation dialog opens.
				if(FastDoubleClick.isFastDoubleClick()){
					return;
				}
				final CustomDialog dialog = new CustomDialog(
						SettingCacheManageActivity.this, R.style.customDialog,
						R.layout.layout_customdialog);
				dialog.show();
				TextView title = (TextView) dialog
						.findViewById(R.id.customdialog_context);
				title.setText("是否清除数据缓存？");
				dialog.findViewById(R.id.customdialog_ok).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (FastDoubleClick.isFastDoubleClick()) {
									return;
								}
								dialog.dismiss();
								// The loading dialog is shown before the worker starts, and it is
								// dismissed only when the delayed clearDoneWhat message is
								// handled.
								popLoadDialog();
								new Thread(new Runnable() {
									@Override
									public void run() {
										clearAllCache();
										Message msg = new Message();
										msg.what = clearDoneWhat;
										// The 500 ms delay keeps the loading dialog visible for at
										// least that long, even when deletion finishes quickly.
										messageHandler.sendMessageDelayed(msg,
												500);
									}
								}).start();
							}
						});
				dialog.findViewById(R.id.customdialog_cancle)
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (FastDoubleClick.isFastDoubleClick()) {
									return;
								}
								dialog.dismiss();
							}
						});
			}
		});

		channelCacheLayout = findViewById(R.id.layout_setting_channel_cache);
	    channelCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CacheManagerActivity.class);
				startActivityForResult(intent, requestCode);  //开启管理缓存界面
			}
		});
		
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //删除缓存歌曲页面有数据改变
        switch (requestCode) {
        // Same value as the requestCode field, which this parameter shadows; results for any other
        // code are ignored.
        case 2457:
            //重新统计缓存信息
            AppCacheData.getInstance().count(getApplicationContext());
            break;
        }
    }
	
	/**
	 * <ul>
	 * 功能：获取缓存大小
	 * </ul>
	 */
	public void getCachSize(){
	    //缓存统计完成回调
		AppCacheData.getInstance().setCacheDataCountCompleteListener(new AppCacheData.CacheDataCountCompleteListener() {
			public void onCountCompleted(long totalCacheDataSize, long mediaCacheDataSize) {
				totalSize  = totalCacheDataSize;
                // System size is whatever is not media. For example, a total of 120 MB with 80 MB
                // of media gives a system size of 40 MB.
                systemSize = totalCacheDataSize - mediaCacheDataSize;
                mediaSize  = mediaCacheDataSize;
                
                Message msg = new Message();
                msg.what = updateSizeWhat;
                // Posting to messageHandler moves the text update onto the main thread, whatever
                // thread AppCacheData calls back on.
                messageHandler.sendMessage(msg); 
			}
		});
		
		// Reads the stored sizes right away, so the screen shows the last known figures before any
		// recount finishes.
		totalSize  = AppCacheData.getInstance().getTotalCacheSize();
		systemSize = AppCacheData.getInstance().getSystemCacheSize();
		mediaSize  = AppCacheData.getInstance().getMediaCacheSize();
		
		Message msg = new Message();
        msg.what = updateSizeWhat;
        messageHandler.sendMessage(msg);
	}
    
    /**
     * Created during activity construction without an explicit Looper, so it is bound to the main
     * thread's looper and may touch the views.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case updateSizeWhat:
                allCacheSizeText.setText(TTFMUtils.getCacheSizeFormat(totalSize));
                systemCacheSizeText.setText(TTFMUtils.getCacheSizeFormat(systemSize));
                channelCacheSizeText.setText(TTFMUtils.getCacheSizeFormat(mediaSize));
                break;
            case clearDoneWhat: //清除缓存
                dismissPopDialog();
                // Sets the system size to 0 and does not use the value clearAllCache computed. The
                // total becomes the media size alone; for example, 80 MB of media shows a total of
                // 80 MB.
                systemSize = 0;
                totalSize  = systemSize + mediaSize;
                
                systemCacheSizeText.setText(TTFMUtils.getCacheSizeFormat(systemSize));
                allCacheSizeText.setText(TTFMUtils.getCacheSizeFormat(totalSize));
                showToast(R.string.setting_delete_cache);
                break;
            case idleWhat:
                break;
            case reservedWhat:
                break;
            }
            return true;
        }
    }); 
	
	// 清除数据缓存
	public void clearAllCache() {
		// Starts from the stored system size and subtracts the value returned by each delFolder
		// call and each media-file deletion.
		systemSize = AppCacheData.getInstance().getSystemCacheSize();
		System.out.println("clearAllCache::mSystemCacheSize.." + systemSize);
		systemSize -= FolderManager.delFolder(GlobalEnv.CACHE_IMAGE_FOLDER);
		systemSize -= FolderManager.delFolder(GlobalEnv.LYRIC_FOLDER);
		systemSize -= FolderManager.delFolder(GlobalEnv.ARTIST_FOLDER);
		System.out.println("clearAllCache::mSystemCacheSize.." + systemSize);
		//和正在播放的歌曲一样的mediaId，不刪除
		TTFMSongEntity[] curSongs = { TTFMServiceHelper.getCurPlaySong(),
				TTFMServiceHelper.getLastPlaySong() };
		// Every id returned here is deleted through deleteMediaCacheFile; the current and last
		// played songs are passed in so the helper can take them into account.
		String[] arrayOfString = TTFMUtils.listNotUseMusicIdsInCacheFolder(
				this, CacheManager.getInstance(), curSongs);
		for (String mediaId : arrayOfString) {
			systemSize -= deleteMediaCacheFile(mediaId);
			System.out.println("clearAllCache::mSystemCacheSize.."
					+ systemSize);
		}

		// Runs after all deletions, so the cache manager checks its list against what is left on
		// disk.
		CacheManager.getInstance().checkCacheListValidity(
				getApplicationContext());
		FolderManager.initSystemFolder(ElvaVikApp.mElvaVikApp);
	}
	
    private long deleteMediaCacheFile(String mediaId) {
        // The path is plain concatenation, so CACHE_MEDIA_FOLDER must already end with a
        // separator.
        File file = new File(GlobalEnv.CACHE_MEDIA_FOLDER + mediaId);
        long size = 0L;
        boolean deleted = false;
        if (file.exists()) {
            size = file.length();
            if (file.delete()) {
                deleted = true;
                System.out.println("delete..." + file.getAbsolutePath());
            }
        }
        // The download-history row is removed even when the file was missing or could not be
        // deleted.
        TTFMBaseDB.getDownloadHistoryDB(mContext).deleteHistoryByKey(mediaId);
        // For example, a 3 MB file that fails to delete returns 0, so the caller's running size is
        // not reduced.
        return deleted ? size : 0L; //删除缓存文件成功才返回删除缓存文件大小
    }
	
}
