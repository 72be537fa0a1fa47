/*
 * Adapts the billing library's acknowledge-purchase callback to a static handler: the one shared
 * instance holds no state and hands each BillingResult straight to
 * TWXPurchaseRepositoryAckHandler.handleAcknowledgeResponse.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class TWXPurchaseRepositoryAckHandlerLambda implements AcknowledgePurchaseResponseListener {
    public static final TWXPurchaseRepositoryAckHandlerLambda INSTANCE = new TWXPurchaseRepositoryAckHandlerLambda();

    /**
     * Private, so INSTANCE is the only object of this class that other code can use.
     */
    private TWXPurchaseRepositoryAckHandlerLambda() {
    }

    @Override // com.android.billingclient.api.AcknowledgePurchaseResponseListener
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        TWXPurchaseRepositoryAckHandler.handleAcknowledgeResponse(billingResult);
    }
}
