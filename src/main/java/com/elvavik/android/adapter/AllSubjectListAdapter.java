/*
 * Binds contest entries, held as channel entries, into rows with a cover image, a title, an info
 * line built from topic and collect counts, and a prize icon. Rows are inflated once and reused
 * through a holder in the plain tag; the entry goes under the channel_obj tag. The prize icon is
 * the active one when any prize still has units left, the disabled one when prizes exist but none
 * have units left, and hidden when there is no prize list. addItemLast, setItemLast and resetList
 * change the list and notify the view.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.PrizeInfo;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMImageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 赛场列表的adapter
 */
public class AllSubjectListAdapter extends BaseAdapter{

	/**
	 * May contain null entries; getView shows them as blank rows.
	 */
	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private Context context;
	/**
	 * Decoded once and used as the cover placeholder and loader fallback.
	 */
	private Bitmap defaultBitmap = null;
	
	public AllSubjectListAdapter(Context context) {
		this.context = context;
		defaultBitmap = ImageUtil.decodeRawResource(context.getResources(), R.drawable.img_channel_default_mini);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws for an out-of-range position; a null entry is handled below.
		ChannelEntity item = channelList.get(position);
		SubjectViewHolder holder;
		View view;
		// A new row is inflated only when no recycled view is given; its views are cached in the
		// holder.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(parent.getContext());
			view = new SoftReference<View>(factory.inflate(R.layout.subject_square_item, null)).get();

			holder = new SubjectViewHolder();
			holder.cover = (ImageView) view.findViewById(R.id.subject_cover);
			holder.title = (TextView) view.findViewById(R.id.subject_title);
			holder.info = (TextView) view.findViewById(R.id.subject_info);
			holder.prizeIcon = (ImageView) view.findViewById(R.id.jiang_img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SubjectViewHolder) view.getTag();
		}
		
		// Title and cover are reset so a reused row shows nothing from its last entry.
		if (item == null) {
			// 没有找到 频道
			holder.prizeIcon.setVisibility(View.INVISIBLE);
			holder.title.setText("");
			holder.cover.setImageBitmap(defaultBitmap);
			view.setTag(R.id.channel_obj, item);
		} else {
			// 找到了频道
			List<PrizeInfo> prizeList=item.getPrizeInfos();
			// Example: prizes with total 10 used 10 and total 5 used 3 give remainders 0 and 2, so
			// the active icon is shown.
			if (hasPrize(prizeList)) {
				holder.prizeIcon.setImageResource(R.drawable.ic_jiang);
				holder.prizeIcon.setVisibility(View.VISIBLE);
			} else {
				holder.prizeIcon.setImageResource(R.drawable.ic_jiang_disable);
				// Prizes exist but all are used up: the disabled icon stays visible; with no
				// prizes the icon is hidden but keeps its space.
				if (prizeList != null && prizeList.size() > 0) {
					holder.prizeIcon.setVisibility(View.VISIBLE);
				} else {
					holder.prizeIcon.setVisibility(View.INVISIBLE);
				}
			}
			
			if (item.getChannelName() != null) {
				holder.title.setText(item.getChannelName());
			} else {
				holder.title.setText("");
			}
			
			TTFMImageUtils.setImageView(holder.cover, item.getChannelBackgroundImg(), 0.3f, defaultBitmap);
			
			// The two counts fill the arguments of the format_subject_info string.
			holder.info.setText(context.getString(R.string.format_subject_info, item.getTopicCount(), item.getCollectCount()));
			
			// Keyed tag, so the holder in the plain tag is kept.
			view.setTag(R.id.channel_obj, item);
		}
		
		return view;
	}

	/* 
	 * 列表元素个数
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (channelList != null) {
			count = channelList.size();
		}
		return count;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int i) {
		ChannelEntity channel = null;
		// Out-of-range indexes give null instead of an exception.
		if (i >= 0 && i < channelList.size()) {
			channel = channelList.get(i);
		}
		return channel;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int i) {
		// Position is the id, so ids are not stable across list changes.
		return i;
	}
	
	/**
	 * 依次添加到末尾
	 * @param list
	 */
	public void addItemLast(List<ChannelEntity> list) {
		// Null is ignored; entries are appended after the current ones.
		if (list != null) {
			if (channelList == null) {
				channelList = new ArrayList<ChannelEntity>();
			}
			channelList.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 替换列表
	 * @param list
	 */
	public void setItemLast(List<ChannelEntity> list) {
		if (list != null) {
			if (channelList == null) {
				channelList = new ArrayList<ChannelEntity>();
			}
			// Clearing first makes this a full replacement.
			channelList.clear();
			channelList.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 重置列表
	 */
	public void resetList() {
		channelList.clear();
		notifyDataSetChanged();
	}
	

	/**
	 * True as soon as one non-null prize has total minus used greater than zero; null or empty
	 * lists give false.
	 */
	private boolean hasPrize(List<PrizeInfo> prizeList) {
		if(prizeList!=null) {
			for (PrizeInfo prizeInfo : prizeList) {
				if(prizeInfo!=null && prizeInfo.getPiTotal()-prizeInfo.getPiUsedTotal()>0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Child views of one inflated row, kept in its tag for reuse.
	 */
	class SubjectViewHolder {
		ImageView cover;
		TextView title;
		TextView info;
		ImageView prizeIcon;
	}
}
