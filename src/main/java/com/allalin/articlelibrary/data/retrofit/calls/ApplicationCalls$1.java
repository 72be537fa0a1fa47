package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;

import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.purchase.TWXGetSubscriptionsInfo;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.Map;

import needle.Needle;

/**
 * Runs the resource download and the application request side by side and waits for both before
 * answering the callback.
 */
final class ApplicationCalls$1 implements Runnable {
    int code;
    Throwable throwable;

    /**
     * Both flags are set from listener threads and read on the main thread; the callback fires
     * only when both are true.
     */
    private boolean resourceHasLoaded = false;
    boolean appHasLoaded = false;
    final TWXRetroCallback callback;
    final Activity activity;
    final String projectId;
    final boolean useCache;
    final String entitlementsToken;

    ApplicationCalls$1(final TWXRetroCallback callback, final Activity activity, final String projectId, final boolean useCache, final String entitlementsToken) {

        this.callback = callback;
        this.activity = activity;
        this.projectId = projectId;
        this.useCache = useCache;
        this.entitlementsToken = entitlementsToken;
        this.code = 0;
        this.resourceHasLoaded = false;
        this.appHasLoaded = false;
    }

    /**
     * Notifies the callback once both the project and its resources have loaded
     */
    void appAndResourceReady() {
        // Every completion posts here, so the callback may run more than once if a flag is set
        // again after both are true.
        Needle.onMainThread().execute(() -> {
            if (resourceHasLoaded && appHasLoaded) {
                if (callback != null) {
                    if (throwable == null) {
                        callback.onResponse(code, null);
                    } else {
                        callback.onFailure(throwable);
                    }
                }
            }
        });
    }

    @Override
    public void run() {

        TWXDownloadManager.getJobManager(activity).addResourceJob(projectId, new IProjectResourcesDownloadListener() {
            @Override
            public void onError(int errorCode, Throwable t) {
                TWXLogger.error("BASE COLLECTION RESOURCE JOB",t);
                // Only the first error is kept; later ones are only logged.
                if(throwable==null){
                    throwable=t;
                }
                resourceHasLoaded = true;
                appAndResourceReady();
            }

            @Override
            public void onProgress(int progress) {
                // Only a progress of exactly 100 counts as loaded.
                if (progress == 100) {
                    resourceHasLoaded = true;
                    appAndResourceReady();
                }
            }
            @Override
            public void onNothingChanged() {
                resourceHasLoaded = true;
                appAndResourceReady();
            }
        });

        Map<String, Object> params = TWXRetrofitBase.getBaseValues(activity);

        Map<String, String> variables = TWXCustomVars.getInstance().all(activity, projectId);
        for(Map.Entry<String, String> var: variables.entrySet()){
            // Custom variables are sent with a "custom_" prefix so they can't clash with the base
            // values.
            params.put("custom_"+var.getKey(), var.getValue());
        }

        // The request waits for the subscription lookup so purchases can be sent along; a null
        // result leaves them out.
        new TWXGetSubscriptionsInfo(purchases -> {
            if(purchases!=null) {
                params.put("purchases", purchases);
            }

            ApplicationCalls.getDistributionApi(activity, projectId, useCache).application(projectId, params, entitlementsToken, 1).enqueue(new ApplicationCalls$1$2(this, activity, projectId));
        }, activity).start();


    }

}
