/*
 * Binds channel entries into list rows that show an icon, a name, new-song and new-topic counts, a
 * play button and a single row of tag labels. Each inflated row keeps a holder in its plain tag
 * and the bound channel under a keyed tag, so reused rows can be rebound without more view
 * lookups. All play buttons share the caller's click listener and carry their channel as tag. The
 * button shows pause when the main player reports the same channel id as current. Labels are
 * rebuilt on every bind and measured to fit the label area. addItemLast, setItemLast and resetList
 * change the backing list and notify the list view.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelEntity.LabelInfo;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载所有频道用的列表adapter
 */
public class AllChannelListChannelAdapter extends BaseAdapter{

	/**
	 * Entries may be null; getView then shows an empty row instead of failing.
	 */
	private ArrayList<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
	private Context context;
	private View anchorView;
	/**
	 * One listener is shared by every row's play button; the handler tells channels apart by the
	 * button's tag.
	 */
	private View.OnClickListener clickListener = null;
	/**
	 * Decoded once per adapter and reused as the icon placeholder and the image loader's fallback.
	 */
	private Bitmap defaultBitmap = null;
	
	/**
	 * Used both as each label's right margin and in the width estimate in addLabels, so the two
	 * stay in step.
	 */
	private final int spacing = 15;	// 每个标签之间的间距
	
