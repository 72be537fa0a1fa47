package com.allalin.articlelibrary.kits;

import android.content.Context;

import com.allalin.articlelibrary.data.room.RoomExecutor;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;

/**
 * Test purchases for reviewers: records a simulated purchase by marking the collections and items
 * sold under the product identifier free on this device.
 */
public class TWXInAppPurchasesKit {
    public static void purchaseProductWithIdentifier(String productIdentifier, Context context) {
        Object[] args = new Object[]{productIdentifier};
        TWXDatabaseHelper.executeTask(context, (RoomExecutor) db -> db.runInTransaction(() -> {
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE collections SET is_free = 1 WHERE product_identifier = ?", args);
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE items SET is_free = 1 WHERE product_identifier = ?", args);
        }));
    }
}
