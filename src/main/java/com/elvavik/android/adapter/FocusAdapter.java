/*
 * Feeds a looping banner of channel background images to a Gallery. With more than one channel,
 * the count is Integer.MAX_VALUE and every position is reduced modulo the list size, so the banner
 * scrolls without end. Each image comes from the memory cache, or else is loaded asynchronously.
 * The load callback looks up the view by its URL tag, so a view that has been reused for another
 * URL does not get the stale bitmap.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.entity.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

public class FocusAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChannelEntity> channels;
	private View parentView;
	private int startIndex = 0;

	public FocusAdapter(Context context, View parentView) {
		super();
		this.context = context;
		this.parentView = parentView;
		channels = new ArrayList<ChannelEntity>();
	}

	@Override
	public int getCount() {
		if (channels.size() > 1) {
			// 循环滚动, 可滚动无限次
			return Integer.MAX_VALUE;
		}

		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a channel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The position wraps around the list, so with 3 channels position 7 maps to index 1.
		return channels.size() > 0 ? (long) channels.get(position % channels.size()).getChannelId() : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, with 3 channels position -2 becomes 1.
		if (position < 0) {
			// 循环滚动的时候可滚动到负数项
			position += channels.size();
		}
		final ChannelEntity channel = channels.get(position % channels.size());
		// The height is the first Appscreen value divided by 1.85; that value is also used as the
		// width below. For example, 1080 gives a height of 583.
		int imgHeight = (int) (ElvaVikApp.Appscreen[0] / 1.85);
		ImageView imageView = (ImageView) convertView;
		if (null == imageView) {
			imageView = new ImageView(context);
		}
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setAdjustViewBounds(false);
		String channelBgImgUrl = channel.getChannelBackgroundImg();
		// The URL tag is what the load callback uses to find this view again.
		imageView.setTag(channelBgImgUrl);
		Bitmap banner = ElvaVikApp.mImageCache.getBitmapFromMemCache(channelBgImgUrl, null, 0, 0);
		if (banner != null) {
			imageView.setImageBitmap(banner);
		} else {
			ElvaVikApp.mImageCache.loadImageAsync(channelBgImgUrl, 0, 0, new ImageCache.Callback() {

				@Override
				public void imageLoaded(String url, int width, int height, Bitmap result) {
					if (result != null) {
						if (parentView.findViewWithTag(url) instanceof ImageView) {
							ImageView iv = (ImageView) parentView.findViewWithTag(url);
							iv.setImageBitmap(result);
						}
					}
				}
			});
		}

		imageView.setLayoutParams(new Gallery.LayoutParams(ElvaVikApp.Appscreen[0], imgHeight));
		return imageView;
	}

	/**
	 * The list is cleared without notifyDataSetChanged, so the Gallery still holds the old count
	 * until the next refresh.
	 */
	public void clearList() {
		channels.clear();
	}

	/**
	 * Replaces the whole list, then refreshes.
	 */
	public void addListObject(List<ChannelEntity> list) {
		channels.clear();
		channels.addAll(list);
		this.notifyDataSetChanged();
	}

	public void addListItem(ChannelEntity channel) {
		channels.add(channel);
		this.notifyDataSetChanged();
	}

}
