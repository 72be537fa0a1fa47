package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.articlelibrary.databinding.LayoutPaywallBinding;
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

/**
 * Paywall fragment, creates the paywall layout and loads in the paywall viewModel
 * Paywall can show options to purchase a collection or contentItem
 * This fragment also has support to show some restore options
 */
public class TWXPaywallFragment extends TWXBaseFragment {

    private TWXPaywallViewModel viewModel;

    private int paywallType;

    /**
     * Creates View and the corresponding ViewModel
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching; the fragment manager adds the returned root to the
        // container.
        LayoutPaywallBinding binding = LayoutPaywallBinding.inflate(inflater, container, false);

        // viewModel is only created when arguments exist. Without them the binding has no vm and
        // the paywall stays empty.
        if(getArguments() != null){
            // -1 marks a missing key and triggers the "custom" bundle fallback below.
            paywallType = getArguments().getInt(TWXAppIntentExtra.TWX_PAYWALL_TYPE, -1);

            // 1 = content item paywall, 0 = collection paywall
            if (paywallType == 1 && contentItem != null) {
                // Purchase title takes precedence; the plain title is used when it is null.
                if (contentItem.getPurchaseTitle() != null) {
                    switcher.updateTitle(contentItem.getPurchaseTitle());
                } else {
                    switcher.updateTitle(contentItem.getTitle());
                }
            } else if (paywallType == 0 && collection != null) {
                if (collection.getPurchaseTitle() != null) {
                    switcher.updateTitle(collection.getPurchaseTitle());
                } else {
                    switcher.updateTitle(collection.getTitle());
                }
            } else {
                switcher.updateTitle(project.getTitle());
            }

            Bundle customBundle = getArguments().getBundle("custom");
            if(paywallType == -1 && customBundle != null){
                // Bundle.getInt without a default returns 0 when the key is absent, which selects
                // the collection paywall.
                paywallType = customBundle.getInt(TWXAppIntentExtra.TWX_PAYWALL_TYPE);
            }

            // The hosting activity must implement TWXFragmentSwitcher, or this cast throws
            // ClassCastException.
            viewModel = new TWXPaywallViewModel(project, collection, contentItem, paywallType, getActivity(), this, (TWXFragmentSwitcher) getActivity());
            binding.setVm(viewModel);
        }

        return binding.getRoot();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check if the base switcher was loaded properly
        if(switcher != null){
            // Check how this paywall was created and check if a title for it is available

            if (paywallType == 1 && contentItem != null) {
                switcher.updateTitle(contentItem.getTitle());
            } else if (paywallType == 0 && collection != null) {
                switcher.updateTitle(collection.getTitle());
            } else {
                switcher.updateTitle(project.getTitle());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 103 is the settings toolbar button
        if(item.getItemId() == 103) {
            viewModel.goToSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
