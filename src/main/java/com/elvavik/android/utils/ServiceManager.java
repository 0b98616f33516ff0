package com.elvavik.android.utils;

import android.app.Service;

import com.elvavik.android.activity.ExitCallback;

import java.util.Stack;

/**
 * 描   述：完全退出app的Service管理类
 */
public class ServiceManager {
	private static Stack<Service> serviceStack;
	private static ServiceManager instance;

	private ServiceManager() {
		serviceStack = new Stack<Service>();
	}

	public static ServiceManager getInstance() {
		if (instance == null)
			instance = new ServiceManager();
		return instance;
	}

	public void pushService(Service service) {
		serviceStack.add(service);
	}

	/**
	 * A service that is an ExitCallback is told first, then stopped.
	 */
	public void popService(Service service) {
		if (null == service || !serviceStack.contains(service))
			return;
		serviceStack.remove(service);
		if (service instanceof ExitCallback) {
			((ExitCallback) service).prepareToExit();
		}
		service.stopSelf();
	}

	/**
	 * Pops every service, newest first, until one of the given class (null pops all).
	 */
	public void popAllServiceExceptOne(Class cls) {
		while (!serviceStack.empty()) {
			Service service = serviceStack.lastElement();
			if (service.getClass().equals(cls))
				break;
			popService(service);
		}
	}
}
