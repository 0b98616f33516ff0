/*
 * Tracks open activities on a static stack, reached through one lazily created instance, so they
 * can be finished in bulk. popActivity lets ExitCallback implementers prepare, then finishes the
 * activity and drops it from the stack.
 */
package com.elvavik.android.utils;

import android.app.Activity;

import com.elvavik.android.activity.ExitCallback;

import java.util.Stack;

/**
 * 描   述：完全退出app的Activity栈管理类
 */

public class ActivityManager {  
	private static Stack<Activity> activityStack; 
	private static ActivityManager instance; 
	private ActivityManager(){ 
		activityStack = new Stack<Activity>(); 
	} 
	
	public static ActivityManager getScreenManager(){ 
		if(instance == null) 
			instance = new ActivityManager(); 
		return instance; 
	}
	
	public void popActivity(Activity activity){ 
		if (null == activity)
			return;
		// Untracked activities are ignored, so popping the same activity twice does nothing.
		if(!activityStack.contains(activity)) {
			return;
		}
		if (activity instanceof ExitCallback) {
			System.out.println("popActivity..." + activity.getClass().getSimpleName());
			((ExitCallback) activity).prepareToExit();
		}
		activity.finish(); 
		activityStack.remove(activity);
	} 
	
	public Activity currentActivity(){ 
		Activity activity = null; 
		if(!activityStack.empty()) 
			activity = activityStack.lastElement(); 
		return activity; 
	} 
	
	public void pushActivity(Activity activity) { 
		if(activityStack == null){ 
			activityStack = new Stack<Activity>(); 
		} 
		activityStack.add(activity); 
	}
	
	/**
	 * Pops from the top until the top activity's class equals ca. Activities under that one stay;
	 * if none matches, the stack is emptied.
	 */
	public void popAllActivityExceptOne(Class ca) 
	{ 
		while(true) { 
			Activity activity = currentActivity();
			if (activity == null)
				break;

			if(activity.getClass().equals(ca)) {
				break;
			}

			popActivity(activity);
		}
	} 
}
