/*
 * A started service that downloads a plugin's zip package, unpacks it, reads its config.xml and
 * records where the chosen resources live in GlobalEnv. Start and stop intents carry the plugin as
 * a serialized "plugin" extra, and start also carries a "url" extra. Each plugin's state is set to
 * 2 while downloading, 1 when done and 0 on failure; each change is written to the entity and
 * PluginSwitchDB and broadcast as ACTION_PLUGIN_STATE_CHANGED. Tasks are kept by plugin id, so a
 * new start or a stop cancels that plugin's earlier task, and prepareToExit cancels them all.
 */
package com.elvavik.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.controller.AudioComponentController;
import com.elvavik.android.data.AlarmPluginConfig;
import com.elvavik.android.db.PluginSwitchDB;
import com.elvavik.android.entity.AlarmPackage;
import com.elvavik.android.entity.AlarmPlugin;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.parser.AlarmPluginXmlParser;
import com.elvavik.android.task.DownloadAndSaveTask;
import com.elvavik.android.task.ProgressiveDownloadTask;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.Log;
import com.elvavik.android.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class PluginDownloadService extends Service{

	public static final String ACTION_PLUGIN_ALARM_DOWNLOAD_START = "com.plugindown.service.action.alram.start";
	public static final String ACTION_PLUGIN_ALARM_DOWNLOAD_STOP = "com.plugindown.service.action.alram.stop";
	public static final String ACTION_PLUGIN_STATE_CHANGED = "com.plugindown.service.action.state_changed";
	
	private Context context;
	private HashMap<Integer, DownloadAndSaveTask> tasks;
	private Toast toast;
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Kept so connection errors reported by ErrorUtil reuse one Toast.
		toast = new Toast(context);
		tasks = new HashMap<Integer, DownloadAndSaveTask>();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//service被杀后恢复时，intent可能为空
		if(intent != null){
			final String action = intent.getAction();
			System.out.println("onStartCommand:" + action);
			if(action != null) {
				if(action.equals(ACTION_PLUGIN_ALARM_DOWNLOAD_START)) {
					String url = intent.getStringExtra("url");
					// A missing plugin extra makes dowloadResourcePackage do nothing, so no state
					// change is broadcast.
					PluginEntity entity = (PluginEntity) intent.getSerializableExtra("plugin");
					dowloadResourcePackage(url, entity);
				} else if (action.equals(ACTION_PLUGIN_ALARM_DOWNLOAD_STOP)) {
					PluginEntity entity = (PluginEntity) intent.getSerializableExtra("plugin");
					if(entity != null){
						cancleResourcePackageDownload(entity.getId());
					}
				}
			}
		}
		// If the process is killed, the last intent is sent again; the null check above covers
		// restarts that come without one.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		System.out.println("PluginDownloadService::onDestory");
	}
	
	public void dowloadResourcePackage(String url , final PluginEntity entity) {
		if(entity != null){
			// The entity is marked as downloading before any earlier task for the same id is
			// cancelled and replaced.
			markDownloading(entity);
			cancleResourcePackageDownload(entity.getId());
			DownloadAndSaveTask task = new DownloadAndSaveTask(-1, new ProgressiveDownloadTask.ProgressiveDownloadListener() {
				
				@Override
				public void onOutOfMaxSize(String url, long maxSize) {
				}
				
				@Override
				public void onFinish(String url, File file) {
					if(file != null){
						// The archive is unpacked into a folder named after the plugin id beside
						// the zip, e.g. /x/plugins/7.zip gives /x/plugins/7/.
						String targetDir = file.getParent() + "/" + entity.getId() + "/";
						try {
							ZipUtils.unZipFiles(file, targetDir);
							// The zip is deleted only after a successful unpack; on an unpack
							// error it stays and the plugin is marked failed.
							file.delete();
						} catch (IOException e) {
							e.printStackTrace();
							markFailed(entity);
							return;
						}
						try {
							// config.xml must sit at the top of the unpacked archive; if it is
							// missing, opening it throws an IOException and the plugin is marked
							// failed.
							FileInputStream in = new FileInputStream(targetDir + "config.xml");
							AlarmPlugin p;
							try {
								p = AlarmPluginXmlParser.parse(in, "UTF-8");
							} finally {
								// Closing in finally releases the file even when parsing throws.
								in.close();
							}
							AlarmPluginConfig config = AudioComponentController.getInstance(context, entity.getId());
							int length = p.listPackages().size();
							int selectIndex = 0;
							
							if(config != null){
								// Clamps the saved index into the package list's range and writes
								// it back: with 3 packages a saved 5 becomes 2 and a saved -1
								// becomes 0.
								selectIndex = Math.min(length - 1, Math.max(0, config.getSelectIndex()));
								AudioComponentController.getInstance(context, entity.getId()).setSelectIndex(selectIndex);
							}
							
							AlarmPackage ap = p.listPackages().get(selectIndex);
							// Only types 1 and 3 set a resource directory and save the config; any
							// other type is just marked downloaded.
							if(entity.getType() == 1) {
								GlobalEnv.ALARM_PLUGIN_TYPE_DIR = targetDir + ap.getDir();
								AudioComponentController.getInstance(context, entity.getId()).saveConfig(context);
							} else if(entity.getType() == 3) {
								GlobalEnv.PLUGIN_WEATHER_RESOURCE_DIR = targetDir + ap.getDir();
								AudioComponentController.getInstance(context, entity.getId()).saveConfig(context);
							}

						} catch (XmlPullParserException e) {
							e.printStackTrace();
							markFailed(entity);
							return;
						} catch (IOException e) {
							e.printStackTrace();
							markFailed(entity);
							return;
						}
						// Reached only when unpacking, parsing and directory setup all succeeded.
						markDownloaded(entity);
					} else {
						markFailed(entity);
					}
				}
				
				@Override
				public void onExceptionThrows(String url, Exception ex) {
					markFailed(entity);
					Log.w("DownloadUtils", url + ",onExceptionThrows:" + ex.toString());
				}
				
				@Override
				public void onConnnectError(String url, int errorCode) {
					ErrorUtil.errorMakeText(toast, errorCode);
					markFailed(entity);
					Log.w("DownloadUtils", url + ",onConnnectError:" + errorCode);
				}
				
				@Override
				public void onBuffering(String url, long buffered, long total) {
					System.out.println(buffered);
					Log.w("DownloadUtils", url + ",buffer:" + buffered + "/" + total);
				}
			});
			// Replaces any earlier entry for this id; entries stay in the map after their task
			// ends.
			tasks.put(entity.getId(), task);
			// The zip is saved as PLUGIN_FOLDER plus the plugin id plus ".zip", the path whose
			// parent is used again in onFinish.
			task.execute(new String[] {url, GlobalEnv.PLUGIN_FOLDER + entity.getId() + ".zip"});
		}
	}
	
	/**
	 * Ids with no recorded task are ignored; cancel(true) lets a running download be interrupted.
	 */
	public void cancleResourcePackageDownload(int pluginId) {
		DownloadAndSaveTask t = tasks.get(pluginId);
		if(t != null){
			t.cancel(true);
		}
	}
	
	private void markDownloading(PluginEntity entity){
		entity.setState(2);
		PluginSwitchDB.setSwitch(this, entity.getId(), 2);
		broadcastStateChange(entity);
	}
	
	private void markDownloaded(PluginEntity entity) {
		entity.setState(1);
		PluginSwitchDB.setSwitch(this, entity.getId(), 1);
		broadcastStateChange(entity);
	}
	
	private void markFailed(PluginEntity entity) {
		entity.setState(0);
		PluginSwitchDB.setSwitch(this, entity.getId(), 0);
		broadcastStateChange(entity);
	}
	
	private void broadcastStateChange(PluginEntity entity) {
		Intent i = new Intent(ACTION_PLUGIN_STATE_CHANGED);
		i.putExtra("plugin", entity);
		sendBroadcast(i);
	}
	
	public void prepareToExit() {
		for ( Iterator<Integer> it = tasks.keySet().iterator(); it.hasNext(); ) {
			int id = it.next();
			cancleResourcePackageDownload(id);
			// Any plugin still stored as downloading is reset to 0 so it does not stay stuck in
			// that state; no broadcast is sent for this reset.
			if(2 == PluginSwitchDB.getSwitch(context, id)) {
				System.out.println("PluginDownloadService::onDestory..." + id);
				PluginSwitchDB.setSwitch(context, id, 0);
			}
		}
	}
}
