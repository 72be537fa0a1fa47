/*
 * Keeps a result callback and a BillingClient until the billing library answers a SKU details
 * query, then passes both, with the BillingResult and detail list, to
 * TWXPurchaseRepositoryCheckHandler.onSkuDetailsForCheck.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;

import java.util.List;

public final class TWXPurchaseRepositoryCheckHandlerLambda implements SkuDetailsResponseListener {
    public final TWXCallbackWithResult callback;
    /**
     * Stored alongside the callback because the SKU details response carries no client, while the
     * check handler takes one as its second argument.
     */
    public final BillingClient billingClient;

    public TWXPurchaseRepositoryCheckHandlerLambda(TWXCallbackWithResult callback, BillingClient billingClient) {
        this.callback = callback;
        this.billingClient = billingClient;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // No check on the result code or on a null or empty list is made here; everything is
        // forwarded as received.
        TWXPurchaseRepositoryCheckHandler.onSkuDetailsForCheck(this.callback, this.billingClient, billingResult, list);
    }
}
