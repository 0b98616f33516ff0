package com.elvavik.android.utils;

import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.elvavik.android.app.ElvaVikApp;

/**
 * 描   述：完全退出app的Service管理类
 */
public class ServiceManager {
	private static ServiceManager instance;

	private ServiceManager() {
	}

	public static ServiceManager getInstance() {
		if (instance == null)
			instance = new ServiceManager();
		return instance;
	}

	/**
	 * Stops every running service of this app except one of the given class (null stops all).
	 */
	public void popAllServiceExceptOne(Class cls) {
		Context context = ElvaVikApp.mElvaVikApp;
		android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (!context.getPackageName().equals(info.service.getPackageName())) {
				continue;
			}
			if (cls != null && cls.getName().equals(info.service.getClassName())) {
				continue;
			}
			context.stopService(new Intent().setComponent(info.service));
		}
	}
}
