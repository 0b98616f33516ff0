package com.elvavik.android.service;

import com.elvavik.android.activity.BaseService;
import com.elvavik.android.activity.ExitCallback;

/**
 * Base of the app's services: a BaseService, with its worker looper, that can be told the program
 * is about to exit.
 */
public abstract class BasicService extends BaseService implements ExitCallback {

	/**
	 * Nothing to release by default.
	 */
	@Override
	public void prepareToExit() {
	}
}
