/*
 * Logs one info line for each acknowledgement answer. The billing result is not read, so every
 * response code produces the same line.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingResult;
import com.allalin.articlelibrary.kits.core.TWXLogger;

/**
 * The acknowledge listener of TWXPurchaseRepository.itemWasBought.
 */
final class TWXPurchaseRepositoryAckHandler {
    static void handleAcknowledgeResponse(BillingResult billingResult1) {
        TWXLogger.info("Purchase acknowledged");
    }
}
