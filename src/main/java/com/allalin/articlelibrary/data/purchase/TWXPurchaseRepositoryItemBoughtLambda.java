/*
 * Passes each purchases-updated report from the billing library to
 * TWXPurchaseRepository.onItemBought, keeping no state of its own so one INSTANCE serves every
 * registration.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class TWXPurchaseRepositoryItemBoughtLambda implements PurchasesUpdatedListener {
    public static final TWXPurchaseRepositoryItemBoughtLambda INSTANCE = new TWXPurchaseRepositoryItemBoughtLambda();

    private TWXPurchaseRepositoryItemBoughtLambda() {
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Nothing is filtered here; a failed BillingResult or an empty list reaches onItemBought
        // as is.
        TWXPurchaseRepository.onItemBought(billingResult, list);
    }
}
