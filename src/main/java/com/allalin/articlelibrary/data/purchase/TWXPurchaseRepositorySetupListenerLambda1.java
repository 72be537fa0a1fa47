/*
 * Keeps two ArrayLists, a BillingClient, a PurchaseCallback and a flag for a
 * TWXPurchaseRepositorySetupListener. When a SKU details query answers, it passes them, with the
 * BillingResult and detail list, to the listener's handleSkuDetailsSetupFirst.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class TWXPurchaseRepositorySetupListenerLambda1 implements SkuDetailsResponseListener {
    public final TWXPurchaseRepositorySetupListener setupListener;
    /**
     * Passed first to the handler, ahead of the client; both lists share one type, so swapping it
     * with secondList would feed each list to the wrong parameter without any compile error.
     */
    public final ArrayList firstList;
    public final BillingClient billingClient;
    public final TWXIPurchaseRepository.PurchaseCallback purchaseCallback;
    public final ArrayList secondList;
    public final boolean flag;

    public TWXPurchaseRepositorySetupListenerLambda1(TWXPurchaseRepositorySetupListener setupListener, ArrayList firstList, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback purchaseCallback, ArrayList secondList, boolean flag) {
        this.setupListener = setupListener;
        this.firstList = firstList;
        this.billingClient = billingClient;
        this.purchaseCallback = purchaseCallback;
        this.secondList = secondList;
        this.flag = flag;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // Unlike the other setup listeners shown, this one passes firstList before the billing
        // client, so its argument order differs from theirs.
        this.setupListener.handleSkuDetailsSetupFirst(this.firstList, this.billingClient, this.purchaseCallback, this.secondList, this.flag, billingResult, list);
    }
}
