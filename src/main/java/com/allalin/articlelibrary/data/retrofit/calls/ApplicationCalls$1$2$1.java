package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations;

import retrofit2.Response;

/**
 * Merges the application response into the database in one transaction, then marks the app loaded.
 */
class ApplicationCalls$1$2$1 implements RoomCallback {

    final ApplicationCalls$1$2 this$1;
    final Response<TWXProjectWithRelations> val$response;

    ApplicationCalls$1$2$1(final ApplicationCalls$1$2 this$1, final Response<TWXProjectWithRelations> response) {
        this.this$1 = this$1;
        this.val$response = response;
    }

    @Override
    public Object executeQuery(TWXDatabase database) {
        database.runInTransaction(new ApplicationCalls$1$2$1$1(this, database));
        return null;
    }

    @Override
    public void onResult(Object object) {
        this$1.this$0.appHasLoaded = true;
        this$1.this$0.appAndResourceReady();
    }
}
