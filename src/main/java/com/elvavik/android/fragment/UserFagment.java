/*
 * Shows the signed-in user's profile panel: avatar, nickname, first medal, points and level, post,
 * song, topic, follow and fan counts, plus menu rows for liked songs, channel cache, play history,
 * push messages and logout. When nobody is logged in it shows only the login button and the rows
 * that need no account. Medals and user info are fetched on background threads, stored in fields,
 * and drawn when a message reaches dataHandler on the handler's thread. The play-history count
 * follows the same pattern through textHandler. A broadcast receiver registered in onCreate
 * redraws the panel on login, logout, history changes and push-count updates.
 */
package com.elvavik.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.activity.CacheManagerActivity;
import com.elvavik.android.activity.FavSongActivity;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.activity.MedalManagerActivity;
import com.elvavik.android.activity.PlayHistoryActivity;
import com.elvavik.android.activity.PushMsgActivity;
import com.elvavik.android.activity.UserAlterActivity;
import com.elvavik.android.activity.UserFocusTopicActivity;
import com.elvavik.android.activity.UserLoginMain;
import com.elvavik.android.activity.UserPostSongActivity;
import com.elvavik.android.activity.UserPostTopicActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.controller.BroadcastController;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.MedalsEntity.MedalInfo;
import com.elvavik.android.entity.UserFansEntity.FansUserInfo;
import com.elvavik.android.entity.UserInfoEntity;
import com.elvavik.android.entity.UserInfoResult;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.http.HttpMedalsGet;
import com.elvavik.android.http.HttpUserInfoGet;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserAvatarDownTask;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.SHA1;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;

public class UserFagment extends BaseFragment{

	// 菜单布局上面的封皮
	private View coverView = null;
	// 用户昵称
	private TextView nameText = null;
	// 勋章布局
	private LinearLayout medalLayout = null;
	// 头像
	private ImageView portraitView = null;

	// 关注布局
	private View focusLayout = null;
	// 关注数量
	private TextView focusCountText = null;
	// 粉丝布局
	private View fansLayout = null;
	// 粉丝数量
	private TextView fansCountText = null;

	// 我喜欢的歌按钮
	private View favSongView = null;
	// 频道缓存按钮
	private View channelCacheView = null;
	// 底部线条
	private View bottomLineView = null;
	// 播放历史按钮
	private View playHistoryView = null;
	// PUSH消息
	private View msgView = null;
	// 顶部导航条
	private View topNavView = null;
	// 退出登陆
	private View logoutView = null;
	// 登陆按钮
	private View loginView = null;

	// 发布信息布局
	private View postInfoLayout = null;
	// 名称信息布局
	private LinearLayout nameInfoLayout = null;
	// 积分信息布局
	private LinearLayout integralInfoLayout = null;

	/**
	 * One receiver serves every action registered in onCreate. Each branch redraws only the part
	 * of the panel that its broadcast concerns.
	 */
	private BroadcastReceiver userReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// On login, iniUser switches the views to the logged-in layout and starts the medal
			// and info requests. Any exception from the redraw is discarded, so a broadcast that
			// arrives before the views exist is ignored.
			if ("login".equals(action)) {
				try {
					iniUser();
					getUserInfo();
				} catch (Exception e) {

				}
			}

