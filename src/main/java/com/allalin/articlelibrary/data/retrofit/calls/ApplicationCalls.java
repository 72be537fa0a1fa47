/*
 * Loads a project configuration together with its resources and merges the server copy with
 * locally kept project values. application hands an ApplicationLoadTask to AsyncTask's executor.
 * The task starts a resource download job, collects request parameters, and starts a subscription
 * lookup whose completion object receives those parameters. The download listener posts each
 * completion to the main thread, where answerWhenBothLoaded answers the caller only after both the
 * resource flag and the project flag are set. resources and uriForDownload are blocking calls for
 * use off the main thread.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.purchase.TWXGetSubscriptionsInfo;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.io.IOException;
import java.util.Map;

import needle.Needle;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApplicationCalls extends TWXRetrofitBase {

    /**
     * Mutates and returns updatedProject. Owner, token and nav bar colours come from the server
     * when present. The last received URI, last visit, next full reload and resource ETag are
     * always copied from the old row, overwriting anything the update carried. Example: an old
     * token "abc" with a null activeToken keeps "abc", while an activeToken "xyz" replaces it.
     */
    public static TWXProject setProjectValues(TWXProject oldProject, TWXProject updatedProject, String activeToken) {
        //no old project, so new project is set, with the given token and the default owner
        if (oldProject == null) {
            if (activeToken != null && !activeToken.isEmpty()) {
                updatedProject.setEntitlementToken(activeToken);
            }
            if (updatedProject.getOwner() == null) {
                updatedProject.setOwner("me");
            }
            return updatedProject;
        }

        //copy the locally kept values of the old project into the updated project
        if (oldProject.getOwner() != null && updatedProject.getOwner() == null) {
            updatedProject.setOwner(oldProject.getOwner());
        }
        updatedProject.setLastRecievedUri(oldProject.getLastRecievedUri());
        updatedProject.setLastVisit(oldProject.getLastVisit());
        updatedProject.setNextFullReload(oldProject.getNextFullReload());
        updatedProject.setResourceEtag(oldProject.getResourceEtag());

        // An owner that is still null after copying falls back to "me", the same default a
        // brand-new project gets.
        if (updatedProject.getOwner() == null) {
            updatedProject.setOwner("me");
        }

        //keep the old token when no new token is given
        if (activeToken == null || activeToken.isEmpty()) {
            updatedProject.setEntitlementToken(oldProject.getEntitlementToken());
        } else {
            updatedProject.setEntitlementToken(activeToken);
        }

        // Each nav bar colour missing from the update falls back separately to the old project's
        // value.
        if (updatedProject.getNavBarBackgroundColor() == null) {
            updatedProject.setNavBarBackgroundColor(oldProject.getNavBarBackgroundColor());
        }
        if (updatedProject.getNavBarTintColor() == null) {
            updatedProject.setNavBarTintColor(oldProject.getNavBarTintColor());
        }
        if (updatedProject.getNavBarForegroundColor() == null) {
            updatedProject.setNavBarForegroundColor(oldProject.getNavBarForegroundColor());
        }
        return updatedProject;
    }


    public static void application(final Activity activity, String projectId, String entitlementToken, boolean useDraft, final TWXRetroCallback<Void> callback) {
        AsyncTask.execute(new ApplicationLoadTask(callback, activity, projectId, useDraft, entitlementToken));
    }


    /**
     * Runs synchronously with execute(), so a network failure surfaces as an IOException, and the
     * call must not be made on the main thread.
     */
    public static Response<ResponseBody> resources(Context context, String projectId, Map<String, String> params) throws IOException {
        return getDistributionBufferedApi(context,projectId).resources(projectId, params).execute();
    }

    /**
     * Blocking like resources; the uri and extra params are passed through to the distribution
     * API.
     */
    public static Response<ResponseBody> uriForDownload(Context context, String projectId, String uri, Map<String, String> params) throws IOException {
        return getDistributionBufferedApi(context,projectId).uriForDownload(projectId, uri, params).execute();
    }

    static final class ApplicationLoadTask implements Runnable {
        /**
         * Status code reported in the final answer; it stays 0 until something assigns it and is
         * passed to onResponse as is.
         */
        int code;
        /**
         * First error seen; once it is set, the caller gets onFailure instead of onResponse.
         */
        Throwable throwable;

        private boolean resourceHasLoaded = false;
        boolean appHasLoaded = false;
        /**
         * Prevents a second answer, because every completion event posts a new check.
         */
        private boolean answered = false;
        final TWXRetroCallback callback;
        final Activity activity;
        final String projectId;
        final boolean useCache;
        final String entitlementsToken;

        ApplicationLoadTask(final TWXRetroCallback callback, final Activity activity, final String projectId, final boolean useCache, final String entitlementsToken) {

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
            // Every completion posts here; only the first check that finds both loaded answers.
            Needle.onMainThread().execute(new AppAndResourceReadyRunnable(this, callback));
        }

        /**
         * Example: resource progress reaches 100 while the project is still loading, so this check
         * does nothing. The later check that finds both flags set answers and sets answered, and
         * any further checks do nothing. A null callback still marks the task as answered.
         */
        void answerWhenBothLoaded(TWXRetroCallback callback) {
            if (resourceHasLoaded && appHasLoaded && !answered) {
                answered = true;
                if (callback != null) {
                    if (throwable == null) {
                        callback.onResponse(code, null);
                    } else {
                        callback.onFailure(throwable);
                    }
                }
            }
        }

        @Override
        public void run() {

            TWXDownloadManager.getJobManager(activity).addResourceJob(projectId, new IProjectResourcesDownloadListener() {
                @Override
                public void onError(int errorCode, Throwable t) {
                    TWXLogger.error("BASE COLLECTION RESOURCE JOB",t);
                    // Only the first error is kept. The resource half is still marked finished, so
                    // the caller is not left waiting.
                    if(throwable==null){
                        throwable=t;
                    }
                    resourceHasLoaded = true;
                    appAndResourceReady();
                }

                @Override
                public void onProgress(int progress) {
                    // Intermediate progress values are ignored; only 100 counts as finished.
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

            // Each custom variable gets a custom_ prefix, so a variable named region becomes
            // custom_region. It can collide only with a base value whose key already starts with
            // custom_.
            Map<String, String> variables = TWXCustomVars.getInstance().all(activity, projectId);
            for(Map.Entry<String, String> var: variables.entrySet()){
                params.put("custom_"+var.getKey(), var.getValue());
            }

            // The project request is not sent here; the parameters go to the completion object
            // handed to the subscription lookup.
            new TWXGetSubscriptionsInfo(new ApplicationCallsCompletion(this, params, activity, projectId, useCache, entitlementsToken), activity).start();


        }

        void requestApplication(Map params, Activity activity, String projectId, boolean useCache, String entitlementsToken, String purchases) {
            // Purchases are added only when a purchases string is given; a null leaves the
            // parameters unchanged.
            if(purchases!=null) {
                params.put("purchases", purchases);
            }

            // enqueue sends the request asynchronously, and the reply goes to an
            // ApplicationResponseCallback that holds this task.
            ApplicationCalls.getDistributionApi(activity, projectId, useCache).application(projectId, params, entitlementsToken, 1).enqueue(new ApplicationResponseCallback(this, activity, projectId));
        }

    }

}
