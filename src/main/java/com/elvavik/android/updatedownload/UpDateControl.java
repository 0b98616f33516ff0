/*
 * Asks a server whether a newer app version exists and, when the stored reminder state allows,
 * shows an upgrade dialog whose confirm button starts a notification download. upDateGet() fetches
 * and parses the response on a worker thread, stores it in the result field and calls
 * checkUpDataParam() with the saved UpDateParam. That method saves the new reminder state and
 * posts to a Handler, which builds the dialog from the result field, so result must be set before
 * the message is sent.
 */
package com.elvavik.android.updatedownload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lansabex.android.sdk.lib.util.JSONUtils;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.db.UpDataParamDB;
import com.elvavik.android.entity.UpDateParam;
import com.elvavik.android.entity.UpDateResult;
import com.elvavik.android.http.HttpUpDateGet;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.view.CustomDialog;

import java.util.Locale;

public class UpDateControl {
	private Context context;
	
	private UpDateParam param = null;
	
	private UpDateResult result = null;
	/**
	 * Uses the constructing thread's looper, so the dialog is built there even though
	 * checkUpDataParam runs on the worker thread. The message contents are ignored.
	 */
	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			if(result!=null&&result.getData()!=null&&result.getFileUrl()!=null&&result.getFileUrl().length()>0){
				final CustomDialog dialog = new CustomDialog(context,R.style.customDialog,R.layout.layout_customdialog);
				dialog.show();
				TextView title_tv = (TextView) dialog.findViewById(R.id.customdialog_title);
				title_tv.setText("版本升级("+versionCode(result.getVersionNumber(),result.getVersionType())+")");
				TextView context_tv = (TextView) dialog.findViewById(R.id.customdialog_context);
				context_tv.setGravity(Gravity.LEFT);
				context_tv.setText(result.getVersionInfo());
				TextView ok_tv = (TextView) dialog.findViewById(R.id.customdialog_ok);
				ok_tv.setText("立即升级");
				ok_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// FastDoubleClick filters out repeated taps, so one click starts at most
						// one download.
						if(!FastDoubleClick.isFastDoubleClick()){
							dialog.dismiss();
							ApkUpdateDownLoad quickIndexDownLoad=new ApkUpdateDownLoad(context,result.getFileUrl());
							quickIndexDownLoad.startToDownLoad();
						}
					}
				});
				TextView cancle_tv = (TextView) dialog.findViewById(R.id.customdialog_cancle);
				cancle_tv.setText("以后再说");
				cancle_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!FastDoubleClick.isFastDoubleClick()){
							dialog.dismiss();
						}
					}
				});
			}
			return true;
		}
		
	});
	
	public UpDateControl(Context context) {
		super();
		this.context = context;
		param=UpDataParamDB.get(this.context);
	}
	
	public void upDateGet(final int type){
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpUpDateGet upDateGet = HttpUpDateGet.getInstance();
				try {
					String respones = null;
					byte[] res = upDateGet.get(type);
					respones = new String(res, "utf-8");
					Log.i("updateget", respones);
					//替换换行
					respones = respones.replaceAll("\\\\n", "\n");
					UpDateResult r = JSONUtils.fromJsonString(respones, UpDateResult.class);
					// An unsuccessful response, or any exception, leaves the previous result and
					// the stored state unchanged.
					if(r.isSuccess()){
						result=r;
						checkUpDataParam(result,param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * Splits a packed number into major, minor and a two-digit patch. For example, 1234 gives 1
	 * with remainder 234, then minor 2 with remainder 34, so "1.2.34", or "1.2.34beta" when the
	 * type is beta in any letter case. A null type throws inside the try, so the empty string is
	 * returned.
	 */
	public static String versionCode(long versionNumber,String versionType){
		String string = "";
		try {
			int major=(int) (versionNumber/1000);
			long afterMajor=versionNumber-major*1000;
			int minor=(int) (afterMajor/100);
			
			long afterMinor=afterMajor-minor*100;
			int patchTens=(int) (afterMinor/10);
			
			int patchOnes=(int) (afterMinor-patchTens*10);
			
			if(versionType.toLowerCase(Locale.ENGLISH).equals("beta")){
				string = major+"."+minor+"."+patchTens+patchOnes+versionType;
			}else{
				string = major+"."+minor+"."+patchTens+patchOnes;
			}
		} catch (Exception e) {
		}
		
		return string;
	}
	
	public void checkUpDataParam(UpDateResult result,UpDateParam param) {
		
		// With no downloadable file there is no prompt, and the stored state is reset to the
		// running client version with an interval of 1.
		if(result==null||result.getData()==null
				||result.getFileUrl()==null||result.getFileUrl().length()<=0){
			if(param!=null){
				param.setAlertIntervalDay(1);
				param.setVersionNumber(Long.valueOf(ElvaVikBaseData.mClientVersion));
				param.setUptime(System.currentTimeMillis());
				UpDataParamDB.save(context, param);
			}else{
				param=new UpDateParam();
				param.setAlertIntervalDay(1);
				param.setVersionNumber(Long.valueOf(ElvaVikBaseData.mClientVersion));
				param.setUptime(System.currentTimeMillis());
				UpDataParamDB.save(context, param);
			}
			return;
		}else{
			if(param!=null){
				// For the same version as last stored, the dialog appears again only when the gap
				// since the last prompt is negative or reaches the server's interval. For example,
				// with an interval of 3, a gap of 2 shows nothing, while a gap of 3 shows the
				// dialog and restarts the gap.
				if(param.getVersionNumber()==result.getVersionNumber()){
					int alertIntervalDay = result.getAlertIntervalDay();
					int lastTime=DateUtil.getGapCountWithTimeMillis(param.getUptime(), System.currentTimeMillis());
					if((lastTime<0)||(lastTime>=alertIntervalDay)){
						param.setUptime(System.currentTimeMillis());
						UpDataParamDB.save(context, param);
						handler.sendEmptyMessage(0);
					}
				}else{
					// A different version prompts at once and stores its number and interval, so
					// later checks of that version wait out the interval.
					param.setAlertIntervalDay(result.getAlertIntervalDay());
					param.setVersionNumber(result.getVersionNumber());
					param.setUptime(System.currentTimeMillis());
					UpDataParamDB.save(context, param);
					handler.sendEmptyMessage(0);
				}
			}else{
				// When no state is stored, the first check always prompts.
				param=new UpDateParam();
				param.setAlertIntervalDay(result.getAlertIntervalDay());
				param.setVersionNumber(result.getVersionNumber());
				param.setUptime(System.currentTimeMillis());
				UpDataParamDB.save(context, param);
				handler.sendEmptyMessage(0);
			}
		}
	}
}