			else if ("loginout".equals(action)) {
				// Medals are cleared before iniUser runs, so the logged-out layout never shows the
				// previous user's medal. iniUser then hides the account-only rows.
				try {
					iniUserLoginout();
					iniUser();
				} catch (Exception e) {

				}
			} else if ("com.ttfm.android.playhistory_empty".equals(action)
					|| BroadcastController.EVENT_SONG_PLAY_HISTORY_CHANGED
							.equals(action)) {
				// Both the empty-history action and the controller's history-changed event only
				// recount rows. The count is shown later through textHandler.
				getPlayHistory();
			} else if ("com.ttfm.android.push_unreadcount".equals(action)) {
				// 显示有未读消息

				if (FragmentChangeActivity.mPushMsgControl.getUnReadCount()
						.equals("0") == false) {
					{
						// Reached only when the unread count string is not "0". On "0" the view
						// keeps whatever style and text it already had.
						if (msgCountView != null) {
							// 设置字体颜色为白色
							msgCountView.setTextColor(0xffffffff);
							// 字体大小
							msgCountView.setTextSize(10);
							// 背景
							msgCountView
									.setBackgroundResource(R.drawable.img_msg_count);

							msgCountView
									.setText(FragmentChangeActivity.mPushMsgControl
											.getUnReadCount());
						}
					}
				}
			} else if ("com.ttfm.android.push_showallcount".equals(action)) {
				// 显示消息总条数
				if (msgCountView != null) {
					// 设置字体颜色为灰色
					msgCountView.setTextColor(0xff8f8f8f);
					// 字体大小
					msgCountView.setTextSize(14);
					// 背景
					msgCountView
							.setBackgroundResource(android.R.color.transparent);

					// The grey, transparent style still shows the value returned by
					// getUnReadCount, the same text the badge style uses.
					msgCountView
							.setText(FragmentChangeActivity.mPushMsgControl
									.getUnReadCount());
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These five actions are registered on mContext directly. The history-changed event is
		// registered separately through BroadcastController, so the same receiver listens on both
		// paths and onDestroy must undo both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("login");
		filter.addAction("loginout");
		filter.addAction("com.ttfm.android.playhistory_empty");
		filter.addAction("com.ttfm.android.push_unreadcount");
		filter.addAction("com.ttfm.android.push_showallcount");
		mContext.registerReceiver(userReceiver, filter);

		BroadcastController.registBroadcastReceiver(mContext,
				new String[] { BroadcastController.EVENT_SONG_PLAY_HISTORY_CHANGED },
				userReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the root view gets no layout params from the container.
		View view = inflater.inflate(R.layout.userfragment_layout, null);

		// 找到名称信息布局
		nameInfoLayout = (LinearLayout) view
				.findViewById(R.id.layout_user_nameinfo);

		// 找到积分信息布局
		integralInfoLayout = (LinearLayout) view
				.findViewById(R.id.layout_user_integralinfo);

		// Each click handler checks FastDoubleClick first, so a second tap that arrives too
		// quickly is dropped and does not open the screen twice.
		integralInfoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					TTFMUtils.openUrlByTTFMBrowser(mContext,
							GlobalEnv.TTFMIntegralGetWebSize);
				}
			}
		});

		// 登陆
		loginView = view.findViewById(R.id.user_login);
		loginView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// Launched for a result, but onActivityResult only passes the result to the
					// superclass. The panel refreshes through the login broadcast instead.
					startActivityForResult(new Intent(getActivity(),
							UserLoginMain.class), MyIntent.MenuLoginRequestCode);
				}
			}
		});

		// 封面
		coverView = view.findViewById(R.id.user_cover);
		// The empty listener makes the cover clickable, so touches on it are consumed there and do
		// nothing.
		coverView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// 勋章布局
		medalLayout = (LinearLayout) view.findViewById(R.id.user_medal);
		// 昵称
		nameText = (TextView) view.findViewById(R.id.user_name);
		// 头像
		portraitView = (ImageView) view.findViewById(R.id.user_portrait);
		// 发布信息布局
		postInfoLayout = view.findViewById(R.id.layout_user_postinfo);

		// The post, song and topic views double as count labels filled by iniUserInfo and as
		// buttons to the matching lists.
		postCountView = (TextView) view.findViewById(R.id.user_post_tv);
		postCountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							UserPostTopicActivity.class));
				}
			}
		});

		songCountView = (TextView) view.findViewById(R.id.user_song_tv);
		songCountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							UserPostSongActivity.class));
				}
			}
		});

		topicCountView = (TextView) view.findViewById(R.id.user_topic_tv);
		topicCountView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							UserFocusTopicActivity.class));
				}
			}
		});

		integralText = (TextView) view.findViewById(R.id.user_integral);
		levelText = (TextView) view.findViewById(R.id.user_integral_lv);

		// 关注布局
		focusLayout = view.findViewById(R.id.layout_user_focus);
		// Works only while a user is logged in. The target screen gets a FansUserInfo built from
		// the current user, and this row passes 2 to gotoUserFanScreen.
		focusLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					if (null != ElvaVikApp.mUser) {
						FansUserInfo info = new FansUserInfo();
						info.setNickName(ElvaVikApp.mUser.getNickName());
						// The picture field is set to a single space, not to the user's avatar
						// URL.
						info.setUserPic(" ");
						info.setuId(ElvaVikApp.mUser.getUserId());
						TTFMUtils.gotoUserFanScreen(getActivity(),
								2, info);
					}
				}
			}
		});
		// 关注数量
		focusCountText = (TextView) view.findViewById(R.id.user_focus);
		// 粉丝布局
		fansLayout = view.findViewById(R.id.layout_user_fans);
		// Same as the follow row, except that 1 is passed to gotoUserFanScreen.
		fansLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					if (null != ElvaVikApp.mUser) {
						FansUserInfo info = new FansUserInfo();
						info.setNickName(ElvaVikApp.mUser.getNickName());
						info.setUserPic(" ");
						info.setuId(ElvaVikApp.mUser.getUserId());
						TTFMUtils.gotoUserFanScreen(getActivity(),
								1, info);
					}
				}
			}
		});
		// 粉丝数量
		fansCountText = (TextView) view.findViewById(R.id.user_fans);

		favSongView = view.findViewById(R.id.user_favsong);
		iniMenuItem(favSongView, R.drawable.icon_user_favsong,
				R.string.top_title_collection);
		favSongView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							FavSongActivity.class));
				}
			}
		});

		channelCacheView = view.findViewById(R.id.user_channel_cache);
		bottomLineView = channelCacheView.findViewById(R.id.img_line_bottom);
		// The bottom line is looked up inside the channel-cache row, and iniUser shows it only
		// when logged in.
		iniMenuItem(channelCacheView, R.drawable.icon_user_channelcache,
				R.string.user_channel_cache);
		channelCacheView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							CacheManagerActivity.class));
				}
			}
		});

		playHistoryView = view.findViewById(R.id.user_playlisthistory);
		iniMenuItem(playHistoryView, R.drawable.icon_playhistory,
				R.string.user_playhistory);
		playHistoryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// playHistoryCount is a string, so the check is against the literal "0". A
					// toast replaces the screen when the history is empty.
					if (playHistoryCount.equals("0")) {
						mFMToast.setText(R.string.toast_playhistory_empty);
						mFMToast.show();

					} else {
						startActivity(new Intent(getActivity(),
								PlayHistoryActivity.class));
					}
				}

			}
		});

		// Shows the field's current value, which is "0" until the first getPlayHistory result
		// arrives through textHandler.
		playHistoryCountView = (TextView) playHistoryView
				.findViewById(R.id.user_item_size);
		playHistoryCountView.setVisibility(View.VISIBLE);
		playHistoryCountView.setText(playHistoryCount);

		// Push消息
		msgView = view.findViewById(R.id.user_msg);
		iniMenuItem(msgView, R.drawable.icon_msg, R.string.user_msg);
		msgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick() == false) {
					startActivity(new Intent(getActivity(),
							PushMsgActivity.class));
				}

			}
		});

		// The unread count is written here without styling. iniPushMsg, called at the end of this
		// method, then applies the badge or the grey style.
		msgCountView = (TextView) msgView.findViewById(R.id.user_item_size);
		msgCountView.setVisibility(View.VISIBLE);
		msgCountView
				.setText(FragmentChangeActivity.mPushMsgControl.getUnReadCount());

		logoutView = view.findViewById(R.id.setting_loginout);
		logoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The push logout calls run before ElvaVikApp.deleteUser(), so
				// TTFMUtils.getLoginUserId() is read while the user is still recorded.
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// 取消使用次用户推送
					Setting.setPushLoginout(ElvaVikApp.mElvaVikApp,
							TTFMUtils.getLoginUserId());
					ElvaVikBaseData
							.pushLogoutState(TTFMUtils.getLoginUserId(), ElvaVikBaseData.mRegistrationId);
					ElvaVikApp.deleteUser();
					TTFMServiceHelper.turnOffFavSongCache(mContext, true); // 关闭
																			// 我喜欢的歌
																			// 缓存功能
					showToast(R.string.me_logout_success);
				}

			}
		});
		// Medals are cleared first, then the view set is chosen by login state and the medal and
		// info requests start. The push count and history count are filled in last.
		iniUserLoginout();
		iniUser();
		iniPushMsg();
		getPlayHistory();
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both registrations made in onCreate are removed. Any exception, such as from a
			// receiver that was never registered, is discarded.
			mContext.unregisterReceiver(userReceiver);

			BroadcastController.unregistBroadcastReceiver(mContext,
					userReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void leftOnClick() {

	}

	@Override
	public void rightOnClick() {
		// Opens medal management. The right button is hidden when nobody is logged in, so this is
		// reached only from the logged-in state.
		startActivity(new Intent(getActivity(), MedalManagerActivity.class));
	}

	@Override
	public void iniTopNavigationView(View view) {
		showLeftImageButton(view, R.drawable.btn_nav_menu);
		showRightButton(view, R.string.user_medalmanager);
		// Both branches set the same background. Only the visibility of the right text depends on
		// login.
		if (ElvaVikApp.mUser != null) {
			view.setBackgroundResource(R.drawable.user_unlogin_top_bg);
			mRight_tx.setVisibility(View.VISIBLE);
		} else {
			mRight_tx.setVisibility(View.INVISIBLE);
			view.setBackgroundResource(R.drawable.user_unlogin_top_bg);
		}

		setTitle(view, "");
		// Kept so that iniUser can reset the bar's background later.
		topNavView = view;
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		getPlayHistory();
		getUserInfo();
		FragmentChangeActivity.getPushMsg();
	}

	/**
	 * Switches every view between the logged-in and logged-out layouts using ElvaVikApp.mUser. It
	 * then asks for medals and user info, and finally shows or hides logout.
	 */
	public void iniUser() {

		// The default portrait is set first, so it stays visible while a download runs, if the
		// download returns null, or after logout.
		portraitView.setImageResource(R.drawable.user_portrant_default);
		if (ElvaVikApp.mUser != null) {

			coverView.setBackgroundResource(R.drawable.user_unlogin_bg);

			// The avatar cache key is the SHA-1 of the avatar URL joined to the user id. A new URL
			// or a different user therefore misses the cache and triggers a download.
			String path = SHA1.toSHA1(ElvaVikApp.mUser.getAvatarUrl()
					+ ElvaVikApp.mUser.getUserId());

			Bitmap bitmap = FMDataManager.findAvatarImg(path);
			if (bitmap == null) {
				// Downloads the avatar off the main thread. The callback rounds the bitmap and
				// shows it only when data is non-null.
				UserAvatarDownTask downloadTask = new UserAvatarDownTask(
						ElvaVikApp.mUser.getAvatarUrl(),
						ElvaVikApp.mUser.getUserId(),
						new OnAsyncTaskStateListener() {

							@Override
							public void onResult(Object data, boolean cancelled) {
								if (null != data) {
									portraitView
											.setImageBitmap(ImageUtil
													.toRoundSoftReferenceBitmap((Bitmap) data));
								}
							}
						});
				downloadTask.execute();
			} else {
				portraitView.setImageBitmap(ImageUtil
						.toRoundSoftReferenceBitmap(bitmap));
			}

			portraitView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (FastDoubleClick.isFastDoubleClick() == false) {
						startActivity(new Intent(getActivity(),
								UserAlterActivity.class));
					}
				}
			});
			// In debug mode the login user id is added in brackets after the nickname. iniUserInfo
			// repeats this choice.
			if (ElvaVikBaseData.mShowDebugMessage) {
				nameText.setText(ElvaVikApp.mUser.getNickName() + " ["
						+ TTFMUtils.getLoginUserId() + "] ");
			} else {
				nameText.setText(ElvaVikApp.mUser.getNickName());
			}

			userAllInfoLayout(true);
			favSongView.setVisibility(View.VISIBLE);
			msgView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			integralInfoLayout.setVisibility(View.VISIBLE);
			nameInfoLayout.setVisibility(View.VISIBLE);
			postInfoLayout.setVisibility(View.VISIBLE);
			focusLayout.setVisibility(View.VISIBLE);
			fansLayout.setVisibility(View.VISIBLE);
			bottomLineView.setVisibility(View.VISIBLE);
			// The nav bar background is changed only when the activity's current id is 0 and
			// iniTopNavigationView has already stored the bar.
			if (FragmentChangeActivity.mCurrent_ID == 0 && topNavView != null) {
				topNavView.setBackgroundResource(R.drawable.user_unlogin_top_bg);
			}
		} else {
			coverView.setBackgroundResource(R.drawable.user_unlogin_bg);
			userAllInfoLayout(false);
			loginView.setVisibility(View.VISIBLE);
			portraitView.setOnClickListener(null);
			favSongView.setVisibility(View.GONE);
			msgView.setVisibility(View.GONE);
			integralInfoLayout.setVisibility(View.GONE);
			nameInfoLayout.setVisibility(View.GONE);
			postInfoLayout.setVisibility(View.GONE);
			bottomLineView.setVisibility(View.GONE);
			focusLayout.setVisibility(View.GONE);
			fansLayout.setVisibility(View.GONE);

			if (FragmentChangeActivity.mCurrent_ID == 0 && topNavView != null) {
				topNavView.setBackgroundResource(R.drawable.user_unlogin_top_bg);
			}
		}

		// Both calls return without a request when nobody is logged in.
		getUserMedals();
		getUserInfo();

		if (ElvaVikApp.mUser != null) {
			logoutView.setVisibility(View.VISIBLE);
		} else {
			logoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化菜单栏
	 * 
	 * @param view
	 */
	public void iniMenuItem(View view, int icon_id, int text_id) {
		// The row view must contain user_item_icon and user_item_tv, or the lookups return null
		// and setting them fails.
		ImageView icon = (ImageView) view.findViewById(R.id.user_item_icon);
		icon.setImageResource(icon_id);

		TextView text = (TextView) view.findViewById(R.id.user_item_tv);
		text.setText(text_id);
	}

	public void getPlayHistory() {
		// The database count runs on the app's task runner, so only the handler touches the view.
		ElvaVikApp.runTask(new Runnable() {

			@Override
			public void run() {

				// The count is turned into a string by concatenation. For example, 12 history rows
				// give "12", which the click handler compares with "0".
				playHistoryCount = ""
						+ TTFMBaseDB.getPlayHistoryDB(getActivity()).getNum();
				textHandler.sendEmptyMessage(initialState);
			}
		});
	}

	/**
	 * Built without an explicit Looper, so messages run on the thread that constructed the
	 * fragment. This is where playHistoryCountView is updated.
	 */
	private Handler textHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case initialState:
				if (playHistoryCountView != null) {
					playHistoryCountView.setText(playHistoryCount);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * The what code for the history-count refresh, and the only case textHandler acts on.
	 */
	private final int initialState = 0;
	/**
	 * 播放历史歌曲数
	 */
	TextView playHistoryCountView = null;

	/**
	 * Starts at "0", so until the first count arrives a tap on history shows the empty toast.
	 */
	private String playHistoryCount = "0";
	private TextView msgCountView = null;

	// 刷新PUSH消息未读数显示
	public void iniPushMsg() {

		if (FragmentChangeActivity.mPushMsgControl != null) {

			// The badge style needs both a push state of 1 and an unread count other than "0". For
			// example, a state of 1 with "3" gives a white "3" on the badge, while a state of 0
			// with "3" gives a grey "3" with no background.
			if (FragmentChangeActivity.mPushMsgControl.getPushMsgState() == 1
					&& FragmentChangeActivity.mPushMsgControl
							.getUnReadCount().equals("0") == false) {
				if (msgCountView != null) {
					// 设置字体颜色为白色
					msgCountView.setTextColor(0xffffffff);
					// 字体大小
					msgCountView.setTextSize(10);
					// 背景
					msgCountView
							.setBackgroundResource(R.drawable.img_msg_count);

					msgCountView
							.setText(FragmentChangeActivity.mPushMsgControl
									.getUnReadCount());
				}
			} else {
				if (msgCountView != null) {
					// 设置字体颜色为灰色
					msgCountView.setTextColor(0xff8f8f8f);
					// 字体大小
					msgCountView.setTextSize(14);
					// 背景
					msgCountView
							.setBackgroundResource(android.R.color.transparent);

					msgCountView
							.setText(FragmentChangeActivity.mPushMsgControl
									.getUnReadCount());
				}
			}
		}
	}

	/**
	 * Receives the results of the two fetch threads. medalsResult and userInfo are written on
	 * those threads before the message is sent and read here afterwards.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case medalsMessage:
				// 初始化勋章
				if (!ElvaVikApp.IsUserLogin()) {
					medalsResult = null;
				}
				intUserMedals();
				break;
			case userInfoMessage:
				// 初始化用户信息
				iniUserInfo();
				break;
			}
		}
	};

	private UserMedalsResult medalsResult = null;

	/**
	 * Distinct what codes, so each fetch can remove its own pending message without touching the
	 * other's.
	 */
	private final int medalsMessage = 0x00000001;
	private final int userInfoMessage = 0x00000002;

	/**
	 * Only the first medal is shown. Its id is looked up in ElvaVikBaseData, and nothing is added
	 * if that returns null. The layout is cleared first, so repeated calls do not stack images.
	 */
	public void intUserMedals() {
		if (medalLayout != null) {
			if (medalLayout.getChildCount() > 0) {
				medalLayout.removeAllViews();
			}
			if (medalsResult != null) {
				ArrayList<MedalInfo> medallist = medalsResult.getMedals();
				if (medallist != null && medallist.size() > 0) {
					if (medallist != null && medallist.size() > 0) {
						MedalInfo medalInfo = ElvaVikBaseData
								.getMedalInfo(medallist.get(0).getUmId());
						if (medalInfo != null) {
							ImageView image_medal = TTFMImageUtils
									.createMedalImageView(mContext, 0, 0);
							medalLayout.addView(image_medal);
							TTFMImageUtils.setMedalImageView(image_medal,
									medalInfo.getMiImgUrl());
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the medal view and the stored result. It is called on logout and also before every
	 * iniUser run in onCreateView.
	 */
	public void iniUserLoginout() {

		// 清理勋章
		if (medalLayout.getChildCount() > 0) {
			medalLayout.removeAllViews();
		}
		medalsResult = null;
	}

	public void getUserMedals() {

		// Does nothing when logged out. Otherwise it requests the logged-in user's medals on a new
		// thread.
		if (ElvaVikApp.IsUserLogin()) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] result = HttpMedalsGet.getInstance().get(-1L,
								TTFMUtils.getLoginUserId());
						if (result != null) {
							// The body is decoded as UTF-8 and parsed with Gson. A parse failure
							// or a null result ends in the empty catch, leaving the old medals in
							// place.
							String jsonStr = new String(result, "UTF-8");
							System.out.println(jsonStr);
							UserMedalsResult topicResult = JSONUtils
									.gsonInstance().fromJson(jsonStr,
											UserMedalsResult.class);
							if (topicResult.isSuccess()) {
								// Any undelivered medal message is removed before the new result
								// is stored and signalled, so one redraw follows the latest
								// response.
								dataHandler.removeMessages(medalsMessage);
								medalsResult = topicResult;
								dataHandler.sendEmptyMessage(medalsMessage);
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}

	}

	private TextView postCountView = null;
	private TextView songCountView = null;
	private TextView topicCountView = null;
	private TextView integralText = null;
	private TextView levelText = null;

	public void userAllInfoLayout(boolean login) {
	}

	public void iniIntegralTextView(TextView t) {
		if (t != null) {
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_user_lv);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			t.setCompoundDrawables(drawable, null, null, null);
		}
	}

	private UserInfoEntity userInfo = null;

	/**
	 * Fetches the logged-in user's counts on a new thread. On success it stores them in userInfo
	 * and posts userInfoMessage. The login broadcast and iniUser can both call this, and the
	 * removeMessages call keeps at most one redraw queued.
	 */
	public void getUserInfo() {

		if (ElvaVikApp.IsUserLogin()) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] result = HttpUserInfoGet.getInstance().get(-1L,
								TTFMUtils.getLoginUserId());
						if (result != null) {
							String jsonStr = new String(result, "UTF-8");
							System.out.println(jsonStr);
							UserInfoResult topicResult = JSONUtils
									.gsonInstance().fromJson(jsonStr,
											UserInfoResult.class);
							// Only a successful response replaces userInfo. Failures and
							// exceptions keep the previous values.
							if (topicResult.isSuccess()) {
								dataHandler.removeMessages(userInfoMessage);
								userInfo = topicResult.getData();
								dataHandler.sendEmptyMessage(userInfoMessage);
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the handler's thread and does nothing when logged out. With no fetched data yet,
	 * every count is shown as zero.
	 */
	public void iniUserInfo() {

		if (ElvaVikApp.IsUserLogin()) {

			if (userInfo != null) {
				if (integralText != null) {
					// For example, a score of 120 and a group id of 3 display as "120积分" and
					// "LV.3".
					integralText.setText(userInfo.getusScore() + "积分");
				}
				if (levelText != null) {
					levelText.setText("LV." + userInfo.getusGiId());
				}
				if (postCountView != null) {
					postCountView.setText("发帖 " + userInfo.getPostTopicCount());
				}
				if (songCountView != null) {
					songCountView.setText("发歌 " + userInfo.getPostMusicCount());
				}
				if (topicCountView != null) {
					topicCountView.setText("话题 "
							+ userInfo.getConcernThemeCount());
				}
				if (focusCountText != null) {
					focusCountText.setText(userInfo.getConcernUserCount() + "");
				}
				if (fansCountText != null) {
					fansCountText.setText(userInfo.getFansUserCount() + "");
				}
			} else {
				// Zero values are shown while logged in but before any successful fetch.
				if (integralText != null) {
					integralText.setText("0积分");
				}
				if (levelText != null) {
					levelText.setText("LV.0");
				}
				if (postCountView != null) {
					postCountView.setText("发帖 0");
				}
				if (songCountView != null) {
					songCountView.setText("发歌 0");
				}
				if (topicCountView != null) {
					topicCountView.setText("话题 0");
				}
				if (focusCountText != null) {
					focusCountText.setText("0");
				}
				if (fansCountText != null) {
					fansCountText.setText("0");
				}
			}

			// The nickname is rewritten on every info refresh, with the same debug suffix rule as
			// iniUser.
			if (ElvaVikBaseData.mShowDebugMessage) {
				nameText.setText(ElvaVikApp.mUser.getNickName() + " ["
						+ TTFMUtils.getLoginUserId() + "] ");
			} else {
				nameText.setText(ElvaVikApp.mUser.getNickName());
			}
		}
	}

	@Override
	public void onStartRefresh() {
		// Each start refresh requests the user info again. The request is skipped when nobody is
		// logged in.
		super.onStartRefresh();
		getUserInfo();
	}
}
