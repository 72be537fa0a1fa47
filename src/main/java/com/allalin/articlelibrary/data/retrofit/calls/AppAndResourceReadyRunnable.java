package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Binds a callback to its ApplicationLoadTask so that the task's
 * _lambda$appAndResourceReady$0$ApplicationCalls$1 can be queued as a Runnable.
 */
public final class AppAndResourceReadyRunnable implements Runnable{
    public final ApplicationCalls.ApplicationLoadTask owner;
    public final TWXRetroCallback callback;

    public AppAndResourceReadyRunnable(ApplicationCalls.ApplicationLoadTask owner, TWXRetroCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        owner._lambda$appAndResourceReady$0$ApplicationCalls$1(callback);
    }
}
