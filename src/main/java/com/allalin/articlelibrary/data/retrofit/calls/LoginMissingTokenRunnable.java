/*
 * Wraps a callback so LoginCalls' missing-token failure can run wherever a Runnable is accepted.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls.failWithMissingToken, passing only the callback.
 */
public final class LoginMissingTokenRunnable implements Runnable {

    public final TWXRetroCallback callback;

    /**
     * No null check: the given callback is passed on as is.
     */
    public LoginMissingTokenRunnable(TWXRetroCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LoginCalls.failWithMissingToken(callback);
    }
}
