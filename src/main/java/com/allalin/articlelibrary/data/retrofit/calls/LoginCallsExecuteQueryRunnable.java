package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Holds a project, a string and the database so
 * LoginCalls.LoginQueryCallback._lambda$executeQuery$0 can be queued as a Runnable. Nothing is
 * read or checked here.
 */
public final class LoginCallsExecuteQueryRunnable implements Runnable {
    public final TWXProject project;
    public final String value;
    public final TWXDatabase database;

    public LoginCallsExecuteQueryRunnable(TWXProject project, String value, TWXDatabase database) {
        this.project = project;
        this.value = value;
        this.database = database;
    }

    @Override
    public void run() {
        LoginCalls.LoginQueryCallback._lambda$executeQuery$0(project,value,database);
    }
}
