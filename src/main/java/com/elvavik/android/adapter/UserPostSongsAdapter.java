/*
 * Lists songs a user has posted as channel topics, showing song and singer, channel name, post
 * text with emoticons, relative time, review status icon and reply count. The song text is
 * clickable and carries the topic as its tag. getSongStatusImageView maps the status code to an
 * icon.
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
import com.elvavik.android.emoticons.EmoticonConversionUtil;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class UserPostSongsAdapter extends BaseAdapter {
	private Context context = null;
	private View.OnClickListener clickListener;
	private View anchorView;

	private ArrayList<ChannelTopicEntity> topicItems = new ArrayList<ChannelTopicEntity>();
	public UserPostSongsAdapter(Context con, View anchorView,View.OnClickListener clickListener) {
		this.context = con;
		this.anchorView = anchorView;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return topicItems != null ? topicItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return topicItems != null ? topicItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position >= 0 && position <= topicItems.size()) {
			ChannelTopicEntity channelTopicEntity = topicItems.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_user_post_songs_item, null);
			}

			TextView postContent = (TextView) convertView.findViewById(R.id.user_post_songs_context);			
			TextView postChannel = (TextView) convertView.findViewById(R.id.user_post_songs_channel);
			TextView postTime = (TextView) convertView.findViewById(R.id.user_post_songs_time);
			ImageView postSongStatus = (ImageView) convertView.findViewById(R.id.user_post_songs_songstatus);
			TextView postDisReply = (TextView) convertView.findViewById(R.id.user_post_songs_dis_reply);			
			
			TextView postSong = (TextView) convertView.findViewById(R.id.user_post_songs_song);
			// Listener and tag are set before the null check; for a null entry the song view is
			// hidden below.
			postSong.setOnClickListener(clickListener);
			postSong.setTag(channelTopicEntity);

			// For a null entry only the song and content views are hidden; channel, time, status
			// and reply count keep what the view held.
			if(null == channelTopicEntity) {
				postSong.setVisibility(View.GONE);
				postContent.setVisibility(View.GONE);
			} else {
				postSong.setVisibility(View.VISIBLE);
				if (channelTopicEntity.getCtCiName() != null){
					postChannel.setVisibility(View.VISIBLE);
					postChannel.setText(channelTopicEntity.getCtCiName());
				}else{
					postChannel.setVisibility(View.GONE);
				}
				// String concatenation turns a null song or singer into the text "null", e.g. "A -
				// null".
				postSong.setText(channelTopicEntity.getSongName()+" - "+channelTopicEntity.getSingerName());
				postSongStatus.setImageResource(getSongStatusImageView(channelTopicEntity.getCtSongStatus()));
				if (channelTopicEntity.getCtContent() != null && channelTopicEntity.getCtContent().length() > 0) {
					postContent.setVisibility(View.VISIBLE);
					// Line breaks are stripped first, then emoticons are rendered at the size
					// measured from the view's text size and line height.
					String content = StringUtil.removeLinecharacter(channelTopicEntity.getCtContent());
					int height = TTFMUtils.getFontHeight(postContent.getTextSize());
					postContent.setText(EmoticonConversionUtil.getInstace().getExpressionString(
							context, content, height, postContent.getLineHeight(),1));
				} else {
					postContent.setVisibility(View.GONE);
					// The text is cleared as well as hidden so a recycled row keeps no earlier
					// post.
					postContent.setText("");
				}
				// The create time is parsed, then turned into text relative to now by
				// DateUtil.dateDiff.
				postTime.setText(DateUtil.dateDiff(context,DateUtil.parse2Time(channelTopicEntity.getCtCreateTime())));
				postDisReply.setText(String.valueOf(channelTopicEntity.getCtReplyCount()));
				convertView.setTag(channelTopicEntity);

			}
		}
		return convertView;
	}

	/**
	 * Appends a page of topics and refreshes; the argument must be non-null.
	 */
	public void addItemLast(List<ChannelTopicEntity> data) {
		topicItems.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces all topics with the new data and refreshes.
	 */
	public void reSetItemList(List<ChannelTopicEntity> data) {
		topicItems.clear();
		topicItems.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the first equal topic and refreshes even when nothing matched.
	 */
	public void removeListItem(ChannelTopicEntity channelTopicEntity){
		if(topicItems!=null){
			topicItems.remove(channelTopicEntity);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取频道章状态图标
	 * 0 等待审核
	 * 1 通过审核
	 * 2 拒绝审核
	 * 3 频道已存在该歌曲
	 * @param type
	 * @return
	 */
	public int getSongStatusImageView(int type){
		// The checking icon is the default, so code 0 and any unlisted code, e.g. 7 or -1, fall
		// through to it.
		int resId = R.drawable.img_bbs_topic_check;
		switch (type) {
			case 0: // 审核
				break;
			case 1://通过
				resId = R.drawable.img_bbs_topic_pass;
				break;
			case 2: // 否决
				resId = R.drawable.img_bbs_topic_rejest;
				break;
			case 3: // 已存在
				resId = R.drawable.img_bbs_topic_exists;
				break;
		}
		
		return resId;
	}

}
