/*
 * Renders the browse grid and the table of contents over a small Room data set, then checks
 * positions, titles and taps. addItems writes one item style with templated TOC texts, three
 * styled items in collection "c", and one unstyled item in collection "o". Each test attaches an
 * adapter to a RecyclerView and lets the adapter load from Room. It then lays the view out again
 * at a fixed 320 by 470 size. Loading happens off the main thread, so waitFor pumps the main
 * looper until the adapter reports data.
 */
package com.allalin.articlelibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter;
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter;
import com.allalin.articlelibrary.ui.detail.TOC.TWXTOCMenuAdapter;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TWXBrowseAndTocTest {
    /**
     * A created, started and resumed activity whose lifecycle the TOC test inspects for observers.
     */
    private final ComponentActivity activity = Robolectric.setupActivity(ComponentActivity.class);
    private final TWXProject project = new TWXProject();
    private final TWXCollection collection = new TWXCollection();

    @Before
    public void addItems() throws Exception {
        TWXReaderSettings.init(activity);
        project.id = "p";
        collection.id = "c";
        // Room refuses the main thread
        Thread thread = new Thread(this::insert);
        thread.start();
        // join holds the test back until every row is written.
        thread.join();
    }

    private void insert() {
        TWXDatabase db = TWXDatabaseHelper.getDatabase(activity);
        TWXItemStyle style = new TWXItemStyle();
        style.id = "s";
        style.tocStyle = new TWXItemStyle.TWXTocStyle();
        // {name} and {author} are filled from each item's textLibrary before the transforms apply,
        // giving "SPRING 1 PART" and "By Ann Lee" for item i1.
        style.tocStyle.tocTitleText = "{name} part";
        style.tocStyle.tocTitleTextTransform = "uppercase";
        style.tocStyle.tocSubtitleText = "by {author}";
        style.tocStyle.tocSubtitleTextTransform = "capitalize";
        db.itemStyleDao().insert(style);
        // sortOrder follows the loop index, so i0, i1 and i2 appear in that order in both lists.
        for (int i = 0; i < 3; i++) {
            TWXContentItem item = new TWXContentItem();
            item.id = "i" + i;
            item.projectId = "p";
            item.collectionId = "c";
            item.itemStyleId = "s";
            item.sortOrder = i;
            item.contentType = "image";
            item.textLibrary = Map.of("name", "spring " + i, "author", "ann lee");
            db.itemDao().insert(item);
        }
        // An item in another collection, with no style, used when the TOC switches collections.
        TWXContentItem other = new TWXContentItem();
        other.id = "o0";
        other.projectId = "p";
        other.collectionId = "o";
        other.contentType = "image";
        db.itemDao().insert(other);
    }

    @After
    public void close() {
        TWXDatabaseHelper.closeDatabase();
    }

    /**
     * Sets the view as the content and gives it an initial layout; tests call layout again after
     * the data arrives so the loaded cells get placed.
     */
    private RecyclerView show(RecyclerView.LayoutManager manager, RecyclerView.Adapter<?> adapter) {
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(manager);
        view.setAdapter(adapter);
        activity.setContentView(view);
        layout(view);
        return view;
    }

    private static void layout(View view) {
        // Exact specs fix the size at 320 by 470 whatever the screen, and the expected frames
        // depend on that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms; it does not assert, so a timeout shows up in the asserts
        // that follow.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void browseLaysTheItemsOutInTheStyleColumnsAndReportsTheSize() throws Exception {
        String[] size = {null};
        TWXCollectionViewLayoutAdapter adapter = new TWXCollectionViewLayoutAdapter("browse", project, activity, new TWXBaseCollectionAdapter.CollectionAdapterListener() {
            @Override
            public void onNewSize(int count, boolean reload, String tag) {
                // The count and the tag are recorded together so that one assert checks both.
                size[0] = count + " " + tag;
            }

            @Override
            public void onItemTapped(TWXContentItem contentItem, String tag) {
            }
        });
        RecyclerView view = show(new TWXFreeFlowLayoutManager(), adapter);
        TWXCollectionStyle style = new TWXCollectionStyle();
        // Two columns with 10 spacing; the expected frames below follow from these values and the
        // 320 width.
        style.numberOfColumns = 2;
        style.spacingVertical = 10;
        adapter.updateCollectionAndStyle(collection, style, null);
        waitFor(() -> size[0] != null);
        // The earlier layout ran before the items loaded, so the view is laid out again to place
        // the cells.
        layout(view);

        assertEquals("3 browse", size[0]);
        // 320 wide, 2 columns, 10 around and between: 145 square cells
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            View cell = view.getChildAt(i);
            frames.append(cell.getLeft()).append(',').append(cell.getTop()).append(',').append(cell.getWidth()).append(' ');
        }
        // The third cell wraps to the second row; its top is 10 + 145 + 10 = 165, the same as the
        // second column's left edge.
        assertEquals("10,10,145 165,10,145 10,165,145 ", frames.toString());
        // Child 2 is item i2: "{name} part" with name "spring 2", upper-cased.
        assertEquals("SPRING 2 PART", text(view.getChildAt(2), R.id.cellTitle));
    }

    @Test
    public void tocListsRemappedTransformedTitlesAndATapReportsTheItem() throws Exception {
        TWXContentItem[] tapped = {null};
        TWXTOCMenuAdapter adapter = new TWXTOCMenuAdapter(activity, item -> tapped[0] = item, project);
        RecyclerView view = show(new LinearLayoutManager(activity), adapter);
        adapter.updateCollection(activity, project, collection);
        // The adapter fills from Room asynchronously; a count of three means collection "c" has
        // loaded.
        waitFor(() -> adapter.getItemCount() == 3);
        layout(view);

        assertEquals(3, view.getChildCount());
        assertEquals("SPRING 1 PART", text(view.getChildAt(1), R.id.menuTextview));
        assertEquals("By Ann Lee", text(view.getChildAt(1), R.id.menuSubtitleview));
        // The row click hands the bound item to the listener passed to the adapter.
        view.getChildAt(1).performClick();
        assertEquals("i1", tapped[0].getId());

        // another collection: its unstyled item shows no title in a row that showed one, and the
        // first collection's list is no longer observed
        TWXTOCMenuAdapter.MenuViewHolder row = (TWXTOCMenuAdapter.MenuViewHolder) view.getChildViewHolder(view.getChildAt(0));
        // The observer count is taken before the switch; an equal count afterwards means the old
        // collection's observer was removed as the new one was added.
        int observers = ((LifecycleRegistry) activity.getLifecycle()).getObserverCount();
        TWXCollection other = new TWXCollection();
        other.id = "o";
        adapter.updateCollection(activity, project, other);
        waitFor(() -> adapter.getItemCount() == 1);
        // Rebinding the row that showed "SPRING 0 PART" with o0, which has no style, must clear
        // its title to an empty string.
        adapter.onBindViewHolder(row, 0);
        assertEquals("", text(row.itemView, R.id.menuTextview));
        assertEquals(observers, ((LifecycleRegistry) activity.getLifecycle()).getObserverCount());
    }
}
