package com.allalin.articlelibrary.data.retrofit.calls;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Holds a project, its new token and the database so
 * LoginCalls.LoginQueryCallback.storeToken can be queued as a Runnable. Nothing is
 * read or checked here.
 */
public final class LoginStoreTokenRunnable implements Runnable {
    public final TWXProject project;
    public final String token;
    public final TWXDatabase database;

    public LoginStoreTokenRunnable(TWXProject project, String token, TWXDatabase database) {
        this.project = project;
        this.token = token;
        this.database = database;
    }

    @Override
    public void run() {
        // The token is stored as given, null included. Any validation happens in storeToken, on
        // whatever thread runs this Runnable.
        LoginCalls.LoginQueryCallback.storeToken(project,token,database);
    }
}
