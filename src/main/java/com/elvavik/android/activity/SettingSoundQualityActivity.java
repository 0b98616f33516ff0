/*
 * Lets the user choose online playback quality separately for 2G and Wi-Fi networks. onCreate
 * reads the title from the intent extras and the saved levels from Setting. iniView then routes
 * every row's clicks to onClick, and iniSelect shows one selection mark per group. A tap stores
 * the new level, redraws that group's marks and saves it through seSettingSoundquality, which also
 * broadcasts a change intent. Group 0 is 2G with levels 1 to 3; group 1 is Wi-Fi with levels 2 and
 * 3 only.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.elvavik.android.R;
import com.elvavik.android.setting.Setting;
import com.elvavik.android.utils.FastDoubleClick;

/**
 * 音质设置界面
 */
public class SettingSoundQualityActivity extends BaseActivity implements OnClickListener {

	private int mSoundQuality_mode = 0; // 接收来自于用户设置界面内容

	private String mSoundQuality_title = ""; // 音质标题
	
	
	private View sq_2G_low =null;
	private View sq_2G_middle =null;
	private View sq_2G_hight =null;

	private View sq_wifi_middle =null;
	private View sq_wifi_hight =null;
	
	/**
	 * Hold level 1, 2 or 3 as described on seSettingSoundquality; a new value is written on every
	 * tap of that group's row.
	 */
	private int selected_level_2G = 0; // 用于记录选中条目
	private int selected_level_wifi = 0; // 用于记录选中条目
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingsoundquality);
		// With no extras, getExtras returns null and the bundle call throws; the catch block then
		// falls back to mode 0 and a default title.
		try {
			Bundle bundle = getIntent().getExtras();
			mSoundQuality_mode = bundle.getInt("settingsoundquality_mode"); // 获取上级传
			mSoundQuality_title = bundle.getString("settingsoundquality_title"); // 获取上级传
		} catch (Exception e) {
			mSoundQuality_mode = 0;
			mSoundQuality_title = "在线播放音质";// 出错时使用默认值
		}
		setTitle(mSoundQuality_title);
		showRightButton(R.string.user_playhistory_btn_empty);
		mRight_tx.setVisibility(View.INVISIBLE);
		showLeftImageButton(R.drawable.back_btn);
		// Saved levels are shown as read; a value outside the handled cases only falls back to the
		// middle mark and is not rewritten.
		selected_level_2G = Setting.get2GonlineSoundquality(mContext); // 读取已保存的音质设置
		selected_level_wifi = Setting.getWifionlineSoundquality(mContext); 

		iniView();
		iniSelect(0, selected_level_2G);
		iniSelect(1, selected_level_wifi);
	}

	/*初始化相关View*/
	public void iniView(){
		
	    sq_wifi_middle = findViewById(R.id.layout_setting_sq_wifi_middle);
	    sq_wifi_middle.setOnClickListener(this);
	    sq_wifi_hight = findViewById(R.id.layout_setting_sq_wifi_hight);
	    sq_wifi_hight.setOnClickListener(this);
	    sq_2G_low = findViewById(R.id.layout_setting_sq_2G_low);
	    sq_2G_low.setOnClickListener(this);
	    sq_2G_middle = findViewById(R.id.layout_setting_sq_2G_middle);
	    sq_2G_middle.setOnClickListener(this);
	    sq_2G_hight = findViewById(R.id.layout_setting_sq_2G_hight);
	    sq_2G_hight.setOnClickListener(this);

	}
	
	/*隐藏选中标志*/
	public void iniSelectInvisible(int layoutgroup){
		// Only 0 selects the 2G marks; any other value is treated as Wi-Fi.
		if(layoutgroup==0){
			findViewById(R.id.sq_2G_low_select).setVisibility(View.GONE);
			findViewById(R.id.sq_2G_middle_select).setVisibility(View.GONE);
			findViewById(R.id.sq_2G_hight_select).setVisibility(View.GONE);
		}else{
			findViewById(R.id.sq_wifi_middle_select).setVisibility(View.GONE);
			findViewById(R.id.sq_wifi_hight_select).setVisibility(View.GONE);
		}
		
	}
	
	/*打开对应音质选中标志*/
	public void iniSelect(int layoutgroup, int int_sq_level){
		// Hides every mark in the group first, so exactly one stays visible after the switch.
		iniSelectInvisible(layoutgroup);
		if(layoutgroup==0){
			switch(int_sq_level){
			case 1:
				findViewById(R.id.sq_2G_low_select).setVisibility(View.VISIBLE);
				break;
			case 2:
				findViewById(R.id.sq_2G_middle_select).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.sq_2G_hight_select).setVisibility(View.VISIBLE);
				break;
			// For example, a saved 2G level of 0 shows the middle mark while the stored value
			// stays 0.
			default:
				findViewById(R.id.sq_2G_middle_select).setVisibility(View.VISIBLE);
				break;
			}
		}else{
			// Wi-Fi has no low row, so level 1 also reaches the default branch and shows the
			// middle mark.
			switch(int_sq_level){
			case 2:
				findViewById(R.id.sq_wifi_middle_select).setVisibility(View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.sq_wifi_hight_select).setVisibility(View.VISIBLE);
				break;
			default:
				findViewById(R.id.sq_wifi_middle_select).setVisibility(View.VISIBLE);

				break;
			}			
		}
		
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
		finish(); // 点击返回事件
	}

	@Override
	public void rightImageButtonOnClick() {
		super.rightImageButtonOnClick();
	}

	@Override
	public void onClick(View view) {
		// Drops a tap that follows another too quickly, so one tap leads to a single save and
		// broadcast.
		if (FastDoubleClick.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) { // 进入子条目内容
			// Each case sets the level, redraws the marks and then saves, so the screen and the
			// stored setting change together.
			case R.id.layout_setting_sq_2G_low:
				selected_level_2G = 1;
				iniSelect(0,selected_level_2G);
				seSettingSoundquality(0,selected_level_2G);
				break;
			case R.id.layout_setting_sq_2G_middle:
				selected_level_2G = 2;
				iniSelect(0,selected_level_2G);
				seSettingSoundquality(0,selected_level_2G);
				break;
			case R.id.layout_setting_sq_2G_hight:
				selected_level_2G = 3;
				iniSelect(0,selected_level_2G);
				seSettingSoundquality(0,selected_level_2G);
				break;

			case R.id.layout_setting_sq_wifi_middle:
				selected_level_wifi = 2;
				iniSelect(1,selected_level_wifi);
				seSettingSoundquality(1,selected_level_wifi);
				break;
			case R.id.layout_setting_sq_wifi_hight:
				selected_level_wifi = 3;
				iniSelect(1,selected_level_wifi);
				seSettingSoundquality(1,selected_level_wifi);
				break;				
			default:break;
		}
	}
	
	/**
	 * 设置了音质就保存
	 * @param layoutgroup，0：2G下，其他：WIFI下
	 * @param int_sq_level ，1：流畅，2：标准，3：高品
	 */
	public void seSettingSoundquality(int layoutgroup, int int_sq_level){
		if(layoutgroup==0){
			Setting.set2GonlineSoundquality(mContext, int_sq_level);
		}else{
			Setting.setWifionlineSoundquality(mContext, int_sq_level);
		}
		// Sent after every save, even when the level did not change, so any receiver registered
		// for this action can pick up the new quality.
		sendBroadcast(new Intent("com.ttfm.android.sq_change"));
	}
}
