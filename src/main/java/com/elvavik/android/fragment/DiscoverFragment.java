/*
 * Builds the discover screen: a pull-to-refresh XListView whose header and footer views are
 * sections built from a FeaturedClassifysResult, and whose adapter rows are the topic section's
 * items. After the view is created, a stored result is read with FMDataManager and drawn through
 * messageHandler. loadSelect then fetches fresh data with MainFeaturedGetTask, saves it and
 * rebuilds every section. The featuredResult field is the shared state that decides whether a
 * failed fetch shows the error view. Taps on section items go to openFeatureClassifysItem, which
 * fetches channel or topic details on a worker thread and posts the outcome to messageHandler by
 * message code.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.activity.FragmentChangeActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.entity.ChannelInfoGetResult;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicResult;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.entity.FeaturedClassifysResult;
import com.elvavik.android.http.HttpChannelInfoGet;
import com.elvavik.android.http.HttpTopicGet;
import com.elvavik.android.mainadapter.MainSelectLayout1Adapter;
import com.elvavik.android.mainadapter.MainSelectLayout2Adapter;
import com.elvavik.android.mainadapter.MainSelectLayout3Adapter;
import com.elvavik.android.task.MainFeaturedGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.FocusImageListener;
import com.elvavik.android.view.NoScrollGridView;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;

/**
 * 
 *  发现界面
 */

