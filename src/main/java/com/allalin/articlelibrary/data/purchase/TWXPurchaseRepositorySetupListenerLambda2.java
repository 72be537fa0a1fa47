/*
 * Holds the arguments for one SKU details query made during setup. On the response it calls the
 * setup listener's handleSkuDetailsSetupSecond with the BillingClient, PurchaseCallback, list and
 * flag it stored, then the BillingResult and detail list.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class TWXPurchaseRepositorySetupListenerLambda2 implements SkuDetailsResponseListener {
    public final TWXPurchaseRepositorySetupListener setupListener;
    public final BillingClient billingClient;
    public final TWXIPurchaseRepository.PurchaseCallback purchaseCallback;
    /**
     * Shared by reference with whoever built this object, so the handler sees the list's contents
     * as they are at response time, not at construction.
     */
    public final ArrayList list;
    public final boolean flag;

    public TWXPurchaseRepositorySetupListenerLambda2(TWXPurchaseRepositorySetupListener setupListener, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback purchaseCallback, ArrayList list, boolean flag) {
        this.setupListener = setupListener;
        this.billingClient = billingClient;
        this.purchaseCallback = purchaseCallback;
        this.list = list;
        this.flag = flag;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // this.list is the stored ArrayList; the unqualified list is the response's SKU detail
        // list, which shadows the field within this method.
        this.setupListener.handleSkuDetailsSetupSecond(this.billingClient, this.purchaseCallback, this.list, this.flag, billingResult, list);
    }
}
