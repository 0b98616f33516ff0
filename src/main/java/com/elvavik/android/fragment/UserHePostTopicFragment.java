/*
 * Shows the posts a profile user has published as a paged list of up to 50 rows per page, beneath
 * a carousel held by the host activity. The user comes from the arguments. onCreateView builds the
 * list with hidden error, empty and loading footers, and the first onStart shows the loading
 * dialog and fetches page 1 of type "topic". The UserTopicGetTask callback replaces or appends
 * rows, switches load-more on or off, and falls back to the empty footer, the error footer or a
 * toast. currentPage, loadedPage and isRefresh are shared by the click handlers and that callback.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.UserPostTopicsAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.carousel.BackScrollManager;
import com.elvavik.android.carousel.BaseCarouselContainer;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.entity.UserTopicResult;
import com.elvavik.android.entity.UserTopicsEntity;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.UserTopicGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

/**
 * 
 * 个人页面--发贴(TA)
 * 
 */
public class UserHePostTopicFragment extends ChannelBBSBaseFragment implements
		View.OnClickListener {

	/**
	 * 每页数据长度
	 */
	private final int pageSize = 50;
	/**
	 * 页面加载当前页数
	 */
	private int currentPage = 1;
	/**
	 * 已加载的页数
	 */
	private int loadedPage = 1;
	/**
	 * 是否刷新数据
	 */
	private boolean isRefresh = false;

	private UserFansEntity.FansUserInfo userInfo = null;// 用户信息
	/**
	 * Kept after each success. It decides whether a later request that returns no usable object
	 * toasts or shows the error footer.
	 */
	private UserTopicResult topicResult = null;
	/**
	 * Current request. A new load asks for the previous one to be cancelled, and onDestroy cancels
	 * the last one.
	 */
	private UserTopicGetTask topicTask = null;
	private UserPostTopicsAdapter topicsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int carouseIconH = getResources().getDimensionPixelSize(
				R.dimen.userhe_carousel_topimg_height);
		int top = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
		// Screen height minus the carousel top image and the status bar. When the inherited
		// mListAllH is below it, the callback calls setLinearLayout.
		mListMinH = mContext.getResources().getDisplayMetrics().heightPixels
				- carouseIconH - top;
		Bundle extraBundle = getArguments();
		Serializable serializable = extraBundle.getSerializable("user_info");
		// Without a FansUserInfo argument, userInfo stays null and no page is ever fetched.
		if (serializable instanceof UserFansEntity.FansUserInfo) {
			userInfo = (UserFansEntity.FansUserInfo) serializable;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Found in the activity's layout before onCreateView needs it for the scroll manager.
		mCarousel = (BaseCarouselContainer) activity
				.findViewById(R.id.userhe_carousel_header_xx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.layout_channelbbsdiscuss_fragment, null);

		View errorFootview = View.inflate(getActivity(), R.layout.layout_error,
				null);
		// mError and mNull are inherited fields. Here they point at the footer contents, not at
		// the footer roots added to the list.
		mError = errorFootview.findViewById(R.id.layout_error);
		mError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					// Retry returns to page 1 and sets isRefresh, so the rows are replaced rather
					// than appended.
					currentPage = 1;
					isRefresh = true;
					popLoadDialog();
					startTaskWork();
				}
			}
		});
		View nullFootview = View.inflate(getActivity(),
				R.layout.layout_topic_null, null);
		mNull = nullFootview.findViewById(R.id.layout_topic_null);
		ImageView img = (ImageView) mNull.findViewById(R.id.null_img);
		img.setImageResource(R.drawable.img_user_posttips_empty);
		TextView tv = (TextView) mNull.findViewById(R.id.null_text);
		tv.setText(R.string.user_posttios_empty_tv);
		mNull.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		View footview = View.inflate(getActivity(),
				R.layout.layout_channelbbs_list_foot, null);
		mFootView = (LinearLayout) footview.findViewById(R.id.list_foot);
		mFootView.setVisibility(View.GONE);

		mListView = (XListView) contentView.findViewById(android.R.id.list);
		// Scrolling this list is reported to the carousel through BackScrollManager.
		BackScrollManager backScrollManager = new BackScrollManager(mCarousel,
				null, 0);
		mListView.setOnScrollListener(backScrollManager);

		View carouselContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_userhe_faux_carousel, null);
		// Header and footers go in before setAdapter, and their false flag keeps them out of item
		// clicks.
		mListView.addHeaderView(carouselContent, null, false);
		mListView.addFooterView(errorFootview, null, false);
		mListView.addFooterView(nullFootview, null, false);
		mListView.addFooterView(footview, null, false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);

		topicsAdapter = new UserPostTopicsAdapter(mContext, mListView);
		mListAdapter = topicsAdapter;

		mListView.setAdapter(topicsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					Object object = view.getTag();
					// Only rows tagged with a ChannelTopicEntity open the topic detail screen.
					if (object instanceof ChannelTopicEntity) {
						ChannelTopicEntity topicEntity = (ChannelTopicEntity) object;
						TTFMUtils.gotoChannelTopisDetailScreen(getActivity(),
								topicEntity, GlobalEnv.ChannelTopicFromOther);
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
				// The next page is counted from the last page that loaded, so a failed page is
				// fetched again on the next scroll.
				currentPage = loadedPage + 1;
				isRefresh = false;
				startTaskWork();
			}
		});
		// Load-more starts off and is switched on only by a response that shows more rows remain.
		mListView.setPullLoadEnable(false);
		mListView.removePullRefreshView();
		mNull.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first start fetches data. The dialog shown here is closed at the top of the
		// callback.
		if (mFirstCreate) {
			mFirstCreate = false;
			popLoadDialog();
			startTaskWork();
		}
	}

	public void startTaskWork() {
		if (userInfo != null) {
			mError.setVisibility(View.GONE);
			mNull.setVisibility(View.GONE);
			// Cancellation of the older request is asked for before a new task takes its place.
			if (topicTask != null) {
				topicTask.cancel(true);
			}
			topicTask = new UserTopicGetTask(userInfo.getuId(),
					"topic", pageSize, currentPage,
					new OnAsyncTaskStateListener() {

						@Override
						public void onResult(Object obj, boolean cancelled) {
							// The dialog is closed before any branch, so every outcome clears it.
							dismissPopDialog();
							if (obj != null && obj instanceof UserTopicResult) {
								UserTopicResult result = (UserTopicResult) obj;
								if (result.isSuccess()) {
									topicResult = result;
									UserTopicsEntity data = topicResult
											.getData();
									if (data != null) {
										if (data.getCount() > 0) {
											// loadedPage changes only when rows arrived, which
											// keeps onLoadMore's page numbering right.
											loadedPage = currentPage;
											if (isRefresh) {
												topicsAdapter
														.reSetItemList(data
																.getTopics());
											} else {
												topicsAdapter
														.addItemLast(data
																.getTopics());
											}
										} else {
											// The empty footer appears only while the adapter
											// holds at most one item. Its height is stored in
											// mListExh.
											if (topicsAdapter.getCount() <= 1) {
												mNull.setVisibility(View.VISIBLE);
												TTFMUtils.measureView(mNull);
												mListExh = mNull
														.getMeasuredHeight();
											}
										}

										// For a count of 60: after page 1 (50 rows), 60 > 50 keeps
										// load-more on. After page 2 (100), it switches off.
										if (data.getCount() > loadedPage
												* pageSize) {
											mListView.setPullLoadEnable(true);
										} else {
											mListView
													.setPullLoadEnable(false);
										}
									} else {
										// A success with no data shows the error footer only over
										// an empty list. Otherwise it toasts and keeps the rows.
										if (topicsAdapter.getCount() <= 0) {
											mError.setVisibility(View.VISIBLE);
											TTFMUtils.measureView(mError);
											mListExh = mError
													.getMeasuredHeight();
										} else {
											ErrorUtil.errorMakeText(mToast,
													-1);
										}
									}
								} else {
									if (topicsAdapter.getCount() <= 0) {
										mError.setVisibility(View.VISIBLE);
										TTFMUtils.measureView(mError);
										mListExh = mError.getMeasuredHeight();
									} else {
										ErrorUtil.errorMakeText(mToast, -1);
									}
								}
							} else {
								// A missing or wrong-typed result toasts if something loaded
								// earlier, and otherwise shows the error footer.
								if (topicResult != null) {
									ErrorUtil.errorMakeText(mToast, -1);
								} else {
									mError.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(mError);
									mListExh = mError.getMeasuredHeight();
								}
							}
							// Reset so that later loads append unless the retry footer sets it
							// again.
							isRefresh = false;
							// A list shorter than mListMinH gets the inherited setLinearLayout
							// filler.
							if (mListAllH < mListMinH) {
								setLinearLayout();
							}
							mListView.stopLoadMore();
						}
					});
			topicTask.execute(new Void[] { null, null, null });
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (topicTask != null) {
			topicTask.cancel(true);
		}
		topicTask = null;
	}

	@Override
	public void iniTopNavigationView(View view) {
	}

	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		if (mCarousel != null && mListView != null) {
			// Realigns the shared carousel with this list when the fragment is shown again.
			mCarousel.setListViewPositon(mListView);
		}
	}

	@Override
	public void setLinearLayoutLayoutParams(LinearLayout linearLayout,
			int llHight) {
		if (linearLayout != null) {
			int userHeCarouselAllHeadH = mContext.getResources()
					.getDimensionPixelSize(R.dimen.userhe_carousel_alltop_height);
			int carouselTabH = mContext.getResources().getDimensionPixelSize(
					R.dimen.carousel_toptab_height);
			int userHeCarouselHSpace = mContext.getResources()
					.getDimensionPixelSize(R.dimen.userhe_carousel_hspace);
			int userHeCarouselRealH = userHeCarouselAllHeadH
					- mContext
							.getResources()
							.getDimensionPixelSize(
									R.dimen.userhe_carousel_topimg_height);
			int top = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
			int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
			// Height under the carousel: screen height minus tab bar, visible carousel part,
			// status bar and spacing. For example, 1280 - 96 - 150 - 50 - 14 = 970.
			int fh = screenH - carouselTabH - userHeCarouselRealH - top
					- userHeCarouselHSpace;
			// Content that fills the space hides the filler. Otherwise the filler gets the
			// remainder: llHight 400 gives 570.
			if (llHight >= fh) {
				linearLayout.setVisibility(View.GONE);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linearLayout
						.getLayoutParams();
				lp.height = fh - llHight;
				linearLayout.setLayoutParams(lp);
				linearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}
