/*
 * Runs an Android service that owns one minimum-priority background thread with its own Looper,
 * which subclasses reach through getWorkLooper to run work off the main thread. onCreate builds
 * the thread and waits until its Looper exists, so getWorkLooper returns non-null after onCreate.
 * onDestroy stops that loop.
 */
package com.elvavik.android.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

public class BaseService extends Service {

    protected WorkerThread mWorker;

    @Override
    public void onCreate() {
        super.onCreate();
        mWorker = new WorkerThread("base service"); //$NON-NLS-1$
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting ends Looper.loop in run, letting the worker thread finish.
        mWorker.quit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    protected Looper getWorkLooper() {
        return mWorker.getLooper();
    }

    private static class WorkerThread implements Runnable {

        private final Object lock = new Object();
        private Looper looper;

        WorkerThread(String name) {
            final Thread worker = new Thread(null, this, name);
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();

            // wait for initialize
            synchronized (lock) {
                // Looping on the condition covers spurious wakeups, and swallowed interrupts keep
                // the constructor waiting until the Looper is published.
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // nothing to do
                    }
                }
            }
        }

        public Looper getLooper() {
            return looper;
        }

        public void run() {
            synchronized (lock) {
                // Preparing and publishing the Looper under the lock, then notifying, wakes the
                // waiting constructor only once looper is set.
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }

            // Runs outside the lock and blocks here until quit is called.
            Looper.loop();
        }

        public void quit() {
            looper.quit();
        }
    }

}
