/*
 * Runs image tasks on two low-priority worker threads, each with its own bounded queue served
 * newest first. addTask feeds the cache thread, which tries a disk-cache decode and, on a miss,
 * hands the task to the download thread. That thread checks the disk cache once more before
 * downloading. close marks the manager closed so later addTask calls throw, and interrupts both
 * threads, which then drop their queued tasks.
 */
package com.lansabex.android.sdk.core.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载任务管理
 */
final class ImageLoadTaskManger {
	private static final int MAX_TASK_COUNT = 80;
	private static final int MAX_TASK_DOWNLOAD_COUNT = 40;
	
	private static ImageLoadTaskManger sInstance;
	private boolean mIsClosed = false;
	
	private LocalThread mDownloadThread;
	private LocalThread mProcessLocalCacheThread;
	/**
	 * 所有的非下载操作从属于另一个线程（当作是本地缓存IO线程）
	 */
	public ImageLoadTaskManger() {
		mDownloadThread = new LocalThread(true);
		mProcessLocalCacheThread = new LocalThread(false);
		//开始这两个线程
		mProcessLocalCacheThread.start();
		mDownloadThread.start();
	}
	
	/**
	 * 管理器是否关闭
	 */
	public boolean isClosed(){
		return mIsClosed;
	}
	
	/**
	 * 增加任务
	 * @param task 图片下载任务
	 */
	public void addTask(ImageLoadTask task) {
		if(mIsClosed){
			throw new IllegalStateException("Manager has been closed");
		}
        mProcessLocalCacheThread.addTask(task);
	}
	
	/**
	 * 销毁
	 */
	public void close(){
		mIsClosed = true;
		//中断下载线程，即结束下载工作
		mDownloadThread.interrupt();
		//中断缓存IO线程，即结束缓存IO工作
		mProcessLocalCacheThread.interrupt();
	}
	
	/**
	 * 本地线程：主要是用于下载任务和缓存获取工作的线程
	 * 非下载操作从属于另一个线程
	 */
	private final class LocalThread extends Thread{
		private List<ImageLoadTask> mWorkQueue = new ArrayList<ImageLoadTask>();
		private boolean mIsDownloadThread;
		private LocalThread(boolean isDownloadThread){
			mIsDownloadThread = isDownloadThread;
		}
		
		void addTask(ImageLoadTask task) {
			synchronized(this) {
				mWorkQueue.add(task);
				// The cache thread keeps at most 80 pending tasks and the download thread at most
				// 40.
				int maxTaskCount = MAX_TASK_COUNT;
				if (mIsDownloadThread) {
					maxTaskCount = MAX_TASK_DOWNLOAD_COUNT;
				}
				int queueSize = mWorkQueue.size();
				// Overflow drops tasks from the front, the oldest; e.g. with a limit of 40 and 41
				// queued, the loop runs for index 1 only, leaving 40.
				if (queueSize > maxTaskCount) {
					for (int index = queueSize - maxTaskCount; index > 0; index--) {
						mWorkQueue.remove(0);
					}
				}
				// Wakes the worker if it is blocked in wait on this same monitor.
				notify();
			}
		}
		
		@Override
		public void run() {
			setPriority(MIN_PRIORITY);
			ImageLoadTask workTask;
			// An interrupt that arrives while the thread is busy rather than waiting is caught by
			// this check on the next pass.
			while (!isInterrupted()) {
				workTask = null;
				
				synchronized(this){
					int queueSize = mWorkQueue.size();
					if (queueSize > 0) {
						// 及时处理最新的任务（及时性更好），而非旧任务
						workTask = mWorkQueue.get(queueSize - 1);
						mWorkQueue.remove(queueSize - 1);
					}
				}
				
				if(workTask != null){
					boolean hasDecodeImage = workTask.checkDiskCache();
					if (!hasDecodeImage) {
						if(mIsDownloadThread){
							// This runs on the download thread itself, so downloads happen one at
							// a time, newest queued first.
							workTask.download();
						}else{
							//转给下载队列吧
							mDownloadThread.addTask(workTask);
						}
					}
				}else{
					try {
						synchronized (this) {
							// Rechecking under the lock stops the thread from sleeping when a task
							// was added after the dequeue above. wait releases the monitor so
							// addTask can get in.
							if (mWorkQueue.isEmpty()) {
								this.wait();
							}
						}
					} catch (InterruptedException e) {
						//退出任务吧
						break;
					}
				}
			}
			
			synchronized(this){
				mWorkQueue.clear();
			}
		}
	}
}
