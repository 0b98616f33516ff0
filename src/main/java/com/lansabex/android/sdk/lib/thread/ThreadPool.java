package com.lansabex.android.sdk.lib.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool of named threads. Tasks beyond the coreSize running threads wait in an unbounded queue,
 * so maxSize is only the executor's bound.
 */
public class ThreadPool {
    private static final long KEEP_ALIVE_SECONDS = 30;
    private static final long TERMINATION_TIMEOUT_SECONDS = 5;

    private final ThreadPoolExecutor mExecutor;

    public ThreadPool(final String name, int coreSize, int maxSize) {
        mExecutor = new ThreadPoolExecutor(coreSize, maxSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, name + "#" + mCount.getAndIncrement());
                    }
                });
    }

    public void addTask(Runnable task) {
        mExecutor.execute(task);
    }

    public boolean isShutdown() {
        return mExecutor.isShutdown();
    }

    /**
     * Interrupts the running tasks, drops the waiting ones and waits a little for the threads to end.
     */
    public void shutDownNowAndTermination() throws InterruptedException {
        mExecutor.shutdownNow();
        mExecutor.awaitTermination(TERMINATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
