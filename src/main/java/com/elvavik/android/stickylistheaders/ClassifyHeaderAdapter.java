/*
 * Supplies list rows for classify labels, where each row is either a section head or a detail
 * item. setAdapterListData copies a new list into the adapter's own list and triggers a redraw.
 * getView inflates one layout that holds both a head part and a detail part, hides both, then
 * shows the one chosen by the item's isHead flag. The head shows the name only. The detail shows
 * the name and an icon.
 */
package com.elvavik.android.stickylistheaders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ClassifyEntity.ClassifyLabelInfo;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassifyHeaderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts as an empty list, so getCount returns 0 until data is set.
	 */
	private ArrayList<ClassifyLabelInfo> labelList = new ArrayList<ClassifyLabelInfo>();

	public ClassifyHeaderAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return labelList != null ? labelList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Indexes straight into the list, so a position outside 0..size-1 throws from
		// ArrayList.get.
		return labelList != null ? labelList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a call to
		// setAdapterListData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassifyLabelInfo classifyLabelItem = labelList.get(position);
		// A null entry skips all binding and returns convertView as passed in.
		if (classifyLabelItem != null) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_classify_list_item, null);
			}
			View headView = convertView
					.findViewById(R.id.layout_classify_list_head_item);
			View detailView = convertView
					.findViewById(R.id.layout_classify_list_item);

			// Both parts are hidden first because a recycled row may still show the other kind.
			// Exactly one is then made visible.
			headView.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			if (classifyLabelItem.isHead()) {// Head
				headView.setVisibility(View.VISIBLE);
				TextView headTV = (TextView) convertView
						.findViewById(R.id.classify_list_head_item_name);
				headTV.setText(classifyLabelItem.getLiName());
			} else {
				detailView.setVisibility(View.VISIBLE);
				TextView detailTV = (TextView) convertView
						.findViewById(R.id.classify_list_item_name);
				detailTV.setText(classifyLabelItem.getLiName());
				ImageView iconImg = (ImageView) convertView
						.findViewById(R.id.classify_list_item_img);
				// The default mini image is set before the label's icon is handed to
				// TTFMImageUtils. This way a recycled row starts from the placeholder rather than
				// the previous label's icon.
				iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.img_channel_default_mini));
				TTFMImageUtils.setMiniImageView(iconImg,classifyLabelItem.getLiIco(),null);
			}
			// The row's tag holds the bound label, so click handlers can read the item from the
			// view.
			convertView.setTag(classifyLabelItem);
		}

		return convertView;
	}

	public void setAdapterListData(List<ClassifyLabelInfo> lislabelList) {
		if (labelList == null) {
			labelList = new ArrayList<ClassifyLabelInfo>();
		}
		// The entries are copied into the adapter's own list. Later changes to the caller's list
		// are not seen until this method is called again.
		labelList.clear();
		labelList.addAll(lislabelList);
		notifyDataSetChanged();
	}

}
