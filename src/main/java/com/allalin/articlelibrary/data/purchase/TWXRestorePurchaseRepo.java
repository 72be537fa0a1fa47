/*
 * Restores purchases by reading in-app and then subscription purchase history from Google Play and
 * sending each list to the server for the given project. start() opens the billing connection, and
 * a successful setup queries in-app history. Once the server responds to that upload, subscription
 * history is queried and uploaded in turn. The callback gets null when the chain reaches its final
 * upload response. Otherwise it gets a text describing the failure: the exception message, the
 * setup failure with its code, "Disconnected" or "NOK".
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
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.lang.ref.WeakReference;
import java.util.List;

public class TWXRestorePurchaseRepo implements PurchasesUpdatedListener, BillingClientStateListener,
        PurchaseHistoryResponseListener {
    private final TWXCallbackCompletion callback;
    private final TWXProject project;
    /**
     * Only a weak reference is kept so this object does not keep the Context alive; it is read
     * again for each upload.
     */
    private final WeakReference<Context> context;

    private BillingClient mBillingClient;

    public TWXRestorePurchaseRepo(TWXCallbackCompletion callback, TWXProject project, Context context) {
        this.callback = callback;
        this.project = project;
        this.context = new WeakReference<>(context);
    }

    public void start() {
        TWXLogger.info("Start restoring purchases");
        try {
            mBillingClient = BillingClient.newBuilder(context.get()).enablePendingPurchases().setListener(this).build();
            mBillingClient.startConnection(this);
        } catch (Exception ex) {
            TWXLogger.error(ex);
            // The exception message is passed as the error text.
            callback.complete(ex.getMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // Required because this object is registered with setListener; restoring starts no
        // purchase, so it only logs.
        TWXLogger.info("PURCHASES UPDATED");
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            TWXLogger.info("Google In-app Billing is set up OK");
            // In-app history is queried first; subscriptions are queried only after the in-app
            // upload responds.
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
        } else {
            TWXLogger.paywallLog("Google In-app Billing setup failed (restore)", billingResult.getResponseCode());
            callback.complete("Google In-app Billing setup failed: " + billingResult.getResponseCode());
            if (mBillingClient != null)
                mBillingClient.endConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped service connection ends the restore with "Disconnected", and no reconnect is
        // attempted.
        callback.complete("Disconnected");
    }

    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {

        // 0 is the value of BillingResponseCode.OK; a null list counts as a failed query.
        if (billingResult.getResponseCode() == 0 && list != null) {
            TWXLogger.info("Received the in-app purchase history from Google Play");

            PurchaseCalls.purchaseHistory(context.get(), project, list, new TWXRetroCallback<Void>() {
                @Override
                public void onFailure(Throwable t) {
                    // A failed in-app upload stops the chain, so subscription history is never
                    // queried.
                    callback.complete(t.getMessage());
                }

                @Override
                public void onResponse(int code, Void body) {
                    // The second query reuses the same open connection, with an inline listener
                    // for subscription results.
                    mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() == 0 && list != null) {
                                TWXLogger.info("Received the purchase history from Google Play");
                                PurchaseCalls.purchaseHistory(context.get(), project, list, new TWXRetroCallback<Void>() {
                                    @Override
                                    public void onResponse(int code, Void body) {
                                        // Null tells the caller the whole restore completed.
                                        callback.complete(null);
                                        // The base TWXRetroCallback handling runs after the caller
                                        // has been told.
                                        super.onResponse(code, body);
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                        callback.complete("NOK");
                                        super.onFailure(t);
                                    }
                                });

                            } else {
                                TWXLogger.paywallLog("Failed to receive the purchase history from Google Play", billingResult.getResponseCode());
                                // A failed subscription query still reports "NOK", even though the
                                // in-app history was already uploaded.
                                callback.complete("NOK");
                            }
                            // This runs in both branches, after the subscription upload has been
                            // started or the failure reported, so the billing connection is closed
                            // either way.
                            if (mBillingClient != null)
                                mBillingClient.endConnection();
                        }
                    });
                    // This runs right after the subscription query is issued, without waiting for
                    // that query's result.
                    super.onResponse(code, body);
                }
            });
        } else {
            TWXLogger.info("Failed to receive the in-app purchase history from Google Play, error " + billingResult.getResponseCode());
            // The connection is ended before reporting, since nothing further is queried.
            if (mBillingClient != null)
                mBillingClient.endConnection();
            callback.complete("NOK");
        }
    }

}
