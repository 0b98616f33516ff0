/*
 * Shows past search words as list rows, each with a delete control that shares one click listener
 * supplied by the owner. setListStrs replaces the words and refreshes the list. The row and its
 * delete control both carry the word as their tag, so a click handler can tell which word it
 * belongs to.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchChannelHistoryAdapter extends BaseAdapter {
	private Context context = null;
	private View.OnClickListener clickListener = null;
	private ArrayList<String> history;



	public SearchChannelHistoryAdapter(Context context,
			View.OnClickListener clickListener2) {
		this.context = context;
		this.clickListener = clickListener2;
		history = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return history != null ? history.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return history != null ? history.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated only when no recycled view is offered; the text and both tags are
		// rebound on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_searchchannelhis_list, null);
		}

		String searchWord = (String) getItem(position);
		TextView search_his_text = (TextView) convertView.findViewById(R.id.searchchannelhis_tx);
		search_his_text.setText(searchWord);
		convertView.setTag(searchWord);

		View del_view = convertView.findViewById(R.id.searchchannelhis_del);
		del_view.setOnClickListener(clickListener);
		del_view.setTag(searchWord);

		return convertView;
	}

	public void setListStrs(List<String> listStrs) {
		// A null list is ignored and keeps the current words; any other list, even an empty one,
		// replaces them and refreshes the view.
		if (listStrs != null) {
			if(history==null)
			{
				history = new ArrayList<String>();
			}
			history.clear();
			history.addAll(listStrs);
			this.notifyDataSetChanged();
		}
	}


}
