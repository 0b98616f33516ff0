/*
 * Shows favourite songs, each row with its name, singer, a cached or uncached icon beside the
 * singer and a collect button. The singer text is tagged with a prefix plus the music id, so
 * setCacheFinished can change a visible row's icon without rebinding. The collect button's
 * listener comes from setItemFavBtnOnClickListener and is attached to each row as it binds, so
 * rows bound before that call keep the earlier listener. addAll, addItem and removeAll do not
 * refresh the list themselves.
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
import com.elvavik.android.entity.FavSongEntity;

import java.util.ArrayList;
import java.util.List;

public class FavSongListAdapater extends BaseAdapter {
	private Context context = null;

	private View.OnClickListener favBtnClickListener;

	private List<FavSongEntity> favSongs = null;

	private boolean showCacheState;
	private View parentView;

	/**
	 * For example, music id 42 gives the tag "musicId_42".
	 */
	private static final String MUSIC_ID_PREFIX = "musicId_";

	public FavSongListAdapater(Context context, View parentView) {
		super();
		this.context = context;
		this.parentView = parentView;
		favSongs = new ArrayList<FavSongEntity>();
	}

	public synchronized void addAll(List<FavSongEntity> favSongs) {
		this.favSongs.addAll(favSongs);
	}

	public synchronized void addItem(FavSongEntity song) {
		favSongs.add(song);
	}

	public synchronized void removeAll() {
		favSongs.clear();
	}

	@Override
	public synchronized int getCount() {
		return favSongs.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		return favSongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		FavSongEntity readSongEntity = (FavSongEntity) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_favsong, null);
		}
		convertView.setTag(readSongEntity);
		bindView(convertView, readSongEntity);
		return convertView;
	}

	private void bindView(View v, FavSongEntity entity) {
		TextView songText = (TextView) v.findViewById(R.id.songName);
		TextView singerText = (TextView) v.findViewById(R.id.singerName);
		ImageView favouriteBtn = (ImageView) v.findViewById(R.id.favouriteBtn);
		songText.setText(entity.getSongName());
		singerText.setText(entity.getSinger());

		singerText.setTag(MUSIC_ID_PREFIX + entity.getMusicID());
		// The cached icon needs both the cache display switched on and the song downloaded; any
		// other case shows the uncached icon.
		if (showCacheState && entity.isDownloadFinished()) {
			singerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cached, 0, 0, 0);
		} else {
			singerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncache, 0, 0, 0);
		}

		if (entity.isCollected()) {
			favouriteBtn.setImageResource(R.drawable.btn_song_collected);
		} else {
			favouriteBtn.setImageResource(R.drawable.btn_song_uncollect);
		}

		// The listener reads the song from the button's tag.
		favouriteBtn.setTag(entity);
		favouriteBtn.setOnClickListener(favBtnClickListener);
	}

	public void setItemFavBtnOnClickListener(View.OnClickListener listener) {
		favBtnClickListener = listener;
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter the adapter's data directly.
	 */
	public synchronized List<FavSongEntity> getFavSongList() {
		return favSongs;
	}

	public boolean isShowCacheState() {
		return showCacheState;
	}

	public void setShowCacheState(boolean showCacheState) {
		this.showCacheState = showCacheState;
		this.notifyDataSetChanged();
	}

	/**
	 * Marks only the first song with this music id. The flag is stored even when the cache display
	 * is off, so the icon appears later once setShowCacheState(true) rebinds the rows. A row that
	 * is not visible is skipped and picks up the flag on its next bind.
	 */
	public void setCacheFinished(long musicId) {
		for (FavSongEntity item : favSongs) {
			if (null != item) {
				if (item.getMusicID() == musicId) {
					item.setDownloadFinished(true);
					break;
				}
			}
		}
		if (showCacheState) {
			TextView singerText = (TextView) parentView.findViewWithTag(MUSIC_ID_PREFIX + musicId);
			if (null != singerText)
				singerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cached, 0, 0, 0);
		}
	}
}
