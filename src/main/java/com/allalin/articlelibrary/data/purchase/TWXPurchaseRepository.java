/*
 * Builds the purchase options offered for a collection, a content item or a set of durations,
 * checks them against Google Play Billing, and runs buying, acknowledging and reporting of
 * purchases. Each option carries an integer type that later store calls rely on: 0 for duration
 * options matched as subscriptions, 1 for collection or content-item options matched as in-app
 * products, and 3 or 4 once checkItemsinStore marks an option as missing from the store. Each
 * billing operation builds its own BillingClient and does its work inside that client's connection
 * callbacks, so results reach callers only asynchronously. itemWasBought also writes to the Room
 * database and reports each completed purchase to the server.
 */
package com.allalin.articlelibrary.data.purchase;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.PurchaseCalls;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.ArrayList;
import java.util.List;

public class TWXPurchaseRepository implements TWXIPurchaseRepository {
    public static final String TEST_IDENTIFIER_ITEM_NOT_UNAVAILABLE = "android.test.item_unavailable";
    public static final String TEST_IDENTIFIER_FOR_CANCELED = "android.test.canceled";
    private static final String TEST_IDENTIFIER_FOR_PURCHASED = "android.test.purchased";
    /**
     * When true, every option built by the three getters has its product identifier replaced by
     * TEST_IDENTIFIER_FOR_PURCHASED, so store lookups and purchases use that identifier instead of
     * the real one.
     */
    private boolean isDebug = false;

