/*
 * A channel-search screen: it shows hot keywords from a server task as wrapping rows of tappable
 * tags, a recent-search history kept in SearchChannelHistoryDB, and search results in a
 * pull-to-refresh list. The IME search action, the search button, a hot-keyword tag and a history
 * row each set the shared keyword field, reset searchType to 1, move the keyword to the front of
 * the history, show the loading dialog and call getSearchChannel. A pull-down refresh reuses the
 * current keyword and searchType. getSearchChannel reads those two fields when it builds its task,
 * so they must be set before it is called. listViewVisable switches the content area between hot
 * keywords and results.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.SearchChannelAdapter;
import com.elvavik.android.adapter.SearchChannelHistoryAdapter;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.db.SearchChannelHistoryDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.SearchKeyWordResult;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.SearchChannelGetTask;
import com.elvavik.android.task.SearchKeyWordGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.KeyboardListenLayout;
import com.elvavik.android.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class SearchChannelActivity extends BaseActivity implements View.OnClickListener {
	private EditText inputText = null;
	private TextView cancelButton = null;

	private PullToRefreshView refreshView = null;

	private View hotLayout = null;
	private LinearLayout keywordsLayout = null;

	private ListView searchListView = null;
	private SearchChannelAdapter searchAdapter = null;
	private View emptyView = null;

	private ListView historyListView = null;
	private SearchChannelHistoryAdapter historyAdapter = null;
	/**
	 * Upper bound on historyKeywords. addSearchHistory trims the oldest entry once a new keyword
	 * pushes the size past it.
	 */
	private final int maxHistoryCount = 10;
	/**
	 * Most recent first. Every change is saved with SearchChannelHistoryDB.save, except a full
	 * clear, which calls delete. Every change is also pushed to historyAdapter so the list, the
	 * database and the adapter stay in the same order.
	 */
	private ArrayList<String> historyKeywords = new ArrayList<String>();
	private KeyboardListenLayout keyboardLayout = null;

	private View historyLayout = null;
	private View searchBarLayout = null;

	private View deleteButton = null;

	TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Clearing the box, by typing or with the delete button, calls listViewVisable(false),
		// which also empties the results adapter. Typing the first character hides the hot
		// keywords.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				listViewVisable(true);
			} else {
				listViewVisable(false);
			}
		}

	};

	// 关键字
	private final int keywordMargin = 15;
	private final int hotKeyCount = 20;
	private SearchKeyWordResult hotKeyResult = null;
	private SearchKeyWordGetTask hotKeyTask = null;

	private String keyword = "";
	/**
	 * Sent with each channel search. A launch extra may set it, but every search the user starts
	 * resets it to 1.
	 */
	private int searchType = 1;

	// channel search
	private ChannelGetResult channelResult = null;
	private SearchChannelGetTask channelTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getString can return null when the extra is absent, so keyword is checked for both
			// null and empty wherever it is used.
			keyword = bundle.getString("search_keyword");
			searchType = bundle.getInt("search_type", 1);
		} else {
			keyword = null;
		}

		setContentView(R.layout.layout_searchchannel_activity);
		searchBarLayout = findViewById(R.id.layout_searchchannel_bar);

		showLeftImageButton(R.drawable.btn_back);
		showRightImageButton(R.drawable.btn_back, View.INVISIBLE);
		setTitle(keyword != null ? keyword : "");

		// search type 3 shows the title bar instead of the search bar
		if(searchType == 3) {
			searchBarLayout.setVisibility(View.GONE);
			mTopView.setVisibility(View.VISIBLE);		
		} else {
			searchBarLayout.setVisibility(View.VISIBLE);
			mTopView.setVisibility(View.GONE);
		}
		
		inputText = (EditText) findViewById(R.id.inputTxt);
		inputText.addTextChangedListener(textWatcher);
		inputText
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					keyword = inputText.getText().toString().trim();
					if (keyword != null && keyword.length() > 0) {
						searchType = 1;
						addSearchHistory(keyword);

						popLoadDialog();
						getSearchChannel();
					} else {
						showToast("请输入搜索关键字");
					}
					break;
				}

				// Returns true for every editor action, not only search.
				return true;
			}
		});


		deleteButton = findViewById(R.id.searchchannel_edit_del);
		deleteButton.setOnClickListener(this);

		cancelButton = (TextView) findViewById(R.id.searchcancle);
		cancelButton.setOnClickListener(this);

		// hot keys views
		hotLayout = findViewById(R.id.searchchannel_hot_layout);
		keywordsLayout = (LinearLayout) findViewById(R.id.searchchannel_keywordslayout);

		// search channels list
		refreshView = (PullToRefreshView) findViewById(R.id.pullrefreshview);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Refreshing with no keyword still has to call onHeaderRefreshComplete, because
				// getSearchChannel, which normally completes the refresh in its callback, is never
				// started.
				if (keyword != null && keyword.length() > 0) {

					getSearchChannel();
				} else {
					showToast("请输入搜索关键字");
					refreshView.onHeaderRefreshComplete();
				}
			}
		});
		refreshView.setPullLoadEnable(false);
		searchListView = (ListView) findViewById(android.R.id.list);
		searchAdapter = new SearchChannelAdapter(this, searchListView ,this);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				if(!FastDoubleClick.isFastDoubleClick()){					
					try{
						// Rows carry their ChannelEntity under R.id.view_bind_data. A null or
						// wrongly typed tag throws and is caught, so that click does nothing. Rows
						// marked as head are not opened.
						ChannelEntity channel = (ChannelEntity)v.getTag(R.id.view_bind_data);
						if (channel.isHead() == false) {
							TTFMUtils.gotoChannelDiscussScreen(SearchChannelActivity.this, channel);
						}
					}catch(Exception e){
					}					
				}
			}
		});

		// history search
		historyListView = (ListView) findViewById(R.id.historyList);
		historyAdapter = new SearchChannelHistoryAdapter(this,this);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if(!FastDoubleClick.isFastDoubleClick()){
					// History rows carry their keyword string as the view tag. That keyword is
					// then treated exactly like a typed search.
					if (v.getTag() instanceof String) {
						keyword = (String) v.getTag();
						inputText.setText(keyword);
						inputText.setSelection(keyword.length());
						searchType = 1;
						addSearchHistory(keyword);
						popLoadDialog();
						getSearchChannel();
					}
				}
			}
		});
		// Loads the saved history before the adapter is given the list. A null result leaves the
		// history empty.
		List<String> listHistoryKey = SearchChannelHistoryDB.get(this);
		if (listHistoryKey != null) {
			historyKeywords.addAll(listHistoryKey);
		}
		historyAdapter.setListStrs(historyKeywords);

		emptyView = findViewById(android.R.id.empty);
		emptyView.setVisibility(View.GONE);

		keyboardLayout = (KeyboardListenLayout) findViewById(R.id.keyboardLayout);
		keyboardLayout
		.setOnKeyboardStateChangedListener(new KeyboardListenLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				// State -2 hides the history panel. State -3 shows it, but only when there is at
				// least one saved keyword.
				case -2:
					historyLayout.setVisibility(View.GONE);
					break;
				case -3:
					showSearchHistory();
					break;
				}
			}
		});

		// Must be found before the listViewVisable call below, which sets this view's visibility.
		historyLayout = findViewById(R.id.layout_historyList);
		historyLayout.setVisibility(View.GONE);
		
		
		//initial data
		getSearchHotKey();
		listViewVisable(false);
		
		// A keyword passed in at launch starts a search at once with the searchType taken from the
		// extras. setText also fires the text watcher, which shows the delete button.
		if (keyword != null && keyword.length() > 0) {
			inputText.setText(keyword);
			inputText.setSelection(keyword.length());
			addSearchHistory(keyword);
			popLoadDialog();
			getSearchChannel();
			listViewVisable(true);
		}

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
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * With true, the results list appears only when the adapter already holds items, so an
	 * in-flight search leaves the area blank until its callback calls this again. With false, the
	 * results are discarded. Either way the empty view and the history panel are hidden.
	 */
	public void listViewVisable(boolean isVisable) {
		if (isVisable) {
			if (searchAdapter.getCount() > 0) {
				refreshView.setVisibility(View.VISIBLE);
			} else {
				refreshView.setVisibility(View.GONE);
			}
			hotLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			refreshView.setVisibility(View.GONE);
			hotLayout.setVisibility(View.VISIBLE);
			searchAdapter.resetList();
			deleteButton.setVisibility(View.GONE);
		}

		emptyView.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// 关键字, channel search

	private void showHotKeys(
			ArrayList<SearchKeyWordResult.SearchKeyWords> searchKeyWordsArray) {
		// Rebuilds all rows from scratch, so repeated results do not stack.
		keywordsLayout.removeAllViews();

		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 屏幕减去左右padding之后的视图宽度
		int keywordsLayoutWidth = getResources().getDisplayMetrics().widthPixels
				- (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 30,
						getResources().getDisplayMetrics()) ;
		// The usable width is the screen width minus 30 dp. On a 1080 px screen at density 3, that
		// is 1080 - 90 = 990 px.
		float maxWidth = keywordsLayoutWidth;// px
		float width = 0;

		TextView tv = null;
		LinearLayout linearLayout = null;

		int i = 0;
		for (SearchKeyWordResult.SearchKeyWords searchKeyWords : searchKeyWordsArray) {
			// Views get ids 0, 1, 2 and so on in list order. Each view is measured before it is
			// attached, so its width is known when choosing a row.
			tv = createKeywordView(searchKeyWords.getChkKeyword(), i++);
			TTFMUtils.measureView(tv);
			int w = tv.getMeasuredWidth();

			// The width is added before the overflow test, so the test sees the width the row
			// would have with this keyword in it.
			width += w + keywordMargin;

			// Rows wrap greedily. A keyword goes on the current row while the running width,
			// counting each keyword plus its margin, stays within maxWidth. Otherwise it starts a
			// new row whose width restarts at that keyword plus its margin. With maxWidth 990 and
			// keywords 400 px wide: 415 starts row one, 830 fits, and 1245 wraps to a new row.
			if (linearLayout == null || width > maxWidth) {
				linearLayout = createRowLayout(layoutp);
				keywordsLayout.addView(linearLayout);
				width = w + keywordMargin;
			}

			linearLayout.addView(tv);
		}
	}

	private TextView createKeywordView(String text, int id) {
		LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This right margin is the same keywordMargin added to the running width, so the measured
		// layout matches the wrapping arithmetic.
		layoutp.rightMargin = keywordMargin;

		TextView textView = new TextView(getApplicationContext());
		textView.setText(text);
		textView.setId(id);
		textView.setLayoutParams(layoutp);
		textView.setBackgroundResource(R.drawable.img_label_bg);
		textView.setTextColor(0xff79ce9c);
		textView.setTextSize(16);
		textView.setPadding(10, 0, 10, 0);
		textView.setGravity(Gravity.CENTER);
		// The keyword text is stored as the tag and read back in onClick, which starts a search
		// for it.
		textView.setTag(text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					keyword = (String) v.getTag();

					inputText.setText(keyword);
					inputText.setSelection(keyword.length());
					searchType = 1;

					addSearchHistory(keyword);
					popLoadDialog();
					getSearchChannel();
				}
			}

		});

		return textView;
	}

	private LinearLayout createRowLayout(LinearLayout.LayoutParams layoutp) {
		// Every row receives the same params object from showHotKeys, so each row gets a 20 px
		// bottom margin and is full width.
		layoutp.bottomMargin = 20;
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		linearLayout.setLayoutParams(layoutp);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		return linearLayout;
	}

	@Override
	public void onClick(View v) {
		if(!FastDoubleClick.isFastDoubleClick()){
			switch (v.getId()) {
			case R.id.searchcancle:
				// The searchcancle view runs a search with the trimmed input, the same as the IME
				// search action. An empty input only shows a toast.
				keyword = inputText.getText().toString().trim();
				if (keyword != null && keyword.length() > 0) {
					searchType = 1;
					addSearchHistory(keyword);

					popLoadDialog();
					getSearchChannel();
				} else {
					showToast("请输入搜索关键字");
				}
				break;
			case R.id.del_all_history:
				delAllSearchHistory();
				showSearchHistory();
				break;
			case R.id.searchchannel_edit_del:
				if (inputText != null) {
					inputText.setText("");
				}
				break;
			case R.id.searchchannelhis_del:
				// The per-row delete view carries its keyword as a String tag. Any other tag is
				// ignored.
				if (v.getTag() instanceof String) {
					delSearchHistory((String) v.getTag());
				}
				break;
			case R.id.search_item_play:	
				try{
					// The play view's tag is expected to be a ChannelEntity. A cast failure or any
					// exception from playChannel is caught and the click is ignored.
					ChannelEntity channel = (ChannelEntity)v.getTag();
					if (channel != null) {
						TTFMServiceHelper.playChannel(channel);
					}
				}catch(Exception e){
				}
				break;
			default:
				break;
			}
		}
	}

	public void getSearchHotKey() {
		// Cancels any earlier request so that only the newest one updates the tags.
		if (hotKeyTask != null) {
			hotKeyTask.cancel(true);
		}

		hotKeyTask = new SearchKeyWordGetTask(hotKeyCount,
				new OnAsyncTaskStateListener() {
			@Override
			public void onResult(Object object, boolean cancelled) {
				// A null result shows a generic error through ErrorUtil with code -1. A non-null
				// result of another type is ignored.
				if (object != null) {
					if (object instanceof SearchKeyWordResult) {
						hotKeyResult = (SearchKeyWordResult) object;
						ArrayList<SearchKeyWordResult.SearchKeyWords> searchKeyWordsArray = hotKeyResult
								.getSearchKeyWords();
						if (searchKeyWordsArray != null) {
							showHotKeys(searchKeyWordsArray);
						}
					}
				} else {
					ErrorUtil.errorMakeText(mToast, -1);
				}
			}
		});

		hotKeyTask.execute((Void) null, (Void) null, (Void) null);
	}

	// search channels
	public void getSearchChannel() {
		// Cancelling the previous task keeps a slow earlier search from replacing newer results.
		if (channelTask != null) {
			channelTask.cancel(true);
		}

		channelTask = new SearchChannelGetTask(100,keyword,searchType ,new OnAsyncTaskStateListener() {

			@Override
			public void onResult(Object object, boolean cancelled) {
				// The dialog and the refresh header are closed before the result is checked, so
				// they close on failure too.
				dismissPopDialog();
				refreshView.onHeaderRefreshComplete();

				if (object != null) {
					if (object instanceof ChannelGetResult) {
						channelResult = (ChannelGetResult) object;
						// Earlier results are cleared before the new ones are added. The list area
						// becomes visible only once the adapter has at least one item.
						searchAdapter.addItemLast(
								channelResult.getAllSearchArraylist(),
								keyword);
						listViewVisable(true);

						// The empty view is shown only after a successful search that returned
						// nothing. A failed search leaves the previous visibility as it was.
						if (searchAdapter.getCount() > 0) {
							emptyView.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					ErrorUtil.errorMakeText(mToast, -1);
				}

			}

		});

		channelTask.execute((Void) null, (Void) null, (Void) null);
	}

	@Override
	protected void dismissPopDialogListener() {
		super.dismissPopDialogListener();
		if (channelTask != null) {
			channelTask.cancel(true);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// history search
	public void addSearchHistory(String keyword) {
		if (historyKeywords == null) {
			return;
		}

		// A keyword already at index 0 changes nothing and is not saved again. A keyword found
		// further down is moved to the front.
		if (historyKeywords.contains(keyword)) {
			int index = historyKeywords.indexOf(keyword);
			if (index > 0) {
				historyKeywords.remove(index);
				historyKeywords.add(0, keyword);
				SearchChannelHistoryDB.save(this, historyKeywords);
				historyAdapter.setListStrs(historyKeywords);
			}
		} else {
			// With ten entries, a new keyword makes eleven, and the last, oldest entry is dropped
			// to get back to ten.
			historyKeywords.add(0, keyword);
			if (historyKeywords.size() > maxHistoryCount) {
				historyKeywords.remove(historyKeywords.size() - 1);
			}

			SearchChannelHistoryDB.save(this, historyKeywords);
			historyAdapter.setListStrs(historyKeywords);
		}
	}

	public void delSearchHistory(String keyword) {
		if (historyKeywords != null) {
			historyKeywords.remove(keyword);
			SearchChannelHistoryDB.save(this, historyKeywords);
			historyAdapter.setListStrs(historyKeywords);
		}
		// Re-evaluated after a delete so the panel hides once the last keyword is removed.
		showSearchHistory();
	}

	public void delAllSearchHistory() {
		SearchChannelHistoryDB.delete(this);
		if (historyKeywords != null) {
			historyKeywords.clear();
			historyAdapter.setListStrs(historyKeywords);
		}
	}

	public void showSearchHistory() {
		if (historyKeywords != null) {
			if (historyKeywords.size() > 0) {
				historyLayout.setVisibility(View.VISIBLE);
			} else {
				historyLayout.setVisibility(View.GONE);
			}
		} else {
			historyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void prepareToExit() {
		if (hotKeyTask != null) {
			hotKeyTask.cancel(true);
		}
		hotKeyTask = null;
		if (channelTask != null) {
			channelTask.cancel(true);
		}
		channelTask = null;

		hotKeyResult = null;

		searchListView = null;
		searchAdapter = null;

	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// play states changes

	private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(intent
					.getAction())) {
				// The flag is only printed. Any play-state change re-binds every list row through
				// the adapter.
				boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
				System.out.println("mPlayStateChangeReceiver:" + isPlaying);
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so list rows refresh on play-state
		// changes only while the screen is visible.
		BroadcastController.registBroadcastReceiver(
				getApplicationContext(),
				new String[] { BroadcastController.EVENT_PLAYSTATE_CHANGE },
				playStateReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BroadcastController.unregistBroadcastReceiver(
				getApplicationContext(), playStateReceiver);
	}

	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		// The back button closes the screen after the base class has handled the click.
		finish();
	}
}
