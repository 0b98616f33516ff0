/*
 * Shows the songs the logged-in user has posted, loaded 50 at a time by UserTopicGetTask.
 * startTaskWork reads pageIndex and isRefresh to decide whether a reply replaces the list or is
 * added to its end; the load-more, error-retry and broadcast paths set those two fields before
 * calling it. A broadcast receiver drops the topic last opened when a delete arrives, and reloads
 * from page 1 when a post refresh arrives. Tapping a row's song button starts playback.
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
import com.elvavik.android.adapter.UserPostSongsAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.UserTopicResult;
import com.elvavik.android.entity.UserTopicsEntity;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserTopicGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

public class UserPostSongActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 列表
	 */
	private XListView listView;

	/**
	 * 适配器
	 */
	private UserPostSongsAdapter adapter;

	/**
	 * 错误视图
	 */
	private View errorView = null;

	/**
	 * 空视图
	 */
	private View emptyView = null;

	/**
	 * 每页个数
	 */
	private final int pageSize = 50;

	/**
	 * 开始页码
	 */
	private int pageIndex = 1;

	/**
	 * 已经加载的页
	 */
	private int loadedPage = 1;

	/**
	 * 是否是刷新
	 */
	private boolean isRefresh = false;

	/**
	 * 接口返回实体
	 */
	private UserTopicResult topicResult = null;

	/**
	 * 获取用户帖子任务
	 */
	private UserTopicGetTask topicTask = null;

	/**
	 * 点击进入详情的帖子，删除广播到来时从列表中移除
	 */
	private ChannelTopicEntity selectedTopic = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_white);
		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.user_playhistory_btn_empty);
		// The right button is set up but left INVISIBLE, so it keeps its place in the top bar.
		mRight_tx.setVisibility(View.INVISIBLE);
		showLeftImageButton(R.drawable.btn_back);
		setTitle(R.string.user_post_song);
		iniView();
		popLoadDialog();
		// The first load runs with isRefresh false, so its topics are added to the still-empty
		// adapter.
		startTaskWork();
		
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ttfm.android.channelbbs_post_refresh");
        intentFilter.addAction("com.ttfm.android.channelbbs_topic_delete");
        // Unregistered in prepareToExit.
        registerReceiver(receiver, intentFilter);
	}
	public void iniView() {
		listView = (XListView) findViewById(android.R.id.list);
		
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				} else {
					// Retry reloads from page 1 and replaces whatever the list holds.
					pageIndex = 1;
					isRefresh = true;
					popLoadDialog();
					startTaskWork();
				}
			}
		});

		emptyView = findViewById(R.id.layout_user_empty);
		((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.img_user_postsong_empty);
		((TextView) emptyView.findViewById(R.id.empty_tv)).setText("暂未发布过任何歌曲");
		
		adapter = new UserPostSongsAdapter(this, listView, this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The next page comes from loadedPage, which changes only on a successful reply,
				// so a failed load-more asks for the same page again.
				pageIndex = loadedPage + 1;
				isRefresh = false;
				startTaskWork();
			}
		});
		// Pull-to-refresh is removed, which is why onRefresh does nothing; load-more starts off
		// and waits for a reply that shows more pages.
		listView.removePullRefreshView();
		listView.setPullLoadEnable(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				
				Object obj = UserPostSongActivity.this.adapter
						.getItem(position);
				// Only topic items open details, and the item is remembered so a later delete
				// broadcast can remove it.
				if (obj instanceof ChannelTopicEntity) {
					ChannelTopicEntity entity = (ChannelTopicEntity) obj;
					selectedTopic = entity;
					TTFMUtils.gotoChannelTopisDetailScreen(mContext, entity, GlobalEnv.ChannelTopicFromOther);
				}
			}
		});
	}
	
	public void startTaskWork() {
		if(ElvaVikApp.IsUserLogin()){
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

			// A task still running is cancelled so a late reply cannot overwrite a newer one.
			if (topicTask != null) {
				topicTask.cancel(true);
			}
			topicTask = new UserTopicGetTask(ElvaVikApp.loadUser().getUserId(), "music", pageSize, pageIndex, 
					new OnAsyncTaskStateListener() {

				@Override
				public void onResult(Object obj, boolean cancelled) {
					dismissPopDialog();
					if (obj != null && obj instanceof UserTopicResult) {
						if (((UserTopicResult) obj).isSuccess()) {
							topicResult = (UserTopicResult) obj;
							UserTopicsEntity data = topicResult.getData();
							if (data != null) {

								// getCount is used as the total number of posts; a positive count
								// commits pageIndex as loadedPage.
								if (data.getCount() > 0) {
									loadedPage = pageIndex;
									if (isRefresh) {
										adapter.reSetItemList(data.getTopics());
									} else {
										adapter.addItemLast(data.getTopics());
									}
									listView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}

								// More pages exist while the total exceeds what has been loaded:
								// with 120 posts, loadedPage 2 gives 120 > 100 and load-more stays
								// on; loadedPage 3 gives 120 > 150, which is false, so it turns
								// off.
								if (data.getCount() > (loadedPage * pageSize)) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
							} else {
								// With nothing shown yet, the error view replaces the list;
								// otherwise the list is kept and a toast is shown.
								if (adapter.getCount() <= 0) {
									errorView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									ErrorUtil.errorMakeText(mToast, -1);
								}
							}
						} else {
							if (adapter.getCount() <= 0) {
								errorView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								ErrorUtil.errorMakeText(mToast, -1);
							}
						}
					} else {
						// A null or wrong-typed reply shows a toast if any earlier reply
						// succeeded, otherwise the error view.
						if (topicResult != null) {
							ErrorUtil.errorMakeText(mToast, -1);
						} else {
							errorView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}

					// Runs for every outcome, so the flags and list indicators never stay in a
					// loading state.
					isRefresh = false;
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
		finish();
	}

	@Override
	public void prepareToExit() {
		// Undoes the registration made in onCreate and stops any load still running.
		unregisterReceiver(receiver);
		
		if (topicTask != null) {
			topicTask.cancel(true);
		}
		topicTask = null;
		
	
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if (R.id.user_post_songs_song == id) {
			// 播放歌曲
			ChannelTopicEntity entity = (ChannelTopicEntity) v.getTag();
			if (entity != null) {
				showToast(mContext.getString(R.string.tips_insertplay_preparing, entity.getSongName()
						+ " - " + entity.getSingerName()));
				NoWifiPlayProcessor.playSingleSong(UserPostSongActivity.this, entity.getSongId(), (int)entity.getCtCiId());
			}
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Nothing is read from the intent; the removed item is whichever topic this screen
            // opened last.
            if ("com.ttfm.android.channelbbs_topic_delete".equals(action)) {
            	if(selectedTopic != null){
            		adapter.removeListItem(selectedTopic);
            		selectedTopic = null;
            	}
            } else if ("com.ttfm.android.channelbbs_post_refresh".equals(action)) {
            	// A new post triggers a reload from page 1 that replaces the list.
            	pageIndex = 1;
				isRefresh = true;
				startTaskWork();
            }
        }
    };
}
