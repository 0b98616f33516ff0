/*
 * Builds the settings page and wires each row to a persisted toggle, a settings screen, a browser
 * page or a share action, with every click passed through FastDoubleClick first. Push, shake and
 * sleep-timer toggles flip their value, broadcast an on or off intent, and then redraw their
 * switch icon. The cache-size label is filled through mHandler, first with the last known total
 * and later with the result of an asynchronous count. The sleep timer runs a background thread
 * that posts one tick per second to mHandler, and closes the app's activities when the count
 * reaches zero. A receiver registered in onCreate and removed in onDestroy refreshes the
 * sound-quality label; onDestroy also stops the timer thread.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.DateUtils;
import com.elvavik.android.R;
import com.elvavik.android.activity.FeedBackActivity;
import com.elvavik.android.activity.GuideActivity;
import com.elvavik.android.activity.SettingAboutAndUpdateActivity;
import com.elvavik.android.activity.SettingCacheManageActivity;
import com.elvavik.android.activity.SettingSoundQualityActivity;
import com.elvavik.android.activity.SocializeAccountBindActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.data.AppCacheData;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.share.AppShare;
import com.elvavik.android.utils.ActivityManager;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.umeng.analytics.AnalyticsConfig;

public class SettingFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	private ImageView mPushMsgSwitch = null;// 推送开关
	private View mSqOnlineLayout = null;// 在线码率
	private View mCacheLayout = null;// 缓存管理
	private View mSocializeLayout = null;// 分享账号绑定面板

	private View mOpenChannelLayout = null;// 电台开放平台

	private View mRequestManagerLayout = null;// 申请管理

	private View mRecommendLayout = null;// 推荐给朋友

	private View mFeedbackLayout = null;// 反馈

	private View mWelcomeLayout = null;// 欢迎引导页

	private View mAboutLayout = null;// 关于和升级
	private ImageView mShakeSwitch = null;// 摇一摇图片切换

	/**
	 * Placeholder text shown until getCachSize supplies a formatted size.
	 */
	private String mCacheSizeText = "*M";

	private ImageView mTimeOutSwitch = null;// 切换定时切换按钮
	private TextView mTimeOutText = null;// 定时关闭
	/**
	 * Created in onCreate; onActivityResult forwards single-sign-on results to it and the
	 * recommend row calls its share.
	 */
	private AppShare mShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only these three actions reach mReceiver, and only the sound-quality change makes it
		// act. The receiver is registered on mContext, so onDestroy must unregister it on the same
		// context.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login");
		intentFilter.addAction("loginout");
		intentFilter.addAction("com.ttfm.android.sq_change");
		mContext.registerReceiver(mReceiver, intentFilter);
		mShare = new AppShare(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settingfragment_layout, null);
		// The layout's title bar and sound-effect row are SettingActivity's; in the shell the shell's bar stands above the page.
		view.findViewById(R.id.base_top_bar).setVisibility(View.GONE);
		view.findViewById(R.id.setting_audioeffect).setVisibility(View.GONE);

		mTimeOutText = (TextView) view.findViewById(R.id.setting_time_out_text);

		mSqOnlineLayout = view.findViewById(R.id.layout_setting_sq_online);
		mSqOnlineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					gotoSoundQualityScreen(mContext,
							getString(R.string.setting_sq_online),
							0);
			}
		});
		// Fills the quality label right away; mSqOnlineLayout must be assigned first, because upSQ
		// does nothing while it is null.
		upSQ();

		// The whole row and the switch icon call the same method, so tapping either one toggles
		// the timer.
		view.findViewById(R.id.layout_setting_timeout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick())
							setTimeOut();
					}
				});
		mTimeOutSwitch = (ImageView) view
				.findViewById(R.id.setting_time_out_switch);
		mTimeOutSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					setTimeOut();
			}
		});
		// mTimeOutSwitch must be set before this call, because iniTimeOut returns early while the
		// switch is null.
		iniTimeOut();

		view.findViewById(R.id.layout_setting_push_msg).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick())
							setPush_msg();
					}
				});
		mPushMsgSwitch = (ImageView) view
				.findViewById(R.id.setting_push_msg_switch);
		mPushMsgSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					setPush_msg();
			}
		});
		iniPush_msg();

		view.findViewById(R.id.layout_setting_shake).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick())
							setShake();
					}
				});
		mShakeSwitch = (ImageView) view.findViewById(R.id.setting_shake_switch);
		mShakeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					setShake();
			}
		});
		iniShake();

		mCacheLayout = view.findViewById(R.id.setting_cache);
		mCacheLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							SettingCacheManageActivity.class);
					startActivity(intent);
				}
			}
		});
		((TextView) mCacheLayout.findViewById(R.id.setting_cache_size))
				.setText(mCacheSizeText);

		mSocializeLayout = view
				.findViewById(R.id.setting_socializeaccount);
		((TextView) mSocializeLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.title_socialize_account_manage);
		mSocializeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							SocializeAccountBindActivity.class);
					startActivity(intent);
				}
			}
		});

		mOpenChannelLayout = view.findViewById(R.id.setting_openchannel);
		((TextView) mOpenChannelLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.setting_openchannel);
		mOpenChannelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					TTFMUtils.openUrlByBrowser(mContext,
							"http://portal.example");
			}
		});

		mRequestManagerLayout = view.findViewById(R.id.setting_requestmanager);
		((TextView) mRequestManagerLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.setting_requestmanager);
		mRequestManagerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					TTFMUtils.openUrlByBrowser(mContext,
							"http://portal.example/apply.html");
			}
		});

		mRecommendLayout = view.findViewById(R.id.setting_recommend);
		((TextView) mRecommendLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.setting_recommend);
		mRecommendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick())
					if (mShare != null) {
						mShare.share();
					}
			}
		});

		mFeedbackLayout = view.findViewById(R.id.setting_feedback);
		((TextView) mFeedbackLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.setting_feedback);
		mFeedbackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							FeedBackActivity.class);
					startActivity(intent);
				}
			}
		});

		mWelcomeLayout = view.findViewById(R.id.setting_welcome);
		((TextView) mWelcomeLayout.findViewById(R.id.setting_item_tv))
				.setText(R.string.setting_welcome);
		mWelcomeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							GuideActivity.class);
					intent.setAction("com.ttfm.android.Guide_Setting");
					startActivity(intent);
				}
			}
		});

		mAboutLayout = view.findViewById(R.id.setting_about);
		TextView at = ((TextView) mAboutLayout
				.findViewById(R.id.setting_item_tv));
		// In debug mode the about label also shows the analytics channel. upAbout repeats this
		// logic so the label can be rebuilt when the sliding menu closes.
		if (ElvaVikBaseData.mShowDebugMessage) {
			String channel = "(Channel:"
					+ AnalyticsConfig.getChannel(mContext) + ")";
			at.setText(R.string.setting_about);
			at.append(channel);
		} else
			at.setText(R.string.setting_about);

		mAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Intent intent = new Intent(getActivity(),
							SettingAboutAndUpdateActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the flag stops any tick that is already queued on mHandler, and interrupting the
		// thread ends its sleep loop. Unregister errors are swallowed, for example when the
		// receiver is no longer registered.
		mTimeStopped = true;
		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
		try {
			mContext.unregisterReceiver(mReceiver);
		}catch (Exception e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mShare != null) {
			mShare.handleSsoCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void iniTopNavigationView(View view) {
		// Both buttons are added, and then the right one is made INVISIBLE rather than GONE, so it
		// keeps its space in the bar but cannot be seen or tapped.
		showLeftImageButton(view, R.drawable.btn_nav_menu);
		showRightImageButton(view, R.drawable.btn_nav_search);
		view.setBackgroundResource(R.drawable.top_bg);
		mRight_btn.setVisibility(View.INVISIBLE);
		setTitle(view, R.string.top_title_setting);
	}
	
	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The size is counted again each time the page resumes, so it catches changes made on the
		// cache-management screen.
		getCachSize();
	}

	@Override
	public void onSlidingMenuClosed() {
		// Closing the sliding menu refreshes the three labels that can change while the page sits
		// behind the menu.
		getCachSize();
		upAbout();
		upSQ();
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
	}

	public void iniPush_msg() {
		// Reads the global in-memory push flag, not the stored preference; setPush_msg keeps the
		// two in step.
		if (ElvaVikBaseData.mPush_on) {
			mPushMsgSwitch.setImageResource(R.drawable.btn_setting_on);
		} else {
			mPushMsgSwitch.setImageResource(R.drawable.btn_setting_off);
		}
	}

	public void setPush_msg() {
		// Flips the global flag first, then stores it and broadcasts the matching intent, and only
		// then redraws the icon from the new value.
		ElvaVikBaseData.mPush_on = !ElvaVikBaseData.mPush_on;
		Setting.setPushSetting(getActivity(), ElvaVikBaseData.mPush_on);
		if (ElvaVikBaseData.mPush_on) {
			getActivity().sendBroadcast(
					new Intent("com.ttfm.android.push_on"));
		} else {
			getActivity().sendBroadcast(
					new Intent("com.ttfm.android.push_off"));
		}
		iniPush_msg();
	}

	public void iniShake() {
		if (Setting.getShake(mContext)) {
			mShakeSwitch.setImageResource(R.drawable.btn_setting_on);
		} else {
			mShakeSwitch.setImageResource(R.drawable.btn_setting_off);
		}
	}

	public void setShake() {
		// Unlike push, the shake state is read from Setting each time, so the stored value is the
		// only copy kept here.
		boolean shake = !Setting.getShake(mContext);
		Setting.setShake(mContext, shake);
		if (shake) {
			mContext.sendBroadcast(new Intent("com.ttfm.android.shake_on"));
		} else {
			mContext.sendBroadcast(new Intent("com.ttfm.android.shake_off"));
		}
		iniShake();
	}

	public void iniTimeOut() {
		// Returns early when called before onCreateView has found the switch.
		if (mTimeOutSwitch == null)
			return;
		if (ElvaVikBaseData.mTimeOut) {
			mTimeOutSwitch.setImageResource(R.drawable.btn_setting_on);
		} else {
			mTimeOutSwitch.setImageResource(R.drawable.btn_setting_off);
		}
	}

	public void setTimeOut() {
		// When the timer is running, a tap cancels it straight away. When it is off, the tap only
		// opens the duration picker, and the timer starts once a duration is chosen in onClick.
		if (ElvaVikBaseData.mTimeOut) {
			stopTimeThread();
		} else {
			timeOutPopWindow();
		}
	}

	public void getCachSize() {
		// The listener is installed before count starts, so a completion cannot arrive with no
		// listener in place. It formats only channelsData and ignores temps.
		AppCacheData.getInstance().setCacheDataCountCompleteListener(
				new AppCacheData.CacheDataCountCompleteListener() {

					@Override
					public void onCountCompleted(long channelsData,
							long temps) {
						mCacheSizeText = TTFMUtils.getCacheSizeFormat(channelsData);
						mHandler.sendEmptyMessage(0);
					}
				});
		// Shows the last known total at once, then starts a fresh count whose listener replaces
		// the text later. Both paths set the view through mHandler rather than touching it
		// directly.
		mCacheSizeText = TTFMUtils.getCacheSizeFormat(AppCacheData.getInstance().getTotalCacheSize());
		mHandler.sendEmptyMessage(0);
		AppCacheData.getInstance().count(mContext.getApplicationContext());
	}

	/**
	 * The callback handles every plain message by copying mCacheSizeText into the label. Runnables
	 * posted by the timer thread carry their own callback, so the Handler runs them directly and
	 * they never reach this code.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			((TextView) mCacheLayout.findViewById(R.id.setting_cache_size))
					.setText(mCacheSizeText);
			return true;
		}
	});

	/**
	 * Non-null only while the duration picker is showing; each way of closing it also resets this
	 * field to null.
	 */
	private PopupWindow mTimeOutPopup = null;

	public void timeOutPopWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_pop_time_out, null);
		// A full-screen popup whose five duration buttons report to this fragment's onClick.
		// Cancel only dismisses the popup.
		mTimeOutPopup = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		view.findViewById(R.id.timeout_10).setOnClickListener(this);
		view.findViewById(R.id.timeout_20).setOnClickListener(this);
		view.findViewById(R.id.timeout_30).setOnClickListener(this);
		view.findViewById(R.id.timeout_60).setOnClickListener(this);
		view.findViewById(R.id.timeout_90).setOnClickListener(this);
		view.findViewById(R.id.timeout_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							mTimeOutPopup.dismiss();
							mTimeOutPopup = null;
						}
					}
				});

		mTimeOutPopup.setFocusable(true);
		mTimeOutPopup.setOutsideTouchable(true);
		// A transparent non-null background, together with focusable and outside-touchable, lets a
		// touch outside the content dismiss the popup.
		ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
		mTimeOutPopup.setBackgroundDrawable(colorDrawable);
		mTimeOutPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {
		if (!FastDoubleClick.isFastDoubleClick())
			switch (view.getId()) {
			case R.id.timeout_10:
				if (mTimeOutPopup != null) {
					mTimeOutPopup.dismiss();
					mTimeOutPopup = null;
				}
				startTimeThread(10);
				break;
			case R.id.timeout_20:
				if (mTimeOutPopup != null) {
					mTimeOutPopup.dismiss();
					mTimeOutPopup = null;
				}
				startTimeThread(20);
				break;
			case R.id.timeout_30:
				if (mTimeOutPopup != null) {
					mTimeOutPopup.dismiss();
					mTimeOutPopup = null;
				}
				startTimeThread(30);
				break;
			case R.id.timeout_60:
				if (mTimeOutPopup != null) {
					mTimeOutPopup.dismiss();
					mTimeOutPopup = null;
				}
				startTimeThread(60);
				break;
			case R.id.timeout_90:
				if (mTimeOutPopup != null) {
					mTimeOutPopup.dismiss();
					mTimeOutPopup = null;
				}
				startTimeThread(90);
				break;
			}
	}

	/**
	 * The timer's state is shared between the worker thread, the Handler's runnables and
	 * stopTimeThread. mTimeStopped is the flag every one of them checks.
	 */
	private Thread mTimeThread = null;
	private boolean mTimeStopped = false;
	private long mRemainingTime = 0;

	public void startTimeThread(int minutes) {
		// The value is in milliseconds and computed in int; the largest choice, 90 minutes, gives
		// 5,400,000, which fits comfortably.
		mRemainingTime = minutes * 60 * 1000;
		// Starting again while a timer is running interrupts the old thread, so only one countdown
		// thread is kept.
		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
		mTimeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (true) {
					try {
						// The thread only wakes the main side. All countdown arithmetic and view
						// changes happen in the posted runnable, and an interrupt during the sleep
						// ends the loop.
						Thread.sleep(1000);
						if (mTimeStopped) {
							break;
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (!mTimeStopped) {
									// Trace for 10 minutes: 600,000 ms loses 1,000 ms per tick, so
									// the label is updated on ticks 1 to 599 and tick 600 reaches
									// 0.
									mRemainingTime -= 1000;
									if (mRemainingTime <= 0) {
										try {
											// Setting the flag first stops any ticks still queued.
											// The app then closes its activity stack and runs
											// cleanBeforeExit, and errors from that exit path are
											// swallowed.
											mTimeStopped = true;
											ActivityManager
													.getScreenManager()
													.popAllActivityExceptOne(
															Activity.class);
											ElvaVikApp.cleanBeforeExit();
										} catch (Exception e) {
											
										}
									} else {
										if (mTimeOutText != null) {
											mTimeOutText.setText("定时关闭  ( "
													+ DateUtils
															.formatTime(mRemainingTime)
													+ " )");
										}
									}
								}
							}
						});
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
					}
				}
			}
		});

		mTimeThread.start();
		if (mTimeOutText != null) {
			mTimeOutText.setText("定时关闭  ( "
					+ DateUtils.formatTime(mRemainingTime) + " )");
		}
		// The flag is cleared after the thread starts; the thread reads it only after its first
		// one-second sleep.
		mTimeStopped = false;
		// The global flag drives iniTimeOut, which redraws the switch as on.
		ElvaVikBaseData.mTimeOut = true;
		iniTimeOut();
		showToast("亲,将在 " + minutes + " 分钟后退出");
	}

	public void stopTimeThread() {
		// The flag is set before the interrupt, so a tick already queued on mHandler sees it and
		// skips the countdown.
		mTimeStopped = true;
		mRemainingTime = 0;
		ElvaVikBaseData.mTimeOut = false;
		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
		if (mTimeOutText != null) {
			mTimeOutText.setText("定时关闭");
		}
		iniTimeOut();
		showToast("定时已取消");
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("login".equals(intent
					.getAction())) {
			} else if ("loginout"
					.equals(intent.getAction())) {
			} else if ("com.ttfm.android.settingcachesize".equals(intent
					.getAction())) {
				
			}else if ("com.ttfm.android.sq_change".equals(intent.getAction())) {
				// The login, logout and cache-size branches are empty, so only a sound-quality
				// change does anything here.
				upSQ();
			}
		}
	};

	public void upAbout() {
		if (mAboutLayout != null) {
			TextView at = ((TextView) mAboutLayout
					.findViewById(R.id.setting_item_tv));
			if (ElvaVikBaseData.mShowDebugMessage) {
				String channel = "(Channel:"
						+ AnalyticsConfig.getChannel(mContext) + ")";
				at.setText(R.string.setting_about);
				at.append(channel);
			} else {
				at.setText(R.string.setting_about);
			}
		}
	}

	public void upSQ() {
		// The label is refreshed from the stored network quality value, which may have been
		// changed on the sound-quality screen.
		if (mSqOnlineLayout != null) {
			((TextView) mSqOnlineLayout.findViewById(R.id.setting_sq_online_tv))
					.setText(getSQString(Setting.getNetWordSoundquality(mContext)));
		}
		
	}

	public String getSQString(int soundquality) {
		String str="自动选择";
		// The values 0 to 3 each map to a label. Any other value keeps the initial string, which
		// is the same label as 0; for example, 2 returns "标准音质".
		switch (soundquality) {
		case 0:
			str = "自动选择";
			break;

		case 1:
			str ="低音质";
			break;

		case 2:
			str = "标准音质";
			break;

		case 3:
			str = "高音质";
			break;
		}
		return str;
	}
	
	public void gotoSoundQualityScreen(Context context, String title, int type) {
		Intent intent = new Intent();
		intent.setClass(context, SettingSoundQualityActivity.class);

		Bundle bundle = new Bundle();
		// The mode sent from the online-quality row is always 0, and the title is that row's
		// string resource.
		bundle.putInt("settingsoundquality_mode", type);
		bundle.putString("settingsoundquality_title", title);
		intent.putExtras(bundle);

		context.startActivity(intent);
	}
}
