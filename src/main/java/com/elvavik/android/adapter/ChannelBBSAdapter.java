/*
 * Binds channel topics to list rows. Each row shows a nickname, a round portrait, an optional
 * "#song/singer#" tag before the content, a relative time, a reply button and a nested reply list.
 * Replies are fetched through a serial queue: getView calls addTaskWork for any topic without a
 * cached result, and only one ChannelTopicReplyListGetTask runs at a time. Each result is stored
 * in replyResults by topic id, then notifyDataSetChanged re-binds the rows. clearAllReplyList
 * empties the cache and the queue and cancels the running task, so the next bind of each row
 * fetches again.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.entity.ChannelTopicReplyListGetResult;
import com.elvavik.android.task.ChannelTopicReplyListGetTask;
import com.elvavik.android.task.OnAsyncTaskReplyStateListener;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.view.NoLineClickSpan;
import com.elvavik.android.view.ReplyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @ClassName: ChannelBBSAdapter.java
 * @Description: BBS适配器
 * 
 */
public class ChannelBBSAdapter extends BaseAdapter {

	/** 数据整理 **/
	private ArrayList<ChannelTopicEntity> mTopics = new ArrayList<ChannelTopicEntity>();
	/** 点击事件监听器 **/
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private Context mContext;
	/** 主视图 **/
	private View mListView;
	/** 回复数据 **/
	private HashMap<Long, ChannelTopicReplyListGetResult> replyResults = new HashMap<Long, ChannelTopicReplyListGetResult>();
	/** 回复数据服务 **/
	private ChannelTopicReplyListGetTask mReplyTask = null;
	/** 待获取回复数据BBS **/
	private ArrayList<ChannelTopicEntity> replytopics = new ArrayList<ChannelTopicEntity>();
	/** 是否任务执行中 **/
	private boolean isTaskDoing = false;

	/**
	 * The outer list view is kept so async portrait callbacks can find a row's ImageView by tag;
	 * the two listeners go to every row's reply button and nested reply list.
	 */
	public ChannelBBSAdapter(Context pContext, View pListView,
			View.OnClickListener listener,
			AdapterView.OnItemClickListener itemClickListener) {
		mContext = pContext;
		mListView = pListView;
		clickListener = listener;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		return mTopics.size();
	}

