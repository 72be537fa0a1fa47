/*
 * Binding that inflates layout_paywall and redraws it from a TWXPaywallViewModel. setVm registers
 * one callback on the view model and on six of its observable fields, wires the restore, privacy
 * policy and entitlements buttons, and then binds once. Each later change posts a full bind to the
 * root view's queue. bind rebuilds the four purchase lists from the current purchase options, sets
 * the titles, spinner, error and entitlements texts, and hides any text view whose text is null.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;

/**
 * The views of layout_paywall bound to a TWXPaywallViewModel: every change of its observables
 * binds them again on the main thread (the billing library reports on its own threads).
 */
public class LayoutPaywallBinding {
    /**
     * Parallel to LISTS: entry i is the type passed to addItems for list view i, so both arrays
     * must keep the same length and order.
     */
    private static final String[] LIST_TYPES = {"buy", "subscribe", "not-in-store-buy", "not-in-store-subscribe"};
    private static final int[] LISTS = {R.id.paywall_buy_list, R.id.paywall_subscribe_list, R.id.paywall_not_in_store_buy_list, R.id.paywall_not_in_store_subscribe_list};

    private final View root;
    private TWXPaywallViewModel vm;

    private LayoutPaywallBinding(View root) {
        this.root = root;
    }

    public static LayoutPaywallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new LayoutPaywallBinding(inflater.inflate(R.layout.layout_paywall, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    public void setVm(TWXPaywallViewModel vm) {
        this.vm = vm;
        // A single callback shared by all observables; it posts bind instead of calling it, so a
        // change reported on another thread touches views only through the root's message queue.
        Observable.OnPropertyChangedCallback rebind = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                root.post(() -> bind());
            }
        };
        for (Observable observable : new Observable[]{vm, vm.project, vm.purchaseOptions, vm.purchaseError, vm.isLoading, vm.hasBuyPurchases, vm.hasSubPurchases}) {
            observable.addOnPropertyChangedCallback(rebind);
        }
        root.findViewById(R.id.paywall_restore).setOnClickListener(v -> vm.onRestorePurchases());
        root.findViewById(R.id.paywall_privacy_policy).setOnClickListener(v -> vm.goToPrivacyPolicy());
        root.findViewById(R.id.paywall_entitlements_button).setOnClickListener(vm::onClickEntitlements);
        // The first bind shows the current state before any property changes.
        bind();
    }

    private void bind() {
        for (int i = 0; i < LISTS.length; i++) {
            LinearLayout list = root.findViewById(LISTS[i]);
            // Cleared first because bind runs again on every change; without this, each rebind
            // would add the same rows again.
            list.removeAllViews();
            TWXPaywallViewModel.addItems(list, vm.purchaseOptions.get(), vm.getOnPurchaseOptionsClicked(), LIST_TYPES[i]);
        }
        show(R.id.paywall_buy_title, vm.hasBuyPurchases.get());
        show(R.id.paywall_subscribe_title, vm.hasSubPurchases.get());
        show(R.id.paywall_loading, vm.isLoading.get());
        text(R.id.paywall_error, vm.purchaseError.get());
        text(R.id.paywall_entitlements_title, vm.getEntitlementsTitle());
        text(R.id.paywall_entitlements_description, vm.getEntitlementsDescription());
        text(R.id.paywall_entitlements_button, vm.getEntitlementsTitle());
        // Falls back to the paywall_privacy_policy string when the project gives no button title.
        String privacy = vm.getPrivacyPolicyTitle();
        ((TextView) root.findViewById(R.id.paywall_privacy_policy)).setText(privacy != null ? privacy : root.getContext().getString(R.string.paywall_privacy_policy));
    }

    /** Shows the text, or hides the view when there is none. */
    private void text(int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        show(id, text != null);
    }

    private void show(int id, boolean shown) {
        root.findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
