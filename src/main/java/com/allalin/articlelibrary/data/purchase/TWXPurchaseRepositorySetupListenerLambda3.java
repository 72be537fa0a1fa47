/*
 * Waits on a SKU details query for a TWXPurchaseRepositorySetupListener and forwards the answer to
 * its handleSkuDetailsSetupThird. It passes first the BillingClient, PurchaseCallback, list and
 * flag stored at construction, then the BillingResult and details.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class TWXPurchaseRepositorySetupListenerLambda3 implements SkuDetailsResponseListener {
    public final TWXPurchaseRepositorySetupListener setupListener;
    public final BillingClient billingClient;
    public final TWXIPurchaseRepository.PurchaseCallback purchaseCallback;
    public final ArrayList list;
    /**
     * Stored as a primitive, so its value is fixed at construction and later changes to the source
     * variable do not reach the handler.
     */
    public final boolean flag;

    public TWXPurchaseRepositorySetupListenerLambda3(TWXPurchaseRepositorySetupListener setupListener, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback purchaseCallback, ArrayList list, boolean flag) {
        this.setupListener = setupListener;
        this.billingClient = billingClient;
        this.purchaseCallback = purchaseCallback;
        this.list = list;
        this.flag = flag;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // Here too the method parameter list shadows the field, so the stored ArrayList must be
        // read as this.list.
        this.setupListener.handleSkuDetailsSetupThird(this.billingClient, this.purchaseCallback, this.list, this.flag, billingResult, list);
    }
}
