package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

import org.json.JSONObject;

/**
 * Holds the arguments of one analytics call so it can run later as a Runnable. run passes them
 * unchanged, in the same order, to AnalyticsCalls._lambda$analyticsCall$0.
 */
public final class AnalyticsCallRunnable implements Runnable{
    public final String event;
    public final Context context;
    public final JSONObject data;
    public final TWXRetroCallback callback;

    public AnalyticsCallRunnable(String event, Context context, JSONObject data, TWXRetroCallback callback) {
        this.event = event;
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        AnalyticsCalls._lambda$analyticsCall$0(event,context,data,callback);
    }
}
