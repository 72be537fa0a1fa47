/*
 * Hands the queried product details to the caller as returned, without checking the response code.
 * It then ends the billing connection.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;

import java.util.List;

/**
 * The product details listener of TWXPurchaseRepository.getPrices.
 */
final class TWXPurchaseRepositoryCheckHandler {
    static void onSkuDetailsForCheck(TWXCallbackWithResult<List<SkuDetails>> callback, BillingClient billingClient, BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
        callback.callback(skuDetailsList);
        // The connection is ended after the callback returns, so it serves this one query only.
        billingClient.endConnection();
    }
}
