package com.allalin.articlelibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

/**
 * Screens opened from a detail page: the share chooser and the project at another item.
 */
public final class TWXNavigator {
    private TWXNavigator() {
    }

    /** Offers the item's title and its link on the publisher's server to the apps that send text. */
    public static void navigateToShare(TWXProject project, TWXContentItem item, Context context) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, item.getTitle())
                .putExtra(Intent.EXTRA_TEXT, item.getTitle() + "\n" + TWXRetrofitBase.getApi(project.getId()) + "items/" + item.getId());
        context.startActivity(Intent.createChooser(send, item.getTitle()));
    }

    /** Opens the project's screen at the item (and page index) of that collection. */
    public static void navigateToViewControllerForCollection(TWXCollection collection, TWXContentItem item, TWXProject project, Activity activity, boolean animated, int pageIndex) {
        Intent intent = new Intent(activity, TWXProjectActivity.class)
                .putExtra(TWXAppIntentExtra.TWX_PROJECT_ID_INTENT_EXTRA, project.getId())
                .putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
                .putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, item)
                .putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, pageIndex);
        activity.startActivity(intent);
        if (!animated) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
