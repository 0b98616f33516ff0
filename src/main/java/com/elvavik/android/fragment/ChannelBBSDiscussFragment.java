/*
 * Shows a channel's discussion topics, loading pages through ChannelTopicListGetTask into a
 * ChannelBBSDiscussAdapter, with footers for the error view, the empty view and the spacer.
 * onAttach finds the carousel and onCreate reads the ChannelEntity argument and registers a
 * refresh receiver. onCreateView then builds the list and onStart starts the first load once.
 * mRefresh and pageIndex decide whether a result replaces or extends the list, while
 * lastLoadedPage records the last page that returned topics. onDestroy cancels the running task
 * and unregisters the receiver.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSDiscussAdapter;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.BackScrollManager.ScrollableHeader;
import com.elvavik.android.carousel.CarouselContainer;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicListGetResult;
import com.elvavik.android.task.ChannelTopicListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;
import com.elvavik.android.view.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelBBSDiscussFragment extends ChannelBBSBaseFragment implements OnClickListener,OnItemClickListener{
	/**
	 * The visible row range, kept by onScroll and used to load images once scrolling stops.
	 */
	private int firstVisibleItem;
	private int lastVisibleItem;
	private ChannelBBSDiscussAdapter 	  discussAdapter = null;
	private ChannelTopicListGetTask topicListTask = null;
	private ChannelTopicListGetResult 	       topicListResult = null;
	private final int pageSize     = 25;
	/**
	 * pageIndex is the page the next request asks for. lastLoadedPage moves forward only when a
	 * page comes back with topics.
	 */
	private int pageIndex    = 1;
	private int lastLoadedPage    = 1;
	private int topicType = 1;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here. A value that is not a ChannelEntity leaves
		// mChannelEntity null, which turns getChannelTopicList into a no-op.
		Serializable serializable = getArguments().getSerializable("ChannelEntity");
		if(serializable instanceof ChannelEntity){
			mChannelEntity = (ChannelEntity)serializable;
		}
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ttfm.android.channelbbs_refresh");
		// Unregistered in onDestroy.
		mContext.registerReceiver(mReceiver,intent);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the carousel is ready when the scroll manager is
		// built; the activity's carousel_header must be a CarouselContainer.
		mCarousel = (CarouselContainer)activity.findViewById(R.id.carousel_header);
	}
	
	public void setChannelEntity(ChannelEntity mChannelEntity) {
		this.mChannelEntity = mChannelEntity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.layout_channelbbsdiscuss_fragment, null);
    	View errorView = View.inflate(getActivity(), R.layout.layout_error, null);
    	
    	mError = errorView.findViewById(R.id.layout_error);
    	mError.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(FastDoubleClick.isFastDoubleClick())
					return;
				// Tapping the error view reloads from page 1 as a refresh.
				mRefresh = true;
				pageIndex = 1;
				getChannelTopicList();
			}
		});
    	
    	View nullView = View.inflate(getActivity(), R.layout.layout_topic_null, null);
    	
    	mNull = nullView.findViewById(R.id.layout_topic_null);
    	ImageView nullImage = (ImageView)mNull.findViewById(R.id.null_img);
    	nullImage.setImageResource(R.drawable.img_bbs_tips_dis_empty);
    	TextView nullText = (TextView)mNull.findViewById(R.id.null_text);
    	nullText.setText("暂无讨论");
    	mNull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 不做任何处理 */
			}
		});
	    
	    View footView = View.inflate(getActivity(), R.layout.layout_channelbbs_list_foot, null);
	    mFootView = (LinearLayout)footView.findViewById(R.id.list_foot);
	    // Kept hidden until setLinearLayoutLayoutParams sizes and shows it.
	    mFootView.setVisibility(View.GONE);
		
		mListView = (XListView) view.findViewById(android.R.id.list);

		mListView.setOnScrollListener(new BackScrollManager(mCarousel,
						new ScrollableHeader() {
							@Override
							public void onScrollStateChanged(
									AbsListView listView, int scrollState) {
								if(discussAdapter!=null){
									// Any change in scroll state sets isInit. On idle, image
									// loading resumes for the rows recorded by onScroll.
									discussAdapter.isInit  = true;
									switch (scrollState) {
									case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
										discussAdapter.stopImgLoad(false);
										discussAdapter.pageImgLoad(firstVisibleItem, lastVisibleItem);
										break;

									default:
										break;
									}
								}
							
							}

							@Override
							public void onScroll(AbsListView view,
									int firstItem, int visibleCount, int totalCount) {
								 discussAdapter.stopImgLoad(true);
								 firstVisibleItem = firstItem;
								 // The range is clamped to the last row; for example firstItem 3
								 // and visibleCount 5 with totalCount 6 gives 8, cut down to 5.
								 lastVisibleItem = firstVisibleItem + visibleCount;
								 if(lastVisibleItem>=totalCount){
									 lastVisibleItem = totalCount - 1;
								 }
							}

						}, 0));
		View fauxcarousel = LayoutInflater.from(getActivity()).inflate(
				R.layout.faux_carousel, null);
		// The faux carousel header reserves room under the real carousel. The header and all three
		// footers are added as non-selectable, in the order error, empty, spacer.
		mListView.addHeaderView(fauxcarousel, null, false);
		mListView.addFooterView(errorView, null, false);
		mListView.addFooterView(nullView, null, false);
		mListView.addFooterView(footView, null, false);
		
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		
		discussAdapter = new ChannelBBSDiscussAdapter(getActivity(), mListView, this,this);
		mListAdapter = discussAdapter;
		mListView.setAdapter(discussAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (FastDoubleClick.isFastDoubleClick())
						return;
					Object item = discussAdapter.getItem(position); 
					if(item instanceof ChannelTopicEntity){
						ChannelTopicEntity temp = (ChannelTopicEntity)item;		
						TTFMUtils.gotoChannelTopisDetailScreen(getActivity(), temp,GlobalEnv.ChannelTopicFromBBSDicust);
					}
			}
		});
		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The request is based on lastLoadedPage rather than pageIndex, so after a failed
				// or empty page the next load asks for the same page again.
				pageIndex = lastLoadedPage + 1;
				/**如果是下一页，则不用toast提示刷新成功*/
				mRefresh = false;
				getChannelTopicList();
			}
		});
		// Load-more stays off until a result shows there are more pages, and the pull-to-refresh
		// view is removed.
		mListView.setPullLoadEnable(false);
		mListView.removePullRefreshView();
		mNull.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
        return view;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public void iniTopNavigationView(View fragmentView) {
		
	}

	@Override
	public void leftOnClick() {
		
	}

	@Override
	public void rightOnClick() {
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs again each time the fragment becomes visible; the flag limits the automatic
		// load to the first start.
		if(mFirstCreate) {
			mFirstCreate = false;
			this.getChannelTopicList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onResumeRefresh() { 
		super.onResumeRefresh();
		if(mCarousel!=null && mListView!=null){
			// Re-aligns the carousel with the list's scroll position.
			mCarousel.setListViewPositon(mListView);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(topicListTask!=null)
			topicListTask.cancel(true);
		topicListTask = null;
		// Unregistering a receiver that is not registered throws, so the exception is ignored.
		try {
			mContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}
	
	public void getChannelTopicList() {
		// Both status views are hidden before each request, and any request still running is
		// cancelled first.
		if(mChannelEntity!=null){
			mNull.setVisibility(View.GONE);
			mError.setVisibility(View.GONE);
			if(topicListTask!=null)
				topicListTask.cancel(true);
			topicListTask = new ChannelTopicListGetTask(mChannelEntity.getChannelId(),topicType,pageSize,pageIndex,new OnAsyncTaskStateListener(){
					@Override
					public void onResult(Object aResult,boolean cancelled) {
						// mListExh is reset here and set again to the height of the empty or error
						// view whenever one is shown, so the spacer measurement takes that view
						// into account.
						mListExh = 0;
						if(aResult!=null && aResult instanceof ChannelTopicListGetResult){
							if (((ChannelTopicListGetResult) aResult).isSuccess()) {
								topicListResult  = ((ChannelTopicListGetResult) aResult);
								// A refresh that returns nothing clears the list.
								if(mRefresh && topicListResult.getCount()<=0){
									discussAdapter.reSetItemList(new ArrayList<ChannelTopicEntity>());
								}
								if(topicListResult.getCount()>0){
									lastLoadedPage = pageIndex;
									discussAdapter.isInit = false;
									if (mRefresh) {
										discussAdapter.reSetItemList(topicListResult.getChannels());
										mListView.setSelectionFromTop(0, 0);
										showToast("刷新成功");
									}else{
										discussAdapter.addItemList(topicListResult.getChannels());
									}
								}else if(discussAdapter.getCount()<=1){
									/**ListView中只有初始化项*/
									mNull.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(mNull);
									mListExh = mNull.getMeasuredHeight();
									if (mRefresh) {
										mListView.setSelectionFromTop(0, 0);
										showToast("刷新成功");
									}
								}
								
								// More pages are assumed while the count exceeds the rows loaded
								// so far; for example a count of 60 with lastLoadedPage 2 gives 60
								// > 50 and turns load-more on, while a count of 50 turns it off.
								if (topicListResult.getCount() > lastLoadedPage * pageSize) {
									mListView.setPullLoadEnable(true);
								}else {
									mListView.setPullLoadEnable(false);
								}
							}else if(discussAdapter.getCount()<=1){
								/**ListView中只有初始化项*/
								mError.setVisibility(View.VISIBLE);
								TTFMUtils.measureView(mError);
								mListExh = mError.getMeasuredHeight();
								if (mRefresh) {
									mListView.setSelectionFromTop(0, 0);
								}
							}else{
						    	ErrorUtil.errorMakeText(mToast, -1);
							}
						}else if(topicListResult!=null){
					    	ErrorUtil.errorMakeText(mToast, -1);
						}else{
							mError.setVisibility(View.VISIBLE);
							TTFMUtils.measureView(mError);
							mListExh = mError.getMeasuredHeight();
							if (mRefresh) {
								mListView.setSelectionFromTop(0, 0);
							}
						}
						mRefresh = false;
						// The spacer is re-measured only while the list is still shorter than the
						// minimum height.
						if(mListAllH<mListMinH) {
							setLinearLayout();
						}
						dismissPopDialog();
					}
				});
				topicListTask.execute();
		}
	}
	/**
	 * Handles the channel refresh broadcast by reloading page 1 as a refresh.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.ttfm.android.channelbbs_refresh".equals(intent.getAction())){
				mRefresh = true;
				pageIndex = 1;
				getChannelTopicList();
				showToast("刷新中...");
			}
		}
	};
	
	@Override
	protected void dismissPopDialogListener() {
		// Closing the pop dialog also cancels the running topic request.
		super.dismissPopDialogListener();
		if(topicListTask!=null)
			topicListTask.cancel(true);
	}


	
	@Override
	public void onClick(View v) {
	}

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}


}
