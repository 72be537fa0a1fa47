/*
 * Builds the purchase screen's state: the constructor loads the project's durations from the Room
 * database, asks the purchase repository for the options that match the paywall type, and hands
 * them to the repository for a store check. The repository reports back through the
 * PurchaseCallback methods, which fill the observable fields the layout binds to. addItems turns
 * the options into rows whose clicks go to getOnPurchaseOptionsClicked, which starts a store
 * purchase whose outcome arrives in onPurchasesUpdated. The remaining methods navigate through the
 * fragment switcher, toggle the entitlement login, and run a purchase restore.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult;
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository;
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository;
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXDuration;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding;
import com.allalin.articlelibrary.kits.TWXActivityKit;
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.TWXAlerter;
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewmodel for purchase screen. Allows the user to purchase collections and additional content items
 * Shows in app purchase options and also contains general things like going to the privacy policy
 * Also offers entitlement login/logout and restoring purchases
 */
public class TWXPaywallViewModel extends TWXBaseFragmentViewModel<Fragment> implements TWXIPurchaseRepository.PurchaseCallback {

    /**
     * Set only by onBillingSucces, so it stays null until the store check answers;
     * onPurchasesUpdated passes this list to itemWasBought.
     */
    public ObservableField<List<TWXNewPurchaseOption>> purchaseOptions = new ObservableField<>();
    /**
     * Null means no error is shown; cancellations and the codes that getErrorMessage maps to null
     * clear it.
     */
    public ObservableField<String> purchaseError = new ObservableField<>();
    public ObservableBoolean isLoading = new ObservableBoolean(false);
    /**
     * True once at least one buy option (type 1, or type 3 when not-in-store options are included)
     * has been reported by the store check.
     */
    public ObservableBoolean hasBuyPurchases = new ObservableBoolean(false);
    /**
     * True once at least one subscription option (type 0, or type 4 when not-in-store options are
     * included) has been reported.
     */
    public ObservableBoolean hasSubPurchases = new ObservableBoolean(false);
    private final TWXIPurchaseRepository repository = new TWXPurchaseRepository();
    private TWXCollection collection;
    private TWXContentItem item;

    /**
     * Constructor
     * @param project current twxproject
     * @param collection Collection the user wants to purchase
     */
    public TWXPaywallViewModel(TWXProject project, TWXCollection collection, TWXContentItem item, int paywallType, Activity activity, Fragment fragment, TWXFragmentSwitcher switcher) {
        super(project, activity, fragment, switcher);
        this.collection = collection;
        this.item = item;
        // Kept because inside the anonymous RoomCallback below, this refers to the callback, while
        // checkItemsInStore needs this view model as its PurchaseCallback.
        TWXPaywallViewModel vm = this;

        TWXDatabaseHelper.executeTask(activity, new RoomCallback<List<TWXDuration>>() {
            @Override
            public List<TWXDuration> executeQuery(TWXDatabase db) {
                // Loads the durations stored for this project; the result is passed to onResult
                // below.
                return db.durationDao().getByProjectId(project.getId());
            }

            @Override
            public void onResult(List<TWXDuration> result) {
                ArrayList<TWXNewPurchaseOption> purchaseOptions;

                // Type 0 selects the collection options and type 1 the content item options; every
                // other value, including 13 and -1, asks for the project options using the
                // collection.
                if (paywallType == 0) { // Paywall for collection
                    purchaseOptions = repository.getPurchaseOptionsForCollection(collection, result);
                } else if (paywallType == 1) { // Paywall for contentItem
                    purchaseOptions = repository.getPurchaseOptionsForContentItem(collection, item, result);
                } else if (paywallType == 13) {
                    purchaseOptions = repository.getPurchaseOptionsForProject(collection, result);
                } else {
                    purchaseOptions = repository.getPurchaseOptionsForProject(collection, result);
                }

                // With an empty list the store check is skipped, so onBillingSucces never runs,
                // purchaseOptions stays null and both flags stay false.
                if (purchaseOptions.size() > 0) {
                    // The fourth argument is the negation of includePurchasesThatAreNotInStore,
                    // which returns true, so false is passed here.
                    repository.checkItemsInStore(activity, vm, purchaseOptions, !includePurchasesThatAreNotInStore()); // Note the exclude!!!
                }
            }
        });
    }

