/*
 * Shows the managers of one channel, taken from the serialized "ChannelEntity" extra, and opens a
 * user's profile when a row is tapped. onCreate sets up the title bar, iniView builds the list and
 * its error header, and startTaskWork runs the first load. Each load runs a ManagerListGetTask for
 * the current page. Its callback replaces or appends rows depending on isRefresh, records
 * loadedPage and turns load-more on or off. When nothing could be loaded, a tappable error header
 * retries from page 1.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSManagerAdapter;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ManagerResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.task.ManagerListGetTask;
import com.elvavik.android.task.OnAsyncTaskContributeStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

/**
 * 接待员管理
 * 
 */
public class ChannelBBSManagerActivity extends BaseActivity {
	
	private XListView listView;
	private ChannelBBSManagerAdapter adapter;
	private ChannelEntity channelEntity = null;
	
	private View errorView = null;
	private final int pageSize = 100; // 固定
	/**
	 * page is the page being requested; loadedPage moves only when a result with a positive count
	 * arrives, so a failed load-more asks for the same next page again.
	 */
	private int page = 1;
	private int loadedPage = 1;
	/**
	 * Set only by the error-header retry so the callback replaces rows instead of appending; reset
	 * after every result.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Last successful result; while it is null, a failed load shows the error header instead of a
	 * toast.
	 */
	private ManagerResult managerResult = null;
	private ManagerListGetTask listTask = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle ex = getIntent().getExtras();
        Serializable model = ex.getSerializable("ChannelEntity");
        if (model instanceof ChannelEntity) {
            channelEntity = (ChannelEntity) model;
        }
        setContentView(R.layout.layout_channel_bbs_manager_activity);
        mTopView = findViewById(R.id.base_top_bar);
        
        showRightButton(R.string.user_playhistory_btn_empty);
        // The right button is created but hidden, since this screen has no right-hand action.
        mRight_tx.setVisibility(View.INVISIBLE);
        
        mLeft_btn = ((ImageButton)findViewById(R.id.title_btn_left));
        mLeft_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        mTopTitle_tx = ((TextView)findViewById(R.id.title_text_center));
        mTopTitle_tx.setText(R.string.channel_manager);
        
		iniView();
		
		startTaskWork(channelEntity);
	}
	
	public void iniView() {
		listView = (XListView)findViewById(android.R.id.list);
		
		View errorPanel = View.inflate(this, R.layout.layout_error, null);
		errorView = errorPanel.findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					//刷新
					isRefresh = true;
					// Retrying starts over from page 1 with isRefresh set, so the first page
					// replaces the rows instead of being appended again.
					page = 1;
					startTaskWork(channelEntity);
				}
			}
		});
		errorView.setPadding(0, TTFMImageUtils.Dp2Px(mContext, 50.0F), 0, 0);
		
		// Added as a non-selectable header, so the error panel sits above the rows and is shown or
		// hidden by visibility alone.
		listView.addHeaderView(errorPanel, null, false);
		adapter = new ChannelBBSManagerAdapter(this, listView);
		listView.setAdapter(adapter);
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//刷新（屏蔽）
			}
			@Override
			public void onLoadMore() {
				//加载更多
				page = loadedPage + 1;
				isRefresh = false;
				startTaskWork(channelEntity);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Object childAt = view.getTag();
					// Only rows tagged with a ManagerUser open a profile; its name, id and picture
					// are copied into the FansUserInfo the profile screen takes.
					if (childAt instanceof ManagerResult.ManagerUser) {
						ManagerResult.ManagerUser cNewsItem = (ManagerResult.ManagerUser)childAt;
						UserFansEntity.FansUserInfo userInfo = new UserFansEntity.FansUserInfo();
						userInfo.setNickName(cNewsItem.getNickName());
						userInfo.setuId(cNewsItem.getuId());
						userInfo.setUserPic(cNewsItem.getUserPic());
						TTFMUtils.gotoUserHeScreen(mContext, userInfo);
					}
				}
			}
		});
		
		//设置为简单模式（不加上拉、下拉刷新）
		listView.setPullLoadEnable(false);
		// Load-more starts off and is switched on only by a result reporting more rows than have
		// been loaded.
		listView.removePullRefreshView();
	}
	
	//异步任务（填充）
	public void startTaskWork(ChannelEntity entity) {
		// A missing or wrongly typed extra leaves the channel null, and then no dialog or task is
		// started.
		if (entity == null) {
			return;
		}
		popLoadDialog();
		errorView.setVisibility(View.GONE);
		//清空先前任务
		if (listTask != null) {
			// Any earlier task is cancelled, and listTask then refers to the newest request.
			listTask.cancel(true);
		}
		//加载数据（任务）
		listTask = new ManagerListGetTask(entity.getChannelId(), pageSize, page, new OnAsyncTaskContributeStateListener() {
			@Override
			public void onResult(long channelId, Object taskResult) {
				dismissPopDialog();
				// A null or foreign result counts as a network failure: with earlier data on
				// screen only a toast appears, otherwise the error header takes the empty list's
				// place.
				if (taskResult == null || !(taskResult instanceof ManagerResult)) {
					if (managerResult != null) {
						//提示错误信息
						ErrorUtil.errorMakeText(mToast, -1);
					} else {
						errorView.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					}
				} else {
					ManagerResult mResult = (ManagerResult)taskResult;
					if (mResult.isSuccess()) {
						managerResult = (ManagerResult)taskResult;
						//更新数据
						if (managerResult.getCount() > 0) {
							// Reached only for a positive count, so an empty result leaves
							// loadedPage and the rows unchanged.
							loadedPage = page;
							if (isRefresh) {
								//覆盖数据集
								adapter.reSetItemList(managerResult.getManagerUserList());
							} else {
								//后部添加
								adapter.addItemLast(managerResult.getManagerUserList());
							}
						}
						//判断上拉能否继续
						if (managerResult.getCount() > (loadedPage*pageSize)) {
							// Example: a count of 250 after page 1 gives 250 > 100, so load-more
							// stays on; after page 3, 250 > 300 is false and it turns off.
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
					} else {
						// A server-side failure shows the error header only while the list has no
						// rows.
						if (adapter.getCount() <= 0) {
							errorView.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
						} else {
							//提示错误信息
							ErrorUtil.errorMakeText(mToast, -1);
						}
					}
				}
				// Runs after every outcome, so the next load-more appends and the load-more
				// indicator is cleared.
				isRefresh = false;
				listView.stopLoadMore();
			}
		});
		listTask.execute(null, null, null);
	}
	
	@Override
	public void prepareToExit() {
		// Cancels a pending load on exit and drops the reference.
		if (listTask != null) {
			listTask.cancel(true);
		}
		listTask = null;
	}
}
