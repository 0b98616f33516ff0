/*
 * Binds channel discussion topics to rows with a pinned marker, portrait, nickname, relative time,
 * optional song line with a status icon, content and reply count. Portraits come from the shared
 * image cache, either inside getView or, when isInit is set, only through pageImgLoad for a range
 * of positions. The caller can pause pageImgLoad with stopImgLoad. Both paths tag each portrait
 * ImageView with its row position and, in the async callback, check that the same topic still sits
 * at that position before setting the bitmap.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: ChannelBBSDiscussAdapter.java
 * @Description: BBS讨论适配器
 * 
 */
public class ChannelBBSDiscussAdapter extends BaseAdapter {

	/** 数据整理 **/
	private ArrayList<ChannelTopicEntity> mTopics = new ArrayList<ChannelTopicEntity>();
	/** 点击事件监听器 **/
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private Context mContext;
	/** 主视图 **/
	private View mListView;
	/** 默认头像 **/
	private Drawable defaultPortrait = null;
	/** 标题省略间隔 **/
	private int ellipsisMargin = 0;
	/**
	 * When true, getView keeps the default portrait and starts no load, so portraits come only
	 * from pageImgLoad.
	 */
	public boolean isInit = false;

	public ChannelBBSDiscussAdapter(Context pContext, View pListView,
			View.OnClickListener listener,
			AdapterView.OnItemClickListener itemClickListener) {
		mContext = pContext;
		mListView = pListView;
		clickListener = listener;
		this.itemClickListener = itemClickListener;
		// Loaded once and shared by every row as the placeholder portrait.
		defaultPortrait = pContext.getResources().getDrawable(
				R.drawable.img_channel_bbs_portrait);
		ellipsisMargin = pContext.getResources().getDimensionPixelSize(R.dimen.discuss_elliptextmargin);
	}

	@Override
	public int getCount() {
		int nResult=0;
		if (mTopics!=null)
		{
			nResult+=mTopics.size();
		}
		return nResult;
	}

	@Override
	public Object getItem(int pPosition) {
		if (pPosition==0) return null;
		if (mTopics!=null && (pPosition-1)>=0 && (pPosition-1)<mTopics.size())
		{
			return mTopics.get(pPosition-1);
		}
		return null;
	}

