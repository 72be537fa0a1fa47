/*
 * Image page: the layout's root is an ImageView. Once TWXDetailPage has the item's downloaded
 * file, show decodes the whole file with BitmapFactory and sets the bitmap on that view.
 */
package com.allalin.articlelibrary.ui.detail.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.io.File;

/**
 * An image item: its downloaded picture.
 */
public class TWXDetailPageImage extends TWXDetailPage {
    public static TWXDetailPageImage newInstance(int position, TWXProject project, TWXCollection collection, TWXCollectionStyle style, String itemId) {
        // Only the position, project, collection and item id go into the page's arguments.
        return withArguments(new TWXDetailPageImage(), position, project, collection, itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The returned ImageView is the view that show casts.
        return inflater.inflate(R.layout.detail_page_image, container, false);
    }

    @Override
    protected void show(File content) {
        ((ImageView) getView()).setImageBitmap(BitmapFactory.decodeFile(content.getPath()));
    }
}
