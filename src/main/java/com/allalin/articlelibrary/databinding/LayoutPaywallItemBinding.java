/*
 * Binding that inflates layout_paywall_item and fills its title, info and price views from one
 * purchase option.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

/**
 * The views of layout_paywall_item bound to a purchase option: title, info and price ("not in
 * store" when the store has none).
 */
public class LayoutPaywallItemBinding {
    private final View root;

    private LayoutPaywallItemBinding(View root) {
        this.root = root;
    }

    public static LayoutPaywallItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new LayoutPaywallItemBinding(inflater.inflate(R.layout.layout_paywall_item, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Each call overwrites all three views, so the same binding can show another option. The price
     * view falls back to the paywall_not_in_store string when getPrice is null.
     */
    public void setPurchaseOption(TWXNewPurchaseOption option) {
        ((TextView) root.findViewById(R.id.paywall_item_title)).setText(option.getPurchaseTitle());
        TextView info = root.findViewById(R.id.paywall_item_info);
        info.setText(option.getPurchaseInfo());
        // A null info hides the row with GONE, so it takes no space in the item.
        info.setVisibility(option.getPurchaseInfo() != null ? View.VISIBLE : View.GONE);
        ((TextView) root.findViewById(R.id.paywall_item_price)).setText(option.getPrice() != null ? option.getPrice() : root.getContext().getString(R.string.paywall_not_in_store));
    }
}
