/*
 * Fills a grid with feature items, one inflated cell per item showing the item's name and picture.
 * When the item has a channel, the cell also shows a star rating and a score, both derived from
 * the channel's play score. imageSize is fixed in the constructor and is handed to the image
 * loader as each picture's share of the screen width.
 */
package com.elvavik.android.mainadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;

/**
 * 发现页频道宫格
 * Each cell is tagged with its item, which the grid's item click listener reads. Items without
 * a channel show no rating.
 */
public class MainSelectLayout2Adapter extends BaseAdapter {
	private Context context = null;
	private View view = null;
	private View.OnClickListener clickListener = null;
	/** 图片宽度占屏幕的比例，每行显示条数的倒数 */
	private float imageSize;
	private ArrayList<FeatureClassifysItem> items = new ArrayList<FeatureClassifysItem>();

	public MainSelectLayout2Adapter(Context context, View view, View.OnClickListener clickListener, int lineShowNumber) {
		this.context = context;
		this.view = view;
		this.clickListener = clickListener;
		// Math.max keeps the divisor at 1 or more, so 0 or a negative count gives 1 instead of
		// infinity or a negative size.
		this.imageSize = 1f / Math.max(1, lineShowNumber);
	}

	public void setListData(ArrayList<FeatureClassifysItem> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatureClassifysItem item = items.get(position);
		if (convertView == null) {
			// Cells are inflated only when there is none to recycle; every field below is set
			// again on each call.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_discover_multiclist_item, null);
		}
		// The tag is reset on every bind because a recycled cell still carries the item it showed
		// before.
		convertView.setTag(item);
		ImageView img = (ImageView) convertView.findViewById(R.id.multi_item_img);
		TextView titleText = (TextView) convertView.findViewById(R.id.multi_item_title);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.multi_item_ratingbar);
		TextView scoreText = (TextView) convertView.findViewById(R.id.multi_item_score);

		titleText.setText(item.getFfiName());
		TTFMImageUtils.setImageView(img, item.getFfiImg(), imageSize, TTFMImageUtils.getChannelDefault(context));
		ChannelEntity channel = item.getChannel();
		// Both branches set visibility, since a recycled cell may come from an item of the other
		// kind.
		if (channel != null) {
			ratingBar.setVisibility(View.VISIBLE);
			scoreText.setVisibility(View.VISIBLE);
			// Rating and score are both derived from the same getCiPlayScore value by two utility
			// methods.
			ratingBar.setRating(TTFMUtils.getRating(channel.getCiPlayScore()));
			scoreText.setText("" + TTFMUtils.getciScore(channel.getCiPlayScore()));
		} else {
			ratingBar.setVisibility(View.GONE);
			scoreText.setVisibility(View.GONE);
		}
		return convertView;
	}
}
