/*
 * Routes purchases-updated events to TWXPurchaseRepository.onPurchasesForCheck through one shared
 * instance with no fields, so every registration can reuse the same object.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class TWXPurchaseRepositoryCheckItemsLambda implements PurchasesUpdatedListener {
    public static final TWXPurchaseRepositoryCheckItemsLambda INSTANCE = new TWXPurchaseRepositoryCheckItemsLambda();

    private TWXPurchaseRepositoryCheckItemsLambda() {
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Result and list are passed unchanged, including a null or empty list.
        TWXPurchaseRepository.onPurchasesForCheck(billingResult, list);
    }
}
