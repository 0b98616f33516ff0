/*
 * Downloads an APK from a URL on a background thread, shows progress in a status-bar notification,
 * and opens the system installer when the file is complete. download() posts start, progress,
 * finish or fail codes to a Handler on the constructing thread. The start code schedules a
 * one-second TimerTask that redraws the notification from the shared totalLength and
 * downloadedSize counters. Finish and fail both stop the timer, remove the notification and reset
 * the counters.
 */
package com.elvavik.android.updatedownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ApkUpdateDownLoad {
	
	private final int MSG_START=0;
	private final int MSG_PROGRESS=1;
	private final int MSG_FINISH=2;
	private final int MSG_FAIL=3;
	private Context context;
	private String filePath;
	private String downloadUrl =null;
	/**
	 * These counters are written by the download thread and read by the timer thread and the
	 * handler; totalLength is the server's content length in bytes.
	 */
	int totalLength=0;
	int downloadedSize=0;
	/**
	 * Because it is created in a field initializer, this handler delivers to the looper of the
	 * thread that constructs this object. Progress codes are not handled here, because the timer
	 * redraws the notification instead.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_START:
				startTimeRun();
				break;
			case MSG_FINISH:
				cancel();
				
				cancelNotification();
				downloadedSize=0;
				totalLength=0;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);   
					// The file URI plus the APK MIME type makes ACTION_VIEW resolve to the package
					// installer; a failure to start it is caught and shown as a toast.
					intent.setDataAndType(Uri.fromFile(new File(getFilePath())), "application/vnd.android.package-archive");
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_FAIL:
				cancel();
				downloadedSize=0;
				totalLength=0;
				cancelNotification();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void download() {
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		try{
			URL url = new URL(downloadUrl);
			URLConnection con = url.openConnection();
			is = con.getInputStream();
			// getContentLength returns -1 when the length is unknown, so an unknown or zero length
			// ends as a failure before any file is created.
			totalLength = con.getContentLength();
			if (totalLength >= 1 && is != null) {
				sendMessage(MSG_START);
				fileOutputStream = new FileOutputStream(filePath);
				byte buf[] = new byte[1024];
				int len;
				// Copies in 1024-byte chunks and adds each chunk's length to downloadedSize; for
				// example, a 2500-byte body is read as 1024, 1024 and 452.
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
			// Closes whatever was opened if the copy threw part way; errors from closing are
			// ignored.
			try{ if(is!=null) is.close(); }catch(Exception e){}
			try{ if(fileOutputStream!=null) fileOutputStream.close(); }catch(Exception e){}
		}
	}
	public String getFilePath() {
		return filePath;
	}
	private void sendMessage(int msg){
		Message message = new Message();
		message.what = msg;
		handler.sendMessage(message);
	}

	public ApkUpdateDownLoad(Context context, String downloadUrl) {
		super();
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.filePath = FileUtil.getPath(this.context, downloadUrl);
	}
	
	
	public void startToDownLoad(){
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}).start();
		monDestroy = false;
		getNotification(context);
	}
	private Notification notification = null;
	private RemoteViews remoteViews = null;
	private NotificationManager notificationManager = null;
	/**
	 * The same id goes to notify and cancel, so cancelNotification removes the notification posted
	 * here.
	 */
	private final int notificationId = 123456;
	
	public void getNotification(Context context){
    	notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    	notification = new Notification(R.drawable.logo,"更新下载中...",System.currentTimeMillis());
    	remoteViews=new RemoteViews(context.getPackageName(),R.layout.layout_updownload_notification);
    	remoteViews.setProgressBar(R.id.down_pb, 100, 0, false);
    	remoteViews.setTextViewText(R.id.down_tv, "已下载:0%");
    	notification.contentView=remoteViews;
    	notificationManager.notify(notificationId, notification);
	}
	
	public void cancelNotification(){
		if(notificationManager!=null){
			notificationManager.cancel(notificationId);
		}
	}
    /**
     * This is a daemon timer, and after cancel() it rejects new tasks, so each download needs a
     * new instance of this class.
     */
    private Timer timer = new Timer(true);
    public boolean monDestroy=false;
    TimerTask progressTask=null;
    public void startTimeRun(){
    	// Cancels any earlier task so that only one updater redraws the notification.
    	if(progressTask!=null){
    		progressTask.cancel();
    	}
    	progressTask = new TimerTask() {
    		String s="";
			@Override
			public void run() {
				// total is read once, so the check and the division use the same value. The long
				// cast avoids int overflow: 30,000,000 times 100 exceeds 2,147,483,647, while
				// 512,000 of 1,024,000 gives 50%.
				int total = totalLength;
				if(!monDestroy && total > 0){
				s = "已下载："+((long) downloadedSize * 100 / total)+"%";
				if(remoteViews!=null){
					remoteViews.setProgressBar(R.id.down_pb, total, downloadedSize, false);
					remoteViews.setTextViewText(R.id.down_tv, s);
					notification.contentView=remoteViews;
					notificationManager.notify(notificationId, notification);
				}
				}
			}
		};
		timer.schedule(progressTask, 0, 1 * 1000);
    }

    public void cancel(){
    	// Set first, so a task run that is already in progress skips its redraw.
    	monDestroy=true;
    	if(progressTask!=null){
			progressTask.cancel();
		}
    	timer.cancel();
    }
}
