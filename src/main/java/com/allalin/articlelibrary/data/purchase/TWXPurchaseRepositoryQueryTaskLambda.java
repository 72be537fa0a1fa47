/*
 * Packages a duration, a list, a string and a database as a Runnable, so the call to
 * TWXPurchaseRepositoryQueryTask.executeQueryTask can be handed to anything that runs Runnables
 * and performed later with those same four values.
 */
package com.allalin.articlelibrary.data.purchase;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXDuration;

import java.util.List;

public final class TWXPurchaseRepositoryQueryTaskLambda implements Runnable {
    public final TWXDuration duration;
    /**
     * Stored by reference, so changes made to the list after construction are seen when run
     * executes.
     */
    public final List list;
    public final String value;
    public final TWXDatabase database;

    public TWXPurchaseRepositoryQueryTaskLambda(TWXDuration duration, List list, String value, TWXDatabase database) {
        this.duration = duration;
        this.list = list;
        this.value = value;
        this.database = database;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Arguments go in the order duration, list, value, database, matching the constructor.
        TWXPurchaseRepositoryQueryTask.executeQueryTask(this.duration, this.list, this.value, this.database);
    }
}
