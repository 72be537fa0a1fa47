package com.allalin.articlelibrary.ui.activities.dialog.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

/**
 * Base of the dialog screens: the project, collection and content item come from the arguments,
 * the switcher is the host activity.
 */
public class TWXBaseFragment extends Fragment {
    protected TWXProject project;
    protected TWXCollection collection;
    protected TWXContentItem contentItem;
    protected TWXFragmentSwitcher switcher;

    /**
     * Read on attach so that the fields are set before the screen builds its view; with no
     * arguments they stay null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            project = args.getParcelable(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA);
            collection = args.getParcelable(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA);
            contentItem = args.getParcelable(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA);
        }
        // switcher stays null when the host is not a TWXFragmentSwitcher.
        if (getActivity() instanceof TWXFragmentSwitcher) {
            switcher = (TWXFragmentSwitcher) getActivity();
        }
        // the host's options menu items reach the screen's onOptionsItemSelected
        setHasOptionsMenu(true);
    }
}