    /**
     * Each operation gets a new client with its own purchases listener, so clients and connections
     * are never shared between calls. Pending purchases are enabled, which is why itemWasBought
     * handles only purchases in the PURCHASED state.
     */
    private BillingClient getBillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        return BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
    }

    @Override
    public ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForCollection(TWXCollection collection, List<TWXDuration> durations) {
        // Duration options come first and the collection option is then inserted at index 0. For
        // example, two durations and a paid collection give [collection, duration1, duration2].
        ArrayList<TWXNewPurchaseOption> purchaseOptions = new ArrayList<>(this.getPurchaseOptionsForProject(collection, durations));
        // A null or free collection adds no option, leaving only the duration options.
        if (collection != null && !collection.isFree()) {
            TWXNewPurchaseOption purchaseOption = TWXNewPurchaseOption.optionWithCollection(collection.getTitle(), collection.getProductIdentifier(), collection.getId(), collection.getPurchaseTitle(), collection.getPurchaseInfo());
            purchaseOption.setType(1);
            if (isDebug) {
                purchaseOption.setProductIdentifier(TWXPurchaseRepository.TEST_IDENTIFIER_FOR_PURCHASED);
            }
            purchaseOption.setCollectionOrContentItemID(collection.getId());
            purchaseOptions.add(0, purchaseOption);
        }
        return purchaseOptions;
    }

    @Override
    public ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForContentItem(TWXCollection collection, TWXContentItem contentItem, List<TWXDuration> durations) {
        // The content item takes precedence. The collection option is used only when the content
        // item is null or free, so at most one single-purchase option is prepended.
        ArrayList<TWXNewPurchaseOption> purchaseOptions = new ArrayList<>(this.getPurchaseOptionsForProject(collection, durations));
        if (contentItem != null && !contentItem.isFree()) {
            // The third argument is the item's collection id, while the item's own id is set as
            // the collection-or-content-item id below.
            TWXNewPurchaseOption purchaseOption = TWXNewPurchaseOption.optionWithContentItem(contentItem.getTitle(), contentItem.getProductIdentifier(), contentItem.getCollectionId(), contentItem.getPurchaseTitle(), contentItem.getPurchaseInfo());
            purchaseOption.setType(1);
            purchaseOption.setCollectionOrContentItemID(contentItem.getId());
            if (isDebug) {
                purchaseOption.setProductIdentifier(TWXPurchaseRepository.TEST_IDENTIFIER_FOR_PURCHASED);
            }

            purchaseOptions.add(0, purchaseOption);
        } else if (collection != null && !collection.isFree()) {
            TWXNewPurchaseOption purchaseOption = TWXNewPurchaseOption.optionWithCollection(collection.getTitle(), collection.getProductIdentifier(), collection.getId(), collection.getPurchaseTitle(), collection.getPurchaseInfo());
            purchaseOption.setType(1);
            if (isDebug) {
                purchaseOption.setProductIdentifier(TWXPurchaseRepository.TEST_IDENTIFIER_FOR_PURCHASED);
            }
            purchaseOption.setCollectionOrContentItemID(collection.getId());

            purchaseOptions.add(0, purchaseOption);
        }
        return purchaseOptions;
    }

    @Override
    public ArrayList<TWXNewPurchaseOption> getPurchaseOptionsForProject(TWXCollection collection, List<TWXDuration> durations) {
        ArrayList<TWXNewPurchaseOption> purchaseOptions = new ArrayList<>();
        // A null or empty durations list gives an empty list rather than null.
        if (durations != null && durations.size() > 0) {
            for (TWXDuration duration : durations) {
                TWXNewPurchaseOption purchaseOption;
                if (collection != null) {
                    // Every duration option is tied to the collection id when a collection is
                    // given and to null otherwise.
                    purchaseOption = TWXNewPurchaseOption.optionWithDuration(duration.getTitle(), duration.getProductIdentifier(), collection.getId(), duration.getSummary());
                } else {
                    purchaseOption = TWXNewPurchaseOption.optionWithDuration(duration.getTitle(), duration.getProductIdentifier(), null, duration.getSummary());
                }
                purchaseOption.setType(0);

                purchaseOptions.add(purchaseOption);
                // The option is already in the list, but the override still applies because the
                // list holds that same object.
                if (isDebug) {
                    purchaseOption.setProductIdentifier(TWXPurchaseRepository.TEST_IDENTIFIER_FOR_PURCHASED);
                }
            }
        }
        return purchaseOptions;
    }

    /**
     * Fills in store prices for the options and either drops the ones the store does not know or
     * re-types them, then closes the client and returns the same list, changed in place, through
     * the callback. Type 0 options are matched only against the subscription details and type 1
     * options only against the in-app details. A null details list means no option of that type is
     * found.
     */
    void checkItemsinStore(BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, List<SkuDetails> skuDetailsSubs, List<SkuDetails> skuDetailsInApp, boolean deleteWhenNotFound) {
        if (purchaseOptions.size() > 0) {
            // The loop runs from the end so that remove(i) shifts only entries already visited.
            for (int i = purchaseOptions.size() - 1; i != -1; i--) {
                TWXNewPurchaseOption option = purchaseOptions.get(i);
                boolean found = false;
                String sku = option.getProductIdentifier();
                if (skuDetailsSubs != null && option.getType() == 0) {
                    for (SkuDetails skuDetails : skuDetailsSubs) {
                        // Every matching entry is applied, so if the store returns the same SKU
                        // twice, the last price wins.
                        if (sku.equals(skuDetails.getSku())) {
                            TWXLogger.info("Found details for: %s", sku);
                            option.setPrice(skuDetails.getPrice());
                            found = true;
                        }
                    }
                }
                if (skuDetailsInApp != null && option.getType() == 1) {
                    for (SkuDetails skuDetails : skuDetailsInApp) {
                        if (sku.equals(skuDetails.getSku())) {
                            TWXLogger.info("Found details for: %s", sku);
                            option.setPrice(skuDetails.getPrice());
                            found = true;
                        }
                    }
                }
                if (!found) {
                    // Options of any other type, such as 3 or 4 from an earlier check, never
                    // match, so they are removed when deleteWhenNotFound is set and otherwise keep
                    // their type.
                    if (deleteWhenNotFound) {
                        purchaseOptions.remove(i);
                    } else {
                        // Mark the option as not available in the store
                        if (option.getType() == 1) {
                            option.setType(3);
                        } else if (option.getType() == 0) {
                            option.setType(4);
                        }
                    }
                }
            }
        }
        // The connection is closed before the callback runs, whether or not any option matched.
        billingClient.endConnection();
        billingCallback.onBillingSucces(purchaseOptions);
    }

    @Override
    public void checkItemsInStore(Context context, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound) {
        final BillingClient billingClient = getBillingClient(context, TWXPurchaseRepositoryCheckItemsLambda.INSTANCE);

        // The setup listener receives this repository, the new client and all the caller's
        // arguments, so the store lookup runs only after the connection is set up.
        billingClient.startConnection(new TWXPurchaseRepositorySetupListener(this, billingClient, billingCallback, purchaseOptions, deleteWhenNotFound));
    }

    /**
     * Starts two independent tasks for the given purchases: acknowledging them on a new billing
     * connection, and, for each purchased one, updating the database and then reporting it to the
     * server. Purchases in any other state, such as pending, are skipped by both.
     */
    @Override
    public void itemWasBought(Activity activity, List<Purchase> purchases, List<TWXNewPurchaseOption> options, TWXProject project) {
        final BillingClient billingClient = getBillingClient(activity, TWXPurchaseRepositoryItemBoughtLambda.INSTANCE);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                billingClient.endConnection();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Acknowledgement runs whatever response code the setup returned, and already
                // acknowledged purchases are left alone.
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = TWXPurchaseRepositoryAckHandlerLambda.INSTANCE;
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                }
                // The connection stays open: ending it here would drop the acknowledgements still queued
            }
        });

        // This loop runs right after startConnection returns and does not wait for setup or
        // acknowledgement to finish.
        for (final Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            // Only the first SKU of each purchase is used for the duration lookup and the
            // transaction.
            final String sku = purchase.getSkus().get(0);
            TWXDatabaseHelper.executeTask(activity, new RoomCallback<TWXDuration>() {
                @Override
                public TWXDuration executeQuery(TWXDatabase db) {
                    // The duration may be absent for in-app SKUs; it is passed as found, together
                    // with the options and SKU, to the transaction.
                    TWXDuration duration = db.durationDao().getByProductIdentifier(sku);
                    db.runInTransaction(new TWXPurchaseRepositoryQueryTaskLambda(duration, options, sku, db));
                    // Returning null means onResult always receives null; it uses only the
                    // captured purchase.
                    return null;
                }

                @Override
                public void onResult(TWXDuration duration) {
                    // Report the purchase to the server
                    List<Purchase> purchasesBought = new ArrayList<>();
                    // Each purchase is reported in its own request with a one-element list, so
                    // three purchases make three server calls.
                    purchasesBought.add(purchase);
                    PurchaseCalls.purchase(activity, project, purchasesBought, new TWXRetroCallback<Void>() {
                        @Override
                        public void onResponse(int statusCode, Void result) {
                            // Every successful response finishes the activity, so with several
                            // purchases the first response to arrive closes it.
                            TWXActivityKit.finishWithMessage(1, activity, null, null);
                            super.onResponse(statusCode, result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Connects, looks up the store details of the option's product identifier as a subscription or
     * an in-app product, and hands them to the launch handler along with the client and activity.
     * Purchase results arrive through the listener built from billingCallback.
     */
    @Override
    public void buyItem(final Activity activity, final TWXIPurchaseRepository.PurchaseCallback billingCallback, final TWXNewPurchaseOption purchaseOption) {
        final BillingClient billingClient = getBillingClient(activity, new TWXPurchaseRepositoryBuyItemLambda(billingCallback));

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected");
                billingCallback.onBillingError(BillingClient.BillingResponseCode.ERROR);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // ITEM_ALREADY_OWNED is accepted like OK, so the details lookup still runs for an
                // item the user already owns.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Look up the SKU details needed to launch the billing flow
                    String skuType = "";
                    if (purchaseOption.getType() == 1) {
                        skuType = BillingClient.SkuType.INAPP;
                    } else if (purchaseOption.getType() == 0) {
                        skuType = BillingClient.SkuType.SUBS;
                    } else {
                        // Only types 0 and 1 map to a store SKU type; any other type, including 3
                        // and 4, returns here without a query or a callback.
                        return;
                    }

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    List<String> skuList = new ArrayList<>();

                    skuList.add(purchaseOption.getProductIdentifier());
                    params.setSkusList(skuList).setType(skuType);
                    billingClient.querySkuDetailsAsync(params.build(), new TWXPurchaseRepositoryLaunchHandlerLambda(billingClient, activity));
                } else {
                    // A failed setup reports its own response code to the caller and then closes
                    // the client.
                    billingCallback.onBillingError(billingResult.getResponseCode());
                    billingClient.endConnection();
                }
            }
        });
    }

    /**
     * Looks up in-app store details for the given product identifiers and passes them to the
     * callback through the check handler, which also receives the client.
     */
    public void getPrices(final Activity activity, final List<String> productIdentifiers, final TWXCallbackWithResult<List<SkuDetails>> callback) {
        final BillingClient billingClient = getBillingClient(activity, TWXPurchaseRepositoryGetPricesLambda.INSTANCE);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                TWXLogger.info("Google In-app Billing is disconnected");
                // A disconnect reports null, so callers must handle a null list as well as a list
                // of details.
                callback.callback(null);
                billingClient.endConnection();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The query runs whatever response code the setup returned; only a disconnect
                // produces the null result.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(productIdentifiers).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new TWXPurchaseRepositoryCheckHandlerLambda(callback, billingClient));
            }
        });
    }

    /**
     * Forwards the response code and purchase list unchanged to the caller's purchase callback.
     */
    static void onPurchasesForBuy(TWXIPurchaseRepository.PurchaseCallback billingCallback, BillingResult billingResult, List<Purchase> purchases) {
        billingCallback.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
    }

    static void onPurchasesForCheck(BillingResult billingResult, List<Purchase> purchases) {
    }

    static void onPurchasesUpdatedForPrices(BillingResult billingResult, List<Purchase> purchases) {
    }

    static void onItemBought(BillingResult billingResult, List<Purchase> purchases) {
    }
}
