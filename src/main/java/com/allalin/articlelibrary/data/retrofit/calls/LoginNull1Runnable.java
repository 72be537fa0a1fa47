package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls._lambda$null$1, passing only the callback.
 */
public final class LoginNull1Runnable implements Runnable {

    public final TWXRetroCallback callback;

    public LoginNull1Runnable(TWXRetroCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoginCalls._lambda$null$1(callback);
    }
}