	@Override
	public Object getItem(int pPosition) {
		if (pPosition < 0 || pPosition >= mTopics.size()) {
			return null;
		}
		return mTopics.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return mTopics.get(pPosition).getCtId();
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ChannelBBSPostHolder holder = null;
		final ChannelTopicEntity topic = mTopics.get(pPosition);
		// A holder and its nested reply adapter are built only for a new row; a recycled row
		// reuses them, so every field shown below must be overwritten on each bind.
		if (pConvertView == null) {
			pConvertView = LayoutInflater.from(pParent.getContext()).inflate(
					R.layout.layout_channelbbs_item, null);
			holder = new ChannelBBSPostHolder();
			holder.portrait = (ImageView) pConvertView
					.findViewById(R.id.channel_bbs_item_portrait);
			holder.name = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_item_name);
			holder.time = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_item_time);
			holder.content = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_item_content);
			holder.reply = (TextView) pConvertView
					.findViewById(R.id.channel_bbs_item_reply);
			holder.replyList = (ReplyListView) pConvertView
					.findViewById(android.R.id.list);
			holder.replyList.setTag(topic);
			holder.replyList.setOnItemClickListener(itemClickListener);
			holder.replyAdapter = new ChannelBBSReplyAdapter(mContext,
					holder.replyList, clickListener);
			holder.replyList.setAdapter(holder.replyAdapter);
			pConvertView.setTag(holder);
		} else {
			holder = (ChannelBBSPostHolder) pConvertView.getTag();
		}
		// 昵称
		if (topic.getUserNickName() != null
				&& topic.getUserNickName().length() > 0) {
			holder.name.setText(topic.getUserNickName());
		} else {
			// With a null or empty nickname, the numeric user id is shown instead.
			holder.name.setText(topic.getctTuid() + "");
		}
		// 头像
		holder.portrait.setImageResource(R.drawable.img_channel_bbs_portrait);
		// The URL tag lets the async callback find this ImageView later; a recycled row gets a new
		// tag, so a late bitmap for its old URL no longer finds it. The default portrait set just
		// before stays when the URL is empty.
		holder.portrait.setTag(topic.getUserPic());
		if (topic.getUserPic().length() > 0) {
			// A memory-cache hit is shown at once, rounded; otherwise the callback searches the
			// whole list by URL, and if several rows share one URL only the first match found is
			// updated.
			Bitmap mImage = ElvaVikApp.mImageCache.getBitmapFromMemCache(
					topic.getUserPic(), null, 0, 0);
			if (mImage != null) {
				holder.portrait.setImageBitmap(ImageUtil.toRoundBitmap(mImage));
			} else {
				ElvaVikApp.mImageCache.loadImageAsync(topic.getUserPic(), 0, 0,
						new ImageCache.Callback() {
							@Override
							public void imageLoaded(String pUrl, int pWidth,
									int pHeight, Bitmap pBitmap) {
								if (pBitmap != null) {
									ImageView mImageView = (ImageView) mListView
											.findViewWithTag(pUrl);
									if (mImageView != null) {
										mImageView.setImageBitmap(ImageUtil
												.toRoundBitmap(pBitmap));
									}
								}
							}
						});
			}
		}
		// 内容
		if (topic.getSongName() != null) {
			// For song name Song and singer Singer this builds "#Song/Singer#", covers the whole
			// tag with a NoLineClickSpan whose click handler is empty, and then appends the topic
			// text after it.
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("#").append(topic.getSongName()).append("/")
					.append(topic.getSingerName()).append("#");
			String text = sBuffer.toString();
			SpannableString spanT = new SpannableString(text);
			spanT.setSpan(
					new NoLineClickSpan(new NoLineClickSpan.OnNoLineClickSpanListener() {

						@Override
						public void onClick(View pWidget) {
						}
					}), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.content.setText(spanT);
			holder.content.append(topic.getCtContent());
		} else {
			holder.content.setText(topic.getCtContent());
		}
		// 时间
		holder.time.setText(DateUtil.dateDiff(mContext,
				DateUtil.parse2Time(topic.getCtCreateTime())));
		// 回复
		holder.reply.setTag(topic);
		holder.reply.setOnClickListener(clickListener);
		holder.replyList.setTag(topic);
		// Cleared first so a recycled holder never keeps the previous topic's replies.
		holder.replyResult = null;
		// A topic with no cached result is queued, including one whose last fetch returned another
		// type. The row shows no replies until the result arrives and notifyDataSetChanged binds
		// it again.
		if (!replyResults.containsKey(topic.getCtId())) {
			// 队列任务
			addTaskWork(topic);
		} else {
			holder.replyResult = replyResults.get(topic.getCtId());
		}
		// The nested list appears only when there is at least one reply; otherwise it is hidden
		// and its adapter reset.
		if (holder.replyResult != null && holder.replyResult.getCount() > 0) {
			holder.replyList.setVisibility(View.VISIBLE);
			holder.replyAdapter.addItemLast(holder.replyResult
					.getTopicReplys());
		} else {
			holder.replyList.setVisibility(View.GONE);
			holder.replyAdapter.reSetItemList();
		}
		return pConvertView;
	}

	/**
	 * Caches a row's views, its nested reply adapter and the reply result bound last.
	 */
	class ChannelBBSPostHolder {
		ImageView portrait;
		TextView name;
		TextView time;
		TextView content;
		TextView reply;
		ReplyListView replyList;
		ChannelBBSReplyAdapter replyAdapter;
		ChannelTopicReplyListGetResult replyResult;
	}

	// ----------------------------------------------------------------------------------------------
	/** 重置列表数据 **/
	public void reSetItemList(List<ChannelTopicEntity> pItems) {
		// Reply cache entries are kept by topic id, so topics that come back after a reset show
		// their replies without a new fetch.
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
		// New posts go to the top, shifting every existing row down by one.
		mTopics.add(0, pItem);
		notifyDataSetChanged();
	}

	// --------------------------------------------------回复列表--------------------------------------------------
	/** 添加回复列表数据 **/
	public void addTaskWork(ChannelTopicEntity pItem) {
		// While a fetch runs, the topic is queued, and a topic already in the queue (by contains)
		// is not added again; otherwise it is fetched at once. getView calls this on every bind of
		// an uncached row, so scrolling alone can hit this path many times for one topic.
		if (isTaskDoing) {
			if (!replytopics.contains(pItem)) {
				replytopics.add(pItem);
			}
		} else {
			startTaskWork(pItem);
		}
	}

	/** 开启任务 **/
	public void startTaskWork(ChannelTopicEntity pItem) {
		// The flag is set before execute, so rows bound in the meantime queue their topic instead
		// of starting a parallel task.
		isTaskDoing = true;
		mReplyTask = new ChannelTopicReplyListGetTask(pItem.getCtCiId(),
				pItem.getCtId(), 1000, 1,
				new OnAsyncTaskReplyStateListener() {

					@Override
					public void onResult(long pCiId, long pCtId,
							Object pResult) {
						// Only the first result per topic is kept. A result of any other type is
						// not stored, so that topic is queued again on its next bind.
						if (pResult instanceof ChannelTopicReplyListGetResult
								&& !replyResults.containsKey(pCtId)) {
							replyResults
									.put(pCtId,
											(ChannelTopicReplyListGetResult) pResult);
							notifyDataSetChanged();
						}

						// Clearing the flag and then starting the queue head keeps the chain
						// going: with queue [A, B], A is started and removed, and B waits for A's
						// result.
						isTaskDoing = false;
						if (replytopics.size()>0)
						{
							startTaskWork(replytopics.get(0));
							replytopics.remove(0);
						}
					}
				});
		mReplyTask.execute();
	}

	/** 清空列表 **/
	public void clearAllReplyList() {
		// Afterwards no row has a cached result, so each later bind queues its topic again.
		replyResults.clear();
		replytopics.clear();
		if (mReplyTask != null) {
			mReplyTask.cancel(true);
		}
		isTaskDoing = false;
	}

	/** 添加回复 **/
	public void addTopicReplyEntity(ChannelTopicReplyEntity topic) {
		// Adds the new reply to the cached result of the topic with id getCrCtId and redraws; if
		// that topic has no cached result yet, nothing changes here.
		ChannelTopicReplyListGetResult replyResult = replyResults.get(topic
				.getCrCtId());
		if (replyResult != null) {
			replyResult.addTopicReplyEntity(topic);
			notifyDataSetChanged();
		}
	}

}
