/*
 * Shows a channel's contributors in a paged list, fetched 100 rows per request by
 * ContributeListGetTask. The channel comes from the "ChannelEntity" extra, and without it no
 * request is made. The load-more listener, the error view's retry and the task callback share the
 * fields page, loadedPage and isRefreshing. page is the page to request, loadedPage the last page
 * that returned rows, and isRefreshing decides whether rows replace or extend the list. A new
 * request cancels the previous one, onDestroy cancels the last, and tapping a row opens that
 * contributor's user screen.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSContributionAdapter;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ContributeResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.task.ContributeListGetTask;
import com.elvavik.android.task.OnAsyncTaskContributeStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

public class ChannelBBSContributorActivity extends BaseActivity {

	private ChannelEntity channel = null;
	private XListView listView;
	private ChannelBBSContributionAdapter contributionAdapter;
	private View errorView = null;
	/**
	 * Rows per request; also used to work out whether more pages remain.
	 */
	private final int pageSize = 100;
	private int page = 1;
	/**
	 * Advances only when a request returns rows, so a failed load-more asks for the same page
	 * again.
	 */
	private int loadedPage = 1;
	/**
	 * True only for a retry from the error view; every result resets it to false.
	 */
	private boolean isRefreshing = false;

	private ContributeResult contributeResult = null;
	private ContributeListGetTask contributeTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable channelEntity = this.getIntent().getExtras()
				.getSerializable("ChannelEntity");
		// An extra of any other type leaves channel null, so startTaskWork does nothing.
		if (channelEntity instanceof ChannelEntity)
			channel = (ChannelEntity) channelEntity;
		setContentView(R.layout.layout_channel_bbs_manager_activity);
		mTopView = findViewById(R.id.base_top_bar);
		showRightButton(R.string.user_playhistory_btn_empty);
		mRight_tx.setVisibility(View.INVISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.channel_contribution);
		iniView();
		startTaskWork(channel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contributeTask != null) {
			contributeTask.cancel(true);
		}
		contributeTask = null;
	}

	public void iniView() {
		listView = (XListView) this.findViewById(android.R.id.list);
		View header = View.inflate(ChannelBBSContributorActivity.this,
				R.layout.layout_error, null);
		errorView = header.findViewById(R.id.layout_error);
		// 错误重试界面监听
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					// A retry starts again from page 1 and replaces the list instead of appending.
					isRefreshing = true;
					page = 1;
					startTaskWork(channel);
				}
			}
		});
		errorView.setPadding(0,
				TTFMImageUtils.Dp2Px(mContext, 50.0F), 0, 0);
		// The error view sits in a header that cannot be selected.
		listView.addHeaderView(header, null, false);

		contributionAdapter = new ChannelBBSContributionAdapter(this, listView);
		listView.setAdapter(contributionAdapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Example: after page 1 has loaded, loadedPage is 1, so this requests page 2.
				page = loadedPage + 1;
				isRefreshing = false;
				startTaskWork(channel);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!FastDoubleClick.isFastDoubleClick())
					if (view.getTag(R.id.view_bind_object) instanceof ContributeResult.ContributeSongs) {
						ContributeResult.ContributeSongs songs = (ContributeResult.ContributeSongs) view
								.getTag(R.id.view_bind_object);
						UserFansEntity.FansUserInfo user = new UserFansEntity.FansUserInfo();
						user.setNickName(songs.getUserNickName());
						user.setuId(songs.getUserUID());
						user.setUserPic(songs.getUserPic());
						TTFMUtils.gotoUserHeScreen(mContext, user);
					}
			}
		});
		// Load-more starts off; the first result turns it on when more rows remain.
		listView.setPullLoadEnable(false);
		listView.removePullRefreshView();
	}

	public void startTaskWork(ChannelEntity channel) {
		if (channel != null) {
			popLoadDialog();
			errorView.setVisibility(View.GONE);
			if (contributeTask != null) {
				contributeTask.cancel(true);
			}
			contributeTask = new ContributeListGetTask(channel.getChannelId(),
					pageSize, page, new OnAsyncTaskContributeStateListener() {
						@Override
						public void onResult(long channelId, Object obj) {
							dismissPopDialog();
							// A failed fetch shows a toast when earlier data exists, otherwise the
							// retry view.
							if (obj == null
									|| !(obj instanceof ContributeResult)) {
								if (contributeResult != null) {
									ErrorUtil.errorMakeText(mToast, -1);
								} else {
									errorView.setVisibility(View.VISIBLE);
									listView.setPullLoadEnable(false);
								}
							} else {
								if (((ContributeResult) obj).isSuccess()) {
									contributeResult = (ContributeResult) obj;
									if (contributeResult.getCount() > 0) {
										loadedPage = page;
										if (isRefreshing) {
											contributionAdapter
													.reSetItemList(contributeResult
															.getContributeList());
										} else {
											contributionAdapter
													.addItemLast(contributeResult
															.getContributeList());
										}
									}
									// Example: a count of 250 after page 2 gives 250 > 200, so
									// load-more stays on; after page 3, 250 > 300 is false and it
									// turns off.
									if (contributeResult.getCount() > loadedPage
											* pageSize) {
										listView.setPullLoadEnable(true);
									} else {
										listView.setPullLoadEnable(false);
									}
								} else {
									// On an unsuccessful result, the retry view appears only while
									// the adapter is empty.
									if (contributionAdapter.getCount() <= 0) {
										errorView.setVisibility(View.VISIBLE);
										listView.setPullLoadEnable(false);
									} else {
										ErrorUtil.errorMakeText(mToast, -1);
									}
								}
							}
							isRefreshing = false;
							listView.stopLoadMore();
						}
					});
			contributeTask.execute(null, null, null);
		}
	}
}
