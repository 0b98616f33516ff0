/*
 * A compound view that pairs a FocusGallery with a title line. Callers fill the public
 * mFocusImageData and then call upDateData or onlyOneItemData, which load the adapter, show the
 * first channel's name and select position 0. Selecting an item updates the title from the
 * matching channel. Clicking an item reports the channel index and id to the FocusImageListener
 * set through setFocusOnItemClick.
 */
package com.elvavik.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.adapter.FocusAdapter;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelGetResult;
import com.elvavik.android.utils.FastDoubleClick;

import java.util.List;

public class FocusImageView extends LinearLayout {
	private FocusGallery gallery;
	private TextView titleText;
	private FocusAdapter adapter;
	private Context context = null;

	public ChannelGetResult mFocusImageData = new ChannelGetResult();
	private FocusImageListener listener = null;

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.focusimage, this, true);

		this.context = context;

		gallery = (FocusGallery) findViewById(R.id.focusGallery);
		titleText = (TextView) findViewById(R.id.titleText);
		adapter = new FocusAdapter(context, gallery);
		gallery.setAdapter(adapter);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Gallery positions are folded onto the channel list with a modulo; for
					// example, position 7 with 5 channels shows channel 2. An empty list makes the
					// modulo throw, and the empty catch absorbs it, leaving the title unchanged.
					int index = position
							% mFocusImageData.getChannels().size();
					if (index >= 0 &&
							mFocusImageData.getChannels().size()> 0 &&
							index < mFocusImageData.getChannels().size()) {
						ChannelEntity item = mFocusImageData.getChannels().get(index);
						titleText.setText(item.getChannelName());
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are dropped whenever FastDoubleClick.isFastDoubleClick() returns true.
				if (FastDoubleClick.isFastDoubleClick())
					return;
				
				int channelsCount = mFocusImageData.getChannels().size();
				
				// Checking the count first keeps the modulo below from dividing by zero. Items
				// whose id is negative are not reported.
				if (channelsCount > 0) {
					int index = position % channelsCount;
	
					if (listener != null && id > -1) {
						listener.focusImageOnItemClick(index, id);
					}
				}
			}
		});
	}
	
	public void setFocusOnItemClick(FocusImageListener listener) {
		this.listener = listener;
	}
	
	public void addData() {
		
	}

	public void upDateData() {
		List<ChannelEntity> bannerData = mFocusImageData.getChannels();
		// A null or empty list clears the title and the adapter and refreshes the gallery.
		if (bannerData != null && bannerData.size() > 0) {
			adapter.addListObject(bannerData);
			titleText.setText(bannerData.get(0).getChannelName() + "");
			gallery.setSelection(0);
		} else {
			titleText.setText("");
			adapter.clearList();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 只保留第一个元素
	 */
	public void onlyOneItemData() {
		List<ChannelEntity> bannerData = mFocusImageData.getChannels();
		// Replaces the adapter contents with just the first channel; with no channels nothing
		// changes.
		if (bannerData != null && bannerData.size() > 0) {
			adapter.clearList();
			adapter.addListItem(bannerData.get(0));
			titleText.setText(bannerData.get(0).getChannelName() + "");
			gallery.setSelection(0);
		}
	}

	public void notifyDataSetInvalidated() {
		adapter.notifyDataSetChanged();
	}
}
