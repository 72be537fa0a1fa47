/*
 * Records reader analytics (collection views, content-item views and sessions) as JSON rows in the
 * local Room database and uploads them in batches. The track methods build a Bundle and pass it to
 * logEvent, which turns it into a TWXAnalyticsData row; stopSessionForProject logs a session row
 * and then calls dispatch. dispatch stamps pending rows with a fresh session id, groups them by
 * event name into one JSON object and sends it. On success the stamped rows are deleted; on
 * failure the stamp is cleared so the rows are picked up by a later dispatch. The project and
 * context fields are set by earlier calls and read by later ones.
 */
package com.allalin.articlelibrary.util.analytics.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDeviceKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.util.categories.TWXUUID;

import java.util.Date;
import java.util.List;

import needle.Needle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TWXPlatformAnalyticsProvider implements TWXAnalyticsProvider
{
    private TWXDatabase database;

    /**
     * Most recent "views" bundle, replayed under a new entitlement token on sign-in or sign-out;
     * written inside synchronized(this) in logEvent.
     */
    private Bundle lastViewBundle;
    /**
     * Last project handed to a tracking or session method; stopSessionForProject reads its
     * entitlement token because it receives no project itself.
     */
    private TWXProject project;
    private Context context;

    public TWXPlatformAnalyticsProvider(TWXDatabase database)
    {
        this.database = database;
    }

    /**
     * Stores one event row as JSON under the event name and this provider's class name. A views
     * bundle is kept as the last view so a sign-in or sign-out can log it again.
     */
    private void logEvent(final String event, final Bundle bundle, final String entitlementToken)
    {
        synchronized(this)
        {
            // Only view events are remembered for replay; session rows are never replayed.
            if(event.equals("views")){ lastViewBundle = bundle; }
        }

        JSONObject json = new JSONObject();
        // The token goes in before the bundle keys, so a bundle key of the same name overwrites
        // it. Session bundles carry their own "entitlement_token" while logEvent gets "", so the
        // project's token wins.
        try{ json.put("entitlement_token", entitlementToken); }catch(final JSONException e){ TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e); }

        for(final String key : bundle.keySet())
        {
            try { json.put(key, bundle.get(key)); }
            catch(final JSONException e){ TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e); }
        }

        final TWXAnalyticsData data = new TWXAnalyticsData();
        data.setJson(json.toString());
        data.setEvent(event);
        // The class name is stored with each row so the row can be attributed to this provider.
        data.setProvider(getClass().getName());

        database.analyticsData().insert(data);
    }

    @Override
    public void dispatch()
    {
        JSONObject data = new JSONObject();
        // Event names are read before stamping; the per-event queries below then filter on the new
        // session id.
        final List<String> events = database.analyticsData().getEventKeys();

        final String sessionId = TWXUUID.UUIDString();

        // Tag all pending events with a fresh session id so they are sent as one batch
        database.analyticsData().updateSessionId(sessionId);

        // When no row got the new id, nothing is built or sent, so an empty queue makes no network
        // call.
        int numWithSession = database.analyticsData().getCountThatHaveSessionId(sessionId);
        if(numWithSession > 0)
        {
            StringBuilder builder = new StringBuilder();
            for(String event : events)
            {
                JSONArray array = new JSONArray();
                final List<TWXAnalyticsData> eventData = database.analyticsData().getAnalyticsDataByEvent(event, sessionId);
                for(TWXAnalyticsData row : eventData)
                {
                    try{ array.put(new JSONObject(row.getJson())); }
                    catch(final JSONException e){ TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e); }
                }

                // Builds a log summary such as "3 views, 1 sessions, ".
                builder.append(eventData.size()).append(" ").append(event).append(", ");

                // The payload maps each event name to an array of its row objects, e.g.
                // {"views":[...],"sessions":[...]}.
                try{ data.put(event, array); }
                catch(final JSONException e){ TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e); }
            }
            TWXLogger.info("[TwixlAnalytics] Twixl: Dispatching Analytics: "+builder+"("+sessionId+")");
            AnalyticsCalls.analyticsCall(context, TWXReaderSettings.applicationId(), data, new TWXRetroCallback<Object>()
            {
                @Override
                public void onResponse(int status, final Object object)
                {
                    // Only rows stamped with this session id are deleted. Events logged while the
                    // upload was in flight have no such id and stay queued.
                    Needle.onBackgroundThread().execute(() -> {
                        try
                        {
                            database.analyticsData().deleteBySessionId(sessionId);
                        }
                        catch(final SQLiteDatabaseLockedException e)
                        {
                            TWXLogger.error("[TwixlAnalytics] Dispatch Error: "+e.getMessage()+" ("+sessionId+")");
                        }
                    });
                }

                @Override
                public void onFailure(final Throwable t)
                {
                    TWXLogger.error("[TwixlAnalytics] Dispatch Error: "+t.getMessage()+" ("+sessionId+")");
                    Needle.onBackgroundThread().execute(() -> {
                        try
                        {
                            // Clearing the id returns the rows to the pending pool, and the next
                            // dispatch stamps them again with a new id.
                            database.analyticsData().clearSessionId(sessionId);
                        }
                        catch(final SQLiteDatabaseLockedException e)
                        {
                            TWXLogger.error("[TwixlAnalytics] Dispatch Error: "+e.getMessage()+" ("+sessionId+")");
                        }
                    });
                }
            });
        }
    }

    @Override
    public void signinWithEntitlementToken(final String entitlementToken, final TWXProject project)
    {
        this.project = project;

        final Bundle lastViewBundle = this.lastViewBundle;
        if(lastViewBundle != null)
        {
            // Logs a copy of the last view under the new token. Because logEvent stores the bundle
            // it receives, the copy becomes the new last view.
            logEvent("views", (Bundle) lastViewBundle.clone(), entitlementToken);
        }
    }

    @Override
    public void signoutFromProject(TWXProject project)
    {
        this.project = project;

        final Bundle lastViewBundle = this.lastViewBundle;
        if(lastViewBundle != null)
        {
            // After sign-out the replayed view carries an empty token.
            logEvent("views", (Bundle) lastViewBundle.clone(), "");
        }
    }

    @Override
    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    public void trackCollectionIdView(TWXCollection collection, TWXProject project, String viewMode)
    {
        this.project = project;
        // A NullPointerException, for example from a null collection, ends the call with nothing
        // recorded.
        try
        {
            Bundle bundle = new Bundle();

            String uuid = TWXDeviceKit.getUUID(context);

            bundle.putString("id", uuid);
            bundle.putString("uuid", uuid);

            bundle.putString("view_type", "collection");
            bundle.putString("view_mode", viewMode);
            bundle.putString("collection_uuid", collection.getId());
            bundle.putString("content_item_uuid", "");
            // Seconds since the epoch, with integer division dropping the milliseconds: 12345 ms
            // gives 12.
            bundle.putLong("created_on", new Date().getTime()/1000L);
            // Collection views have no page, so 0 is sent.
            bundle.putInt("page", 0);

            logEvent("views", bundle, project != null ? project.getEntitlementToken() : "");
        }
        catch(final NullPointerException ignored){}
    }

    @Override
    public void trackContentItemIdView(TWXProject project, TWXCollection collection, TWXContentItem item, int page)
    {
        this.project = project;
        // A null collection or item throws here and the view is dropped without logging.
        try
        {
            Bundle bundle = new Bundle();

            String uuid = TWXDeviceKit.getUUID(context);

            bundle.putString("id", uuid);
            bundle.putString("uuid", uuid);

            bundle.putString("view_type", "content-item");
            bundle.putString("view_mode", "detail");
            bundle.putString("collection_uuid", collection.getId());
            bundle.putString("content_item_uuid", item.getId());
            bundle.putLong("created_on", new Date().getTime()/1000L);
            bundle.putInt("page", page);

            logEvent("views", bundle, project != null ? project.getEntitlementToken() : "");
        }
        catch(final NullPointerException ignored){}
    }

    @Override
    public void startSessionForProject(Date openedAt, TWXProject project)
    {
        // Starting a session only remembers the project; the session row is written when the
        // session stops.
        this.project = project;
    }

    @Override
    public void stopSessionForProject(Date openedAt, Date closedAt)
    {
        try
        {
            final Bundle bundle = new Bundle();

            final String uuid = TWXDeviceKit.getUUID(context);

            // openedAt and closedAt are converted to whole seconds like created_on. A null date
            // throws and is swallowed, so no session row is written.
            bundle.putLong("start_time", openedAt.getTime()/1000L);
            bundle.putLong("end_time", closedAt.getTime()/1000L);
            // The token is placed in the bundle itself, where it overrides the empty token passed
            // to logEvent below.
            if(project != null ){ bundle.putString("entitlement_token", project.getEntitlementToken()); }
            else{ bundle.putString("entitlement_token", ""); }

            bundle.putString("uuid", uuid);
            bundle.putString("id", uuid);

            logEvent("sessions", bundle, "");
            // Every session stop triggers an upload, so queued views are sent at the end of each
            // session.
            dispatch();
        }
        catch(final NullPointerException ignored)
        {

        }
    }
}
