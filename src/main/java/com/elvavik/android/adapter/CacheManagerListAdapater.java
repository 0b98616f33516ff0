/*
 * Lists cached channel items with title, cache size and, for channels other than the favourites
 * channel, download progress, a percent, a done label and a pause/resume toggle. A check mode
 * shows a check icon on each row, and the checked items are kept in checkedList. setCheckShow
 * switches the mode and clears the selection; selectAll, clearAll, setSelect and toggleSelect edit
 * it and notify. The list and selection methods are synchronized on the adapter, and getView reads
 * through the synchronized getItem. setData and remove do not notify, so the caller must refresh.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.data.CacheSwitch;
import com.elvavik.android.playcenter.cachelist.ICacheList;
import com.elvavik.android.playcenter.channel.FavSongChannel;
import com.elvavik.android.utils.TTFMImageUtils;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheManagerListAdapater extends BaseAdapter {
	
	/**
	 * Callback for a row's checked state changing, supplied through the constructor.
	 */
	public interface CheckToogleListener {
		void onCheckChanged(
				ICacheList item, boolean checked);
	}
	private CheckToogleListener checkListener;
	
	private List<ICacheList> cacheList;

	/**
	 * Replaces the contents without notifying; call notifyDataSetChanged afterwards.
	 */
	public synchronized void setData(List<ICacheList> data) {
		cacheList.clear();
		cacheList.addAll(data);
	}
	
	public synchronized void remove(ICacheList channel) {
		// Removes the first equal entry and does not notify.
		cacheList.remove(channel);
	}
	
	public synchronized void removeAll() {
		cacheList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public synchronized int getCount() {
		return cacheList.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// Throws for an out-of-range position.
		return cacheList.get(position);
	}

	@Override
	public synchronized long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ICacheList item = (ICacheList) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cachelist, null);
		}

		// The item is the row's tag so row click handlers can read it.
		convertView.setTag(item);
		bindItem(convertView, item);
		return convertView;
	}

	private void bindItem(View convertView, ICacheList item) {
		ImageView channelBgImg = (ImageView) convertView.findViewById(R.id.channelBgImg);
		TextView channelTitle = (TextView) convertView.findViewById(R.id.channelTitle);
		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
		TextView cacheSize = (TextView) convertView.findViewById(R.id.cacheSize);
		TextView cachePercent = (TextView) convertView.findViewById(R.id.cachePercent);
		ImageView toogleBtn = (ImageView) convertView.findViewById(R.id.toogleBtn);
		TextView doneTxt = (TextView) convertView.findViewById(R.id.doneTxt);
		ImageView checkBtn = (ImageView) convertView.findViewById(R.id.check_btn);
		
		
		// The check icon takes no space outside check mode.
		if(checkShow) {
			checkBtn.setVisibility(View.VISIBLE);
		} else {
			checkBtn.setVisibility(View.GONE);
		}
		
		
		// Selection uses equals, so the icon follows any equal item in checkedList.
		if(checkedList.contains(item)) {
			checkBtn.setImageResource(R.drawable.ic_checked_cm);
		} else {
			checkBtn.setImageResource(R.drawable.ic_uncheck_cm);
		}
		
			
		channelTitle.setText(item.getChannelName());
		
		cacheSize.setText(TTFMUtils.formatCacheSize(item.getCacheSize(context)));
		// The favourites channel is matched by id; its row hides progress, percent and toggle, and
		// shows done only when it has cached songs and is finished.
		boolean isFavChannel = item.getChannelId()==FavSongChannel.getInstance(context).getChannelId();
		if(isFavChannel) {
			channelBgImg.setImageResource(R.drawable.img_sublist_fav_channel_header);
			progressBar.setVisibility(View.GONE);
			cachePercent.setVisibility(View.GONE);
			toogleBtn.setVisibility(View.GONE);
			if(item.getCachedNum()>0 && item.isFinished()) {
				doneTxt.setVisibility(View.VISIBLE);
			} else {
				doneTxt.setVisibility(View.GONE);
			}
		} else {
			// 图片
			TTFMImageUtils.setImageView(channelBgImg, item.getChannelBgImgUrl(), 0.3f, R.drawable.img_channel_default_mini);
	
			// The progress is clamped to the target, so the bar never overflows. Example: target
			// 600 with progress 750 clamps to 600 and shows "100%"; a target of 0 shows "0%".
			int targetDuration = (int) CacheSwitch.getInstance(context).getChannelCacheDuration(item.getChannelId());
			int curProgress = (int) TTFMUtils.countCacheDownloadProgress(item.getChannelId());
			curProgress = Math.min(targetDuration, curProgress);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(targetDuration);
			progressBar.setProgress(curProgress);
			cachePercent.setVisibility(View.VISIBLE);
			if (targetDuration != 0) {
				if(curProgress>=targetDuration) {
					cachePercent.setText("100%");
				} else {
					cachePercent.setText(TTFMUtils.formatCacheProgress(curProgress, targetDuration));
				}
			} else {
				cachePercent.setText("0%");
			}
			
			// A finished channel shows done instead of the toggle; otherwise the toggle offers
			// start when paused and pause when running.
			if(item.isFinished()) {
				doneTxt.setVisibility(View.VISIBLE);
				toogleBtn.setVisibility(View.GONE);
			} else {
				doneTxt.setVisibility(View.GONE);
				toogleBtn.setVisibility(View.VISIBLE);
				if(item.isPause()) {
					toogleBtn.setImageResource(R.drawable.btn_cache_manager_start);
				} else {
					toogleBtn.setImageResource(R.drawable.btn_cache_manager_pause);
				}
			}
			// The shared click listener reads the item from the toggle's tag.
			toogleBtn.setTag(item);
			toogleBtn.setOnClickListener(clickListener);
		}
	}


	private Context context;
	private View.OnClickListener clickListener;
	public CacheManagerListAdapater(Context context,
			CheckToogleListener checkListener, View.OnClickListener listener) {
		super();
		this.context = context;
		this.checkListener = checkListener;
		this.clickListener = listener;
		// Both lists are created here, so later methods can use them without null checks.
		this.checkedList=new ArrayList<ICacheList>();
		this.cacheList=new ArrayList<ICacheList>();
	}
	

	private boolean checkShow;
	private List<ICacheList> checkedList;
	/**
	 * Changing the mode always drops the current selection.
	 */
	public synchronized void setCheckShow(boolean checkShow) {
		this.checkShow=checkShow;
		this.checkedList.clear();
		notifyDataSetChanged();
	}

	public synchronized List<ICacheList> getCheckedList() {
		return checkedList;
	}
	
	public synchronized void selectAll() {
		this.checkedList.clear();
		// Null entries are never selected.
		for(ICacheList tmp : cacheList) {
			if(tmp!=null) {
				checkedList.add(tmp);
			}
		}
		notifyDataSetChanged();
	}
	
	public synchronized void clearAll() {
		this.checkedList.clear();
		notifyDataSetChanged();
	}

	public synchronized void setSelect(int position,boolean checked) {
		ICacheList select = cacheList.get(position);
		if(checked) {
			// The contains check keeps an item from being added twice.
			if(!checkedList.contains(select)) {
				checkedList.add(select);
			}
		} else {
			checkedList.remove(select);
		}
		notifyDataSetChanged();
	}


	/**
	 * Flips the check on the item at position; an invalid position throws.
	 */
	public synchronized void toggleSelect(int position) {
		ICacheList select = cacheList.get(position);
		boolean checked=!checkedList.contains(select);
		if(checked) {
			checkedList.add(select);
		} else {
			checkedList.remove(select);
		}
		notifyDataSetChanged();
	}

}
