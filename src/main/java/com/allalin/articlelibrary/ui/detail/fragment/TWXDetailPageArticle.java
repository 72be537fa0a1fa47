/*
 * Article page: shows the downloaded PDF in the TWXPdfViewer that is this page's whole view. The
 * PDF opens at the start page given to newInstance, and scrollToPage can move it later. The viewer
 * is also passed the fragment's resume, pause and view-destroy events.
 */
package com.allalin.articlelibrary.ui.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler;
import com.allalin.pdflibrary.view.TWXPdfViewer;
import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.PDFDoc;

import java.io.File;

/**
 * An article: its downloaded PDF in a TWXPdfViewer, opened at the page asked.
 */
public class TWXDetailPageArticle extends TWXDetailPage {
    /**
     * Page to show, counted from 0. Kept here so that a scrollToPage made before the PDF opens is
     * applied when show runs.
     */
    private int page;

    public static TWXDetailPageArticle newInstance(int position, TWXProject project, TWXCollection collection, TWXCollectionStyle style, String itemId, int startNumber) {
        TWXDetailPageArticle article = withArguments(new TWXDetailPageArticle(), position, project, collection, itemId);
        article.page = startNumber;
        return article;
    }

    public TWXPdfViewer getPdfViewer() {
        // The layout's root is the viewer, so the view is cast directly. The result is null before
        // onCreateView and after the view is destroyed.
        return (TWXPdfViewer) getView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detail_page_article, container, false);
    }

    @Override
    protected void show(File content) {
        TWXPdfHandler handler = new TWXPdfHandler(getProject(), getContentItem());
        try {
            // Opening the document or moving to the page can throw PDFException. The handler then
            // reports it with the activity as context.
            getPdfViewer().init(handler, true, new PDFDoc(content.getPath(), ""));
            getPdfViewer().gotoPage(page);
        } catch (PDFException e) {
            handler.onPDFException(e, getActivity());
        }
    }

    /** Goes to the page (from 0) now, or when the PDF opens. */
    public void scrollToPage(int page) {
        this.page = page;
        // Without a view only the field changes, and show applies it once the PDF opens.
        if (getPdfViewer() != null) {
            getPdfViewer().gotoPage(page);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The viewer is resumed after the fragment; in onPause it is paused before the fragment.
        getPdfViewer().onResume();
    }

    @Override
    public void onPause() {
        getPdfViewer().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The viewer is told of the destroy before the fragment drops its view, while getPdfViewer
        // still returns it.
        getPdfViewer().onDestroyFragment();
        super.onDestroyView();
    }
}
