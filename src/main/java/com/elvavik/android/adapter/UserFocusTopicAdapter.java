/*
 * Shows a list of favorited channels, each row with an image, name, participant count and collect
 * count. An entry with no channel, either a null entry or a null channel, shows no image, a hidden
 * title and zero counts. addItemLast appends, reSetItemList replaces and removeListItem removes by
 * equals, each followed by a refresh.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.FavChannelEntity;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFocusTopicAdapter extends BaseAdapter {
	private Context context = null;
	private View anchorView;
	private ArrayList<FavChannelEntity> channelItems=new ArrayList<FavChannelEntity>();//聊到的频道

	public UserFocusTopicAdapter(Context con, View anchorView) {
		this.context = con;
		this.anchorView = anchorView;
	}
	@Override
	public int getCount() {
		return channelItems != null ? channelItems.size() : 0;
	}

	@Override
	public Object getItem(int position){
		return channelItems != null ? channelItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position >=0 && position <=channelItems.size()) {
			FavChannelEntity entity = channelItems.get(position);
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_main_select_head_4_item, null);
			}
			// The favorite entry is the row tag and may be null.
			convertView.setTag(entity);

			ImageView img = (ImageView) convertView.findViewById(R.id.main_select_head_4_item_img);
			TextView title = (TextView) convertView.findViewById(R.id.main_select_head_4_item_title);
			TextView topic = (TextView) convertView.findViewById(R.id.main_select_head_4_item_topic);
			TextView collect = (TextView) convertView.findViewById(R.id.main_select_head_4_item_col);
			//圈子多了收藏数、参与数
			title.setVisibility(View.VISIBLE);
			// The title was made visible just above and is hidden again wherever no name exists,
			// so a recycled row never keeps the previous row's visibility.
			if(entity==null){
				img.setImageDrawable(null);
				title.setVisibility(View.GONE);
				// Zero counts use the same suffixes as the real counts below.
				topic.setText("0人参与");
				collect.setText("0人收藏");
			}else{
				ChannelEntity channelEntity=entity.getChannel();
				if(channelEntity!=null){
					TTFMImageUtils.setSmallImageView(img, channelEntity.getChannelBackgroundImg(), null);
					// The title shows only for a non-null, non-empty name.
					if(channelEntity.getChannelName() != null && channelEntity.getChannelName().length()>0){
						title.setVisibility(View.VISIBLE);
						title.setText(channelEntity.getChannelName());
					} else {
						title.setVisibility(View.GONE);
					}
					// Counts are prefixed to the suffix, e.g. a topic count of 12 gives "12人参与".
					topic.setText(channelEntity.getTopicCount()+"人参与");
					collect.setText(channelEntity.getCollectCount()+"人收藏");
				}else{
					img.setImageDrawable(null);
					title.setVisibility(View.GONE);
					topic.setText("0人参与");
					collect.setText("0人收藏");
				}
			}
			
		}
		return convertView;
	}

	public void addItemLast(List<FavChannelEntity> data) {
		channelItems.addAll(data);
		this.notifyDataSetChanged();
	}

	public void reSetItemList(List<FavChannelEntity> data) {
		channelItems.clear();
		channelItems.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first entry equal to the argument and refreshes; a missing entry only triggers
	 * the refresh.
	 */
	public void removeListItem(FavChannelEntity favChannelEntity){
		if(channelItems!=null){
			channelItems.remove(favChannelEntity);
			this.notifyDataSetChanged();
		}
	}

}
