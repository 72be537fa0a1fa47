package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

import okhttp3.Response;

/**
 * Defers LoginCalls._lambda$null$3 with the callback and the okhttp3 Response captured at
 * construction.
 */
public final class LoginNull3Runnable implements Runnable {

    public final TWXRetroCallback callback;
    public final Response response;

    public LoginNull3Runnable(TWXRetroCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        LoginCalls._lambda$null$3(callback,response);
    }
}
