/*
 * Shows a channel's song list and, for each row, a download state read from a shared cache list
 * and a download-history database. getView binds each song to a recycled row and tags that row
 * with the song. bindItemState and updateDownloadState then choose between a download button, a
 * finished mark and a circular progress view. When a download advances, a caller passes the song's
 * id to updateDownloadProgress. That method finds the matching visible row through its tag and
 * redraws only that row's state.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.db.TTFMBaseDB;
import com.elvavik.android.entity.CacheItem;
import com.elvavik.android.entity.ChannelBBSSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.playcenter.CacheManager;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.cachelist.NJChannelCacheList;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.CircularSeekBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelBBSListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Looked up in CacheManager on every state refresh, so the download state always reflects the
	 * cache list as it is at bind time.
	 */
	private int cacheListId;
	private ArrayList<ChannelBBSSongEntity> songs = new ArrayList<ChannelBBSSongEntity>();
	/**
	 * Read by updateDownloadProgress to turn adapter positions into the list's currently attached
	 * child views.
	 */
	private ListView listView;
	/**
	 * Attached to each row's stateLayout, so a tap on the state area goes here and not to the
	 * row's item click.
	 */
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;

	public ChannelBBSListAdapter(Context context, int cacheListId,
			ListView listView, View.OnClickListener c, AdapterView.OnItemClickListener l) {
		this.context = context;
		this.cacheListId = cacheListId;
		this.listView = listView;
		this.clickListener = c;
		this.itemClickListener = l;
	}

	public class ViewHolder {

		public TextView songName;
		public TextView singerName;
		public TextView songCount;
		public View stateLayout;
		public ImageView stateImage;
		public CircularSeekBar progressBar;
		public TextView progressText;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (songs != null)
			count += songs.size();
		return count;
	}

	@Override
	public Object getItem(int position) {

		if (position == 0)
			return null;
		else {
			position--;
			if (songs != null && position >= 0 && position < songs.size()) {
				return songs.get(position);
			} else {
				return null;
			}
		}
	}

	/**
	 * Gives the csCiId of the song at the same position that getView binds.
	 */
	@Override
	public long getItemId(int position) {
		if (songs != null) {
			return songs.get(position).getCsCiId();
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Indexes songs by position directly, with no header offset, so position must be below
		// getCount().
		ChannelBBSSongEntity song = songs.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_channel_bbs_list_item, null);

			viewHolder = new ViewHolder();

			viewHolder.songName = (TextView) convertView
					.findViewById(R.id.channel_bbs_list_song);
			viewHolder.singerName = (TextView) convertView
					.findViewById(R.id.channel_bbs_list_singer);
			viewHolder.songCount = (TextView) convertView
					.findViewById(R.id.channel_bbs_list_songcount);
			viewHolder.stateLayout = convertView
					.findViewById(R.id.stateLayout);
			viewHolder.stateImage = (ImageView) convertView
					.findViewById(R.id.channel_bbs_list_state);
			viewHolder.progressBar = (CircularSeekBar) convertView
					.findViewById(R.id.progressBar);
			viewHolder.progressText = (TextView) convertView
					.findViewById(R.id.txt_progress);

			// The holder is stored in the untagged slot; updateDownloadProgress reads it back from
			// there to reach stateLayout.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The song is stored under a keyed tag so updateDownloadProgress can tell which song a
		// recycled row currently shows.
		convertView.setTag(R.id.view_bind_data, song);

		// 绑定显示数据
		viewHolder.songName.setText(song.getSongName());
		viewHolder.singerName.setText(song.getSingerName());
		viewHolder.songCount.setText("播放 " + song.getCsPlayCountTotal());
		// Progress views start hidden on every bind; updateDownloadState shows them again only for
		// a queued song, and leaves them hidden when it returns early.
		viewHolder.progressBar.setVisibility(View.GONE);
		viewHolder.progressText.setVisibility(View.GONE);
		// 绑定事件
		viewHolder.stateLayout.setTag("music_" + song.getSiId());
		viewHolder.stateLayout.setTag(R.id.index, position);
		viewHolder.stateLayout.setTag(R.id.view_bind_data, song);
		viewHolder.stateLayout.setOnClickListener(clickListener);

		bindItemState(viewHolder, song);

		return convertView;
	}

	private void bindItemState(ViewHolder holder, ChannelBBSSongEntity song) {
		updateDownloadState(song.getSiId(), holder.stateLayout);
	}

	public void reSetItemList(List<ChannelBBSSongEntity> songs) {

		this.songs.clear();
		this.songs.addAll(songs);
		// The whole list is replaced, so the views are invalidated instead of just notified of a
		// change.
		notifyDataSetInvalidated();
	}

	public void addItemList(List<ChannelBBSSongEntity> songs) {

		this.songs.addAll(songs);
		notifyDataSetChanged();
	}

	public void addPostItem(ChannelBBSSongEntity song) {
		// Inserting at index 0 moves every existing song down one position, which the next getView
		// pass picks up.
		this.songs.add(0, song);
		notifyDataSetChanged();
	}

	/**
	 * ciId is matched against CacheItem.MusicID, and callers pass the song's siId. itemView must
	 * be the stateLayout, because the state views are looked up beneath it.
	 */
	private void updateDownloadState(long ciId, View itemView) {
		if (null == itemView)
		{
			return;
		}

		ICacheList list = CacheManager.getInstance().getCacheListById(
				this.cacheListId);
		// Any other kind of cache list, or none at all, leaves the row exactly as getView left it.
		if (list == null || !(list instanceof NJChannelCacheList))
			return;

		ImageView stateImage = (ImageView) itemView
				.findViewById(R.id.channel_bbs_list_state);
		CircularSeekBar progressBar = (CircularSeekBar) itemView
				.findViewById(R.id.progressBar);
		TextView progressText = (TextView) itemView
				.findViewById(R.id.txt_progress);
		
		TTFMUtils.setLayerType(progressText);

		CacheItem musicItem = null;
		// Linear scan of the cache list; the first item with a matching MusicID wins.
		Iterator<CacheItem> it = list.getCacheList().iterator();
		while (it.hasNext()) {
			CacheItem theItem = it.next();
			if (theItem.MusicID == ciId) {
				musicItem = theItem;
				break;
			}
		}

		if (musicItem != null) {

			// The history row is keyed by music id plus url, so the same id queued with another
			// url maps to another history entry.
			String dbKey = TTFMUtils.generateUniqueKey(musicItem.MusicID,
					musicItem.url);
			TTFMSongEntity downloadHistory = TTFMBaseDB.getDownloadHistoryDB(
					context).findDownloadHistoryByKey(dbKey);
			if (downloadHistory != null) {
				if (downloadHistory.isDownloadFinish()) {
					stateImage.setVisibility(View.VISIBLE);
					stateImage
							.setImageResource(R.drawable.btn_channel_bbs_down_finish);
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);
				} else {
					stateImage.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);

					progressBar.setMax(100);
					long fileSize = downloadHistory.getFileSize();
					// The percentage uses long arithmetic before the cast, so large files don't
					// overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25. A file
					// size of zero or less shows 0.
					int progress = fileSize > 0 ? (int) ((downloadHistory.getDownloadSize() * 100) / fileSize) : 0;
					progressBar.setProgress(progress);
					progressText.setVisibility(View.VISIBLE);

					// A paused download shows the pause glyph in place of the percentage; the ring
					// still shows the real progress.
					if (musicItem.isPaused)
						progressText.setText("| |");
					else
						progressText.setText("" + progress + "%");
				}
			} else {
				// Queued but with no history row yet: nothing has been downloaded, so the progress
				// is 0 whether or not the item is paused.
				if (musicItem.isPaused) {
					stateImage.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					progressText.setVisibility(View.VISIBLE);
					progressText.setText("| |");
				} else {
					stateImage.setVisibility(View.GONE);
					progressText.setVisibility(View.VISIBLE);
					progressText.setText("0%");
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setMax(0);
					progressBar.setProgress(0);
				}
			}

		} else {
			// A song that isn't in the cache list gets the plain download button.
			stateImage.setVisibility(View.VISIBLE);
			stateImage.setImageResource(R.drawable.btn_channel_bbs_down);
			progressBar.setVisibility(View.GONE);
			progressText.setVisibility(View.GONE);
		}
	}

	public void updateDownloadProgress(long musicId) {
		// Only rows currently on screen are checked; off-screen rows are redrawn correctly when
		// getView binds them later.
		int firstPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();

		for (int i = firstPosition; i <= lastPosition; ++i) {

			// Child views are numbered from the first visible position, so i - firstPosition gives
			// the child for adapter position i.
			View view = listView.getChildAt(i - firstPosition);

			if (null == view) {
				continue;
			}
			ChannelBBSSongEntity item = (ChannelBBSSongEntity) view
					.getTag(R.id.view_bind_data);
			if (item == null)
				continue;
			if (item.getSiId() == musicId) {
				// Stops at the first row showing this song.
				updateDownloadState(musicId, ((ViewHolder) view.getTag()).stateLayout);
				break;
			}

		}
	}
}
