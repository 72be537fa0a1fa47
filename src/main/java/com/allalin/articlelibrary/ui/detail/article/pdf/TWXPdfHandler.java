/*
 * Connects the PDF viewer's callbacks to the app's navigation, alert and logging code for one
 * project and content item. The handler is Parcelable: writeToParcel stores the project and then
 * the item, and CREATOR reads them back in the same order to rebuild it. Clicked links go to
 * TWXUrlNavigator, which calls back either to jump to a page in the open PDF or to open another
 * item after its collection is looked up in the database. The toolbar, search, overview, bookmark
 * and page callbacks have empty bodies.
 */
package com.allalin.articlelibrary.ui.detail.article.pdf;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.allalin.articlelibrary.data.room.RoomCallback;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXDebugKit;
import com.allalin.articlelibrary.kits.core.TWXLogger;
import com.allalin.articlelibrary.ui.TWXAlerter;
import com.allalin.articlelibrary.ui.TWXNavigator;
import com.allalin.articlelibrary.ui.TWXUrlNavigator;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;

public class TWXPdfHandler implements TWXPdfIHandler {
    private TWXProject project;
    private TWXContentItem item;

    public static final Parcelable.Creator<TWXPdfHandler> CREATOR = new Parcelable.Creator<TWXPdfHandler>() {
        @Override
        public TWXPdfHandler createFromParcel(Parcel in) {
            // The read order must match writeToParcel, project first and then item, or each value
            // would be read as the other type.
            return new TWXPdfHandler(in.readParcelable(TWXProject.class.getClassLoader()), in.readParcelable(TWXContentItem.class.getClassLoader()));
        }

        @Override
        public TWXPdfHandler[] newArray(int size) {
            return new TWXPdfHandler[size];
        }
    };

    public TWXPdfHandler(TWXProject project, TWXContentItem item) {
        this.project = project;
        this.item = item;
    }

    @Override
    public void onShareButtonClicked(Context context) {
        // With no item nothing is shared.
        if (item != null) {
            TWXNavigator.navigateToShare(project, item, context);
        }
    }

    @Override
    public void onPDFException(PDFException e, Context context) {
        // The error alert appears only in debug mode and when there is a context, while the
        // exception is logged in every case.
        if (TWXDebugKit.isDebugMode() && context != null) {
            TWXAlerter.showError(e.getMessage(), context);
        }

        TWXLogger.error("PDF_LIBRARY_EXCEPTION", e);
    }

    @Override
    public void onLinkClicked(String url, Context context, PDFViewCtrl pdfViewCtrl) {
        // The context is cast to Activity, so callers must pass an Activity context or the cast
        // throws ClassCastException.
        new TWXUrlNavigator(url, (Activity) context, project, null, item).start(new TWXUrlNavigator.TpCollectionCallback() {
            @Override
            public void onUrlLoadIsSameCollection(TWXContentItem contentItem, int pageIndex) {
                TWXDatabaseHelper.executeTask(context, new RoomCallback<TWXCollection>() {
                    @Override
                    public TWXCollection executeQuery(TWXDatabase database) {
                        // The collection is looked up by the content item's id, and with no
                        // content item the result is null, which is still passed on to navigation.
                        if (contentItem != null) {
                            return database.collectionsDao().find(contentItem.getId());
                        }
                        return null;
                    }

                    @Override
                    public void onResult(TWXCollection collection) {
                        TWXNavigator.navigateToViewControllerForCollection(collection, contentItem, project, (Activity) context, true, pageIndex);
                    }
                });
            }

            @Override
            public void onUrlLoadIsSameContentItem(int pageIndex) {
                // For a link to the same item only the current viewer moves to the page, and no
                // database lookup happens.
                pdfViewCtrl.gotoPage(pageIndex);
            }
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order that CREATOR relies on.
        dest.writeParcelable(this.project, flags);
        dest.writeParcelable(this.item, flags);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors or other special contents.
        return 0;
    }

    @Override
    public void onOpenToolbar() {

    }

    @Override
    public void onCloseToolbar() {

    }

    @Override
    public void onSearchTextUpdate() {

    }

    @Override
    public void onOverviewPressed() {

    }

    @Override
    public void onBookmarkPressed() {

    }

    @Override
    public void onPagePressed() {

    }

    @Override
    public void onPageChanged() {

    }
}
