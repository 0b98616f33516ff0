/*
 * Binds a list of channel topics to rows of a list view, inflating one row layout per item or
 * reusing a recycled row. For each row, getView fills in the channel name, a relative creation
 * time, the reply count and the content. The content is a spannable string: its first two
 * characters are covered by a post icon image, and the rest goes through emoticon conversion. The
 * backing list starts empty and changes only through addItemLast, reSetItemList and
 * removeListItem, and each of these calls notifyDataSetChanged so the attached list redraws.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.emoticons.EmoticonConversionUtil;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPostTopicsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChannelTopicEntity> topicList;
	private View rootView;

	public UserPostTopicsAdapter(Context context, View v) {
		topicList = new ArrayList<ChannelTopicEntity>();
		this.context = context;
		rootView = v;
	}

	@Override
	public int getCount() {
		return topicList != null ? topicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return topicList != null ? topicList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an item's id shifts when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position < 0 || position > topicList.size()) {
			return view;
		}

		ChannelTopicEntity topic = topicList.get(position);
		// A recycled row is reused as is, so every field it shows is set again below rather than
		// assumed blank.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.layout_user_post_topics_item, null);
		}

		TextView tvContent = (TextView)view.findViewById(R.id.user_post_content);
		TextView tvCHName = (TextView)view.findViewById(R.id.user_post_channel_name);
		TextView tvCHTime = (TextView)view.findViewById(R.id.user_post_channel_time);
		TextView tvReplyCount = (TextView)view.findViewById(R.id.user_post_reply);

		if (topic == null) {
			tvContent.setVisibility(View.GONE);
		} else {
			tvContent.setVisibility(View.VISIBLE);
			if (topic.getCtCiName() != null) {
				tvCHName.setText(topic.getCtCiName());
				tvCHName.setVisibility(View.VISIBLE);
			} else {
				tvCHName.setVisibility(View.GONE);
			}
			// The stored creation time string is parsed to a time value, and DateUtil turns that
			// into a text relative to now.
			tvCHTime.setText(DateUtil.dateDiff(context, DateUtil.parse2Time(topic.getCtCreateTime())));
			tvReplyCount.setText(String.valueOf(topic.getCtReplyCount()));

			String info = StringUtil.removeLinecharacter(topic.getCtContent());
			// The icon size is derived from the content's text size, so emoticons scale with the
			// font.
			int iconSize = TTFMUtils.getFontHeight(tvContent.getTextSize());

			// "**" is a placeholder replaced by the post icon span below
			if (topic.getSongTTId() > 0) {
				// A topic tied to a song gets a "#song/singer#" prefix; song "A" by singer "B"
				// with content "hi" gives "**#A/B#hi".
				info = "**" + "#" + topic.getSongName() + "/"
						+ topic.getSingerName() + "#"+StringUtil.removeLinecharacter(topic.getCtContent());
			} else {
				info = "**" + StringUtil.removeLinecharacter(topic.getCtContent());
			}
			SpannableString spannableString = EmoticonConversionUtil.getInstace().getExpressionString(context,info, iconSize, tvContent.getLineHeight(), 1);
			Bitmap postIconBitmap = BitmapPool.loadBestBitmap(context.getResources(), R.drawable.icon_user_post);
			// The range 0 to 2 replaces exactly the two leading placeholder characters, so the
			// converted string must still start with them.
			spannableString.setSpan(new ImageSpan(context, postIconBitmap, ImageSpan.ALIGN_BASELINE),0,2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			
			tvContent.setText(spannableString);

			// The entity is stored as the row's tag, so code holding the row view can read the
			// topic back.
			view.setTag(topic);
		}

		return view;
	}

	/**
	 * New items are appended after the existing ones, as when a further page is loaded.
	 */
	public void addItemLast(List<ChannelTopicEntity> datas) {
		topicList.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * The old contents are cleared before the new ones are added, so the list shows only the given
	 * items.
	 */
	public void reSetItemList(List<ChannelTopicEntity> datas) {
		topicList.clear();
		topicList.addAll(datas);
		notifyDataSetChanged();
	}
	
	/**
	 * Removal matches by equals and drops only the first match; the list is redrawn even when
	 * nothing matched.
	 */
	public void removeListItem(ChannelTopicEntity topic){
		if(this.topicList != null){
			this.topicList.remove(topic);
			notifyDataSetChanged();
		}
	}
}
