package com.allalin.pdflibrary.handler;

import android.content.Context;
import android.os.Parcelable;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;

/**
 * What the PDF viewer reports to its host: link taps, errors, share and toolbar events.
 */
public interface TWXPdfIHandler extends Parcelable {
    /**
     * Being Parcelable lets a handler go into an Intent or Bundle; an implementation must write
     * and restore its own state.
     */
    void onShareButtonClicked(Context context);

    void onPDFException(PDFException e, Context context);

    void onLinkClicked(String url, Context context, PDFViewCtrl pdfViewCtrl);

    void onOpenToolbar();

    void onCloseToolbar();

    void onSearchTextUpdate();

    void onOverviewPressed();

    void onBookmarkPressed();

    void onPagePressed();

    void onPageChanged();
}
