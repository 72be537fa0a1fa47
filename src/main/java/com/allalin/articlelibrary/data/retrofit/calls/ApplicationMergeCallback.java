/*
 * Stores a successful application response in the database and then marks the load task finished.
 * executeQuery runs the merge as one Room transaction and returns null, because only the
 * completion matters. onResult sets the task's loaded flag and asks it to check whether everything
 * is ready.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import retrofit2.Response;

/**
 * Merges the application response into the database in one transaction, then marks the app loaded.
 */
class ApplicationMergeCallback implements RoomCallback {

    final ApplicationResponseCallback responseCallback;
    final Response<TWXProjectWithRelations> response;

    ApplicationMergeCallback(final ApplicationResponseCallback responseCallback, final Response<TWXProjectWithRelations> response) {
        this.responseCallback = responseCallback;
        this.response = response;
    }

    @Override
    public Object executeQuery(TWXDatabase database) {
        // Running the merge through runInTransaction means Room rolls back the whole merge if it
        // throws, so no half-written project stays behind.
        database.runInTransaction(new ApplicationMergeTransaction(this, database));
        return null;
    }

    @Override
    public void onResult(Object object) {
        // The flag is set before appAndResourceReady is called, which is the same order the
        // failure path uses.
        responseCallback.task.appHasLoaded = true;
        responseCallback.task.appAndResourceReady();
    }
}
