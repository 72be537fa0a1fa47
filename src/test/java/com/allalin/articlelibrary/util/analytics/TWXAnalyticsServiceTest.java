/*
 * Checks how the analytics service stores view events in a Room table and sends them to a backend
 * stub. setUp clears the service singleton by reflection, reopens the database and adds the
 * platform provider, which writes rows to analytics_data. The tests poll that table with SQL and
 * read the posts the backend received. They cover a session stop that sends the views and deletes
 * them, sign-in and sign-out inside a session, a failed post that keeps the rows, and events
 * dropped in reviewer mode or without consent.
 */
package com.allalin.articlelibrary.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.stubs.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TWXAnalyticsServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TWXProject project = new TWXProject();
    private final TWXCollection collection = new TWXCollection();
    private final TWXContentItem item = new TWXContentItem();
    private Backend backend;
    private TWXDatabase db;
    private TWXAnalyticsService service;

    @Before
    public void setUp() throws Exception {
        TWXReaderSettings.init(context);
        backend = Backend.start();
        // a fresh singleton for this test's application
        Field instance = TWXAnalyticsService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        service = TWXAnalyticsService.getInstance(context);
        // Closing first makes getDatabase open a new instance for this test; tearDown closes it
        // again.
        TWXDatabaseHelper.closeDatabase();
        db = TWXDatabaseHelper.getDatabase(context);
        service.addAnalyticsProvider(new TWXPlatformAnalyticsProvider(db));
        collection.id = "c1";
        item.id = "i1";
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
        TWXDatabaseHelper.closeDatabase();
        // Reviewer mode is kept in the settings, so it is reset for the next test.
        TWXReaderSettings.setReviewerMode(false);
    }

    /** The rows as "event session_id", once they are the expected ones (or after 5 s). */
    private String rows(String expected) throws Exception {
        String rows = null;
        for (int i = 0; i < 100 && !expected.equals(rows); i++) {
            Thread.sleep(50);
            StringBuilder b = new StringBuilder();
            Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT event, session_id FROM analytics_data ORDER BY event");
            while (c.moveToNext()) {
                b.append(b.length() > 0 ? "," : "").append(c.getString(0)).append(' ').append(c.getString(1));
            }
            c.close();
            rows = b.toString();
        }
        return rows;
    }

    /**
     * Both views are stored with a null session_id while the session is open; the caller checks
     * what stopping does.
     */
    private void viewsInASession() throws Exception {
        service.startSessionForProject(project);
        service.trackCollectionIdView(collection, project, "grid");
        service.trackContentItemIdView(project, collection, item, 2);
        assertEquals("views null,views null", rows("views null,views null"));
        service.stopSessionForProject();
    }

    @Test
    public void sessionStopSendsTheViewsThenDeletesThem() throws Exception {
        viewsInASession();
        assertEquals("", rows(""));
        // The first post to /sample/analytics-submit; its analyticsData object holds the views and
        // sessions arrays.
        JSONObject sent = new JSONObject(backend.received("/sample/analytics-submit").get(0)).getJSONObject("analyticsData");
        JSONArray views = sent.getJSONArray("views");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < views.length(); i++) {
            JSONObject v = views.getJSONObject(i);
            // Key per view: type, collection, item and page. The collection view has an empty
            // content_item_uuid and page 0, hence the double space in "collection c1  0". A set is
            // used because the order is not asserted.
            seen.add(v.getString("view_type") + " " + v.getString("collection_uuid") + " " + v.getString("content_item_uuid") + " " + v.getInt("page"));
        }
        assertEquals(new HashSet<>(Arrays.asList("collection c1  0", "content-item c1 i1 2")), seen);
        assertTrue(sent.getJSONArray("sessions").getJSONObject(0).has("start_time"));
    }

    /** The analytics posts, once there are count of them (or after 5 s). */
    private List<String> submitted(int count) throws Exception {
        // Polls up to 100 times at 50 ms and returns whatever was received by then, so callers
        // check the size themselves.
        for (int i = 0; i < 100 && backend.received("/sample/analytics-submit").size() < count; i++) {
            Thread.sleep(50);
        }
        return backend.received("/sample/analytics-submit");
    }

    @Test
    public void aSignInReportsTheOpenSessionAndStartsAnotherAndASignOutRepeatsTheLastView() throws Exception {
        service.startSessionForProject(project);
        // Taken after the session starts; start_time must not be later than this.
        long opened = System.currentTimeMillis();
        service.trackContentItemIdView(project, collection, item, 2);
        assertEquals("views null", rows("views null"));
        Thread.sleep(1500);
        // Signing in posts the open session with its view and empties the table.
        service.signinWithEntitlementToken("token-1", project);
        submitted(1);
        assertEquals("", rows(""));
        // Signing out stores the last view again.
        service.signoutFromProject(project);
        assertEquals("views null", rows("views null"));
        service.stopSessionForProject();
        List<String> sent = submitted(2);
        assertEquals(2, sent.size());

        long start = new JSONObject(sent.get(0)).getJSONObject("analyticsData").getJSONArray("sessions").getJSONObject(0).getLong("start_time");
        // start_time is in seconds and opened in milliseconds: a start_time of 1000 becomes
        // 1,000,000 ms, which must not exceed opened. So the first post carries the session opened
        // before sign-in.
        assertTrue(start * 1000 <= opened);
        JSONObject second = new JSONObject(sent.get(1)).getJSONObject("analyticsData");
        assertEquals(1, second.getJSONArray("sessions").length());
        JSONObject view = second.getJSONArray("views").getJSONObject(0);
        assertEquals("i1", view.optString("content_item_uuid"));
        // The view sent after sign-out carries an empty entitlement token.
        assertEquals("", view.getString("entitlement_token"));
    }

    @Test
    public void failedDispatchKeepsTheRowsWithoutSession() throws Exception {
        // Points the API at a gone/ path on the stub, so the session stop's post does not succeed.
        TWXReaderSettings.setApiBaseUrl(backend.url() + "gone/");
        viewsInASession();
        // Waits until the stub has seen a request under /gone/.
        for (int i = 0; i < 100 && backend.received("/gone/").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // After the failed post a sessions row sits beside the two view rows, and each still has a
        // null session_id.
        String expected = "sessions null,views null,views null";
        assertEquals(expected, rows(expected));
    }

    @Test
    public void nothingIsStoredForAReviewerOrWithoutConsent() throws Exception {
        // In reviewer mode the collection view is not stored.
        TWXReaderSettings.setReviewerMode(true);
        service.trackCollectionIdView(collection, project, "grid");
        TWXReaderSettings.setReviewerMode(false);
        // Consent is off through ALLOW_ANALYTICS in the default preferences; commit() writes it
        // before the next call reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TWXPreferences.ALLOW_ANALYTICS, false).commit();
        service.trackContentItemIdView(project, collection, item, 1);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TWXPreferences.ALLOW_ANALYTICS, true).commit();
        service.trackContentItemIdView(project, collection, item, 3);
        // Waits for the single expected row, then waits 300 ms more and reads again, so a late
        // write of a dropped event would still show.
        rows("views null");
        Thread.sleep(300);
        assertEquals("views null", rows("views null"));
    }
}
