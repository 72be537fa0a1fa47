/*
 * Reads the user's subscription purchase history from Google Play and hands it to the callback as
 * a JSON text. start() builds a BillingClient and opens the connection. onBillingSetupFinished
 * then queries subscription history, and onPurchaseHistoryResponse turns each record into an
 * object with product_identifier, purchased_on and receipt. The callback gets the indented JSON
 * array on success. Every failure path reports null instead: setup errors, a disconnect, a failed
 * query, or an exception while building the client or the JSON.
 */
package com.allalin.articlelibrary.data.purchase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion;
import com.allalin.articlelibrary.kits.TWXDateKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWXGetSubscriptionsInfo implements PurchasesUpdatedListener, BillingClientStateListener,
        PurchaseHistoryResponseListener {
    private final TWXCallbackCompletion callback;
    /**
     * Only a weak reference is kept, so holding this object does not keep the Context alive; it is
     * read once, in start().
     */
    private final WeakReference<Context> context;

    /**
     * Assigned only in start(), so start() must run before the billing callbacks can use it.
     */
    private BillingClient mBillingClient;

    public TWXGetSubscriptionsInfo(TWXCallbackCompletion callback, Context context) {
        this.callback = callback;
        this.context = new WeakReference<>(context);
    }

    public void start() {
        TWXLogger.info("Start restoring purchases");
        // Any exception while building the client or starting the connection is reported as a null
        // result.
        try {
            mBillingClient = BillingClient.newBuilder(context.get()).enablePendingPurchases().setListener(this).build();
            mBillingClient.startConnection(this);
        } catch (Exception ex) {
            TWXLogger.error(ex);
            callback.complete(null);
        }
    }

    /**
     * Required because this object is registered with setListener; no purchase is started here, so
     * it only logs.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        TWXLogger.info("PURCHASES UPDATED");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            TWXLogger.info("Google In-app Billing is set up OK");
            // Passing this as the listener routes the answer to onPurchaseHistoryResponse below.
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this);
        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.getResponseCode());
            callback.complete(null);
            if (mBillingClient != null)
                mBillingClient.endConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped service connection is reported as a null result, and no reconnect is
        // attempted.
        callback.complete(null);
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {

        // 0 is the value of BillingResponseCode.OK; a null list is treated as a failed query.
        if (billingResult.getResponseCode() == 0 && list != null) {
            TWXLogger.info("Received subscriptions history from Google Play");
            try {
                JSONArray jsonArray = new JSONArray();
                for (PurchaseHistoryRecord purchase : list) {
                    // Only the first SKU of each record is used. A record with no SKUs throws
                    // here, and the catch below turns that into a null result for the whole list.
                    String productId = purchase.getSkus().get(0);
                    TWXLogger.info("Register Purchase: " + productId);
                    // A purchase time of zero or less is replaced by the value of
                    // TWXDateKit.getUnixTimestamp().
                    long purchased_on = purchase.getPurchaseTime() > 0 ? purchase.getPurchaseTime() : TWXDateKit.getUnixTimestamp();
                    JSONObject object = new JSONObject();
                    object.put("product_identifier", productId);
                    object.put("purchased_on", purchased_on);
                    object.put("receipt", purchase.getOriginalJson());
                    jsonArray.put(object);
                }
                // toString(4) indents nested values by four spaces; an empty history gives "[]",
                // not null.
                callback.complete(jsonArray.toString(4));
            } catch (Exception ex) {
                // Any JSON or record error discards all records gathered so far.
                callback.complete(null);
            }

        } else {
            TWXLogger.info("Failed to receive the in-app purchase history from Google Play, error " + billingResult.getResponseCode());
            if (mBillingClient != null)
                mBillingClient.endConnection();
            callback.complete(null);
        }
    }

}
