/*
 * Gives static access to the app's Room database and to per-project full-text search files.
 * getDatabase lazily builds one shared TWXDatabase, rebuilding it after it has been closed, under
 * the file name from getDatabasePath and with getMigrations applied; getDatabase and closeDatabase
 * are synchronized on the class so they cannot interleave. Both executeTask overloads run database
 * work on a Needle background thread and report exceptions on the main thread. search opens a
 * separate SQLite file per project, queries its search_index table and closes it before returning.
 */
package com.allalin.articlelibrary.data.room;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import com.allalin.articlelibrary.data.room.migrations.TWXMigration12To16;
import com.allalin.articlelibrary.data.room.migrations.TWXMigration16To17;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXDebugKit;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.io.File;
import java.util.ArrayList;

import needle.Needle;

public class TWXDatabaseHelper {
    public static final String EXTENSION = ".sqlite";

    /**
     * Shared instance, read and replaced only inside the synchronized getDatabase and
     * closeDatabase; search uses its own local handle.
     */
    private static TWXDatabase db = null;

    public static File getSearchDBPath(Context context, String projectId) {
        String path;
        // Debug and release use different prefixes, so an index built under one build mode is not
        // found under the other; project "p1" in release gives "release.search.p1.sqlite".
        if (TWXDebugKit.isDebugMode()) {
            path = TWXFileKit.databasePath(context) + "debug.search."+projectId+EXTENSION;
        } else {
            path = TWXFileKit.databasePath(context) + "release.search."+projectId+EXTENSION;
        }
        return new File(path);
    }

    /**
     * Builds the main database file name from build mode and reviewer state. With application id
     * "app", debug gives "debug.app.sqlite" and release gives
     * "release.appcom.allalin.articlelibrary.sqlite". Changing this orphans existing databases.
     */
    public static String getDatabasePath(Context context) {
        String package_id = "";
        String prepend = "release.";
        if (TWXDebugKit.isDebugMode()) {
            prepend = "debug.";
            // Reviewer mode replaces the application id entirely, so all reviewer sessions share
            // one database file per build mode.
            if (TWXReaderSettings.isReviewerMode()) {
                package_id = "reviewer";
            } else {
                package_id = TWXReaderSettings.applicationId();
            }
        } else {
            // release databases carry the library package name before the extension
            if (TWXReaderSettings.isReviewerMode()) {
                package_id = "reviewercom.allalin.articlelibrary";
            } else {
                package_id = TWXReaderSettings.applicationId() + "com.allalin.articlelibrary";
            }
        }

        return TWXFileKit.databasePath(context) + prepend + package_id + EXTENSION;
    }

    public static synchronized void closeDatabase() {
        // The isOpen guard lets this run repeatedly or before any open; getDatabase later rebuilds
        // because the instance reports closed.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    public static boolean canSearch(Context context, TWXProject project) {
        // Only file existence is tested; a file that exists but cannot be queried still makes
        // search return an empty list.
        File file = getSearchDBPath(context,project.getId());
        return file.exists();
    }

    public static ArrayList<String> search(Context context, String query, TWXProject project) {
        ArrayList<String> uuids = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A missing or unreadable file throws here and lands in the catch, so the caller gets
            // an empty list.
            db = SQLiteDatabase.openDatabase(getSearchDBPath(context,project.getId()).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            String sql = "SELECT DISTINCT ContentItemUUID\n" +
                    "FROM search_index \n" +
                    "WHERE search_index MATCH ?\n" +
                    "LIMIT 100";
            // The appended "*" makes MATCH a prefix search: query "art" matches "article" and
            // "artist"; DISTINCT with LIMIT 100 caps the result at 100 unique UUIDs.
            cursor = db.rawQuery(sql, new String[]{query + "*"});

            // moveToFirst is guarded by getCount, and the first row is read before the loop
            // because moveToNext would step past it.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                uuids.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")));

                while (cursor.moveToNext()) {
                    uuids.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")));
                }
            }

        } catch (Exception e) {
            // Any failure is logged and swallowed; the method returns whatever UUIDs were
            // collected, often none.
            TWXLogger.error(e);
        } finally {
            // Both handles are closed even on failure, the cursor before the database it reads
            // from.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return uuids;
    }

    public static synchronized TWXDatabase getDatabase(Context context) {
        if (db == null || !db.isOpen()) {
            // The builder gets the application context rather than the caller's, so the shared
            // instance does not keep the caller's Context alive.
            RoomDatabase.Builder<TWXDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), TWXDatabase.class, getDatabasePath(context))
                    .addMigrations(getMigrations());
            // Without a migration path, release builds drop and recreate the database, while debug
            // builds let Room throw instead.
            if (!TWXDebugKit.isDebugMode()) {
                builder.fallbackToDestructiveMigration();
            }
            db = builder.build();
        }
        return db;
    }

    public static void executeTask(Context context, RoomExecutor executor) {
        Needle.onBackgroundThread().withTaskType("database-thread").execute(() -> {
            try {
                executor.execute(getDatabase(context));
            } catch (Exception ex) {
                Needle.onMainThread().execute(new Runnable() {
                    @Override public void run() {
                        TWXLogger.error("ROOM ERROR", ex);
                        if (context instanceof RoomExceptionListener) {
                            ((RoomExceptionListener) context).onDatabaseError(ex);
                        }
                    }
                });
            }
        });
    }

    public static void executeTask(Context context, RoomCallback callback) {

        Needle.onBackgroundThread().withTaskType("database-thread").execute(() -> {
            try {
                Object result = callback.executeQuery(getDatabase(context));

                // executeQuery runs on the background thread and onResult receives its value on
                // the main thread; onResult is skipped when executeQuery throws.
                Needle.onMainThread().execute(() -> callback.onResult(result));
            } catch (Exception e) {
                Needle.onMainThread().execute(() -> {
                    TWXLogger.error("ROOM ERROR", e);
                    if (context instanceof RoomExceptionListener) {
                        ((RoomExceptionListener) context).onDatabaseError(e);
                    }
                });
            }
        });
    }

    /**
     * Room chains these by their start and end versions to build an upgrade path, and a fresh
     * array is created on each call.
     */
    public static Migration[] getMigrations() {
        return new Migration[]{
                new TWXMigration12To16(),
                new TWXMigration16To17()
        };
    }

}
