/*
 * Base for jobs run by WorkQueue: each instance takes the next id from a static counter and
 * carries a priority that orders the queue; setStop(true) marks it stopped and calls the
 * subclass's callStop.
 */
package com.elvavik.android.activity;

/**
 * @Description: 线程任务
 */
public abstract class WorkTask {
	private static int nextTaskId=0;
	private int priority;
	private int taskId = nextTaskId++;
	private boolean stopped;
	
	public int getTaskID() {
		return taskId;
	}

	public void setTaskID(int id) {
		taskId = id;
	}
	
	public  int getPriority() {
		return priority;
	}
	
	public  void setPriority(int pri) {
		priority = pri;
	}
	
	public boolean isStop(){
		return stopped;
	}

	public void setStop(boolean stop) {
		this.stopped = stop;
		if(stopped) callStop();
	}
	
	public abstract void execute();
	
	public abstract void callStop();
}
