/*
 * Receives the Retrofit result of the application request for one load task. Any HTTP response is
 * handed to the database helper as an ApplicationMergeCallback. That callback later reports back
 * to the same task. A network or conversion failure is logged and stored on the task, and still
 * counts as a finished load, so the task's readiness check runs either way.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import android.app.Activity;

import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of the application request: a response is merged into the database, a failure is kept
 * and marks the app loaded.
 */
class ApplicationResponseCallback implements Callback<TWXProjectWithRelations> {

    final ApplicationCalls.ApplicationLoadTask task;
    final Activity activity;
    final String projectId;

    ApplicationResponseCallback(final ApplicationCalls.ApplicationLoadTask task, final Activity activity, final String projectId) {
        this.task = task;
        this.activity = activity;
        this.projectId = projectId;
    }

    @Override
    public void onResponse(Call<TWXProjectWithRelations> call, Response<TWXProjectWithRelations> response) {
        TWXDatabaseHelper.executeTask(activity, new ApplicationMergeCallback(this, response));
    }

    @Override
    public void onFailure(Call<TWXProjectWithRelations> call, Throwable t) {
        TWXLogger.error("APPLICATION CALL", t);
        // The throwable is stored before the flag and the readiness call, so appAndResourceReady
        // can see that the load failed.
        task.throwable = t;
        task.appHasLoaded = true;
        task.appAndResourceReady();
    }
}
