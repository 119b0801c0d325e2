// Stands in for AsyncJob (com.arasthel:asyncjob-library), which the registry does not serve: a job runs its
// action on a background thread and hands the result to its finishing action on the main thread.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncJob<JobResult> {

    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private AsyncAction<JobResult> action;
    private AsyncResultAction<JobResult> resultAction;
    private ExecutorService executor;

    /**
     * This stub's start() returns nothing and, with no executor set, uses a shared cached thread
     * pool; the library's start() returns a FutureTask when an executor is given and otherwise
     * starts a thread of its own.
     */
    public void start() {
        final AsyncAction<JobResult> job = action;
        final AsyncResultAction<JobResult> whenDone = resultAction;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        (executor != null ? executor : DEFAULT_EXECUTOR).submit(new Runnable() {
            @Override
            public void run() {
                final JobResult result = job != null ? job.doAsync() : null;
                if (whenDone != null) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            whenDone.onResult(result);
                        }
                    });
                }
            }
        });
    }

    public static class AsyncJobBuilder<JobResult> {
        private AsyncAction<JobResult> action;
        private AsyncResultAction<JobResult> resultAction;
        private ExecutorService executor;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        public AsyncJobBuilder<JobResult> withExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.action = action;
            job.resultAction = resultAction;
            job.executor = executor;
            return job;
        }
    }
}
