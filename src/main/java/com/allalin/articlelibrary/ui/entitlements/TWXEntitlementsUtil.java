package com.allalin.articlelibrary.ui.entitlements;

import android.content.Context;
import android.net.Uri;

import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

public class TWXEntitlementsUtil {

    /**
     * The URL of an entitlements action (such as "signin") for the project, naming the collection
     * when there is one.
     */
    public static String urlForAction(TWXProject project, TWXCollection collection, String action, Context context) {
        // The base from getApi is joined as text, so it must end in "/" for the path to end in
        // entitlements/ and the action.
        Uri.Builder url = Uri.parse(TWXRetrofitBase.getApi(project.getId()) + "entitlements/" + action).buildUpon();
        if (collection != null) {
            // appendQueryParameter encodes the collection id.
            url.appendQueryParameter("collection_id", collection.getId());
        }
        return url.build().toString();
    }
}
