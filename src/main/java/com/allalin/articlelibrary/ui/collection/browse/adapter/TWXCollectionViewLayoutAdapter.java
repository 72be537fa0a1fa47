/*
 * Feeds a collection's content items into a list whose layout is computed by a
 * TWXNewBrowseCalculator, using the column count and vertical spacing of the collection's style.
 * updateCollectionAndStyle stores the collection, style and entitlement token and, once both
 * collection and style are set, passes this adapter to TWXDatabaseHelper.executeTask. Its execute
 * then reads all fonts and the collection's browse items and hands the items to
 * processContentItems. When prepared items reach preparingContentItemsAreDone, the calculator is
 * configured from the style, the items are set and the listener is told the new count.
 */
package com.allalin.articlelibrary.ui.collection.browse.adapter;

import android.content.Context;

import com.allalin.articlelibrary.data.room.RoomExecutor;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;
import com.allalin.articlelibrary.kits.TWXPixelKit;
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter;
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator;
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager;

import java.util.List;

public class TWXCollectionViewLayoutAdapter extends TWXBaseCollectionAdapter implements RoomExecutor {
    private TWXCollectionStyle style;
    private TWXNewBrowseCalculator calculator;

    public TWXCollectionViewLayoutAdapter(String tag, TWXProject project, Context context, CollectionAdapterListener listener) {
        super(tag, project, context, listener);
    }

    @Override
    protected boolean allowWebContent() {
        return true;
    }

    @Override
    protected TWXIStyle getStyle(TWXContentItemWithRelation contentItemWithRelation) {
        // Takes the first attached item style; a null or empty style list yields null.
        if (contentItemWithRelation.itemStyle != null) {
            if (contentItemWithRelation.itemStyle.size() > 0) {
                return contentItemWithRelation.itemStyle.get(0);
            }
        }

        return null;
    }

    public void updateCollectionAndStyle(TWXCollection collection, TWXCollectionStyle style, String entitlementToken) {
        this.collection = collection;
        this.style = style;
        this.project.setEntitlementToken(entitlementToken);

        // Without both values there is nothing to query, and preparingContentItemsAreDone reads
        // this.style, so no load is started.
        if (this.collection != null && this.style != null) {
            TWXDatabaseHelper.executeTask(this.context, this);
        }
    }

    @Override
    protected void preparingContentItemsAreDone(List<TWXContentItemWithRelation> newItems) {

        // Created once on first use and reused for every later load.
        if (this.calculator == null) {
            this.calculator = new TWXNewBrowseCalculator(this.context);
        }

        if (newItems != null && newItems.size() > 0) {
            // Column count, spacing, layout manager and items are all set before
            // start(newItems.size()); the layout manager is cast, so the list must use a
            // TWXFreeFlowLayoutManager.
            this.calculator.setNumberOfColumns(this.style.getNumberOfColumns());
            this.calculator.setSpacing(TWXPixelKit.scaledPixel(this.style.getSpacingVertical(), this.context));
            this.calculator.setManager((TWXFreeFlowLayoutManager) this.recyclerView.getLayoutManager());
            this.calculator.setItems(newItems);
            this.calculator.start(newItems.size());
            this.setItems(newItems);
            this.listener.onNewSize(newItems.size(), true, this.tag);
        } else {
            // Null or empty input still reports a size of 0 with the same true flag, and leaves
            // the previous items and calculator untouched.
            this.listener.onNewSize(0, true, this.tag);
        }
    }

    @Override
    public void execute(TWXDatabase db) {
        this.fonts = db.fontsDao().getAll();
        // Fonts are stored before items are processed; the id comes from the collection set in
        // updateCollectionAndStyle.
        this.processContentItems(db.browseDao().getItems(this.collection.getId()));
    }
}
