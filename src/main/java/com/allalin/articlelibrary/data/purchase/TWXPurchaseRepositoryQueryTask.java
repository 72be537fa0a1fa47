/*
 * Runs inside the purchase transaction. For a one-time purchase it sets the free flag on the
 * collection or content item linked to each option whose product id equals the bought sku.
 */
package com.allalin.articlelibrary.data.purchase;

import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;

import java.util.List;

/**
 * The transaction of TWXPurchaseRepository.itemWasBought: marks what was bought free.
 */
final class TWXPurchaseRepositoryQueryTask {
    static void executeQueryTask(TWXDuration duration, List<TWXNewPurchaseOption> options, String sku, TWXDatabase db) {
        // A subscription (a duration) unlocks nothing for good; a purchase does
        if (duration != null || options == null) {
            return;
        }

        // Set collection/content item which is bought to free
        for (TWXNewPurchaseOption option : options) {
            // Every matching option is applied, not just the first. Calling equals on
            // getProductIdentifier requires each option to have a non-null product id.
            if (option.getProductIdentifier().equals(sku)) {
                // The linked id is looked up both as a collection and as a content item, because
                // the option stores either kind in the same field. Whichever table holds the id
                // gets updated.
                TWXCollection collection = db.collectionsDao().getById(option.getCollectionOrContentItemID());
                if (collection != null) {
                    collection.setFree(true);
                    db.collectionsDao().insert(collection);
                }
                TWXContentItem contentItem = db.itemDao().getById(option.getCollectionOrContentItemID());
                if (contentItem != null) {
                    contentItem.setFree(true);
                    db.itemDao().insert(contentItem);
                }
            }
        }
    }
}
