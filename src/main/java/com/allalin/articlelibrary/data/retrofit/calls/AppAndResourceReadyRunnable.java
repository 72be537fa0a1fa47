package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Binds a callback to its ApplicationLoadTask so that the task's
 * answerWhenBothLoaded can be queued as a Runnable.
 */
public final class AppAndResourceReadyRunnable implements Runnable{
    public final ApplicationCalls.ApplicationLoadTask task;
    public final TWXRetroCallback callback;

    public AppAndResourceReadyRunnable(ApplicationCalls.ApplicationLoadTask task, TWXRetroCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        task.answerWhenBothLoaded(callback);
    }
}
