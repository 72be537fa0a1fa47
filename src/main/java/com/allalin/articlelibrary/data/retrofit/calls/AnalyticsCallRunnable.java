package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;

import org.json.JSONObject;

/**
 * Holds the arguments of one analytics call so it can run later as a Runnable. run passes them
 * unchanged, in the same order, to AnalyticsCalls.sendAnalytics.
 */
public final class AnalyticsCallRunnable implements Runnable{
    public final String projectId;
    public final Context context;
    public final JSONObject body;
    public final TWXRetroCallback callback;

    public AnalyticsCallRunnable(String projectId, Context context, JSONObject body, TWXRetroCallback callback) {
        this.projectId = projectId;
        this.context = context;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        AnalyticsCalls.sendAnalytics(projectId,context,body,callback);
    }
}
