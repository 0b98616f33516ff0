/*
 * Shows one forum topic with its replies, 50 per page: a header built from the topic, a pageable
 * reply list, and a footer bar with reply, previous, page-number and next controls. iniData must
 * run before iniView and the first startTaskWork, because the header, the adapter and the request
 * all read topicEntity and orderby. Reply pages come from ChannelTopicReplyListGetTask and are
 * applied in its listener on the main thread. Topic refresh, medals, channel lookup, delete and
 * complaint calls each run on a plain Thread. Their results reach the UI through replyHandler or
 * resultHandler. A BroadcastReceiver picks up the reply flow again after a login screen sends one
 * of its two actions.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.adapter.ChannelBBSTopisReplyAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.emoticons.EmoticonConversionUtil;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.entity.ChannelTopicReplyListGetResult;
import com.elvavik.android.entity.ChannelTopicResult;
import com.elvavik.android.entity.MedalsEntity;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.entity.UserMedalsResult;
import com.elvavik.android.http.HttpChannelInfoGet;
import com.elvavik.android.http.HttpComplain;
import com.elvavik.android.http.HttpDelReply;
import com.elvavik.android.http.HttpDelTopis;
import com.elvavik.android.http.HttpMedalsGet;
import com.elvavik.android.http.HttpTopicGet;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.task.ChannelTopicReplyListGetTask;
import com.elvavik.android.task.OnAsyncTaskReplyStateListener;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;
import com.elvavik.android.wheel.AbstractWheel;
import com.elvavik.android.wheel.NumericWheelAdapter;
import com.elvavik.android.wheel.OnWheelClickedListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener so one onClick serves the footer bar, the header's channel and
 * song links, the complaint buttons, and reply-row views, switched by view id.
 */
