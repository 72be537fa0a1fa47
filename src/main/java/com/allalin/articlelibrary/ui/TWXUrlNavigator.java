package com.allalin.articlelibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity;
import com.allalin.articlelibrary.util.TWXAppConstants;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

/**
 * Follows a link tapped in a project: "tp://item/ITEM-ID?page=N" (N from 1, optional) opens that
 * item of the project; an http(s) link opens in the device browser when it holds
 * EXTERNAL_BROWSER_STRING, else (as with WEB_BROWSER_STRING) in the app's web view.
 */
public class TWXUrlNavigator {
    public interface TpCollectionCallback {
        /** Another item of the project; pageIndex counts from 0. */
        void onUrlLoadIsSameCollection(TWXContentItem contentItem, int pageIndex);

        /** The item that is open; pageIndex counts from 0. */
        void onUrlLoadIsSameContentItem(int pageIndex);
    }

    private final String url;
    private final Activity activity;
    private final TWXProject project;
    private final TWXContentItem item;

    /** collection: the collection shown, if any (links are resolved over the whole project). */
    public TWXUrlNavigator(String url, Activity activity, TWXProject project, TWXCollection collection, TWXContentItem item) {
        this.url = url;
        this.activity = activity;
        this.project = project;
        this.item = item;
    }

    public void start(TpCollectionCallback callback) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("tp".equals(scheme) && "item".equals(uri.getHost())) {
            String id = uri.getLastPathSegment();
            String page = uri.getQueryParameter("page");
            int pageIndex = page != null && page.matches("\\d+") ? Integer.parseInt(page) - 1 : 0;
            if (item != null && item.getId().equals(id)) {
                callback.onUrlLoadIsSameContentItem(pageIndex);
                return;
            }
            TWXDatabaseHelper.executeTask(activity, new RoomCallback<TWXContentItem>() {
                @Override
                public TWXContentItem executeQuery(TWXDatabase database) {
                    return database.itemDao().getById(id);
                }

                @Override
                public void onResult(TWXContentItem contentItem) {
                    if (contentItem != null && project.getId().equals(contentItem.projectId)) {
                        callback.onUrlLoadIsSameCollection(contentItem, pageIndex);
                    }
                }
            });
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            if (url.contains(TWXAppConstants.EXTERNAL_BROWSER_STRING)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                activity.startActivity(new Intent(activity, TWXDialogActivity.class)
                        .putExtra(TWXAppIntentExtra.TWX_PAYWALL_TYPE, 5)
                        .putExtra("url.webview", url));
            }
        }
    }
}
