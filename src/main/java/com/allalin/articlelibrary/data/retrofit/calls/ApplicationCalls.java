package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApplicationCalls extends TWXRetrofitBase {

    /**
     * Merges locally kept fields of the stored project into the freshly received one and returns
     * the received instance, changed in place.
     */
    public static TWXProject setProjectValues(TWXProject oldProject, TWXProject updatedProject, String activeToken) {
        //no old project, so new project is set
        if (oldProject == null) {
            return updatedProject;
        }

        //copy the locally kept values of the old project into the updated project
        if (oldProject.getOwner() != null && updatedProject.getOwner() == null) {
            updatedProject.setOwner(oldProject.getOwner());
        }
        // These fields come only from the old project, so values sent by the server for them are
        // overwritten.
        updatedProject.setLastRecievedUri(oldProject.getLastRecievedUri());
        updatedProject.setLastVisit(oldProject.getLastVisit());
        updatedProject.setNextFullReload(oldProject.getNextFullReload());
        updatedProject.setResourceEtag(oldProject.getResourceEtag());

        // Runs after the owner copy, so "me" is used only when neither project has an owner.
        if (updatedProject.getOwner() == null) {
            updatedProject.setOwner("me");
        }

        //keep the old token when no new token is given
        if (activeToken == null || activeToken.isEmpty()) {
            updatedProject.setEntitlementToken(oldProject.getEntitlementToken());
        } else {
            updatedProject.setEntitlementToken(activeToken);
        }

        // Nav bar colours fall back to the old values only when the update leaves them null.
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
        // The work runs on the AsyncTask pool; the callback is answered once both the project and
        // its resources have loaded.
        AsyncTask.execute(new ApplicationCalls$1(callback, activity, projectId, useDraft, entitlementToken));
    }


    /**
     * Runs synchronously, so it must not be called on the main thread.
     */
    public static Response<ResponseBody> resources(Context context, String projectId, Map<String, String> params) throws IOException {
        return getDistributionBufferedApi(context,projectId).resources(projectId, params).execute();
    }

    public static Response<ResponseBody> uriForDownload(Context context, String projectId, String uri, Map<String, String> params) throws IOException {
        return getDistributionBufferedApi(context,projectId).uriForDownload(projectId, uri, params).execute();
    }

}