	public AllChannelListChannelAdapter(Context context, View parentView, View.OnClickListener listener) {
		this.context = context;
		this.anchorView = parentView;
		this.clickListener = listener;
		defaultBitmap = ImageUtil.decodeRawResource(context.getResources(), R.drawable.img_channel_default_mini);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Throws if position is out of range; a null entry is allowed and handled below.
		ChannelEntity item = channelList.get(position);
		ChannelViewHolder holder;
		View view;
		// A fresh row is inflated only when no recycled view is offered; its child views are
		// looked up once and cached in the holder.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(parent.getContext());
			view = new SoftReference<View>(factory.inflate(R.layout.layout_showallchannel_item, null)).get();

			holder = new ChannelViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.allchannel_item_img);
			holder.name = (TextView) view.findViewById(R.id.allchannel_item_name);
			holder.labelLayout = (LinearLayout) view.findViewById(R.id.allchannel_item_label_layout);
			holder.newSongCount = (TextView) view.findViewById(R.id.allchannel_item_newsong);
			holder.newTopicCount = (TextView) view.findViewById(R.id.allchannel_item_newpost);
			holder.playButton = (ImageView) view.findViewById(R.id.allchannel_item_play);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChannelViewHolder) view.getTag();
		}
		
		// Every visible field is reset so a recycled row shows no stale data from its last
		// channel.
		if (item == null) {
			// 没有找到 频道
			holder.playButton.setImageResource(R.drawable.btn_searchchannel_play);
			holder.name.setText("");
			holder.icon.setImageBitmap(defaultBitmap);
			holder.newSongCount.setText("0");
			holder.newTopicCount.setText("0");
			holder.labelLayout.removeAllViews();
			view.setTag(R.id.view_allchannelbind_data, item);
		} else {
			// 找到了频道
			holder.playButton.setImageResource(R.drawable.btn_searchchannel_play);
			holder.playButton.setOnClickListener(clickListener);
			holder.playButton.setTag(item);
			// Pause is shown only when the main player is playing and its current channel has the
			// same id as this item.
			if (TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == item.getChannelId()) {
				holder.playButton.setImageResource(R.drawable.btn_searchchannel_pause);
			}
			
			if (item.getChannelName() != null) {
				holder.name.setText(item.getChannelName());
			} else {
				holder.name.setText("");
			}
			
			TTFMImageUtils.setImageView(holder.icon, item.getChannelBackgroundImg(), 0.2f, defaultBitmap);
			
			// A missing count is shown as "0" rather than leaving the recycled row's old text.
			if (item.getNewSongCount() != null) {
				holder.newSongCount.setText(item.getNewSongCount());
			} else {
				holder.newSongCount.setText("0");
			}
			
			if (item.getNewTopicCount() != null) {
				holder.newTopicCount.setText(item.getNewTopicCount());
			} else {
				holder.newTopicCount.setText("0");
			}
			
			// Labels are cleared and rebuilt for this item on each bind.
			addLabels(item.getLabelInfos(), holder.labelLayout);
			
			// Stored under a keyed tag so the holder in the plain tag is kept.
			view.setTag(R.id.view_allchannelbind_data, item);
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
		// Out-of-range indexes return null instead of throwing.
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
		// The id is just the position, so ids change when the list changes.
		return i;
	}
	
	/**
	 * 依次添加到末尾
	 * @param list
	 */
	public void addItemLast(List<ChannelEntity> list) {
		// A null list is ignored; the list is appended to, not replaced.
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
			// Clearing before adding replaces the whole list with the given one.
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
	 * Labels are only ever put into one row, so any that do not fit are dropped, not wrapped. For
	 * each label the width with it added is its width plus spacing plus 10; adding stops at the
	 * sixth label or at the first whose width reaches availableWidth. Example with availableWidth
	 * 300 and widths 60, 80, 90, 50: 85 keeps the first (sum 60), 165 keeps the second, 280 keeps
	 * the third, 355 stops at the fourth.
	 */
	private void addLabels(ArrayList<LabelInfo> labelInfoList, LinearLayout labelLayout) {
		if (labelLayout == null) {
			return;
		}
		
		// Cleared before the null check, so an item with no labels shows none rather than the
		// recycled row's labels.
		labelLayout.removeAllViews();
		if (labelInfoList == null) {
			return;
		}
		
		LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		TTFMUtils.measureView(labelLayout);
		// The label area's measured width after TTFMUtils.measureView bounds how many labels fit.
		final int availableWidth = labelLayout.getMeasuredWidth();
		int sum_width = 0;
		LinearLayout curLayout = null;
		int length = labelInfoList.size();
		for (int i = 0; i < length; i++) {
			LabelInfo label = labelInfoList.get(i);
			TextView labelView = createLabelView(label.getLiName(), i);
			
			// Each label is measured before it is added so its width can be tested against what is
			// left.
			TTFMUtils.measureView(labelView);
			int curWidth = labelView.getMeasuredWidth();
			int nextWidth = sum_width + curWidth + spacing + 10;	// 10是最后一个label右侧空余间隔的固定数量.
			if (i >= 5 // 最多五个标签
				|| nextWidth >= availableWidth) {	// 标签超过了预留宽度
				break ;
			}
			
			// The first label that fits creates the row and adds it to the layout.
			if (curLayout == null) {
				curLayout = createLabelRow(rowParams);
				labelLayout.addView(curLayout);
				
				curLayout.addView(labelView);
				// 第一个标签只计入自身宽度
				sum_width = curWidth;
			} else {
				curLayout.addView(labelView);
				sum_width = nextWidth;
			}				
		}
	}
	
	private TextView createLabelView(String name, int id) {
		LayoutParams itemParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Matches the spacing counted in addLabels' width estimate.
		itemParams.rightMargin = spacing;
		
		TextView labelView = new TextView(context);
		labelView.setText(name);
		// The id is the label's index in this item's list.
		labelView.setId(id);
		labelView.setLayoutParams(itemParams);
		labelView.setBackgroundResource(R.drawable.img_label_bg);
		labelView.setTextColor(0xFF79CE9C);
		labelView.setTextSize(12);
		labelView.setPadding(5, 2, 5, 2);//文字上下留些空间
		labelView.setGravity(Gravity.CENTER);	// 居中
		// The label name is kept as tag, presumably for click handling elsewhere.
		labelView.setTag(name);
		return labelView;
	}
	
	private LinearLayout createLabelRow(LayoutParams rowParams) {
		LinearLayout curLayout;
		curLayout = new LinearLayout(context);
		curLayout.setLayoutParams(rowParams);
		// Labels of different heights line up on their centres.
		curLayout.setGravity(Gravity.CENTER_VERTICAL);
		return curLayout;
	}
	
	/**
	 * 频道列表项的View.
	 */
	class ChannelViewHolder {
		/**
		 * Child views of one inflated row, found once and reused on each rebind.
		 */
		ImageView icon;
		TextView name;
		LinearLayout labelLayout;
		TextView newSongCount;
		TextView newTopicCount;
		ImageView playButton;
	}
}
