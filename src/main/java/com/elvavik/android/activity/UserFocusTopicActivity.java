/*
 * Lists the logged-in user's followed topic channels of ChannelType.TYPE_SUBJECT and opens a
 * channel's discussion screen when a row is tapped. startTaskWork runs a FavChannelListGetTask,
 * and its listener posts every view change through mHandler and replaces the whole adapter list on
 * success. A broadcast receiver, registered in onCreate and unregistered in prepareToExit, reloads
 * the list when a collect-state change reports isCollect as false. The add button and the post
 * button open the subject post screen, or the login screen with action "bbs_posttext" when nobody
 * is logged in.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.adapter.UserFocusTopicAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.entity.FavChannelEntity;
import com.elvavik.android.entity.FavChannelListResult;
import com.elvavik.android.task.FavChannelListGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

public class UserFocusTopicActivity extends BaseActivity implements View.OnClickListener {
	// views define
	private XListView listView;
	private UserFocusTopicAdapter adapter;
	private View errorView = null, emptyView = null;
	// field define
	private FavChannelListResult lastResult = null;
	private FavChannelListGetTask listTask = null;
	private FavChannelEntity selectedEntity = null;
	/**
	 * Only an un-collect event (isCollect false) triggers a reload; collect events are ignored.
	 */
	private BroadcastReceiver collectStateReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastController.EVENT_SUBJECT_COLLECT_STATE_CHANGED)) {
				if (intent.getBooleanExtra("isCollect", false) == false) {					
					startTaskWork();					
				}
			}				
		}
	};
	// override method define
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_white);
		showRightImageButton(R.drawable.btn_nav_add);
		showLeftImageButton(R.drawable.btn_back);	
		setTitle(R.string.user_focusTopic);
		iniView();
		// The dialog is shown before the fetch starts, and every branch of the task listener
		// dismisses it.
		popLoadDialog();
		startTaskWork();
		// This receiver stays registered until prepareToExit unregisters it with the same context.
		BroadcastController.registBroadcastReceiver(mContext, 
				new String[]{BroadcastController.EVENT_SUBJECT_COLLECT_STATE_CHANGED}, 
				collectStateReceiver);
	}	
	@Override
	public void prepareToExit() {
		BroadcastController.unregistBroadcastReceiver(mContext, collectStateReceiver);
		if (listTask != null) {
			listTask.cancel();
		}
		listTask = null;
	}
	@Override
	public void onClick(View v) {
		if (FastDoubleClick.isFastDoubleClick() == false) {
			switch (v.getId()) {
				case R.id.btn_subject_post:
					if (ElvaVikApp.IsUserLogin()) {
						startActivity(new Intent(mContext, SubjectPostActivity.class));
					} else {
						startActivity(new Intent(mContext, UserLoginMain.class)
						.setAction("bbs_posttext"));
					}
				break;
			}
		}
	}
	// custom method define
	public void iniView() {
		listView = (XListView)findViewById(android.R.id.list);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		// add error layout
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// Shows the dialog again because each fetch result dismisses it.
					popLoadDialog();
					startTaskWork();
				}
			}
		});
		// add empty layout
		emptyView = findViewById(R.id.layout_user_empty);
		((TextView) emptyView.findViewById(R.id.empty_tv)).
						setText(R.string.user_focustopic_empty_tv);
		// add adapter view
		adapter = new UserFocusTopicAdapter(this, listView);
		listView.setAdapter(adapter);
		listView.removePullRefreshView();
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					Object tag = view.getTag();
					if (tag instanceof FavChannelEntity) {
						FavChannelEntity entity = (FavChannelEntity) tag;
						selectedEntity = entity;
						TTFMUtils.gotoSubjectDiscussScreen
										(UserFocusTopicActivity.this, 
										entity.getChannel(), true);
					}
				}
			}
		});
	}
	public void startTaskWork() {
		// With no logged-in user, nothing is fetched and the views keep their current state.
		if (ElvaVikApp.IsUserLogin()) {
			errorView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			// Cancels an earlier fetch, for example one started by the broadcast receiver, before
			// starting the new one.
			if (listTask != null) {
				listTask.cancel();
			}
			listTask = new FavChannelListGetTask(
					ElvaVikApp.loadUser().getUserId(),
					ChannelType.TYPE_SUBJECT,
					new OnAsyncTaskStateListener() {
						@Override
						public void onResult(Object result, boolean isCanceled) {
							// Even a canceled fetch dismisses the dialog, so it never stays on
							// screen after a retry replaces the task.
							if (isCanceled) {								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										dismissPopDialog();
									}
								});								
							} else {
								if (result != null && 
										result instanceof FavChannelListResult) {
									if (((FavChannelListResult) result).isSuccess()) {
										// lastResult is stored before the post, because the posted
										// runnable reads the list from it.
										lastResult = (FavChannelListResult) result;
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												dismissPopDialog();
												FavChannelListResult.SubListData entry = lastResult.getSubList();
												if (entry != null) {
													if (entry.getCount() > 0) {
														// The list is replaced in full on each load; there
														// is no paging here, so load-more stays disabled.
														adapter.reSetItemList(entry.getCollects());
														listView.setVisibility(View.VISIBLE);
													} else {
														emptyView.setVisibility(View.VISIBLE);
														listView.setVisibility(View.GONE);
													}
												} else {
													// If rows are already shown, a failed load only
													// raises a toast; otherwise the error view replaces
													// the list.
													if (adapter.getCount() <= 0) {
														errorView.setVisibility(View.VISIBLE);
														listView.setVisibility(View.GONE);
													} else {
														ErrorUtil.errorMakeText(mToast, -1);
													}
												}
											}
										});										
									} else {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												dismissPopDialog();
												if (adapter.getCount() <= 0) {
													errorView.setVisibility(View.VISIBLE);
													listView.setVisibility(View.GONE);
												} else {
													ErrorUtil.errorMakeText(mToast, -1);
												}
											}
										});
									}
								} else {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											dismissPopDialog();
											// A null or wrong-type result shows the error view
											// only if no successful result has arrived yet.
											if (lastResult != null) {
												ErrorUtil.errorMakeText(mToast, -1);
											} else {
												errorView.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
											}
										}
									});
								}
							}
						}
					});
			listTask.start();
		}
	}
	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		finish();
	}
	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
		// Uses the same login check and targets as the post button in onClick.
		if (ElvaVikApp.IsUserLogin()) {
			startActivity(new Intent(mContext, SubjectPostActivity.class));
		} else {
			startActivity(new Intent(mContext, UserLoginMain.class)
				.setAction("bbs_posttext"));
		}
	}
}
