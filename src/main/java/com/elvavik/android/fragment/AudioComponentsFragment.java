/*
 * Shows the plugin list and keeps each plugin's state (0 off, 1 on, 2 downloading) in step with
 * PluginSwitchDB, starting a download when a plugin needs resources it lacks. On the first start
 * it fills the adapter from the list cached by FMDataManager, resetting any leftover downloading
 * state, then fetches the server list with PluginListGetTask when a network is present. Row
 * switches arrive in onClick: turning on a type 1 or 3 plugin goes through preparePlugin (file
 * check, detail comparison, download), while type 2 is switched directly. State changes sent by
 * the download side come back through stateReceiver. The adapter's list is the shared state, and
 * it is saved back to the cache on every stop.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.AudioComponentsAdapater;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.controller.AudioComponentController;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.db.TipsReadPreference;
import com.elvavik.android.entity.AlarmPackage;
import com.elvavik.android.entity.PluginDetail;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.entity.PluginListGetResult;
import com.elvavik.android.http.HttpCode;
import com.elvavik.android.parser.AlarmPluginXmlParser;
import com.elvavik.android.service.helper.PluginDownloadServiceHelper;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.PluginListGetTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FMDataManager;
import com.elvavik.android.utils.FileUtil;
import com.elvavik.android.utils.FolderManager;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

// 插件类型: 1 闹钟, 2 网页, 3 天气; 插件状态: 0 关闭, 1 开启, 2 下载中
public class AudioComponentsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG_LOG = AudioComponentsFragment.class.getSimpleName();

	private XListView listView = null;

	private AudioComponentsAdapater adapter = null;

	private TextView aboutButton;

	/**
	 * Cleared on the first onStart, so the cached list load and the network fetch happen once per
	 * fragment instance rather than on every return to the foreground.
	 */
	private boolean initialLoad = true;

	private View headerPadding;

	private PluginListGetTask pluginListTask;

	/**
	 * Applies a broadcast state to the plugin already in the adapter with the same id; plugins not
	 * in the list are ignored. Each handled state is written to PluginSwitchDB as well as to the
	 * row, and a state other than 0, 1 or 2 changes nothing.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("com.plugindown.service.action.state_changed")) {
				PluginEntity entity = (PluginEntity) intent.getSerializableExtra("plugin");
				// The row entry is looked up by id because the serialized extra is a separate
				// object, and changing it would not change what the list shows.
				if (entity != null && findEntityById(entity.getId()) != null) {
					switch (entity.getState()) {
					case 0:
						disablePlugin(findEntityById(entity.getId()));
						break;
					case 1:
						enablePlugin(findEntityById(entity.getId()));
						break;
					case 2:
						markDownloading(findEntityById(entity.getId()));
						break;
					}
				}

			}
		}
	};
	
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so broadcasts are still applied while the
		// fragment is stopped.
		mContext.registerReceiver(stateReceiver, new IntentFilter("com.plugindown.service.action.state_changed"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_audiocomponentfragment, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (initialLoad) {
			initialLoad = false;
			List<PluginEntity> list = FMDataManager.getPluginList(ElvaVikApp.getApp());
			if (list != null) {
				for (PluginEntity plugin : list) {
					int state = PluginSwitchDB.getSwitch(mContext, plugin.getId());
					// A stored state of 2 means a download was in progress when the list was last
					// saved; it is reset to 0 in both the database and the entity.
					if(state==2){
						PluginSwitchDB.setSwitch(mContext, plugin.getId(), 0);
						state = 0;
					}
					plugin.setState(state);
					// An enabled type 1 or 3 plugin whose resource files are missing on disk is
					// switched off before the list is shown.
					if((plugin.getType() == 1||plugin.getType()==3)&&state == 1){
						if(!isPluginResourceReady(plugin))
							disablePlugin(plugin);
					}
				}
				// Added after the loop, so the adapter receives entries whose states are already
				// corrected.
				adapter.addItemLast(list);
			}
			// The network refresh runs even when the cache was null or empty.
			loadPluginList();
		}
	}
	
	/**
	 * Cancels any earlier fetch, then either shows the empty view (no network and nothing listed)
	 * or shows a loading dialog and fetches the server list. On an OK code the fetched plugins
	 * take their states from PluginSwitchDB, are appended to the adapter and replace the cached
	 * list. A null or failed result leaves the adapter as it was.
	 */
	private void loadPluginList(){
		if(pluginListTask!=null)
			pluginListTask.cancel(true);
		emptyView.setVisibility(View.GONE);
		// A network type of "unknown" is treated as having no connection.
		if(SystemUtil.getNetworkType(mContext)=="unknown"){
			if(adapter.isEmpty())
				emptyView.setVisibility(View.VISIBLE);
		}else{
			popLoadDialog(getString(R.string.tips_plugins_updating));
			pluginListTask = new PluginListGetTask(ElvaVikBaseData.mMaxPluginTypeSupport, new OnAsyncTaskStateListener() {

				@Override
				public void onResult(Object result, boolean cancelled) {
					dismissPopDialog();
					if(result!=null){
						PluginListGetResult listResult = (PluginListGetResult) result;
						if (HttpCode.isOk(listResult.getCode())) {
							for (PluginEntity plugin : listResult.getPlugins()) {
								plugin.setState(PluginSwitchDB.getSwitch(mContext, plugin.getId()));
							}
							adapter.addItemLast(listResult.getPlugins());
							FMDataManager.savePluginList(ElvaVikApp.getApp(), listResult.getPlugins());
						}
					}
					// Checked again after the fetch, because the adapter may still be empty; in
					// that case the empty view doubles as a retry button and -1 is passed to
					// ErrorUtil for the toast.
					if(adapter.isEmpty()&&SystemUtil.getNetworkType(mContext)=="unknown"){
						emptyView.setVisibility(View.VISIBLE);
						ErrorUtil.errorMakeText(mToast, -1);
					}
				}
			});
			pluginListTask.execute();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the adapter's list, with current states, as the cache read on the next first
		// start.
		FMDataManager.savePluginList(mContext, adapter.getList());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored, so destroy completes even when the
			// receiver is no longer registered.
			mContext.unregisterReceiver(stateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from a config screen, every row's state is reloaded from PluginSwitchDB
		// rather than read from the returned intent; other result codes change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			for (PluginEntity plugin : adapter.getList()) {
				int state = PluginSwitchDB.getSwitch(mContext, plugin.getId());
				plugin.setState(state);
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	public void initView(View v) {
		listView = (XListView) v.findViewById(android.R.id.list);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.app_bg)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.app_m_marginTop));
		
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// This header pads the list only while the about button shows; hideAboutButton removes it.
		headerPadding = LayoutInflater.from(mContext).inflate(R.layout.empty_padding, null);
		listView.addHeaderView(headerPadding);
		// The fragment is passed to the adapter; onClick below reads the plugin from the clicked
		// view's tag.
		adapter = new AudioComponentsAdapater(mContext, listView, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyView = v.findViewById(android.R.id.empty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadPluginList();				
			}
		});
		aboutButton = (TextView) v.findViewById(R.id.aboutAudioCompBtn);
		aboutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TTFMUtils.gotoAboutAudioPluginScreen(mContext);
				// Marking the tip as read keeps the button hidden when the view is built again.
				TipsReadPreference.setTipsReadState(mContext, "tips_about_plugin", true);
				hideAboutButton();
			}
		});
		if(TipsReadPreference.getTipsReadState(mContext, "tips_about_plugin")){
			hideAboutButton();
		}else{
			showAboutButton();
		}
	}

	@Override
	public void onClick(View v) {
		// A null tag does nothing. For every type, state 0 turns the plugin on (types 1 and 3 via
		// preparePlugin, type 2 directly), and any other state, including 2, turns it off.
		// Afterwards the whole adapter list is written to PluginSwitchDB.
		PluginEntity plugin = (PluginEntity) v.getTag();
		if (plugin != null) {
			if (plugin.getType() == 1) {
				if (plugin.getState() == 0) {
					preparePlugin(plugin);
				} else {
					disablePlugin(plugin);
				}
			} else if (plugin.getType() == 2) {
				if (plugin.getState() == 0) {
					enablePlugin(plugin);
				} else {
					disablePlugin(plugin);
				}

			} else if (plugin.getType() == 3) {
				if (plugin.getState() == 0) {
					preparePlugin(plugin);
				} else {
					disablePlugin(plugin);
				}
			}
			PluginSwitchDB.updatePluginOderList(ElvaVikApp.getApp(), adapter.getList());
		}
	}

	/**
	 * Decides whether a type 1 or 3 plugin can be turned on from local files or must be
	 * downloaded. With no server detail, only the stored detail counts: on if a resource dir
	 * resolves, off otherwise, and no change if there is no stored detail either. With a server
	 * detail, files that are ready plus equal publish times turn it on, or download when the dir
	 * cannot be resolved; in every other case the new detail is stored and the package downloaded.
	 */
	private void preparePlugin(PluginEntity plugin) {
		boolean pluginReady = isPluginResourceReady(plugin);
		if(!pluginReady){
			FolderManager.initSystemFolder(ElvaVikApp.getApp());
		}
		PluginDetail pluginDetail = AudioComponentController.getInstance(mContext, plugin.getId()).getDetail();
		PluginDetail newDetail = plugin.getDetail();
		if(newDetail==null){
			if(pluginDetail!=null){
				String resourceDir = getPlugInResourceDir(plugin);
				if(resourceDir==null)
					disablePlugin(plugin);
				else
					enablePlugin(plugin);
			}
		}else{
			String fileUrl = newDetail.getFileUrl();
			System.out.println(fileUrl);
			// Example: stored and server publish times equal and files present means no download;
			// a different server publish time, or missing files, forces a download.
			if(pluginReady&&pluginDetail!=null&&pluginDetail.getPublishTime()==newDetail.getPublishTime()){
				String resourceDir = getPlugInResourceDir(plugin);
				if(resourceDir==null){
					System.out.println("preparePluginType1or3:" + plugin.getId()+ ",resDir==null,"+pluginDetail.getPublishTime());
					downloadPluginPackage(fileUrl, plugin);
				}
				else
					enablePlugin(plugin);
			}else{
				// The new detail is saved before the download starts, so the next comparison uses
				// the server's publish time.
				AudioComponentController.getInstance(mContext, plugin.getId()).setDetail(newDetail);
				AudioComponentController.getInstance(mContext, plugin.getId()).saveConfig(mContext);
				System.out.println("preparePluginType1or3:" + plugin.getId());
				downloadPluginPackage(fileUrl, plugin);
			}
		}
	}

	/**
	 * State 2 is stored in the database too, so if the fragment starts again before a new state
	 * arrives, onStart resets it to 0.
	 */
	private void markDownloading(PluginEntity plugin) {
		plugin.setState(2);
		PluginSwitchDB.setSwitch(ElvaVikApp.getApp(), plugin.getId(), 2);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The entity, the database and the list are updated together; only type 1 plugins also send an
	 * action to TTFMServiceHelper, here and in disablePlugin.
	 */
	private void enablePlugin(PluginEntity plugin) {
		plugin.setState(1);
		PluginSwitchDB.setSwitch(ElvaVikApp.getApp(), plugin.getId(), 1);
		adapter.notifyDataSetChanged();
		if (plugin.getType() == 1) {
			TTFMServiceHelper.sendAction(ElvaVikApp.getApp(), "com.ttfm.action.plugin.alarm.on");
		}
	}

	private void disablePlugin(PluginEntity plugin) {
		plugin.setState(0);
		PluginSwitchDB.setSwitch(ElvaVikApp.getApp(), plugin.getId(), 0);
		adapter.notifyDataSetChanged();
		if (plugin.getType() == 1) {
			TTFMServiceHelper.sendAction(ElvaVikApp.getApp(), "com.ttfm.action.plugin.alarm.off");
		}
	}

	/**
	 * Nothing is returned here; later state changes reach the list only through stateReceiver.
	 */
	private void downloadPluginPackage(String fileUrl, PluginEntity plugin) {
		System.out.println("dowloadAlarmResourcePackage1:" + plugin.getId());
		PluginDownloadServiceHelper.downloadAlarmPlugin(ElvaVikApp.getApp(), fileUrl, plugin);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A negative id belongs to a header row, such as the padding header, and is ignored;
		// otherwise the id is used as the index into the adapter.
		if (id < 0)
			return;
		PluginEntity entity = (PluginEntity) adapter.getItem((int) id);
		if (entity.getType() == 1) {
			TTFMUtils.gotoAlarmConfigScreenForResult(getActivity(), entity);
		} else if (entity.getType() == 2) {
			TTFMUtils.gotoWebPlugInConfigScreenForResult(getActivity(), entity);
		} else if (entity.getType() == 3) {
			TTFMUtils.gotoWeatherPlugInConfigScreenForResult(getActivity(), entity);
		}

	}

	/**
	 * Finds the directory of the selected package for a type 1 or 3 plugin by parsing config.xml
	 * in the plugin folder. The controller's select index is clamped into the package list: with 3
	 * packages, index -1 gives 0 and index 5 gives 2. Returns null for a null entity, other types,
	 * an empty list, or a parse or I/O failure.
	 */
	public String getPlugInResourceDir(PluginEntity entity) {
		String resPath = null;
		if (entity != null) {
			String pluginFolder = entity.getPlugInFolder();
			if (entity.getType() == 1||entity.getType()==3) {
				try {
					int index = AudioComponentController.getInstance(ElvaVikApp.getApp(), entity.getId()).getSelectIndex();
					FileInputStream in = new FileInputStream(pluginFolder + "config.xml");
					List packages;
					try {
						packages = AlarmPluginXmlParser.parse(in, "UTF-8").listPackages();
					} finally {
						// The stream is closed even when parsing throws.
						in.close();
					}
					if (packages != null && !packages.isEmpty()) {
						AlarmPackage selectPackage = (AlarmPackage) packages
								.get(Math.min(packages.size() - 1, Math.max(0, index)));
						resPath = pluginFolder + selectPackage.getDir();
						// Joins a folder ending in "/" and a dir starting with "/" into a single
						// separator, e.g. "a/" + "/b" becomes "a/b".
						resPath = resPath.replace("//", "/");
						System.out.println("ALARM_PLUGIN_TYPE_DIR:" + resPath);
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resPath;
	}

	/**
	 * True only when the global plugin folder, the plugin's config.xml and the resolved package
	 * dir all exist; the checks run in that order and stop at the first one that fails.
	 */
	private boolean isPluginResourceReady(PluginEntity plugin) {
		if (!FileUtil.isExist(GlobalEnv.PLUGIN_FOLDER)) {
			System.out.println("checkAlarmPluginResIsExits:" + plugin.getId() + ",PLUGIN_FOLDER");
			return false;
		}
		String pluginFolder = plugin.getPlugInFolder();
		if (!FileUtil.isExist(pluginFolder + "config.xml")) {
			System.out.println("checkAlarmPluginResIsExits:" + plugin.getId() + ",config.xml");
			return false;
		}
		String pluginDir = getPlugInResourceDir(plugin);
		if (!FileUtil.isExist(pluginDir)) {
			System.out.println("checkAlarmPluginResIsExits:" + plugin.getId() + ",ALARM_PLUGIN_TYPE_DIR");
			return false;
		}
		return true;
	}
	
	/**
	 * Linear search of the adapter list; returns the first match, or null.
	 */
	private PluginEntity findEntityById(int id){
		for(PluginEntity entity:adapter.getList()){
			if(entity.getId()==id){
				return entity;
			}
		}
		return null;
	}

	private void showAboutButton(){
		aboutButton.setVisibility(View.VISIBLE);
	}
	
	private void hideAboutButton(){
		aboutButton.setVisibility(View.GONE);
		// The header is removed together with the button, so the list loses the padding that made
		// room for it.
		if(headerPadding!=null)
			listView.removeHeaderView(headerPadding);
	}
	
	// 头部菜单
	@Override
	public void iniTopNavigationView(View rootView) {
		showLeftImageButton(rootView, R.drawable.btn_nav_menu);
		showRightButton(rootView, R.string.btn_turnon_offline_mode, View.INVISIBLE);
		rootView.setBackgroundResource(R.drawable.top_bg);
		setTitle(rootView, R.string.sub_title_audio_component);
	}

	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {
	}
	
	@Override
	public void onResumeRefresh() {
		super.onResumeRefresh();
		// Retries the fetch on resume only while the list is empty; adapter is null until initView
		// has run.
		if(adapter!=null&&adapter.getCount()<=0){
			loadPluginList();
		}
	}
}
