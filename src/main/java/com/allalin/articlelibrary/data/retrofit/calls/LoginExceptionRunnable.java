/*
 * Wraps a callback and a message in a Runnable, so a login exception can be queued and reported
 * later through LoginCalls.failWithException.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls.failWithException with the callback and string given at construction.
 */
public final class LoginExceptionRunnable implements Runnable {

    public final TWXRetroCallback callback;
    public final String message;

    public LoginExceptionRunnable(TWXRetroCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        LoginCalls.failWithException(callback, message);
    }
}
