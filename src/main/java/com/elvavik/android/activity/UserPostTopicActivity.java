/*
 * Shows the logged-in user's posted topics as a paged list, fetching pages of 50 through
 * UserTopicGetTask and switching between the list, an empty view and an error view depending on
 * the result. startTaskWork reads requestPage and refreshing to pick the page to fetch and whether
 * the result replaces or extends the adapter's items. A retry click and the post-refresh broadcast
 * restart from page 1 with refreshing set, while load-more asks for loadedPage + 1. selectedTopic
 * remembers the row last opened, so a topic-delete broadcast can remove it. The receiver
 * registered in onCreate is unregistered, and any task cancelled, in prepareToExit.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.UserPostTopicsAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.UserTopicResult;
import com.elvavik.android.entity.UserTopicsEntity;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserTopicGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

/**
 * @Description: 我的有帖话题列表界面
 */
public class UserPostTopicActivity extends BaseActivity{

	private XListView listView;
	private UserPostTopicsAdapter adapter;
	
	private View errorView = null;
	private View emptyView = null;
	
	private final int pageSize = 50;
	/**
	 * requestPage is the page the next task asks for; loadedPage takes its value only when a page
	 * with a nonzero count arrives, so a failed load-more leaves loadedPage alone and the next
	 * attempt asks for the same page again.
	 */
	private int requestPage = 1;//请求的页面数
	private int loadedPage = 1;//已经加载的页面数
	/**
	 * Picks reSetItemList over addItemLast when a result arrives; the task callback clears it
	 * after every result.
	 */
	private boolean refreshing = false;//是否在刷新
	/**
	 * Last successful result; when a later call returns no usable object, its presence decides
	 * between a toast and the full-screen error view.
	 */
	private UserTopicResult lastResult = null;
	private UserTopicGetTask topicTask = null;
	/**
	 * Set on item click and consumed by the delete broadcast; only one opened topic is tracked at
	 * a time.
	 */
	private ChannelTopicEntity selectedTopic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_white);
		
		mTopView = findViewById(R.id.base_top_bar);
		
		showRightButton(R.string.user_playhistory_btn_empty);
		mRight_tx.setVisibility(View.INVISIBLE);
		showLeftImageButton(R.drawable.btn_back);
		setTitle(R.string.user_post_topic);
		
		// iniView must run before startTaskWork, which uses errorView, emptyView, listView and
		// adapter.
		iniView();
		popLoadDialog();
		startTaskWork();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ttfm.android.channelbbs_post_refresh");
		filter.addAction("com.ttfm.android.channelbbs_topic_delete");
		this.registerReceiver(refreshReceiver, filter);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ttfm.android.channelbbs_post_refresh".equals(intent.getAction())) {
				requestPage = 1;
				refreshing = true;
				startTaskWork();
			} else if ("com.ttfm.android.channelbbs_topic_delete".equals(intent.getAction())) {
				// With no topic opened from this list, or one already removed, the delete
				// broadcast does nothing.
				if(null != selectedTopic){
					adapter.removeListItem(selectedTopic);
					selectedTopic = null;
				}
			}
		}

	};

	public void iniView(){
		listView = (XListView) findViewById(android.R.id.list);
		//异常页面
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(FastDoubleClick.isFastDoubleClick()){
					return;
				}
				// A retry restarts from page 1 and replaces the list contents rather than
				// appending.
				requestPage = 1;
				refreshing = true;
				popLoadDialog();
				startTaskWork();
		
			}
		});
		//空白页面
		emptyView = findViewById(R.id.layout_user_empty);
		ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
		emptyImage.setImageResource(R.drawable.img_user_posttips_empty);
		TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyTv.setText(R.string.user_posttios_empty_tv);
		adapter = new UserPostTopicsAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// Follows the last page that loaded: after pages 1 and 2, this requests page 3,
				// appended because refreshing is false.
				requestPage = loadedPage + 1;
				refreshing = false;
				startTaskWork();
			}
		});
		// No pull-to-refresh header, and load-more stays off until a result shows more topics
		// exist.
		listView.removePullRefreshView();
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(FastDoubleClick.isFastDoubleClick()){
					return;
				}
				Object object = adapter.getItem(position);
				// Only ChannelTopicEntity rows open the detail screen; any other item from the
				// adapter is ignored.
				if(object instanceof ChannelTopicEntity){
					ChannelTopicEntity entity = (ChannelTopicEntity) object;
					selectedTopic = entity;
					TTFMUtils.gotoChannelTopisDetailScreen(mContext,entity,GlobalEnv.ChannelTopicFromOther);
				}
			}
		});
	}
	
	/**
	 * With no user logged in nothing is requested and the current views stay as they are.
	 */
	public void startTaskWork(){
		if(ElvaVikApp.IsUserLogin()){
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// Any previous task is cancelled before a new one is created and stored in topicTask.
			if(topicTask!=null){
				topicTask.cancel(true);
			}
			topicTask = new UserTopicGetTask(ElvaVikApp.loadUser().getUserId(),"topic",pageSize,requestPage,new OnAsyncTaskStateListener() {
				
				@Override
				public void onResult(Object object, boolean cancelled) {
					dismissPopDialog();
					// A null or non-UserTopicResult object falls to the last branch: a toast if an
					// earlier request succeeded, otherwise the error view.
					if(object != null && object instanceof UserTopicResult){
						if(((UserTopicResult) object).isSuccess()){
		           			lastResult = (UserTopicResult) object;
		           			UserTopicsEntity usertopics = lastResult.getData();
		           			if(usertopics != null){
		           				if(usertopics.getCount()>0){
		           					loadedPage = requestPage;
		           					if(refreshing){
		           						adapter.reSetItemList(usertopics.getTopics());
		           					}else{
		           						adapter.addItemLast(usertopics.getTopics());
		           					}
		           					listView.setVisibility(View.VISIBLE);
		           				}else{
		           					emptyView.setVisibility(View.VISIBLE);
		           					listView.setVisibility(View.GONE);
		           				}
		           				// Treats getCount as the total: with 120 topics and loadedPage 2,
		           				// 120 > 100 keeps load-more on; after page 3, 120 > 150 fails and
		           				// it turns off.
		           				if(usertopics.getCount() > loadedPage*pageSize){
		           					listView.setPullLoadEnable(true);
		           	    		}else{
		           	    			listView.setPullLoadEnable(false);
		           	    		}
		           			}else{
		           				// A failure only replaces the list with the error view when no
		           				// rows are shown; otherwise the rows stay and a toast reports it.
		           				if(adapter.getCount()<=0){
			          				errorView.setVisibility(View.VISIBLE);
			          				listView.setVisibility(View.GONE);
		           				}else{
		           					ErrorUtil.errorMakeText(mToast, -1);
		           				}
		           			}
		          		}else{
		          			if(adapter.getCount()<=0){
		          				errorView.setVisibility(View.VISIBLE);
		          				listView.setVisibility(View.GONE);
		          			}else{
	           					ErrorUtil.errorMakeText(mToast, -1);
	           				}
		          		}
		          	}else{
	           			if(lastResult != null){
      						ErrorUtil.errorMakeText(mToast, -1);
  						}else{
  							errorView.setVisibility(View.VISIBLE);
      						listView.setVisibility(View.GONE);
  						}
	           		}	
	         		// Cleared after every result so the next load appends by default; the list's
	         		// refresh and load-more indicators are stopped in all cases.
	         		refreshing = false;
	         		listView.stopRefresh();
	         		listView.stopLoadMore();
				}
			});
			topicTask.execute(null, null, null);
		}
		
	}
	
	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		this.finish();
	}
	
	@Override
	public void prepareToExit() {
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(refreshReceiver);
		if(topicTask != null){
			topicTask.cancel(true);
		}
		topicTask = null;
	}

}
