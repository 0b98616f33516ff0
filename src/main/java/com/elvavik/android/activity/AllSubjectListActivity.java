/*
 * Shows the topic square, a paged list fetched with fixed sort settings (type 4, "scoreDesc") once
 * the starting intent carries a classification. getSubjectList captures the requested page and
 * refresh flag, fetches and parses the page on a background thread, and posts the result to the
 * main-thread handler. The handler then replaces or appends rows and switches load-more on or off.
 * Replies are matched to the newest request by page number alone: a success for a page other than
 * currentPage is dropped. The right image button opens a two-entry menu whose choices come back
 * through onClick, as each row's play button does.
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
import com.elvavik.android.adapter.AllSubjectListAdapter;
import com.elvavik.android.app.ElvaVikApp;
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

public class AllSubjectListActivity extends BaseActivity implements View.OnClickListener {
	private XListView listView;
	private View errorView = null;
	/** 页面容量 */
	private final int pageSize = 25;
	/** 已经加载到第几页 */
	private int loadedPage = 1;
	/** 当前请求第几页 */
	private int currentPage = 1;
	/** 是否正在刷新 */
	private boolean refreshing = false;
	

	/**
	 * iniData fixes these to 4 and "scoreDesc", and they are sent with every page request.
	 */
	private int sortType = -1;//排序类型
    private String sortKey = "";
    
    private AllSubjectListAdapter adapter = null;
    
    /**
     * Active only between onStart and onStop, and redraws the rows on each play-state change.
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
	 * Message.what codes. For a success, arg1 is the page and arg2 the refresh flag; for an error,
	 * arg1 is the server code.
	 */
	private final int errorWhat = 2;
	private final int emptyWhat = 3;
	private final int successWhat = 1;
	
	/**
	 * Main-thread handler. Every message but a stale page reply ends the refresh state, closes the
	 * dialog and stops the pull animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case successWhat:
				{
					// A reply for a page other than the one last requested belongs to a request a
					// newer one replaced, so it is dropped.
					if(msg.arg1 != currentPage) {
						// Returning before the shared cleanup leaves the dialog and pull animation
						// to the reply for currentPage.
						return;
					}
					channelResult = (ChannelGetResult) msg.obj;
					if(channelResult != null) {
						if(channelResult.getCount() > 0) {
							// A refresh replaces the rows and resets loadedPage. An appended page
							// advances loadedPage, so it moves only when rows were added.
							if(msg.arg2 == 1) {
								loadedPage = msg.arg1;
								adapter.setItemLast(channelResult.getChannels());
							} else {
								loadedPage = msg.arg1;
								adapter.addItemLast(channelResult.getChannels());
							}
						}
						
						
						// Uses the reply's own page: a count of 30 after page 1 gives 30 > 25 and
						// keeps load-more on, while after page 2 it gives 30 > 50 and turns it
						// off.
						if(channelResult.getCount() > pageSize * msg.arg1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						// No response object: the retry header appears when nothing is listed,
						// otherwise a toast is shown.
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
					
					// Here arg1 is the server's error code.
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
			
			// Reached by error and empty messages of any request, and by successes for
			// currentPage.
			refreshing = false;
			dismissPopDialog();
			listView.stopRefresh();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before setTitle, which reads the title it sets.
		iniData();
		
		setContentView(R.layout.layout_subject_list_activity);
		showLeftImageButton(R.drawable.btn_back);
		showRightImageButton(R.drawable.btn_nav_add);
		
		setTitle(title);
		
		iniView();
	}
	
	/**
	 * Only the presence of a FeatureClassifysEntity extra matters, since its fields are not read.
	 * Without it, or on any exception, classifyEntity stays null and no page is ever requested.
	 */
	public void iniData(){
		try {
			Serializable sval = this.getIntent().getExtras().getSerializable("FeatureClassifysEntity");
			if(sval instanceof FeatureClassifysEntity) {
				classifyEntity =(FeatureClassifysEntity)sval;
				title = "话题广场";
				sortType = 4;
				sortKey = "scoreDesc";
			}
			
		} catch (Exception e) {
			
		}
	}
	
	public void iniView() {
		listView = (XListView)findViewById(android.R.id.list);
		
		// The error layout is added as a non-selectable header above the rows; clicking it retries
		// from page 1 as a refresh.
		final View view = View.inflate(AllSubjectListActivity.this, R.layout.layout_error, null);
		
		errorView = view.findViewById(R.id.layout_error);
		
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()){
					refreshing = true;
					currentPage = 1;
					getSubjectList();
				}
			}
		});
		
		errorView.setPadding(0, TTFMImageUtils.Dp2Px(mContext, 50.0F), 0, 0);
		
		listView.addHeaderView(view, null, false);
		
		adapter = new AllSubjectListAdapter(this);
		
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				refreshing = true;
				currentPage = 1;
				
				getSubjectList();
			}
			
			@Override
			public void onLoadMore() {
				// Asks for the page after the last one loaded, so a failed load-more requests the
				// same page again.
				currentPage = loadedPage + 1;
				refreshing = false;
				
				getSubjectList();
			}
		});
		
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				if(!FastDoubleClick.isFastDoubleClick()){
					try {
						// Only rows tagged with a ChannelEntity under this id open the topic
						// discussion screen.
						if(view.getTag(R.id.channel_obj) instanceof ChannelEntity) {
							ChannelEntity enity =(ChannelEntity) view.getTag(R.id.channel_obj);
							TTFMUtils.gotoSubjectDiscussScreen(AllSubjectListActivity.this, enity, true);
						}
					} catch (Exception e) {
						
					}
				}
			}
		});
		
		listView.setPullLoadEnable(false);
		
		getSubjectList();
		
		// The handler closes this dialog when any reply except a stale success arrives.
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
		
		// The two ids given to the menu are cases handled in onClick, with this activity as the
		// listener.
		TTFMUtils.showPopupSelectWindow(mContext,new String[]{"发起一个话题","我收藏的话题"},new int[]{R.id.btn_subject_post,R.id.btn_subject_followed},getResources().getColor(R.color.transparent),this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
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
				case R.id.btn_subject_post:
				{
					// Posting needs a login; otherwise the login screen opens with an action
					// naming the posting flow.
					if(ElvaVikApp.IsUserLogin()){
						startActivity(new Intent(mContext,SubjectPostActivity.class));
					}else{
						startActivity(new Intent(mContext,UserLoginMain.class).setAction("bbs_posttext"));
					}
				}
					break;
				case R.id.btn_subject_followed:
				{
					// Followed topics also need a login; this login intent carries no action.
					if(ElvaVikApp.IsUserLogin()){
						startActivity(new Intent(mContext,UserFocusTopicActivity.class));
					}else{
						startActivity(new Intent(mContext,UserLoginMain.class));
					}
				}
					break;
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
	
	public void getSubjectList(){
		errorView.setVisibility(View.GONE);
		// Page and refresh flag are captured now, before the listeners can change the fields, and
		// travel with the reply.
		final int requestPage = currentPage;
		final boolean requestRefresh = refreshing;
		
		// Without a classification no request starts, so the error view stays hidden.
		if(classifyEntity != null){
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							try {
								byte[] arrays = HttpChannelListGet.getInstance().get(pageSize, requestPage, sortType,sortKey);
								if(arrays != null){
									String tmpStr = new String(arrays, "UTF-8");
									System.out.println(tmpStr);
									ChannelGetResult enity = JSONUtils.gsonInstance().fromJson(tmpStr, ChannelGetResult.class);
									if(enity.isSuccess()) {
										// The page travels in arg1, the refresh flag in arg2 and
										// the response in obj.
										handler.sendMessage(handler.obtainMessage(successWhat, requestPage, requestRefresh ? 1 : 0, enity));
									} else {
										// Drops any error message still waiting in the queue, so a
										// burst of failures yields one pending toast and cleanup.
										handler.removeMessages(errorWhat);
										Message errorMsg =new Message();
										errorMsg.what = errorWhat;
										errorMsg.arg1 = enity.getCode();
										handler.sendMessage(errorMsg);
									}
								} else {
									// Likewise keeps at most one pending empty message for a null
									// body.
									handler.removeMessages(emptyWhat);
									handler.sendEmptyMessage(emptyWhat);
								}
								
								
							} catch (Exception e) {
								// Exceptions, including parse failures, are reported the same way
								// as a null body.
								handler.removeMessages(emptyWhat);
								handler.sendEmptyMessage(emptyWhat);
							}
						}
					}).start();
		}
	}
}
