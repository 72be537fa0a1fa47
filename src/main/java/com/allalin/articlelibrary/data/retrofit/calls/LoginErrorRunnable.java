/*
 * Wraps a callback and an error string in a Runnable, so a login error can be queued and reported
 * later through LoginCalls.failWithError.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls.failWithError with the callback and string given at construction.
 */
public final class LoginErrorRunnable implements Runnable{
    public final TWXRetroCallback callback;
    public final String error;

    public LoginErrorRunnable(TWXRetroCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        LoginCalls.failWithError(callback,error);
    }
}
