/*
 * Shows the locally stored play history as a list, lets the user play a row, clear the whole
 * history, or toggle a row's favorite state. Each time the activity starts, loadHistory reads the
 * history on a new thread and marks each song's collected flag from the favorites table. It then
 * hands the rows to the adapter on the UI thread, but only if that thread is still the current
 * loadThread. Row views carry their TTFMSongEntity as the view tag, and both the row tap and the
 * collection-button handler read the song from it.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.adapter.PlayHistoryListAdapater;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.controller.FavSongController.CollectToggleListener;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.utils.TTFMUtils.AlertStateListener;

public class PlayHistoryActivity extends BaseActivity implements OnClickListener{
	private PlayHistoryListAdapater adapter;
	private ListView listView;
	/**
	 * The most recently started load; UI callbacks compare their own thread against it to drop
	 * results from a superseded load, and onDestroy sets it to null.
	 */
	private Thread loadThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playhistory);
		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.user_playhistory_btn_empty);
		// The right-hand text button clears the history only after the user confirms the dialog;
		// FastDoubleClick keeps a quick second tap from opening a second dialog.
		mRight_tx.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					TTFMUtils.alertUserForContinue((Activity)mContext, mContext.getString(R.string.alert_playhistory_clean_request), new AlertStateListener(){
						@Override
						public void onCancel() {
						}
						@Override
						public void onSubmit() {
							clearHistory();
						}
					});
				}
			}
		});
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.user_playhistory);
		initListView();
	}
	private void initListView(){
		listView = (ListView)findViewById(R.id.list);
		adapter = new PlayHistoryListAdapater(this,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NoWifiPlayProcessor.playSelectMusicFromHistoryChannel((Activity)mContext, (TTFMSongEntity)view.getTag());
			}});
	}
	@Override
	public void onStart(){
		super.onStart();
		// Loading in onStart rather than onCreate means the list is re-read every time the screen
		// comes back to the front.
		loadHistory();
	}
	private void loadHistory(){
		// Interrupting only signals the old thread; its database reads can still finish, so the
		// identity check on the UI thread is what keeps its rows out.
		if(loadThread != null){
			loadThread.interrupt();
		}
		// The list is emptied and the load dialog shown before the thread starts, so stale rows
		// never sit beside new ones.
		adapter.removeAll();
		popLoadDialog();
		loadThread = new Thread(new Runnable(){

			@Override
			public void run() {
				long uid = TTFMUtils.getLoginUserId();
				final Thread self = Thread.currentThread();
				final TTFMSongEntity[] ls = TTFMBaseDB.getPlayHistoryDB(mContext).getPlayHistory();
				// The collected flags are set before the rows are handed to the adapter.
				for(TTFMSongEntity song:ls){
					// With a user id of 0 the favorites lookup is skipped, and each song keeps the
					// collected value read from the history table.
					if(uid != 0)
						song.setCollected(TTFMBaseDB.getFavSongDB(mContext).isExist(uid,song.getMusicID()));
				}
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Example: onStart runs load A, then quickly load B; when A's callback
						// arrives loadThread is B, so A returns without adding rows or closing B's
						// dialog. After onDestroy, loadThread is null and every pending callback
						// returns here.
						if(self != loadThread){
							return;
						}
						for(TTFMSongEntity song:ls){
							adapter.addItem(song);
						}
						dismissPopDialog();
						adapter.notifyDataSetChanged();
						
						// The empty placeholder and the clear button are switched from the final
						// row count.
						if(adapter.getCount() > 0){
							findViewById(android.R.id.empty).setVisibility(View.GONE);
							mRight_tx.setVisibility(View.VISIBLE);
						}else{
							findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
							mRight_tx.setVisibility(View.INVISIBLE);
						}
					}
					
				});
				if(ls != null){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
				}				
			}
		});
		loadThread.start();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(loadThread != null){
			loadThread.interrupt();
			loadThread = null;
		}
	}
	private void clearHistory(){
		// Runs on the UI thread from the confirm callback: it wipes the table, broadcasts the
		// change, then re-reads the history so the list shows whatever the table still returns;
		// the clear button is hidden whatever the count.
		TTFMBaseDB.getPlayHistoryDB(this).cleanPlayHistory();
		sendBroadcast(new Intent("com.ttfm.android.playhistory_empty"));
		adapter.removeAll();
		final TTFMSongEntity[] ls = TTFMBaseDB.getPlayHistoryDB(this).getPlayHistory();
		for(TTFMSongEntity song:ls){
			adapter.addItem(song);
		}	
		adapter.notifyDataSetChanged();
		
		if(adapter.getCount() > 0){
			findViewById(android.R.id.empty).setVisibility(View.GONE);
		}else{
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}
		mRight_tx.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(R.id.collectionBtn == v.getId()){
			// Network is checked before login, so with no network the error toast shows even when
			// nobody is signed in.
			if(SystemUtil.getNetworkType(mContext) == "unknown"){
				Toast.makeText(mContext, R.string.error_error, Toast.LENGTH_SHORT).show();
			}else if(ElvaVikApp.mUser == null){
				TTFMUtils.gotoLoginScreen(mContext);
			}else {
				toggleFavorite((TTFMSongEntity)v.getTag());
			}
		}
	}
	/**
	 * The callbacks post their UI work through runOnUiThread, so they work from whatever thread
	 * calls them back. The song is the same object the adapter holds, so flipping its flag and
	 * notifying redraws that row.
	 */
	private void toggleFavorite(final TTFMSongEntity song){
		FavSongController.toggleCollection(mContext, song, new CollectToggleListener(){
			@Override
			public void onCollectedSucess(FavSongEntity entity) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						song.setCollected(true);
						adapter.notifyDataSetChanged();
					}
				});
				// The favorites cache is refreshed after each successful collect or uncollect, but
				// not after a failure.
				TTFMServiceHelper.updateFavSongCache(mContext);
			}
	
			@Override
			public void onUncollectSucess(FavSongEntity entity) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						song.setCollected(false);
						adapter.notifyDataSetChanged();
					}
				});	
				TTFMServiceHelper.updateFavSongCache(mContext);
			}
	
			@Override
			public void onFail(final int errorCode) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ErrorUtil.errorMakeText(null, errorCode);
					}
				});
			}
			
		});
	}
}
