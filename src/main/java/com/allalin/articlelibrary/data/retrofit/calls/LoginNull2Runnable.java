package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

/**
 * Defers LoginCalls._lambda$null$2 with the callback and string given at construction. The fields
 * are final, so each instance delivers one fixed pair.
 */
public final class LoginNull2Runnable implements Runnable{
    public final TWXRetroCallback callback;
    public final String value;

    public LoginNull2Runnable(TWXRetroCallback callback, String value) {
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        LoginCalls._lambda$null$2(callback,value);
    }
}
