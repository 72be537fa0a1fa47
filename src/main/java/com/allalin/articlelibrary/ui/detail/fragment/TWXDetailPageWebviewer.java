/*
 * Web page, used for web items and any other item type: the layout's root is a WebView. Once
 * TWXDetailPage has the downloaded content, the WebView loads it through a file URI built from the
 * file's path.
 */
package com.allalin.articlelibrary.ui.detail.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.io.File;

/**
 * A web item (and any other type): its downloaded page in a web view.
 */
public class TWXDetailPageWebviewer extends TWXDetailPage {
    public static TWXDetailPageWebviewer newInstance(int position, TWXProject project, TWXCollection collection, TWXCollectionStyle style, String itemId) {
        // Only the position, project, collection and item id go into the page's arguments.
        return withArguments(new TWXDetailPageWebviewer(), position, project, collection, itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the WebView returned here is the view that
        // show casts.
        return inflater.inflate(R.layout.detail_page_webviewer, container, false);
    }

    @Override
    protected void show(File content) {
        ((WebView) getView()).loadUrl(Uri.fromFile(content).toString());
    }
}
