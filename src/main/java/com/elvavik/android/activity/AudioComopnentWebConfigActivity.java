/*
 * Shows a web plugin's details with a single switch that turns it on or off. onCreate reads the
 * "plugin" extra, and bindPlugin fills the views, loads the icon asynchronously and wires the
 * switch. onSwitchClick then moves between state 0 and state 1, saving each change through
 * PluginSwitchDB and relabelling the button. This screen never starts a download, but disabling a
 * plugin in state 2 cancels its download.
 */
package com.elvavik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.service.helper.PluginDownloadServiceHelper;

public class AudioComopnentWebConfigActivity extends BaseActivity {
	/**
	 * Masking the class hash code with 0xFFFF keeps the request code in 0..65535, so it is never
	 * negative.
	 */
	public static final int REQUEST_CODE = AudioComopnentWebConfigActivity.class.hashCode() & 0xFFFF;
	private Context context;

	
	private ImageView iconView;
	private TextView titleView;
	private TextView userNumView;
	private TextView authorView;
	private TextView descView;
	private TextView switchButton;
	private View toggleLayout;

	private PluginEntity pluginEntity;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_webpluginconfig);
		initViews();
		PluginEntity plugin = (PluginEntity) getIntent().getSerializableExtra("plugin");
		bindPlugin(plugin);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews(){
		
		
		mTopView = findViewById(R.id.base_top_bar);
		
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.plugin_title_alarm);
		
		showLeftImageButton(R.drawable.back_btn);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioComopnentWebConfigActivity.this.finish();
				
				
			}
		});
		
		mRight_btn = (ImageButton)findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.INVISIBLE);
		
		iconView = (ImageView)this.findViewById(R.id.icon);
		titleView = (TextView)this.findViewById(R.id.plugin_title);
		userNumView = (TextView)this.findViewById(R.id.plugin_userNum);
		authorView = (TextView)this.findViewById(R.id.plugin_author);
		descView = (TextView)this.findViewById(R.id.descTxt);
		switchButton = (TextView)this.findViewById(R.id.switch_btn);

	}

	
	/**
	 * Shows the icon once it loads and ignores a null bitmap.
	 */
	private ImageCache.Callback weatherBg = new ImageCache.Callback() {
		@Override
		public void imageLoaded(String imageUrl,int width,int height, Bitmap bitmap) {
			if (bitmap != null && iconView != null) {				
				iconView.setImageBitmap(bitmap);
			}
		}
	};
	String TAG = "AudioComopnentWebConfigActivity";
	
	/**
	 * plugin is dereferenced at once, so the "plugin" extra must be present. The switch listener
	 * is attached before the first label refresh.
	 */
	private void bindPlugin(PluginEntity plugin) {
		pluginEntity = plugin;	
	    ElvaVikApp.mImageCache.loadImageAsync(plugin.getIco(), 0, 0,weatherBg);
		titleView.setText(plugin.getName());
		userNumView.setText(context.getString(R.string.format_plugin_usernum,plugin.getUsedNumber()));
		authorView.setText(getString(R.string.format_plugin_author, plugin.getAuthor()));
		descView.setText(plugin.getIntro());
		

		
		mTopTitle_tx.setText(plugin.getName());
		

		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioComopnentWebConfigActivity.this.onSwitchClick();
			}
		});
		refreshSwitchText(plugin);
	}
	
	// plugin states: 0 disabled, 1 enabled, 2 downloading
	private void refreshSwitchText(PluginEntity plugin) {
		// Labels show the action a click will take. States other than 0, 1 and 2 leave the text
		// unchanged.
		switch(plugin.getState()) {
		case 0:
			switchButton.setText(R.string.btn_plugin_on);
			break;
		case 1:
			switchButton.setText(R.string.btn_plugin_off);
			break;
		case 2:
			switchButton.setText(R.string.btn_plugin_downloading);
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * State 0 enables, and states 1 and 2 both disable. RESULT_OK is set after every click,
	 * whichever way it went.
	 */
	private void onSwitchClick() {
		
		if(pluginEntity.getState() == 0){
			enablePlugin();
		}else {
			disablePlugin();
		}
		setResult(RESULT_OK);
	}
	
	/**
	 * Persists state 1 and relabels the button. There is no per-plugin config to reload on this
	 * screen.
	 */
	private void enablePlugin(){
		if(pluginEntity != null){
			pluginEntity.setState(1);
			PluginSwitchDB.setSwitch(this, pluginEntity.getId(), 1);
			refreshSwitchText(pluginEntity);
		}		
	}
	
	/**
	 * The downloading check must come before setState(0), because it reads the previous state in
	 * order to cancel a running download.
	 */
	private void disablePlugin(){
		if(pluginEntity != null){
			if(pluginEntity.getState() == 2){
				PluginDownloadServiceHelper.cancleAlarmPluginDownload(this, pluginEntity);
			}
			pluginEntity.setState(0);
			PluginSwitchDB.setSwitch(this, pluginEntity.getId(), 0);
			refreshSwitchText(pluginEntity);
		}
	}


	
}
