/*
 * Captures a callback and an okhttp3 Response so LoginCalls' response-message failure path can run
 * later, on whichever thread executes this Runnable.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

import okhttp3.Response;

/**
 * Defers LoginCalls.failWithResponseMessage with the callback and the okhttp3 Response captured at
 * construction.
 */
public final class LoginResponseMessageRunnable implements Runnable {

    public final TWXRetroCallback callback;
    public final Response response;

    public LoginResponseMessageRunnable(TWXRetroCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // Arguments go in the order failWithResponseMessage takes them: callback first, response
        // second.
        LoginCalls.failWithResponseMessage(callback,response);
    }
}
