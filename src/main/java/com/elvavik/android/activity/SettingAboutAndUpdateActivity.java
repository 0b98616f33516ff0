/*
 * Shows the app's version on an about screen and checks for an update on demand. Tapping the
 * update row starts a worker thread that fetches and parses the update response, stores it in
 * updateResult and posts code 0 or 1 to messageHandler. That handler runs on the main thread,
 * closes the loading dialog, and then says no update exists, offers an upgrade dialog that starts
 * a DownloadDialog, or shows an error. onDestroy clears and nulls the handler so late results from
 * the thread are dropped.
 */
package com.elvavik.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.UpDateResult;
import com.elvavik.android.http.HttpUpDateGet;
import com.elvavik.android.updatedownload.DownloadDialog;
import com.elvavik.android.updatedownload.UpDateControl;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.CustomDialog;

public class SettingAboutAndUpdateActivity extends BaseActivity{
	private TextView versionText = null;
	private View updateView = null;
	private TextView updateVersionText = null;
	private View privacyPolicyView = null;
	private View webLinkView = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_about);
		
		mTopView = findViewById(R.id.base_top_bar);//顶部栏
		showRightButton(R.string.user_playhistory_btn_empty);
		// The right text button is set up by showRightButton and then hidden with INVISIBLE, which
		// still keeps its space in the top bar.
		mRight_tx.setVisibility(View.INVISIBLE);
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);//左边按钮及事件监听
		mLeft_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);//文字标题
		mTopTitle_tx.setText(R.string.setting_about);
		iniView();
	}
	protected void onDestroy(){
		super.onDestroy();
		// Pending results posted by the update thread are discarded here, and nulling the field
		// makes sendMsg ignore any that arrive later.
		messageHandler.removeCallbacksAndMessages(null);
		messageHandler = null;
	}
	public void iniView(){
		versionText = (TextView)findViewById(R.id.setting_about_version_text);
		updateVersionText = (TextView)findViewById(R.id.setting_about_update_version);
		// The version code stays hidden unless the debug flag below is set; if the package lookup
		// fails, both texts fall back to placeholders.
		updateVersionText.setVisibility(View.INVISIBLE);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionText.setText(packageInfo.versionName);
			updateVersionText.setText(String.valueOf(packageInfo.versionCode));
			if (ElvaVikBaseData.mShowDebugMessage){
				//显示版本号
				updateVersionText.setVisibility(View.VISIBLE);
			}
			
		} catch (NameNotFoundException e) {
			versionText.setText("***");
			updateVersionText.setText("***");
		}		
		updateView = findViewById(R.id.setting_about_update);//版本更新按钮
		updateView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(!FastDoubleClick.isFastDoubleClick()){
					// The thread starts before the loading dialog is shown, but its reply is
					// handled through the main thread's queue. So the dismissal in handleMessage
					// cannot run until this click handler has returned and the dialog is up.
					upDateGet(2);
					popLoadDialog();
				}
			}
		});
		
		privacyPolicyView = findViewById(R.id.setting_about_privacypolicy);
		privacyPolicyView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				TTFMUtils.gotoPrivacyPolicyScreen(SettingAboutAndUpdateActivity.this);
			}
		});
		TextView privacyPolicyTextView = (TextView)privacyPolicyView.findViewById(R.id.setting_item_tv);
		privacyPolicyTextView.setText(R.string.setting_about_privacypolicy);
		
		webLinkView = findViewById(R.id.setting_about_web);
		webLinkView.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if(!FastDoubleClick.isFastDoubleClick()){
					TTFMUtils.openUrlByBrowser(mContext, GlobalEnv.TTFMMainWebsite);
				}
			}
		});
		TextView webLinkTextView = (TextView)webLinkView.findViewById(R.id.setting_item_tv);
		webLinkTextView.setText(R.string.setting_about_web);
	}	
	//http返回的请求
	private UpDateResult updateResult=null;
	//升级包点更新
	public void upDateGet(final int type){
	    // Runs the network call off the main thread; type is passed unchanged to
	    // HttpUpDateGet.get.
	    Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				HttpUpDateGet getUpdate=HttpUpDateGet.getInstance();
				try {
					String string=new String(getUpdate.get(type),"utf-8");
					Log.i("updateget", string);	
					// The regex matches a literal backslash followed by n, so text received as
					// a\nb (four characters) becomes two lines before parsing.
					String ss=string.replaceAll("\\\\n", "\n");
					UpDateResult upDateResult=JSONUtils.fromJsonString(ss, UpDateResult.class);
					// An unsuccessful result and any exception, including a null response or a
					// null parse result, all end in code 1.
					if(upDateResult.isSuccess()){
						// Written here on the worker thread before code 0 is posted and read by
						// messageHandler on the main thread; it is only replaced when the response
						// reports success.
						updateResult = upDateResult;
						sendMsg(0);
					}else{					
						sendMsg(1);
					}		
				} catch (Exception e) {
					sendMsg(1);
				}
			}
		});		
	    thread.start();
	}
	//向主线程发送消息
	public void sendMsg(int Type){
		if(messageHandler != null){
			messageHandler.sendEmptyMessage(Type);
		}	
	}
	//http升级包过来的数据
	private Handler messageHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			// messageHandler is created on the main thread while the activity is constructed, so
			// this callback runs there and may touch views. The loading dialog opened by the
			// update row is closed first for every code.
			dismissPopDialog(); 
			switch(msg.what){
			case 0:
				if(updateResult!=null){
					// Missing data or an empty file URL both count as already up to date, and no
					// dialog is shown.
					if(updateResult.getData()==null){
						showToast("当前版本为最新版");
						return true;
					}
					if(updateResult.getFileUrl()==null || updateResult.getFileUrl().length()==0){
						showToast("当前版本为最新版");
						return true;
					}
					final CustomDialog customDialog = new CustomDialog(mContext, R.style.customDialog, R.layout.layout_customdialog);
					customDialog.show();//显示对话框
					TextView title_tx = (TextView)customDialog.findViewById(R.id.customdialog_title);
					title_tx.setText("版本升级("+UpDateControl.versionCode(updateResult.getVersionNumber(),updateResult.getVersionType())+")");
					//自定义内容
					TextView context = (TextView)customDialog.findViewById(R.id.customdialog_context);
					context.setGravity(Gravity.LEFT);
					context.setText(updateResult.getVersionInfo());
					final CustomDialog customDialog2 = customDialog;
					//弹出选择升级框(确定)
					TextView cd_ok = (TextView)customDialog.findViewById(R.id.customdialog_ok);
					cd_ok.setText("立即升级");
					cd_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!FastDoubleClick.isFastDoubleClick()) {//双击保护
								customDialog2.dismiss();
								// The download dialog reads the file URL from updateResult when
								// the button is tapped, after the upgrade dialog is dismissed.
								DownloadDialog updateDialog = new DownloadDialog(SettingAboutAndUpdateActivity.this, updateResult.getFileUrl());
								updateDialog.show();
								updateDialog.startToDownLoad();
							}
						}
					});
					//弹出选择升级框(取消)
					TextView cd_cancle = (TextView)customDialog.findViewById(R.id.customdialog_cancle);
					cd_cancle.setText("以后再说");
					cd_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!FastDoubleClick.isFastDoubleClick()) {//双击保护
								customDialog2.dismiss();
							}
						}
					});
				}
				break;
			case 1:				 
				// Every failure, whatever its cause, is reported with the same error code -1.
				ErrorUtil.errorMakeText(mToast, -1);
				break;
			}
			return true;
		}
	});
}
