/*
 * Robolectric tests of TWXDownloadManager against the Backend stub and a Room database, which
 * setUp fills with project "sample", collection "issue-1" and the items "article-1" and "image-1".
 * One test checks the resource job's progress, the search index it leaves behind and its answers
 * on repeat and on an unknown project. The other two start an offline download of the collection
 * and follow the notification's sub-text, the items' files and the collection's offline flag. Room
 * work runs through room() on its own thread, and the main looper is advanced by hand. tearDown
 * stops the stub and closes the database after each test.
 */
package com.allalin.articlelibrary.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.stubs.backend.Backend;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TWXDownloadManagerTest {
    /**
     * Robolectric's application, used as the context for the database, the job manager and the
     * notifications.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final TWXProject project = new TWXProject();
    private final TWXCollection collection = new TWXCollection();
    /**
     * Plain models whose public fields setUp fills. The same article and image objects are asked
     * isDownloaded later on.
     */
    private final TWXContentItem article = new TWXContentItem();
    private final TWXContentItem image = new TWXContentItem();
    private TWXDatabase db;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Robolectric installs no manifest providers, Picasso's among them.
        Robolectric.setupContentProvider(PicassoProvider.class);
        backend = Backend.start();
        db = TWXDatabaseHelper.getDatabase(context);
        project.id = "sample";
        collection.id = "issue-1";
        collection.projectId = "sample";
        // One cover in all, so the job counts three downloads: two articles and the image.
        for (TWXContentItem item : new TWXContentItem[]{article, image}) {
            // Both items share the project and collection ids; only their own ids differ.
            item.id = item == article ? "article-1" : "image-1";
            item.projectId = "sample";
            item.collectionId = "issue-1";
            item.hasContent = true;
            // Each map starts empty, so only entries added below give an item an image to fetch.
            item.imageLibrary = new HashMap<>();
        }
        // The cover URL points at the stub, which records the request that the offline test
        // counts.
        article.imageLibrary.put("cover", backend.url() + "sample/images/cover.png");
        // Project, collection and both items are inserted in this order, through room because the
        // test thread may not do Room work.
        room(() -> {
            db.projectsDao().insert(project);
            db.collectionsDao().insert(collection);
            db.itemDao().insert(article);
            db.itemDao().insert(image);
            return null;
        });
    }

    /** Room refuses the main thread, which runs the tests. */
    private static <T> T room(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on the Future. An exception
        // inside the work comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
        TWXDatabaseHelper.closeDatabase();
    }

    /**
     * Starts a resource job and returns the listener's first answer as text: the progress number,
     * "unchanged", or the error code followed by the message. Returns null if nothing arrives
     * within 10 seconds.
     */
    private String resources(String projectId) throws InterruptedException {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        TWXDownloadManager.getJobManager(context).addResourceJob(projectId, new IProjectResourcesDownloadListener() {
            public void onProgress(int progress) { answers.add("" + progress); }
            public void onNothingChanged() { answers.add("unchanged"); }
            public void onError(int errorCode, Throwable t) { answers.add(errorCode + " " + t.getMessage()); }
        });
        // poll blocks the test thread, so an answer arrives only if the listener is called from
        // some other thread.
        return answers.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void resourceJobPlacesTheSearchIndexThenAsksWithItsEtag() throws Exception {
        // The first job for "sample" reports 100, after which a search for "glacier" finds only
        // article-1.
        assertEquals("100", resources("sample"));
        assertEquals(Arrays.asList("article-1"), TWXDatabaseHelper.search(context, "glacier", project));
        // Running the job again reports "unchanged". For project "other", the error carries code
        // 404 and the message "Unknown project other".
        assertEquals("unchanged", resources("sample"));
        assertEquals("404 Unknown project other", resources("other"));
    }

    private boolean offline() throws Exception {
        // Reads the offline flag fresh from the database on Room's thread each time.
        return room(() -> db.collectionsDao().getById("issue-1").offline);
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }

    /** Runs the main looper, which alone hands on the image fetch, for about a second. */
    private void idle() throws Exception {
        // Stops early once the collection is offline; otherwise it runs up to 100 rounds of 50 ms
        // looper time plus 10 ms of sleep.
        for (int i = 0; i < 100 && !offline(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void offlineDownloadMarksTheCollectionOfflineAfterItsLastDownload() throws Exception {
        TWXDownloadManager.getJobManager(context).startDownloadingCollections(project, collection);
        String progress = null;
        // Polls up to 500 times, 10 ms apart, until a notification's sub-text reads "2/3". In each
        // round the last notification in the list wins, and a missing sub-text reads as "null".
        for (int i = 0; i < 500 && !"2/3".equals(progress); i++) {
            Thread.sleep(10);
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                progress = "" + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
            }
        }
        assertEquals("2/3", progress);
        // At "2/3" both item files exist, yet the flag is still false because the main looper has
        // not run.
        assertTrue(article.isDownloaded(context) && image.isDownloaded(context));
        assertFalse(offline());

        idle();
        // After idle the collection is offline, the stub got exactly one cover request, and no
        // notification remains.
        assertTrue(offline());
        assertEquals(1, backend.received("/sample/images/cover.png").size());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void stoppedDownloadLeavesTheCollectionNotOffline() throws Exception {
        TWXDownloadManager.getJobManager(context).startDownloadingCollections(project, collection);
        // Stopping right after the start. The loop still waits up to about 5 seconds for the item
        // files, and idle then runs the looper.
        TWXDownloadManager.getJobManager(context).stopDownloadingCollections(project, collection);
        for (int i = 0; i < 500 && !(article.isDownloaded(context) && image.isDownloaded(context)); i++) {
            Thread.sleep(10);
        }
        idle();
        // Despite the files, the collection stays not offline, and no notification is left behind.
        assertFalse(offline());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
