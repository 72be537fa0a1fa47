/*
 * Remembers a TWXPurchaseRepositorySetupListener and the context of one setup step: a
 * BillingClient, a PurchaseCallback, a list and a flag. When the SKU details query for that step
 * answers, it calls the listener's handleSkuDetailsInit with that context, followed by the
 * BillingResult and detail list.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class TWXPurchaseRepositorySetupListenerLambda0 implements SkuDetailsResponseListener {
    /**
     * The handler is an instance method, so the owning listener has to be stored along with the
     * other values.
     */
    public final TWXPurchaseRepositorySetupListener setupListener;
    public final BillingClient billingClient;
    public final TWXIPurchaseRepository.PurchaseCallback purchaseCallback;
    /**
     * An ArrayList held by reference, so additions made elsewhere before the response arrives are
     * visible to the handler.
     */
    public final ArrayList list;
    public final boolean flag;

    public TWXPurchaseRepositorySetupListenerLambda0(TWXPurchaseRepositorySetupListener setupListener, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback purchaseCallback, ArrayList list, boolean flag) {
        this.setupListener = setupListener;
        this.billingClient = billingClient;
        this.purchaseCallback = purchaseCallback;
        this.list = list;
        this.flag = flag;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // The parameter list shadows the field list here: this.list is the stored ArrayList, and
        // the bare list is the SKU details from the response.
        this.setupListener.handleSkuDetailsInit(this.billingClient, this.purchaseCallback, this.list, this.flag, billingResult, list);
    }
}
