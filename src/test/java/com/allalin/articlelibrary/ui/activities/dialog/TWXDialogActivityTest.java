/*
 * Drives the paywall dialog activity under Robolectric against a local backend stub and, in one
 * test, a registered store stub. setUp writes a project with two subscription durations to Room on
 * a background executor. Each test opens the activity with an intent carrying the project,
 * collection and content item, then idles the main looper until the asynchronous UI reaches the
 * state it checks. The tests cover the listed store options and a cancelled purchase, the error
 * shown when no billing service is registered, and an entitlements sign-in followed by a sign-out
 * that clears the stored token.
 */
package com.allalin.articlelibrary.ui.activities.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.stubs.backend.Backend;
import com.allalin.stubs.playstore.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TWXDialogActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The helper's database for this application; setUp writes to it, and the sign-in test reads
     * the project back from it to check the entitlement token.
     */
    private final TWXDatabase db = TWXDatabaseHelper.getDatabase(app);
    private final TWXProject project = new TWXProject();
    private final TWXCollection collection = new TWXCollection();
    private final TWXContentItem item = new TWXContentItem();
    /**
     * Started anew before each test and shut down in tearDown.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        project.id = "sample";
        project.supportsEntitlements = true;
        project.entitlementsLoginTitle = "Sign in";
        project.entitlementsLogoutTitle = "Sign out";
        collection.id = "issue-1";
        item.id = "web-1";
        item.collectionId = "issue-1";
        // The activity uses this as its title and as the label of the not-in-store row, as the
        // first test asserts.
        item.purchaseTitle = "Buy Links";
        item.productIdentifier = "sample.item.web1"; // not in the store
        // Room work runs off the main thread through db(...). The loop stores durations with
        // product identifiers sample.subscription.monthly and sample.subscription.yearly, and
        // these become the two rows of the subscribe list.
        db(() -> {
            for (String period : new String[]{"monthly", "yearly"}) {
                TWXDuration duration = new TWXDuration();
                duration.id = period;
                duration.projectId = "sample";
                duration.title = period;
                duration.productIdentifier = "sample.subscription." + period;
                db.durationDao().insert(duration);
            }
            db.projectsDao().insert(project);
            return null;
        });
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    /**
     * Submits work to a new single-thread executor and blocks on get(), so the caller gets the
     * result, and any exception thrown by work comes back wrapped in an ExecutionException.
     */
    private <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * Makes at most 3000 rounds of idling the main looper and sleeping 10 ms, about 30 s in all.
     * The last assertTrue fails the test if done is still false after that.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /**
     * setup() takes the activity through create, start and resume. The project comes in as a
     * parameter so the sign-in test can reopen the dialog with the signed-in project read from the
     * database.
     */
    private TWXDialogActivity open(TWXProject project) {
        Intent intent = new Intent(app, TWXDialogActivity.class).putExtra("paywall_type", 1)
                .putExtra("project", project).putExtra("collection", collection).putExtra("contentItem", item);
        return Robolectric.buildActivity(TWXDialogActivity.class, intent).setup().get();
    }

    /** The text views under the view, in order. */
    private static List<TextView> texts(View view, List<TextView> found) {
        // Depth-first, so text views come in layout order. Buttons extend TextView, so they are
        // collected too, which lets the tests click them by index.
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Appends '|' after each text, so a row whose texts are "monthly", "" and "€2.99" yields
     * "monthly||€2.99|".
     */
    private static String line(View view) {
        StringBuilder text = new StringBuilder();
        for (TextView t : texts(view, new ArrayList<>())) {
            text.append(t.getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void paywallListsStoreOptionsAndBuyingEndsCancelled() throws Exception {
        PlayStore.register(app);
        TWXDialogActivity activity = open(project);
        ViewGroup subscribe = activity.findViewById(R.id.paywall_subscribe_list);
        // The list fills asynchronously once the store stub answers; both stored durations must
        // appear.
        await(() -> subscribe.getChildCount() == 2);
        assertEquals("Buy Links", activity.getTitle());
        assertEquals("monthly||€2.99|", line(subscribe.getChildAt(0)));
        assertEquals("yearly||€24.99|", line(subscribe.getChildAt(1)));
        // The item's product identifier is unknown to the store, so its row reads "Not in store".
        assertEquals("Buy Links||Not in store|", line(activity.findViewById(R.id.paywall_not_in_store_buy_list)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.paywall_buy_title).getVisibility());

        // Clicking the monthly row starts a purchase. The store stub answers with a cancellation,
        // logged under tag TWXReader as "User Canceled", and the error view stays hidden.
        subscribe.getChildAt(0).performClick();
        await(() -> ShadowLog.getLogsForTag("TWXReader").stream().anyMatch(l -> "User Canceled".equals(l.msg)));
        assertEquals(View.GONE, activity.findViewById(R.id.paywall_error).getVisibility());

        // the settings item of the options menu turns analytics off
        assertTrue(shadowOf(activity).clickMenuItem(103));
        // Idling commits the fragment tagged "to_settings" before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first text view in that fragment is the one that switches analytics off.
        texts(activity.getSupportFragmentManager().findFragmentByTag("to_settings").getView(), new ArrayList<>()).get(0).performClick();
        assertFalse(TWXPreferences.sendAnalyticsData(app));
    }

    @Test
    public void withoutBillingServiceTheErrorShows() throws Exception {
        // PlayStore.register is not called here, so no billing service is available.
        TWXDialogActivity activity = open(project);
        TextView error = activity.findViewById(R.id.paywall_error);
        // The error appears only after the failed details query comes back.
        await(() -> error.getVisibility() == View.VISIBLE);
        // the first commit checks no setup result: the details query answers SERVICE_DISCONNECTED
        assertEquals(app.getString(R.string.purchase_error, app.getString(R.string.purchase_error_service_disconnected)), error.getText().toString());
    }

    @Test
    public void entitlementsSignInThenSignOut() throws Exception {
        TWXDialogActivity activity = open(project);
        activity.findViewById(R.id.paywall_entitlements_button).performClick();
        // Idling commits the login fragment opened by the button click.
        shadowOf(Looper.getMainLooper()).idle();
        // Fields by position: 0 is the email, 1 the password, and 3 the submit control; index 2 is
        // left untouched.
        List<TextView> form = texts(activity.getSupportFragmentManager().findFragmentByTag("login").getView(), new ArrayList<>());
        form.get(0).setText("reader@example.com");
        form.get(1).setText("open-sesame");
        form.get(3).performClick();
        // A successful sign-in finishes the dialog with result code 2 and stores the token in the
        // project row.
        await(activity::isFinishing);
        assertEquals(2, shadowOf(activity).getResultCode());
        TWXProject signedIn = db(() -> db.projectsDao().getProjectById("sample"));
        assertNotNull(signedIn.getEntitlementToken());

        // Reopened with the stored project; its token makes the button show the logout title.
        TWXDialogActivity second = open(signedIn);
        TextView button = second.findViewById(R.id.paywall_entitlements_button);
        assertEquals("Sign out", button.getText().toString());
        button.performClick();
        await(second::isFinishing);
        // Signing out finishes with result code 5, and the token read back from the database is
        // null.
        assertEquals(5, shadowOf(second).getResultCode());
        assertNull(db(() -> db.projectsDao().getProjectById("sample")).getEntitlementToken());
    }
}
