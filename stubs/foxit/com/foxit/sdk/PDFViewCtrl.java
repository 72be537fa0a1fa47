// Plain stand-in for the PDF SDK's view: holds the document and current page, draws nothing; a tap on a link's area fires the link listener.
package com.foxit.sdk;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.annots.Link;
import com.foxit.uiextensions.UIExtensionsManager;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends FrameLayout {
    public interface IPageEventListener {
        void onPageChanged(int oldPageIndex, int curPageIndex);
    }

    public interface IGestureEventListener {
        /** True when the tap is handled (links are then not looked at). */
        boolean onSingleTapConfirmed(MotionEvent e);
    }

    public interface IDocEventListener {
        void onDocOpened(PDFDoc document);
    }

    private final List<IPageEventListener> pageListeners = new ArrayList<>();
    private final List<IGestureEventListener> gestureListeners = new ArrayList<>();
    private final List<IDocEventListener> docListeners = new ArrayList<>();
    private UIExtensionsManager manager;
    private PDFDoc doc;
    private int page;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public void setUIExtensionsManager(UIExtensionsManager manager) {
        this.manager = manager;
    }

    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        this.page = 0;
        for (IDocEventListener l : docListeners) {
            l.onDocOpened(doc);
        }
    }

    public PDFDoc getDoc() {
        return doc;
    }

    public int getPageCount() {
        return doc.getPageCount();
    }

    public int getCurrentPage() {
        return page;
    }

    public boolean gotoPage(int index) {
        if (doc == null || index < 0 || index >= doc.getPageCount()) {
            return false;
        }
        int old = page;
        page = index;
        for (IPageEventListener l : pageListeners) {
            l.onPageChanged(old, index);
        }
        return true;
    }

    public void setPageLayoutMode(int mode) {
    }

    /**
     * Zoom is ignored here, unlike in the SDK's view, so a tap is always mapped as if the page
     * exactly fills the view.
     */
    public void setZoom(float zoom) {
    }

    public void setMaxZoomLimit(float limit) {
    }

    public void registerPageEventListener(IPageEventListener l) {
        pageListeners.add(l);
    }

    public void registerGestureEventListener(IGestureEventListener l) {
        gestureListeners.add(l);
    }

    public void registerDocEventListener(IDocEventListener l) {
        docListeners.add(l);
    }

    /** The current page fills the view; a tap is mapped to page units (origin bottom left). */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() != MotionEvent.ACTION_UP || doc == null || getWidth() == 0 || getHeight() == 0) {
            return true;
        }
        for (IGestureEventListener l : gestureListeners) {
            if (l.onSingleTapConfirmed(e)) {
                return true;
            }
        }
        PDRectangle size = doc.getPageSize(page);
        float x = size.getLowerLeftX() + e.getX() * size.getWidth() / getWidth();
        float y = size.getUpperRightY() - e.getY() * size.getHeight() / getHeight();
        for (Link link : doc.getLinks(page)) {
            if (link.contains(x, y) && manager != null && manager.onLinkTapped(link)) {
                break;
            }
        }
        return true;
    }
}
