/*
 * Shows a modal dialog with a progress bar while an APK downloads on a background thread, then
 * opens the system installer. The worker posts start, per-chunk progress, finish or fail codes to
 * a Handler bound to the constructing thread, which updates the views and finally cancels the
 * dialog. show() must come before startToDownLoad(), because onCreate looks up the views and the
 * handler uses them from the start code on.
 */
package com.elvavik.android.updatedownload;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends Dialog implements View.OnClickListener{
	private ProgressBar progressBar;
	private TextView progressText;
	private final int MSG_START=0;
	private final int MSG_PROGRESS=1;
	private final int MSG_FINISH=2;
	private final int MSG_FAIL=3;
	private final String TAG="IndexActivity";
	private Context context;
	private String filePath;
	private String downloadUrl =null;
	int totalLength=0;
	int downloadedSize=0;
	/**
	 * Messages are handled in the order they are sent, so every progress message runs before the
	 * finish message resets the counters. The counters are read when a message is handled, so a
	 * displayed value can be newer than the chunk that posted it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_START:
				Toast.makeText(context, "准备下载", Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.VISIBLE);
				Log.e(TAG, "文件大小:"+totalLength);
				// The bar's range is the byte count, so each progress call can pass downloadedSize
				// directly.
				progressBar.setMax(totalLength);
				
				break;
			case MSG_PROGRESS:
				Log.e(TAG, "已经下载:"+downloadedSize);
				progressBar.setProgress(downloadedSize);
				// The 100L makes the product a long, so 600,000 of 1,200,000 bytes gives 50
				// without overflow on large files. totalLength is at least 1 here, since progress
				// is only posted after that check.
				int ratl = (int) ((downloadedSize*100L)/totalLength);
				progressText.setText("已下载："+ratl+"%");
				break;
			case MSG_FINISH:
				downloadedSize=0;
				totalLength=0;
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);   
					intent.setDataAndType(Uri.fromFile(new File(getFilePath())), "application/vnd.android.package-archive");
					context.startActivity(intent);
					cancel();
				} catch (Exception e) {
					Log.e(TAG, "安装启动失败", e);
					cancel();
				}
				break;
			case MSG_FAIL:
				downloadedSize=0;
				totalLength=0;
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				cancel();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	private void download() {
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try{
			URL url = new URL(downloadUrl);
			URLConnection con = url.openConnection();
			is = con.getInputStream();
			totalLength = con.getContentLength();
			// A missing or zero content length (getContentLength gives -1 when unknown) ends as a
			// failure before any file is opened.
			if (totalLength >= 1 && is != null) {
				sendMessage(MSG_START);
				fileOutputStream = new FileOutputStream(filePath);
				byte buf[] = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, len);
					fileOutputStream.flush();
					downloadedSize+=len;
					sendMessage(MSG_PROGRESS);
				}
				sendMessage(MSG_FINISH);
				is.close();
				fileOutputStream.close();
			}else{
				sendMessage(MSG_FAIL);
			}
		}catch(Exception e){
			sendMessage(MSG_FAIL);
			e.printStackTrace();
		}finally{
			// Closes the streams left open if the copy threw; errors from closing are ignored.
			try {
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
			}
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
	}
	public String getFilePath() {
		return filePath;
	}
	private void bindViews(){
		progressText = (TextView) findViewById(R.id.down_tv);
		progressBar = (ProgressBar) findViewById(R.id.down_pb);
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews must follow setContentView, because findViewById searches the layout that is
		// set here.
		this.setContentView(R.layout.download_layuot);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		bindViews();
	}
	
	private void sendMessage(int msg){
		Message message = new Message();
		message.what = msg;
		handler.sendMessage(message);
	}
	@Override
	public void show() {
		super.show();
	}
	public void startToDownLoad(){
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
	}
	public DownloadDialog(Context context, String downloadUrl) {
		super(context,R.style.customDialog);
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.filePath = FileUtil.getPath(this.context, downloadUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