public class ChannelBBSTopisDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private XListView listView;

	private ChannelBBSTopisReplyAdapter replyAdapter;
	private ChannelTopicEntity topicEntity = null;
	private View errorView = null;
	private View emptyView = null;
	/**
	 * Fixed page size; used both as the request size and as the divisor when pageCount is derived
	 * from replyCount.
	 */
	private final int pageSize = 50;
	/**
	 * Page asked for by the next load; startTaskWork reads it, and onLoadMore, the pager buttons,
	 * the wheel and the sort toggle set it before calling.
	 */
	private int targetPage = 1;
	/**
	 * Page on screen; it only moves to targetPage when a load succeeds with a count above zero, so
	 * a failed or empty load keeps the old page.
	 */
	private int currentPage = 1;
	/**
	 * Total reply count from the last successful load; zero until then, which keeps the next
	 * button disabled on the first checkButtonState call.
	 */
	private int replyCount = 0;
	/**
	 * Number of pages, rounded up from replyCount; bounds the page wheel and decides whether the
	 * page number is clickable.
	 */
	private int pageCount = 0;

	// footer
	private View headView = null;
	private View replyButton;
	private ImageView prevButton;
	private TextView pageText;
	private ImageView nextButton;
	/**
	 * Filled by getUserMedals on a worker thread; stays null until that finishes, and getMedals
	 * then yields null for new replies.
	 */
	private UserMedalsResult userMedals = null;

	// head
	private TextView channelNameView = null;

	/**
	 * Written by the getChannelInfo worker just before it sends message 2 to replyHandler, which
	 * reads it.
	 */
	private ChannelEntity channel = null;
	/**
	 * Stays -1 until iniData reads the intent extra; compared in onClick against
	 * GlobalEnv.ChannelTopicFromBBSDicust.
	 */
	private int fromType = -1;
	/**
	 * 1 selects ascending reply order and any other value descending; loaded from Setting in
	 * iniData and toggled from the menu.
	 */
	private int sortOrder = 1;
	/**
	 * Server sort key sent with every reply request; kept in step with sortOrder only through
	 * setOrderby.
	 */
	private String orderby = "idAsc";

	/**
	 * Steps run in a fixed order: intent data first, then the layout, then the receiver, then the
	 * views that read topicEntity. After that comes the first page load. With replyCount still 0
	 * and currentPage 1, checkButtonState disables previous and next and leaves the page number
	 * unclickable until a load answers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iniData();
		setContentView(R.layout.layout_channelbbstopisdetail_activity);
		setTitle(R.string.channel_topic_detail_title);
		showRightImageButton(R.drawable.btn_top_other);
		showLeftImageButton(R.drawable.btn_back);
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbs_reply");
		filter.addAction("bbs_topic_replypost");
		registerReceiver(replyReceiver, filter);
		iniView();
		// Runs in the background; when it succeeds it later swaps topicEntity and rebuilds the
		// header, independent of the reply load started next.
		getTopicInfo();
		startTaskWork(topicEntity);
		checkButtonState(pageSize, currentPage, replyCount, pageCount);
		getUserMedals();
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
		// The title-bar menu opens the topic-level menu (modeOne), not the reply menu.
		delPopWindow(mContext, modeOne);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// openReplyPost and openReplyReplyActivity both return the new reply under the same key.
		// It is appended locally without a reload and gets the current user's medals, which stay
		// null until getUserMedals has finished.
		if (Activity.RESULT_OK == resultCode) {
			if (MyIntent.ChannelBBSTopicReplyPostRequestCode == requestCode) {
				Bundle bundle = data.getExtras();
				if (bundle.getSerializable("com.ttfm.addtopicreplypost") instanceof ChannelTopicReplyEntity) {
					ChannelTopicReplyEntity topicReplyEntity = (ChannelTopicReplyEntity) bundle
							.getSerializable("com.ttfm.addtopicreplypost");
					topicReplyEntity.setMedals(getMedals(userMedals));
					replyAdapter.addTopicReplyEntity(topicReplyEntity);
					// The list now holds at least one row, so neither the retry footer nor the
					// empty placeholder may stay visible.
					errorView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
			} else if (MyIntent.ChannelBBSTopicReplyReplyRequestCode == requestCode) {
				Bundle bundle = data.getExtras();
				if (bundle
						.getSerializable("com.ttfm.addtopicreplypost") instanceof ChannelTopicReplyEntity) {
					ChannelTopicReplyEntity topicReplyEntity = (ChannelTopicReplyEntity) bundle
							.getSerializable("com.ttfm.addtopicreplypost");
					topicReplyEntity.setMedals(getMedals(userMedals));
					replyAdapter.addTopicReplyEntity(topicReplyEntity);
					errorView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * get data from last activity.
	 */
	public void iniData() {
		// Any failure here, such as missing extras, is swallowed. topicEntity then stays null, and
		// startTaskWork and getTopicInfo do nothing. If the failure comes before the Setting read,
		// sortOrder keeps 1 and orderby keeps "idAsc".
		try {
			Bundle bundle = getIntent().getExtras();
			Serializable serializable = bundle
					.getSerializable("ChannelTopicEntityStr");
			if (serializable instanceof ChannelTopicEntity) {
				this.topicEntity = (ChannelTopicEntity) serializable;
			}
			// Bundle.getInt yields 0 when the key is absent, so fromType is 0 rather than -1 in
			// that case.
			fromType = bundle.getInt("ChannelTopicFromStr");
			sortOrder = Setting.getTopicReplySorting(this);
			setOrderby(sortOrder);
		} catch (Exception e) {
		}
	}

	/**
	 * initial view for activity.
	 */
	public void iniView() {
		// Builds the list with one header and two footers before the adapter is set. It also wires
		// row clicks and the footer bar views, which live in the activity layout rather than in
		// the list.
		listView = (XListView) findViewById(android.R.id.list);

		// error.
		View errorView = View.inflate(this, R.layout.layout_error, null);
		this.errorView = errorView.findViewById(R.id.layout_error);
		this.errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick() == false) {
					// The retry footer always reloads the first page, whatever page was on screen.
					targetPage = 1;
					startTaskWork(topicEntity);
				}
			}
		});

		// empty.
		View emptyView = View.inflate(this, R.layout.layout_topic_null, null);
		this.emptyView = emptyView
				.findViewById(R.id.layout_topic_null);
		ImageView icon = (ImageView) this.emptyView
				.findViewById(R.id.null_img);
		icon.setImageResource(R.drawable.img_bbs_reply_empty);
		TextView text = (TextView) this.emptyView
				.findViewById(R.id.null_text);
		text.setText(R.string.bbs_reply_empty_tv);
		this.emptyView.setBackgroundColor(0xffe6e6e6);
		// Setting a listener makes the placeholder clickable, so taps on it are consumed and do
		// nothing.
		this.emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// head.
		View headView = View.inflate(this,
				R.layout.layout_channel_bbs_topis_head, null);
		this.headView = headView
				.findViewById(R.id.channel_bbs_topic_head);
		iniHeadView(this.headView, this.topicEntity);
		// The header is added without being selectable; startTaskWork hides it on every page after
		// the first.
		listView.addHeaderView(headView, null, false);

		// bottom.
		listView.addFooterView(errorView, null, false);
		listView.addFooterView(emptyView, null, false);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		replyAdapter = new ChannelBBSTopisReplyAdapter(this, listView,
				ChannelBBSTopisDetailActivity.this);
		replyAdapter.setChannelTopicEntity(topicEntity);
		// At this point replyCount is still 0; the real count is passed again after each
		// successful load.
		replyAdapter.setPage(currentPage, pageSize, sortOrder, replyCount);
		listView.setAdapter(replyAdapter);

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
			    // Asks for the page after currentPage, not after targetPage; pull-to-load is
			    // switched off below, so paging normally goes through the footer buttons.
			    targetPage = currentPage + 1;
			    startTaskWork(topicEntity);
			}
		});

		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// The reply entity is read from the tag of the row's time view inside the ViewHolder; rows
		// without a ViewHolder, or with no time view, are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// own reply opens the menu, others' replies open the reply screen.
				ChannelBBSTopisReplyAdapter.ViewHolder viewholder = (ChannelBBSTopisReplyAdapter.ViewHolder) view
						.getTag();
				if (viewholder != null && viewholder.time != null) {
					try {
						ChannelTopicReplyEntity entity = (ChannelTopicReplyEntity) viewholder.time
								.getTag();
						if (TTFMUtils.getLoginUserId() == entity.getUseruId()) {
							showReplyMenu(entity);
						} else {
							replyToReply(entity);
						}
					} catch (Exception e) {
					}
				}
			}
		});

		// Copies the reply text to the clipboard. It returns true for any row with a ViewHolder,
		// so the normal click does not also fire. For rows without one it returns false.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				boolean processed = false;
				ChannelBBSTopisReplyAdapter.ViewHolder viewholder = (ChannelBBSTopisReplyAdapter.ViewHolder) view
						.getTag();

				if (viewholder == null) {
				} else {
					if (viewholder.time != null) {
						try {
							ChannelTopicReplyEntity entity = (ChannelTopicReplyEntity) viewholder.time
									.getTag();
							setClipboard(entity.getCrContent());
						} catch (Exception e) {
						}
					}
					// Set even when the copy failed, so a long press on a reply row is always
					// reported as consumed.
					processed = true;
				}
				return processed;
			}
		});

		// footer.
		this.replyButton = findViewById(R.id.channel_bbs_topis_detail_reply);
		this.replyButton.setOnClickListener(this);

		this.prevButton = (ImageView) findViewById(R.id.channel_bbs_topis_detail_pre);
		this.prevButton.setOnClickListener(this);

		this.pageText = (TextView) findViewById(R.id.channel_bbs_topis_detail_count);
		this.pageText.setOnClickListener(this);

		this.nextButton = (ImageView) findViewById(R.id.channel_bbs_topis_detail_next);
		this.nextButton.setOnClickListener(this);
	}

	/**
	 * set content to clipboard
	 * 
	 * @param content
	 */
	public void setClipboard(String content) {
		// The deprecated android.text.ClipboardManager type is used; the clipboard service object
		// is a subclass of it, so the cast holds.
		ClipboardManager clip = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(content);
		showToast(R.string.clipboard_copy);
	}

	/**
	 * Loads the reply page targetPage of the given topic.
	 */
	public void startTaskWork(ChannelTopicEntity entity) {
		// Does nothing, and shows no dialog, when entity is null. Otherwise it hides both footers,
		// cancels any running load and starts a new one for targetPage with the current pageSize
		// and orderby.
		if (entity != null) {
			this.errorView.setVisibility(View.GONE);
			this.emptyView.setVisibility(View.GONE);

			if (replyListTask != null) {
				replyListTask.cancel(true);
			}
			replyListTask = new ChannelTopicReplyListGetTask(
					entity.getCtCiId(),
					entity.getCtId(),
					pageSize,
					targetPage,
                    orderby,
					new OnAsyncTaskReplyStateListener() {
				@Override
				public void onResult(long channelId, long topicId, Object result) {
					// The load dialog opened after execute is closed first, whatever the outcome.
					dismissPopDialog();
					if (result != null
							&& result instanceof ChannelTopicReplyListGetResult) {
						if (((ChannelTopicReplyListGetResult) result)
								.isSuccess()) {
							replyListResult = (ChannelTopicReplyListGetResult) result;
							// getCount is treated as the total number of replies for the topic,
							// since replyCount and pageCount are derived from it.
							if (replyListResult.getCount() > 0) {
								currentPage = targetPage;
								replyAdapter.setPage(currentPage, pageSize,
										sortOrder, replyListResult.getCount());
								replyAdapter.addItemLast(replyListResult
										.getTopicReplys());
							} else {
								// An empty answer only changes the list when page 1 is on screen;
								// on a later page the rows already shown stay as they are.
								if (currentPage == 1) {
									// ①如果获取的是第一页的回复，并且回复数为0，显示加载空。
									replyAdapter.reSetItemList();
									emptyView.setVisibility(View.VISIBLE);
								}
							}
							replyCount = replyListResult.getCount();
							// Rounds up: 120 replies give 120 / 50 = 2 with remainder 20, so
							// pageCount is 3; 100 replies give exactly 2.
							if (replyCount % pageSize > 0) {
								pageCount = replyCount / pageSize + 1;
							} else {
								pageCount = replyCount / pageSize;
							}
							checkButtonState(pageSize, currentPage, replyCount,
									pageCount);

							// The topic header belongs to page 1 only; later pages show just their
							// replies.
							if (currentPage > 1) {
								headView.setVisibility(View.GONE);
							} else {
								headView.setVisibility(View.VISIBLE);
							}
							// need scroll to top.
							listView.setSelection(0);
						} else {
							// With nothing on screen the retry footer is offered; with rows
							// already shown, a toast with code -1 is used instead so the rows
							// stay.
							if (replyAdapter.getCount() <= 0) {
								errorView.setVisibility(View.VISIBLE);
							} else {
								ErrorUtil
										.errorMakeText(
												mToast,
												-1);
							}
							headView.setVisibility(View.VISIBLE);
						}
					} else {
						// Here the result is null or of another type. If an earlier load
						// succeeded, only a toast appears; otherwise the retry footer is shown.
						if (replyListResult != null) {
							ErrorUtil.errorMakeText(mToast,
									-1);
						} else {
							errorView.setVisibility(View.VISIBLE);
						}
						headView.setVisibility(View.VISIBLE);
					}
					
					// Both list spinners are stopped on every path.
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			});
			replyListTask.execute(null, null, null);
			// Shown after execute; closed at the start of onResult.
			popLoadDialog();
		}
	}

	/**
	 * A logged-in user goes straight to the compose screen; otherwise the login screen is opened
	 * with the same action string the receiver registers for.
	 */
	private void openReplyPost() {
		if (ElvaVikApp.mUser != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(
					"ChannelTopicEntityStr",
					this.topicEntity);
			Intent intent = new Intent(this,
					ChannelBBSTopicReplyPostActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent,
					MyIntent.ChannelBBSTopicReplyPostRequestCode);
		} else {
			Intent intent = new Intent(this, UserLoginMain.class)
					.setAction("bbs_topic_replypost");
			startActivity(intent);
		}
	}

	/**
	 * selectedReply is what the delete button in the modeTwo menu sends to HttpDelReply.
	 */
	private void showReplyMenu(ChannelTopicReplyEntity entity) {
		if (entity != null) {
			selectedReply = entity;
			delPopWindow(mContext, modeTwo);
		}
	}

	/**
	 * The reply target is stored in both branches, so that after login the "bbs_reply" broadcast
	 * can open the reply screen with it.
	 */
	private void replyToReply(ChannelTopicReplyEntity entity) {
		if (entity != null) {
			if (ElvaVikApp.mUser != null) {
				iniPostReply(entity.getCrCtId(), entity.getCrTuid(),
						entity.getUserNickName(), entity.getCrContent());
				openReplyReplyActivity();
			} else {
				iniPostReply(entity.getCrCtId(), entity.getCrTuid(),
						entity.getUserNickName(), entity.getCrContent());
				Intent intent = new Intent(this, UserLoginMain.class)
						.setAction("bbs_reply");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click routed here is dropped when FastDoubleClick reports a repeat.
		if (FastDoubleClick.isFastDoubleClick() == false) {
			switch (v.getId()) {
			case R.id.channel_bbs_topis_tochannel:
				// From the channel discussion this just finishes instead of fetching the channel.
				if (fromType == GlobalEnv.ChannelTopicFromBBSDicust) {
					finish();
				} else {
					getChannelInfo();
				}
				break;
			case R.id.channel_bbs_topis_reply_portrait:
				// The reply entity is carried under the view_bind_object tag key here, but as the
				// plain tag on the time and image views.
				if (v.getTag(R.id.view_bind_object) instanceof ChannelTopicReplyEntity) {
					ChannelTopicReplyEntity entity = (ChannelTopicReplyEntity) v
							.getTag(R.id.view_bind_object);
					UserFansEntity.FansUserInfo user = new UserFansEntity.FansUserInfo();
					user.setNickName(entity.getUserNickName());
					user.setuId(entity.getUseruId());
					user.setUserPic(entity.getUserPic());
					TTFMUtils.gotoUserHeScreen(ChannelBBSTopisDetailActivity.this, user);
				}
				break;
			case R.id.channel_bbs_topis_reply_time:
				if (v.getTag() instanceof ChannelTopicReplyEntity) {
					replyToReply((ChannelTopicReplyEntity) v.getTag());
				}
				break;

			case R.id.channel_bbs_topis_reply_img:
				if (v.getTag() instanceof ChannelTopicReplyEntity) {
					TTFMUtils.gotoImagePagerActivity(ChannelBBSTopisDetailActivity.this,
							((ChannelTopicReplyEntity) v.getTag()).getCrImg());
				}
				break;

			case R.id.channel_bbs_topis_detail_reply:
				openReplyPost();
				break;

			case R.id.channel_bbs_topis_detail_pre:
				// Guarded again here, although checkButtonState also makes the button unclickable
				// on page 1.
				if (currentPage > 1) {
					targetPage = currentPage - 1;
					startTaskWork(topicEntity);
				}
				break;

			case R.id.channel_bbs_topis_detail_count:
				showWheelWindow();
				break;

			case R.id.channel_bbs_topis_detail_next:
				// Example: with 120 replies and targetPage 2, 120 > 100 holds and page currentPage
				// + 1 is requested.
				if (replyCount > targetPage * pageSize) {
					targetPage = currentPage + 1;
					startTaskWork(topicEntity);
				}
				break;

			// The five complaint buttons map to complaint types 1 to 5, sent with the topic to
			// complainPost.
			case R.id.complain_1:
				complainPost(topicEntity, 1);
				break;
			case R.id.complain_2:
				complainPost(topicEntity, 2);
				break;
			case R.id.complain_3:
				complainPost(topicEntity, 3);
				break;
			case R.id.complain_4:
				complainPost(topicEntity, 4);
				break;
			case R.id.complain_5:
				complainPost(topicEntity, 5);
				break;

			case R.id.channel_bbs_topis_song:
				if (null != topicEntity) {
					showToast(mContext
							.getString(
									R.string.tips_insertplay_preparing,
									topicEntity.getSongName() + " - " + topicEntity.getSingerName()));
					// Both the song id and the channel id are passed; the channel id is narrowed
					// to int.
					NoWifiPlayProcessor.playSingleSong(ChannelBBSTopisDetailActivity.this, topicEntity.getSongId(), (int) (topicEntity.getCtCiId()));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Updates the pager buttons for the current page.
	 */
	public void checkButtonState(int pageSize, int currentPage, int replyCount,
			int pageCount) {
		// pre button.
		if (currentPage == 1) {
			// The method's parameters shadow the fields of the same names, so the values passed in
			// decide the button states.
			prevButton
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_channel_bbstopis_detail_pre_undone));
			prevButton.setClickable(false);
		} else {
			prevButton
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_channel_bbstopis_detail_pre));
			prevButton.setClickable(true);
		}
		// next button.
		if ((pageSize * currentPage) >= replyCount) {
			nextButton
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_channel_bbstopis_detail_next_undone));
			nextButton.setClickable(false);
		} else {
			nextButton
					.setImageDrawable(getResources()
							.getDrawable(
									R.drawable.btn_channel_bbstopis_detail_next));
			nextButton.setClickable(true);
		}
		// page count button.
		if (pageCount > 1) {
			pageText.setClickable(true);
		} else {
			pageText.setClickable(false);
		}
		pageText.setText(String.valueOf(currentPage));
	}

	/**
	 * Fills the topic header view from the given topic.
	 */
	public void iniHeadView(View head, ChannelTopicEntity entity) {
		// Safe to call again on the same head view (the receiver and message 1 both do): it first
		// trims the name row to its first child. Without that, each call would add another medal
		// image.
		if (head != null && entity != null) {
			LinearLayout layoutUserName = (LinearLayout) head
					.findViewById(R.id.layout_bbs_topis_username);
			int layoutChildCount = layoutUserName.getChildCount();
			if (layoutChildCount > 1) {
				layoutUserName.removeViews(1, layoutChildCount - 1);
			}

			ArrayList<MedalsEntity.MedalInfo> medalslist = entity.getMedals();
			if (null != medalslist && medalslist.size() > 0) {
				// Only the first medal is shown, looked up by id in ElvaVikBaseData; if that
				// lookup finds nothing, no image is added.
				MedalsEntity.MedalInfo medalInfo = ElvaVikBaseData.getMedalInfo(medalslist
						.get(0).getUmId());
				if (null != medalInfo) {
					ImageView medalImageView = TTFMImageUtils
							.createMedalImageView(mContext, 0,
									TTFMImageUtils.Dp2Px(5.0f));
					layoutUserName.addView(medalImageView);

					TTFMImageUtils.setMedalImageView(medalImageView,
							medalInfo.getMiImgUrl());
				}
			}

			// user portrait.
			ImageView portrait = (ImageView) head
					.findViewById(R.id.channel_bbs_topis_portrait);
			if (entity.getUserPic().length() > 0) {
				TTFMImageUtils.setImageView(portrait, entity.getUserPic());
			}
			// The click reads the topicEntity field at click time, not the entity parameter, so a
			// topic refreshed by getTopicInfo is used.
			portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastDoubleClick.isFastDoubleClick()) {
						if (topicEntity != null) {
							UserFansEntity.FansUserInfo user = new UserFansEntity.FansUserInfo();
							user.setNickName(topicEntity.getUserNickName());
							user.setuId(topicEntity.getUseruId());
							user.setUserPic(topicEntity.getUserPic());
							TTFMUtils.gotoUserHeScreen(mContext, user);
						}
					}
				}
			});

			// user name.
			TextView nickname = (TextView) head
					.findViewById(R.id.channel_bbs_topis_username);
			// An empty nickname is replaced by the numeric user id.
			nickname.setText(entity.getUserNickName().length() > 0 ? entity
					.getUserNickName() : String.valueOf(entity.getUseruId()));

			// content.
			TextView content = (TextView) head
					.findViewById(R.id.channel_bbs_topis_context);

			// song info
			TextView song = (TextView) head
					.findViewById(R.id.channel_bbs_topis_song);
			if (entity.getSongName() != null && entity.getSongName().length() > 0) {
				song.setText(entity.getSongName() + " - " + entity.getSingerName());
				song.setVisibility(View.VISIBLE);
				// The song line is routed to the activity's onClick, which starts playback under
				// the channel_bbs_topis_song case.
				song.setOnClickListener(this);
			} else {
				song.setVisibility(View.GONE);
			}

			// Emoticons in the topic text are sized from the content view's font height and line
			// height.
			int fontHeight = TTFMUtils.getFontHeight(content.getTextSize());
			System.out.println("fontH:" + content.getTextSize() + "," + fontHeight +  ".." + content.getLineHeight());
			CharSequence spannable = EmoticonConversionUtil.getInstace().getExpressionString(mContext,
				      entity.getCtContent(), fontHeight, content.getLineHeight(),  1);
			content.setText(spannable);

			final ImageView image = (ImageView) head
					.findViewById(R.id.channel_bbs_topis_img);
			// The URL is captured now; the click handler opens the image pager with that single
			// URL in a one-element list.
			final String imageUrl = entity.getCtImg();
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastDoubleClick.isFastDoubleClick()) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(imageUrl);
						TTFMUtils.gotoImagePagerActivity(mContext, imgs);
					}
				}
			});
			if (imageUrl != null && imageUrl.length() > 0) {
				image.setVisibility(View.VISIBLE);
				TTFMImageUtils.setImageViewThumbNail(image, imageUrl);
			} else {
				image.setVisibility(View.GONE);
			}

			// time.
			TextView time = (TextView) head
					.findViewById(R.id.channel_bbs_topis_time);
			// The creation time is parsed and shown as a difference from now, wrapped in a format
			// string.
			time.setText(getString(R.string.format_subject_create_date,
					DateUtil.dateDiff(this, DateUtil.parse2Time(entity
							.getCtCreateTime()))));

			// channel
			channelNameView = (TextView) head
					.findViewById(R.id.channel_bbs_topis_tochannel);
			channelNameView.setOnClickListener(this);
			upDateChannelInfo(entity);
		}
	}

	/**
	 * get data for post reply task.
	 * 
	 * @param ctid
	 * @param tuid
	 * @param nick
	 * @param content
	 */
	public void iniPostReply(long ctid, long tuid, String nick, String content) {
		replyTopicId = ctid;
		replyToUserId = tuid;
		replyNickname = nick;
		replyContent = content;
	}

	/**
	 * PopWindow.
	 */
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private PopupWindow deletePopup = null;
	private PopupWindow complainPopup = null;

	/**
	 * Handles the two actions given to the login intents. Each one reloads medals, rebuilds the
	 * header and redraws the rows. "bbs_reply" then goes on to the reply screen with the target
	 * stored by replyToReply.
	 */
	private BroadcastReceiver replyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("bbs_reply".equals(intent.getAction())) {
				getUserMedals();
				iniHeadView(headView, topicEntity);
				replyAdapter.notifyDataSetChanged();
				openReplyReplyActivity();
			} else if ("bbs_topic_replypost".equals(intent.getAction())) {
				getUserMedals();
				iniHeadView(headView, topicEntity);
				replyAdapter.notifyDataSetChanged();
			}

		}
	};
	private ChannelTopicReplyListGetTask replyListTask;
	private ChannelTopicReplyListGetResult replyListResult;
	private PopupWindow loadPopup = null;
	private final int choiceOne = 1;
	private final int choiceTwo = 2;
	private ChannelTopicReplyEntity selectedReply;
	private View dialogView = null;
	private EditText replyEditText = null;
	private View replyInputView = null;
	private AbstractWheel pageWheel = null;
	private PopupWindow wheelPopup = null;
	/**
	 * Created while the activity is constructed on the main thread, so its messages and posts run
	 * there. Message 1 rebuilds the header. Message 2 goes to the loaded channel, if any, and
	 * always finishes the activity.
	 */
	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				iniHeadView(headView, topicEntity);
				break;
			case 2:
				// Closes the dialog opened by getChannelInfo before leaving the screen.
				dismissPopDialog();
				if (channel != null) {
					TTFMUtils.gotoChannelDiscussScreen(ChannelBBSTopisDetailActivity.this, channel);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Wheel items run from 1 to pageCount, so item index equals page minus one. For example, on
	 * page 3 the wheel starts at item 2.
	 */
	protected void showWheelWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewpop = layoutInflater.inflate(
				R.layout.layout_channelbbstopicdetail_wheelnumber, null);
		this.wheelPopup = new PopupWindow(viewpop, -1, -2);
		pageWheel = (AbstractWheel) viewpop
				.findViewById(R.id.channelbbs_topicdetail_number);
		pageWheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(AbstractWheel wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex);
			}
		});
		NumericWheelAdapter numAdapter = new NumericWheelAdapter(this, 1,
				pageCount, "\u7b2c%d\u9875");
		numAdapter
				.setItemResource(R.layout.wheel_text_centered_dark_back);
		numAdapter.setItemTextResource(R.id.text);
		pageWheel.setViewAdapter(numAdapter);
		pageWheel.setCurrentItem(currentPage - 1);
		viewpop.findViewById(R.id.wheelnumber_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						wheelPopup.dismiss();
						wheelPopup = null;
						pageWheel = null;
					}
				});
		viewpop.findViewById(R.id.wheelnumber_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						wheelPopup.dismiss();
						// Converts the chosen item back to a page number: item 4 becomes page 5.
						targetPage = pageWheel.getCurrentItem() + 1;
						if ((targetPage > 0) && (targetPage <= replyCount)) {
							startTaskWork(topicEntity);
						}
						wheelPopup = null;
						pageWheel = null;
					}
				});
		this.wheelPopup.setOutsideTouchable(true);
		ColorDrawable localColorDrawable = new ColorDrawable(0);
		this.wheelPopup.setBackgroundDrawable(localColorDrawable);
		this.wheelPopup.showAtLocation(viewpop, 80, 0, 0);
	}

	public void delPopWindow(int layout, final int modeType) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewpop = layoutInflater.inflate(layout, null);
		this.deletePopup = new PopupWindow(viewpop, -1, -1);
		TextView del = (TextView) viewpop.findViewById(R.id.channel_delete_del);
		View report = viewpop.findViewById(R.id.channel_delete_report);
		if (modeType == modeOne) {
			del.setText("\u5220\u9664\u4e3b\u5e16");
			if (TTFMUtils.getLoginUserId() == topicEntity.getUseruId()) {
				del.setVisibility(View.VISIBLE);
				report.setVisibility(View.GONE);
			} else {
				del.setVisibility(View.GONE);
				report.setVisibility(View.VISIBLE);
			}
		} else {
			del.setText("\u5220\u9664\u8bc4\u8bba");
			report.setVisibility(View.GONE);
		}
		report.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					if (deletePopup != null) {
						deletePopup.dismiss();
						deletePopup = null;
					}
					if (topicEntity != null) {
						complainPopWindow();
					}
				}
			}
		});

		TextView order = (TextView) viewpop.findViewById(R.id.channel_delete_order);
		if (sortOrder == 1) {
			order.setText("\u5012\u5e8f\u663e\u793a\u8bc4\u8bba");
		} else {
			order.setText("\u987a\u5e8f\u663e\u793a\u8bc4\u8bba");
		}
		order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					deletePopup.dismiss();
					deletePopup = null;
					
					if (sortOrder == 1) {
						sortOrder = 2;
					} else {
						sortOrder = 1;
					}
					
					Setting.setTopicReplySorting(mContext, sortOrder);
					setOrderby(sortOrder);
					
					targetPage = 1;
					startTaskWork(topicEntity);
				}
			}
		});
		
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					deletePopup.dismiss();
					deletePopup = null;
					if (modeType == modeOne) {
						if (topicEntity != null) {
							// delete main topic post
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										String rs = HttpDelTopis.getInstance().post(topicEntity.getCtCiId(), topicEntity.getCtId(), topicEntity.getUseruId());
										System.out.print(rs);
										BaseResult result = new Gson().fromJson(rs, BaseResult.class);
										if (result.isSuccess()) {
											resultHandler.sendEmptyMessage(0);
										} else {
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = result.getCode();
											resultHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										resultHandler.sendEmptyMessage(2);
									}
								}
							}).start();
						}
					} else {
						if (selectedReply != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										String rs = HttpDelReply.getInstance().post(selectedReply.getCrCtId(), selectedReply.getCrId(), selectedReply.getUseruId());
										System.out.print(rs);
										BaseResult result = new Gson().fromJson(rs, BaseResult.class);
										if (result.isSuccess()) {
											resultHandler.sendEmptyMessage(3);
										} else {
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = result.getCode();
											resultHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										resultHandler.sendEmptyMessage(2);
									}
								}
							}).start();
						}
					}
				}
			}
		});
		viewpop.findViewById(R.id.channel_delete_cancle)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							deletePopup.dismiss();
							deletePopup = null;
						}
					}
				});
		this.deletePopup.setFocusable(true);
		this.deletePopup.setOutsideTouchable(true);
		ColorDrawable localColorDrawable = new ColorDrawable(0);
		this.deletePopup.setBackgroundDrawable(localColorDrawable);
		this.deletePopup.showAtLocation(viewpop, 80, 0, 0);
	}

	/**
	 * Opens the bottom menu as a Dialog. A user who is not logged in sees neither delete nor
	 * report. In modeOne the topic's author sees delete and others see report. In modeTwo only
	 * delete and cancel remain, with the sort toggle hidden.
	 */
	public void delPopWindow(Context context, final int modeType) {

		final Dialog dialog = new Dialog(context, R.style.ShareDialogStyle);
		dialog.setContentView(R.layout.layout_channel_delete);
		
		Window window = dialog.getWindow();
		// bottom, horizontally centered
		window.setGravity(81);
		window.setLayout(-1, -2);
		window.setWindowAnimations(0);
		dialog.setCanceledOnTouchOutside(true);
		
		TextView del = (TextView) dialog.findViewById(R.id.channel_delete_del);
		View report = dialog.findViewById(R.id.channel_delete_report);
		TextView order = (TextView) dialog.findViewById(R.id.channel_delete_order);
		
		if (!ElvaVikApp.IsUserLogin()) {
			del.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		} else if (modeType == modeOne) {
			del.setText("\u5220\u9664\u4e3b\u5e16");
			// The delete-or-report choice here dereferences topicEntity without a null check,
			// unlike the click handlers below.
			if (TTFMUtils.getLoginUserId() == topicEntity.getUseruId()) {
				del.setVisibility(View.VISIBLE);
				report.setVisibility(View.GONE);
			} else {
				del.setVisibility(View.GONE);
				report.setVisibility(View.VISIBLE);
			}
		} else {
			del.setText("\u5220\u9664\u8bc4\u8bba");
			report.setVisibility(View.GONE);
			order.setVisibility(View.GONE);
		}
		
		report.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					dialog.dismiss();
					if (topicEntity != null) {
						complainPopWindow();
					}
				}
			}
		});
		
		if (sortOrder == 1) {
			order.setText("\u5012\u5e8f\u663e\u793a\u8bc4\u8bba");
		} else {
			order.setText("\u987a\u5e8f\u663e\u793a\u8bc4\u8bba");
		}
		
		// Flips the sort, saves it through Setting and reloads from page 1, since the order
		// changes what each page holds.
		order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					dialog.dismiss();
					
					if (sortOrder == 1) {
						sortOrder = 2;
					} else {
						sortOrder = 1;
					}
					
					Setting.setTopicReplySorting(mContext, sortOrder);
					setOrderby(sortOrder);
					
					targetPage = 1;
					startTaskWork(topicEntity);
				}
			}
		});
		
		
		// Deletion runs on a worker thread and reports to resultHandler. 0 means the topic was
		// deleted and 3 that a reply was deleted. 1 carries the server error code in arg1, and 2
		// means the call or parsing threw.
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					dialog.dismiss();
					if (modeType == modeOne) {
						if (topicEntity != null) {
							// delete main topic post
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										String rs = HttpDelTopis.getInstance().post(topicEntity.getCtCiId(), topicEntity.getCtId(), topicEntity.getUseruId());
										System.out.print(rs);
										BaseResult result = new Gson().fromJson(rs, BaseResult.class);
										if (result.isSuccess()) {
											resultHandler.sendEmptyMessage(0);
										} else {
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = result.getCode();
											resultHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										resultHandler.sendEmptyMessage(2);
									}
								}
							}).start();
						}
					} else {
						if (selectedReply != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										String rs = HttpDelReply.getInstance().post(selectedReply.getCrCtId(), selectedReply.getCrId(), selectedReply.getUseruId());
										System.out.print(rs);
										BaseResult result = new Gson().fromJson(rs, BaseResult.class);
										if (result.isSuccess()) {
											resultHandler.sendEmptyMessage(3);
										} else {
											Message msg = new Message();
											msg.what = 1;
											msg.arg1 = result.getCode();
											resultHandler.sendMessage(msg);
										}
									} catch (Exception e) {
										resultHandler.sendEmptyMessage(2);
									}
								}
							}).start();
						}
					}
				}
			}
		});
		
		dialog.findViewById(R.id.channel_delete_cancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The five complaint buttons are wired to the activity's onClick, which calls complainPost
	 * with their type number.
	 */
	public void complainPopWindow() {
		LayoutInflater layInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewPop = layInflater.inflate(R.layout.layout_pop_complain,
				null);
		this.complainPopup = new PopupWindow(viewPop, -1, -1);
		// set listener to each button.
		viewPop.findViewById(R.id.complain_1).setOnClickListener(this);
		viewPop.findViewById(R.id.complain_2).setOnClickListener(this);
		viewPop.findViewById(R.id.complain_3).setOnClickListener(this);
		viewPop.findViewById(R.id.complain_4).setOnClickListener(this);
		viewPop.findViewById(R.id.complain_5).setOnClickListener(this);
		// set listener to cancle button.
		viewPop.findViewById(R.id.complain_cancle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (!FastDoubleClick.isFastDoubleClick()) {
							complainPopup.dismiss();
							complainPopup = null;
						}
					}
				});
		// set view properties.
		this.complainPopup.setFocusable(true);
		this.complainPopup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		this.complainPopup.setBackgroundDrawable(dw);
		this.complainPopup.showAtLocation(viewPop, 80, 0, 0);
	}

	/**
	 * Sends a complaint of the given type about the topic.
	 */
	public void complainPost(final ChannelTopicEntity entity, final int type) {
		if (complainPopup != null) {
			complainPopup.dismiss();
			complainPopup = null;
		}
		if (entity != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String rs = HttpComplain.getInstance().post(entity.getCtCiId(), entity.getCtId(), TTFMUtils.getLoginUserId(), entity.getUseruId(), type);
						System.out.print(rs);
					} catch (Exception e) {
					}
				}
			}).start();
		}
		showToast("\u4e3e\u62a5\u6210\u529f");
	}

	/**
	 * Reloads the topic from the server and refreshes the header.
	 */
	public void getTopicInfo() {
		if (topicEntity != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] result = HttpTopicGet.getInstance().get(topicEntity.getCtCiId(), topicEntity.getCtId());
						if (result != null) {
							String strResult = new String(result, "UTF-8");
							System.out.println(strResult);
							ChannelTopicResult topicResult = JSONUtils
									.gsonInstance().fromJson(strResult,
											ChannelTopicResult.class);
							if (topicResult.isSuccess()) {
								final ChannelTopicEntity newEntity = topicResult
										.getChannelTopicEntity();
								replyHandler.post(new Runnable() {
									@Override
									public void run() {
										// Drops any header rebuild still queued so that only one
										// rebuild, for the new entity, runs.
										replyHandler.removeMessages(1);
										topicEntity = newEntity;
										if (replyAdapter != null) {
											replyAdapter
													.setChannelTopicEntity(topicEntity);
										}
										replyHandler.sendEmptyMessage(1);
									}
								});
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	// get User Medals
	public void getUserMedals() {
		if (ElvaVikApp.IsUserLogin()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] result = HttpMedalsGet.getInstance().get(
								topicEntity.getCtCiId(),
								TTFMUtils.getLoginUserId());
						if (result != null) {
							String strResult = new String(result, "UTF-8");
							System.out.println(strResult);
							UserMedalsResult userResult = JSONUtils
									.gsonInstance().fromJson(strResult,
											UserMedalsResult.class);
							if (userResult.isSuccess()) {
								userMedals = userResult;
							}
						}
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	// Medals
	public ArrayList<MedalsEntity.MedalInfo> getMedals(UserMedalsResult md) {
		ArrayList<MedalsEntity.MedalInfo> medalslist = null;
		if (md != null) {
			medalslist = md.getMedals();
		}
		return medalslist;
	}

	/**
	 * exit activity.
	 */
	@Override
	public void prepareToExit() {
		if (replyListTask != null) {
			replyListTask.cancel(true);
			replyListTask = null;
		}

		unregisterReceiver(replyReceiver);

		listView = null;
		replyAdapter = null;
		System.gc();
	}

	/**
	 * Shows the load dialog and fetches the channel on a worker thread. On success, message 2
	 * closes the dialog, opens the channel and finishes. Every other path falls through to a
	 * posted task that only closes the dialog.
	 */
	public void getChannelInfo() {
		if (topicEntity != null) {
			popLoadDialog();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						byte[] result = HttpChannelInfoGet.getInstance().get(
								topicEntity.getCtCiId());
						if (result != null) {
							String strResult = new String(result, "UTF-8");
							System.out.println(strResult);
							ChannelInfoGetResult channelResult = JSONUtils
									.gsonInstance().fromJson(strResult,
											ChannelInfoGetResult.class);
							if (channelResult.isSuccess()) {
								replyHandler.removeMessages(2);
								channel = channelResult.getChannel();
								replyHandler.sendEmptyMessage(2);
								// Returning here skips the dialog close below, since message 2
								// closes it.
								return;
							}
						}
					} catch (Exception e) {
					}
					replyHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissPopDialog();
						}
					});
				}
			}).start();
		}
	}

	// head
	public void upDateChannelInfo(ChannelTopicEntity entity) {
		if (channelNameView != null && entity != null) {
			if (entity.isSuperTop()) {
				channelNameView.setVisibility(View.GONE);
			} else {
				if (entity.getCtCiName() != null
						&& entity.getCtCiName().length() > 0) {
					channelNameView.setVisibility(View.VISIBLE);
					channelNameView.setText(entity.getCtCiName());
				} else {
					channelNameView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reply target fields; they keep -1 and "" until replyToReply stores a row's values.
	 */
	private long replyTopicId = -1;
	private long replyToUserId = -1;
	private String replyNickname = "";
	private String replyContent = "";
	private ChannelReplyPost replyPost = new ChannelReplyPost();

	/**
	 * The channel id comes from the topic, the rest from the fields stored by iniPostReply. The
	 * new reply comes back through onActivityResult under the reply-to-reply request code.
	 */
	private void openReplyReplyActivity() {
		Bundle bundle = new Bundle();
		bundle.putLong("ciId",
				topicEntity.getCtCiId());
		bundle.putLong("ctId",
				replyTopicId);
		bundle.putLong("toTuid",
				replyToUserId);
		bundle.putString("nickname",
				replyNickname);
		Intent intent = new Intent(this, ChannelBBSTopicReplyReplyActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,
				MyIntent.ChannelBBSTopicReplyReplyRequestCode);

	}
	
	/**
	 * Example: sortOrder 1 gives "idAsc"; 2, or any other value, gives "idDesc".
	 */
	public void setOrderby(int sortOrder) {
		if (sortOrder == 1) {
			orderby = "idAsc";
		} else {
			orderby = "idDesc";
		}
	}

	/**
	 * Created on the main thread with the activity, so the results from the delete threads are
	 * handled there.
	 */
	private Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast("删除成功");
				// After a topic is deleted, an intent with this action is broadcast before the
				// screen closes.
				sendBroadcast(new Intent("com.ttfm.android.channelbbs_topic_delete"));
				finish();
				break;
			case 1:
				ErrorUtil.errorMakeText(mToast, msg.arg1);
				break;
			case 2:
				ErrorUtil.errorMakeText(mToast, -1);
				break;
			case 3:
				showToast("删除成功");
				// Reloads the page on screen so the deleted reply disappears, without moving to
				// another page.
				targetPage = currentPage;
				startTaskWork(topicEntity);
				break;
			}
		}
	};
}
