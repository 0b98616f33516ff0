/*
 * Shows alarm packages as a single-choice list, each row with a name and a check icon visible only
 * on the row at selectIndex. The package is set as each row's tag so click handlers can read it.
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
import com.elvavik.android.entity.AlarmPackage;

import java.util.ArrayList;
import java.util.List;

public class AudioComponentWeatherAdapter extends BaseAdapter {
	
	private Context context;
	private List<AlarmPackage> packages;
	/**
	 * Starts at 0, so the first row is checked until another index is set.
	 */
	private int selectIndex;
	
	public AudioComponentWeatherAdapter(Context contex) {
		this.context = contex;
		this.packages = new ArrayList<AlarmPackage>();
	}
	
	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if(position<0 || position>=packages.size()) return null; 
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces rather than appends; a null list makes ArrayList.addAll throw.
	 */
	public void addAll(List<AlarmPackage> sources) {
		packages.clear();
		packages.addAll(sources);
		this.notifyDataSetChanged();
	}
	
	public void cleanAll() {
		packages.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Does not notify the list; the caller must call notifyDataSetChanged for the check mark to
	 * move.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept, so bindItem looks up the child views on every bind.
		if (convertView == null) {
			LayoutInflater factory=LayoutInflater.from(context);
			convertView = factory.inflate(R.layout.item_alarm_typelist, null);
		}
		AlarmPackage tmp=packages.get(position);
		// Only the row whose position equals selectIndex shows the check.
		boolean isSelected=selectIndex==position;
		bindItem(convertView, tmp, isSelected);
		convertView.setTag(tmp);
		
		return convertView;
	}

	private void bindItem(View convertView, AlarmPackage tmp, boolean isSelected) {
		TextView namev=(TextView) convertView.findViewById(R.id.type_name);
		ImageView iconv=(ImageView) convertView.findViewById(R.id.check_icon);
		
		namev.setText(tmp.getName());
		if(isSelected) {
			iconv.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so names line up on every row.
			iconv.setVisibility(View.INVISIBLE);
		}
	}
}