	@Override
	public long getItemId(int pPosition) {
		// Position n uses the id of topic n, matching the row shown by getView.
		return mTopics!=null?mTopics.get(pPosition).getCtId():pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ChannelBBSDiscussHolder holder = null;
		// The row position is used unchanged as both the list index and the portrait tag.
		final int position = pPosition - 0;
		final ChannelTopicEntity topic = mTopics.get(position);
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(pParent.getContext()).inflate(
					R.layout.layout_channelbbsdiscuss_item, null);
			holder = new ChannelBBSDiscussHolder();
			holder.topButton = (Button) pConvertView
					.findViewById(R.id.channelbbs_dis_thetop);
			holder.portrait = (ImageView) pConvertView
					.findViewById(R.id.channelbbs_dis_portrait);
			holder.nickname = (TextView) pConvertView
					.findViewById(R.id.channelbbs_dis_nickname);
			holder.time = (TextView) pConvertView
					.findViewById(R.id.channelbbs_dis_time);
			holder.content = (TextView) pConvertView
					.findViewById(R.id.channelbbs_dis_context);
			holder.reply = (TextView) pConvertView
					.findViewById(R.id.channelbbs_dis_reply);
			holder.song = (TextView) pConvertView
					.findViewById(R.id.channelbbs_dis_song);
			holder.songStatus = (ImageView) pConvertView
					.findViewById(R.id.channelbbs_dis_songstatus);
			pConvertView.setTag(holder);
		} else {
			holder = (ChannelBBSDiscussHolder) pConvertView.getTag();
		}
		// Every optional view is reset first, because a recycled row may still carry the song
		// line, status icon or pinned button of another topic.
		holder.song.setVisibility(View.GONE);
		holder.songStatus.setVisibility(View.GONE);
		holder.topButton.setVisibility(View.GONE);;
		holder.content.setVisibility(View.VISIBLE);
		String top="";
		// A pinned topic shows the top button, and its content gets a six-space prefix.
		if (topic.isCtIsTop()) {
			holder.topButton.setVisibility(View.VISIBLE);;
			top="      ";
		}
		// 昵称
		if (topic.getUserNickName() != null
				&& topic.getUserNickName().length() > 0) {
			holder.nickname.setText(topic.getUserNickName());
		} else {
			holder.nickname.setText(topic.getctTuid() + "");
		}
		// 头像
		if (defaultPortrait == null) {
			holder.portrait.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_channel_bbs_portrait));
		} else {
			holder.portrait.setImageDrawable(defaultPortrait);
		}
		// This position tag, boxed as an Integer, is what findViewWithTag matches in both image
		// callbacks.
		holder.portrait.setTag(position);
		if (!isInit && topic.getUserPic().length() > 0) {
			Bitmap mImage = ElvaVikApp.mImageCache
					.getBitmapFromMemCache(topic.getUserPic(), null, 0, 0);
			if (mImage != null) {
				holder.portrait.setImageBitmap(mImage);
			} else {
				ElvaVikApp.mImageCache.loadImageAsync(topic.getUserPic(), 0, 0,
						new ImageCache.Callback() {
							@Override
							public void imageLoaded(String pUrl, int pWidth,
									int pHeight, Bitmap pBitmap) {
								if (pBitmap != null) {
									ImageView mImageView = (ImageView) mListView
											.findViewWithTag(position);
									// Guards against a list that has changed since the request:
									// after addPostItem shifts topics down, position 3 holds
									// another topic, so the late bitmap is dropped.
									if (mImageView != null && position < mTopics.size()
											&& mTopics.get(position) == topic) {
										mImageView.setImageBitmap(pBitmap);
									}
								}
							}
						});
			}
		}
		// 歌曲
		if (topic.getSongId() > 0) {
			// The song line reads "Song - Singer", and String.valueOf turns a null song name into
			// "null".
			holder.song.setText(new StringBuilder(String.valueOf(topic.getSongName()))
					.append(" - ").append(topic.getSingerName()).toString());
			holder.song.setVisibility(View.VISIBLE);
			holder.song.setTag(topic);
			holder.song.setOnClickListener(clickListener);
			// The icon is chosen from the topic's song status by getSongStatusImageView.
			holder.songStatus.setImageResource(getSongStatusImageView(topic
					.getCtSongStatus()));
			holder.songStatus.setVisibility(View.VISIBLE);
			if (topic.getCtContent()!=null && topic.getCtContent().length()>0)
			{
				holder.content.setVisibility(View.VISIBLE);
			}
			else
			{
				// A song post with no text hides both the content and the top button, so the row
				// shows only the song line.
				holder.topButton.setVisibility(View.GONE);;
				holder.content.setVisibility(View.GONE);
			}
		}
		// 内容
		holder.content.setText(
				new StringBuilder(top).append(
				StringUtil.removeLinecharacter(topic.getCtContent())).toString());
		// 时间
		holder.time.setText(DateUtil.dateDiff(mContext,
				DateUtil.parse2Time(topic.getCtCreateTime())));
		// 回复
		holder.reply.setText(topic.getCtReplyCount()+"");
		return pConvertView;
	}

	/**
	 * Caches one row's views, including the song line and its status icon.
	 */
	class ChannelBBSDiscussHolder {
		Button topButton;
		ImageView portrait;
		TextView nickname;
		TextView time;
		TextView content;
		TextView reply;
		
		TextView song;
		ImageView songStatus;
	}

	/** 重置列表数据 **/
	public void reSetItemList(List<ChannelTopicEntity> pItems) {
		// Replaces all topics; pending portrait callbacks then pass only where the same topic
		// object is still at their position.
		mTopics.clear();
		mTopics.addAll(pItems);
		notifyDataSetInvalidated();
	}

	/** 新增列表数据 **/
	public void addItemList(List<ChannelTopicEntity> pItems) {
		mTopics.addAll(pItems);
		notifyDataSetChanged();
	}

	/** 将新的话题接入 **/
	public void addPostItem(ChannelTopicEntity pItem) {
		// Older rows shift down by one, so their pending portrait callbacks fail the identity
		// check and drop their bitmaps.
		mTopics.add(0, pItem);
		notifyDataSetChanged();
	}

	/** 滑动时停止分页加载图片 **/
	private boolean stopImgLoad = false;

	public void stopImgLoad(boolean stop) {
		// While true, pageImgLoad returns at once; loads already started still finish.
		stopImgLoad = stop;
	}

	/** 分页图片赋值 **/
	public void pageImgLoad(int start, int end) {
		// Covers positions start to end-1, with end clamped to the list size and negative indexes
		// skipped. For start -2 and end 10 on 6 topics, positions 0 to 5 are loaded.
		if (stopImgLoad)
			return;
		int nLen = mTopics.size();
		if (end >= nLen) {
			end = nLen;
		}
		for (int i = start + 0; i < end; i++) {
			if (i < 0)
				continue;
			final ChannelTopicEntity mTopic = mTopics.get(i);
			String sUrl = mTopic.getUserPic();
			if (sUrl != null && sUrl.length() > 0) {
				Bitmap mImage = ElvaVikApp.mImageCache.getBitmapFromMemCache(
						sUrl, null, 0, 0);
				if (mImage != null) {
					// Only a row currently tagged with i gets the bitmap; a row that is not on
					// screen is not found and stays unchanged.
					View mView = mListView.findViewWithTag(i);
					if (mView != null && mView instanceof ImageView) {
						((ImageView) mView).setImageBitmap(mImage);
					}
				} else {
					final int index = i;
					ElvaVikApp.mImageCache.loadImageAsync(sUrl, 0, 0,
							new ImageCache.Callback() {
								@Override
								public void imageLoaded(String pUrl,
										int pWidth, int pHeight, Bitmap pBitmap) {
									if (pBitmap != null) {
										ImageView mImageView = (ImageView) mListView
												.findViewWithTag(index);
										if (mImageView != null
												&& mImageView instanceof ImageView
												&& index < mTopics.size()
												&& mTopics.get(index) == mTopic) {
											mImageView.setImageBitmap(pBitmap);
										}
									}
								}
							});
				}
			}
		}
	}
	
	/** 获取歌曲图标 **/
	public int getSongStatusImageView(int songStatus) {
		// Status 1, 2 and 3 each map to their own drawable; 0 and any other value keep the default
		// check drawable.
		int nRscId = R.drawable.img_bbs_topic_check;
		switch (songStatus) {
		case 1:
			nRscId = R.drawable.img_bbs_topic_pass;
			break;
		case 2:
			nRscId = R.drawable.img_bbs_topic_rejest;
			break;
		case 3:
			nRscId = R.drawable.img_bbs_topic_exists;
			break;
		case 0:
		default:
			break;
		}
		return nRscId;
	}
}