    /**
     * Adds items to a view
     * @param layout layout to add items to
     * @param options purchase option list
     * @param callback click listener
     * @param type type of item to show (buy, subscribe, not-in-store-buy, not-in-store-subscribe)
     */
    public static void addItems(LinearLayout layout, List<TWXNewPurchaseOption> options, TWXCallbackWithResult<TWXNewPurchaseOption> callback, String type) {
        // A null list adds no rows.
        if (options == null) {
            return;
        }

        // Maps the type string to the numeric option type; an unknown string leaves -1, so only
        // options whose type is -1 would get rows.
        int purchaseOptionType = -1;

        if (type.equals("buy")) {
            purchaseOptionType = 1;
        } else if (type.equals("subscribe")) {
            purchaseOptionType = 0;
        } else if (type.equals("not-in-store-buy")) {
            purchaseOptionType = 3;
        } else if (type.equals("not-in-store-subscribe")) {
            purchaseOptionType = 4;
        }

        for (TWXNewPurchaseOption option : options) {
            // For example, "buy" maps to 1, so only options with type 1 get a row, added in list
            // order.
            if (option.getType() == purchaseOptionType) {
                // Inflated without attaching, so the row is added to the layout exactly once by
                // addView below.
                LayoutPaywallItemBinding itemBinding = LayoutPaywallItemBinding.inflate(LayoutInflater.from(layout.getContext()), layout, false);
                itemBinding.setPurchaseOption(option);
                itemBinding.getRoot().setOnClickListener(v -> {
                    // With a null callback the rows are still shown but do nothing when clicked.
                    if (callback != null) {
                        callback.callback(option);
                    }
                });
                layout.addView(itemBinding.getRoot());
            }
        }
    }

    /**
     * Opens privacypolicy webview
     */
    public void goToPrivacyPolicy(){
        TWXProject project = this.project.get();

        Bundle bundle = new Bundle();
        // Without a project a fixed default address is used; otherwise the project's own privacy
        // policy address is passed under the webview key.
        if(project == null){
            bundle.putString("url.webview", "https://platform.publisher.example/privacy?app=reader");
        }else{
            bundle.putString("url.webview", project.getPrivacyPolicyUrl());
        }
        switcher.switchFragment(5, "to_webview", bundle);
    }

    /**
     *Go to settings
     */
    public void goToSettings(){
        Bundle bundle = new Bundle();
        switcher.switchFragment(0, "to_settings", bundle);
    }

    @Bindable
    public String getPrivacyPolicyTitle() {
        TWXProject project = this.project.get();

        if (project != null) {
            return project.getPrivacyPolicyButtonTitle();
        }

        // No project means no button title.
        return null;
    }

    /**
     * Manages what happens when a item is clicked
     * @return return the clickmethod to the binding
     */
    @Bindable
    public TWXCallbackWithResult<TWXNewPurchaseOption> getOnPurchaseOptionsClicked() {
        return option -> {
                // Types 0 and 1 go to the store through buyItem, and the result comes back in
                // onPurchasesUpdated.
                if (option.getType() != 3 && option.getType() != 4) {
                    repository.buyItem(activity, this, option);
                } else if (includePurchasesThatAreNotInStore() && isReviewer()) {
                    // Only type 3 runs the kit purchase by product identifier; both types then
                    // show the test message.
                    if (option.getType() == 3) {
                        TWXInAppPurchasesKit.purchaseProductWithIdentifier(option.getProductIdentifier(), activity);
                    }
                    // The activity is finished with code 1 and the collection and item from the
                    // alert's callback, after the message has been handled.
                    TWXAlerter.showMessage(option.getPurchaseTitle(), R.string.paywall_test_purchase_message, activity, () -> TWXActivityKit.finishWithMessage(1, activity, collection, item));
                }
        };
    }

    /**
     * checks if enitlements is already done, if yes it logs out
     * if no it leads to login screen
     * @param view clicked view
     */
    public void onClickEntitlements(View view) {
        // Nothing happens when there is no switcher or no project.
        if (switcher != null) {
            TWXProject project = this.project.get();

            if (project != null) {
                if (project.hasEntitlementToken()) {
                    // Logging out clears the token on the project object, then writes the project
                    // back with insert so the cleared token is stored.
                    project.setEntitlementToken(null);

                    TWXDatabaseHelper.executeTask(activity,  new RoomCallback() {
                        @Override
                        public Object executeQuery(TWXDatabase db) {
                            db.projectsDao().insert(project);
                            return null;
                        }

                        @Override
                        public void onResult(Object result) {
                            // The activity is finished only after the database write has
                            // completed.
                            TWXActivityKit.finishWithMessage(5, activity);
                        }
                    });
                } else {
                    // A project without a token opens the login screen instead.
                    switcher.switchFragment(2, "login", null);
                }
            }
        }
    }

    /**
     * Attempts to restore purchases.
     */
    public void onRestorePurchases() {
        // The loading flag stays true until the restore callback runs, which resets it whether or
        // not an error came back.
        isLoading.set(true);
        new TWXRestorePurchaseRepo(error -> {
            isLoading.set(false);
            // Errors are both logged and shown in an alert; a null error finishes silently.
            if (error != null) {
                TWXLogger.error(error);
                TWXAlerter.showError(error, activity);
            }
        }, project.get(), activity).start();
    }

