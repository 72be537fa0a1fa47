package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls.failWithServerError with the callback and string given at construction. The fields
 * are final, so each instance delivers one fixed pair.
 */
public final class LoginServerErrorRunnable implements Runnable{
    public final TWXRetroCallback callback;
    public final String error;

    public LoginServerErrorRunnable(TWXRetroCallback callback, String error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this Runnable; the error string is passed on unchanged,
        // null included.
        LoginCalls.failWithServerError(callback,error);
    }
}
