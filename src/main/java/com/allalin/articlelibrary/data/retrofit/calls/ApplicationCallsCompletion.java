package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;

import java.util.Map;

/**
 * Adapts ApplicationLoadTask to TWXCallbackCompletion. The five values fixed at construction are
 * forwarded with the completion result appended last, so their order must match
 * _lambda$run$1$ApplicationCalls$1.
 */
public final class ApplicationCallsCompletion implements TWXCallbackCompletion{
    public final ApplicationCalls.ApplicationLoadTask owner;
    public final Map map;
    public final Activity activity;
    public final String label;
    public final boolean flag;
    public final String value;

    public ApplicationCallsCompletion(ApplicationCalls.ApplicationLoadTask owner, Map map, Activity activity, String label, boolean flag, String value) {
        this.owner = owner;
        this.map = map;
        this.activity = activity;
        this.label = label;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public void complete(String result) {
        owner._lambda$run$1$ApplicationCalls$1(map,activity,label,flag,value,result);

    }
}
