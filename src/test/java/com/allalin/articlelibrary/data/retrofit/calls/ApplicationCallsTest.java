/*
 * Exercises ApplicationCalls against the local Backend. The tests cover a full load, a repeat load
 * that keeps values edited locally, and a load after signing in. They also cover the guard that
 * keeps one load task from answering twice. load runs one application call for project "sample"
 * and returns its status code, and Answer.query reads Room off the main thread. tearDown closes
 * the database so that each test opens a new one.
 */
package com.allalin.articlelibrary.data.retrofit.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.stubs.backend.Backend;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationCallsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
        TWXDatabaseHelper.closeDatabase();
    }

    /**
     * Unboxes the status code, so a call that only failed, or never answered, throws here instead
     * of returning.
     */
    private int load(String token) throws Exception {
        Answer<Void> answer = new Answer<>();
        ApplicationCalls.application(activity, "sample", token, true, answer);
        return answer.await().code;
    }

    @Test
    public void theTwoLoadsAnswerOnceWhenBothChecksFindThemDone() throws Exception {
        // Counts responses instead of storing the code: the first call sets 1 and each further
        // call adds one, so a second answer would show as 2.
        Answer<Void> answer = new Answer<Void>() {
            @Override
            public void onResponse(int statusCode, Void body) {
                code = code == null ? 1 : code + 1;
            }
        };
        ApplicationCalls.ApplicationLoadTask task = new ApplicationCalls.ApplicationLoadTask(answer, activity, "sample", true, null);
        // resourceHasLoaded is private, so reflection sets it; appHasLoaded is reachable and is
        // set directly below.
        Field resource = ApplicationCalls.ApplicationLoadTask.class.getDeclaredField("resourceHasLoaded");
        resource.setAccessible(true);
        // the resources' check is still queued when the application loads too
        resource.set(task, true);
        // The first readiness check sees only the resources loaded; the second sees both flags
        // set, and together they may produce just one answer.
        task.appAndResourceReady();
        task.appHasLoaded = true;
        task.appAndResourceReady();
        assertEquals(1, (int) answer.await().code);
    }

    @Test
    public void loadsThenKeepsLocalValues() throws Exception {
        // The first load, with no token, answers 200, leaves four items in issue-1, and keeps
        // movie-1 locked.
        assertEquals(200, load(null));
        assertEquals(4, Answer.query(db -> db.itemDao().getAllFromCollectionId("sample", "issue-1")).size());
        assertFalse(Answer.query(db -> db.itemDao().getById("movie-1")).isFree());
        // These are local-only edits, the offline flag and a last visit at 1000 ms, which the
        // later loads must not overwrite.
        Answer.query(db -> {
            TWXCollection collection = db.collectionsDao().getById("issue-1");
            collection.setOffline(true);
            db.collectionsDao().insert(collection);
            TWXContentItem item = db.itemDao().getById("movie-1");
            item.setLastVisit(new Date(1000));
            db.itemDao().insert(item);
            return null;
        });

        // Unchanged content answers 304, and the offline flag survives.
        assertEquals(304, load(null));
        assertTrue(Answer.query(db -> db.collectionsDao().getById("issue-1")).offline);

        // A signed-in load answers anew, with the paid items unlocked.
        Answer<Object> signIn = new Answer<>();
        TWXProject project = Answer.query(db -> db.projectsDao().getProjectById("sample"));
        LoginCalls.signIn(activity, project, null, Uri.parse("https://login/?username=reader@example.com&password=open-sesame"), signIn);
        signIn.await();
        // with no stored project, the signed-in one keeps the token and gets the default owner
        String token = Answer.query(db -> db.projectsDao().getProjectById("sample")).getEntitlementToken();
        Answer.query(db -> {
            // Raw SQL removes every project row, so the next load has to recreate the project from
            // the server's answer.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM projects");
            return null;
        });
        // The load with the token answers 200 again; the reads that follow show the token kept,
        // the owner "me", movie-1 unlocked, and both local edits preserved.
        assertEquals(200, load(token));
        TWXProject fetched = Answer.query(db -> db.projectsDao().getProjectById("sample"));
        assertEquals(token, fetched.getEntitlementToken());
        assertEquals("me", fetched.getOwner());
        TWXContentItem movie = Answer.query(db -> db.itemDao().getById("movie-1"));
        assertTrue(movie.isFree());
        assertEquals(1000, movie.lastVisit.getTime());
        assertTrue(Answer.query(db -> db.collectionsDao().getById("issue-1")).offline);
    }
}
