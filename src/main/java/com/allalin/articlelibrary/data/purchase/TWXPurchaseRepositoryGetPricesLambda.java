/*
 * Forwards each purchases-updated event, with its BillingResult and purchase list, to
 * TWXPurchaseRepository.onPurchasesUpdatedForPrices; the class has no fields, so its single
 * INSTANCE serves all uses.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class TWXPurchaseRepositoryGetPricesLambda implements PurchasesUpdatedListener {
    public static final TWXPurchaseRepositoryGetPricesLambda INSTANCE = new TWXPurchaseRepositoryGetPricesLambda();

    /**
     * Private, so no code outside this class can create a second listener.
     */
    private TWXPurchaseRepositoryGetPricesLambda() {
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        TWXPurchaseRepository.onPurchasesUpdatedForPrices(billingResult, list);
    }
}
