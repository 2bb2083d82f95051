package com.garvevo.mobilesdk.commons.threading;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An async task whose callbacks are all run through a {@link SafeRunnable}.
 */
public abstract class SafeAsyncTask<Params,Progress> {

    private class SafeTask extends AsyncTask<Params,Progress,Void> {

        @Override
        protected Void doInBackground(final Params... params) {
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.doInBackground(params);
                }
            }.run();
            return null;
        }

        @Override
        protected void onCancelled() {
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled();
                }
            }.run();

        }

        @Override
        protected void onCancelled(final Void result) {
            super.onCancelled(result);
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onCancelled(result);
                }
            }.run();

        }

        @Override
        protected void onPostExecute(final Void result) {
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onPostExecute(result);
                }
            }.run();

        }

        @Override
        protected void onPreExecute() {
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onPreExecute();
                }
            }.run();

        }

        @Override
        protected void onProgressUpdate(final Progress... values) {
            new SafeRunnable() {
                @Override
                public void safeRun() {
                    SafeAsyncTask.this.onProgressUpdate(values);
                }
            }.run();
        }

        public final void publishTheProgress(Progress... progress) {
            publishProgress(progress);
        }
    }

    private static final String THREAD_NAME_PATTERN = "SafeAsyncTaskThread ";
    private static final int    THREAD_POOL_SIZE    = 10;

    private static Executor SAFE_THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE,new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, THREAD_NAME_PATTERN + (threadCounter++));
        }
    });

    private static int threadCounter = 0;

    private SafeAsyncTask<Params,Progress>.SafeTask delegate;

    public SafeAsyncTask() {
        delegate = new SafeTask();
    }

    /**
     * Executes the task with the specified parameters.
     * <p/>
     * <p>From API level 11 on the task runs on this class's shared thread pool;
     * on older platforms it uses the default {@link AsyncTask} execution.
     * <p/>
     * <p>This method must be invoked on the UI thread.
     *
     * @param params The parameters of the task.
     * @return The underlying AsyncTask.
     * @throws IllegalStateException If {@link #getStatus()} returns either
     *                               {@link AsyncTask.Status#RUNNING} or {@link AsyncTask.Status#FINISHED}.
     */
    public final AsyncTask<Params, Progress, Void> execute(Params... params) {
        AsyncTask<Params, Progress, Void> ret;
        // execute with the delegate async tasks thread pool
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            ret = delegate.executeOnExecutor(SAFE_THREAD_POOL_EXECUTOR, params);
        }else{
            ret = delegate.execute(params);
        }
        return ret;
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see AsyncTask#onPostExecute
     * @see #doInBackground
     * @see AsyncTask#onCancelled(Object)
     */
    protected void onPreExecute() {}

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute} by the
     * caller of this task.
     * <p/>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    protected abstract Void doInBackground(Params... params);

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     * <p/>
     * This method won't be invoked if the task was cancelled.
     *
     * @param result The result of the operation, always null.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Void)
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onPostExecute(Void result) {
    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked.
     * The specified values are the values passed to {@link #publishProgress}.
     *
     * @param values The values indicating progress.
     * @see #publishProgress
     * @see #doInBackground
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground(Params[])} has finished.</p>
     *
     * @param result The result, always null.
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    @SuppressWarnings({"UnusedDeclaration"})
    protected void onCancelled(Void result) {
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground(Params[])} has finished.</p>
     *
     * @see #onCancelled(Void)
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }

    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    public void publishProgress(Progress... values){
        delegate.publishTheProgress(values);
    }

    public AsyncTask.Status getStatus() {
        return delegate.getStatus();
    }

}
