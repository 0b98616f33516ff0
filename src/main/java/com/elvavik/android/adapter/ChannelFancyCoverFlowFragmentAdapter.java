/*
 * Builds one swipeable page per channel for a ViewPager: each page shows the channel's cover,
 * title, intro, rating, up to five contributor avatars and up to five labels, plus try and play
 * buttons. instantiateItem inflates a fresh page through getCoverFlowItem each time.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged discards and rebuilds all
 * pages. That rebuild is how changes to the shared try state, showcase flags and list contents
 * reach the screen. updatePlayState instead changes an existing play button in place, finding it
 * by its tag inside containerView.
 */
package com.elvavik.android.adapter;

import android.content.Context;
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
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.fragment.ChannelFancyCoverFlowFragment;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelFancyCoverFlowFragmentAdapter extends
		PagerAdapter {
	public static int TOTAL_COUNT = 3;

	/**
	 * Used twice: as each label's right margin and, together with a further 20, as the extra width
	 * charged per label in addLabels.
	 */
	private final int labelSpacing = 15;
	/**
	 * Prefixed to a channel id to form the play button's tag, for example "channelId_42", which
	 * updatePlayState searches for.
	 */
	public static final String PLAY_STATE_TAG_PREFIX = "channelId_";

	private Context context;
	private ChannelFancyCoverFlowFragment fragment;
	private View containerView;

	private boolean showcaseEnabled = false;
	private int showcaseStep = 1;
	private View tipStView = null;
	private View tipCbbsView = null;
	private View tipMaskView = null;
	/**
	 * Index of the page that carries the first-run tips; set from the constructor's pos argument.
	 */
	private int showcasePosition = -1;
	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private View.OnClickListener itemClickListener = null;

	public ChannelFancyCoverFlowFragmentAdapter(Context context,
			ChannelFancyCoverFlowFragment fragment, View containerView,
			View.OnClickListener clickListener, int pos) {
		this.context = context;
		this.fragment = fragment;
		this.containerView = containerView;
		this.itemClickListener = clickListener;
		this.showcasePosition = pos;
	}

	@Override
	public int getCount() {
		return this.channelList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passes a null convertView, so each call inflates a new page and never reuses one. The
		// page is inserted at child index 0 of the pager.
		if (this.channelList.size() >= position) {
			SoftReference<View> item = new SoftReference<View>(
					getCoverFlowItem(position, null, container));
			((ViewPager) container).addView(item.get(), 0);
			return item.get();
		} else {
			return null;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	public Object getItem(int position) {

		// Returns null for an out-of-range position, while getItemId and getChannelEntityItem call
		// ArrayList.get directly and throw IndexOutOfBoundsException for one.
		return position >= 0 && position < this.channelList.size() ? this.channelList
				.get(position) : null;

	}

	public long getItemId(int position) {
		return this.channelList.get(position).getChannelId();
	}

	/**
	 * Replaces the whole list rather than appending, then rebuilds every page.
	 */
	public void addItemList(List<ChannelEntity> list) {
		channelList.clear();
		channelList.addAll(list);
		notifyDataSetChanged();
	}

	public ChannelEntity getChannelEntityItem(int position) {
		return this.channelList.get(position);
	}

	/**
	 * Binds the channel at position onto convertView, inflating the layout and filling a
	 * CoverFlowHolder when convertView is null. The holder is stored as the view's tag so that a
	 * passed-in view can be rebound without repeating the findViewById calls.
	 */
	public View getCoverFlowItem(int position, View convertView,
			ViewGroup parent) {
		final CoverFlowHolder mHolder;
		ChannelEntity mEntity;

		mEntity = channelList.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_fancycoverflow, null);
			mHolder = new CoverFlowHolder();
			mHolder.coverImg = (ImageView) convertView
					.findViewById(R.id.channel_fancycoverflow_img);
			mHolder.titleView = (TextView) convertView
					.findViewById(R.id.channel_fancycoverflow_title);
			mHolder.tryView = convertView
					.findViewById(R.id.channel_fancycoverflow_try);
			TTFMUtils.setLayerType(mHolder.tryView);
			mHolder.tryLayout = convertView.findViewById(R.id.layout_try_tv);
			mHolder.tryTimeText = (TextView) convertView
					.findViewById(R.id.try_time_tv);
			mHolder.tryProgress = (ProgressBar) convertView
					.findViewById(R.id.try_progressbar);
			mHolder.playBtn = (ImageView) convertView
					.findViewById(R.id.channel_fancycoverflow_play);
			mHolder.bbsView = convertView
					.findViewById(R.id.channel_fancycoverflow_bbs);
			TTFMUtils.setLayerType(mHolder.bbsView);
			mHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.item_ratingbar);
			mHolder.introView = (TextView) convertView
					.findViewById(R.id.channel_fancycoverflow_des);
			mHolder.scoreView = (TextView)convertView.findViewById(R.id.item_score);
			// Keys "0" to "4" match the loop indexes below, which look them up with
			// String.valueOf(i).
			mHolder.contributorViews = new HashMap<String, View>();
			mHolder.contributorViews.put("0",convertView.findViewById(R.id.layout_img_contribution_1));
			mHolder.contributorViews.put("1",convertView.findViewById(R.id.layout_img_contribution_2));
			mHolder.contributorViews.put("2",convertView.findViewById(R.id.layout_img_contribution_3));
			mHolder.contributorViews.put("3",convertView.findViewById(R.id.layout_img_contribution_4));
			mHolder.contributorViews.put("4",convertView.findViewById(R.id.layout_img_contribution_5));
			mHolder.labelLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_labelinfos);
			convertView.setTag(mHolder);

			TTFMUtils.setLayerType(convertView);

			mHolder.tipStLayout = convertView.findViewById(R.id.image_tips_st);
			mHolder.tipCbbsLayout = convertView
					.findViewById(R.id.image_tips_cbbs);
			mHolder.tipMaskLayout = convertView
					.findViewById(R.id.fancycover_item_mask);
			Log.e("getCoverFlowItem", "convertView == null");
		} else {
			mHolder = (CoverFlowHolder) convertView.getTag();
		}
		convertView.setClickable(false);
		// Tips start hidden on every bind; the showcase block further down shows them again where
		// needed.
		mHolder.tipStLayout.setVisibility(ViewGroup.GONE);
		mHolder.tipCbbsLayout.setVisibility(ViewGroup.GONE);
		mHolder.tipMaskLayout.setVisibility(ViewGroup.GONE);
		
		mHolder.titleView.setText(mEntity.getChannelName());
		mHolder.introView.setText(mEntity.getChannelIntro());

		// Loads the background image, falling back to the app's default channel image.
		TTFMImageUtils.setImageView(mHolder.coverImg, mEntity.getChannelBackgroundImg(), 0.6f, TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));
		mHolder.tryView.setTag(R.id.channel_obj, mEntity);
		mHolder.tryView.setOnClickListener(itemClickListener);

		// Sets the plain tag that findViewWithTag matches in updatePlayState. The keyed tag on the
		// next line carries the entity for the click listener.
		mHolder.playBtn.setTag(PLAY_STATE_TAG_PREFIX + mEntity.getChannelId());
		mHolder.playBtn.setTag(R.id.channel_obj, mEntity);
		mHolder.playBtn.setOnClickListener(itemClickListener);
		// Chooses the initial icon from the playback service. The icon shows pause only when the
		// main player is playing and its current channel id equals this page's id.
		if (TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == mEntity.getChannelId()) {
			mHolder.playBtn
					.setImageResource(R.drawable.btn_channel_coverflow_pause);
		} else {
			mHolder.playBtn
					.setImageResource(R.drawable.btn_channel_coverflow_play);
		}

		mHolder.bbsView.setTag(R.id.channel_obj, mEntity);
		mHolder.bbsView.setOnClickListener(itemClickListener);

		mHolder.ratingBar.setRating(TTFMUtils.getRating(mEntity.getCiPlayScore()));
		mHolder.scoreView.setText(String.valueOf(TTFMUtils.getciScore(mEntity.getCiPlayScore())));
		
		View contributorView;
		ImageView contributorImg;
		// Resets all five avatar slots to hidden with the placeholder portrait, so a bound view
		// keeps nothing from its previous channel.
		for(int i=0; i<mHolder.contributorViews.size(); i++){
			contributorView = mHolder.contributorViews.get(String.valueOf(i));
			contributorImg = (ImageView)contributorView.findViewById(R.id.img_contribution);
			contributorView.setVisibility(View.GONE);
			contributorImg.setImageResource(R.drawable.channel_fancycoverflow_contribution_portrait);
		}
		if(mEntity.getContributor() != null && mEntity.getContributor().size() > 0){
			int count;
			ArrayList<ChannelEntity.Contributes> list = mEntity.getContributor();
			if (list != null) {
				count = list.size();
				// Caps the count at the five slots. For example, seven contributors show five
				// avatars and two show two. An empty picture string keeps the placeholder.
				count = count > 5 ? 5 : count;
				for(int i=0; i<count; i++){
					contributorView = mHolder.contributorViews.get(String.valueOf(i));
					contributorImg = (ImageView)contributorView.findViewById(R.id.img_contribution);
					contributorView.setVisibility(View.VISIBLE);
					if(list.get(i).getUserPic().length() > 0){
						TTFMImageUtils.setImageView(contributorImg, list.get(i).getUserPic());
					}
				}
			}
		}
		
		//add labels
		addLabels(mEntity.getLabelInfos(), mHolder.labelLayout);

		// The try state applies only to the page whose audition file matches tryFileId; every
		// other page keeps the try layout as inflated.
		if (tryFileId != null && tryFileId.equals(mEntity.getCiAuditionFile())) {
			switch (tryState) {
			case stateTried:
				mHolder.tryProgress.setVisibility(View.INVISIBLE);
				mHolder.tryLayout.setVisibility(View.VISIBLE);
				mHolder.tryView.setVisibility(View.VISIBLE);
				mHolder.tryTimeText.setTextColor(0xFF8F8F8F);
				break;
			case stateTrying:
				mHolder.tryProgress.setVisibility(View.INVISIBLE);
				mHolder.tryLayout.setVisibility(View.VISIBLE);
				mHolder.tryView.setVisibility(View.INVISIBLE);
				// Remembers this text view so that tryTime can update the countdown without
				// rebuilding the page.
				tryTimeView = mHolder.tryTimeText;
				mHolder.tryTimeText.setTextColor(0xFFEA5356);
				mHolder.tryTimeText.setText(" ");
				break;
			case stateLoading:
				mHolder.tryProgress.setVisibility(View.VISIBLE);
				mHolder.tryLayout.setVisibility(View.INVISIBLE);
				mHolder.tryView.setVisibility(View.INVISIBLE);
				mHolder.tryTimeText.setTextColor(0xFF8F8F8F);
				break;
			default:
				mHolder.tryProgress.setVisibility(View.INVISIBLE);
				mHolder.tryLayout.setVisibility(View.VISIBLE);
				mHolder.tryView.setVisibility(View.VISIBLE);
				mHolder.tryTimeText.setTextColor(0x8F8F8F);
			}
		}
		// On the showcase page, the tip views are captured into fields so iniShowcase and
		// hideShowCaseView can reach them. The buttons are made unclickable here, after
		// setOnClickListener, because setting a listener makes a view clickable again.
		if (showcaseEnabled && showcasePosition == position) {
			tipStView = mHolder.tipStLayout;
			tipCbbsView = mHolder.tipCbbsLayout;
			tipMaskView = mHolder.tipMaskLayout;
			iniShowcase(this.showcaseStep);
			mHolder.bbsView.setClickable(false);
			mHolder.tryView.setClickable(false);
			mHolder.playBtn.setClickable(false);
		} else {
			// Other pages re-apply the tip visibility for the current step to the captured views
			// and, while the showcase is on, show their own mask.
			iniShowcase(this.showcaseStep);
			if (showcaseEnabled && mHolder.tipMaskLayout != null) {
				mHolder.tipMaskLayout.setVisibility(ViewGroup.VISIBLE);
			}

		}
		// While the showcase is on, the first touch-down on any page hides it and consumes the
		// event. Otherwise the event is left to the other handlers.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean done = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (showcaseEnabled) {
						hideShowCaseView();
						done = true;
					}
					break;
				}
				return done;
			}
		});

		return convertView;
	}

	class CoverFlowHolder {
		ImageView coverImg;
		TextView titleView;
		View tryView;
		View tryLayout;
		TextView tryTimeText;
		ProgressBar tryProgress;
		ImageView playBtn;
		View bbsView;
		TextView introView;
		HashMap<String, View> contributorViews;
		RatingBar ratingBar;
		TextView scoreView;
		LinearLayout labelLayout;
		View tipStLayout;
		View tipCbbsLayout;
		View tipMaskLayout;
	}
	
	/**
	 * Lays labels into a single row created on the first fitting label; the loop stops at the
	 * sixth label or at the first one that would not fit. Example with a width of 300 and labels
	 * of 80, 90 and 100: the first gives 0+80+35=115 and the sum becomes 80. The second gives
	 * 80+90+35=205. The third would reach 340, so it and any later labels are dropped. labelInfos
	 * must be non-null.
	 */
	private void addLabels(ArrayList<ChannelEntity.LabelInfo> labelInfos,
			LinearLayout labelLayout) {
		labelLayout.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The container is measured first so that getMeasuredWidth gives a width before layout has
		// run.
		TTFMUtils.measureView(labelLayout);
		View labelView;
		int maxWidth = labelLayout.getMeasuredWidth();
		float labelSumWidth = 0;
		LinearLayout itemLayout = null;
		int count = labelInfos.size();
		for (int i = 0; i < count; i++) {
			labelView = createLabelView(labelInfos.get(i).getLiName(), i);
			TTFMUtils.measureView(labelView);
			float labelViewWidth = labelView.getMeasuredWidth();
			float nextSumWidth = labelSumWidth + labelViewWidth + labelSpacing + 20;
			if (i < 5 && nextSumWidth <= maxWidth) {
				if (itemLayout == null) {
					itemLayout = createLabelLayout(layoutParams);
					labelLayout.addView(itemLayout);
					labelSumWidth = labelViewWidth;
				} else {
					labelSumWidth = nextSumWidth;
				}
				itemLayout.addView(labelView);
			} else {
				break;
			}
		}
	}

	private TextView createLabelView(String label, int itemId) {
		
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.rightMargin = labelSpacing;
		TextView tv = new TextView(context);
		tv.setText(label);
		// The label's index doubles as its view id.
		tv.setId(itemId);
		tv.setLayoutParams(tvParams);
		tv.setBackgroundResource(R.drawable.img_label_bg);
		tv.setTextColor(0xFF79CE9C);
		tv.setTextSize(13);
		tv.setPadding(10, 0, 10, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setTag(label);
		return tv;
	}

	private LinearLayout createLabelLayout(
			LinearLayout.LayoutParams layoutParams) {
		LinearLayout itemLabelLayout = new LinearLayout(context);
		itemLabelLayout.setLayoutParams(layoutParams);
		itemLabelLayout.setGravity(Gravity.CENTER_VERTICAL);
		return itemLabelLayout;
	}

	/**
	 * Codes passed by callers as the status argument of tryState.
	 */
	private static final int stateLoading = 0;
	private static final int stateTrying = 1;
	private static final int stateTried = 2;
	private String tryFileId = null;
	private int tryState = stateTried;
	private TextView tryTimeView = null;

	/**
	 * Records the try status and the audition file it belongs to, then rebuilds pages so only the
	 * matching page shows it.
	 */
	public void tryState(int status, String fileId) {
		tryState = status;
		tryFileId = fileId;
		notifyDataSetChanged();
	}

	/**
	 * Changes only the status and keeps the last file id.
	 */
	public void tryState(int status) {
		tryState = status;
		notifyDataSetChanged();
	}

	/**
	 * time is in milliseconds and is shown as whole seconds; for example, 65400 becomes "65’". It
	 * has no effect until a page has been bound in the trying state.
	 */
	public void tryTime(long time) {
		if (tryTimeView != null) {
			tryTimeView.setText((int) (time / 1000) + "’");
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Does nothing while the showcase is off. Step 1 shows the captured tip and mask views; any
	 * other step hides them.
	 */
	public void iniShowcase(int step) {
		if (showcaseEnabled) {
			if (step == 1) {
				if (tipStView != null) {
					tipStView.setVisibility(ViewGroup.VISIBLE);
				}
				if (tipCbbsView != null) {
					tipCbbsView.setVisibility(ViewGroup.VISIBLE);
				}
				if (tipMaskView != null) {
					tipMaskView.setVisibility(ViewGroup.VISIBLE);
				}
			} else {
				if (tipStView != null) {
					tipStView.setVisibility(ViewGroup.GONE);
				}
				if (tipCbbsView != null) {
					tipCbbsView.setVisibility(ViewGroup.GONE);
				}
				if (tipMaskView != null) {
					tipMaskView.setVisibility(ViewGroup.GONE);
				}
			}
		}

	}

	public boolean isShowcase() {
		return this.showcaseEnabled;
	}

	/**
	 * Turning the showcase on rebuilds the pages so the tips appear. Turning it off only clears
	 * the flag, and the pages change at their next rebuild.
	 */
	public void showCaseView(boolean showcase) {

		this.showcaseEnabled = showcase;
		if (showcaseEnabled) {
			notifyDataSetChanged();
		}

	}

	/**
	 * Hides and forgets the captured tip views, tells the fragment to hide its own showcase mark,
	 * clears the flag and rebuilds the pages, which restores clickable buttons.
	 */
	public void hideShowCaseView() {
		if (tipCbbsView != null) {
			tipCbbsView.setVisibility(ViewGroup.GONE);
			tipCbbsView = null;
		}
		if (tipStView != null) {
			tipStView.setVisibility(ViewGroup.GONE);
			tipStView = null;
		}

		if (tipMaskView != null) {
			tipMaskView.setVisibility(ViewGroup.GONE);
			tipMaskView = null;
		}
		fragment.hidShowcaseMark(false);
		showcaseEnabled = false;

		notifyDataSetChanged();
	}

	/**
	 * Starts at 0, so the first change to another channel also resets any button tagged
	 * "channelId_0".
	 */
	private int currentPlayId;

	/**
	 * Switches the icon of the button tagged with channelId. When the channel changes, the
	 * previous channel's button is first set back to play. That inner call cannot recurse further
	 * because its id already equals currentPlayId. Pages not currently in containerView are
	 * skipped.
	 */
	public void updatePlayState(int channelId, boolean isPlaying) {
		if (currentPlayId != channelId) {
			// 通知上次播放的频道停止.
			updatePlayState(currentPlayId, false);

			currentPlayId = channelId;
		}

		ImageView playImg = (ImageView) containerView
				.findViewWithTag(ChannelFancyCoverFlowFragmentAdapter.PLAY_STATE_TAG_PREFIX
						+ channelId);
		if (playImg != null) {
			if (isPlaying) {
				playImg.setImageResource(R.drawable.btn_channel_coverflow_pause);
			} else {
				playImg.setImageResource(R.drawable.btn_channel_coverflow_play);
			}
		}
	}
}
