/*
 * Backs a list of hot posts, each row showing the post's picture, its title and the name of its
 * channel. setListData replaces the rows, addListData appends rows, as when loading further pages,
 * and resetListData empties the list. Each of these calls notifyDataSetChanged, so getView rebinds
 * the visible rows from the current items.
 */
package com.elvavik.android.mainadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FeatureClassifysEntity.FeatureClassifysItem;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道热帖列表
 * Each row shows the post and the channel it belongs to, and is tagged with its item for the
 * list's item click listener. The last row drops its separator line.
 */
public class MainSelectLayout3Adapter extends BaseAdapter {
	private Context context = null;
	private View view = null;
	private View.OnClickListener clickListener = null;
	private ArrayList<FeatureClassifysItem> items = new ArrayList<FeatureClassifysItem>();

	public MainSelectLayout3Adapter(Context context, View view, View.OnClickListener clickListener) {
		this.context = context;
		this.view = view;
		this.clickListener = clickListener;
	}

	public void setListData(List<FeatureClassifysItem> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appending moves the last position. After the refresh, the row that was last gets its
	 * separator line back when it is rebound.
	 */
	public void addListData(List<FeatureClassifysItem> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public void resetListData() {
		items.clear();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatureClassifysItem item = items.get(position);
		if (convertView == null) {
			// Inflated only when no row can be recycled; every view below is rebound on each call.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_main_select_head_4_item, null);
		}
		convertView.setTag(item);
		ImageView img = (ImageView) convertView.findViewById(R.id.main_select_head_4_item_img);
		TextView title = (TextView) convertView.findViewById(R.id.main_select_head_4_item_title);
		TextView channelText = (TextView) convertView.findViewById(R.id.main_select_head_4_item_topic);
		TextView col = (TextView) convertView.findViewById(R.id.main_select_head_4_item_col);
		View line = convertView.findViewById(R.id.main_select_head_4_item_line);

		TTFMImageUtils.setMiniImageView(img, item.getFfiImg(), null);
		title.setText(item.getFfiName());
		ChannelEntity channel = item.getChannel();
		// An empty string is set when there is no channel, so a recycled row does not keep the
		// previous channel name.
		channelText.setText(channel != null ? channel.getChannelName() : "");
		// The col view is hidden on every row.
		col.setVisibility(View.GONE);
		// Example: with 5 items, only position 4 hides its line.
		line.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
