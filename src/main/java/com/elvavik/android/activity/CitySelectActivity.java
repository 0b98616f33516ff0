/*
 * Lets the user pick a city and returns it to the caller through setResult. Cities are read once
 * from the T_City table of a SQLite file, sorted by NameSort, and kept in `cities`. The user can
 * tap a list row, tap a hot-city shortcut, or type a prefix that filters the list. A side letter
 * index jumps to the first city of a group and shows a floating letter for 1.5 s. The letter index
 * and the default list are built from the same `cities` list, so their positions match. The
 * floating letter is added to the WindowManager in onCreate and removed in onDestroy.
 */
package com.elvavik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.db.CitySelectDBManager;
import com.elvavik.android.entity.CityEntity;
import com.elvavik.android.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 选择城市界面
 * 
 */
public class CitySelectActivity extends BaseActivity {
	
	private MyLetterListView letterListView;
	/**
	 * Maps each NameSort value to the index in `cities` of the first city that has that value;
	 * filled by buildLetterIndex.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Same length as `cities`; an entry is set only at the first index of each NameSort group and
	 * stays null elsewhere.
	 */
	private String[] letterTitles;
	private BaseAdapter defaultAdapter;
	/**
	 * Rebuilt on every non-empty text change from the filtered list.
	 */
	private BaseAdapter searchAdapter;
	private Handler handler;
	private HideOverlayTask hideOverlayTask;
	private ArrayList<CityEntity> cities;
	private ListView cityListView;
	private TextView overlayView;
	private EditText inputEditText;
	private View headerView;
	private SQLiteDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cityselect);
		mTopView = findViewById(R.id.base_top_bar);
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.plugin_weather_city_title);
        showLeftImageButton(R.drawable.btn_back);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
        mRight_btn.setVisibility(View.INVISIBLE);
		cityListView = (ListView) findViewById(R.id.city_list);
		headerView = View.inflate(this, R.layout.layout_cityselect_header,
				null);
		// The header is added as not selectable and takes list position 0, so city index i sits at
		// list position i + 1.
		cityListView.addHeaderView(headerView, null, false);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		CitySelectDBManager dbManager = new CitySelectDBManager(
				CitySelectActivity.this);
		dbManager.openDateBase();
		dbManager.closeDatabase();

		// init database
		database = SQLiteDatabase.openOrCreateDatabase(
				CitySelectDBManager.DB_PATH + "/"
						+ "china_city_name.db", null);

		// loadCities reads the `database` field, so it must run after the open above and before
		// the close below.
		cities = loadCities();
		database.close();

		letterListView
					.setOnTouchingLetterChangedListener(new LetterTouchListener());
		letterPositions = new HashMap<String, Integer>();
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
		// The overlay must exist before any letter touch, because LetterTouchListener and
		// HideOverlayTask dereference overlayView.
		showOverlayView();
		showCities(cities);
		// Indexes are computed on the same list that defaultAdapter shows, so a stored index maps
		// directly to a row.
		buildLetterIndex(cities);
		cityListView.setOnItemClickListener(new CityItemClickListener());

		inputEditText = (EditText) findViewById(R.id.inputTxt);
		inputEditText.addTextChangedListener(new TextWatcher() {
			private int startPosition;
			private int changeCount;
			private CharSequence beforeText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String city = s.toString();
				// Empty input shows the header again and restores the full list.
				if (city == null || city.equals("")) {
					headerView.setPadding(0, 0, 0, 0);
					cityListView.setAdapter(defaultAdapter);
					return;
				}
				// 按输入内容前缀匹配城市名
				Pattern pattern = Pattern.compile(Pattern.quote(city));
				List<CityEntity> temp_city_list = new ArrayList<CityEntity>();
				for (int i = 0; i < cities.size(); i++) {
					CityEntity temp_city = cities.get(i);
					Matcher matcher = pattern.matcher(temp_city.getCityName());
					if (matcher.lookingAt()) {
						temp_city_list.add(temp_city);
					}
				}
				searchAdapter = new CityAdapter(getApplicationContext(),
						temp_city_list);
				// A negative top padding equal to the header's height hides the header while
				// search results are shown.
				headerView.setPadding(0, -headerView.getHeight(), 0, 0);
				cityListView.setAdapter(searchAdapter);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		//快捷城市的点击事件
		int[] hot_cities = new int[]{
				R.id.hot_city_beijing,
				R.id.hot_city_shangehai,
				R.id.hot_city_guangzhou,
				R.id.hot_city_shenzhen};
		// Each shortcut looks up a city by its own displayed text; if no name in `cities` matches
		// exactly, the click does nothing.
		for (int i = 0; i < hot_cities.length; i++) {
			TextView city = (TextView)findViewById(hot_cities[i]);
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String selsct_city = ""+((TextView)view).getText();
					selectCityByName(selsct_city);
				}
			};
			city.setOnClickListener(listener);	
		}
		

	}
	
	
	
	
	@Override
	protected void onDestroy() {
		// The overlay was attached to the WindowManager rather than to the activity layout, so it
		// must be removed here explicitly.
		if (overlayView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.removeView(overlayView);
		}
		super.onDestroy();
	}

	/**
	 * 将选中的城市放回到主界面
	 * @param select_city
	 */
	private void selectCityByName(String select_city){
		// Linear scan in which the first exact name match wins; with duplicate names, the earliest
		// one in NameSort order is returned.
		for (int i = 0; i < cities.size(); i++) {
			if(select_city.equals(cities.get(i).getCityName())){
				CityEntity city = cities.get(i);
				finishWithCity(city);
				return;
			}
		}
	}
	/**
	 * @Description: 加载城市的位置，名称信息
	 */
	private ArrayList<CityEntity> loadCities() {
		ArrayList<CityEntity> tempcities = new ArrayList<CityEntity>();

		// Ordering by NameSort places equal sort keys next to each other, which buildLetterIndex
		// and getView rely on to find group starts by comparing each city with the one before it.
		String sql = "SELECT AREAID,CityName,NameSort,PROVCN FROM "
				+ "T_City" + " ORDER BY NameSort";
		Cursor cursor = database.rawQuery(sql, null);
		// An empty table yields an empty list, and the cursor is closed in both cases.
		if (cursor.getCount() > 0) {
			int areaIdIndex = cursor
					.getColumnIndex("AREAID");
			int cityNameIndex = cursor
					.getColumnIndex("CityName");
			int nameSortIndex = cursor
					.getColumnIndex("NameSort");
			int provinceNameIndex = cursor
					.getColumnIndex("PROVCN");
			// 游标移动到第一条记录的位置
			cursor.moveToFirst();

			// 将查询结果转换为城市列表
			for (int i = 0; i < cursor.getCount(); i++) {
				CityEntity entity = new CityEntity();
				entity.setAreaID(cursor.getInt(areaIdIndex));
				entity.setCityName(cursor.getString(cityNameIndex));
				entity.setNameSort(cursor.getString(nameSortIndex));
				entity.setProvinceName(cursor.getString(provinceNameIndex));
				tempcities.add(entity);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return tempcities;
	}
	
	/**
	 * 点击城市之后
	 * @param city
	 */
	private void finishWithCity(CityEntity city){
		if(city!=null){
			Toast.makeText(CitySelectActivity.this, city.getCityName(), Toast.LENGTH_SHORT).show();
			// The result intent carries a data URI ending in the city name, plus name, province
			// and area-ID extras; callers must read them with these exact keys, including
			// "CITI_AREAID".
			Uri data = Uri.parse("content://CitySelectActivity/"
					+ city.getCityName());
			Intent intent = new Intent(null, data);
			intent.putExtra("CITY_NAME", city.getCityName());
			intent.putExtra("PROVINCE_NAME", city.getProvinceName());
			intent.putExtra("CITI_AREAID", city.getAreaID());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 展示城市列表
	 * 
	 * @param cities
	 */
	private void showCities(List<CityEntity> cities) {
		if (null != cities) {
			defaultAdapter = new CityAdapter(CitySelectActivity.this, cities);
			cityListView.setAdapter(defaultAdapter);
		}
	}

	/**
	 * 索引激活事件
	 */
	private class LetterTouchListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// A letter with no group in the index is ignored.
			if (letterPositions.get(s) != null) {
				int position = letterPositions.get(s);
				String changeText = "" + inputEditText.getText();

				// Clearing the text fires onTextChanged with empty input, which restores
				// defaultAdapter, so `position` refers to the full list.
				if (changeText != null && !changeText.equals(""))
					inputEditText.setText("");

				// Adds 1 to skip the header row.
				cityListView.setSelection(position + 1);
				overlayView.setText(letterTitles[position]);
				overlayView.setVisibility(View.VISIBLE);
				// Cancels the pending hide first, so during a fast drag the overlay stays visible
				// until 1.5 s after the last letter change.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}

	}
	/**
	 * Description: 城市列表点击事件
	 *
	 */
	class CityItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> view, View v, int index, long id) {
			// Once a header is added, ListView.getAdapter returns a header-wrapping adapter, so
			// `index` (which counts the header) maps to the right city for both the default and
			// the search adapter.
			CityEntity city = (CityEntity) cityListView.getAdapter().getItem(
					index);
			finishWithCity(city);
		}

	}
	
	/**
	 * Description: 索引构建
	 * @param cities2
	 */
	private void buildLetterIndex(List<CityEntity> cities2) {
		// Example: NameSort values [A, A, B] give positions {A:0, B:2} and titles [A, null, B].
		// Index 0 starts a group because it is compared with " ".
		letterPositions = new HashMap<String, Integer>();
		letterTitles = new String[cities2.size()];
		for (int i = 0; i < cities2.size(); i++) {
			// 当前城市的拼音首字母
			String currentStr = cities2.get(i).getNameSort();
			// 上一个城市的拼音首字母
			String previewStr = (i - 1) >= 0 ? cities2.get(i - 1).getNameSort()
					: " ";
			if (!previewStr.equals(currentStr)) {
				String name = cities2.get(i).getNameSort();
				letterPositions.put(name, i);
				letterTitles[i] = name;
			}
		}
	}

	/**
	 * 显示悬浮的字母
	 */
	private void showOverlayView() {
		overlayView = (TextView) LayoutInflater
				.from(this).inflate(
						R.layout.activity_cityselect_overlay, null);
		overlayView.setVisibility(View.INVISIBLE);

		// The flags make the overlay neither focusable nor touchable, so touches reach the views
		// below; TRANSLUCENT lets it have a transparent background.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(overlayView, lp);
	}

	/**
	 * @Description: 城市Listview适配器
	 */
	private class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CityEntity> cities;

		public CityAdapter(Context context, List<CityEntity> cities) {
			this.inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder holder = null;
			// A new row view is inflated only when none is recycled; its holder is stored as the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_cityselectitem, null);
				holder = new CityViewHolder();
				holder.alphaView = (TextView) convertView
						.findViewById(R.id.alpha);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}

			holder.nameView.setText(cities.get(position).getCityName());

			String currentStr = cities.get(position).getNameSort();
			String previewStr = (position - 1) >= 0 ? cities.get(position - 1)
					.getNameSort() : " ";
			// Uses the same neighbour comparison as buildLetterIndex, so the letter heading
			// appears only on the first row of each group; in search results the comparison is
			// made against the previous row of the filtered list.
			if (!previewStr.equals(currentStr)) {
				holder.alphaView.setVisibility(View.VISIBLE);
				holder.alphaView.setText(currentStr);
			} else {
				holder.alphaView.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class CityViewHolder {
			TextView alphaView;
			TextView nameView;
		}

	}

	/**
	 * 
	 * @Description: 隐藏悬浮字母View
	 * 
	 */
	private class HideOverlayTask implements Runnable {

		@Override
		public void run() {
			// GONE also stops the overlay from taking up layout space until the next letter touch
			// makes it visible.
			overlayView.setVisibility(View.GONE);
		}

	}
}
