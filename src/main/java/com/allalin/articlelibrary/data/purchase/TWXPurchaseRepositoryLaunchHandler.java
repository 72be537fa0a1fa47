/*
 * Opens the store's purchase screen for the product whose details came back. On a non-OK code or
 * an empty list nothing is launched and no one is told.
 */
package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The product details listener of TWXPurchaseRepository.buyItem: launches the billing flow.
 */
final class TWXPurchaseRepositoryLaunchHandler {
    static void onSkuDetailsForLaunch(BillingClient billingClient, Activity activity, BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.size() > 0) {
            // Only the first details entry is used, even when the query returned several.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }
}
