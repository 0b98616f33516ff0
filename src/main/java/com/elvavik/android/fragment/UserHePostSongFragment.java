/*
 * Shows a profile user's posted songs as a paged list of up to 50 rows per page, under a carousel
 * held by the host activity. onCreate reads the user from the "user_info" argument. onCreateView
 * builds the list with a faux carousel header and three hidden footers (error, empty, loading),
 * and the first onStart starts the first load. startTaskWork runs a UserTopicGetTask of type
 * "music" for currentPage. Its callback replaces or appends rows, or shows the empty footer, the
 * error footer or a toast. Set currentPage and isRefresh before each startTaskWork call, because
 * the callback reads them.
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
import com.elvavik.android.adapter.UserPostSongsAdapter;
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
import com.elvavik.android.utils.NoWifiPlayProcessor;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.Serializable;

/**
 * 
 * 个人页面--发的歌(TA)
 * 
 */
public class UserHePostSongFragment extends ChannelBBSBaseFragment implements
		View.OnClickListener {

	/**
	 * 每页数据长度
	 */
	private final int pageSize = 50;
	/**
	 * Content of the error footer. It is shown only when a load fails and no rows can be shown,
	 * and clicking it reloads page 1.
	 */
	private View errorView = null;
	private View nullView = null;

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
	/**
	 * Owner of the profile. While it is null, startTaskWork does nothing, so the list never loads.
	 */
	private UserFansEntity.FansUserInfo userInfo = null;
	/**
	 * Last successful result. Once it is set, a later request that returns no usable object only
	 * toasts instead of showing the error footer.
	 */
	private UserTopicResult topicResult = null;
	/**
	 * Request in flight. Each load replaces it, and onDestroy cancels it.
	 */
	private UserTopicGetTask topicTask = null;
	private UserPostSongsAdapter songsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int carouseIconH = getResources().getDimensionPixelSize(
				R.dimen.userhe_carousel_topimg_height);
		int top = TTFMUtils.getStatusBarHeight(ElvaVikApp.mElvaVikApp);
		// Minimum list height is the screen height minus the carousel top image and the status
		// bar. For example, 1920 - 400 - 72 = 1448 px.
		mListMinH = mContext.getResources().getDisplayMetrics().heightPixels
				- carouseIconH - top;
		Bundle extraBundle = getArguments();
		Serializable serializable = extraBundle.getSerializable("user_info");
		// Any other argument type leaves userInfo null.
		if (serializable instanceof UserFansEntity.FansUserInfo) {
			userInfo = (UserFansEntity.FansUserInfo) serializable;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The carousel belongs to the host activity's layout, so it is looked up here, before
		// onCreateView passes it to BackScrollManager.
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
		errorView = errorFootview.findViewById(R.id.layout_error);
		errorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry starts over at page 1 with isRefresh set, so the callback replaces the
				// rows instead of appending to them.
				if (!FastDoubleClick.isFastDoubleClick()) {
					currentPage = 1;
					isRefresh = true;
					popLoadDialog();
					startTaskWork();
				}
			}
		});
		View nullFootview = View.inflate(getActivity(),
				R.layout.layout_topic_null, null);
		nullView = nullFootview.findViewById(R.id.layout_topic_null);
		ImageView img = (ImageView) nullView.findViewById(R.id.null_img);
		img.setImageResource(R.drawable.img_user_postsong_empty);
		TextView tv = (TextView) nullView.findViewById(R.id.null_text);
		tv.setText("暂未发布过任何歌曲");
		// The empty listener makes the empty footer take its own clicks.
		nullView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		View footview = View.inflate(getActivity(),
				R.layout.layout_channelbbs_list_foot, null);
		mFootView = (LinearLayout) footview.findViewById(R.id.list_foot);
		mFootView.setVisibility(View.GONE);

		mListView = (XListView) contentView.findViewById(android.R.id.list);
		BackScrollManager backScrollManager = new BackScrollManager(mCarousel,
				null, 1);
		mListView.setOnScrollListener(backScrollManager);

		View carouselContent = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_userhe_faux_carousel, null);
		// Header and footers are added before setAdapter, which older Android versions require.
		// Passing false makes them unselectable, so item clicks come only from rows.
		mListView.addHeaderView(carouselContent, null, false);
		mListView.addFooterView(errorFootview, null, false);
		mListView.addFooterView(nullFootview, null, false);
		mListView.addFooterView(footview, null, false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);

		// The fragment itself is passed to the adapter, and onClick below handles views with id
		// user_post_songs_song.
		songsAdapter = new UserPostSongsAdapter(mContext, mListView, this);
		mListAdapter = songsAdapter;

		mListView.setAdapter(songsAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					// Each row carries its ChannelTopicEntity as the view tag. Any other tag is
					// ignored.
					Object object = view.getTag();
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
				// The next page follows the last page that actually loaded, so a failed page is
				// requested again. With loadedPage 2, page 3 is requested, and if it fails the
				// next scroll asks for page 3 again.
				currentPage = loadedPage + 1;
				isRefresh = false;
				startTaskWork();
			}
		});
		// Load-more stays off until a response shows that more rows remain. Pull-to-refresh is
		// removed, which matches the empty onRefresh.
		mListView.setPullLoadEnable(false);
		mListView.removePullRefreshView();
		nullView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// mFirstCreate is inherited. Only the first onStart loads, so coming back to the fragment
		// keeps the loaded list.
		if (mFirstCreate) {
			mFirstCreate = false;
			startTaskWork();
		}
	}

	public void startTaskWork() {
		if (userInfo != null) {
			errorView.setVisibility(View.GONE);
			nullView.setVisibility(View.GONE);
			// Cancellation of the previous request is asked for before a new task replaces it.
			if (topicTask != null) {
				topicTask.cancel(true);
			}
			topicTask = new UserTopicGetTask(userInfo.getuId(),
					"music", pageSize, currentPage,
					new OnAsyncTaskStateListener() {

						@Override
						public void onResult(Object obj, boolean cancelled) {
							// The loading dialog is closed first, so it goes away whatever the
							// outcome below.
							dismissPopDialog();
							if (obj != null && obj instanceof UserTopicResult) {
								UserTopicResult result = (UserTopicResult) obj;
								if (result.isSuccess()) {
									topicResult = result;
									UserTopicsEntity data = topicResult
											.getData();
									if (data != null) {
										if (data.getCount() > 0) {
											// loadedPage moves only when rows arrive, and
											// onLoadMore depends on that.
											loadedPage = currentPage;
											if (isRefresh) {
												songsAdapter
														.reSetItemList(data
																.getTopics());
											} else {
												songsAdapter
														.addItemLast(data
																.getTopics());
											}
										} else {
											// A zero count shows the empty footer only while the
											// adapter holds at most one item. The footer's
											// measured height goes into mListExh for the padding
											// step below.
											if (songsAdapter.getCount() <= 1) {
												nullView.setVisibility(View.VISIBLE);
												TTFMUtils
														.measureView(nullView);
												mListExh = nullView
														.getMeasuredHeight();
											}
										}

										// The count is compared with the rows requested so far.
										// For a count of 120: after page 2 (100 rows), 120 > 100,
										// so load-more stays on. After page 3 (150), it turns off.
										if (data.getCount() > loadedPage
												* pageSize) {
											mListView.setPullLoadEnable(true);
										} else {
											mListView
													.setPullLoadEnable(false);
										}
									} else {
										// A success without data shows the error footer only when
										// the list is empty. Otherwise a toast keeps the existing
										// rows on screen.
										if (songsAdapter.getCount() <= 0) {
											errorView
													.setVisibility(View.VISIBLE);
											TTFMUtils
													.measureView(errorView);
											mListExh = errorView
													.getMeasuredHeight();
										} else {
											ErrorUtil.errorMakeText(mToast,
													-1);
										}
									}
								} else {
									if (songsAdapter.getCount() <= 0) {
										errorView.setVisibility(View.VISIBLE);
										TTFMUtils.measureView(errorView);
										mListExh = errorView
												.getMeasuredHeight();
									} else {
										ErrorUtil.errorMakeText(mToast, -1);
									}
								}
							} else {
								// With no usable result, it toasts if an earlier load succeeded,
								// and shows the error footer otherwise.
								if (topicResult != null) {
									ErrorUtil.errorMakeText(mToast, -1);
								} else {
									errorView.setVisibility(View.VISIBLE);
									TTFMUtils.measureView(errorView);
									mListExh = errorView.getMeasuredHeight();
								}
							}
							// When the inherited total list height is below mListMinH, the
							// inherited setLinearLayout is called to fill the gap.
							if (mListAllH < mListMinH) {
								setLinearLayout();
							}
							// Cleared so the next load appends unless the retry footer sets it
							// again. stopLoadMore then ends the list's load-more state.
							isRefresh = false;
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
		// Only the song view inside a row starts playback, and its tag must be the row's
		// ChannelTopicEntity.
		if (R.id.user_post_songs_song == v.getId()) {
			ChannelTopicEntity musicEntity = (ChannelTopicEntity) v.getTag();
			if (musicEntity != null) {
				// The toast fills tips_insertplay_preparing with "song - singer".
				showToast(mContext.getString(R.string.tips_insertplay_preparing,
						musicEntity.getSongName() + " - "
								+ musicEntity.getSingerName()));
				// Playback goes through NoWifiPlayProcessor with the song id and with ctCiId
				// narrowed to int.
				NoWifiPlayProcessor.playSingleSong(getActivity(),
						musicEntity.getSongId(),
						(int) musicEntity.getCtCiId());
			}
		}
	}

	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		if (mCarousel != null && mListView != null) {
			// Realigns the shared carousel with this list when the fragment becomes current again.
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
			// Space below the carousel is the screen height minus the tab bar, the visible
			// carousel part (all-top height minus top image), the status bar and the spacing. For
			// example, 1920 - 120 - (600 - 400) - 72 - 20 = 1508.
			int fh = screenH - carouselTabH - userHeCarouselRealH - top
					- userHeCarouselHSpace;
			// Content at least that tall needs no filler. Otherwise the filler takes what is left:
			// llHight 900 gives 608.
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
