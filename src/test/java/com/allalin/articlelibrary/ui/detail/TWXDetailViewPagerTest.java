/*
 * Exercises the detail pager, which builds a page per content item, under Robolectric. setUp
 * copies each item's content from the backend stub's data into the app content path, writes the
 * collection and items to Room on a separate thread, and loads the pager with four items of
 * different content types, opened on the movie before any layout. The tests check the page class
 * each content type gets, moves by item id and by index, rebuilding after a reversed list while
 * the current index stays, and an article's two-page PDF with its link taps.
 */
package com.allalin.articlelibrary.ui.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.TWXFileKit;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.ui.detail.fragment.*;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;
import com.allalin.pdflibrary.view.TWXPdfViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TWXDetailViewPagerTest {
    /**
     * Each entry is an id and a content type. The array index is the item's expected pager
     * position, and the id names the file copied from stubs/backend/data/files/items.
     */
    private static final String[][] ITEMS = {{"article-1", "indesign-article"}, {"image-1", "image"}, {"movie-1", "movie"}, {"web-1", "web"}};
    private FragmentActivity activity;
    private TWXDetailViewPager pager;
    private final TWXProject project = new TWXProject();

    @Before
    public void setUp() throws Exception {
        // A plain FragmentActivity hosts the pager; its fragment manager is the one passed to
        // reloadData.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TWXReaderSettings.init(activity);
        project.id = "sample";
        TWXCollection collection = new TWXCollection();
        collection.id = "issue-1";
        collection.projectId = "sample";
        List<Map<String, String>> maps = new ArrayList<>();
        List<TWXContentItem> items = new ArrayList<>();
        for (String[] entry : ITEMS) {
            TWXContentItem item = new TWXContentItem();
            item.id = entry[0];
            item.title = "Title " + entry[0];
            item.projectId = "sample";
            item.collectionId = "issue-1";
            item.contentType = entry[1];
            items.add(item);
            // The pager is loaded with these id and contentType maps, and getItems returns them.
            Map<String, String> map = new HashMap<>();
            map.put("id", entry[0]);
            map.put("contentType", entry[1]);
            maps.add(map);
            // the item's content as a finished download leaves it
            Files.copy(new File("stubs/backend/data/files/items/" + entry[0]).toPath(),
                    new File(TWXFileKit.contentPath(activity) + entry[0]).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Room rejects queries on the main thread by default, so the inserts run on another
        // thread. join() makes sure the rows exist before any page is built.
        Thread writer = new Thread(() -> {
            TWXDatabaseHelper.getDatabase(activity).collectionsDao().insert(collection);
            for (TWXContentItem item : items) {
                TWXDatabaseHelper.getDatabase(activity).itemDao().insert(item);
            }
        });
        writer.start();
        writer.join();
        pager = new TWXDetailViewPager(activity);
        activity.setContentView(pager);
        // opened as the project screen opens an item: on the movie, before the pager is laid out
        pager.reloadData(activity.getSupportFragmentManager(), project, collection, null, maps, "movie-1", 0);
        // Moves to the movie explicitly, page 0, with the same false flag every call here uses.
        pager.goToItem("movie-1", 0, false);
        // Idling runs the fragment transactions, so the current detail page exists when the tests
        // begin.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At most 300 rounds of a 10 ms sleep plus a looper idle, about 3 s.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void playsTheMovieItOpensOnBuildsEachContentTypeAndGoesToItemsAndPages() throws Exception {
        // After setUp the current page is the movie, whose view is a VideoView expected to start
        // playing.
        VideoView movie = (VideoView) pager.getCurrentDetailPage().getView();
        await(movie::isPlaying);
        Class<?>[] types = {TWXDetailPageArticle.class, TWXDetailPageImage.class, TWXDetailPageMovie.class, TWXDetailPageWebviewer.class};
        // Walks from the last item to the first, so every goToItem changes the page. The index
        // equals the ITEMS position, and types[i] is the page class for ITEMS[i][1].
        for (int i = types.length - 1; i >= 0; i--) {
            assertTrue(pager.goToItem(ITEMS[i][0], 0, false));
            assertEquals(i, pager.getCurrentItem());
            assertSame(types[i], pager.getCurrentDetailPage().getClass());
        }
        // The first argument of goToPage is the pager index: 2 is the movie.
        assertTrue(pager.goToPage(2, 0, false));
        assertEquals(2, pager.getCurrentItem());
        // An unknown id and index 4, one past the last of four items, both return false and leave
        // item 2 current.
        assertFalse(pager.goToItem("unknown", 0, false));
        assertFalse(pager.goToPage(4, 0, false));
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aReorderedListRebuildsThePagesAndAPagerWithoutItemsFindsNone() {
        // A pager that was never loaded finds no item.
        assertFalse(new TWXDetailViewPager(activity).goToItem("movie-1", 0, false));
        // The reversed order is web, movie, image, article, so index 2 now holds image-1.
        List<Map<String, String>> reversed = new ArrayList<>(pager.getItems());
        Collections.reverse(reversed);
        // No collection and no item id to open: the current index 2 is kept, and its page is
        // rebuilt for the item now at that position.
        pager.reloadData(activity.getSupportFragmentManager(), project, null, null, reversed, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the movie's place, still current, now holds the image
        assertTrue(pager.goToItem("image-1", 0, false));
        assertEquals(2, pager.getCurrentItem());
        assertSame(TWXDetailPageImage.class, pager.getCurrentDetailPage().getClass());
    }

    @Test
    public void articleOpensItsPdfAndFollowsLinks() throws Exception {
        assertTrue(pager.goToItem("article-1", 0, false));
        TWXDetailPageArticle article = (TWXDetailPageArticle) pager.getCurrentDetailPage();
        TWXPdfViewer viewer = article.getPdfViewer();
        // The PDF loads asynchronously; the stub article has two pages.
        await(() -> viewer.getPageCount() == 2);
        // With page 1, goToItem stays on the article and moves its viewer; goToPage(0, 0, …) keeps
        // pager index 0 and sets the viewer back to page 0.
        assertTrue(pager.goToItem("article-1", 1, false));
        assertEquals(1, viewer.getCurrentPage());
        assertTrue(pager.goToPage(0, 0, false));
        assertEquals(0, viewer.getCurrentPage());

        // page 1 (300 x 300 units) links "Go to page 2" at y 170..200 and "See the image" at y 110..140
        View page = viewer.getChildAt(0);
        // A tap at 185 lies in the "Go to page 2" band of 170..200, so the viewer moves to page
        // index 1.
        tap(page, 185);
        assertEquals(1, viewer.getCurrentPage());
        // Returns to the first page before tapping its other link.
        viewer.gotoPage(0);
        // A tap at 125 lies in the image link band of 110..140, which starts the project activity
        // for image-1 in issue-1 at page 0.
        tap(page, 125);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TWXProjectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("image-1", ((TWXContentItem) started.getParcelableExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA)).getId());
        assertEquals("issue-1", ((TWXCollection) started.getParcelableExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA)).getId());
        assertEquals(0, started.getIntExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, -1));
    }

    /** Taps the middle of the page at pageY units from its bottom. */
    private static void tap(View page, float pageY) {
        // Converts a height in PDF units measured from the bottom into view pixels from the top: y
        // = (300 - pageY) * height / 300, so on a 600 px page pageY 185 gives 230 px. Only an
        // ACTION_UP event is dispatched.
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                page.getWidth() / 2f, (300 - pageY) * page.getHeight() / 300f, 0));
    }
}
