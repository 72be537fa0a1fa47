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
class ApplicationCalls$1$2 implements Callback<TWXProjectWithRelations> {

    final ApplicationCalls.ApplicationLoadTask this$0;
    final Activity activity;
    final String projectId;

    ApplicationCalls$1$2(final ApplicationCalls.ApplicationLoadTask this$0, final Activity activity, final String projectId) {
        this.this$0 = this$0;
        this.activity = activity;
        this.projectId = projectId;
    }

    @Override
    public void onResponse(Call<TWXProjectWithRelations> call, Response<TWXProjectWithRelations> response) {
        TWXDatabaseHelper.executeTask(activity, new ApplicationCalls$1$2$1(this, response));
    }

    @Override
    public void onFailure(Call<TWXProjectWithRelations> call, Throwable t) {
        TWXLogger.error("APPLICATION CALL", t);
        this$0.throwable = t;
        this$0.appHasLoaded = true;
        this$0.appAndResourceReady();
    }
}
