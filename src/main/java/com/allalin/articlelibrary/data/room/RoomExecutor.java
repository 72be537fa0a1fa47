package com.allalin.articlelibrary.data.room;

/**
 * Database work without a result, run on the database thread by TWXDatabaseHelper.executeTask.
 */
public interface RoomExecutor {
    /**
     * No result is returned, so nothing is delivered back.
     */
    void execute(TWXDatabase database);
}
