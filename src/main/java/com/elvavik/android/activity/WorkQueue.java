/*
 * Runs WorkTask objects on a fixed set of worker threads that share one priority-ordered Vector,
 * locked on its own monitor. execute inserts a task and wakes one waiting worker; each worker
 * takes the head of the queue, runs it outside the lock and swallows any exception. release sets a
 * flag and wakes all workers so they leave their loops, and clears the shared instance that
 * getInstance creates lazily with three threads.
 */
package com.elvavik.android.activity;

import java.util.Vector;

public class WorkQueue {
	private final WorkerThread[] workers;
	private final Vector<WorkTask> taskQueue;
	private boolean released;
	private int threadCount=0;

	public WorkQueue(int threadNum) {
		threadCount = threadNum;
		workers = new WorkerThread[threadCount];
		taskQueue = new Vector<WorkTask>();
		int i = 0;
		while (i < threadCount) {
			workers[i] = new WorkerThread();
			workers[i].start();
			i++;
		}
	}

	public void execute(WorkTask task) {
		synchronized (taskQueue) {
			if (!taskQueue.isEmpty()) {
				int pri = task.getPriority();
				boolean isadd = false;
				for (int index = 0; index < taskQueue.size(); index++) {
					WorkTask curTask = taskQueue.get(index);
					int curPri = curTask.getPriority();
					// The new task goes before the first queued task of equal or lower priority,
					// so higher values run first and a newcomer precedes older equals: queue [5,3]
					// plus a new 3 gives [5,new 3,3].
					if (pri >= curPri) {
						isadd = true;
						taskQueue.insertElementAt(task, index);
						break;
					}
				}

				// lowest priority so far: queue it at the end
				if (!isadd) {
					taskQueue.addElement(task);
				}
			} else {
				taskQueue.addElement(task);
			}

			taskQueue.notify();
		}
	}
	
	/**
	 * Matches only tasks currently held by a worker; a queued task with that id is not stopped.
	 */
	public void  stopWorkTask(int taskId){
		for (int i = 0; i < threadCount; i++) {
			WorkTask task = workers[i].getCurrentTask();
			if(task != null && task.getTaskID() == taskId){
				task.setStop(true);
				break;
			}
			
		}
	}

	public void release() {
		released = true;
		if (null != taskQueue) {
			synchronized (taskQueue) {
				taskQueue.notifyAll();
			}
		}
		instance = null;
	}

	private class WorkerThread extends Thread {
		private WorkTask currentTask;

		public WorkTask getCurrentTask() {
			return currentTask;
		}

		@Override
		public void run() {
			while (!released) {
				synchronized (taskQueue) {
					while (!released && taskQueue.isEmpty()) {
						try {
							taskQueue.wait();
						} catch (InterruptedException ex) {
						}
					}

					// After release a worker exits without taking more tasks, so queued tasks are
					// left unrun.
					if (released) {
						break;
					}
					currentTask = taskQueue.firstElement();
					taskQueue.removeElementAt(0);
				}
				try {
					currentTask.execute();
				} catch (Exception ex) {
				}
			}
		}
	}

	static WorkQueue instance;

	public static WorkQueue getInstance() {
		if (null == instance) {
			instance = new WorkQueue(3);

		}
		return instance;
	}
}
