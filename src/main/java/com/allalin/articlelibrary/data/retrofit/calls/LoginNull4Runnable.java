package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls._lambda$null$4 with the callback and string given at construction.
 */
public final class LoginNull4Runnable implements Runnable {

    public final TWXRetroCallback callback;
    public final String value;

    public LoginNull4Runnable(TWXRetroCallback callback, String value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        LoginCalls._lambda$null$4(callback, value);
    }
}
