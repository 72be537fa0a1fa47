/*
 * Runs the product detail queries once the billing connection is set up. It splits the options'
 * product ids by type, queries subscriptions, in-app products or both, and passes the detail lists
 * to the repository's checkItemsinStore. When both kinds exist, the subscription query runs first
 * and its result waits in skuDetailsSubs until the in-app query answers. Each failure reports a
 * billing error code to the callback and ends the connection.
 */
package com.allalin.articlelibrary.data.purchase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection listener of TWXPurchaseRepository.checkItemsInStore: queries the subscription and
 * in-app details of the options and hands them to checkItemsinStore.
 */
public class TWXPurchaseRepositorySetupListener implements BillingClientStateListener {
    private final TWXPurchaseRepository repository;
    private final BillingClient billingClient;
    private final TWXIPurchaseRepository.PurchaseCallback billingCallback;
    private final ArrayList<TWXNewPurchaseOption> purchaseOptions;
    /**
     * Passed unchanged to checkItemsinStore.
     */
    private final boolean deleteWhenNotFound;
    /**
     * Each list stays null until its own query answers. A type with no options is therefore passed
     * to checkItemsinStore as null.
     */
    private List<SkuDetails> skuDetailsSubs = null;
    private List<SkuDetails> skuDetailsInApp = null;

    TWXPurchaseRepositorySetupListener(TWXPurchaseRepository repository, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound) {
        this.repository = repository;
        this.billingClient = billingClient;
        this.billingCallback = billingCallback;
        this.purchaseOptions = purchaseOptions;
        this.deleteWhenNotFound = deleteWhenNotFound;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A dropped connection is reported as the generic ERROR code, and the client is closed.
        billingCallback.onBillingError(BillingClient.BillingResponseCode.ERROR);
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        ArrayList<String> skusSubs = new ArrayList<>();
        ArrayList<String> skusInApp = new ArrayList<>();

        for (TWXNewPurchaseOption option : purchaseOptions) {
            // Type 0 goes to the subscription query and type 1 to the in-app query. Other types,
            // such as the 3 and 4 that the option model names, are never sent to the store.
            if (option.getType() == 0) {
                skusSubs.add(option.getProductIdentifier());
            } else if (option.getType() == 1) {
                skusInApp.add(option.getProductIdentifier());
            }
        }

        // For example, options of types 0, 1 and 3 give one subscription id and one in-app id, so
        // this branch runs. The in-app query is chained in handleSkuDetailsSetupFirst after the
        // subscription answer.
        if (skusSubs.size() > 0 && skusInApp.size() > 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skusSubs).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), new TWXPurchaseRepositorySetupListenerLambda1(this, skusInApp, billingClient, billingCallback, purchaseOptions, deleteWhenNotFound));

        } else if (skusSubs.size() > 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skusSubs).setType(BillingClient.SkuType.SUBS);

            billingClient.querySkuDetailsAsync(params.build(), new TWXPurchaseRepositorySetupListenerLambda2(this, billingClient, billingCallback, purchaseOptions, deleteWhenNotFound));
        } else if (skusInApp.size() > 0) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skusInApp).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(), new TWXPurchaseRepositorySetupListenerLambda3(this, billingClient, billingCallback, purchaseOptions, deleteWhenNotFound));
        } else {
            // Without any type 0 or 1 option, no query is made and the caller gets
            // ITEM_UNAVAILABLE.
            billingCallback.onBillingError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            billingClient.endConnection();
        }
    }

    /**
     * Takes the subscription answer of the two-query path. ITEM_ALREADY_OWNED counts as success,
     * like OK. The parameters shadow the fields of the same names, and the method uses the
     * parameters. The list is stored before the in-app query so the later handler can pass both
     * lists.
     */
    void handleSkuDetailsSetupFirst(ArrayList<String> skusInApp, BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound, BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            skuDetailsSubs = skuDetailsList;

            SkuDetailsParams.Builder params1 = SkuDetailsParams.newBuilder();
            params1.setSkusList(skusInApp).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params1.build(), new TWXPurchaseRepositorySetupListenerLambda0(this, billingClient, billingCallback, purchaseOptions, deleteWhenNotFound));
        } else {
            billingCallback.onBillingError(billingResult1.getResponseCode());
            billingClient.endConnection();
        }
    }

    /**
     * Completes the two-query path. It relies on skuDetailsSubs having been stored by
     * handleSkuDetailsSetupFirst, and passes that list with the in-app answer.
     */
    void handleSkuDetailsInit(BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound, BillingResult billingResult11, List<SkuDetails> skuDetailsList1) {
        if (billingResult11.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult11.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            skuDetailsInApp = skuDetailsList1;
            repository.checkItemsinStore(billingClient, billingCallback, purchaseOptions, skuDetailsSubs, skuDetailsList1, deleteWhenNotFound);
        } else {
            billingCallback.onBillingError(billingResult11.getResponseCode());
            billingClient.endConnection();
        }
    }

    /**
     * Subscription-only path: the new list is passed together with skuDetailsInApp, which no query
     * has set on this path.
     */
    void handleSkuDetailsSetupSecond(BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound, BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            skuDetailsSubs = skuDetailsList;
            repository.checkItemsinStore(billingClient, billingCallback, purchaseOptions, skuDetailsList, skuDetailsInApp, deleteWhenNotFound);
        } else {
            billingCallback.onBillingError(billingResult1.getResponseCode());
            billingClient.endConnection();
        }
    }

    /**
     * In-app-only path: skuDetailsSubs is passed as it stands, which no query has set on this
     * path.
     */
    void handleSkuDetailsSetupThird(BillingClient billingClient, TWXIPurchaseRepository.PurchaseCallback billingCallback, ArrayList<TWXNewPurchaseOption> purchaseOptions, boolean deleteWhenNotFound, BillingResult billingResult1, List<SkuDetails> skuDetailsList) {
        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            skuDetailsInApp = skuDetailsList;
            repository.checkItemsinStore(billingClient, billingCallback, purchaseOptions, skuDetailsSubs, skuDetailsList, deleteWhenNotFound);
        } else {
            billingCallback.onBillingError(billingResult1.getResponseCode());
            billingClient.endConnection();
        }
    }
}
