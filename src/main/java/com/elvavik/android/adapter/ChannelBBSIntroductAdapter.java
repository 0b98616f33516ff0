/*
 * Shows a list whose first row is one carousel view and whose later rows map to channel entries
 * shifted by one place. The list is filled through the reset, append and insert methods, and each
 * one notifies observers so the list redraws.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: ChannelBBSIntroductAdapter.java
 * @Package com.elvavik.android.adapter
 * @Description: 跟帖播\发帖列表
 */
public class ChannelBBSIntroductAdapter extends BaseAdapter {
	
	private static final int VIEW_TYPE_CAROUSEL = 0;
	private static final int VIEW_TYPE_ITEM = 1;
	private static final int VIEW_TYPE_EXTRA = 2;
	// View
	private final View carouselView;
	private View headerView;

	// Other
	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private Context context;

	public ChannelBBSIntroductAdapter(Context context, View view, View.OnClickListener clickListener,
			AdapterView.OnItemClickListener itemClickListener) {
		this.context = context;
		this.headerView = view;
		this.clickListener = clickListener;
		this.itemClickListener = itemClickListener;
		// Inflated once with no parent and handed back for every position-0 request, so the same
		// view object is reused.
		carouselView = LayoutInflater.from(context).inflate(R.layout.faux_carousel, null);
	}

	/**
	 * 返回适配器中元素的总数
	 * 
	 * @return 返回列表总数
	 */
	@Override
	public int getCount() {
		if (channelList != null) {
			// The extra one counts the carousel row, so three channels give a count of four.
			return channelList.size() + 1;
		} else {
			return 1;
		}
	}

	/**
	 * 通过游标值获得指定的数据项。
	 * 
	 * @return 获得指定的数据项。
	 */
	@Override
	public Object getItem(int position) {
		if (position != 0) {
			// Positions after the carousel shift down by one: position 3 reads channelList index
			// 2. Position 0 falls through to null because the carousel has no entity.
			position = position - 1;
			if (channelList != null && position >= 0 && position < channelList.size()) {
				return channelList.get(position);
			}
		}

		return null;
	}

	/**
	 * 获得指定数据项的Id。
	 * 
	 * @return 获得指定数据项的Id。
	 */
	@Override
	public long getItemId(int position) {
		// The carousel row gets -1 as its id. Other rows use the channel id of the entry at
		// position minus one.
		long ret = -1;
		if (position == 0) {
			return ret;
		} else {
			position = position - 1;
			if (channelList != null) {
				ret = channelList.get(position).getChannelId();
			} else {
				ret = position;
			}
		}
		return ret;
	}

	/**
	 * 返回不同类型Item的类型个数，本例中有头部和非头部列表项两种类型的Item，所以这个方法返回2
	 * 
	 * @return 返回不同类型Item的类型个数，本例中有头部和非头部列表项两种类型的Item，所以这个方法返回2
	 */
	public int getViewTypeCount() {
		// Must cover each value getItemViewType returns, which is 0 for the carousel and 1 for the
		// rest.
		return 2;
	}

	/**
	 * 获取指定位置Item的类型，第0个位置的Item类型为0，其它Item的类型都为1
	 * @param position
	 * @return 类型编号
	 */
	public int getItemViewType(int position) {
		return position == 0 ? VIEW_TYPE_CAROUSEL : VIEW_TYPE_ITEM;
	}

	/**
	 * 获得显示视图
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return 第0项返回轮播view，其余返回convertView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return carouselView;
	    } else {
	    	// Rows after the carousel return the recycled view passed in, unchanged.
	    	return convertView;
	    }
	}	
	
	/**
	 * 刷新数据
	 * @param channelList 数据对象
	 */
	public void reSetItemList(List<ChannelEntity> channelList) {
		// Clears and refills the same list instance rather than replacing it.
		this.channelList.clear();
		this.channelList.addAll(channelList);
		notifyDataSetInvalidated();
	}

	/**
	 * 增加数据
	 * @param channelList 数据对象
	 */
	public void addItemList(List<ChannelEntity> channelList) {
		// New entries go after the existing ones.
		this.channelList.addAll(channelList);
		notifyDataSetChanged();
	}
	
	/**
	 * 增加单个数据
	 * @param channelEntity 频道信息
	 */
	public void addPostItem(ChannelEntity channelEntity) {
		// Index 0 is adapter position 1, just below the carousel.
		channelList.add(0,channelEntity);
		notifyDataSetChanged();
	}

	public void setOneItem(ChannelEntity channelEntity) {
		// Afterwards the list holds exactly this one entity.
		channelList.clear();
		channelList.add(0,channelEntity);
		notifyDataSetChanged();
	}
}
