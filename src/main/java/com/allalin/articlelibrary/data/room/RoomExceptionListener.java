package com.allalin.articlelibrary.data.room;

/**
 * A context that wants to hear about failed database tasks; told on the main thread.
 */
public interface RoomExceptionListener {
    /**
     * Receives the exception thrown by a failed database task.
     */
    void onDatabaseError(Exception exception);
}
