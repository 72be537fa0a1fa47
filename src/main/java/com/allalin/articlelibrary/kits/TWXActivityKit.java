package com.allalin.articlelibrary.kits;

import android.app.Activity;
import android.content.Intent;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

/**
 * Ends a dialog activity with a message for its caller: the result code is the message (1 bought,
 * 2 signed in, 5 signed out), its data asks the caller to reload the project.
 */
public class TWXActivityKit {

    public static void finishWithMessage(int message, Activity activity) {
        finishWithMessage(message, activity, null, null);
    }

    /** As above, the data also holding the collection and content item that the message is about. */
    public static void finishWithMessage(int message, Activity activity, TWXCollection collection, TWXContentItem item) {
        activity.setResult(message, new Intent()
                .putExtra(TWXAppIntentExtra.TWX_SHOULD_RELOAD_INTENT_EXTRA, true)
                .putExtra(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection)
                .putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_INTENT_EXTRA, item));
        activity.finish();
    }
}
