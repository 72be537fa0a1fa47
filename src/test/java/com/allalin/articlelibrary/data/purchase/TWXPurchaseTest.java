/*
 * Drives the purchase and restore flows end to end under Robolectric, against the local Backend
 * and the PlayStore helper. Each test starts a fresh Backend in setUp and shuts it in tearDown.
 * Both tests share one project whose id "sample" puts the server requests under /sample/purchase
 * and /sample/purchase-history. Room work goes through db, which runs it off the main thread and
 * blocks for its result. await pumps the main looper so that callbacks posted there can run. A
 * purchase is reported to PlayStore only after the view model has offered its options and one of
 * them was clicked.
 */
package com.allalin.articlelibrary.data.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;
import com.allalin.stubs.backend.Backend;
import com.allalin.stubs.playstore.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TWXPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One slot per restore attempt in the second test; each callback writes its own slot, and a
     * non-null slot is what await waits for.
     */
    private final String[] completed = new String[2];
    private Backend backend;
    private TWXProject project;

    @Before
    public void setUp() throws Exception {
        // A fresh Backend per test, so received() counts only the requests this test made.
        backend = Backend.start();
        project = new TWXProject();
        project.id = "sample";
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    /**
     * Polls done up to 1000 times, idling the main looper and sleeping 10 ms between checks, so it
     * gives up after about ten seconds; the final assertTrue turns a timeout into a test failure
     * instead of a silent pass.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * Room rejects queries on the main thread by default, so the work runs on a new single-thread
     * executor and get blocks until it finishes, rethrowing any failure wrapped in an
     * ExecutionException.
     */
    private <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void reportedPurchaseIsAcknowledgedUnlockedSentAndFinishes() throws Exception {
        // Registering PlayStore lets billing set up; the restore test shows that setup fails
        // without it.
        PlayStore.register(app);
        TWXDatabase db = TWXDatabaseHelper.getDatabase(app);
        TWXCollection collection = new TWXCollection();
        collection.id = "issue-1";
        TWXContentItem item = new TWXContentItem();
        item.id = "movie-1";
        item.collectionId = "issue-1";
        item.productIdentifier = "sample.item.movie1";
        // The three rows are written and committed before the view model is built, so anything it
        // reads from Room already sees them.
        db(() -> { db.projectsDao().insert(project); db.collectionsDao().insert(collection); db.itemDao().insert(item); return null; });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TWXPaywallViewModel vm = new TWXPaywallViewModel(project, collection, item, 1, activity, null, null);
        // purchaseOptions stays null until the options have loaded asynchronously; reading index 0
        // any earlier would throw.
        await(() -> vm.purchaseOptions.get() != null);
        TWXNewPurchaseOption option = vm.purchaseOptions.get().get(0);
        assertEquals("€0.99", option.getPrice());
        vm.getOnPurchaseOptionsClicked().callback(option);

        // The purchase is reported only after the click, so it answers the flow that the click
        // started; the returned token is what the acknowledgement check uses.
        String token = PlayStore.reportPurchase("sample.item.movie1");
        await(activity::isFinishing);
        // Result code 1 is what the paywall hands back after this purchase; the asserts that
        // follow check the acknowledgement, the unlocked item in Room, and exactly one post to
        // /sample/purchase naming the product.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(PlayStore.acknowledged.contains(token));
        assertTrue(db(() -> db.itemDao().getById("movie-1").isFree()));
        List<String> sent = backend.received("/sample/purchase");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains("sample.item.movie1"));
    }

    @Test
    public void restorePostsBothHistoriesOrTellsTheSetupFailure() throws Exception {
        // Before PlayStore.register is called, billing setup fails, and the error string, prefixed
        // with "done ", lands in slot 0.
        new TWXRestorePurchaseRepo(error -> completed[0] = "done " + error, project, app).start();
        await(() -> completed[0] != null);
        assertEquals("done Google In-app Billing setup failed: 3", completed[0]);

        // After registering, the same restore completes with a null error, and the Backend records
        // two purchase-history posts.
        PlayStore.register(app);
        new TWXRestorePurchaseRepo(error -> completed[1] = "done " + error, project, app).start();
        await(() -> completed[1] != null);
        assertEquals("done null", completed[1]);
        assertEquals(2, backend.received("/sample/purchase-history").size());
    }
}
