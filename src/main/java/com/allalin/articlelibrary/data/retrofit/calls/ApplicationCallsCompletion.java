package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;

import java.util.Map;

/**
 * Adapts ApplicationLoadTask to TWXCallbackCompletion. The five values fixed at construction are
 * forwarded with the completion result appended last, so their order must match
 * requestApplication.
 */
public final class ApplicationCallsCompletion implements TWXCallbackCompletion{
    public final ApplicationCalls.ApplicationLoadTask task;
    public final Map params;
    public final Activity activity;
    public final String projectId;
    public final boolean useCache;
    public final String entitlementsToken;

    public ApplicationCallsCompletion(ApplicationCalls.ApplicationLoadTask task, Map params, Activity activity, String projectId, boolean useCache, String entitlementsToken) {
        this.task = task;
        this.params = params;
        this.activity = activity;
        this.projectId = projectId;
        this.useCache = useCache;
        this.entitlementsToken = entitlementsToken;
    }

    @Override
    public void complete(String result) {
        task.requestApplication(params,activity,projectId,useCache,entitlementsToken,result);

    }
}
