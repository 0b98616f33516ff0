/*
 * Lists AlarmPackage names in item_alarm_typelist rows and shows a check icon only on the row
 * whose position equals selectIndex, which starts at 0, so the first row is checked until set
 * otherwise. addAll replaces the whole list and cleanAll empties it, each notifying the list view;
 * setSelectIndex does not notify, so the check mark moves on the next redraw.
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

public class AlarmPluginListAdapter extends BaseAdapter {

	// 上下文
	private Context context;

	// 数据
	private List<AlarmPackage> packages = null;

	/** 选中的选项 */
	private int selectIndex;

	public AlarmPluginListAdapter(Context context) {
		this.context = context;
		packages = new ArrayList<AlarmPackage>();
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position >= 0 && position < packages.size()) {
			return packages.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(List<AlarmPackage> entities) {
		packages.clear();
		packages.addAll(entities);
		notifyDataSetChanged();
	}

	public void cleanAll() {
		packages.clear();
		notifyDataSetChanged();
	}

	public void setSelectIndex(int index) {
		this.selectIndex = index;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_alarm_typelist, null);
		}
		AlarmPackage alarmPackage = packages.get(position);
		boolean selected = (selectIndex == position ? true : false);
		bindItemView(view, alarmPackage,selected);
		// Each row's tag holds its AlarmPackage, so a click handler can read it from the view.
		view.setTag(alarmPackage);
		return view;
	}

	private void bindItemView(View view, AlarmPackage alarmPackage,
			boolean selected) {
		TextView typeName = (TextView) view.findViewById(R.id.type_name);
		ImageView selectedIcon = (ImageView) view.findViewById(R.id.check_icon);
		typeName.setText(alarmPackage.getName());
		selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
