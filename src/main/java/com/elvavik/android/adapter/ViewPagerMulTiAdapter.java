/*
 * Shows one channel card per page in a ViewPager, built from the list given to addItemList.
 * getCoverFlowItem fills each card with title, intro, cover image, rating, score, up to five
 * contributor avatars, up to five labels, the play or pause icon and the audition controls. The
 * audition state, the guide (showcase) flag and views, and the playing channel id are shared
 * fields read while binding. Their setters call notifyDataSetChanged, and getItemPosition returns
 * POSITION_NONE, so every page is rebuilt. Clicks on the try, play and bbs views go to the
 * injected listener, which finds the ChannelEntity under the R.id.channel_obj tag.
 */
package com.elvavik.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.activity.ChannelFancyCoverFlowActivity;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewPagerMulTiAdapter extends PagerAdapter {
	private ChannelFancyCoverFlowActivity activity = null;
	private View pagerContainer = null;

	/**
	 * selectedPosition picks the one page that gets the guide tips while the guide is enabled;
	 * every other page gets only the mask.
	 */
	public ViewPagerMulTiAdapter(ChannelFancyCoverFlowActivity activity,
			View pagerContainer, View.OnClickListener clickListener,
			int selectedPosition) {
		this.activity = activity;
		this.pagerContainer = pagerContainer;
		this.clickListener = clickListener;
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Field initializers run before the constructor body, so this -1 is always replaced by the
	 * constructor argument.
	 */
	private int selectedPosition = -1;

	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private View.OnClickListener clickListener = null;

	/**
	 * Joined with a channel id (for example "channelId_42"), this becomes the play button's plain
	 * tag, which updatePlayState looks up with findViewWithTag.
	 */
	public static final String PLAY_STATE_TAG_PREFIX = "channelId_";

	public static int TOTAL_COUNT = 3;

	// 是否显示引导提示。
	private boolean showcaseEnabled = false;

	/**
	 * The page count is the channel list size, so an empty list gives no pages.
	 */
	public int getCount() {
		return channelList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Always builds a fresh view (convertView is null) and inserts it at child index 0. The view
	 * itself is returned as the page key, which isViewFromObject compares by identity. Null is
	 * returned when the size check fails.
	 */
	public Object instantiateItem(ViewGroup container, int position) {

		Object obj = null;
		if (channelList.size() >= position) {
			SoftReference<View> wrReference = new SoftReference<View>(
					getCoverFlowItem(position, null, container));
			((ViewPager) container).addView(wrReference.get(), 0);
			obj = wrReference.get();
		}

		return obj;
	}

	/**
	 * Removes the same view object that instantiateItem returned as the key.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public float getPageWidth(int position) {
		return 1.0f;
	}

	/**
	 * Returns null for out-of-range positions, unlike getItemId and getChannelEntityItem, which
	 * index directly and throw IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {

		if (position >= 0 && position < channelList.size()) {
			return channelList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return channelList.get(position).getChannelId();
	}

	/**
	 * Replaces the whole list rather than appending, then rebuilds all pages.
	 */
	public void addItemList(List<ChannelEntity> datas) {
		channelList.clear();
		channelList.addAll(datas);
		notifyDataSetChanged();
	}

	public ChannelEntity getChannelEntityItem(int position) {
		return channelList.get(position);
	}

	/**
	 * With a null convertView, inflates the card layout and caches its child views in a holder
	 * stored as the view's tag. Otherwise the holder is read back from the tag. Every field is
	 * then rebound from the entity at position.
	 */
	public View getCoverFlowItem(int position, View convertView,
			ViewGroup parent) {

		CoverFlowHolder holder = null;

		ChannelEntity entity = channelList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_fancycoverflow, null);

			holder = new CoverFlowHolder();

			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.channel_fancycoverflow_img);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.channel_fancycoverflow_title);
			holder.tryView = convertView
					.findViewById(R.id.channel_fancycoverflow_try);
			TTFMUtils.setLayerType(holder.tryView);
			holder.tryLayout = convertView
					.findViewById(R.id.layout_try_tv);
			holder.tryTimeView = (TextView) convertView
					.findViewById(R.id.try_time_tv);
			holder.tryProgressBar = (ProgressBar) convertView
					.findViewById(R.id.try_progressbar);
			holder.playButton = (ImageView) convertView
					.findViewById(R.id.channel_fancycoverflow_play);
			holder.bbsView = convertView
					.findViewById(R.id.channel_fancycoverflow_bbs);
			TTFMUtils.setLayerType(holder.bbsView);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.item_ratingbar);
			holder.introView = (TextView) convertView
					.findViewById(R.id.channel_fancycoverflow_des);
			holder.scoreView = (TextView) convertView
					.findViewById(R.id.item_score);
			// Slots are keyed by the strings "0" to "4", so the loops below look them up with
			// String.valueOf(i).
			holder.contributorViews = new HashMap<String, View>();

			holder.contributorViews.put(String.valueOf("0"),
					convertView.findViewById(R.id.layout_img_contribution_1));

			holder.contributorViews.put(String.valueOf("1"),
					convertView.findViewById(R.id.layout_img_contribution_2));

			holder.contributorViews.put(String.valueOf("2"),
					convertView.findViewById(R.id.layout_img_contribution_3));

			holder.contributorViews.put(String.valueOf("3"),
					convertView.findViewById(R.id.layout_img_contribution_4));

			holder.contributorViews.put(String.valueOf("4"),
					convertView.findViewById(R.id.layout_img_contribution_5));

			holder.labelLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_labelinfos);

			convertView.setTag(holder);

			TTFMUtils.setLayerType(convertView);

			holder.tipsStView = convertView.findViewById(R.id.image_tips_st);
			holder.tipsCbbsView = convertView.findViewById(R.id.image_tips_cbbs);
			holder.maskView = convertView
					.findViewById(R.id.fancycover_item_mask);

			Log.e("getCoverFlowItem", "convertView == null");
		} else {
			holder = (CoverFlowHolder) convertView.getTag();
		}

		/* 试听功能提示，隐藏 */
		convertView.setClickable(false);
		holder.tipsStView.setVisibility(View.GONE);
		holder.tipsCbbsView.setVisibility(View.GONE);
		holder.maskView.setVisibility(View.GONE);

		holder.titleView.setText(entity.getChannelName());
		holder.introView.setText(entity.getChannelIntro());

		String imgurl = entity.getChannelBackgroundImg();

		TTFMImageUtils.setImageView(holder.coverImage, imgurl, 0.6f,
				TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));

		holder.tryView.setTag(R.id.channel_obj, entity);
		holder.tryView.setOnClickListener(clickListener);

		// The play button carries two tags: the plain tag string for lookup by updatePlayState,
		// and the entity under R.id.channel_obj for the click listener.
		holder.playButton.setTag(ViewPagerMulTiAdapter.PLAY_STATE_TAG_PREFIX
				+ entity.getChannelId());
		holder.playButton.setTag(R.id.channel_obj, entity);
		holder.playButton.setOnClickListener(clickListener);
		/* mainPlaying 正在播放fm. */
		if (TTFMServiceHelper.isMainPlaying()
				&& TTFMServiceHelper.getCurChannel() != null
				&& TTFMServiceHelper.getCurChannel().getChannelId() == entity
						.getChannelId()) {
			holder.playButton
					.setImageResource(R.drawable.btn_channel_coverflow_pause);
		} else {
			holder.playButton
					.setImageResource(R.drawable.btn_channel_coverflow_play);
		}

		holder.bbsView.setTag(R.id.channel_obj, entity);
		holder.bbsView.setOnClickListener(clickListener);

		// Both the stars and the numeric score are derived from the same play score through
		// TTFMUtils.
		holder.ratingBar.setRating(TTFMUtils.getRating(entity
				.getCiPlayScore()));

		holder.scoreView.setText(String.valueOf(TTFMUtils
				.getciScore(entity.getCiPlayScore())));

		// 默认5个头像群英榜头像隐藏，群英为空。
		for (int i = 0, total = holder.contributorViews.size(); i < total; i++) {
			View layoutImgContribution = holder.contributorViews.get(String
					.valueOf(i));
			ImageView imgContribution = (ImageView) layoutImgContribution
					.findViewById(R.id.img_contribution);
			layoutImgContribution.setVisibility(View.GONE);
			imgContribution
					.setImageResource(R.drawable.channel_fancycoverflow_contribution_portrait);
		}

		if (entity.getContributor() != null
				&& entity.getContributor().size() > 0) {
			// 填充群英榜头像

			ArrayList<ChannelEntity.Contributes> datas = entity
					.getContributor();

			if (datas != null) {

				int length = datas.size();
				int maxLength = 5;

				// Caps the avatars at five. For example, 8 contributors show slots 0 to 4, while 3
				// contributors show slots 0 to 2 and leave 3 and 4 hidden.
				if (length > maxLength) {
					length = maxLength;
				}

				for (int i = 0; i < length; i++) {

					View layoutImgContribution = holder.contributorViews
							.get(String.valueOf(i));
					ImageView imgContribution = (ImageView) layoutImgContribution
							.findViewById(R.id.img_contribution);
					layoutImgContribution.setVisibility(View.VISIBLE);

					// An empty picture URL keeps the default portrait set above.
					if (datas.get(i).getUserPic().length() > 0) {
						TTFMImageUtils.setImageView(imgContribution, datas
								.get(i).getUserPic());
					}
				}
			}

		}

		// 填充标签
		fillLabels(entity.getLabelInfos(), holder.labelLayout);

		// Only the card whose audition file equals tryAuditionFile has its audition controls set.
		// A null tryAuditionFile leaves every card with its layout defaults.
		if (tryAuditionFile != null
				&& tryAuditionFile.equals(entity.getCiAuditionFile())) {

			switch (tryState) {
			case tryStateLoading: {
				holder.tryProgressBar.setVisibility(View.VISIBLE);
				holder.tryLayout.setVisibility(View.INVISIBLE);
				holder.tryView.setVisibility(View.INVISIBLE);

				holder.tryTimeView.setTextColor(0x8F8F8F);
			}

				break;
			case tryStateReady: {
				holder.tryProgressBar.setVisibility(View.INVISIBLE);
				holder.tryLayout.setVisibility(View.VISIBLE);
				holder.tryView.setVisibility(View.INVISIBLE);
				// Remembers this card's time text so that tryTime can update it later without a
				// rebind.
				tryTimeView = holder.tryTimeView;
				holder.tryTimeView.setTextColor(0xFFEA5356);
				holder.tryTimeView.setText(" ");
			}

				break;
			case tryStateNone: {
				holder.tryProgressBar.setVisibility(View.INVISIBLE);
				holder.tryLayout.setVisibility(View.VISIBLE);
				holder.tryView.setVisibility(View.VISIBLE);
				holder.tryTimeView.setTextColor(0xFF8F8F8F);
			}

				break;
			default: {
				holder.tryProgressBar.setVisibility(View.INVISIBLE);
				holder.tryLayout.setVisibility(View.VISIBLE);
				holder.tryView.setVisibility(View.VISIBLE);
				holder.tryTimeView.setTextColor(0x8F8F8F);
			}
				break;
			}
		}

		// 显示引导提示。
		if (showcaseEnabled && selectedPosition == position) {

			showcaseTipsView = holder.tipsStView;
			showcaseTipsCbbsView = holder.tipsCbbsView;
			showcaseMaskView = holder.maskView;

			iniShowcase(showcaseStep);

			holder.bbsView.setClickable(false);
			holder.tryView.setClickable(false);
			holder.playButton.setClickable(false);

		} else {
			iniShowcase(showcaseStep);
			if (showcaseEnabled && holder.maskView != null) {
				holder.maskView.setVisibility(View.VISIBLE);
			}
		}

		// While the guide is enabled, the first ACTION_DOWN on any card hides the guide and
		// consumes the event. Otherwise, returning false lets normal touch handling run.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (showcaseEnabled) {
						hideShowCaseView();
						return true;
					}
					break;
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Used both as each label's right margin and in the width sum in fillLabels.
	 */
	private int labelMargin = 15;

	/**
	 * Places labels greedily in a single row and stops at the first one that would overflow or at
	 * the fifth label. For example, with a width of 300 and labels measuring 80, 100 and 120: the
	 * first label sets the running width to 80; 80+100+15+20=215 fits; 215+120+35=370 does not, so
	 * only two labels are shown.
	 */
	private void fillLabels(ArrayList<ChannelEntity.LabelInfo> datas,
			LinearLayout labelLayout) {

		labelLayout.removeAllViews();

		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The container is measured here because it may not have been laid out yet; its measured
		// width is the limit for the row.
		TTFMUtils.measureView(labelLayout);

		int width = labelLayout.getMeasuredWidth();

		int length = datas.size();
		float showCurWidth = 0f;
		LinearLayout itemLinearLayout = null;

		for (int i = 0; i < length; i++) {

			TextView tv = createLabelView(datas.get(i).getLiName(), i);
			TTFMUtils.measureView(tv);

			// showWidth 标签的总宽度。
			float showWidth = showCurWidth + tv.getMeasuredWidth()
					+ labelMargin + 20;

			// The i < 5 check caps the count at five labels. Only one row is ever created, since
			// the loop breaks instead of wrapping.
			if (i < 5 && showWidth <= width) {

				if (itemLinearLayout == null) {
					itemLinearLayout = createLabelRow(rlp);
					labelLayout.addView(itemLinearLayout);
					// 第一个标签绘制的时候，并不需要累计和 margin.
					showWidth = tv.getMeasuredWidth();
				}

				showCurWidth = showWidth;

				itemLinearLayout.addView(tv);
			} else {
				break;
			}
		}
	}

	/**
	 * The label's id is its index in the row, and its tag is its name.
	 */
	private TextView createLabelView(String labelName, int i) {

		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.rightMargin = labelMargin;

		TextView tv = new TextView(activity);
		tv.setText(labelName);
		tv.setId(i);
		tv.setLayoutParams(rlp);
		tv.setBackgroundResource(R.drawable.img_label_bg);
		tv.setTextColor(0xFF79CE9C);
		tv.setTextSize(13f);
		tv.setPadding(10, 0, 10, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setTag(labelName);
		return tv;
	}

	private LinearLayout createLabelRow(LinearLayout.LayoutParams rlp) {

		LinearLayout ll = new LinearLayout(activity);
		ll.setLayoutParams(rlp);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		return ll;
	}

	class CoverFlowHolder {
		ImageView coverImage;
		TextView titleView;
		View tryView;
		ImageView playButton;
		View bbsView;
		TextView introView;
		RatingBar ratingBar;
		TextView scoreView;
		HashMap<String, View> contributorViews;
		LinearLayout labelLayout;

		TextView tryTimeView;
		ProgressBar tryProgressBar;
		View tryLayout;

		// 试听 -- 提示模块。
		View tipsStView;
		View tipsCbbsView;
		View maskView;
	}

	/**
	 * Callers of tryState pass raw ints that must match these values; any other value falls to the
	 * default branch in getCoverFlowItem.
	 */
	private final int tryStateLoading = 0;
	private final int tryStateReady = 1;
	private final int tryStateNone = 2;

	private String tryAuditionFile = null;
	private int tryState = tryStateNone;
	private TextView tryTimeView = null;

	/**
	 * Sets both the state and the audition file to match against, then rebuilds the pages so the
	 * matching card shows that state.
	 */
	public void tryState(int state, String tryAuditionFile) {
		this.tryState = state;
		this.tryAuditionFile = tryAuditionFile;
		notifyDataSetChanged();
	}

	public void tryState(int state) {
		this.tryState = state;

		notifyDataSetChanged();
	}

	/**
	 * Writes whole seconds, truncated; for example, 12345 ms gives "12’". Only the card last bound
	 * in the ready state is updated, and nothing happens before such a bind.
	 */
	public void tryTime(long positionMillis) {
		if (tryTimeView != null) {
			int time = (int) (positionMillis / 1000);
			tryTimeView.setText(time + "’");
		}
	}

	/**
	 * POSITION_NONE makes the ViewPager destroy and re-create every page on notifyDataSetChanged,
	 * which is how state changes reach the cards.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// /////////////////////////////////////////////////////////
	// //
	// 显示引导。
	// /////////////////////////////////////////////////////////
	private View showcaseTipsView = null;
	private View showcaseTipsCbbsView = null;
	private View showcaseMaskView = null;

	/**
	 * Never reassigned, so the binder always calls iniShowcase with step 1.
	 */
	private int showcaseStep = 1;

	/**
	 * Does nothing when the guide is disabled. Step 1 shows the stored guide views and any other
	 * step hides them. The null checks cover the case where the selected page has not been bound
	 * yet.
	 */
	public void iniShowcase(int showcaseStep) {

		if (showcaseEnabled) {
			if (showcaseStep == 1) {
				if (showcaseTipsView != null) {
					showcaseTipsView.setVisibility(View.VISIBLE);
				}
				if (showcaseTipsCbbsView != null) {
					showcaseTipsCbbsView.setVisibility(View.VISIBLE);
				}
				if (showcaseMaskView != null) {
					showcaseMaskView.setVisibility(View.VISIBLE);
				}
			} else {
				if (showcaseTipsView != null) {
					showcaseTipsView.setVisibility(View.GONE);
				}
				if (showcaseTipsCbbsView != null) {
					showcaseTipsCbbsView.setVisibility(View.GONE);
				}
				if (showcaseMaskView != null) {
					showcaseMaskView.setVisibility(View.GONE);
				}
			}
		}
	}

	public boolean isShowcase() {
		return showcaseEnabled;
	}

	/**
	 * Enabling the guide rebuilds the pages; disabling it does not, so masks stay until the next
	 * rebuild.
	 */
	public void showCaseView(boolean showCase) {
		this.showcaseEnabled = showCase;

		if (showcaseEnabled) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Hides and forgets the stored guide views, then tells the activity through
	 * hidShowcaseMark(false). After that it disables the guide and rebuilds the pages, so the
	 * masks on the other pages disappear too.
	 */
	public void hideShowCaseView() {
		if (showcaseTipsCbbsView != null) {
			showcaseTipsCbbsView.setVisibility(View.GONE);
			showcaseTipsCbbsView = null;
		}
		if (showcaseTipsView != null) {
			showcaseTipsView.setVisibility(View.GONE);
			showcaseTipsView = null;
		}
		if (showcaseMaskView != null) {
			showcaseMaskView.setVisibility(View.GONE);
			showcaseMaskView = null;
		}
		activity.hidShowcaseMark(false);
		showcaseEnabled = false;
		notifyDataSetChanged();
	}

	/**
	 * Starts at 0 and records the last channel id passed to updatePlayState.
	 */
	private int playingChannelId;

	/**
	 * When the channel changes, the recursive call resets the previous channel's icon to play, and
	 * it does not recurse again because the ids then match. For example, if 7 is playing and the
	 * call is (9, true), channel 7 shows play and channel 9 shows pause. Pages not attached under
	 * pagerContainer are skipped; they take their icon from the service state when they are
	 * rebuilt.
	 */
	public void updatePlayState(int channelId, boolean isPlaying) {
		if (playingChannelId != channelId) {
			updatePlayState(playingChannelId, false);
			playingChannelId = channelId;
		}

		ImageView view = (ImageView) pagerContainer
				.findViewWithTag(PLAY_STATE_TAG_PREFIX + channelId);

		if (view != null) {
			if (isPlaying) {
				view.setImageResource(R.drawable.btn_channel_coverflow_pause);
			} else {
				view.setImageResource(R.drawable.btn_channel_coverflow_play);
			}
		}
	}
}
