/*
 * Shows feature items as swipeable image pages in a ViewPager. setListData copies the items and
 * decides from the section code whether pages get a close button. instantiateItem then builds a
 * FrameLayout for a position, adds it to the container and returns that same view as the page key;
 * destroyItem removes it again.
 */
package com.elvavik.android.mainadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvavik.android.R;
import com.elvavik.android.entity.FeatureClassifysEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;

/**
 * 发现页焦点图
 * One page per item: the item image (select_head_1_item_img, tagged with the item) and, for an
 * advertising section ("bottom_ad"), a close button (select_head_1_item_close, tagged with the
 * whole header so the click listener can remove it).
 */
public class MainSelectLayout1Adapter extends PagerAdapter {
	/**
	 * Section code whose pages carry a close button.
	 */
	private static final String bottomAdCode = "bottom_ad";

	private Context context = null;
	private View headView = null;
	private View.OnClickListener clickListener = null;
	private boolean closeable = false;
	private ArrayList<FeatureClassifysItem> items = new ArrayList<FeatureClassifysItem>();

	public MainSelectLayout1Adapter(Context context, View headView, View.OnClickListener clickListener) {
		this.context = context;
		this.headView = headView;
		this.clickListener = clickListener;
	}

	public void setListData(FeatureClassifysEntity entity, ArrayList<FeatureClassifysItem> list) {
		// Comparing against the constant gives false for a null code. The flag applies only to
		// pages built afterwards, since getItemPosition is not overridden and already created
		// pages are kept.
		closeable = bottomAdCode.equals(entity.getFfcCode());
		items.clear();
		// The items are copied, so later changes to the caller's list do not reach the pager until
		// setListData runs again.
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FeatureClassifysItem item = items.get(position);
		FrameLayout page = new FrameLayout(context);

		ImageView img = new ImageView(context);
		img.setId(R.id.select_head_1_item_img);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setTag(item);
		img.setOnClickListener(clickListener);
		TTFMImageUtils.setLargeImageView(img, item.getFfiImg(), TTFMImageUtils.getChannelDefault(context));
		page.addView(img, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (closeable) {
			ImageView close = new ImageView(context);
			close.setId(R.id.select_head_1_item_close);
			close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
			close.setTag(headView);
			close.setOnClickListener(clickListener);
			page.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		// The page must be attached to the container before it is returned, or the pager shows
		// nothing for it.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
