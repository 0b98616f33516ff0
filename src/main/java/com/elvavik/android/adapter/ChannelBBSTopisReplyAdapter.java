/*
 * Binds the reply rows of a topic: avatar, name with an optional "(楼主)" marker for the topic
 * owner, at most one medal icon, an optional image, emoticon-expanded text with an optional "回复 X:
 * " prefix, a relative time and a floor number. Floor numbers come from the page state that
 * setPage stores (page, size, sort order, total). addTopicReplyEntity depends on the same state to
 * decide where a new reply goes. Rows are recycled through a ViewHolder, so every per-row view is
 * reset or overwritten on each bind.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.emoticons.EmoticonConversionUtil;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.entity.MedalsEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.ReplyNoLineClickSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelBBSTopisReplyAdapter extends BaseAdapter {

	private ArrayList<ChannelTopicReplyEntity> replies = new ArrayList<ChannelTopicReplyEntity>();
	private Context context = null;
	private View placeholderView = null;
	private View.OnClickListener clickListener = null;

	/**
	 * Loaded once in the constructor and reused as the placeholder for every row's avatar.
	 */
	private Drawable defaultPortrait = null;

	/**
	 * Used only to mark replies whose author is the topic's owner; while null, no marker is added.
	 */
	private ChannelTopicEntity topic = null;
	
	/**
	 * Zero-based; setPage subtracts one from the page number it is given.
	 */
	private int pageIndex = 0;
	private int pageSize = 0;
	// 1 = ascending, anything else = descending
	private int sortOrder = 1;
	/**
	 * Used only by descending floor numbers, and increased by addTopicReplyEntity.
	 */
	private int totalCount = 0;
	
	public ChannelBBSTopisReplyAdapter(Context context, View placeholderView, View.OnClickListener c) {
		super();
		this.context = context;
		this.placeholderView = placeholderView;
		this.clickListener = c;

		defaultPortrait = this.context.getResources().getDrawable(
				R.drawable.icon_channel_bbs_manager_portrait);
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {

		if (position >= 0 && position < replies.size())
			return replies.get(position);
		else
			return null;

	}

	@Override
	public long getItemId(int position) {

		// Uses the reply's CrCtId as the item id.
		return replies.get(position).getCrCtId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChannelTopicReplyEntity reply = replies.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_bbs_topis_reply_item, null);

			viewHolder = new ViewHolder();

			viewHolder.portrait = (ImageView) convertView.findViewById(R.id.channel_bbs_topis_reply_portrait);
			viewHolder.username = (TextView) convertView.findViewById(R.id.channel_bbs_topis_reply_username);
			viewHolder.medal = (LinearLayout) convertView.findViewById(R.id.layout_channel_bbs_topis_reply_username);
			viewHolder.content = (TextView) convertView.findViewById(R.id.channel_bbs_topis_reply_context);
			viewHolder.time = (TextView) convertView.findViewById(R.id.channel_bbs_topis_reply_time);
			viewHolder.index = (TextView) convertView.findViewById(R.id.channel_bbs_topis_reply_index);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.channel_bbs_topis_reply_img);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.img.setTag(reply);
		// The image view carries its reply as a tag, so clickListener can tell which reply's image
		// was tapped.
		viewHolder.img.setOnClickListener(clickListener);
		
		//显示回帖图片
		String replyImg = reply.getCrImg();
		if(replyImg!=null && replyImg.length()>0){
			viewHolder.img.setVisibility(View.VISIBLE);
			
			if(replyImg.startsWith("http://") || replyImg.startsWith("https://")){
				TTFMImageUtils.setImageViewThumbNail(viewHolder.img, replyImg);
			}
			else{
				viewHolder.img.setImageURI(Uri.fromFile(new File(replyImg)));
			}
		}else{
			// Hidden for replies without an image, so a recycled row can't show the previous
			// reply's picture.
			viewHolder.img.setVisibility(View.GONE);
		}
		
		// 显示昵称
		if (reply.getUserNickName() != null && reply.getUserNickName().length() > 0) {
			viewHolder.username.setText(reply.getUserNickName());
		} else {
			// A reply without a nickname shows its author's numeric uId.
			viewHolder.username.setText(String.valueOf(reply.getUseruId()));
		}
		if (this.topic != null && reply.getUseruId() == topic.getCtTuid()) {

			viewHolder.username.append(" (楼主)");
		}

		int childCount = viewHolder.medal.getChildCount();
		if (childCount > 1) {
			// The medal container keeps its first child and drops the icons added by earlier binds
			// of this recycled row.
			viewHolder.medal.removeViews(1, childCount - 1);
		}

		ArrayList<MedalsEntity.MedalInfo> medalList = reply.getMedals();

		if (medalList != null && medalList.size() > 0) {
			// Only the first medal is shown, and only when base data has info for its id.
			MedalsEntity.MedalInfo medalInfo = ElvaVikBaseData
					.getMedalInfo(medalList.get(0).getUmId());

			if (medalInfo != null) {
				ImageView iconView = TTFMImageUtils.createMedalImageView(context, 0,
						TTFMImageUtils.Dp2Px(5.0f));

				viewHolder.medal.addView(iconView);

				TTFMImageUtils.setMedalImageView(iconView, medalInfo.getMiImgUrl());

			}
		}

		// 显示回复信息
		String replyContent = "";
		// The prefix appears only when the target user id is positive; line characters are
		// stripped from the target's nickname.
		if (reply.getToUseruId() > 0) {

			if (reply.getToUserNickName() != null
					&& reply.getToUserNickName().length() > 0) {
				replyContent = "回复 "
						+ StringUtil.removeLinecharacter(reply
								.getToUserNickName()) + ": ";
			} else {
				replyContent = "回复 " + String.valueOf(reply.getToUseruId())
						+ ": ";
			}
		}
		// 显示头像
		if (this.defaultPortrait == null) {

			viewHolder.portrait.setImageDrawable(this.context.getResources()
					.getDrawable(R.drawable.icon_channel_bbs_manager_portrait));
		} else {
			// The avatar is reset before any remote load, so a recycled row doesn't show a stale
			// portrait.
			viewHolder.portrait.setImageDrawable(this.defaultPortrait);
		}

		if (reply.getUserPic() != null) {
			viewHolder.portrait.setTag(R.id.view_bind_object, reply);
			// Only replies with a non-null picture value get a tag and a click listener; the else
			// branch clears both for recycled rows.
			viewHolder.portrait.setOnClickListener(clickListener);

			if (reply.getUserPic().length() > 0) {

				TTFMImageUtils.setImageView(viewHolder.portrait, reply.getUserPic());

			}
		} else {
			viewHolder.portrait.setTag(R.id.view_bind_object, null);
			viewHolder.portrait.setOnClickListener(null);
		}

		// Emoticon images are sized from the font height and line height, so inline icons match
		// the text.
		int contentSize = TTFMUtils.getFontHeight(viewHolder.content
				.getTextSize());
		int lineHeight = viewHolder.content.getLineHeight();
		if (replyContent != null && replyContent.length() > 0) {

			SpannableString spnableString = new SpannableString(replyContent);
			spnableString.setSpan(new ReplyNoLineClickSpan(
					new ReplyNoLineClickSpan.OnNoLineClickSpanListener() {
						@Override
						public void onClick(View v) {
						}
					}), 0, replyContent.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// The prefix span is set first, and the converted content is appended after it.
			viewHolder.content.setText(spnableString);

			viewHolder.content.append(EmoticonConversionUtil.getInstace()
					.getExpressionString(context, reply.getCrContent(),
							contentSize, lineHeight,
							1));

		} else {

			viewHolder.content.setText(EmoticonConversionUtil.getInstace()
					.getExpressionString(context, reply.getCrContent(),
							contentSize, lineHeight,
							1));
		}

		viewHolder.time.setText(DateUtil.dateDiff(context,
				DateUtil.parse2Time(reply.getCrCreateTime())));
		viewHolder.time.setTag(reply);
		
		//楼号
		if(sortOrder == 1){
			// Ascending floors count up from the page start. For example, setPage(2, 20, 1, n)
			// stores pageIndex 1, so position 0 shows 1*20+1 = 21楼.
			String indexStr = String.valueOf(pageIndex * pageSize + (position+1)) + "楼";
			viewHolder.index.setText(indexStr);
		}
		else{
			//降序
			String indexStr = String.valueOf(totalCount - (pageIndex * pageSize + position)) + "楼";
			viewHolder.index.setText(indexStr);
		}

		return convertView;
	}

	/**
	 * Despite its name, this replaces the list; the adapter then holds only the given page.
	 */
	public void addItemLast(List<ChannelTopicReplyEntity> list) {
		this.replies.clear();
		this.replies.addAll(list);

		notifyDataSetInvalidated();
	}

	public void reSetItemList() {
		this.replies.clear();
		notifyDataSetInvalidated();
	}
	
	public void addTopicReplyEntity(ChannelTopicReplyEntity replyEntity){
		
		//升序
		if(sortOrder == 1){
			// Ascending order puts the new reply last; descending puts it first, so it takes the
			// top, highest floor.
			this.replies.add(replyEntity);
		}
		else{
			//降序
			this.replies.add(0, replyEntity);
		}
		
		// Raising the total keeps descending floor numbers consistent after an insert at index 0.
		// For example, total 45 becomes 46, the new reply shows 46楼 and the old top reply still
		// shows 45楼.
		totalCount++;
		
		notifyDataSetChanged();
	}
	
	/**
	 * pageIndex is taken as one-based and stored zero-based. sortOrder 1 means ascending; any
	 * other value means descending.
	 */
	public void setPage(int pageIndex, int pageSize, int sortOrder,int totalCount){
		this.pageIndex = pageIndex - 1;
		this.pageSize = pageSize;
		this.sortOrder = sortOrder;
		this.totalCount = totalCount;		
	}
	
	public void setChannelTopicEntity(ChannelTopicEntity entity){
		this.topic = entity;
	}

	public class ViewHolder {

		public ImageView portrait;
		public TextView username;
		public LinearLayout medal;

		public TextView content;

		public TextView time;

		public TextView index;
		
		public ImageView img;
	}
}
