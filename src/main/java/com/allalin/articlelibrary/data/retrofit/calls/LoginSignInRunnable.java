package com.allalin.articlelibrary.data.retrofit.calls;

import android.content.Context;
import android.net.Uri;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Carries the sign-in values to LoginCalls.signInInBackground in constructor order. Context, uri,
 * project, collection and callback are passed exactly as given, null included.
 */
public final class LoginSignInRunnable implements Runnable{
    public final Context context;
    public final Uri uri;
    public final TWXProject project;
    public final TWXCollection collection;
    public final TWXRetroCallback callback;

    public LoginSignInRunnable(Context context, Uri uri, TWXProject project, TWXCollection collection, TWXRetroCallback callback) {
        this.context = context;
        this.uri = uri;
        this.project = project;
        this.collection = collection;
        this.callback = callback;
    }

    @Override
    public void run() {
        // All five references are held until run executes, so an Activity passed as context stays
        // reachable for as long as this Runnable is queued.
        LoginCalls.signInInBackground(context,uri,project,collection,callback);
    }
}
