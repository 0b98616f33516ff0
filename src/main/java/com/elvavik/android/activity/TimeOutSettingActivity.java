/*
 * Shows a fixed list of timer choices, marks the one currently stored in TimeOutStaticSetting, and
 * on a tap stores the new label and number there and broadcasts a change intent. onCreate runs
 * iniListData, which loads selectKey and rebuilds items, and then iniView, which attaches the
 * adapter and click listener. The adapter draws rows from items and selectKey, and tags each row
 * with its item so the click listener can read it back.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.TimeOutStaticSetting;
import com.elvavik.android.R;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;

public class TimeOutSettingActivity extends BaseActivity {
	private XListView listView;
	private TimeOutAdapter adapter = null;
	private ArrayList<TimeOutItem> items = new ArrayList<TimeOutItem>();

	/**
	 * Starts equal to the first entry's label and is replaced in iniListData by the stored key; it
	 * is compared with row labels to place the mark.
	 */
	private String selectKey = "停用";

	/**
	 * One choice: name is both the shown label and the value matched against selectKey, and
	 * seconds is the number passed to setmTimeOut.
	 */
	class TimeOutItem {
		private String name = "";
		private int seconds = 0;

		public TimeOutItem(String name, int seconds) {
			this.name = name;
			this.seconds = seconds;
		}
	}

	class TimeOutAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeOutItem item = items.get(position);
			// Recycled rows are reused and only inflated when none is supplied.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_timeout_item, null);
			}
			TextView timeout_item_name = (TextView) convertView
					.findViewById(R.id.timeout_item_name);
			timeout_item_name.setText(item.name);
			ImageView timeout_item_select = (ImageView) convertView
					.findViewById(R.id.timeout_item_select);
			// Reset on every bind, because a recycled row may still show the mark from the
			// position it held before.
			timeout_item_select.setVisibility(View.INVISIBLE);
			if (item.name.equals(selectKey)) {
				// The first entry (0) never gets a mark, so choosing it leaves every row unmarked.
				if (!item.name.equals("停用")) {
					timeout_item_select.setVisibility(View.VISIBLE);
				}
			}
			// The click listener reads this tag to find which item was tapped.
			convertView.setTag(item);
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_channel_bbs_manager_activity);
		setTitle("定时关闭");
		showLeftImageButton(R.drawable.btn_back);
		showRightButton(R.string.btn_cancle, View.INVISIBLE);
		// Loads selectKey and the items before the adapter is attached, so the first draw already
		// marks the stored choice.
		iniListData();
		iniView();
	}

	public void iniView() {
		listView = (XListView) findViewById(android.R.id.list);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// A clicked view without a TimeOutItem tag makes the cast or the name access
					// throw, and the empty catch ignores that click.
					TimeOutItem _item = (TimeOutItem) view.getTag();
					// Tapping the current choice changes nothing: no store, no redraw, no
					// broadcast.
					if (!selectKey.equals(_item.name)) {
						selectKey = _item.name;
						TimeOutStaticSetting.setmSelectKey(selectKey);
						TimeOutStaticSetting.setmTimeOut(_item.seconds);
						// Redraws rows so the mark moves to the new selectKey.
						adapter.notifyDataSetChanged();
						Intent in = new Intent(
								"com.ttfm.andorid.timeoutsetting_change");
						sendBroadcast(in);
					}
				} catch (Exception e) {

				}
			}
		});
		adapter = new TimeOutAdapter();
		listView.setAdapter(adapter);

	}

	public void iniListData() {
		selectKey = TimeOutStaticSetting.getmSelectKey();
		if (null == items) {
			items = new ArrayList<TimeOutItem>();
		}
		// Cleared first so calling this again does not duplicate the seven entries.
		items.clear();
		items.add(new TimeOutItem("停用", 0));
		items.add(new TimeOutItem("10分钟后", 10));
		items.add(new TimeOutItem("20分钟后", 20));
		items.add(new TimeOutItem("30分钟后", 30));
		items.add(new TimeOutItem("45分钟后", 45));
		items.add(new TimeOutItem("60分钟后", 60));
		items.add(new TimeOutItem("90分钟后", 90));

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void leftButtonOnClick() {
		super.leftButtonOnClick();
	}

	@Override
	public void rightButtonOnClick() {
		super.rightButtonOnClick();
	}

	@Override
	public void leftImageButtonOnClick() {
		super.leftImageButtonOnClick();
		// The back arrow closes the screen; the choice is already stored at tap time.
		finish();
	}

	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
