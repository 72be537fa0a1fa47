/*
 * Carries a BillingClient and an Activity across an asynchronous SKU details query, then calls
 * TWXPurchaseRepositoryLaunchHandler.onSkuDetailsForLaunch with both, followed by the query's
 * BillingResult and detail list.
 */
package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class TWXPurchaseRepositoryLaunchHandlerLambda implements SkuDetailsResponseListener {
    public final BillingClient billingClient;
    /**
     * Held by a strong reference until the response arrives, so the Activity stays reachable for
     * as long as this listener does.
     */
    public final Activity activity;

    public TWXPurchaseRepositoryLaunchHandlerLambda(BillingClient billingClient, Activity activity) {
        this.billingClient = billingClient;
        this.activity = activity;
    }

    @Override // com.android.billingclient.api.SkuDetailsResponseListener
    public final void onSkuDetailsResponse(BillingResult billingResult, List list) {
        // Arguments keep the order client, activity, result, list that the handler's parameter
        // list expects.
        TWXPurchaseRepositoryLaunchHandler.onSkuDetailsForLaunch(this.billingClient, this.activity, billingResult, list);
    }
}
