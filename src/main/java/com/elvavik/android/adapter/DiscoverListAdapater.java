/*
 * Shows a flat list of channels, each with its name, background image, a rating bar and a score.
 * The rating and the score both come from the channel's play score through TTFMUtils. addItemLast
 * replaces all the channels at once and refreshes the list. Rows are recycled through a ViewHolder
 * kept in the row's tag, and bindView refills them.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListAdapater extends BaseAdapter {
	private Context context = null;
	private View.OnClickListener clickListener = null;
	private ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
	public boolean isInit = false;
	private Bitmap bitmap = null;
	private View view;

	public DiscoverListAdapater(Context context, View view, View.OnClickListener clickListener) {
		super();
		this.context = context;

		this.view = view;

		this.clickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ChannelEntity channel = channels.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_discover_multiclist_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.multi_item_img);
			holder.titleText = (TextView) convertView.findViewById(R.id.multi_item_title);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.multi_item_ratingbar);
			holder.scoreText = (TextView) convertView.findViewById(R.id.multi_item_score);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		bindView(holder, channel, position);
		return convertView;
	}

	private void bindView(ViewHolder holder, ChannelEntity channel, int position) {
		holder.titleText.setText(channel.getChannelName());

		// The image is drawn with a 0.3f factor and falls back to the default channel image from
		// the application instance.
		TTFMImageUtils.setImageView(holder.img, channel.getChannelBackgroundImg(), 0.3f, TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));
		holder.ratingBar.setRating(TTFMUtils.getRating(channel.getCiPlayScore()));
		// Joining with an empty string turns the score into text, so setText shows the value
		// instead of treating a number as a resource id.
		holder.scoreText.setText("" + TTFMUtils.getciScore(channel.getCiPlayScore()));
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		if (position >= 0 && position < channels.size()) {
			return channels.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return channels.get(position).getChannelId();
	}

	/**
	 * Clears the list before adding, so the given list becomes the whole content rather than being
	 * appended.
	 */
	public void addItemLast(List<ChannelEntity> list) {
		channels.clear();
		channels.addAll(list);
		this.notifyDataSetChanged();
	}

	public void pageImgLoad(int position, int count) {

	}

	class ViewHolder {
		ImageView img;
		TextView titleText;
		RatingBar ratingBar;
		TextView scoreText;
	}

}
