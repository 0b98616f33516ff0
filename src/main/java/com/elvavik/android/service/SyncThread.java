/*
 * Runs one SyncTask at a time on a new highest-priority thread; each runTask or stop raises a
 * shared volatile version, and a worker whose version is stale skips its task.
 */
package com.elvavik.android.service;

public class SyncThread {
	private SyncTask task;
	private Thread worker;
	private volatile int taskVersion;

	public synchronized void runTask(SyncTask task) {
		stop();
		if (task != null) {
			this.task = task;
			worker = new Thread(new Runnable() {
				int version = taskVersion;
				SyncTask current = SyncThread.this.task;

				@Override
				public void run() {
					System.out.println("taskVer:" + version + ",count:"
							+ taskVersion);
					// The version is checked only once at start; a running task is only
					// interrupted, but it can compare taskVer with getLastTaskVer.
					if (version == taskVersion)
						current.run(version);
				}
			});
			worker.setPriority(Thread.MAX_PRIORITY);
			worker.start();
		}
	}

	public synchronized void stop() {
		taskVersion++;
		if (worker != null)
			worker.interrupt();
	}

	public int getLastTaskVer() {
		return taskVersion;
	}
}
