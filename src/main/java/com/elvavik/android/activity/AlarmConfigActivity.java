/*
 * Shows one alarm plugin's details and lets the user switch it on or off and pick which alarm
 * package inside it to use. onCreate reads the PluginEntity from the launching intent's "plugin"
 * extra, and showPlugin fills the header views, builds the package list from the plugin folder's
 * config.xml and wires the switch button. The plugin state (0 off, 1 on, 2 downloading) is kept in
 * currentPlugin and mirrored to PluginSwitchDB. It is changed by the switch button, or by
 * download-service broadcasts received between onStart and onStop. Enabling, disabling and
 * choosing a package also update GlobalEnv.ALARM_PLUGIN_TYPE_DIR, and the on and off changes send
 * actions through TTFMServiceHelper.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.AlarmPluginListAdapter;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.controller.AudioComponentController;
import com.elvavik.android.data.AlarmPluginConfig;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class AlarmConfigActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView iconView;
    private TextView authorView;
    private TextView descView;
    private View toggleLayout;
    private TextView listTitleView;
    private ListView typeListView;

    private TextView titleView;
    private TextView userNumView;
    private TextView switchButton;

    private AlarmPluginListAdapter adapter;
    /**
     * Per-plugin settings from AudioComponentController, fetched again in each refreshTypeList;
     * onItemClick writes the chosen package index into it and saves it, so refreshTypeList can
     * restore that choice later.
     */
    private AlarmPluginConfig pluginConfig;
    private Context context;
    /**
     * Plugin being shown, set once in showPlugin and then changed in place by enablePlugin,
     * disablePlugin and setDownloading; toggleSwitch and onItemClick decide from its state.
     */
    private PluginEntity currentPlugin;

    String tag = AlarmConfigActivity.class.getSimpleName();

    /**
     * Masking the class hash with 0xFFFF keeps the value in 0..65535, inside the 16 bits Android
     * accepts for a request code.
     */
    public static final int REQUEST_CODE = AlarmConfigActivity.class.hashCode() & 0xFFFF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_alarmconfig);
        initViews();
        // showPlugin reads from this entity at once, so the caller has to put a PluginEntity under
        // the "plugin" key.
        PluginEntity plugin = (PluginEntity) getIntent().getSerializableExtra("plugin");
        showPlugin(plugin);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.plugindown.service.action.state_changed");
        // Registered only while started, paired with the unregister in onStop, so state broadcasts
        // sent while the screen is stopped are not handled here.
        registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(stateReceiver);
    }

    /**
     * Follows the download service: only the state of the broadcast entity is read, and it drives
     * the same disable, enable or downloading steps the switch button uses, applied to
     * currentPlugin rather than to the received object; other state values are ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.plugindown.service.action.state_changed")) {
                PluginEntity plugin = (PluginEntity) intent.getSerializableExtra("plugin");
                if (plugin == null) {
                    return;
                }
                // 0: disabled, 1: enabled, 2: downloading
                switch (plugin.getState()) {
                    case 0:
                        disablePlugin();
                        break;
                    case 1:
                        enablePlugin();
                        break;
                    case 2:
                        setDownloading();
                        break;
                }
            }
        }
    };

    private void initViews() {
        // mTopView, mTopTitle_tx, mLeft_btn and mRight_btn come from the base activity; the title
        // set here is replaced by the plugin name in showPlugin.
        mTopView = findViewById(R.id.base_top_bar);
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.plugin_title_alarm);

        showLeftImageButton(R.drawable.btn_back);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
        // INVISIBLE rather than GONE, so the button still takes its space in the top bar.
        mRight_btn.setVisibility(View.INVISIBLE);

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.plugin_title);
        userNumView = (TextView) findViewById(R.id.plugin_userNum);
        authorView = (TextView) findViewById(R.id.plugin_author);
        descView = (TextView) findViewById(R.id.descTxt);
        toggleLayout = findViewById(R.id.toogleLayout);
        listTitleView = (TextView) findViewById(R.id.listTitle);
        typeListView = (ListView) findViewById(R.id.typeList);
        switchButton = (TextView) findViewById(R.id.switch_btn);
    }

    private void showPlugin(PluginEntity plugin) {
        currentPlugin = plugin;
        // The icon loads asynchronously, and a null bitmap is skipped, leaving whatever image the
        // layout already shows.
        ElvaVikApp.mImageCache.loadImageAsync(plugin.getIco(), 0, 0, new ImageCache.Callback() {

            @Override
            public void imageLoaded(String url, int width, int height, Bitmap image) {
                if (image != null && iconView != null) {
                    iconView.setImageBitmap(image);
                }
            }
        });
        titleView.setText(plugin.getName());
        userNumView.setText(context.getString(R.string.format_plugin_usernum, plugin.getUsedNumber()));
        // refreshTypeList may overwrite this with the author from config.xml when that file
        // parses.
        authorView.setText(getString(R.string.format_plugin_author, plugin.getAuthor()));
        descView.setText(plugin.getIntro());

        // The adapter must exist before refreshTypeList runs, because that method adds the parsed
        // packages to it and reads its count.
        adapter = new AlarmPluginListAdapter(this);
        typeListView.setAdapter(adapter);
        typeListView.setOnItemClickListener(this);

        mTopTitle_tx.setText(plugin.getName());

        refreshTypeList(plugin);

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSwitch();
            }
        });
        updateSwitchText(plugin);
    }

    /**
     * The label names the action the button will take: state 0 shows the "on" text, state 1 the
     * "off" text, state 2 the downloading text, and any other value leaves the text unchanged.
     */
    private void updateSwitchText(PluginEntity plugin) {
        switch (plugin.getState()) {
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

    private void refreshTypeList(PluginEntity plugin) {
        pluginConfig = AudioComponentController.getInstance(context, plugin.getId());
        String filePath = plugin.getPlugInFolder();
        File configFile = new File(filePath, "config.xml");
        // Without config.xml nothing is added here, so an enabled plugin then gets the red warning
        // below.
        if (configFile.exists()) {
            AlarmPlugin alarmPlugin = null;
            try {
                // Any parse or I/O error is only printed; alarmPlugin stays null and the adapter
                // is not changed.
                alarmPlugin = AlarmPluginXmlParser.parse(new FileInputStream(configFile), "UTF-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (alarmPlugin != null) {
                authorView.setText(String.format(getString(R.string.format_plugin_author), alarmPlugin.getAuthor()));
                ArrayList<AlarmPackage> packageList = alarmPlugin.listPackages();
                adapter.addAll(packageList);
            }
        }
        // -1 means no row is selected, which stays so unless the plugin is enabled.
        int selectIndex = -1;
        if (plugin.getState() == 1) {
            if (pluginConfig != null) {
                int index = pluginConfig.getSelectIndex();
                // The saved index is clamped into the adapter range: with 3 packages a saved 5
                // becomes 2 and a saved -4 becomes 0; with an empty adapter the result is min(-1,
                // 0) = -1, which the empty branch below never uses as a position.
                index = Math.max(0, index);
                index = Math.min(adapter.getCount() - 1, index);
                selectIndex = index;
            } else {
                // Without a saved config the first package is chosen.
                selectIndex = 0;
            }

            if (!adapter.isEmpty()) {
                listTitleView.setText(R.string.alarm_type_title);
                // The alarm directory is the plugin folder string and the package dir joined by
                // plain string concatenation, while onItemClick joins them with File.
                GlobalEnv.ALARM_PLUGIN_TYPE_DIR = plugin.getPlugInFolder() + ((AlarmPackage) adapter.getItem(selectIndex)).getDir();
            } else {
                String title = getString(R.string.alarm_type_title);
                String warn = getString(R.string.alarm_type_warning);
                // Html.fromHtml renders the warning on its own line in red beneath the title.
                listTitleView.setText(Html.fromHtml(title + "<br><font color=\"#ff0000\">" + warn + "</font>"));
            }

        }
        // Applied in every state, so a plugin that is off or downloading shows no selected row.
        adapter.setSelectIndex(selectIndex);
        adapter.notifyDataSetChanged();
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
     * Any state other than 0, including 2 while downloading, counts as on and is switched off, and
     * disablePlugin then cancels the running download.
     */
    private void toggleSwitch() {
        if (currentPlugin.getState() == 0) {
            // enable current plugin
            if (currentPlugin.getId() == 1) {
                checkAndEnable();
            } else {
                enablePlugin();
            }
        } else {
            disablePlugin();
        }
        // RESULT_OK tells the caller that the switch was pressed, whichever branch ran.
        setResult(RESULT_OK);
    }

    /**
     * Chooses among enabling from local files, downloading, or switching off by comparing the
     * detail saved locally with the detail carried by currentPlugin. With no carried detail it
     * enables only if a local detail and the files both exist. A missing local detail or a
     * different publish time stores and saves the carried detail and downloads. An equal publish
     * time downloads only when the files are missing.
     */
    private void checkAndEnable() {

        boolean isExist = isPluginFilesReady();
        if (!isExist) {
            FolderManager.initSystemFolder(this);

        }
        PluginDetail localDetail = AudioComponentController.getInstance(
                context, currentPlugin.getId()).getDetail();
        PluginDetail detail = currentPlugin.getDetail();
        if (detail == null) {
            if (localDetail != null && isExist) {
                enablePlugin();
            } else {
                disablePlugin();
            }

        } else {
            String fileUrl = detail.getFileUrl();
            System.out.println(fileUrl);

            if (localDetail == null
                    || localDetail.getPublishTime() != detail.getPublishTime()) {
                AudioComponentController.getInstance(context,
                        currentPlugin.getId()).setDetail(detail);
                AudioComponentController.getInstance(context,
                        currentPlugin.getId()).saveConfig(context);
                downloadPlugin(fileUrl, currentPlugin);
            } else {
                if (!isExist) {
                    downloadPlugin(fileUrl, currentPlugin);
                } else {
                    enablePlugin();
                }
            }
        }
    }

    /**
     * The plugin folder is deleted before the download request. This method does not change the
     * state; the change to downloading comes back through stateReceiver.
     */
    private void downloadPlugin(String fileUrl, PluginEntity plugin) {
        System.out.println("dowloadAlarmResourcePackage2:" + plugin.getId());
        FolderManager.delFolder(plugin.getPlugInFolder());
        PluginDownloadServiceHelper.downloadAlarmPlugin(context, fileUrl, plugin);
    }

    /**
     * Sets state 1 in memory and in PluginSwitchDB, rebuilds the list so a package and the alarm
     * directory get selected, relabels the button and sends the alarm-on action.
     */
    private void enablePlugin() {
        if (currentPlugin != null) {
            currentPlugin.setState(1);
            PluginSwitchDB.setSwitch(this, currentPlugin.getId(),
                    1);
            refreshTypeList(currentPlugin);
            updateSwitchText(currentPlugin);
            TTFMServiceHelper.sendAction(this, "com.ttfm.action.plugin.alarm.on");
        }
    }

    private void disablePlugin() {
        if (currentPlugin != null) {
            // A running download is cancelled before the state drops to 0.
            if (currentPlugin.getState() == 2) {
                // cancel download
                PluginDownloadServiceHelper.cancleAlarmPluginDownload(this,
                        currentPlugin);
            }
            currentPlugin.setState(0);
            PluginSwitchDB.setSwitch(this, currentPlugin.getId(),
                    0);
            refreshTypeList(currentPlugin);
            updateSwitchText(currentPlugin);
            TTFMServiceHelper.sendAction(this, "com.ttfm.action.plugin.alarm.off");
        }
    }

    /**
     * Unlike enablePlugin and disablePlugin, the list is not rebuilt and no action is sent.
     */
    private void setDownloading() {
        if (currentPlugin != null) {
            currentPlugin.setState(2);
            PluginSwitchDB.setSwitch(this, currentPlugin.getId(),
                    2);
            updateSwitchText(currentPlugin);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row id, not the position, picks the package; the same index is stored in
        // pluginConfig and read back by refreshTypeList.
        int index = (int) id;
        // Choosing a package works only while the plugin is on; in the other states only a toast
        // appears.
        if (currentPlugin.getState() == 1) {
            adapter.setSelectIndex(index);
            adapter.notifyDataSetInvalidated();
            pluginConfig.setSelectIndex(index);
            pluginConfig.saveConfig(context);
            AlarmPackage alarm = (AlarmPackage) adapter.getItem(index);
            GlobalEnv.ALARM_PLUGIN_TYPE_DIR = new File(
                    currentPlugin.getPlugInFolder(), alarm.getDir()).getAbsolutePath();
            TTFMServiceHelper.playAlarmTest(context);
        } else {
            Toast.makeText(this, R.string.tips_plugins_notactive, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns true only when the global plugin folder, the plugin's config.xml and the current
     * GlobalEnv.ALARM_PLUGIN_TYPE_DIR all exist; that last path is set by refreshTypeList or
     * onItemClick, so it reflects the last selection made.
     */
    private boolean isPluginFilesReady() {
        boolean res = false;
        if(FileUtil.isExist(GlobalEnv.PLUGIN_FOLDER)){
            String pluginFolder = currentPlugin.getPlugInFolder();
            if(FileUtil.isExist(pluginFolder + "config.xml")){
                if(FileUtil.isExist(GlobalEnv.ALARM_PLUGIN_TYPE_DIR)){
                    res = true;
                }
            }
        }
        return res;
    }
}