    @Bindable
    public String getEntitlementsTitle() {
        TWXProject project = this.project.get();

        // Returns the logout title while a token exists, otherwise the login title; no project, no
        // entitlement support, or a null or empty title all give null.
        if (project != null && project.supportsEntitlements()) {
            if (project.hasEntitlementToken()) { // User is logged in
                if (project.getEntitlementsLogoutTitle() != null && !project.getEntitlementsLogoutTitle().isEmpty()) {
                    return project.getEntitlementsLogoutTitle();
                }
            } else { // User is not logged in
                if (project.getEntitlementsLoginTitle() != null && !project.getEntitlementsLoginTitle().isEmpty()) {
                    return project.getEntitlementsLoginTitle();
                }
            }
        }
        return null;
    }

    @Bindable
    public String getEntitlementsDescription() {
        TWXProject project = this.project.get();

        // Follows the same rules as getEntitlementsTitle, using the logout and login descriptions.
        if (project != null && project.supportsEntitlements()) {
            if (project.hasEntitlementToken()) { // User is logged in
                if (project.getEntitlementsLogoutDescription() != null && !project.getEntitlementsLogoutDescription().isEmpty()) {
                    return project.getEntitlementsLogoutDescription();
                }
            } else { // User is not logged in
                if (project.getEntitlementsLoginDescription() != null && !project.getEntitlementsLoginDescription().isEmpty()) {
                    return project.getEntitlementsLoginDescription();
                }
            }
        }
        return null;
    }

    /**
     * Listener to callback after purchase
     * @param response billing response code
     * @param purchases updated purchases
     */
    @Override
    public void onPurchasesUpdated(int response, List<Purchase> purchases) {
        // Already owned counts as bought, like OK; but OK with a null purchase list falls to the
        // last branch, where getErrorMessage(OK) returns null, so the error is cleared while a
        // failure is still logged.
        if ((response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED || response == BillingClient.BillingResponseCode.OK) && purchases != null) {
            repository.itemWasBought(activity, purchases, purchaseOptions.get(), project.get());
        } else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
            TWXLogger.info("User Canceled");
            // A cancellation clears any earlier error instead of showing one.
            purchaseError.set(null);
        } else {
            purchaseError.set(getErrorMessage(response));
            TWXLogger.error("Purchase option not available: " + response);
        }
    }

    @Override
    public void onBillingError(int errorCode) {
        // Errors from the store check are shown using the same message mapping as failed
        // purchases.
        purchaseError.set(getErrorMessage(errorCode));
    }

    @Override
    public void onBillingSucces(ArrayList<TWXNewPurchaseOption> purchaseOptions) {
        // Scans only until both flags are set; for example, with types [0, 1, 3] the first sets
        // the subscription flag, the second sets the buy flag, and the loop breaks.
        for (TWXNewPurchaseOption option: purchaseOptions) {
            // The else-if chain means a type 1 option seen after the buy flag is already set
            // matches no branch.
            if (option.getType() == 1 && !hasBuyPurchases.get()) {
                hasBuyPurchases.set(true);
            } else if (option.getType() == 0 && !hasSubPurchases.get()) {
                hasSubPurchases.set(true);
            } else if (option.getType() == 3  && !hasBuyPurchases.get() && includePurchasesThatAreNotInStore()) {
                hasBuyPurchases.set(true);
            } else if (option.getType() == 4 && !hasSubPurchases.get() && includePurchasesThatAreNotInStore()) {
                hasSubPurchases.set(true);
            }

            if (hasBuyPurchases.get() && hasSubPurchases.get()) { // Both found, no need to check the remaining items
                break;
            }
        }

        // Stored after the loop even when it breaks early, so the full list, including every type,
        // is kept.
        this.purchaseOptions.set(purchaseOptions);
    }

    /**
     * Wraps a specific reason in the purchase_error format string; codes that are not failures
     * return null, and unknown codes are formatted with the raw number.
     */
    private String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_item_unavailable));
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_item_not_owned));
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return null;
            case BillingClient.BillingResponseCode.OK:
                return null;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return null;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_service_unavailable));
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_error));
            case BillingClient.BillingResponseCode.ERROR:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_error));
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // Reviewers get no message when the service is disconnected.
                if (isReviewer()) {
                    return null;
                }

                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_service_disconnected));
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_feature_not_supported));
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return this.getString(R.string.purchase_error, this.getString(R.string.purchase_error_billing_unavailable));
            default:
                return this.getString(R.string.purchase_error, errorCode);
        }
    }

    /**
     * Returns true, so types 3 and 4 count toward the flags and the reviewer branch in the click
     * handler can run.
     */
    private boolean includePurchasesThatAreNotInStore() {
        return true;
    }
}
