/*
 * Lists push messages for the logged-in user, keeping them in the local message-center table and
 * syncing them from the server. loadPushMsg shows the stored messages after a short delay, then
 * getPushMsg fetches from the server on a worker thread, saves successful results and posts a
 * result code to messageHandler. On the main thread the handler closes the load dialog, reloads
 * the list from the table or shows the empty or error view, and ends the pull-to-refresh. Tapping
 * a message marks it read and, by its type, opens a link, a topic detail screen or a channel
 * discussion screen. The top-right button opens a popup to mark all read, delete all, or cancel.
 */
package com.elvavik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.adapter.PushMsgAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicResult;
import com.elvavik.android.entity.PushMsgListResult;
import com.elvavik.android.entity.PushMsgListResult.PushMsg;
import com.elvavik.android.http.HttpFMPushGet;
import com.elvavik.android.http.HttpTopicGet;
import com.elvavik.android.utils.ActivityManager;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;
import com.elvavik.android.view.XListView.IXListViewListener;

public class PushMsgActivity extends BaseActivity {
	private XListView listView;
	private PushMsgAdapter adapter;
	private View errorView = null;
	private View emptyView = null;
	private final int delay = 500;
	private PushMsgListResult pushMsgResult = null;
	/**
	 * Codes for messageHandler: msgLoaded after a saved server sync, msgFailed with the server
	 * code in arg1, msgNetError for null data or any exception, msgOpenTopic with the topic entity
	 * in obj.
	 */
	private final int msgLoaded = 1;
	private final int msgFailed = 2;
	private final int msgNetError = 3;
	private final int msgOpenTopic = 4;
	private PopupWindow popWindow = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_appbg);
		setTitle(R.string.user_msg);
		showRightImageButton(R.drawable.btn_top_other);
		showLeftImageButton(R.drawable.btn_back);
		iniView();
		loadPushMsg();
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
	protected void onDestroy() {
		super.onDestroy();
		// If closing this screen leaves ActivityManager with no current activity, the app-resume
		// intent is started.
		if (ActivityManager.getScreenManager().currentActivity() == null) {
			startActivity(TTFMUtils.generateAppResumeIntent(mContext));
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
		otherPopWindow();
	}

	public void iniView() {
		listView = (XListView) findViewById(android.R.id.list);
		errorView = findViewById(R.id.layout_error);

		// The error view doubles as a retry button that shows the load dialog and fetches again.
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					popLoadDialog();
					getPushMsg();
				}
			}
		});

		emptyView = findViewById(R.id.layout_user_empty);

		((ImageView) emptyView.findViewById(R.id.empty_image))
				.setImageResource(R.drawable.img_user_msg_empty);
		((TextView) emptyView.findViewById(R.id.empty_tv))
				.setText(R.string.user_msg_empty_tv);

		adapter = new PushMsgAdapter(this);
		listView.setAdapter(adapter);

		// Pulling down refetches from the server; load-more does nothing because its footer is
		// removed below.
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				getPushMsg();
			}

			@Override
			public void onLoadMore() {
			}
		});

		listView.setPullRefreshEnable(true);
		listView.removePullLoadView();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					if (view.getTag() instanceof PushMsg) {
						try {
							((PushMsg) view.getTag()).set_read(true);
							
							final PushMsg pushMsg = (PushMsg)view.getTag();
							// The read flag is set both on the tagged object the adapter draws and
							// in the table, keyed by user and message id.
							TTFMBaseDB.getMessageCenterDB(getApplicationContext()).updateMessageReadState(TTFMUtils.getLoginUserId(), pushMsg.getId(), true);

							// mt chooses the action: 1 opens u through ACTION_VIEW, 2 to 4 fetch a
							// topic by cid and tid, 5 opens the discussion screen only when ts is
							// 1, and any other value just marks the message read.
							switch (pushMsg.getMt()) {
							case 1:
								Intent web = new Intent();
								web.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(pushMsg.getU());
								web.setData(content_url);
								startActivity(web);
								break;
							case 2:
							case 3:
							case 4:
								//open topic
								popLoadDialog();
								// The topic request runs off the main thread; the result goes back
								// as a message so the detail screen is started on the main thread.
								// removeMessages before each send leaves only the newest message
								// of that code waiting.
								new Thread( new Runnable(){
									@Override
									public void run() {
										try {
											byte[] data = HttpTopicGet.getInstance().get(pushMsg.getCid(), pushMsg.getTid());
											if (data != null) {
												String dataStr = new String(data, "UTF-8");
												System.out.println(dataStr);
												ChannelTopicResult channelTopicResult = JSONUtils.gsonInstance().fromJson(dataStr, ChannelTopicResult.class);
												// A successful parse sends msgOpenTopic with the
												// entity; a parsed failure sends msgFailed with the
												// server's code.
												if(channelTopicResult.isSuccess())
												{
													messageHandler.removeMessages(msgOpenTopic);
													Message msgTemp = new Message();
										            msgTemp.what = msgOpenTopic;
										            msgTemp.obj  = channelTopicResult.getChannelTopicEntity();
													messageHandler.sendMessage(msgTemp);
												}else {
													messageHandler.removeMessages(msgFailed);
													Message msgTemp = new Message();
													msgTemp.what = msgFailed;
													msgTemp.arg1 = channelTopicResult.getCode();
													messageHandler.sendMessage(msgTemp);
												}
											} else {
												messageHandler.removeMessages(msgNetError);
												messageHandler.sendEmptyMessage(msgNetError);
											}
										} catch (Exception e) {
											messageHandler.removeMessages(msgNetError);
											messageHandler.sendEmptyMessage(msgNetError);
										}
									}
								}).start();
								break;
							case 5:
								if (pushMsg.getTs() == 1){
									ChannelEntity entity = new ChannelEntity();
									// The push carries cid as a long, and it is narrowed to int
									// for the channel entity.
									entity.setChannelId((int) pushMsg.getCid());
									TTFMUtils.gotoSubjectDiscussScreen(PushMsgActivity.this,entity,true);
								}								
								break;
							default:								
								break;
							}
							// Tells other components that read states changed. If anything above
							// throws, an error toast is shown and this broadcast is sent from the
							// catch instead, and the list is still redrawn.
							sendBroadcast(new Intent("com.ttfm.android.push_localrefresh"));	
							
						} catch (Exception e) {
							ErrorUtil.errorMakeText(mToast, 0);
							sendBroadcast(new Intent("com.ttfm.android.push_localrefresh"));
						}
						// Notifying after the try and the catch redraws the row's read state
						// either way.
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Both overlays start hidden; viewShow reveals them later and hides the list.
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Created while the activity is built, so the handler runs on the main thread and can touch
	 * views.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the load dialog, including topic results from item taps.
			dismissPopDialog();
			switch (msg.what) {
			case msgLoaded:
				listView.setVisibility(View.VISIBLE);
				mRight_btn.setVisibility(View.VISIBLE);
				// The list is rebuilt from the table, which now holds the synced messages, not
				// from the parsed server result; an empty table shows the empty view.
				adapter.setMsgList(TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).getMessageList(TTFMUtils.getLoginUserId()));
				if (adapter.getCount() <= 0) {
					viewShow(1);
				}
				sendBroadcast(new Intent("com.ttfm.android.push_localrefresh"));								
				break;
			case msgOpenTopic:
				if(msg.obj instanceof ChannelTopicEntity)
				{
					ChannelTopicEntity channelTopicEntity = (ChannelTopicEntity) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putSerializable("ChannelTopicEntityStr", channelTopicEntity);
				    Intent intent = new Intent(PushMsgActivity.this, ChannelBBSTopisDetailActivity.class);
				    intent.putExtras(bundle);
					PushMsgActivity.this.startActivity(intent);	
				}else
					ErrorUtil.errorMakeText(mToast, 0);
				break;
			case msgFailed:
				// A failure replaces the list with the error view only when no rows are shown;
				// with rows present, only a toast appears.
				if (adapter.getCount() <= 0) {
					viewShow(2);
				}
				ErrorUtil.errorMakeText(mToast,
						msg.arg1);
				break;
			case msgNetError:
				if (adapter.getCount() <= 0) {
					viewShow(3);
				}
				ErrorUtil.errorMakeText(mToast, -1);
				break;
			default:
				break;
			}

			// Ends the pull indicator after every message, whatever its code.
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	};

	public void loadPushMsg() {
		popLoadDialog();
		// After 50 ms the stored messages are added to the adapter first, and the server fetch
		// starts only then, so local rows show before the network answers.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				adapter.addMsgList(TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).getMessageList(TTFMUtils.getLoginUserId()));
				getPushMsg();
			}
		}, 50L);
	}

	public void getPushMsg() {
		// Both overlays are hidden first, so a retry or refresh starts from a clean screen.
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		// With no user signed in there is no server call; the dialog is closed and the empty view
		// is shown if no local rows exist.
		if (!ElvaVikApp.IsUserLogin()) {
			dismissPopDialog();
			if (adapter.getCount() <= 0) {
				viewShow(1);
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] data = HttpFMPushGet.getInstance().get(
								ElvaVikApp.loadUser().getUserId());
						if (data != null) {
							String dataStr = new String(data, "UTF-8");
							System.out.println(dataStr);
							PushMsgListResult pushMsgResult = JSONUtils.gsonInstance()
									.fromJson(dataStr, PushMsgListResult.class);
							if (pushMsgResult.isSuccess()) {
								// The result is saved before msgLoaded is sent, so the handler's
								// reread of the table includes it.
								TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).addAll(TTFMUtils.getLoginUserId(), pushMsgResult);
								messageHandler.removeMessages(msgLoaded);
								messageHandler.sendEmptyMessage(msgLoaded);
							} else {
								messageHandler.removeMessages(msgFailed);
								Message msgTemp = new Message();
								msgTemp.what = msgFailed;
								msgTemp.arg1 = pushMsgResult.getCode();
								messageHandler.sendMessage(msgTemp);
							}
						} else {
							messageHandler.removeMessages(msgNetError);
							messageHandler.sendEmptyMessage(msgNetError);
						}
					} catch (Exception e) {
						messageHandler.removeMessages(msgNetError);
						messageHandler.sendEmptyMessage(msgNetError);
					}
				}
			}).start();
		}
	}

	/**
	 * Type 1 shows the empty view and types 2 and 3 the error view; both hide the list and the
	 * right button, and any other value does nothing. Only msgLoaded makes the list visible again.
	 */
	public void viewShow(int type) {
		switch (type) {
		case 1:
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mRight_btn.setVisibility(View.INVISIBLE);
			break;

		case 2:
		case 3:
			errorView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			mRight_btn.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
	}

	public void otherPopWindow() {
		LayoutInflater LayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View otherView = LayoutInflater.inflate(
				R.layout.layout_pushmsg_other, null);
		// A new full-screen popup is inflated on every press of the top-right button.
		popWindow = new PopupWindow(otherView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		otherView.findViewById(R.id.pushmsg_read_all).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							// Each action dismisses the popup and drops the reference, so a later
							// press builds a fresh one.
							popWindow.dismiss();
							popWindow = null;
							// All messages are marked read in the table, and the list is then
							// reloaded from it.
							TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).updateMessageReadState(TTFMUtils.getLoginUserId(), true);
							adapter.setMsgList(TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).getMessageList(TTFMUtils.getLoginUserId()));
							if (adapter.getCount() <= 0) {
								viewShow(1);
							}
							showToast("已标记全部为已读");
							sendBroadcast(new Intent("com.ttfm.android.push_localrefresh"));	
						}
					}
				});

		otherView.findViewById(R.id.pushmsg_delete_all).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							popWindow.dismiss();
							popWindow = null;
							// Clearing both the table and the adapter leaves a count of 0, so the
							// empty view always follows.
							TTFMBaseDB.getMessageCenterDB(ElvaVikApp.mElvaVikApp).cleanMessages(TTFMUtils.getLoginUserId());
							adapter.clearMsgList();
							if (adapter.getCount() <= 0) {
								viewShow(1);
							}
							showToast("已清空所有消息");
							sendBroadcast(new Intent("com.ttfm.android.push_localrefresh"));	
						}
					}
				});

		otherView.findViewById(R.id.pushmsg_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							popWindow.dismiss();
							popWindow = null;
						}
					}
				});

		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A transparent background drawable is set because PopupWindow needs one for outside
		// touches and the back key to dismiss it.
		ColorDrawable color = new ColorDrawable(0);
		popWindow.setBackgroundDrawable(color);
		popWindow.showAtLocation(otherView, Gravity.BOTTOM, 0, 0);
	}
}
