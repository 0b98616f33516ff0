/*
 * Lists the available plugins of types 1, 2 and 3 with an on/off switch each, stores those
 * switches in PluginSwitchDB and keeps type 1 and 3 plugins in step with their downloaded resource
 * files. On each start it registers stateReceiver, shows the cached list through loadPlugins and,
 * on the first start only, requests a fresh list from the network. A click on a row's switch goes
 * to onClick: type 2 plugins are switched directly, while type 1 and 3 plugins go through
 * preparePlugin, which either switches them on or hands a download to the download service. The
 * service reports back with a state_changed broadcast, and stateReceiver applies state 0, 1 or 2
 * to the matching list item. On stop the receiver is unregistered and the adapter's list is cached
 * again.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.adapter.AudioComponentsAdapater;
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

public class AudioComponentsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG_LOG = AudioComponentsActivity.class.getSimpleName();

    private Activity activity;

    private XListView listView = null;
    private View emptyView;
    private View headerView;

    private TextView aboutButton;

    private AudioComponentsAdapater adapter = null;

    private PluginListGetTask listTask;

    /**
     * Only the first onStart of this instance asks the server; later starts show the cached list
     * and rely on the stored switches.
     */
    private boolean needsInitialLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_audiocomponentactivity);
        mTopView = findViewById(R.id.base_top_bar);
        mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
        mRight_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mRight_btn.setVisibility(View.INVISIBLE);

        mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
        mLeft_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.sub_title_audio_component);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so download results that arrive while
        // stopped are not seen; the next loadPlugins rereads every switch from PluginSwitchDB.
        registerReceiver(stateReceiver, new IntentFilter("com.plugindown.service.action.state_changed"));
        // The cached list is shown before the network request so the screen is not empty while the
        // request runs.
        loadPlugins();
        if (needsInitialLoad) {
            needsInitialLoad = false;
            fetchPluginList();
        }
    }

    /**
     * Reads the cached plugin list and reconciles each item with its stored switch: a stored 2 is
     * turned into 0 and written back, and an enabled type 1 or 3 plugin whose resource files can
     * no longer be found is switched off, which for type 1 also sends the alarm-off action. A null
     * cache leaves the adapter untouched.
     */
    private void loadPlugins() {
        List<PluginEntity> plugins = FMDataManager.getPluginList(getApplicationContext());
        if (plugins != null) {
            for (PluginEntity plugin : plugins) {
                int state = PluginSwitchDB.getSwitch(activity, plugin.getId());
                if (state == 2) {
                    state = 0;
                    PluginSwitchDB
                            .setSwitch(activity, plugin.getId(), 0);
                }
                plugin.setState(state);
                // For example, a type 3 plugin stored as 1 whose config.xml was deleted fails
                // isResourceReady and is saved as 0.
                if ((plugin.getType() == 1 || plugin.getType() == 3) && state == 1 && !isResourceReady(plugin)) {
                    disablePlugin(plugin);
                }
            }

            adapter.addItemLast(plugins);
        }
    }

    private void fetchPluginList() {
        // Cancels an earlier request still running so that only one result callback reaches the
        // adapter.
        if (listTask != null) {
            listTask.cancel(true);
        }
        // The empty view is hidden before each attempt; the callback below shows it again only
        // when nothing could be loaded.
        emptyView.setVisibility(View.GONE);
        if (SystemUtil.getNetworkType(activity) != "unknown") {
            popLoadDialog(getString(R.string.tips_plugins_updating));
            listTask = new PluginListGetTask(ElvaVikBaseData.mMaxPluginTypeSupport,
                    new OnAsyncTaskStateListener() {

                        @Override
                        public void onResult(Object responseData, boolean cancelled) {
                            // The loading dialog is closed first, on every result, including a
                            // null or failed response.
                            dismissPopDialog();
                            if (null != responseData) {
                                PluginListGetResult mTempData = (PluginListGetResult) responseData;
                                // On a successful code each fetched item takes its stored switch
                                // before it is added, so the list shows the user's choices, and
                                // the fetched list becomes the cache read by the next loadPlugins.
                                if (HttpCode.isOk(mTempData.getCode())) {
                                    for (PluginEntity entry : mTempData.getPlugins()) {
                                        entry.setState(PluginSwitchDB.getSwitch(activity,
                                                entry.getId()));
                                    }
                                    adapter.addItemLast(mTempData.getPlugins());
                                    FMDataManager.savePluginList(getApplicationContext(),
                                            mTempData.getPlugins());
                                }
                            }

                            // An empty list with no network shows the tappable empty view, whose
                            // click calls fetchPluginList again, and an error toast.
                            if (adapter.isEmpty()
                                    && SystemUtil.getNetworkType(activity) == "unknown") {
                                emptyView.setVisibility(View.VISIBLE);
                                ErrorUtil.errorMakeText(mToast, -1);
                            }
                        }
                    });
            listTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(stateReceiver);
        // Saves the adapter's list, with any states changed on this screen, as the cache for the
        // next start.
        FMDataManager.savePluginList(getApplicationContext(), adapter.getList());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Config screens are started for a result from onItemClick; on RESULT_OK every item's
        // state is reread from PluginSwitchDB, the rows are redrawn and the order list is written.
        if (resultCode == RESULT_OK) {
            for (PluginEntity entry : adapter.getList()) {
                entry.setState(PluginSwitchDB.getSwitch(activity, entry.getId()));
            }
            adapter.notifyDataSetChanged();
            PluginSwitchDB.updatePluginOderList(this, adapter.getList());
        }
    }

    /**
     * Sets up the list, its padding header, the retry empty view and the about-tip button;
     * onCreate calls it after the title bar is set up.
     */
    public void initView() {
        listView = (XListView) findViewById(android.R.id.list);
        // 列表分割线
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.app_bg)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.app_m_marginTop));
        // 下拉动作禁止
        listView.setPullRefreshEnable(false);
        // 上拉动作禁止
        listView.setPullLoadEnable(false);

        // The padding header stays at the top of the list only while the about button is shown;
        // hideAboutButton removes it.
        headerView = (LayoutInflater.from(this)).inflate(R.layout.empty_padding, null);
        listView.addHeaderView(headerView);

        // The activity is passed as the click listener, so switch clicks inside rows reach onClick
        // below with the row's PluginEntity as the view tag.
        adapter = new AudioComponentsAdapater(this, listView, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        emptyView = findViewById(android.R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchPluginList();
            }
        });

        aboutButton = (TextView) findViewById(R.id.aboutAudioCompBtn);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTFMUtils.gotoAboutAudioPluginScreen(activity);
                TipsReadPreference.setTipsReadState(activity, "tips_about_plugin",
                        true);
                hideAboutButton();
            }
        });

        // Once the about screen has been opened the tip is stored as read, so the button and
        // header stay hidden on later visits.
        if (TipsReadPreference.getTipsReadState(activity,
                "tips_about_plugin")) {
            hideAboutButton();
        } else {
            showAboutButton();
        }
    }

    /**
     * Toggles a plugin from its current state: state 0 switches it on, any other value, including
     * 2, switches it off. Types 1 and 3 go through preparePlugin because they need files on disk;
     * type 2 is enabled directly. Views without a PluginEntity tag are ignored.
     */
    @Override
    public void onClick(View v) {
        PluginEntity item = (PluginEntity) v.getTag();
        if (item != null) {
            if (item.getType() == 1) {
                if (item.getState() == 0) {
                    preparePlugin(item);
                } else {
                    disablePlugin(item);
                }
            } else if (item.getType() == 2) {
                if (item.getState() == 0) {
                    enablePlugin(item);
                } else {
                    disablePlugin(item);
                }
            } else if (item.getType() == 3) {
                if (item.getState() == 0) {
                    preparePlugin(item);
                } else {
                    disablePlugin(item);
                }
            }
            // The order list is written after every toggle, whatever the plugin type.
            PluginSwitchDB.updatePluginOderList(this, adapter.getList());
        }
    }

    /**
     * Decides whether a type 1 or 3 plugin can be enabled at once or needs a download. Without a
     * server detail, a saved local detail decides: enable if the resource directory resolves,
     * otherwise disable; with neither, nothing changes. With a server detail, missing files or no
     * local detail, or a different publish time, store the new detail and download; the same
     * publish time downloads only if the resource directory cannot be resolved, else enables. For
     * example, local publish time 100 and server 120 saves the server detail and starts a
     * download. A download does not change the state here; stateReceiver does once the service
     * reports.
     */
    private void preparePlugin(PluginEntity item) {
        boolean isResExist = isResourceReady(item);
        if (!isResExist) {
            // Makes sure the app's folders exist before a download may write into them.
            FolderManager.initSystemFolder(this);
        }
        // The saved detail is read before any setDetail below, so the comparison uses what was
        // stored earlier.
        PluginDetail localDetail = AudioComponentController.getInstance(activity, item.getId()).getDetail();
        PluginDetail newPluginDetail = item.getDetail();

        if (newPluginDetail == null) {
            if (localDetail != null) {
                if (getPlugInResourceDir(item) == null) {
                    disablePlugin(item);
                } else {
                    enablePlugin(item);
                }
            }
        } else {
            String url = newPluginDetail.getFileUrl();
            System.out.println(url);
            if (!isResExist || localDetail == null) {
                AudioComponentController.getInstance(activity, item.getId()).setDetail(
                        newPluginDetail);
                AudioComponentController.getInstance(activity, item.getId()).saveConfig(activity);
                System.out.println("preparePluginType1or3:" + item.getId());
                downloadAlarmPackage(url, item);
            } else {
                if (localDetail.getPublishTime() == newPluginDetail.getPublishTime()) {

                    if (getPlugInResourceDir(item) == null) {
                        System.out.println("preparePluginType1or3:" + item.getId() + ",resDir==null,"
                                + localDetail.getPublishTime());
                        downloadAlarmPackage(url, item);
                    } else {
                        enablePlugin(item);
                    }
                } else {
                    AudioComponentController.getInstance(activity, item.getId()).setDetail(
                            newPluginDetail);
                    AudioComponentController.getInstance(activity, item.getId()).saveConfig(
                            activity);
                    System.out.println("preparePluginType1or3:" + item.getId());
                    downloadAlarmPackage(url, item);
                }

            }
        }
    }

    /**
     * Stores state 2 for the plugin; loadPlugins turns a stored 2 back into 0 on the next start.
     */
    private void setPluginErrorState(PluginEntity item) {
        item.setState(2);
        PluginSwitchDB.setSwitch(this, item.getId(), 2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores and shows state 1; only type 1 plugins also send the alarm-on action through
     * TTFMServiceHelper.
     */
    private void enablePlugin(PluginEntity item) {
        item.setState(1);
        PluginSwitchDB.setSwitch(this, item.getId(), 1);
        adapter.notifyDataSetChanged();
        if (item.getType() == 1) {
            TTFMServiceHelper.sendAction(activity,
                    "com.ttfm.action.plugin.alarm.on");
        }
    }

    /**
     * Stores and shows state 0; only type 1 plugins also send the alarm-off action.
     */
    private void disablePlugin(PluginEntity item) {
        item.setState(0);
        PluginSwitchDB.setSwitch(this, item.getId(), 0);
        adapter.notifyDataSetChanged();
        if (item.getType() == 1) {
            TTFMServiceHelper.sendAction(activity,
                    "com.ttfm.action.plugin.alarm.off");
        }
    }

    /**
     * Starts the download in the download service; its outcome comes back as a state_changed
     * broadcast handled by stateReceiver.
     */
    private void downloadAlarmPackage(String url, PluginEntity plugin) {
        System.out.println("dowloadAlarmResourcePackage1:" + plugin.getId());
        PluginDownloadServiceHelper.downloadAlarmPlugin(activity, url, plugin);

    }

    /**
     * The plugin in the broadcast is a deserialized copy, so the item with the same id is looked
     * up in the adapter and that instance is updated and redrawn. States other than 0, 1 and 2 are
     * ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.plugindown.service.action.state_changed")) {
                PluginEntity plugin = (PluginEntity) intent.getSerializableExtra("plugin");
                if (plugin != null) {
                    switch (plugin.getState()) {
                        case 0:
                            disablePlugin(findPluginById(plugin.getId()));
                            break;
                        case 1:
                            enablePlugin(findPluginById(plugin.getId()));
                            break;
                        case 2:
                            setPluginErrorState(findPluginById(plugin.getId()));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up by id rather than position, because position counts the header view
        // while it is attached.
        PluginEntity item = (PluginEntity) adapter.getItem((int) id);
        if (item.getType() == 1) {
            TTFMUtils.gotoAlarmConfigScreenForResult(activity, item);
        } else if (item.getType() == 2) {

            TTFMUtils.gotoWebPlugInConfigScreenForResult(activity, item);

        } else if (item.getType() == 3) {
            TTFMUtils.gotoWeatherPlugInConfigScreenForResult(activity, item);
        }
    }

    /**
     * Resolves the resource directory of a type 1 or 3 plugin: parses config.xml in the plugin
     * folder, picks the package at the index saved in AudioComponentController and appends its dir
     * to the folder. Returns null for a null item, any other type, an empty package list, or a
     * parse or read failure.
     */
    public String getPlugInResourceDir(PluginEntity item) {
        String resDir = null;

        if (item != null) {
            String plugInFolder = item.getPlugInFolder();

            if (item.getType() == 1
                    || item.getType() == 3) {

                try {
                    int index = AudioComponentController.getInstance(this, item.getId())
                            .getSelectIndex();

                    List<AlarmPackage> list = AlarmPluginXmlParser.parse(
                            new FileInputStream(plugInFolder + "config.xml"), "UTF-8")
                            .listPackages();
                    if (list != null && !list.isEmpty()) {
                        // clamp the selected index into the list's range
                        index = Math.min(list.size() - 1, Math.max(0, index));
                        AlarmPackage mAlarmPackage = list.get(index);

                        resDir = plugInFolder + mAlarmPackage.getDir();
                        // Collapses a doubled slash, as when the folder ends with "/" and the
                        // package dir starts with one.
                        resDir = resDir.replace("//", "/");
                        System.out.println("ALARM_PLUGIN_TYPE_DIR:" + resDir);
                    }

                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return resDir;
    }

    /**
     * True only when the global plugin folder, the plugin's config.xml and the resolved resource
     * directory all exist, checked in that order; each failing step prints which one was missing.
     */
    private boolean isResourceReady(PluginEntity item) {
        boolean ret = false;
        if (!FileUtil.isExist(GlobalEnv.PLUGIN_FOLDER)) {
            System.out.println("checkAlarmPluginResIsExits:" + item.getId() + ",PLUGIN_FOLDER");
        } else {

            String plugInFolder = item.getPlugInFolder();

            if (!FileUtil.isExist(plugInFolder + "config.xml")) {
                System.out.println("checkAlarmPluginResIsExits:" + item.getId() + ",config.xml");
            } else {

                String resDir = getPlugInResourceDir(item);
                if (!FileUtil.isExist(resDir)) {

                    System.out.println("checkAlarmPluginResIsExits:" + item.getId()
                            + ",ALARM_PLUGIN_TYPE_DIR");
                } else {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Linear search of the adapter's list; returns the first item with that id, or null when none
     * matches.
     */
    private PluginEntity findPluginById(int id) {
        for (PluginEntity entry : adapter.getList()) {
            if (entry.getId() == id)
                return entry;
        }
        return null;
    }

    private void showAboutButton() {
        aboutButton.setVisibility(View.VISIBLE);
    }

    /**
     * The padding header is removed together with the button.
     */
    private void hideAboutButton() {
        aboutButton.setVisibility(View.GONE);
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }


    }
}
