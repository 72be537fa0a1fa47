/*
 * Checks TWXDatabaseHelper in four ways. It checks which file the database opens for each debug
 * and reviewer mode, the upgrade from schema 16 to 17, and how executeTask hands back results and
 * errors. It also checks the prefix search over a separate full-text index file. The helper keeps
 * one open database, so tests close it before changing modes and tearDown closes it again. Debug
 * and reviewer modes are global settings, so tearDown resets both to false for later tests.
 */
package com.allalin.articlelibrary.data.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDebugKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWXDatabaseHelperTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // TWXReaderSettings needs a context before the mode setters are used.
        TWXReaderSettings.init(context);
    }

    @After
    public void tearDown() {
        TWXDatabaseHelper.closeDatabase();
        TWXDebugKit.setDebugMode(false);
        TWXReaderSettings.setReviewerMode(false);
    }

    @Test
    public void databaseOpensAtThePathOfEachMode() {
        // Each row holds the debug mode, the reviewer mode, and the file name expected under the
        // context's database directory.
        String[][] modes = {{"false", "false", "release.samplecom.allalin.articlelibrary.sqlite"},
                {"false", "true", "release.reviewercom.allalin.articlelibrary.sqlite"},
                {"true", "false", "debug.sample.sqlite"}, {"true", "true", "debug.reviewer.sqlite"}};
        for (String[] mode : modes) {
            TWXDebugKit.setDebugMode(Boolean.parseBoolean(mode[0]));
            TWXReaderSettings.setReviewerMode(Boolean.parseBoolean(mode[1]));
            // Getting the writable database forces the file to exist; closing it before the next
            // row makes the helper reopen under the next mode's path.
            TWXDatabaseHelper.getDatabase(context).getOpenHelper().getWritableDatabase();
            TWXDatabaseHelper.closeDatabase();
            assertTrue(mode[2], context.getDatabasePath(mode[2]).exists());
        }
    }

    @Test
    public void version16DatabaseMigratesTo17() {
        TWXDebugKit.setDebugMode(true); // no destructive fallback: the migration must run
        TWXDatabaseHelper.getDatabase(context).getOpenHelper().getWritableDatabase();
        TWXDatabaseHelper.closeDatabase();
        // Opens the same file with plain SQLite to make it look like a version 16 database: the
        // fonts table is dropped and the user version is set back to 16.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(TWXDatabaseHelper.getDatabasePath(context), null, 0);
        old.execSQL("DROP TABLE fonts");
        old.setVersion(16);
        old.close();

        // Reopening through the helper must run the migration and leave the version at 17.
        assertEquals(17, TWXDatabaseHelper.getDatabase(context).getOpenHelper().getWritableDatabase().getVersion());
    }

    /**
     * A context that records the error executeTask reports; the test shows that the helper finds
     * the listener on the context passed to it.
     */
    static class ListeningContext extends ContextWrapper implements RoomExceptionListener {
        Exception error;

        ListeningContext(Context base) {
            super(base);
        }

        @Override
        public void onDatabaseError(Exception exception) {
            error = exception;
        }
    }

    @Test
    public void executeTaskHandsResultsToTheMainThreadAndErrorsToTheListener() throws Exception {
        List<Object> results = new ArrayList<>();
        TWXDatabaseHelper.executeTask(context, new RoomCallback<Boolean>() {
            @Override public Boolean executeQuery(TWXDatabase database) {
                return database.projectsDao().getProjectById("none") == null;
            }

            @Override public void onResult(Boolean result) {
                // Records the result only when it arrives on the main thread; otherwise it records
                // a marker string that makes the assert fail.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? result : "not on main");
            }
        });
        ListeningContext listening = new ListeningContext(context);
        TWXDatabaseHelper.executeTask(listening, database -> {
            throw new IllegalStateException("broken");
        });
        // Waits at most 100 rounds of 50 ms for both the result and the error.
        for (int i = 0; i < 100 && (results.isEmpty() || listening.error == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(true), results);
        assertEquals("broken", listening.error.getMessage());
    }

    @Test
    public void searchFindsItemsByWordPrefixAndNothingWithoutAnIndex() {
        TWXProject project = new TWXProject();
        project.id = "sample";
        File file = TWXDatabaseHelper.getSearchDBPath(context, "sample");
        // With the index file deleted, search returns an empty list rather than failing.
        file.delete();
        assertTrue(TWXDatabaseHelper.search(context, "cat", project).isEmpty());

        SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(file, null);
        // search_index is an fts4 table of item id and text; canSearch reports true once it
        // exists.
        index.execSQL("CREATE VIRTUAL TABLE search_index USING fts4(ContentItemUUID, Text)");
        index.execSQL("INSERT INTO search_index VALUES ('item-1', 'the catalog of spring'), ('item-2', 'a dog')");
        index.close();

        assertTrue(TWXDatabaseHelper.canSearch(context, project));
        // The query "cat" matches the word "catalog" by prefix, so only item-1 is found, not
        // item-2.
        assertEquals(Arrays.asList("item-1"), TWXDatabaseHelper.search(context, "cat", project));
    }
}
