/*
 * Feeds a ListView with subscribed channel rows, each showing the channel image, name, new song
 * and topic counts, a play/pause button and a cache status indicator. getView binds each row
 * through a reused view holder and stamps the play button, cache image and loading spinner with
 * string tags built from a prefix plus an id. Later, updateCacheState and updatePlayState use
 * ListView.findViewWithTag to find a visible row and redraw only that row, without rebuilding the
 * list. The cache indicator follows the same decision chain in getView and updateCacheState: cache
 * switch, cache list present, offline mode, then finished, paused or currently caching.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.view.SlidingLayout;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapater extends BaseAdapter {
	/**
	 * Each prefix is joined with a number to form a per-row tag, e.g. "cacheState_" + 42 gives
	 * "cacheState_42"; findViewWithTag compares tags with equals, so a lookup only hits a view
	 * whose tag was built from the same prefix and number.
	 */
	private static final String PLAY_STATE_TAG_PREFIX = "playState_";
	private static final String CACHE_STATE_TAG_PREFIX = "cacheState_";
	private static final String CACHE_LOADING_STATE_TAG_PREFIX = "cacheLoadingState_";

	/**
	 * Backing rows for the list; the synchronized methods share the adapter's lock, while getView
	 * reads the list without taking it.
	 */
	private ArrayList<ChannelEntity> channels = new ArrayList<ChannelEntity>();
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener = null;
	private View placeholderView = null;
	/**
	 * These defaults are replaced with localized strings by every constructor call, and being
	 * static, the most recently built adapter sets them for all instances.
	 */
	private static String uncollectTitle = "播放";
	private static String collectedTitle = "收藏";
	private ListView listView;
	/**
	 * Position last drawn by updatePlayState; it starts at 0, and resetLastPlayState uses it to
	 * put that row's button back to the play icon.
	 */
	private int playingPosition;
	private Context context;
	private SlidingLayout.OnSlidingMenuStateChangeListener slidingMenuListener;

	public SubscribeAdapater(Context context, ListView listView, View.OnClickListener clickListener, SlidingLayout.OnSlidingMenuStateChangeListener slidingMenuListener){
		this.context = context;
		this.listView = listView;
		this.clickListener=clickListener;
		this.slidingMenuListener = slidingMenuListener;
		this.inflater = LayoutInflater.from(context);

		uncollectTitle = context.getString(R.string.title_subscribe_uncollect);
		collectedTitle = context.getString(R.string.title_subscribe_collected);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeItemHolder holder = null;
		ChannelEntity channelEntity=channels.get(position);
		// Children are looked up only when a row is first inflated; a recycled row reuses the
		// holder kept in its default tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_subscribe_list_item, null);
			holder = new SubscribeItemHolder();
			holder.channelImage = (ImageView) convertView.findViewById(R.id.sub_item_img);
			holder.playButton = (ImageView) convertView.findViewById(R.id.sub_item_play);
			holder.nameText = (TextView) convertView.findViewById(R.id.sub_item_name);
			holder.newSongCountText = (TextView) convertView.findViewById(R.id.sub_item_newSongCount);
			holder.newTopicCountText = (TextView) convertView.findViewById(R.id.sub_item_newTopicCount);
			holder.cacheButton = (ImageView) convertView.findViewById(R.id.sub_item_cache);
			holder.optionButton = (ImageView) convertView.findViewById(R.id.sub_item_option);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.sub_item_delete);
			holder.optionLayout = convertView.findViewById(R.id.layout_sub_item_option);
			holder.channelInfoLayout = convertView.findViewById(R.id.layout_channel_info);
			holder.filterView = convertView.findViewById(R.id.filter);
			holder.slidingLayout = (SlidingLayout) convertView.findViewById(R.id.sliding_layout);
			// The sliding-menu listener is attached once per inflated row, since recycled rows
			// keep it.
			holder.slidingLayout.setOnSlidingMenuSateChangeListener(slidingMenuListener);
			holder.cacheStateImage = (ImageView) convertView.findViewById(R.id.sub_item_cache_state);
			holder.cacheLoadingProgress = (ProgressBar) convertView.findViewById(R.id.sub_item_cache_state_loading);
			convertView.setTag(holder);
		}else{
			holder = (SubscribeItemHolder)convertView.getTag();
		}

		// 初始化缓存状态
		holder.cacheStateImage.setVisibility(View.INVISIBLE);
		// Together with the image above, the spinner starts hidden because a recycled row may
		// still show the previous channel's state; the branches below make at most one of the two
		// visible.
		holder.cacheLoadingProgress.setVisibility(View.INVISIBLE);

		// The channel is stored under the channel_obj key, separate from the holder kept in the
		// row's default tag.
		convertView.setTag(R.id.channel_obj, channelEntity);
		TTFMImageUtils
		.setImageView(
				holder.channelImage,
				channelEntity.getChannelBackgroundImg(),0.3f,
				TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));
		// The play button holds the channel under the channel_obj key, while its default tag is
		// set below to the play-state string, so the two tags coexist.
		holder.playButton.setTag(R.id.channel_obj, channelEntity);
		holder.playButton.setOnClickListener(clickListener);
		holder.nameText.setText(channelEntity.getChannelName());
		holder.newSongCountText.setText(channelEntity.getNewSongCount());
		holder.newTopicCountText.setText(channelEntity.getNewTopicCount());

		// Cache and delete buttons carry the channel as their default tag, where the shared click
		// listener can read it.
		holder.cacheButton.setTag(channelEntity);
		holder.cacheButton.setOnClickListener(clickListener);
		holder.deleteButton.setTag(channelEntity);
		holder.deleteButton.setOnClickListener(clickListener);

		//设置播放标签
		holder.playButton.setTag(PLAY_STATE_TAG_PREFIX+channelEntity.getChannelId());

		// Pause icon only when the main player is playing and its current channel id equals this
		// row's; a null current channel falls through to the play icon.
		if(TTFMServiceHelper.isMainPlaying()
				&&TTFMServiceHelper.getCurChannel()!=null
				&&TTFMServiceHelper.getCurChannel().getChannelId()==channelEntity.getChannelId()){
			holder.playButton.setImageResource(R.drawable.btn_list_pause);
		}else{
			holder.playButton.setImageResource(R.drawable.btn_list_play);
		}

		// 设置缓存状态标签
		holder.cacheStateImage.setTag(CACHE_STATE_TAG_PREFIX+channelEntity.getChannelId());
		// These tags let updateCacheState find this row's indicator views by channel id while the
		// row stays on screen.
		holder.cacheLoadingProgress.setTag(CACHE_LOADING_STATE_TAG_PREFIX+channelEntity.getChannelId());

		// With the channel's cache switch off, both indicators stay hidden from the reset above.
		if(CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelEntity.getChannelId())){
			//当前频道缓存标志打开
			ICacheList iCacheList=CacheManager.getInstance().getCacheListById(channelEntity.getChannelId());
			// Without a cache list the pause icon is shown regardless of offline mode; with a
			// list, offline mode leaves both indicators hidden.
			if(null!=iCacheList){
				//当前频道有缓存列表；

				if(!OfflinePreference.isOfflineMode()) {
					//非离线模式才显示
					if (iCacheList.isCacheListFinish()) {
						//当前缓存列表完成
						holder.cacheStateImage.setVisibility(View.VISIBLE);
						holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_finish);
					} else {
						//当前缓存列表未完成

						if(iCacheList.isPause()){
							//如果 缓存列表暂停
							holder.cacheStateImage.setVisibility(View.VISIBLE);
							holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_pause);
						}else{
							// Spinner only if the cache manager is not paused by the system and
							// this list's channel equals the one being cached now. Trace: switch
							// on, list present, online, not finished, not paused, not
							// system-paused, same channel gives the spinner; a different caching
							// channel gives the waiting icon.
							if(!CacheManager.getInstance().isPausedBySystem()
									&&iCacheList.getChannel().equals(CacheManager.getInstance().getCurCachingChannel())){
								//如果是当前缓存的频道列表
								holder.cacheLoadingProgress.setVisibility(View.VISIBLE);
							}else{
								//当前缓存正在等待中或者暂停
								holder.cacheStateImage.setVisibility(View.VISIBLE);
								holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_loading);
							}
						}
					}
				}
			}else{
				//当前频道无缓存列表，默认显示 缓存暂停
				holder.cacheStateImage.setVisibility(View.VISIBLE);
				holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_pause);
			}
		}

		// The info area carries the channel as its default tag for the click handling set up
		// elsewhere.
		holder.channelInfoLayout.setTag(channelEntity);

		return convertView;
	}

	@Override
	public synchronized int getCount() {
		return this.channels.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		return this.channels.get(position);
	}

	@Override
	public synchronized long getItemId(int position) {
		// The id is the position, not the channel id, so ids shift whenever rows are added or
		// removed.
		return position;
	}

	/**
	 * Replaces the whole list rather than appending, then notifies; the argument must be non-null
	 * because addAll reads it.
	 */
	public synchronized void addItemList(List<ChannelEntity> list) {
		this.channels.clear();
		this.channels.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * removeAll, addItem and remove do not call notifyDataSetChanged, so the caller must do so
	 * before the list next lays out.
	 */
	public synchronized void removeAll() {
		this.channels.clear();
	}

	public synchronized void addItem(ChannelEntity channelEntity) {
		this.channels.add(channelEntity);
	}

	/**
	 * ArrayList.remove(Object) uses ChannelEntity.equals and removes only the first match; a
	 * missing entry leaves the list unchanged.
	 */
	public synchronized void remove(ChannelEntity channelEntity){
		this.channels.remove(channelEntity);
	}



	/**
	 * Redraws one row's cache indicator in place; if the row is not on screen the tags are not
	 * found and nothing happens, and getView applies the state once the row is bound again.
	 */
	public synchronized void updateCacheState(int currentChannelId){
		//更新缓存状态
		View cacheStateView=listView.findViewWithTag(CACHE_STATE_TAG_PREFIX+currentChannelId);
		View cacheLoadingStateView=listView.findViewWithTag(CACHE_LOADING_STATE_TAG_PREFIX+currentChannelId);
		// Both views must be found and the state view must be an ImageView before anything is
		// touched.
		if(cacheStateView instanceof ImageView&&null!=cacheLoadingStateView){
			//如果当前列表的获取缓存列表进度的View存在
			cacheStateView.setVisibility(View.INVISIBLE);
			cacheLoadingStateView.setVisibility(View.INVISIBLE);

			ImageView cacheState=(ImageView)cacheStateView;

			//更新缓存状态
			if(CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(currentChannelId)){
				//当前频道缓存标志打开
				ICacheList iCacheList=CacheManager.getInstance().getCacheListById(currentChannelId);
				if(null!=iCacheList){
					//当前频道有缓存列表；

					if(!OfflinePreference.isOfflineMode()) {
						//非离线模式才显示
						if (iCacheList.isCacheListFinish()) {
							//当前缓存列表完成
							cacheState.setVisibility(View.VISIBLE);
							cacheState.setImageResource(R.drawable.img_subscribe_cache_finish);
						} else {
							//当前缓存列表未完成
							if(iCacheList.isPause()){
								//如果 缓存列表暂停
								cacheState.setVisibility(View.VISIBLE);
								cacheState.setImageResource(R.drawable.img_subscribe_cache_pause);
							}else{
								if(!CacheManager.getInstance().isPausedBySystem()
										&&iCacheList.getChannel().equals(CacheManager.getInstance().getCurCachingChannel())){
									//如果是当前缓存的频道列表
									cacheLoadingStateView.setVisibility(View.VISIBLE);
								}else{
									//当前缓存正在等待中或者暂停
									cacheState.setVisibility(View.VISIBLE);
									cacheState.setImageResource(R.drawable.img_subscribe_cache_loading);
								}
							}
						}
					}
				}else{
					//当前频道无缓存列表，默认显示 缓存暂停
					cacheState.setVisibility(View.VISIBLE);
					cacheState.setImageResource(R.drawable.img_subscribe_cache_pause);
				}
			}
		}
	}


	/**
	 * Example: with playingPosition 3, calling (5, true) first resets the "playState_3" view to
	 * play, then sets "playState_5" to pause and stores 5; calling again with 5 skips the reset.
	 */
	public synchronized void updatePlayState(int curPosition,boolean isPlaying){
		if(this.playingPosition!=curPosition){
			resetLastPlayState();
		}

		//更新item
		ImageView playStateView=(ImageView)listView.findViewWithTag(PLAY_STATE_TAG_PREFIX+curPosition);
		if(playStateView!=null){
			if(isPlaying){
				playStateView.setImageResource(R.drawable.btn_list_pause);
			}else{
				playStateView.setImageResource(R.drawable.btn_list_play);
			}
		}
		this.playingPosition=curPosition;
	}

	/**
	 * Restores the play icon on the row tagged with the stored playingPosition, if that view is on
	 * screen.
	 */
	public synchronized void resetLastPlayState(){
		ImageView playStateView=(ImageView)listView.findViewWithTag(PLAY_STATE_TAG_PREFIX+this.playingPosition);
		if(playStateView!=null) playStateView.setImageResource(R.drawable.btn_list_play);
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	class SubscribeItemHolder {
		ImageView channelImage;
		ImageView playButton;
		TextView nameText;
		TextView newSongCountText;
		TextView newTopicCountText;
		ImageView cacheButton;
		ImageView optionButton;
		ImageView deleteButton;
		View optionLayout;
		View channelInfoLayout,filterView;
		SlidingLayout slidingLayout;
		ImageView cacheStateImage;
		ProgressBar cacheLoadingProgress;
	}

}
