/*
 * Base of the detail pager's pages. A page is built through withArguments, which puts its
 * position, project, collection and item id in the fragment's arguments. Once its view exists, the
 * page reads its content item from the database. If the content file is already there it goes
 * straight to the subclass's show; otherwise the page subscribes to download updates, starts a
 * download and shows the file when the completed update for its own item arrives. The subscription
 * ends on that update or when the view is destroyed. onLoad and onUnload are empty hooks for
 * visibility changes that subclasses may override.
 */
package com.allalin.articlelibrary.ui.detail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.allalin.articlelibrary.data.download.TWXDownloadManager;
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe;
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.util.TWXAppIntentExtra;

import java.io.File;

/**
 * One page of the detail pager: loads its content item by id, downloads the item's content when
 * it is not there yet, and shows the downloaded file.
 */
public abstract class TWXDetailPage extends Fragment implements TWXDownloadSubscribe.TWXDownloaderSubscriber {
    private static final String ITEM_ID = "itemId";
    private static final String POSITION = "position";
    private TWXContentItem contentItem;

    /**
     * Everything goes into the arguments Bundle, which the fragment keeps if the system recreates
     * it. The project is read back by getProject, and the collection only when a download starts.
     */
    static <T extends TWXDetailPage> T withArguments(T page, int position, TWXProject project, TWXCollection collection, String itemId) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putParcelable(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA, project);
        args.putParcelable(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA, collection);
        args.putString(ITEM_ID, itemId);
        page.setArguments(args);
        return page;
    }

    public int getPosition() {
        // requireArguments throws when the page was not built through withArguments.
        return requireArguments().getInt(POSITION);
    }

    /** Null until the item has been read from the database. */
    public TWXContentItem getContentItem() {
        return contentItem;
    }

    protected TWXProject getProject() {
        return requireArguments().getParcelable(TWXAppIntentExtra.TWX_PROJECT_INTENT_EXTRA);
    }

    /** Shows the item's downloaded content in this page's view. */
    protected abstract void show(File content);

    /** The page became the visible one. */
    public void onLoad() {
    }

    /** Another page became the visible one. */
    public void onUnload() {
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        String itemId = requireArguments().getString(ITEM_ID);
        // executeQuery reads the item by id. onResult then receives it and chooses between showing
        // the file and downloading it.
        TWXDatabaseHelper.executeTask(requireActivity(), new RoomCallback<TWXContentItem>() {
            @Override
            public TWXContentItem executeQuery(TWXDatabase database) {
                return database.itemDao().getById(itemId);
            }

            @Override
            public void onResult(TWXContentItem item) {
                // Stored before the checks, so getContentItem and onDownloadArticleUpdate have the
                // item even when the view is already gone.
                contentItem = item;
                // A missing item shows nothing. getView is null when the answer comes after the
                // view was destroyed, and show must not touch a view that no longer exists.
                if (item == null || getView() == null) {
                    return;
                }
                Context context = requireContext();
                if (item.isDownloaded(context)) {
                    show(item.getContentFile(context));
                } else {
                    // Subscribes before the download starts, so the completion update reaches this
                    // page.
                    TWXDownloadSubscribe.subscribe(TWXDetailPage.this);
                    // The job id is "detail_" plus the item id, for example "detail_article-1".
                    TWXDownloadManager.getJobManager(context).downloadArticle("detail_" + itemId, getProject(),
                            requireArguments().getParcelable(TWXAppIntentExtra.TWX_COLLECTION_INTENT_EXTRA), item, false);
                }
            }
        });
    }

    @Override
    public void onDownloadArticleUpdate(TWXArticleUpdate update) {
        // Only the completed stage counts, and only for this page's own item while its view
        // exists. Updates for other items, which reach every subscribed page, are ignored.
        if (update.getStage() == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED && getView() != null
                && update.getItem().getId().equals(contentItem.getId())) {
            // Unsubscribes before showing, so a later update for the same item does not show the
            // file a second time.
            TWXDownloadSubscribe.remove(this);
            show(contentItem.getContentFile(requireContext()));
        }
    }

    @Override
    public void onDownloadOfflineComplete() {
    }

    @Override
    public void onDestroyView() {
        // Leaving the subscriber list here keeps updates from calling show on a page whose view is
        // gone.
        TWXDownloadSubscribe.remove(this);
        super.onDestroyView();
    }
}