public class DiscoverFragment extends BaseFragment implements OnClickListener,
		FocusImageListener {

	/**
	 * Hosts every section: sections become header or footer views, and the topic section's items
	 * are its adapter rows.
	 */
	private XListView listView = null;

	/**
	 * Made visible only when a load fails while featuredResult is still null; tapping it hides it
	 * and retries loadSelect.
	 */
	private View errorView = null;

	private Handler messageHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("DiscoverFragment:onCreate()");

		// Created in onCreate with no Looper argument, so it uses the looper of the main thread.
		// loadLocalData's task and the worker threads of openFeatureClassifysItem report here so
		// that view changes happen on that thread. Codes: 1 means the cache read finished, 2 a
		// server error with its code in arg1, 3 an empty or failed response, 4 a fetched channel,
		// 5 a fetched topic.
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				// Code 0 rereads the cache, which then arrives again as code 1.
				case 0: {
					loadLocalData();
				}
					break;
				case 1:
					loadLocal();
					break;
				case 2:
					// Each error path closes the loading dialog opened by openFeatureClassifysItem
					// before showing the toast.
					dismissPopDialog();
					ErrorUtil.errorMakeText(mToast,msg.arg1);
					break;
				case 3:
					dismissPopDialog();
					// -1 is used for a missing body or an exception, the same code loadSelect
					// passes when the featured task returns null.
					ErrorUtil.errorMakeText(mToast,-1);
					
					break;
				case 4: {
						
						dismissPopDialog();
						// A null obj fails instanceof, so a successful response with no channel
						// falls through to the generic toast with code 0.
						if(msg.obj instanceof ChannelEntity){
							
							ChannelEntity entity = (ChannelEntity)msg.obj;
							// Subject-type channels open the subject discussion screen with false
							// as the last argument; every other type opens the channel discussion
							// screen.
							if (entity != null && ChannelType.TYPE_SUBJECT == entity.getCiType()) {
								TTFMUtils.gotoSubjectDiscussScreen(getActivity(), entity,false);
							} else {
								TTFMUtils.gotoChannelDiscussScreen(getActivity(), entity);
							}
						} else {
							ErrorUtil.errorMakeText(mToast,0);
						}
					}

					break;
				case 5: {
					
					dismissPopDialog();
					// A topic opens its detail screen with ChannelTopicFromOther as its origin; a
					// null topic falls through to the code 0 toast.
					if(msg.obj instanceof ChannelTopicEntity){
						
						ChannelTopicEntity entity = (ChannelTopicEntity)msg.obj;
						TTFMUtils.gotoChannelTopisDetailScreen(getActivity(), entity, GlobalEnv.ChannelTopicFromOther);

					} else {
						ErrorUtil.errorMakeText(mToast,0);
					}
			}

			break;

				default:
					break;
				}
			}
		};

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.discoverfragment_layout,
				container, false);

		// Looked up by the standard list id; the divider is a transparent ColorDrawable, so
		// sections show no separators between rows.
		listView = (XListView) rootView.findViewById(android.R.id.list);

		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		// 设置可以刷新
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull refresh refetches every section; loadSelect's listener calls stopRefresh
				// on success and failure alike.
				loadSelect();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Only pull-to-refresh is used: the pull-to-load-more view is removed, which matches the
		// empty onLoadMore.
		listView.removePullLoadView();
		listView.setRefreshTime(System.currentTimeMillis());
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// 设置无网络提示
		errorView = rootView.findViewById(R.id.layout_error);
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				// The error view hides before the retry; if loadSelect fails again while
				// featuredResult is still null, it is shown again.
				errorView.setVisibility(View.GONE);
				popLoadDialog();
				loadSelect();
			}
		});
		// 初始化不显示网络错误
		errorView.setVisibility(View.GONE);
		// The list stays invisible until loadLocal or a successful loadSelect makes it visible.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				// Only rows whose view carries a FeatureClassifysItem tag react; headers and
				// footers are added as non-selectable and handle their own clicks.
				if (view.getTag() instanceof FeatureClassifysItem) {
					openFeatureClassifysItem((FeatureClassifysItem) view.getTag());
				}

			}
		});

		// The cache read starts as soon as the view exists; loadLocal closes the loading dialog
		// only when the cache holds a successful result.
		this.loadLocalData();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog opened here is closed by loadLocal when the cache is usable, and otherwise by
		// loadSelect's listener.
		popLoadDialog();

	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("DiscoverFragment:onStart()");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// loadSelect also cancels before each new fetch, so the fragment refers to at most one
		// featured task at a time.
		if (featuredTask != null) {
			featuredTask.cancel(true);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void leftOnClick() {

	}

	@Override
	public void rightOnClick() {

	}

	/**
	 * 设置导航栏属性
	 */
	@Override
	public void iniTopNavigationView(View view) {

	}

	@Override
	public void focusImageOnItemClick(int position, long id) {

		// Only the double-click guard runs; a focus image click has no further action here.
		if (FastDoubleClick.isFastDoubleClick()) {
			return;
		}
	}

	/**
	 * Layout type 1 selects the carousel section built by iniLayout1.
	 */
	private final int typeFirstCode = 1;
	private final int typeSecondCode = 2;
	private final int typeThirdCode = 3;
	private final int typeFourthCode = 4;
	private final int typeFifthCode = 5;
	private final int layoutTypeSecondCode = 2;

	/**
	 * Section codes compared with getFfcCode to choose a builder: topic marks the section whose
	 * items become list rows, hot_theme uses iniLayout4, and channel and top2 use the grid of
	 * iniLayout2.
	 */
	private final String top1Code = "top1";
	private final String top2Code = "top2";
	private final String channelCode = "channel";
	private final String bottomAdCode = "bottom_ad";
	private final String topicCode = "topic";
	private final String hotThemeCode = "hot_theme";

	private final int featuredTaskType = 2;

	/**
	 * The result currently on screen, from the cache or the network. Null means nothing has been
	 * shown yet, which makes a failed fetch show errorView and lets onResumeRefresh reload.
	 */
	private FeaturedClassifysResult featuredResult = null;
	/**
	 * The fetch started by loadSelect; it is cancelled before a new fetch starts and in onDestroy.
	 */
	private MainFeaturedGetTask featuredTask = null;
	/**
	 * Created once and reused across rebuilds; iniFeaturedClassifys either replaces its data with
	 * the topic items or resets it to empty.
	 */
	private MainSelectLayout3Adapter layout3Adapter = null;
	/**
	 * True until the first iniListView call; while it is true there are no earlier sections to
	 * tear down.
	 */
	private boolean firstLoad = true;
	/**
	 * Each header and footer added through addListHeaderOrFooterView is tracked here. iniListView
	 * can then remove all of them before a rebuild, and closeView can remove a single one.
	 */
	private ArrayList<View> headerViews = new ArrayList<View>();
	private ArrayList<View> footerViews = new ArrayList<View>();

	/**
	 * Starts a new featured fetch, cancelling any earlier one first; the listener below updates
	 * the views on each outcome.
	 */
	public void loadSelect() {
		if (featuredTask != null) {
			featuredTask.cancel(true);
		}

		featuredTask = new MainFeaturedGetTask(2,
				new OnAsyncTaskStateListener() {

					@Override
					public void onResult(Object object, boolean cancelled) {

						// A null object means the fetch produced nothing; a non-null one is cast
						// to FeaturedClassifysResult and checked with isSuccess.
						if (object != null) {

							if (((FeaturedClassifysResult) object).isSuccess()) {
								errorView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);

								// The fresh result replaces the shown one and is saved through
								// ElvaVikApp.runTask; a failed save is swallowed so the screen
								// still updates.
								featuredResult = (FeaturedClassifysResult) object;
								ElvaVikApp.runTask(new Runnable() {

									@Override
									public void run() {
										try {
											FMDataManager.saveSelectChannelList(getActivity(),featuredResult);
										} catch (Exception e) {
										}
									}
								});

								// Rebuilds every section, because iniFeaturedClassifys starts with
								// iniListView removing the previous headers and footers.
								iniFeaturedClassifys(listView, featuredResult);

							} else {

								// A failed refresh keeps whatever is already shown; the error view
								// appears only when nothing has been shown yet. For example,
								// cached data followed by a failed refresh leaves the cached
								// sections in place.
								if (featuredResult == null) {
									errorView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}
						} else {

							if (featuredResult == null) {
								errorView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}

							// A null result also toasts with code -1, even when cached sections
							// remain visible.
							ErrorUtil.errorMakeText(mToast,-1);
						}

						// Runs on every outcome, so neither the dialog nor the pull-refresh header
						// stays open after the fetch ends.
						dismissPopDialog();

						if (listView != null) {
							listView.stopRefresh();
						}
					}
				});
		featuredTask.execute();
	}

	@Override
	public void onClick(View v) {
		// Uses isFastLongDoubleClick, while the other click handlers in this class use
		// isFastDoubleClick.
		if (FastDoubleClick.isFastLongDoubleClick()) {
			return;
		}
		switch (v.getId()) {

		// Carousel images carry their FeatureClassifysItem as a tag; closeView expects the close
		// button's tag to be the section view it removes.
		case R.id.select_head_1_item_img: {

			if (v.getTag() instanceof FeatureClassifysItem) {
				openFeatureClassifysItem((FeatureClassifysItem) v.getTag());
			}
			break;
		}
		case R.id.select_head_1_item_close: {

			closeView(listView, v);

			break;
		}

		default:
			break;

		}

	}

	@Override
	protected void dismissPopDialogListener() {
		super.dismissPopDialogListener();
		
	}
	
	/**
	 * Reads the stored result with FMDataManager inside ElvaVikApp.runTask and then sends code 1,
	 * so loadLocal runs on the handler's main looper whatever thread did the read.
	 */
	public void loadLocalData() {
		ElvaVikApp.runTask(new Runnable() {

			@Override
			public void run() {
				featuredResult = FMDataManager.getFeaturedClassifysList(getActivity());
				messageHandler.sendEmptyMessage(1);
			}
		});
	}
	
	public void loadLocal() {
		// A usable cache is drawn at once and then refreshed from the network. A successful
		// loadSelect replaces it; a failed one leaves it on screen.
		if (featuredResult != null && featuredResult.isSuccess()) {
			dismissPopDialog();
				iniFeaturedClassifys(listView, featuredResult);
				listView.setVisibility(View.VISIBLE);
				loadSelect();
			} else {

				// An unsuccessful cached result is dropped so that a failed fetch shows the error
				// view; the dialog stays open until loadSelect's listener closes it.
				featuredResult = null;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						loadSelect();
					}
				});

			}
	}

	@Override
	public void onResumeRefresh() {
		// Reloads only when nothing has been shown and the view exists; errorView is assigned in
		// onCreateView, so null means the view has not been created yet.
		if ((featuredResult == null) && errorView != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					popLoadDialog();
					loadSelect();
				}
			});
		}
	}

	public void gotoChannelFlowCoverFragment(Context context, String name,
			ChannelGetResult result, int position, String viewTitle) {

		if (getActivity() != null) {
			// position indexes result.getChannels(); nothing opens while the fragment is detached
			// and getActivity returns null.
			TTFMUtils.gotoChannelDiscussScreen(getActivity(), result.getChannels().get(position));
		}
	}

	private final int typeFirst = 1;
	private final int typeSecond = 2;
	private final int typeThird = 3;
	private final int typeFourth = 4;

	/**
	 * Turns each non-null section into header or footer views in list order. firstItem stays true
	 * until a topic section that is not the last one is met. Sections before that point are added
	 * as headers above the list rows, and sections after it as footers below them.
	 */
	public void iniFeaturedClassifys(XListView discoverList,FeaturedClassifysResult featuredResult) {

		if ((featuredResult == null) || (!featuredResult.isSuccess())|| (featuredResult.getClassifys() == null)) {
			return;
		}

		iniListView(discoverList);
		FeatureClassifysEntity featureItem = null;
		boolean firstItem = true;
		for (int i = 0; i < featuredResult.getClassifys().size(); i++) {
			FeatureClassifysEntity featureClassify = featuredResult.getClassifys().get(i);
			if (featureClassify == null) {
				continue;
			}
			featureClassify.iniffcShowNumber();
			if (featureClassify.getFfcCode().equals(topicCode)) { // 如果是频道热帖的位置
				// A topic section in the middle adds its title as a header and its horizontal line
				// as a footer right away, marking the boundary; a topic section at the end is
				// handled after the loop.
				if (i != featuredResult.getClassifys().size() - 1) { // 如果不是最后一个
					iniLayout3Title(discoverList, featureClassify);
					if (!firstLoad) {
						if (layout3Adapter == null) {
							layout3Adapter = new MainSelectLayout3Adapter(mContext, listView, this);
						}
						discoverList.setAdapter(layout3Adapter);
					}
					iniLayout3HLine(discoverList, featureClassify);
					firstItem = false;
				}
				// The last topic section seen supplies the adapter rows after the loop.
				featureItem = featureClassify;
			} else {
				// Layout type 1 wins over the code, so any section of that type becomes a
				// carousel. Channel, top2 and unrecognised codes all use the grid, and hot_theme
				// uses the row list of iniLayout4.
				if (featureClassify.getFfcLayoutType() == typeFirstCode) {
					iniLayout1(discoverList, featureClassify, firstItem);
				} else if (featureClassify.getFfcCode().equals(channelCode)) {
					iniLayout2(discoverList, featureClassify, firstItem);
				} else if (featureClassify.getFfcCode().equals(top2Code)) {
					iniLayout2(discoverList, featureClassify, firstItem);
				} else if (featureClassify.getFfcCode().equals(hotThemeCode)) {
					iniLayout4(discoverList, featureClassify, firstItem);
				} else {
					iniLayout2(discoverList, featureClassify, firstItem);
				}
			}
		}
		// Example: sections [top1, channel, topic, hot_theme] give top1, channel and the topic
		// title as headers, then the topic items as rows, then the line and hot_theme as footers.
		// With [top1, topic] the topic is last, so firstItem is still true here, and its title and
		// line are added now, after top1.
		if (featureItem != null && featureItem.getItems().size() > 0) {
			if (firstItem) {
				iniLayout3Title(discoverList, featureItem);
			}
			if (layout3Adapter == null) {
				layout3Adapter = new MainSelectLayout3Adapter(mContext,listView,this);
			}
			discoverList.setAdapter(layout3Adapter);
			if (firstItem) {
				iniLayout3HLine(discoverList, featureItem);
			}
			layout3Adapter.setListData(featureItem.getItems());
		} else {
			// With no topic section, or an empty one, the adapter is still attached but emptied,
			// so only the headers and footers show.
			if (layout3Adapter == null) {
				layout3Adapter = new MainSelectLayout3Adapter(mContext,listView,this);
			}
			discoverList.setAdapter(layout3Adapter);
			layout3Adapter.resetListData();
		}
	}

	/**
	 * Builds a swipeable carousel from the section's items, with one indicator dot per item; a
	 * null list or a section with no items adds nothing.
	 */
	public void iniLayout1(ListView discoverList,final FeatureClassifysEntity featureItem, boolean isHeader) {
		
		if (discoverList == null || featureItem == null || featureItem.getItems() == null || featureItem.getItems().size() <= 0) {
			return;
		}

		final ImageView[] dots = new ImageView[featureItem.getItems().size()];
		final View headView = View.inflate(mContext,R.layout.layout_main_select_head_1, null);

		final ViewPager pager = (ViewPager) headView.findViewById(R.id.pager);

		final LinearLayout dotLayout = (LinearLayout) headView.findViewById(R.id.swichPoint);
		for (int i = 0; i < featureItem.getItems().size(); i++) {

			final ImageView iv = new ImageView(mContext);
			dots[i] = iv;

			if (i == 0) {
				dots[i].setImageResource(R.drawable.img_main_select_pop_d_pressed);
			} else {
				dots[i].setImageResource(R.drawable.img_main_select_pop_d_default);
			}

			// Each dot is 13 by 5 dp with 4 dp of padding on each side, converted to pixels by
			// TTFMImageUtils.Dp2Px.
			int spacing = TTFMImageUtils.Dp2Px(mContext, 4);

			LayoutParams params = new LayoutParams(TTFMImageUtils.Dp2Px(mContext, 13), TTFMImageUtils.Dp2Px(mContext, 5));

			iv.setLayoutParams(params);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setPadding(spacing, 0, spacing, 0);
			dotLayout.addView(iv);
		}

		// A single item gets no indicator; with two or more, dot 0 starts pressed to match
		// setCurrentItem(0) below.
		if (featureItem.getItems().size() < 2) {
			dotLayout.setVisibility(View.GONE);
		}

		MainSelectLayout1Adapter adapter = new MainSelectLayout1Adapter(mContext,headView,this);
		adapter.setListData(featureItem, featureItem.getItems());
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive, so short carousels are
		// not rebuilt while swiping.
		pager.setOffscreenPageLimit(3);
		pager.setCurrentItem(0, false);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Ignores a position beyond the dot array; otherwise the selected dot gets the
				// pressed image and every other dot the default image.
				if (dots == null || dots.length <= position) {
					return;
				}
				for (int i = 0; i < dots.length; i++) {
					dots[position].setImageResource(R.drawable.img_main_select_pop_d_pressed);

					if (position != i) {
						dots[i].setImageResource(R.drawable.img_main_select_pop_d_default);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (headView != null) {
					// Invalidates the header on each scroll step so it redraws while the pager
					// moves.
					headView.invalidate();
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		headView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches anywhere on the header are forwarded to the pager, so it can be swiped
				// from outside its own bounds.
				if (pager != null) {
					return pager.dispatchTouchEvent(event);
				}

				return false;
			}
		});
		addListHeaderOrFooterView(discoverList, headView, isHeader);
		// With more than one page, the pager is registered with the hosting FragmentChangeActivity
		// as an ignored view; iniListView clears these registrations before each rebuild.
		if (featureItem.getItems().size() > 1) {
			addIgnoredView(pager);
		}
	}

	/**
	 * Builds a titled grid section whose cells open their items; a section with no items adds
	 * nothing.
	 */
	public void iniLayout2(ListView discoverList, final FeatureClassifysEntity featureItem,boolean isHeader) {
		
		if (discoverList == null || featureItem == null
				|| featureItem.getItems() == null
				|| featureItem.getItems().size() <= 0) {
			return;
		}
		View headView = View.inflate(mContext,
				R.layout.layout_main_select_head_2, null);
		View title = headView.findViewById(R.id.layout_select_head_2_title);

		// Despite the inner null checks, the condition reduces to: a non-empty icon or a non-empty
		// name. Example: an empty icon and a null name hide the whole title row; an empty icon
		// with a name shows the row with the text only.
		if ((featureItem.getFfcIco() != null && ((featureItem.getFfcIco() == null) || (featureItem
				.getFfcIco().length() >= 1)))
				|| (featureItem.getFfcName() != null && ((featureItem
						.getFfcName() == null) || (featureItem.getFfcName()
						.length() >= 1)))) {

			title.setVisibility(View.VISIBLE);

			ImageView iconImageView = (ImageView) headView.findViewById(R.id.select_head_2_icon);

			if (featureItem.getFfcIco() != null&& featureItem.getFfcIco().length() > 0) {
				iconImageView.setVisibility(View.VISIBLE);
				TTFMImageUtils.setImageView(iconImageView, featureItem.getFfcIco());
			} else {
				iconImageView.setVisibility(View.GONE);
			}

			TextView titleTextView = (TextView) headView.findViewById(R.id.select_head_2_title);
			if (featureItem.getFfcName() != null && featureItem.getFfcName().length() > 0) {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(featureItem.getFfcName());
			} else {
				titleTextView.setVisibility(View.GONE);
			}

		} else {
			title.setVisibility(View.GONE);
		}

		NoScrollGridView gridView = (NoScrollGridView) headView.findViewById(R.id.gridview);
		// The column count from getFfcLineShowNumber is given both to the grid and to its adapter.
		gridView.setNumColumns(featureItem.getFfcLineShowNumber());
		MainSelectLayout2Adapter adapter = new MainSelectLayout2Adapter(mContext, gridView,this, featureItem.getFfcLineShowNumber());
		gridView.setAdapter(adapter);
		adapter.setListData(featureItem.getItems());
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				if (view.getTag() instanceof FeatureClassifysItem) {
					openFeatureClassifysItem((FeatureClassifysItem) view.getTag());
				}

			}
		});
		View more = headView.findViewById(R.id.select_head_2_more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				// Opens the full channel list for this section; the button is hidden unless
				// isFfcMoreShow is true.
				TTFMUtils.gotoAllChannelListScreen(getActivity(), featureItem);

			}
		});
		if(!featureItem.isFfcMoreShow()){
			more.setVisibility(View.GONE);
		}

		View line = headView.findViewById(R.id.select_head_2_line);
		// The bottom separator shows only when the section asks for it with isFfcBottomLine.
		if(!featureItem.isFfcBottomLine()){
			line.setVisibility(View.GONE);
		}

		addListHeaderOrFooterView(discoverList, headView, isHeader);

	}

	/**
	 * Title row for the topic section. It is always added as a header, whatever firstItem is, so
	 * it sits directly above the topic rows.
	 */
	public void iniLayout3Title(ListView discoverList,final FeatureClassifysEntity featureItem) {
		
		if (discoverList == null || featureItem == null) {
			return;
		}
		View headView = View.inflate(mContext,
				R.layout.layout_main_select_head_title, null);

		ImageView iconImageView = (ImageView) headView.findViewById(R.id.select_head_2_icon);

		if (featureItem.getFfcIco() != null
				&& featureItem.getFfcIco().length() > 0) {

			iconImageView.setVisibility(View.VISIBLE);
			TTFMImageUtils.setImageView(iconImageView, featureItem.getFfcIco());
		} else {
			iconImageView.setVisibility(View.GONE);
		}

		TextView topic = (TextView) headView
				.findViewById(R.id.select_head_2_title);
		if (featureItem.getFfcName() != null
				&& featureItem.getFfcName().length() > 0) {
			topic.setVisibility(View.VISIBLE);
			topic.setText(featureItem.getFfcName());
		} else {
			topic.setVisibility(View.GONE);
		}
		// Its more button opens the full hot topic list and is hidden unless isFfcMoreShow is
		// true.
		View more = headView.findViewById(R.id.select_head_2_more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				TTFMUtils.gotoAllChannelHotTopisListScreen(getActivity(),
						featureItem);

			}
		});
		if(!featureItem.isFfcMoreShow()){
			more.setVisibility(View.GONE);
		}
		addListHeaderOrFooterView(discoverList, headView, true);

	}

	/**
	 * Adds a footer link to the full hot topic list, only when the section allows more; the label
	 * is fixed text, not the section name.
	 */
	public void iniLayout3More(ListView discoverList,
			final FeatureClassifysEntity featureItem) {
		if (discoverList == null || featureItem == null) {
			return;
		}
		if (!featureItem.isFfcMoreShow()) {
			return;
		}
		View headView = View.inflate(mContext,
				R.layout.layout_main_select_head_more, null);

		TextView title= (TextView) headView.findViewById(R.id.main_select_head_more_tv);
		title.setText("更多热帖");
		headView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				TTFMUtils.gotoAllChannelHotTopisListScreen(getActivity(),
						featureItem);

			}
		});

		addListHeaderOrFooterView(discoverList, headView, false);

	}
	
	/**
	 * Added as a footer only when isFfcMoreShow is true, so a topic section without a more link
	 * has no line under its rows.
	 */
	public void iniLayout3HLine(ListView discoverList,final FeatureClassifysEntity featureItem) {
		if (discoverList == null || featureItem == null) {
			return;
		}
		if (!featureItem.isFfcMoreShow()) {
			return;
		}
		View headView = View.inflate(mContext, R.layout.layout_main_select_head_hline, null);
		addListHeaderOrFooterView(discoverList, headView, false);
	}

	/**
	 * Builds a vertical list of subject rows with images, names and counts; a section with no
	 * items adds nothing.
	 */
	public void iniLayout4(ListView discoverList, final FeatureClassifysEntity featureItem,boolean isHeader) {
		
		if (discoverList == null || featureItem == null || featureItem.getItems() == null || featureItem.getItems().size() <= 0) {
			return;
		}
		View headView = View.inflate(mContext,
				R.layout.layout_main_select_head_4, null);
		View title = headView.findViewById(R.id.layout_select_head_4_title);

		// Same rule as the grid title: the row shows when either the icon or the name is
		// non-empty.
		if ((featureItem.getFfcIco() != null && ((featureItem.getFfcIco() == null) || (featureItem.getFfcIco().length() >= 1))) 
		        || (featureItem.getFfcName() != null && ((featureItem .getFfcName() == null) || (featureItem.getFfcName().length() >= 1)))) {
			title.setVisibility(View.VISIBLE);
			ImageView iconImageView = (ImageView) headView.findViewById(R.id.select_head_4_icon);
			if (featureItem.getFfcIco() != null && featureItem.getFfcIco().length() > 0) {
				iconImageView.setVisibility(View.VISIBLE);
				TTFMImageUtils.setImageView(iconImageView, featureItem.getFfcIco());
			} else {
				iconImageView.setVisibility(View.GONE);
			}

			TextView titleTextView = (TextView) headView.findViewById(R.id.select_head_4_title);
			if (featureItem.getFfcName() != null && featureItem.getFfcName().length() > 0) {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(featureItem.getFfcName());
			} else {
				titleTextView.setVisibility(View.GONE);
			}
		} else {
			title.setVisibility(View.GONE);
		}

		LinearLayout linearLayoutview = (LinearLayout) headView.findViewById(R.id.linearLayoutview);

		// Row count: getFfcShowNumber, or 5 when that is zero or negative, capped at the item
		// count. Example: show number 0 with 3 items gives 5, then 3; show number 2 with 6 items
		// gives 2.
		int featuredNumber = featureItem.getFfcShowNumber();
		if (featuredNumber <= 0) {
			featuredNumber = 5;
		}
		if (featuredNumber >= featureItem.getItems().size()) {
			featuredNumber = featureItem.getItems().size();
		}
		for (int i = 0; i < featuredNumber; i++) {

			FeatureClassifysItem featuredItem = featureItem.getItems().get(i);
			View view = View.inflate(mContext,R.layout.layout_main_select_head_4_item, null);
			ImageView iconImageView = (ImageView) view.findViewById(R.id.main_select_head_4_item_img);
			TTFMImageUtils.setMiniImageView(iconImageView, featuredItem.getFfiImg(), null);

			TextView titleTextView = (TextView) view.findViewById(R.id.main_select_head_4_item_title);
			if (featuredItem.getFfiName() != null && featuredItem.getFfiName().length() > 0) {
				titleTextView.setVisibility(View.VISIBLE);
				titleTextView.setText(featuredItem.getFfiName());
			} else {
				titleTextView.setVisibility(View.GONE);
			}

			// Both counts come from the item's channel; without one, both labels show 0.
			ChannelEntity channel = featuredItem.getChannel();

			TextView topic = (TextView) view .findViewById(R.id.main_select_head_4_item_topic);
			TextView col = (TextView) view.findViewById(R.id.main_select_head_4_item_col);
			if (channel != null) {
				topic.setText(channel.getTopicCount() + "人参与");
				col.setText(channel.getCollectCount() + "人收藏");
			} else {
				topic.setText("0" + "人参与");
				col.setText("0" + "人收藏");
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (FastDoubleClick.isFastDoubleClick()) {
						return;
					}
					if (v.getTag() instanceof FeatureClassifysItem) {
						openFeatureClassifysItem((FeatureClassifysItem) v.getTag());
					}

				}
			});
			View line = view.findViewById(R.id.main_select_head_4_item_line);
			// The last row drops its separator line.
			if (i == (featuredNumber - 1)) {
				line.setVisibility(View.GONE);
			}

			// The tag lets the row's click handler above recover its item.
			view.setTag(featuredItem);

			linearLayoutview.addView(view);

		}
		View more = headView.findViewById(R.id.select_head_4_more);
		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (FastDoubleClick.isFastDoubleClick()) {
					return;
				}
				// Opens the subject square screen for this section; the button is hidden unless
				// isFfcMoreShow is true.
				TTFMUtils.gotoSubjectSquareScreen(getActivity(), featureItem);

			}
		});
		if(!featureItem.isFfcMoreShow()){
			more.setVisibility(View.GONE);
		}

		View line = headView.findViewById(R.id.select_head_4_line);
		if(!featureItem.isFfcBottomLine()){
			line.setVisibility(View.GONE);
		}
		addListHeaderOrFooterView(discoverList, headView, isHeader);

	}

	/**
	 * Tears down an earlier build before sections are added again; on the first call nothing has
	 * been added yet.
	 */
	public void iniListView(XListView discoverListView) {
		
		if (!firstLoad) {

			for (int i = 0; i < headerViews.size(); i++) {
				discoverListView.removeHeaderView(headerViews.get(i));
			}
			headerViews.clear();
			
			for (int i = 0; i < footerViews.size(); i++) {
				discoverListView.removeFooterView(footerViews.get(i));
			}
			footerViews.clear();
			
			// After the headers, footers and adapter are removed, only the pull-refresh view is
			// added back; the load-more view stays removed as in onCreateView.
			discoverListView.removePullLoadView();
			discoverListView.removePullRefreshView();
			discoverListView.setAdapter(null);
			discoverListView.addPullRefreshView();

		}
		firstLoad = false;
		// Unregisters the carousel pagers of the earlier build from the activity; iniLayout1
		// registers new ones.
		clearIgnoredViews();
	}

	/**
	 * The clicked view's tag must be the section view to remove. It is searched among the headers
	 * first, then the footers, and only the first match is removed and untracked. A tag that is
	 * not a View, or a view not tracked here, changes nothing.
	 */
	public void closeView(ListView mListView, View v) {

		if (v.getTag() instanceof View) {
			View view = (View) v.getTag();
			for (int i = 0; i < headerViews.size(); i++) {
				if (view.equals(headerViews.get(i))) {
					mListView.removeHeaderView(headerViews.get(i));
					headerViews.remove(i);
					return;
				}
			}
			for (int i = 0; i < footerViews.size(); i++) {
				if (view.equals(footerViews.get(i))) {
					mListView.removeFooterView(footerViews.get(i));
					footerViews.remove(i);
					return;
				}
			}

		}

	}

	public void addListHeaderOrFooterView(ListView mListView, View headView,
			boolean isHeader) {
		if (mListView == null || headView == null) {
			return;
		}
		if (isHeader) {
			// Added with no data object and isSelectable false, so list item clicks are not
			// delivered for it; tracking it lets iniListView and closeView remove it later.
			mListView.addHeaderView(headView, null, false);
			headerViews.add(headView);
		} else {

			mListView.addFooterView(headView, null, false);
			footerViews.add(headView);
		}
	}

	public void addIgnoredView(View view) {
		// Any exception is swallowed, so a host that is not a FragmentChangeActivity, or a null
		// activity after detach, makes this a no-op.
		try {
			((FragmentChangeActivity) getActivity()).addIgnoredView(view);
		} catch (Exception e) {

		}
	}

	public void clearIgnoredViews() {
		// Exceptions are swallowed here too, so a missing or different host activity leaves
		// nothing to clear.
		try {
			((FragmentChangeActivity) getActivity()).clearIgnoredViews();
		} catch (Exception e) {

		}
	}

	/**
	 * Opens a tapped item by its getFfiType: types 1 and 4 fetch the channel, 2 fetches the topic,
	 * 3 opens getFfiUrl in the app's browser, and any other type does nothing.
	 */
	public void openFeatureClassifysItem(final FeatureClassifysItem item) {

		// The whole body is in a catch-all, so a null item or a failure to start the thread is
		// ignored silently.
		try {
			int type = item.getFfiType();
			if (1 == type
					|| 4 == type) {

				popLoadDialog();
				// The request runs on a new thread; the body is decoded as UTF-8 JSON with the
				// Gson instance from JSONUtils, and results reach the UI only through
				// messageHandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							byte[] content = HttpChannelInfoGet.getInstance()
									.get(item.getFfiCiId());
							if (content != null) {
								String str = new String(content, "UTF-8");
								System.out.println(str);
								ChannelInfoGetResult result = JSONUtils
										.gsonInstance().fromJson(str,
												ChannelInfoGetResult.class);
								if (result.isSuccess()) {
									// Any pending message with the same code is dropped first, so
									// if two fetches finish before the handler runs, only the
									// later one is delivered.
									messageHandler
											.removeMessages(4);
									Message msg = new Message();
									msg.what = 4;
									msg.obj = result.getChannel();
									messageHandler.sendMessage(msg);
								} else {
									messageHandler
											.removeMessages(2);
									Message msg = new Message();
									msg.what = 2;
									// arg1 carries the server's code for the error toast.
									msg.arg1 = result.getCode();
									messageHandler.sendMessage(msg);
								}
							} else {
								// A null body and any exception, such as a network, parsing or
								// null-result failure, both report code 3, which toasts -1.
								messageHandler
										.removeMessages(3);
								messageHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							messageHandler
									.removeMessages(3);
							messageHandler
									.sendEmptyMessage(3);
						}
					}
				}).start();

			} else if (2 == item
					.getFfiType()) {
				popLoadDialog();

				new Thread(new Runnable() {
					public void run() {
						try {
							// A topic fetch needs both the channel id and the source id of the
							// item.
							byte[] content = HttpTopicGet.getInstance().get(
									item.getFfiCiId(),
									item.getFfiSourceId());
							if (content != null) {
								String str = new String(content, "UTF-8");
								System.out.println(str);
								ChannelTopicResult result = JSONUtils
										.gsonInstance().fromJson(str,
												ChannelTopicResult.class);
								if (result.isSuccess()) {
									messageHandler
											.removeMessages(5);
									Message msg = new Message();
									msg.what = 5;
									msg.obj = result.getChannelTopicEntity();
									messageHandler.sendMessage(msg);
								} else {
									messageHandler
											.removeMessages(2);
									Message msg = new Message();
									msg.what = 2;
									msg.arg1 = result.getCode();
									messageHandler.sendMessage(msg);
								}
							} else {
								messageHandler
										.removeMessages(3);
								messageHandler
										.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							messageHandler
									.removeMessages(3);
							messageHandler
									.sendEmptyMessage(3);
						}

					}
				}).start();

			} else if (3 == item.getFfiType()) {
			     // Type 3 opens directly, without a dialog or a thread, because no fetch is
			     // needed.
			     TTFMUtils.openUrlByTTFMBrowser(mContext, item.getFfiUrl());
			} else {
				item.getFfiType();
			}
		} catch (Exception e) {
		}
	}

}
