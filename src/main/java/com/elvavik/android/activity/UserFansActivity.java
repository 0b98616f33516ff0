/*
 * Shows a paged list of users tied to one user: the users who follow them when relation is 1, or
 * the users they follow for any other relation value. It also lets the viewer follow or unfollow
 * each row. iniData reads the user and relation from the intent before iniView builds the list,
 * error and empty views, because iniView reads emptyHint, relation and isSelf. getUserFans runs a
 * UserFansGetTask for currentPage and either replaces or appends adapter rows depending on
 * refreshing. Follow and unfollow requests run on plain threads and post their row updates back
 * through mHandler.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.adapter.UserFansAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.entity.UserFansResult;
import com.elvavik.android.http.HttpUserFansDelete;
import com.elvavik.android.http.HttpUserFansPost;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserFansGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

public class UserFansActivity extends BaseActivity implements View.OnClickListener {
	// constants define
	private final int pageSize = 50;
	// member UI field define
	private XListView listView = null;
	private UserFansAdapter adapter = null;
	private View errorView = null, emptyView = null;
	// member common field define
	private int currentPage = 1;
	/**
	 * The last page that returned rows; load-more always asks for the page after it.
	 */
	private int loadedPage = 1;
	/**
	 * When true, the next result replaces the adapter rows instead of appending; it is cleared
	 * after every non-canceled result.
	 */
	private boolean refreshing = false;
	private UserFansEntity.FansUserInfo userInfo = new UserFansEntity.FansUserInfo();
	private String title = "粉丝";
	private String emptyHint = "暂无粉丝";
	private int relation = 1;
	/**
	 * iniData sets exactly one of these to the viewed user's id and the other to 0, which selects
	 * the list the task fetches.
	 */
	private long followingUid = 0, fansUid = 0;
	private boolean isSelf = false;	
	// task field define
	private UserFansGetTask fansTask = null;
	private UserFansResult lastResult = null;
	private UserFansEntity selectedEntry = null;
	// constructor method define
	public UserFansActivity() {		
	}
	// override method define	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before iniView, which builds the adapter and empty hint from the fields set
		// here.
		iniData();
		setContentView(R.layout.activity_user_fans);
		showLeftImageButton(R.drawable.btn_back);
		showRightButton(R.string.app_name, View.INVISIBLE);
		setTitle(title);
		iniView();
		getUserFans();
		popLoadDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
	}
	public void iniData() {
		// Any exception here, such as missing extras, is swallowed and leaves the defaults: a fans
		// list for an empty FansUserInfo.
		try {
			Bundle data = getIntent().getExtras();
			Serializable serializable = data.getSerializable("user_info");
			if (serializable instanceof UserFansEntity.FansUserInfo) {
				userInfo = (UserFansEntity.FansUserInfo) serializable;
			}
			if (ElvaVikApp.IsUserLogin()) {
				// isSelf is set only for a logged-in viewer looking at their own list; it is
				// passed to the adapter.
				if (ElvaVikApp.getLoginUserId() == userInfo.getuId()) {
					isSelf = true;
				}				
			}
			relation = data.getInt("user_relation", 1);
			if (relation == 1) {
				title = "粉丝";
				emptyHint = "暂无粉丝";
				followingUid = 0;
				fansUid = userInfo.getuId();
			} else {
				title = "关注";
				emptyHint = "暂无关注";
				followingUid = userInfo.getuId();
				fansUid = 0;
			}			
		} catch (Exception e) {
			
		}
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
	// custom method define
	public void iniView() {		
		listView = (XListView)findViewById(android.R.id.list);
		// add error layout
		errorView = findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// Retrying from the error view reloads page 1 and replaces whatever rows
					// exist.
					currentPage = 1;
					refreshing = true;
					getUserFans();
				}	
			}
		});		
		errorView.setVisibility(View.GONE);
		// add empty layout
		emptyView = findViewById(R.id.layout_user_empty);
		((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.img_fans_empty);
		((TextView) emptyView.findViewById(R.id.empty_tv)).setText(emptyHint);
		emptyView.setVisibility(View.GONE);
		// add adapter view
		adapter = new UserFansAdapter(this, relation, isSelf, this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				
			}
			@Override
			public void onLoadMore() {
				// Example: after pages 1 and 2 load, loadedPage is 2, so page 3 is requested; if
				// page 3 fails, loadedPage stays 2 and the next load-more asks for page 3 again.
				currentPage = loadedPage + 1;
				refreshing = false;
				getUserFans();
			}
		});
		// Pull-to-refresh is removed, so onRefresh is never needed. Load-more stays off until a
		// result shows that more rows remain.
		listView.removePullRefreshView();
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					Object tag = view.getTag();
					if (tag instanceof UserFansEntity) {
						UserFansEntity entry = (UserFansEntity) tag;
						UserFansEntity.FansUserInfo user = entry.getUser();						
						TTFMUtils.gotoUserHeScreen(UserFansActivity.this, user);
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (FastDoubleClick.isFastDoubleClick() == false) {
			switch (v.getId()) {
				case R.id.fans_btn:
					// The button's tag carries its row's entry. In the fans list, a mutual entry
					// is unfollowed. In the following list, concernStatus 0 (the value fansPost
					// sets) is unfollowed, and any other value is followed.
					if (v.getTag() instanceof UserFansEntity) {
						selectedEntry = (UserFansEntity) v.getTag();
						if (relation == 1) {
							if (selectedEntry.isUfIsMutual()) {
								fansDelete();
							} else {
								fansPost();
							}
						} else {
							if (selectedEntry.getConcernStatus() == 0) {
								fansDelete();
							} else {
								fansPost();
							}
						}
					}
					break;
			}
		}
	}
	public void getUserFans() {
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		// Cancels any fetch still running so that only the newest page request updates the list.
		if (fansTask != null) {
			fansTask.cancel(true);
		}
		fansTask = new UserFansGetTask(followingUid, fansUid, pageSize, currentPage,
										new OnAsyncTaskStateListener() {
			@Override
			public void onResult(Object result, boolean isCanceled) {
				dismissPopDialog();
				// A canceled result only dismisses the dialog and leaves the list and flags
				// untouched.
				if (isCanceled == false) {
					if (result != null && result instanceof UserFansResult) {
						if (((UserFansResult) result).isSuccess()) {
							lastResult = (UserFansResult) result;
							UserFansResult.UserFansData entry = 
															lastResult.getData();
							if (entry != null) {
								if (entry.getCount() > 0) {
									// loadedPage advances only when the page has rows, so an empty
									// page is never counted as loaded.
									loadedPage = currentPage;
									if (refreshing) {
										adapter.setUserFans(entry.getFans());
									} else {
										adapter.addUserFans(entry.getFans());
									}
									listView.setVisibility(View.VISIBLE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}							
								// count is compared as a total. Example: count 120 after page 2
								// gives 120 > 100, so load-more is enabled; after page 3, 120 >
								// 150 is false, so it is disabled.
								if (entry.getCount() > loadedPage * pageSize) {
									listView.setPullLoadEnable(true);
								} else {
									listView.setPullLoadEnable(false);
								}
							} else {
								// If rows are already shown, a failure only raises a toast;
								// otherwise the error view replaces the list.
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
						// A null or wrong-type result shows the error view only if no successful
						// result has arrived yet.
						if (lastResult != null) {
							ErrorUtil.errorMakeText(mToast, -1);
						} else {
							errorView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
					refreshing = false;
					listView.stopRefresh();
					listView.stopLoadMore();
				}				
			}
		});
		fansTask.execute(null, null, null);
	}
	@Override
	public void prepareToExit() {
		if (fansTask != null) {
			fansTask.cancel(true);
		}
		fansTask = null;
	}
	public void fansPost() {
		if (ElvaVikApp.IsUserLogin()) {
			// Captures the entry now, so a later tap that changes selectedEntry cannot redirect
			// this request's update.
			final UserFansEntity target = selectedEntry;
			Thread postThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = HttpUserFansPost.getInstance()
								.post(ElvaVikApp.getLoginUserId(),
								target.getUser().getuId());
						if (result != null) {
							System.out.println(result);
							BaseResult entry = JSONUtils.gsonInstance().fromJson(result, BaseResult.class);
							if (entry.isSuccess()) {
								// The adapter change is posted through mHandler instead of being
								// made on this worker thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (target !=  null) {
											if (relation == 1) {
												// After a successful follow, a fans row is marked
												// mutual, and any row gets concernStatus 0, which
												// onClick reads as followed.
												target.setUfIsMutual(true);
											}
											target.setConcernStatus(0);
										}
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					} catch (Exception e) {
						
					}
				}
			});
			postThread.start();
		} else {
			// With no logged-in user, the login screen opens and no request is sent.
			startActivity(new Intent(mContext, UserLoginMain.class));
		}
	}
	public void fansDelete() {
		if (ElvaVikApp.IsUserLogin()) {
			final UserFansEntity target = selectedEntry;
			Thread postThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = HttpUserFansDelete.getInstance().delete(
								ElvaVikApp.getLoginUserId(),
								target.getUser().getuId());
						if (result != null) {
							System.out.println(result);
							BaseResult entry = JSONUtils.gsonInstance().fromJson(result, BaseResult.class);
							if (entry.isSuccess()) {
								// Mirrors fansPost: a successful unfollow clears mutual in the
								// fans list and sets concernStatus 1 so the next tap follows
								// again.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (target !=  null) {
											if (relation == 1) {
												target.setUfIsMutual(false);
											}
											target.setConcernStatus(1);
										}
										adapter.notifyDataSetChanged();
									}
								});
							}
						}
					} catch (Exception e) {
						
					}
				}
			});
			postThread.start();
		} else {
			startActivity(new Intent(mContext, UserLoginMain.class));
		}		
	}	
}
