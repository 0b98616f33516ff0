/*
 * Shows a paged list of channel discussion topics under a carousel header, fetching pages with
 * ChannelTopicListGetTask and feeding them into a ChannelBBSDiscussAdapter. A fetch starts on the
 * first onStart, on a refresh broadcast, on a tap on the error view, and from the list's load-more
 * callback for later pages; each new fetch cancels a task still held. The result callback replaces
 * or appends items depending on mRefresh, shows the empty or error footer when the list holds
 * nothing, and enables load-more only while the reported count exceeds the pages loaded. Scroll
 * callbacks pause the adapter's image loading while moving and load the visible range when idle.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSDiscussAdapter;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.CarouselContainer;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicListGetResult;
import com.elvavik.android.task.ChannelTopicListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

public class ChannelBBSDynamicFragment extends ChannelBBSBaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ChannelBBSDiscussAdapter adapter = null;

	private ChannelTopicListGetTask topicListTask = null;

	private ChannelTopicListGetResult topicListResult = null;

	/**
	 * Sent with each request, and multiplied by loadedPage to decide whether more pages remain.
	 */
	private final int pageSize = 25;
	/**
	 * The page the next or current task asks for, while loadedPage changes only when a response
	 * has a count above 0. A failed load-more therefore leaves loadedPage alone, and the next
	 * attempt asks for the same page again. For example, after page 2 loads, onLoadMore sets
	 * requestPage to 3.
	 */
	private int requestPage = 1;
	private int loadedPage = 1;

	private int topicType = 2;
	
	/**
	 * Written by onScroll and read when scrolling stops, giving the index range that pageImgLoad
	 * loads images for.
	 */
	private int firstVisible;
    private int lastVisible;
    
    // 刷新广播监听
  	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
  		
  		@Override
  		public void onReceive(Context context, Intent intent) {
  			String action = intent.getAction();
  			// Resets to page 1 and sets mRefresh, so the result replaces the list instead of
  			// appending to it.
  			if ("com.ttfm.android.channelbbs_refresh".equals(action)) {
  				mRefresh = true;
  				requestPage = 1;
  				getChannelTopicList();
  			}
  		}
  	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the argument is missing or of another type, mChannelEntity keeps its current value,
		// and getChannelTopicList does nothing until setChannelEntity supplies one.
		Serializable entity = getArguments().getSerializable(
				"ChannelEntity");
		if (entity instanceof ChannelEntity) {
			mChannelEntity = (ChannelEntity) entity;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ttfm.android.channelbbs_refresh");
		// Registered on mContext here and unregistered in onDestroy.
		mContext.registerReceiver(refreshReceiver, filter);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Looked up in onAttach so it is set before onCreateView hands it to BackScrollManager.
		mCarousel = (CarouselContainer) activity
				.findViewById(R.id.carousel_header);
	}

	@Override
	public void iniTopNavigationView(View view) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.layout_channelbbsdiscuss_fragment, null);
		
		View error = View.inflate(getActivity(), R.layout.layout_error, null);
		mError = error.findViewById(R.id.layout_error);
		mError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					mRefresh = true;
					requestPage = 1;
					getChannelTopicList();
				}
			}
		});
		
		View nullsong = View.inflate(getActivity(), R.layout.layout_topic_null, null);
		mNull = nullsong.findViewById(R.id.layout_topic_null);
		ImageView nullimg = (ImageView) mNull.findViewById(R.id.null_img);
		nullimg.setImageResource(R.drawable.img_bbs_tips_song_empty);
		TextView nulltext = (TextView) mNull.findViewById(R.id.null_text);
		nulltext.setText("暂无歌曲");
		// A click listener makes the empty view clickable, so taps on it do nothing instead of
		// reaching views beneath.
		mNull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		View footView = View.inflate(getActivity(), R.layout.layout_channelbbs_list_foot, null);
		mFootView = (LinearLayout) footView.findViewById(R.id.list_foot);
		mFootView.setVisibility(View.GONE);
		
		mListView = (XListView) view.findViewById(android.R.id.list);
		mListView.setOnScrollListener(new BackScrollManager(mCarousel,
				new BackScrollManager.ScrollableHeader() {
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (null != adapter) {
							adapter.isInit = true;
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								adapter.stopImgLoad(false);
								adapter.pageImgLoad(firstVisible, lastVisible);
								break;
							default:
								break;
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Image loading is paused on every scroll callback. lastVisible is clamped
						// to a valid last index: with firstVisibleItem 20, 8 visible and 26 in
						// total, 28 becomes 25.
						adapter.stopImgLoad(true);
						firstVisible = firstVisibleItem;
						lastVisible = firstVisibleItem + visibleItemCount;
	                    if (lastVisible >= totalItemCount) {
	                    	lastVisible = totalItemCount -1;
	                    }
					}
				}, 2));

		View pagerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.faux_carousel, null);
		// A non-selectable spacer header sits under the carousel, and the error, empty and loading
		// footers are added after the list items in that order.
		mListView.addHeaderView(pagerView, null, false);
		mListView.addFooterView(error, null, false);
		mListView.addFooterView(nullsong, null, false);
		mListView.addFooterView(footView, null, false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		adapter = new ChannelBBSDiscussAdapter(getActivity(), mListView, this,
				this);
		mListAdapter = adapter;
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Object obj = adapter.getItem(position);
					if (obj instanceof ChannelTopicEntity) {
						ChannelTopicEntity entity = (ChannelTopicEntity) obj;
						TTFMUtils.gotoChannelTopisDetailScreen(getActivity(), entity, GlobalEnv.ChannelTopicFromBBSDicust);
					}
				}
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the page after the last one that returned items, and clears
				// mRefresh so the result is appended.
				requestPage = loadedPage + 1;
				mRefresh = false;
				getChannelTopicList();
			}
		});
		// Load-more stays off until a result shows more items remain. The pull-refresh view is
		// removed because onRefresh does nothing.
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
	public void onStart() {
		super.onStart();
		// The first fetch runs only on the first start, so returning to the fragment does not
		// refetch.
		if (mFirstCreate) {
			mFirstCreate = false;
			getChannelTopicList();
		}
	}

	@Override
	public void rightOnClick() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		if (mCarousel != null && mListView != null) {
			mCarousel.setListViewPositon(mListView);
		}
	}

	@Override
	public void leftOnClick() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (topicListTask != null)
			topicListTask.cancel(true);
		topicListTask = null;
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is swallowed here.
		try {
			mContext.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {

		case R.id.channelbbs_dis_song:
			// The song button's tag carries its topic. A toast shows song and singer, then the
			// song plays with ctCiId narrowed to int.
			ChannelTopicEntity entity = (ChannelTopicEntity) v.getTag();
			if (entity != null) {
				String message = mContext.getString(
						R.string.tips_insertplay_preparing,
						entity.getSongName() + " - "
								+ entity.getSingerName());
				showToast(message);
				NoWifiPlayProcessor.playSingleSong(getActivity(), entity.getSongId(), 
					(int) entity.getCtCiId());
			}
			break;
		}
	}

	public void setChannelEntity(ChannelEntity entity) {
		this.mChannelEntity = entity;
	}

	public void getChannelTopicList() {
		// Without a channel there is nothing to request, so the footers and the list are left as
		// they are.
		if (mChannelEntity == null) {
			return;
		}

		mNull.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		// Any earlier task is cancelled before the new one starts, so a refresh and a load-more
		// are not left running together.
		if (topicListTask != null) {
			topicListTask.cancel(true);
		}
		topicListTask = new ChannelTopicListGetTask(
				mChannelEntity.getChannelId(), topicType, pageSize, requestPage,
				new OnAsyncTaskStateListener() {
					@Override
					public void onResult(Object result, boolean cancelled) {
						// mListExh holds the measured height of the empty or error footer being
						// shown, or 0 when neither is shown.
						mListExh = 0;
						if (result != null
								&& result instanceof ChannelTopicListGetResult) {
							if (((ChannelTopicListGetResult) result)
									.isSuccess()) {
								topicListResult = (ChannelTopicListGetResult) result;

								if (topicListResult.getCount() > 0) {
									// On a non-empty page, loadedPage advances. A refresh replaces
									// the items and scrolls to the top, while otherwise the items
									// are appended.
									loadedPage = requestPage;
									adapter.isInit = false;
									if (mRefresh) {
										adapter.reSetItemList(topicListResult
												.getChannels());
										mListView.setSelectionFromTop(0, 0);
									} else {
										adapter.addItemList(topicListResult
												.getChannels());
									}
								} else if (adapter.getCount() <= 1) {
									// An empty result shows the empty footer only when the adapter
									// holds at most one item, so items already shown are kept.
									mNull.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(mNull);
									mListExh = mNull.getMeasuredHeight();
									if (mRefresh) {
										mListView.setSelectionFromTop(0, 0);
									}
								}

								// For example, with a count of 60, a loadedPage of 2 and a page
								// size of 25, 60 > 50 enables load-more; after page 3, 60 > 75 is
								// false and load-more turns off. A count of 0 always disables it.
								if (topicListResult.getCount() > loadedPage
										* pageSize) {
									mListView.setPullLoadEnable(true);
								} else {
									mListView.setPullLoadEnable(false);
								}

							} else {
								// A failed response shows the error footer when the list is nearly
								// empty, and otherwise only a toast, so items already shown stay.
								if (adapter.getCount() <= 1) {
									mError.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(mError);
									mListExh = mError.getMeasuredHeight();
									if (mRefresh) {
										mListView.setSelectionFromTop(0, 0);
									}
								} else {
									ErrorUtil.errorMakeText(mToast, -1);
								}
							}
						} else {
							// A null or foreign result shows only a toast if some earlier response
							// succeeded. Otherwise the error footer is shown.
							if (topicListResult != null) {
								// 上次获取信息不为空
								ErrorUtil.errorMakeText(mToast, -1);
							} else {
								mError.setVisibility(View.VISIBLE);
								TTFMUtils.measureView(mError);
								mListExh = mError.getMeasuredHeight();
								if (mRefresh) {
									mListView.setSelectionFromTop(0, 0);
								}
							}
						}

						// Cleared after every result so a later load-more appends unless a refresh
						// sets it again.
						mRefresh = false;

						if (mListAllH < mListMinH) {
							setLinearLayout();
						}
						
						dismissPopDialog();
					}
				});
		topicListTask.execute();
	}
	
	@Override
	protected void dismissPopDialogListener() {
		super.dismissPopDialogListener();
		// Dismissing the pop dialog also cancels the running fetch.
		if (topicListTask != null) {
			topicListTask.cancel(true);
		}
	}
}
