/*
 * Checks LoginCalls.signIn for project "sample". A correct password answers 200 and stores a
 * project with an entitlement token. A wrong password, a reply without a token and an unreachable
 * server each reach onFailure. The credentials travel as query parameters of the login URI that
 * signIn builds. tearDown closes the database so the stored project does not carry into other
 * tests.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.stubs.backend.Backend;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TWXProject project = new TWXProject();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        project.id = "sample";
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
        TWXDatabaseHelper.closeDatabase();
    }

    /**
     * Builds the URI with a fixed user name and the given password, then blocks until the answer
     * arrives.
     */
    private Answer<Object> signIn(String password) throws InterruptedException {
        Answer<Object> answer = new Answer<>();
        LoginCalls.signIn(context, project, null, Uri.parse("https://login/?username=reader@example.com&password=" + password), answer);
        return answer.await();
    }

    @Test
    public void signInStoresTheToken() throws Exception {
        assertEquals(Integer.valueOf(200), signIn("open-sesame").code);
        TWXProject stored = Answer.query(db -> db.projectsDao().getProjectById("sample"));
        assertNotNull(stored.getEntitlementToken());
    }

    @Test
    public void failuresReachOnFailure() throws Exception {
        assertEquals("Wrong username or password", signIn("wrong").failure.getMessage());

        // A server that answers with neither a token nor an error.
        MockWebServer noToken = new MockWebServer();
        noToken.enqueue(new MockResponse().setBody("{}"));
        noToken.start(InetAddress.getByName("127.0.0.1"), 0);
        // Points later calls at the MockWebServer, whose single queued reply is an empty JSON
        // object.
        TWXReaderSettings.setApiBaseUrl("http://127.0.0.1:" + noToken.getPort() + "/");
        assertEquals("Token is missing", signIn("open-sesame").failure.getMessage());

        // Once that server is shut down, the same base URL cannot be reached and the call fails
        // with some error.
        noToken.shutdown();
        Answer<Object> unreachable = signIn("open-sesame");
        assertNotNull(unreachable.failure);
        // None of the three failures stored a project row.
        assertNull(Answer.query(db -> db.projectsDao().getProjectById("sample")));
    }
}
