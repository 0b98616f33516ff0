/*
 * Stand-in for the LiteSuits android-lite-async AsyncTask (library not available here).
 * The work runs on android.os.AsyncTask's thread pool; results, progress and cancellation
 * are delivered on the main thread by the android.os.AsyncTask it hands on to.
 */
package com.litesuits.android.async;

public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private final Worker mWorker = new Worker();

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        mWorker.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mWorker.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mWorker.isCancelled();
    }

    public final Status getStatus() {
        return Status.valueOf(mWorker.getStatus().name());
    }

    private class Worker extends android.os.AsyncTask<Params, Progress, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    }
}
