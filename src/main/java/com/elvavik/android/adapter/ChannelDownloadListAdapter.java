/*
 * Backs an expandable list in which each group is a channel's cache list (ICacheList) and each
 * child is one of its cached songs (CacheItem). getGroupView and getChildView bind rows through
 * holders, and also tag each play button, cache-state icon, loading bar and song marker with a
 * fixed prefix plus a channel or music id. updateCacheState, updatePlayState and
 * resetLastPlayState use those tags to find a visible view with listView.findViewWithTag and
 * change it in place, without a full refresh. lastPlayingChannelId and lastPlayingMusicId are
 * written both during binding and during these updates, so the previous play marker can be cleared
 * later. Edit mode turns the option button into a delete icon and hides the play button and cache
 * indicators.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.DateUtils;
import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.db.OfflinePreference;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.NJCacheItem;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载、收藏列表显示的频道列表
 */
public class ChannelDownloadListAdapter extends BaseExpandableListAdapter {
	private Context context = null;
	private View.OnClickListener clickListener = null;
	private ListView listView;
	private LayoutInflater inflater;
	/**
	 * Group data, filled in place by setData; callers of setData and remove must call
	 * notifyDataSetChanged themselves, while removeAll does it.
	 */
	private List<ICacheList> cacheLists;
	private boolean editMode;

	/**
	 * Tag prefixes are joined with an id, for example channel 12 gives "cacheState_12", so each
	 * channel's or song's views can be found from outside getView.
	 */
	private static final String CACHE_STATE_PREFIX = "cacheState_";
	private static final String GROUP_PLAY_STATE_PREFIX = "groupPlayState_";
	private static final String ITEM_PLAY_STATE_PREFIX = "itemPlayState_";
	private static final String CACHE_LOADING_STATE_PREFIX = "cacheLoadingState_";

	/**
	 * Channel whose play button was last shown as playing; resetLastPlayState turns that button
	 * back to the play icon. It starts at 0.
	 */
	private int lastPlayingChannelId;
	/**
	 * Music id of the song whose marker was last shown; resetLastPlayState hides that marker.
	 */
	private long lastPlayingMusicId;

	public ChannelDownloadListAdapter(Context context, ListView listView, View.OnClickListener clickListener) {
		this.context = context;
		this.listView = listView;
		this.clickListener = clickListener;
		inflater = LayoutInflater.from(context);
		cacheLists = new ArrayList<ICacheList>();
	}

	/**
	 * Copies the elements of the given list rather than keeping a reference to it, so later
	 * changes to the caller's list do not reach the adapter.
	 */
	public synchronized void setData(List<ICacheList> cachelists) {
		this.cacheLists.clear();
		cacheLists.addAll(cachelists);
	}

	public synchronized void remove(ICacheList cachelist) {
		cacheLists.remove(cachelist);
	}

	public synchronized void removeAll() {
		cacheLists.clear();
		notifyDataSetChanged();
	}

	@Override
	public synchronized int getGroupCount() {
		return cacheLists.size();
	}

	@Override
	public synchronized int getChildrenCount(int groupPosition) {
		if (groupPosition >= 0 && groupPosition < cacheLists.size()) {
			ICacheList cl = cacheLists.get(groupPosition);
			if (cl != null && ChannelType.TYPE_MUSIC != cl.getChannel().getCiType()) {
				List<CacheItem> items = cl.getCacheList();
				return items == null ? 0 : items.size();
			}
		}
		return 0;
	}

	@Override
	public synchronized Object getGroup(int groupPosition) {
		if (groupPosition >= 0 && groupPosition < cacheLists.size()) {
			return cacheLists.get(groupPosition);
		}
		return null;
	}

