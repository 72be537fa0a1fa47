package com.allalin.articlelibrary.data.room;

/**
 * Database work for TWXDatabaseHelper.executeTask: executeQuery runs on the database thread, and
 * onResult gets its result on the main thread.
 */
public interface RoomCallback<T> {
    /**
     * Whatever this returns is what onResult receives.
     */
    T executeQuery(TWXDatabase database);

    void onResult(T result);
}
