/*
 * Shows a paged list of channels for the classification passed in the starting intent, sorted by
 * settings chosen from that classification's code name. getChannelList fetches each page on a
 * background thread, decodes it from UTF-8 JSON and posts the result to the main-thread handler,
 * which replaces the rows on a refresh or appends them on a load-more. Each request gets a new
 * requestSerial that comes back in the message, so only the newest reply touches the list.
 * currentPage, loadedPage and refreshing are shared between the listeners that start requests and
 * the handler that finishes them. iniData must run before the title is set and before the first
 * page is requested, because both read what it fills.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.adapter.AllChannelListChannelAdapter;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.http.HttpChannelListGet;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

public class AllChannelListActivity extends BaseActivity implements View.OnClickListener {
	private XListView listView;
	/**
	 * Header row holding the error/retry layout, shown only when a request fails while the adapter
	 * is empty.
	 */
	private View errorView = null;
	/** 页面容量 */
	private final int pageSize = 25;
	/** 已经加载到第几页 */
	private int loadedPage = 1;
	/** 当前请求第几页 */
	private int currentPage = 1;
	/** 最新请求的序号 */
	private int requestSerial = 0;
	/** 是否正在刷新 */
	private boolean refreshing = false;
	
	/**
	 * Code names that iniData compares with the classification's code name to pick the sort.
	 */
	private final String hotCodeName = "hot_channel";//最热
	private final String newCodeName = "new_channel";//最新
	private final String talkingCodeName = "talking_channel";//最多讨论

	/**
	 * sortType and sortKey are sent with every page request; iniData sets them to -1 and "idDesc"
	 * for any code name other than the hot and talking ones.
	 */
	private int sortType = -1;//排序类型
    private String sortKey = "";
    
    private AllChannelListChannelAdapter adapter = null;
    
    /**
     * Registered in onStart and removed in onStop, so play-state changes redraw the rows only
     * while the screen is started.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(BroadcastController.EVENT_PLAYSTATE_CHANGE.equals(intent.getAction())) {
				boolean isPlaying = intent.getBooleanExtra("isPlaying", false);
				System.out.println("mPlayStateChangeReceiver:" + isPlaying);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private ChannelGetResult channelResult = null;
	private FeatureClassifysEntity classifyEntity = null;
	private String title ="";
	
	/**
	 * Values of Message.what sent from the fetch thread to the handler.
	 */
	private final int errorWhat = 2;
	private final int emptyWhat = 3;
	private final int successWhat = 1;
	
	/**
	 * Runs on the main thread, so only here are the adapter and list changed. Every message of the
	 * newest request, whatever its kind, ends the refresh state, closes the loading dialog and stops
	 * the pull animation; messages of older requests are dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply whose serial is not the newest belongs to a request that a later refresh or
			// load-more replaced; returning here leaves the dialog and pull animation to that
			// newer request.
			if(msg.arg2 != requestSerial) {
				return;
			}
			switch (msg.what) {
				case successWhat:
				{
					channelResult = (ChannelGetResult) msg.obj;
					if(channelResult != null) {
						// An empty page leaves both the rows and loadedPage as they were.
						if(channelResult.getCount() > 0) {
							// A refresh restarts at page 1 and swaps all rows; a load-more records
							// the page it asked for as loaded and appends.
							if(refreshing) {
								loadedPage = 1;
								adapter.setItemLast(channelResult.getChannels());
							} else {
								loadedPage = currentPage;
								adapter.addItemLast(channelResult.getChannels());
							}
						}
						
						
						// Compares the response count with the rows the requested pages can hold:
						// a count of 60 on page 2 gives 60 > 50 and keeps load-more on, while on
						// page 3 it gives 60 > 75 and turns it off.
						if(channelResult.getCount() > pageSize * currentPage) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						// No response object: with an empty list the retry header appears,
						// otherwise only a toast is shown.
						if(adapter.getCount() <= 0) {
							errorView.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
						} else {
							ErrorUtil.errorMakeText(mToast,-1);
						}
					}
				}
					break;
				case errorWhat:
				{
					if(adapter.getCount() <= 0) {
						errorView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}
					
					// arg1 carries the server's error code, set by the fetch thread.
					ErrorUtil.errorMakeText(mToast, msg.arg1);
				}
				
					break;
				// Sent for a null body or for any exception while fetching or parsing.
				case emptyWhat:
				{
					if(adapter.getCount() <= 0) {
						errorView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}
					
					ErrorUtil.errorMakeText(mToast,-1);
				}
				
				default:
					break;
			}
			
			// Every message of the newest request reaches this point, so the loading dialog opened
			// in iniView and the pull animation always end.
			refreshing = false;
			dismissPopDialog();
			listView.stopRefresh();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first because setTitle below reads the title it fills.
		iniData();
		
		setContentView(R.layout.layout_channel_list_activity);
		showLeftImageButton(R.drawable.btn_back);
		showRightImageButton(R.drawable.btn_back, View.INVISIBLE);
		
		setTitle(title);
		
		iniView();
	}
	
	/**
	 * Reads the classification from the intent extras. Any failure, such as missing extras, is
	 * swallowed and leaves classifyEntity null, and getChannelList then never starts a request.
	 */
	public void iniData(){
		try {
			Serializable sval = this.getIntent().getExtras().getSerializable("FeatureClassifysEntity");
			if(sval instanceof FeatureClassifysEntity) {
				classifyEntity =(FeatureClassifysEntity)sval;
				title = classifyEntity.getFfcName();
				// A classification without a name falls back to the generic title.
				if(title == null){
					title = "频道";
				}
				
				// Example: code name "talking_channel" gives sortType 2 with "scoreDesc"; an empty
				// or unknown code name gives -1 with "idDesc".
				if(classifyEntity.getFfcCodeName() != null && classifyEntity.getFfcCodeName().length() > 0){
					if(classifyEntity.getFfcCodeName().equals(hotCodeName)){
						sortType = 1;
						sortKey = "scoreDesc";
					}else if(classifyEntity.getFfcCodeName().equals(newCodeName)){
						sortType = -1;
						sortKey = "idDesc";
					}else if(classifyEntity.getFfcCodeName().equals(talkingCodeName)){
						sortType = 2;
						sortKey = "scoreDesc";
					}else{
						sortType = -1;
						sortKey = "idDesc";
					}
				}else{
					sortType = -1;
					sortKey = "idDesc";
				}
			}
			
		} catch (Exception e) {
			
		}
	}
	
	public void iniView() {
		listView = (XListView)findViewById(android.R.id.list);
		
		// The error layout is inflated separately and added as a non-selectable header, so it
		// scrolls with the list and only its own click listener reacts to it.
		final View view = View.inflate(AllChannelListActivity.this, R.layout.layout_error, null);
		
		errorView = view.findViewById(R.id.layout_error);
		
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry restarts from page 1 as a refresh, so its reply replaces any rows.
				if(!FastDoubleClick.isFastDoubleClick()){
					refreshing = true;
					currentPage = 1;
					getChannelList();
				}
			}
		});
		
		// Top padding of 50dp, converted to pixels for the screen density.
		errorView.setPadding(0, TTFMImageUtils.Dp2Px(mContext, 50.0F), 0, 0);
		
		listView.addHeaderView(view, null, false);
		
		
		// The activity is passed as the click listener, so the rows' play buttons arrive in
		// onClick.
		adapter = new AllChannelListChannelAdapter(this,listView,this);
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refreshing = true;
				currentPage = 1;
				
				getChannelList();
			}
			
			@Override
			public void onLoadMore() {
				// Built from loadedPage rather than currentPage, so after a failed load-more the
				// same page is requested again.
				currentPage = loadedPage + 1;
				refreshing = false;
				
				getChannelList();
			}
		});
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				if(!FastDoubleClick.isFastDoubleClick()){
					try {
						// Rows keep their ChannelEntity as a view tag under this id; rows without
						// it are ignored.
						if(view.getTag(R.id.view_allchannelbind_data) instanceof ChannelEntity) {
							ChannelEntity enity =(ChannelEntity) view.getTag(R.id.view_allchannelbind_data);
							
							TTFMUtils.gotoChannelDiscussScreen(AllChannelListActivity.this, enity);
						}
					} catch (Exception e) {
						
					}
				}
			}
		});
		
		// Load-more stays off until a reply reports more rows than the pages loaded can hold.
		listView.setPullLoadEnable(false);
		
		getChannelList();
		
		// The handler closes this dialog when the reply arrives.
		popLoadDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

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
		
		finish();
	}

	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered on the application context; onStop removes it with the same context.
		BroadcastController.registBroadcastReceiver(this.getApplicationContext(), new String[]{BroadcastController.EVENT_PLAYSTATE_CHANGE
				}, playStateReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BroadcastController.unregistBroadcastReceiver(this.getApplicationContext(), playStateReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if(!FastDoubleClick.isFastDoubleClick()){
			switch(v.getId()) {
				case R.id.allchannel_item_play:
				{
					try {
						// The play button's tag holds its row's channel; a tag of the wrong type
						// throws and is ignored.
						ChannelEntity enity =(ChannelEntity) v.getTag();
						
						if(enity != null) {
							TTFMServiceHelper.playChannel(enity);
						}
					} catch (Exception e) {
						
					}	
				}
					break;
			}
		}
	}
	
	public void getChannelList(){
		// Hides the retry header before each request; the handler shows it again only if the
		// request fails while there are no rows.
		errorView.setVisibility(View.GONE);
		
		//查询列表
		if(classifyEntity != null){
			// Page and serial are copied into finals, so the thread sends this request's values
			// even if the listeners change the fields first.
			final int page = currentPage;
			final int serial = ++requestSerial;
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							try {
								byte[] arrays = HttpChannelListGet.getInstance().get(pageSize, page, sortType,sortKey);
								if(arrays != null){
									// The body is decoded as UTF-8 and parsed with Gson into a
									// ChannelGetResult.
									String tmpStr = new String(arrays, "UTF-8");
									System.out.println(tmpStr);
									ChannelGetResult enity = JSONUtils.gsonInstance().fromJson(tmpStr, ChannelGetResult.class);
									if(enity.isSuccess()) {
										// The response travels in obj and the request serial in
										// arg2, so the handler keeps only the newest request's.
										handler.sendMessage(handler.obtainMessage(successWhat, 0, serial, enity));
									} else {
										// A result that is not a success carries its error code in
										// arg1 and the serial in arg2.
										Message errorMsg =new Message();
										errorMsg.what = errorWhat;
										errorMsg.arg1 = enity.getCode();
										errorMsg.arg2 = serial;
										handler.sendMessage(errorMsg);
									}
								} else {
									// A null body is reported as an empty message.
									handler.sendMessage(handler.obtainMessage(emptyWhat, 0, serial));
								}
								
								
							} catch (Exception e) {
								// Any exception, including a parse failure, ends in an empty
								// message, so the dialog still closes.
								handler.sendMessage(handler.obtainMessage(emptyWhat, 0, serial));
							}
						}
					}).start();
		}
	}
}