	@Override
	public synchronized Object getChild(int groupPosition, int childPosition) {
		if (groupPosition >= 0 && groupPosition < cacheLists.size()) {
			ICacheList cl = cacheLists.get(groupPosition);
			if (cl != null) {
				List<CacheItem> items = cl.getCacheList();
				if (null != items && childPosition < items.size()) {
					return items.get(childPosition);
				}
			}

		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		ICacheList cacheList = (ICacheList) getGroup(position);
		ChannelEntity channel = null;
		if (null != cacheList) {
			channel = cacheList.getChannel();
		} else {
			// A blank ChannelEntity stands in when the group is missing, so the binding below can
			// still read channel fields.
			channel = new ChannelEntity();
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_download_list_group_item, null);
			holder = new GroupHolder();

			holder.mainLayout = convertView.findViewById(R.id.mainlayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.sub_item_img);
			holder.playButton = (ImageView) convertView.findViewById(R.id.sub_item_play);
			holder.nameText = (TextView) convertView.findViewById(R.id.sub_item_name);
			holder.newSongCountText = (TextView) convertView.findViewById(R.id.sub_item_newSongCount);
			holder.newTopicCountText = (TextView) convertView.findViewById(R.id.sub_item_newTopicCount);
			holder.channelInfoLayout = convertView.findViewById(R.id.layout_channel_info);

			holder.cacheStateImage = (ImageView) convertView.findViewById(R.id.sub_item_cache_state);
			holder.cacheLoadingBar = (ProgressBar) convertView.findViewById(R.id.sub_item_cache_state_loading);

			holder.optionButton = (ImageView) convertView.findViewById(R.id.sub_item_option);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// Both indicators start hidden on every bind, because a recycled row may still show the
		// state of another channel; the branch below makes at most one of them visible.
		holder.cacheStateImage.setVisibility(View.INVISIBLE);
		holder.cacheLoadingBar.setVisibility(View.INVISIBLE);

		// The channel is stored under the R.id.channel_obj key, separate from the holder kept in
		// the plain tag.
		convertView.setTag(R.id.channel_obj, channel);

		TTFMImageUtils.setImageView(holder.imageView, channel.getChannelBackgroundImg(), 0.3f, TTFMImageUtils.getChannelDefault(ElvaVikApp.mElvaVikApp));
		// The shared click listener receives this button with its channel attached under
		// R.id.channel_obj.
		holder.playButton.setTag(R.id.channel_obj, channel);
		holder.playButton.setOnClickListener(clickListener);
		holder.nameText.setText(channel.getChannelName());
		holder.newSongCountText.setText(channel.getNewSongCount());
		holder.newTopicCountText.setText(channel.getNewTopicCount());
		// The plain tag holds the lookup string, while the keyed channel_obj tag set above stays
		// in place.
		holder.playButton.setTag(GROUP_PLAY_STATE_PREFIX + channel.getChannelId());
		// The pause icon is shown only while the main player is playing and its current channel
		// has this channel's id.
		if (TTFMServiceHelper.isMainPlaying() && TTFMServiceHelper.getCurChannel() != null && TTFMServiceHelper.getCurChannel().getChannelId() == channel.getChannelId()) {
			// 记录当前播放的频道
			lastPlayingChannelId = channel.getChannelId();
			holder.playButton.setImageResource(R.drawable.btn_list_pause);
		} else {
			holder.playButton.setImageResource(R.drawable.btn_list_play);
		}

		// These tags let updateCacheState find this row's indicators later.
		holder.cacheStateImage.setTag(CACHE_STATE_PREFIX + channel.getChannelId());
		holder.cacheLoadingBar.setTag(CACHE_LOADING_STATE_PREFIX + channel.getChannelId());

		holder.channelInfoLayout.setTag(R.id.channel_obj, channel);
		holder.channelInfoLayout.setTag(R.id.index, position);
		holder.channelInfoLayout.setOnClickListener(clickListener);

		// Order of checks: edit mode hides the indicator; with the channel's cache switch on and a
		// cache list present, offline mode shows nothing, a finished list shows the finish icon,
		// and a paused list shows the pause icon. Otherwise the loading icon appears when caching
		// is paused by the system or another channel is being cached, and the progress bar appears
		// only for the channel CacheManager is caching now. updateCacheState follows the same
		// order.
		if (editMode) {
			holder.cacheStateImage.setVisibility(View.INVISIBLE);
		} else if (CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channel.getChannelId()) && cacheList != null) {
			if (OfflinePreference.isOfflineMode()) {
			} else if (null != cacheList && cacheList.isCacheListFinish()) {
				holder.cacheStateImage.setVisibility(View.VISIBLE);
				holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_finish);
			} else if (null != cacheList && cacheList.isPause()) {
				holder.cacheStateImage.setVisibility(View.VISIBLE);
				holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_pause);
			} else {
				if (CacheManager.getInstance().isPausedBySystem() || !cacheList.getChannel().equals(CacheManager.getInstance().getCurCachingChannel())) {
					holder.cacheStateImage.setVisibility(View.VISIBLE);
					holder.cacheStateImage.setImageResource(R.drawable.img_subscribe_cache_loading);
				} else {
					holder.cacheLoadingBar.setVisibility(View.VISIBLE);
				}
			}
		}

		// This replaces the plain tag with the channel object; the keyed channel_obj and index
		// tags set earlier remain.
		holder.channelInfoLayout.setTag(channel);

		holder.optionButton.setTag(R.id.channel_obj, channel);
		holder.optionButton.setTag(R.id.index, position);
		holder.optionButton.setOnClickListener(clickListener);
		holder.optionButton.setVisibility(View.VISIBLE);

		if (editMode) {
			holder.optionButton.setImageResource(R.drawable.btn_group_delete);
			holder.playButton.setVisibility(View.INVISIBLE);
		} else {
			// Music channels have no children to expand, so their option button is hidden; other
			// channels show a close or open icon depending on whether the group is expanded.
			if (ChannelType.TYPE_MUSIC == channel.getCiType()) {
				holder.optionButton.setVisibility(View.INVISIBLE);
			} else {
				if (isExpanded) {
					holder.optionButton.setImageResource(R.drawable.btn_option_close);
				} else {
					holder.optionButton.setImageResource(R.drawable.btn_option_open);
				}
			}

			holder.playButton.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		CacheItem cacheItem = (CacheItem) getChild(groupPosition, childPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_download_list_child_item, null);
			holder = new ChildHolder();
			holder.stateImage = (ImageView) convertView.findViewById(R.id.stateImg);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.durationText = (TextView) convertView.findViewById(R.id.itemDuration);
			holder.controlButton = (ImageView) convertView.findViewById(R.id.controlBtn);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		if (null != cacheItem) {
			convertView.setTag(R.id.view_bind_data, cacheItem);
			holder.titleText.setText(cacheItem.songName);
			
			// Duration text is shown only when the item's tag is an NJCacheItem; otherwise it is cleared.
			if(null != cacheItem.tag && cacheItem.tag instanceof NJCacheItem){
				holder.durationText.setText(DateUtils.formatTime((((NJCacheItem)cacheItem.tag).duration)));
			} else {
				holder.durationText.setText("");
			}
			
			holder.controlButton.setTag(R.id.view_bind_data, cacheItem);
			holder.controlButton.setOnClickListener(clickListener);

			if (editMode) {
				holder.controlButton.setVisibility(View.VISIBLE);
				holder.durationText.setVisibility(View.GONE);
			} else {
				holder.controlButton.setVisibility(View.GONE);
				holder.durationText.setVisibility(View.VISIBLE);
			}

			// The marker is shown only on the row whose MusicID matches the song playing now, and
			// that id is remembered for resetLastPlayState.
			TTFMSongEntity cur = TTFMServiceHelper.getCurPlaySong();
			if (cur != null && cur.getMusicID() == cacheItem.MusicID) {
				lastPlayingMusicId = cacheItem.MusicID;
				holder.stateImage.setVisibility(View.VISIBLE);
			} else {
				holder.stateImage.setVisibility(View.INVISIBLE);
			}

			// This tag lets updatePlayState and resetLastPlayState find the marker by music id.
			holder.stateImage.setTag(ITEM_PLAY_STATE_PREFIX + cacheItem.MusicID);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		ImageView imageView, playButton;
		TextView nameText, newSongCountText, newTopicCountText;
		ImageView optionButton;
		View channelInfoLayout;
		ImageView cacheStateImage;
		// 正在预下载的频道
		ProgressBar cacheLoadingBar;
		View mainLayout;
	}

	class ChildHolder {
		ImageView stateImage;
		TextView titleText, durationText;
		ImageView controlButton;
	}

	/**
	 * The full refresh rebinds every visible row, so the buttons and indicators switch to match
	 * the new mode.
	 */
	public void changeEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Changes only visible rows. If the row is scrolled off, findViewWithTag returns null and
	 * nothing happens, and the next getGroupView applies the state anyway. The cache list is read
	 * from CacheManager by id, not from this adapter's list.
	 */
	public synchronized void updateCacheState(int channelId) {
		View v = listView.findViewWithTag(CACHE_STATE_PREFIX + channelId);
		View v1 = listView.findViewWithTag(CACHE_LOADING_STATE_PREFIX + channelId);
		if (!(v instanceof ImageView) || null == v1) {
			return;
		}

		v.setVisibility(View.INVISIBLE);
		v1.setVisibility(View.INVISIBLE);

		ImageView iv = (ImageView) v;
		if (!editMode && CacheSwitch.getInstance(context).isChannelCahcheSwitherOn(channelId)) {
			ICacheList cacheList = CacheManager.getInstance().getCacheListById(channelId);
			if (cacheList != null) {
				if (OfflinePreference.isOfflineMode()) {
				} else if (cacheList.isCacheListFinish()) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.img_subscribe_cache_finish);
				} else if (cacheList.isPause()) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.img_subscribe_cache_pause);
				} else {
					if (CacheManager.getInstance().isPausedBySystem() || !cacheList.getChannel().equals(CacheManager.getInstance().getCurCachingChannel())) {
						iv.setVisibility(View.VISIBLE);
						iv.setImageResource(R.drawable.img_subscribe_cache_loading);
					} else {
						v1.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Clears the previous play marker first, then marks the given channel and the current song.
	 * The remembered ids are updated even when no matching view is on screen.
	 */
	public synchronized void updatePlayState(int channelId, boolean isPlaying) {
		resetLastPlayState();

		ImageView playState = (ImageView) listView.findViewWithTag(GROUP_PLAY_STATE_PREFIX + channelId);
		if (null != playState) {
			if (isPlaying) {
				playState.setImageResource(R.drawable.btn_list_pause);
			} else {
				playState.setImageResource(R.drawable.btn_list_play);
			}
		}
		lastPlayingChannelId = channelId;

		TTFMSongEntity cur = TTFMServiceHelper.getCurPlaySong();
		ImageView iv = null;
		if (cur != null) {
			iv = (ImageView) listView.findViewWithTag(ITEM_PLAY_STATE_PREFIX + cur.getMusicID());
			lastPlayingMusicId = cur.getMusicID();
		}

		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the remembered ids, so it must run before they are overwritten, as updatePlayState
	 * does.
	 */
	public synchronized void resetLastPlayState() {
		ImageView gplayState = (ImageView) listView.findViewWithTag(GROUP_PLAY_STATE_PREFIX + lastPlayingChannelId);
		if (gplayState != null)
			gplayState.setImageResource(R.drawable.btn_list_play);

		ImageView iplayState = (ImageView) listView.findViewWithTag(ITEM_PLAY_STATE_PREFIX + lastPlayingMusicId);
		if (iplayState != null)
			iplayState.setVisibility(View.INVISIBLE);
	}

}
