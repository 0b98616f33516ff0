/*
 * Shows a weather plugin's details and lets the user switch it on or off, choose a voice package
 * and pick a city. onCreate reads the "plugin" extra, and bindPlugin fills the header and calls
 * loadPluginConfig, which parses config.xml into the package list and restores the saved selection
 * and city from PluginWeatherConfig. The switch runs through onSwitchClick to enable, disable or
 * download. Download state comes back through stateReceiver, registered in onCreate and
 * unregistered in onDestroy, which maps each broadcast state onto the same enable, disable and
 * downloading helpers. Package and city choices are saved to the config, and the chosen package
 * folder is written to GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR.
 */
package com.elvavik.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.AudioComponentWeatherAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.controller.AudioComponentController;
import com.elvavik.android.data.PluginWeatherConfig;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.entity.AlarmPackage;
import com.elvavik.android.entity.AlarmPlugin;
import com.elvavik.android.entity.PluginDetail;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.parser.AlarmPluginXmlParser;
import com.elvavik.android.service.helper.PluginDownloadServiceHelper;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.FileUtil;
import com.elvavik.android.utils.FolderManager;
import com.elvavik.android.view.ReplyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class AudioComopnentWeatherConfigActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Masking the class hash code with 0xFFFF keeps the request code in 0..65535, so it is never
	 * negative.
	 */
	public static final int REQUEST_CODE = AudioComopnentWeatherConfigActivity.class.hashCode() & 0xFFFF;
	/**
	 * Both the city text and the select button start CitySelectActivity with this code, and
	 * onActivityResult acts only on results carrying it.
	 */
	private static final int CITY_SELECT_REQUEST = 2;
	private Context context;

	
	private ImageView iconView;
	private TextView titleView;
	private TextView userNumView;
	private TextView authorView;
	private TextView descView;
	private TextView switchButton;
	private View toggleLayout;
	private TextView listTitleView;

	private ReplyListView typeListView;

	private PluginEntity pluginEntity;

	
	private TextView selectCityButton;
	private TextView cityView;
	
	/**
	 * cityName, areaId and provinceName mirror weatherConfig: they are loaded in loadPluginConfig
	 * and replaced in onActivityResult. An areaId of 0 or less counts as no city chosen in
	 * onItemClick.
	 */
	private String cityName;
	private int areaId;
	private String provinceName;
	
	
	/**
	 * Fetched again for the plugin id on every loadPluginConfig call, and saved whenever the
	 * selection or city changes.
	 */
	private PluginWeatherConfig weatherConfig;
	
	private AudioComponentWeatherAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_weatherpluginconfig);
		initViews();
		PluginEntity plugin = (PluginEntity) getIntent().getSerializableExtra("plugin");
		bindPlugin(plugin);
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(stateReceiver,new IntentFilter("com.plugindown.service.action.state_changed"));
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
		unregisterReceiver(stateReceiver);
	}

	private void initViews(){
		
		mTopView = findViewById(R.id.base_top_bar);
		
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.plugin_title_alarm);
		
		showLeftImageButton(R.drawable.back_btn);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRight_btn = (ImageButton)findViewById(R.id.title_btn_right);
		mRight_btn.setVisibility(View.INVISIBLE);
		
		iconView = (ImageView)this.findViewById(R.id.icon);
		titleView = (TextView)this.findViewById(R.id.plugin_title);
		userNumView = (TextView)this.findViewById(R.id.plugin_userNum);
		authorView = (TextView)this.findViewById(R.id.plugin_author);
		descView = (TextView)this.findViewById(R.id.descTxt);
		
		toggleLayout = this.findViewById(R.id.toogleLayout);
		listTitleView = (TextView) this.findViewById(R.id.listTitle);
		typeListView = (ReplyListView)this.findViewById(R.id.typeList);
		
		switchButton = (TextView)this.findViewById(R.id.switch_btn);
		
		cityView = (TextView) this.findViewById(R.id.weatherCity);
		
		cityView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AudioComopnentWeatherConfigActivity.this, CitySelectActivity.class);
				AudioComopnentWeatherConfigActivity.this.startActivityForResult(intent, CITY_SELECT_REQUEST);	
			}
		});
		
		
		selectCityButton = (TextView) this.findViewById(R.id.selectcity_btn);
		selectCityButton.setOnClickListener(new View.OnClickListener() {
			//点击选择手动选择城市
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AudioComopnentWeatherConfigActivity.this, CitySelectActivity.class);
				AudioComopnentWeatherConfigActivity.this.startActivityForResult(intent, CITY_SELECT_REQUEST);
				
			}
		});

	}

	
	/**
	 * Puts the plugin icon in place once it loads. A null bitmap leaves the view unchanged.
	 */
	private ImageCache.Callback weatherBg = new ImageCache.Callback() {
		@Override
		public void imageLoaded(String imageUrl,int width,int height, Bitmap bitmap) {
			if (bitmap != null && iconView != null) {				
				iconView.setImageBitmap(bitmap);
			}
		}
	};
	String TAG = "AudioComopnentWeatherConfigActivity";
	
	/**
	 * plugin is dereferenced at once, so the "plugin" extra must be present.
	 */
	private void bindPlugin(PluginEntity plugin) {
		pluginEntity = plugin;	
	    ElvaVikApp.mImageCache.loadImageAsync(plugin.getIco(), 0, 0,weatherBg);
		titleView.setText(plugin.getName());
		userNumView.setText(context.getString(R.string.format_plugin_usernum,plugin.getUsedNumber()));
		authorView.setText(getString(R.string.format_plugin_author, plugin.getAuthor()));
		descView.setText(plugin.getIntro());
		
		// The adapter must exist before loadPluginConfig runs, because that method adds packages
		// to it and reads its count.
		adapter = new AudioComponentWeatherAdapter(this);
		typeListView.setAdapter(adapter);
		typeListView.setOnItemClickListener(this);	
		
		mTopTitle_tx.setText(plugin.getName());
				
		loadPluginConfig(plugin);
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AudioComopnentWeatherConfigActivity.this.onSwitchClick();
			}
		});
		refreshSwitchText(plugin);
	}
	
	// plugin states: 0 disabled, 1 enabled, 2 downloading
	private void refreshSwitchText(PluginEntity plugin) {
		// Labels show the action a click will take: state 0 shows the "on" text and state 1 the
		// "off" text. Any other state leaves the label as it was.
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


	/**
	 * Runs at bind time and again after every enable or disable, so the list title, selection and
	 * resource folder follow the current state.
	 */
	private void loadPluginConfig(PluginEntity plugin) {
		
		weatherConfig = PluginWeatherConfig.getInstance(context, plugin.getId());
		
		boolean isEnable =(plugin.getState()== 1);
		
		 
		AlarmPlugin alarmPlugin = null;
		String path = plugin.getPlugInFolder();
		
		// Any open or parse error is printed and leaves alarmPlugin null. The list then gets no
		// packages, and the author from the entity stays shown.
		File xmlFile = new File(path,"config.xml");
		if(xmlFile.exists()){
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(xmlFile);
				alarmPlugin = AlarmPluginXmlParser.parse(inputStream,"UTF-8");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(alarmPlugin != null){
			authorView.setText(String.format(getString(R.string.format_plugin_author),alarmPlugin.getAuthor()));
			ArrayList<AlarmPackage> alist =  alarmPlugin.listPackages();
			adapter.addAll(alist);	
		}		
		// -1 means nothing is selected. The index stays -1 whenever the plugin is not enabled.
		int selectItemIndex = -1;
		if(isEnable){
			if(weatherConfig != null)
			{
				int select = weatherConfig.getSelectIndex();
				// Clamps the saved index into the list. With 3 packages, a saved 5 gives min(2, 5)
				// = 2 and a saved -1 gives 0. With an empty list the result is -1, and the isEmpty
				// check below keeps getItem from being called with it.
				selectItemIndex =Math.min(adapter.getCount()-1, Math.max(0, select));	
			}
			else
			{
				
				selectItemIndex = 0;
				
			}
			
			if (!adapter.isEmpty()) {
				listTitleView.setText(R.string.plugin_weather_voice_title);
				// The resource folder is the plugin folder, then "/", then the selected package's
				// dir.
				GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR =plugin.getPlugInFolder()+"/"+ ((AlarmPackage)adapter.getItem(selectItemIndex)).getDir();
			} else {
				// When there are no packages, a red warning line is added under the title through
				// HTML.
				String tips = getString(R.string.plugin_weather_voice_title)+"<br><font color=\"#ff0000\">"+getString(R.string.alarm_type_warning)+"</font>";
				listTitleView.setText(Html.fromHtml(tips));
			}
		}
		adapter.setSelectIndex(selectItemIndex);
		adapter.notifyDataSetChanged();
		//自由选择城市改变显示位置
		cityName = weatherConfig.getCityName();
		// The city fields are restored whether or not the plugin is enabled.
		areaId = weatherConfig.getAreaID();
		provinceName = weatherConfig.getProvinceName();
		refreshCityText();
	}
	
	/**
	 * A null city shows the "not selected" text. A city equal to its province is shown alone.
	 * Otherwise both are shown, so city "A" with province "B" reads "A, B".
	 */
	private void refreshCityText() {
		if(cityName == null) {
			cityView.setText(R.string.plugin_weather_city_notselected);
		} else {
			if(!cityName.equals(provinceName)) {
				cityView.setText(cityName + ", " + provinceName);
			} else {
				cityView.setText(cityName);
			}
		}
	}
	/**接收从 CitySelect 传回的城市数据
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful city pick is handled, and data is then assumed non-null. A missing
		// "CITI_AREAID" extra yields 0, which onItemClick treats as no city. The choice is saved
		// before the text is refreshed.
		if (CITY_SELECT_REQUEST == requestCode&&resultCode == RESULT_OK){
			data.getData();
			cityName = data.getStringExtra("CITY_NAME");
			areaId = data.getIntExtra("CITI_AREAID", 0);
			provinceName = data.getStringExtra("PROVINCE_NAME");
			weatherConfig.setAreaID(areaId);
			weatherConfig.setCityName(cityName);
			weatherConfig.setProvinceName(provinceName);
			weatherConfig.saveConfig(AudioComopnentWeatherConfigActivity.this);
			refreshCityText();

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * From state 0, type 3 plugins go through the download check and the rest are enabled
	 * directly. States 1 and 2 both disable, and in state 2 that also cancels the download.
	 * RESULT_OK is set after every click.
	 */
	private void onSwitchClick() {
		
		if(pluginEntity.getState() == 0){
			// type 3: plugin that has to be downloaded
			if(pluginEntity.getType() == 3){
				downloadIfNeeded();
			}else{
				enablePlugin();
			}
		}else {
			disablePlugin();
		}
		setResult(RESULT_OK);
	}
	
	/**
	 * The local and server details decide the action. With no server detail, the plugin is enabled
	 * only if a local detail exists and the files are installed; otherwise it is disabled. With a
	 * server detail, a missing local detail or a different publish time triggers a download. A
	 * matching time downloads only if the files are absent, and enables otherwise.
	 */
	private void downloadIfNeeded() {	
		boolean isPulginInstalled = isPluginInstalled();
		if(!isPulginInstalled){
			//如果文件系统中插件为空
			FolderManager.initSystemFolder(AudioComopnentWeatherConfigActivity.this);
		}
		PluginDetail localDetail = AudioComponentController.getInstance(context,pluginEntity.getId()).getDetail();
		PluginDetail serverDetail = pluginEntity.getDetail();
		
		if(serverDetail == null){
			if(localDetail != null && isPulginInstalled){
				enablePlugin();
			}else{
				disablePlugin();
			}
		}else{
			String murl = serverDetail.getFileUrl();
			System.out.println(murl);
			if(localDetail == null || localDetail.getPublishTime() != serverDetail.getPublishTime()){
				// The server detail is stored before the download starts, so the next check
				// compares against the new publish time.
				AudioComponentController.getInstance(context,pluginEntity.getId()).setDetail(serverDetail);
				AudioComponentController.getInstance(context,pluginEntity.getId()).saveConfig(context);
				startDownload(murl,pluginEntity);
			}else{
				if(!isPulginInstalled){
					startDownload(murl,pluginEntity);
				}else{
					enablePlugin();
				}
			}
		}
	}
	
	/**
	 * Clears the plugin's folder under PLUGIN_FOLDER before downloading. Later state changes reach
	 * this screen only through stateReceiver.
	 */
	private void startDownload(String url,PluginEntity entity){
		FolderManager.delFolder(GlobalEnv.PLUGIN_FOLDER+entity.getId()+"/");
		PluginDownloadServiceHelper.downloadAlarmPlugin(context,url,entity);
	}

	/**
	 * Persists state 1 and reloads the config, so the package list title and resource folder are
	 * set up for the enabled plugin.
	 */
	private void enablePlugin(){
		if(pluginEntity != null){
			pluginEntity.setState(1);
			PluginSwitchDB.setSwitch(this, pluginEntity.getId(), 1);
			loadPluginConfig(pluginEntity);
			refreshSwitchText(pluginEntity);
		}		
	}
	
	/**
	 * The downloading check must come before setState(0), because it reads the previous state.
	 */
	private void disablePlugin(){
		if(pluginEntity != null){
			if(pluginEntity.getState() == 2){
				PluginDownloadServiceHelper.cancleAlarmPluginDownload(this, pluginEntity);
			}
			pluginEntity.setState(0);
			PluginSwitchDB.setSwitch(this, pluginEntity.getId(), 0);
			loadPluginConfig(pluginEntity);
			refreshSwitchText(pluginEntity);
		}
	}
	
	/**
	 * Unlike enable and disable, this does not reload the config. It only persists state 2 and
	 * relabels the button.
	 */
	private void markDownloading(){
		if(pluginEntity != null){
			pluginEntity.setState(2);
			PluginSwitchDB.setSwitch(this, pluginEntity.getId(), 2);
			refreshSwitchText(pluginEntity);
		}
	}
	
	/**
	 * The state carried by the broadcast entity is applied to this screen's own pluginEntity
	 * through the matching helper. A missing entity or any other state is ignored.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); 
			if(action!= null && action.equals("com.plugindown.service.action.state_changed")){
				PluginEntity entity = (PluginEntity)intent.getSerializableExtra("plugin");
				if(entity != null){
					switch(entity.getState()){
					case 0:
						disablePlugin();
						break;
					case 1:
						enablePlugin();
						break;
					case 2:
						markDownloading();
						break;
					}
				}
			}
		}
	};

	/**
	 * The row id is used as the list index. The choice is saved and the resource folder updated
	 * only while the plugin is enabled. A test forecast then plays if a city has been chosen;
	 * otherwise a toast asks for one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int selectIndex = (int)id;
		if(pluginEntity.getState() == 1){	
			adapter.setSelectIndex(selectIndex);
			adapter.notifyDataSetInvalidated();	
			
			weatherConfig.setSelectIndex(selectIndex);
			weatherConfig.saveConfig(context);	
			AlarmPackage alarmPackage = (AlarmPackage)adapter.getItem(selectIndex);
			//选择点击哪一个主题包
			File packageFolder = new File(pluginEntity.getPlugInFolder()+"/",alarmPackage.getDir());
			GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR = packageFolder.getAbsolutePath();	
			if(areaId <= 0) {
				/*
				 * 提示用户选择城市 
				 */
				Toast.makeText(AudioComopnentWeatherConfigActivity.this, R.string.plugin_weather_city_notselected, Toast.LENGTH_SHORT).show();
					
			}else {
				TTFMServiceHelper.playWethercastTest(context, areaId);	
			}
		}else{
			Toast.makeText(AudioComopnentWeatherConfigActivity.this, R.string.tips_plugins_notactive, Toast.LENGTH_SHORT).show();
		}	
	}
	
	/**
	 * True only when PLUGIN_FOLDER exists, config.xml exists in the plugin folder, and the current
	 * weather resource folder exists. The plugin folder is joined to "config.xml" with no
	 * separator, so its path must end with one.
	 */
	private boolean isPluginInstalled() {
		boolean isPulginInstalled = false;
		if(FileUtil.isExist(GlobalEnv.PLUGIN_FOLDER)){
			//如果当前列表项中的插件目录存在则说明文件已经下载
			String imageFolder = pluginEntity.getPlugInFolder();
			if(FileUtil.isExist(imageFolder + "config.xml")&&FileUtil.isExist(GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR)){
				isPulginInstalled = true;
			}
		}
		return isPulginInstalled;
	}
	
}
