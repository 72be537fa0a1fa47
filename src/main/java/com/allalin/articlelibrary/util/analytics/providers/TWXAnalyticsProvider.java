/*
 * Contract for each analytics backend that receives events. An implementation first gets a context
 * through setContext, then calls to start and stop sessions, to sign in with an entitlement token
 * or sign out of a project, and views of collections and content items with their project.
 * dispatch is the remaining call, whose effect lies with each implementation.
 */
package com.allalin.articlelibrary.util.analytics.providers;

import android.content.Context;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.Date;

/**
 * A receiver of the analytics events that TWXAnalyticsService fans out.
 */
public interface TWXAnalyticsProvider {

    void setContext(Context context);

    void dispatch();

    void signinWithEntitlementToken(String entitlementToken, TWXProject project);

    void signoutFromProject(TWXProject project);

    void trackCollectionIdView(TWXCollection collection, TWXProject project, String viewMode);

    /**
     * The item view carries its project, collection and an int page as given by the caller.
     */
    void trackContentItemIdView(TWXProject project, TWXCollection collection, TWXContentItem item, int page);

    void startSessionForProject(Date openedAt, TWXProject project);

    /**
     * Stopping takes the session's opening time again together with its closing time, but no
     * project.
     */
    void stopSessionForProject(Date openedAt, Date closedAt);
}
