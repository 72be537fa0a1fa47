/*
 * Launches the app's launcher activity, TWXProjectActivity, against the local Backend and drives
 * it as a user would. The tests browse the first collection, open free items in the detail pager,
 * and hit the paywall for a paid item. They also sign in and out through the paywall dialog,
 * search, and download. setUp resets the analytics singleton and the database so each test starts
 * clean, then waits until the list shows four cells. shown returns the screen's current root view,
 * either the collection RecyclerView or the detail pager. The helpers tap cells, collect
 * activities started for a result, and read the pager's pages.
 */
package com.allalin.articlelibrary.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager;
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService;
import com.allalin.stubs.backend.Backend;
import com.allalin.stubs.playstore.PlayStore;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class TWXProjectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;
    private TWXProjectActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // a fresh analytics singleton, whose provider takes this test's database
        Field instance = TWXAnalyticsService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance makes the next access build a new service.
        instance.set(null, null);
        // Closing the shared database makes the activity open a new one for this test.
        TWXDatabaseHelper.closeDatabase();
        // Sets up Picasso's content provider, which hands Picasso its context, before the activity
        // starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The launch intent the package manager resolves for this package, the same one a
        // home-screen start would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(TWXProjectActivity.class, launcher).setup().get();
        // Four cells mean the project was fetched and the first collection was bound.
        await(() -> shown() instanceof RecyclerView && shown().getChildCount() == 4);
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
        TWXDatabaseHelper.closeDatabase();
    }

    /**
     * Polls up to 1000 rounds, idling the main looper and sleeping 10 ms, then asserts so that a
     * timeout fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private ViewGroup shown() {
        // Returns the first child of the content frame, which is the view the activity last set as
        // its content.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void tap(int cell) {
        shown().getChildAt(cell).performClick();
    }

    private ShadowActivity.IntentForResult paywall() throws Exception {
        // peek waits without consuming; get then removes the intent, so a later paywall call sees
        // only newer starts.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The ids of the pages and the one shown, once the detail pager shows. */
    private String pages() throws Exception {
        await(() -> shown() instanceof TWXDetailViewPager);
        TWXDetailViewPager pager = (TWXDetailViewPager) shown();
        List<String> ids = new ArrayList<>();
        pager.getItems().forEach(page -> ids.add(page.get("id")));
        // For example "[article-1, image-1] image-1": all the page ids, then the id at the current
        // index.
        return ids + " " + ids.get(pager.getCurrentItem());
    }

    @Test
    public void launcherLoadsTheProjectAndShowsTheFirstCollection() {
        // The title is the first collection's name and the four cell titles come upper-cased; a
        // single application request shows the launch loaded the project once.
        assertEquals("Issue 1", activity.getTitle());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            titles.append(((TextView) shown().getChildAt(i).findViewById(R.id.cellTitle)).getText()).append('|');
        }
        assertEquals("GLACIERS|THE VALLEY|RIVERS|LINKS|", titles.toString());
        assertEquals(1, backend.received("/sample/application").size());
    }

    @Test
    public void aFreeItemOpensItsDetailPageSharedFromTheMenuAndAPaidItemThePaywall() throws Exception {
        // The share item is hidden on the collection list.
        assertFalse(menuItemShown(TWXProjectActivity.SHARE));
        tap(1);
        // the pager pages through the free items only
        assertEquals("[article-1, image-1] image-1", pages());
        assertEquals("The valley", activity.getTitle());
        assertTrue(menuItemShown(TWXProjectActivity.SHARE));
        // Share needs the current item, which the pager sets asynchronously.
        await(() -> ((TWXDetailViewPager) shown()).getCurrentContentItem() != null);
        shadowOf(activity).clickMenuItem(TWXProjectActivity.SHARE);
        // Sharing starts a chooser whose wrapped intent carries the text: the title, a newline,
        // then a link ending in the item's path.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("The valley\n") && text.endsWith("/sample/items/image-1"));
        // Back leaves the pager for the list, and share is hidden again.
        activity.onBackPressed();
        assertTrue(shown() instanceof RecyclerView);
        assertFalse(menuItemShown(TWXProjectActivity.SHARE));

        // Cell 2 is movie-1, which is locked, so a tap starts TWXDialogActivity for a result
        // instead of the pager, with paywall_type 1 and the item as a parcelable extra.
        tap(2);
        ShadowActivity.IntentForResult paywall = paywall();
        assertEquals(TWXDialogActivity.class.getName(), paywall.intent.getComponent().getClassName());
        assertEquals(1, paywall.intent.getIntExtra("paywall_type", -1));
        assertEquals("movie-1", ((TWXContentItem) paywall.intent.getParcelableExtra("contentItem")).getId());
    }

    /** Whether the options menu, as the screen prepares it now, shows the item. */
    private boolean menuItemShown(int id) {
        // A fresh menu on each call, so visibility reflects only what onPrepareOptionsMenu decides
        // for the current screen.
        Menu menu = new RoboMenu(app);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id).isVisible();
    }

    @Test
    public void subscribeOffersThePaidCollectionASignInOpensAPaidItemAndTheSignOutReachesAnalytics() throws Exception {
        // Registering PlayStore lets the paywall list the product and its price.
        PlayStore.register(app);
        shadowOf(activity).clickMenuItem(TWXProjectActivity.SUBSCRIBE);
        ShadowActivity.IntentForResult paywall = paywall();
        // Robolectric only records the start, so the dialog is built here from the captured
        // intent.
        TWXDialogActivity dialog = Robolectric.buildActivity(TWXDialogActivity.class, paywall.intent).setup().get();
        ViewGroup buy = dialog.findViewById(R.id.paywall_buy_list);
        await(() -> buy.getChildCount() == 1);
        assertEquals("Buy Issue 1", ((TextView) buy.findViewById(R.id.paywall_item_title)).getText().toString());
        assertEquals("€4.99", ((TextView) buy.findViewById(R.id.paywall_item_price)).getText().toString());
        View signIn = dialog.findViewById(R.id.paywall_entitlements_button);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        signIn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login fragment's first two children are the user and password fields and its fourth
        // is the submit control; the test depends on that child order.
        ViewGroup form = (ViewGroup) dialog.getSupportFragmentManager().findFragmentByTag("login").getView();
        ((TextView) form.getChildAt(0)).setText("reader@example.com");
        ((TextView) form.getChildAt(1)).setText("open-sesame");
        form.getChildAt(3).performClick();
        await(dialog::isFinishing);

        // The old adapter is kept so the wait below can tell when the list has been rebuilt after
        // the result.
        RecyclerView.Adapter<?> before = ((RecyclerView) shown()).getAdapter();
        // Hands the dialog's result to the project activity as if the dialog had returned it.
        shadowOf(activity).receiveResult(paywall.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        await(() -> ((RecyclerView) shown()).getAdapter() != before && shown().getChildCount() == 4);
        tap(2);
        // Once signed in, the pager includes the paid items, so it opens at movie-1 among all
        // four.
        assertEquals("[article-1, image-1, movie-1, web-1] movie-1", pages());

        shadowOf(activity).clickMenuItem(TWXProjectActivity.SUBSCRIBE);
        ShadowActivity.IntentForResult again = paywall();
        TWXDialogActivity signOut = Robolectric.buildActivity(TWXDialogActivity.class, again.intent).setup().get();
        // While signed in, the same button signs out and finishes the dialog without showing a
        // form.
        signOut.findViewById(R.id.paywall_entitlements_button).performClick();
        await(signOut::isFinishing);
        shadowOf(activity).receiveResult(again.intent, shadowOf(signOut).getResultCode(), shadowOf(signOut).getResultIntent());
        // the last view, the movie's, is logged again with an empty token
        await(() -> {
            // try-with-resources closes each poll's cursor; exactly one matching analytics row
            // must appear.
            try (Cursor views = TWXDatabaseHelper.getDatabase(app).getOpenHelper().getReadableDatabase().query(
                    "SELECT json FROM analytics_data WHERE json LIKE '%\"entitlement_token\":\"\"%' AND json LIKE '%movie-1%'")) {
                return views.getCount() == 1;
            }
        });
    }

    @Test
    public void searchWithAWordFindsItsItem() throws Exception {
        // Search is offered on the list screen.
        assertTrue(menuItemShown(TWXProjectActivity.SEARCH));
        shadowOf(activity).clickMenuItem(TWXProjectActivity.SEARCH);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("dawn");
        // The query dialog's view is an EditText; the positive button runs the search for "dawn".
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A new latest dialog means the results list has replaced the query dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        ShadowAlertDialog results = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[The valley]", Arrays.toString(results.getItems()));
        // Choosing the result opens the pager at that item, image-1, among the free items.
        results.clickOnItem(0);
        assertEquals("[article-1, image-1] image-1", pages());
    }

    @Test
    public void downloadMarksTheCollectionOffline() throws Exception {
        shadowOf(activity).clickMenuItem(TWXProjectActivity.DOWNLOAD);
        // Room refuses the main thread, so the collection is read on an executor; the wait ends
        // once issue-1 is marked offline.
        await(() -> Executors.newSingleThreadExecutor().submit(
                () -> TWXDatabaseHelper.getDatabase(app).collectionsDao().getById("issue-1").offline).get());
    }
}
