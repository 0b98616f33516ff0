/*
 * Supplies channel rows to a list view in offline mode. addItemList replaces the backing list and
 * calls notifyDataSetChanged, after which the list view calls getCount and getView for each
 * visible row. getView reuses recycled rows through a ChannelItemViewHolder kept as the row's tag.
 * It binds the channel's image, name and counts, and tags the row, play button and info area with
 * the ChannelEntity so shared click listeners can find the channel. The play button shows pause
 * only for the channel the player service reports as current while main playback is on.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 离线模式用的Adapter
 * */
public class OfflineModeAdapater extends BaseAdapter{
	
	private LayoutInflater    inflater     = null;
	private Context           context      = null;
	/**
	 * Shared by every row's play button; the clicked channel is read back from the button's tag.
	 */
	private View.OnClickListener   itemClickListener  = null;
	/**  频道列表 */
	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private View parentView = null;
	private SlidingLayout.OnSlidingMenuStateChangeListener slidingMenuListener = null;

	public OfflineModeAdapater(Context context, View parentView, View.OnClickListener itemClickListener,
			SlidingLayout.OnSlidingMenuStateChangeListener slidingMenuListener) {
		super();
		this.context = context;
		this.parentView = parentView;
		this.itemClickListener= itemClickListener;
		this.slidingMenuListener = slidingMenuListener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Called by the list view for each visible row; index must be below getCount or
	 * channelList.get throws.
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		ChannelItemViewHolder holder;
		ChannelEntity item = channelList.get(index);
		// A null convertView means no recycled row, so one is inflated and its child views are
		// looked up once into a holder.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.layout_subscribe_list_item, null);
			holder = new ChannelItemViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.sub_item_img);
			holder.playButton = (ImageView) convertView.findViewById(R.id.sub_item_play);
			holder.nameView = (TextView) convertView.findViewById(R.id.sub_item_name);
			holder.newSongCountView = (TextView) convertView.findViewById(R.id.sub_item_newSongCount);
			holder.newTopicCountView =(TextView) convertView.findViewById(R.id.sub_item_newTopicCount);
			holder.infoLayout= convertView.findViewById(R.id.layout_channel_info);
			holder.cacheStateIcon= (ImageView) convertView.findViewById(R.id.sub_item_cache_state);
			holder.cacheStateLoading= (ProgressBar) convertView.findViewById(R.id.sub_item_cache_state_loading);
			convertView.setTag(holder);
		} else {
			// Recycled rows carry the holder set on first inflation, so no findViewById runs here.
			holder = (ChannelItemViewHolder) convertView.getTag();
		}
		
		// Reset on every bind because a recycled row may keep the state of the channel it showed
		// before; nothing in this adapter makes them visible again.
		holder.cacheStateIcon.setVisibility(View.INVISIBLE);
		holder.cacheStateLoading.setVisibility(View.INVISIBLE);
		
		// Keyed tag, so it sits beside the holder stored by setTag(holder) instead of replacing
		// it.
		convertView.setTag(R.id.channel_obj, item);
		TTFMImageUtils.setImageView(holder.icon, item.getChannelBackgroundImg(), 0.3F,
					TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));
		// The listener gets the button as its view, so the channel is attached to the button
		// itself, not only to the row.
		holder.playButton.setTag(item);
		
		holder.playButton.setOnClickListener(itemClickListener);
		holder.nameView.setText(item.getChannelName());
		
		holder.newSongCountView.setText(item.getNewSongCount());
		holder.newTopicCountView.setText(item.getNewTopicCount());
		holder.infoLayout.setTag(item);
		
		/** 正在播放的频道显示暂停按钮，其余频道显示播放按钮 */
		if (TTFMServiceHelper.isMainPlaying()){
			// The null check covers playback running with no current channel; without it
			// getChannelId would throw.
			if (TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == item.getChannelId()) {
				holder.playButton.setImageResource(R.drawable.btn_list_pause);
			}else {
				holder.playButton.setImageResource(R.drawable.btn_list_play);
			}
		}else {
			holder.playButton.setImageResource(R.drawable.btn_list_play);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so rebinding a recycled row skips the lookups.
	 */
	class ChannelItemViewHolder {
		ImageView icon;				
		ImageView playButton;		
		TextView nameView;			
		TextView newSongCountView;	
		TextView newTopicCountView;	
		View infoLayout;	
		
		ImageView cacheStateIcon;
		ProgressBar cacheStateLoading;
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the channel id, not the position, so ids stay tied to channels when the
		// list is replaced.
		return channelList.get(position).getChannelId();
	}

	
	/**
	 * 替换频道数据列表
	 * @param arrayList
	 */
	public void addItemList(List<ChannelEntity> arrayList) {
		// Clearing first makes this a replace, not an append; a null argument makes addAll throw
		// after the clear has already emptied the list.
		channelList.clear();
		channelList.addAll(arrayList);
		
		// Without this the list view keeps showing the old rows and counts.
		notifyDataSetChanged();
	}

}
