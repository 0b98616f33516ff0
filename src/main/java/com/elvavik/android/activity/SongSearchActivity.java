/*
 * Lets the user search songs by keyword, page through the results, and preview or pick one. Typing
 * shows a suggestion list. A search from the button or from a suggestion cancels any running
 * SearchTask, clears the adapter and fetches page 0. Pulling down refetches page 0 and pulling up
 * appends the next page. Previews play through TTFMServiceHelper's fake player, and a listener
 * registered in onStart plus a polling Timer refresh the previewed row's button and circular
 * progress. Choosing a song returns it to the caller as the activity result.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvavik.android.R;
import com.elvavik.android.adapter.SongSearchListAdapter;
import com.elvavik.android.adapter.SuggestListAdapter;
import com.elvavik.android.entity.SongSearchResult;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.http.HttpSongSearch;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.view.CircularSeekBar;
import com.elvavik.android.view.PullToRefreshView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class SongSearchActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	private EditText inputText;
	private TextView searchButton;
	private ListView resultList;
	private SongSearchListAdapter searchAdapter;
	private ListView suggestList;
	private SuggestListAdapter suggestAdapter;
	private PullToRefreshView refreshView;
	private Activity activity;
	/**
	 * Last searched term; both pull refreshes reuse it.
	 */
	private String keyword;
	/**
	 * Zero-based index of the last page appended; allPage is the total page count reported by the
	 * server and stops footer loads.
	 */
	private int page;
	private int allPage;
	private boolean loading;
	private SearchTask searchTask;
	/**
	 * Song whose preview this screen started; updatePlayState only redraws this song's row.
	 */
	private TTPodSongEntity playingSong;

	/**
	 * Any edit, including the setText from a suggestion click, hides the results and refilters the
	 * suggestions on the full current text.
	 */
	private TextWatcher searchTextWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			showSuggestList();
			suggestAdapter.upadte(s.toString());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songsearch);
		activity = this;
		initViews();
	}

	private void initViews(){
		inputText = (EditText)findViewById(R.id.inputTxt);
		inputText.addTextChangedListener(searchTextWatcher);
		// Any focus change hides the keyboard, and the cursor shows only while the field has
		// focus.
		inputText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				SystemUtil.hideSoftKeyboard(activity);//隐藏软键盘
				inputText.setCursorVisible(hasFocus);
			}
			
		});
		searchButton = (TextView)findViewById(R.id.searchBtn);
		// Made focusable in touch mode so requestFocusView can pull focus off the input, which
		// fires the focus listener above and hides the keyboard.
		searchButton.setFocusable(true);
		searchButton.setFocusableInTouchMode(true);
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestFocusView(v);
				search(inputText.getEditableText().toString().trim());
			}
		});
		suggestList = (ListView)findViewById(R.id.suggestList);
		suggestAdapter = new SuggestListAdapter(this);
		suggestList.setAdapter(suggestAdapter);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The suggestion text comes from the row view's tag. Setting it fires the watcher,
				// so suggestions show again until results arrive and showResultList hides them.
				String keyword = (String)view.getTag();
				inputText.setText(keyword);
				search(keyword);
			}
		});
		resultList = (ListView)findViewById(android.R.id.list);
		searchAdapter = new SongSearchListAdapter(this);
		resultList.setAdapter(searchAdapter);
		// Made focusable so showResultList can move focus here, away from the input.
		resultList.setFocusable(true);
		resultList.setFocusableInTouchMode(true);
		resultList.setEmptyView(findViewById(android.R.id.empty));
		refreshView = (PullToRefreshView)findViewById(R.id.pullrefreshview);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}


	@Override
	public void onStart(){
		super.onStart();
		// Registers as the fake player's listener and draws the current state at once, starting
		// the poll only when a preview is already playing.
		TTFMServiceHelper.setFakePlayerStateListener(fakePlayerListener);
		updatePlayState(false, TTFMServiceHelper.isFakePlaying());
		if(TTFMServiceHelper.isFakePlaying()){
			startTime();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
	}


	@Override
	public void onStop() {
		super.onStop();
		stopTime();
		// Clears the listener only if it is still this one, so a listener another screen
		// registered since then is kept.
		if(TTFMServiceHelper.getFakePlayerStateListener() == fakePlayerListener){
			TTFMServiceHelper.setFakePlayerStateListener(null);
		}
	}

	/**
	 * Always stops polling, but stops the player only when it is playing a search preview, leaving
	 * other fake playback running.
	 */
	private void stopPreview(){
		stopTime();
		TTFMService.FAKE_PLAY_TYPE playtype = TTFMServiceHelper.getFakePlayType();
		if(TTFMService.FAKE_PLAY_TYPE.SEARCH_TRYSOUND == playtype){
			TTFMServiceHelper.stopFake(activity);
		}
	}

	/**
	 * Starts a fresh search: page resets to 0 and the list is cleared before the request, so rows
	 * from the previous keyword never mix in.
	 */
	private void search(String str) {
		stopPreview();
		keyword = str;
		page = 0;
		// A cancelled AsyncTask does not run onPostExecute, so its listener never fires and a slow
		// earlier request cannot add stale rows.
		if(searchTask != null){
			searchTask.cancel(true);
		}
		searchAdapter.removeAll();
		searchAdapter.notifyDataSetChanged();
		searchTask = new SearchTask(keyword, new OnAsyncTaskStateListener(){
			@Override
			public void onResult(Object result, boolean canceled) {
				dismissPopDialog();
				if(result != null){
					SongSearchResult ssr = (SongSearchResult)result;
					// Code 1 counts as success. Any other code leaves the list empty and hidden so
					// the empty view shows. A null result only dismisses the dialog.
					if(ssr.getCode() == 1){
						allPage = ssr.getAllPage();
						for(TTPodSongEntity song : ssr.getData()){
							searchAdapter.addItem(song);
						}
					}
					resultList.setVisibility(searchAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
					searchAdapter.notifyDataSetChanged();
					showResultList();
				}
			}});
		searchTask.execute(0);
		popLoadDialog();
	}

    public byte[] read(InputStream inStream) throws IOException {
		int length = inStream.available();
		// 创建字节数组
		byte[] buffer = new byte[length];
		int offset = 0;
		while (offset < length) {
			offset += inStream.read(buffer, offset, length - offset);
		}
		// 关闭输入流
		inStream.close();
		// 返回字节数组
		return buffer;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(searchTask != null){
			searchTask.cancel(true);
		}
		searchTask = new SearchTask(keyword, new OnAsyncTaskStateListener(){
			@Override
			public void onResult(Object result, boolean canceled) {
				refreshView.onHeaderRefreshComplete();
				if(result != null){
					SongSearchResult ssr = (SongSearchResult)result;
					searchAdapter.removeAll();
					if(ssr.getCode() == 1){
						allPage = ssr.getAllPage();
						for(TTPodSongEntity song : ssr.getData()){
							searchAdapter.addItem(song);
						}
					}
					searchAdapter.notifyDataSetChanged();
				}
			}});
		searchTask.execute(0);
		page = 0;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(searchTask != null){
			searchTask.cancel(true);
		}
		if(allPage > 0 && page + 1 < allPage){
			searchTask = new SearchTask(keyword, new OnAsyncTaskStateListener(){
				@Override
				public void onResult(Object result, boolean canceled) {
					refreshView.onFooterRefreshComplete();
					if(result != null){
						SongSearchResult ssr = (SongSearchResult)result;
						if(ssr.getCode() == 1){
							// page advances only on success, so a failed load requests the same
							// page again on the next pull.
							page++;
							for(TTPodSongEntity song : ssr.getData()){
								searchAdapter.addItem(song);
							}
						}
						searchAdapter.notifyDataSetChanged();
					}
				}});
			searchTask.execute(page + 1);
		}else{
			refreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Fetches one page for a fixed keyword off the UI thread and hands the parsed result to the
	 * listener on the UI thread; the page index is the first execute argument.
	 */
	private class SearchTask extends AsyncTask<Integer, Void, SongSearchResult>{

		public static final int PAGE_SIZE = 20;

		private String keyword;
        private OnAsyncTaskStateListener listener;

		public SearchTask(String keyword, OnAsyncTaskStateListener listener){
			this.keyword = keyword;
            this.listener = listener;
        }

		/**
		 * Decodes the response as UTF-8 and parses it with Gson. Any failure in the request,
		 * decoding or parsing is printed and yields null, which each listener here treats as no
		 * change.
		 */
		protected SongSearchResult doSearch(Integer... params){
			int page = params[0];
			SongSearchResult entity = null;
			try {
				byte[] json = HttpSongSearch.getInstance().search(keyword, page, PAGE_SIZE);
				Gson gson = new Gson();
				String resultJson = null;
				try {
					resultJson = new String(json, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(resultJson != null){
					entity = gson.fromJson(resultJson, SongSearchResult.class);
					System.out.println(entity.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entity;
		}

        @Override
        protected SongSearchResult doInBackground(Integer... params) {
            return doSearch(params);
        }

		protected void deliverResult(SongSearchResult result){
			if(listener != null){
				listener.onResult(result, this.isCancelled());
			}
		};

		@Override
		protected void onPostExecute(SongSearchResult result) {
			deliverResult(result);
		}

	}

	/**
	 * Suggestions and results share the screen, and only one of them is visible at a time.
	 */
	private void showSuggestList(){
		refreshView.setVisibility(View.GONE);
		suggestList.setVisibility(View.VISIBLE);
	}

	private void showResultList(){
		suggestList.setVisibility(View.GONE);
		// Moving focus to the list takes it off the input, which hides the keyboard.
		requestFocusView(resultList);
		refreshView.setVisibility(View.VISIBLE);
	}

	/**
	 * Row button handler: returns the tagged song to the caller under the key add_song with
	 * RESULT_OK and closes the screen.
	 */
	public void addSong(View v){
		TTPodSongEntity song = (TTPodSongEntity)v.getTag();
		Intent i = new Intent("AddSong");
		Bundle b = new Bundle();
		b.putSerializable("add_song", song);
		i.putExtras(b);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Tapping the song that is already previewing stops it. Any other song stops the current
	 * preview and starts this song's URL as a search preview.
	 */
	public void toggleSong(View v){
		TTPodSongEntity song = (TTPodSongEntity)v.getTag(R.id.ttsong_obj);
		String fakePlayPath = TTFMServiceHelper.getFakePlayPath();
		String url = song.getSongUrl().url;
		if(fakePlayPath != null && fakePlayPath.equals(url)){
			stopPreview();
			return;
		}else{
			stopPreview();
			// Runs while playingSong still names the earlier song, so any icon reset lands on that
			// song's row, not the new one.
			updatePlayState(false, false);
			playingSong = song;
			TTFMServiceHelper.playSearchTrySound(activity, url);
		}
	}

	private void requestFocusView(View view){
		
		// Clears the current focus first so the target's requestFocus actually moves focus and
		// fires the old view's focus listener.
		View focus = this.getCurrentFocus();
		if(focus != null){
			focus.clearFocus();
		}
		view.requestFocus();
	}

	/**
	 * Polls every 800 ms after a 100 ms delay, calling stopTime first so at most one timer runs.
	 * The timer thread only checks the state and posts redraws to the UI thread.
	 */
	public void startTime(){
		stopTime();
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if(TTFMServiceHelper.isFakePlaying()){
					runOnUiThread(new Runnable(){
						@Override
						public void run(){
							updatePlayState(false, true);
						}
					});
				}
			}
		}, 100, 800);
	}

	public void stopTime(){
		if (progressTimer != null){
			progressTimer.cancel();
		}
		progressTimer = null;
	}
	/**
	 * Set by startTime and nulled by stopTime.
	 */
	private Timer progressTimer = null;

	private TTFMServiceHelper.OnBindNotify bindNotify = new TTFMServiceHelper.OnBindNotify(){

		@Override
		public void onBind() {
			TTFMServiceHelper.setFakePlayerStateListener(fakePlayerListener);
		}

		@Override
		public void unBind() {

		}
	};

	/**
	 * Redraws only in search-preview mode when the player's path equals playingSong's URL. The row
	 * is found by the tag songId_ plus the song id, and nothing happens if that row is not on
	 * screen.
	 */
	private void updatePlayState(boolean start, boolean playing){
		TTFMService.FAKE_PLAY_TYPE playtype = TTFMServiceHelper.getFakePlayType();
		if(TTFMService.FAKE_PLAY_TYPE.SEARCH_TRYSOUND == playtype){
			if(playingSong != null && playingSong.getSongUrl().url.equals(TTFMServiceHelper.getFakePlayPath())){
				View v = resultList.findViewWithTag("songId_" + playingSong.getSong_id());
				if(v != null){
					ImageView imageView = (ImageView)v.findViewById(R.id.toogleBtn);
					CircularSeekBar seekBar = (CircularSeekBar)v.findViewById(R.id.progressBar);
					seekBar.setProgress(TTFMServiceHelper.getFakeCurPosition());
					seekBar.setMax(TTFMServiceHelper.getFakeDuration());
					if(playing){
						imageView.setImageResource(R.drawable.btn_playbar_pause);
					}else{
						imageView.setImageResource(R.drawable.btn_playbar_play);
					}
				}
			}
		}
	}

    /**
     * Callbacks post redraws through runOnUiThread, so view changes run on the UI thread whatever
     * thread calls them. onPrepare starts the poll, and onComplete stops it and shows the play
     * icon.
     */
    private TTFMService.FakePlayerStateListener fakePlayerListener = new TTFMService.FakePlayerStateListener(){
		@Override
		public void onPrepare(TTFMService.FAKE_PLAY_TYPE playerType, final String ttpodid, final int duration) {
			startTime();
		}

		@Override
		public void onStart(TTFMService.FAKE_PLAY_TYPE playerType, final String ttpodid) {
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					updatePlayState(false, true);
				}});
		}

		@Override
		public void onPaused(TTFMService.FAKE_PLAY_TYPE playerType, final String ttpodid) {
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					updatePlayState(false, false);
				}});
		}

		@Override
		public void onError(TTFMService.FAKE_PLAY_TYPE playerType, final String ttpodid, final int what, final int extra) {
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					updatePlayState(false, false);
				}});
		}

		@Override
		public void onComplete(TTFMService.FAKE_PLAY_TYPE playerType, final String ttpodid) {
			stopTime();
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					updatePlayState(false, false);
				}});
		}
	};

	@Override
	public void prepareToExit(){
		stopPreview();
	}
}
