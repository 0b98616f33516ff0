package com.elvavik.android.service;

import com.elvavik.android.activity.BaseService;
import com.elvavik.android.activity.ExitCallback;
import com.elvavik.android.utils.ServiceManager;

/**
 * Base of the app's services: a BaseService, with its worker looper, that can be told the program
 * is about to exit. Each one is kept by ServiceManager from onCreate to onDestroy.
 */
public abstract class BasicService extends BaseService implements ExitCallback {

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceManager.getInstance().pushService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceManager.getInstance().popService(this);
	}

	/**
	 * Nothing to release by default.
	 */
	@Override
	public void prepareToExit() {
	}
}
