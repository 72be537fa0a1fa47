/*
 * Binds a caller's PurchaseCallback to a purchases-updated listener, so that each result the
 * billing library reports reaches TWXPurchaseRepository.onPurchasesForBuy together with that
 * callback and the purchase list.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class TWXPurchaseRepositoryBuyItemLambda implements PurchasesUpdatedListener {
    /**
     * Set once at construction and passed unchanged on every update, so repeated updates all reach
     * the same callback.
     */
    public final TWXIPurchaseRepository.PurchaseCallback purchaseCallback;

    public TWXPurchaseRepositoryBuyItemLambda(TWXIPurchaseRepository.PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    @Override // com.android.billingclient.api.PurchasesUpdatedListener
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        TWXPurchaseRepository.onPurchasesForBuy(this.purchaseCallback, billingResult, list);
    }
}
