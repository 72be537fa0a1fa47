/*
 * Checks AnalyticsCalls.analyticsCall against the local Backend. A known project gets status 200,
 * and the event body arrives at /sample/analytics-submit. An unknown project is answered through
 * onFailure. Answer collects each result, and its await pumps the main looper until the result
 * arrives.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.allalin.stubs.backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void batchReachesTheServer() throws Exception {
        Answer<Object> answer = new Answer<>();
        AnalyticsCalls.analyticsCall(context, "sample", new JSONObject().put("event", "collection-view"), answer);
        assertEquals(Integer.valueOf(200), answer.await().code);
        assertTrue(backend.received("/sample/analytics-submit").get(0).contains("collection-view"));
    }

    @Test
    public void errorAnswerReachesOnFailure() throws Exception {
        Answer<Object> answer = new Answer<>();
        // The Backend has no project "other", so the call fails with the message checked here.
        AnalyticsCalls.analyticsCall(context, "other", new JSONObject(), answer);
        assertEquals("Unknown project other", answer.await().failure.getMessage());
    }
}
