/*
 * Defines the purchase operations. Implementations build purchase options for a collection,
 * project or content item from a list of durations, check those options against the store, start a
 * purchase and handle purchases once they are bought. Store results come back asynchronously
 * through PurchaseCallback.
 */
package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.List;

public interface TWXIPurchaseRepository {
    /**
     * Receives store results: available product options on success, the store's response code on
     * error, and purchase updates tagged with a phase value.
     */
    interface PurchaseCallback {
        void onBillingSucces(ArrayList<TWXNewPurchaseOption> productDetails);

        void onBillingError(int responseCode);


        void onPurchasesUpdated(int phase, List<Purchase> purchases);
    }

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForCollection(TWXCollection mCollection, List<TWXDuration> durations);

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForProject(TWXCollection mCollection, List<TWXDuration> durations);

    ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForContentItem(TWXCollection mCollection, TWXContentItem item, List<TWXDuration> durations);

    /**
     * The isRestore flag lets the same store check serve both normal loading and restore flows.
     */
    void checkItemsInStore(Context context, final PurchaseCallback callback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean isRestore);

    void buyItem(Activity activity, final PurchaseCallback callback, TWXNewPurchaseOption purchaseOption);

    void itemWasBought(Activity activity, List<Purchase> purchases, List<TWXNewPurchaseOption> purchaseOptions, TWXProject mProject);
}
