/*
 * Wraps a PDF view control in a FrameLayout. The constructors create the control, and either
 * public init builds a UI extensions manager around it, turns off both toolbars, removes every
 * tool handler and module except the link, local and pan-zoom ones, and sends URI link taps to a
 * TWXPdfIHandler. One init shows an already loaded PDFDoc and the other opens a file path with a
 * password. When asked, both pick a page layout mode from the display's orientation. The lifecycle
 * and key methods forward to the manager once init has run and cast the constructor's context to
 * Activity, while paging and listener registration go straight to the control.
 */
package com.allalin.pdflibrary.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.actions.URIAction;
import com.foxit.sdk.pdf.annots.Link;
import com.foxit.uiextensions.ToolHandler;
import com.foxit.uiextensions.UIExtensionsManager;
import com.allalin.pdflibrary.handler.TWXPdfIHandler;

import java.lang.reflect.Field;

public class TWXPdfViewer extends FrameLayout {
    /**
     * Cast to Activity by init, the lifecycle forwarders and onKeyDown, so the view must be built
     * with an Activity for those to work.
     */
    private Context context;
    /**
     * Null until an init call, which is why every forwarder checks it before use.
     */
    private UIExtensionsManager manager;
    /**
     * Created in each constructor, so it is non-null from the start; init later hands it to the
     * manager.
     */
    private PDFViewCtrl pdfViewCtrl;
    /**
     * Gets link clicks and PDF exceptions from the link listener; when null, both are dropped.
     */
    private TWXPdfIHandler handler;
    /**
     * Read only inside init, where it goes to setMaxZoomLimit, so a value reaches the control only
     * if it is set before init.
     */
    private float maxScale = 4f;
    private OnTouchInterceptListener onTouchInterceptListener;

    public TWXPdfViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        pdfViewCtrl = new PDFViewCtrl(context);
        this.context = context;
    }

    public TWXPdfViewer(Context context) {
        super(context);
        this.context = context;
        pdfViewCtrl = new PDFViewCtrl(context);
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Takes an int that is widened to float, so only whole-number limits can be set here.
     */
    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
    }

    public OnTouchInterceptListener getOnTouchInterceptListener() {
        return onTouchInterceptListener;
    }

    public void setOnTouchInterceptListener(OnTouchInterceptListener onTouchInterceptListener) {
        this.onTouchInterceptListener = onTouchInterceptListener;
    }

    /**
     * The listener is set on both this layout and the inner control, so it also sees touches
     * delivered straight to the control.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        pdfViewCtrl.setOnTouchListener(l);
    }

    /**
     * When the listener returns true, this layout takes the gesture from its children; otherwise,
     * or with no listener, FrameLayout's default decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onTouchInterceptListener != null){
            if (onTouchInterceptListener.onInterceptTouch(ev)){
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Sets the document after the manager is built. With adaptLayout, a display wider than tall
     * gets mode 5 and any other gets 1, for example 1920x1080 gives 5 while 1080x1920 or a square
     * gives 1. Without adaptLayout, mode 1 is always used.
     */
    public void init(TWXPdfIHandler handler, boolean adaptLayout, PDFDoc document) {
        init(handler);
        pdfViewCtrl.setDoc(document);
        if (adaptLayout) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            float height = displaymetrics.heightPixels;
            float width = displaymetrics.widthPixels;
            if (width > height) {
                pdfViewCtrl.setPageLayoutMode(5);
            } else {
                pdfViewCtrl.setPageLayoutMode(1);
            }
        } else {
            pdfViewCtrl.setPageLayoutMode(1);
        }
    }


    /**
     * Opens the file through the manager, then picks the layout mode exactly as the PDFDoc
     * overload does, and unlike that overload it also sets zoom 0 at the end.
     */
    public void init(TWXPdfIHandler handler, boolean adaptLayout, String filePath, String password) {
        init(handler);
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        // The password must be non-null because getBytes is called on it, and it is encoded with
        // the platform default charset.
        manager.openDocument(filePath, password.getBytes());
        if (adaptLayout) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            float height = displaymetrics.heightPixels;
            float width = displaymetrics.widthPixels;
            if (width > height) {
                pdfViewCtrl.setPageLayoutMode(5);
            } else {
                pdfViewCtrl.setPageLayoutMode(1);
            }
        } else {
            pdfViewCtrl.setPageLayoutMode(1);
        }
        pdfViewCtrl.setZoom(0);
    }

    /**
     * Each forwarder below is meant to be called from the host's matching callback and does
     * nothing before init.
     */
    public void onStart() {
        if(manager != null){
            manager.onStart((Activity)context);
        }
    }

    public void onStop() {
        if(manager != null){
            manager.onStop((Activity)context);
        }
    }

    public void onPause() {
        if(manager != null){
            manager.onPause((Activity)context);
        }
    }

    public void onResume() {
        if(manager != null){
            manager.onResume((Activity)context);
        }
    }

    /**
     * Forwards destruction to the manager exactly like onDestroy.
     */
    public void onDestroyFragment(){
        if(manager != null){
            manager.onDestroy((Activity)context);
        }
    }

    public void onDestroy() {
        if(manager != null){
            manager.onDestroy((Activity)context);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if(manager != null){
            manager.onConfigurationChanged((Activity)context, config);
        }
    }
    
    /**
     * The manager gets the key first, and the view's default handling runs only when the manager
     * does not consume it.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        if(manager != null && manager.onKeyDown((Activity)context, keycode,event)){
            return true;
        }
        return super.onKeyDown(keycode, event);
    }

    /**
     * Matching is exact and case-sensitive, so any name other than these three, even "link
     * module", is removed by the loops in init.
     */
    private boolean shouldUnload(String module) {
        return  !module.equals("Link Module") &&
                !module.equals("Local Module") &&
                !module.equals("Pan Zoom Module");
    }

    /**
     * The manager is built with the application context but attached to the Activity; both
     * toolbars are disabled before onCreate, and the content view fills this layout.
     */
    private void init(TWXPdfIHandler handler) {
        // Stored before the link listener is installed so that listener reaches this handler.
        this.handler = handler;
        manager = new UIExtensionsManager(context.getApplicationContext(), pdfViewCtrl);
        manager.enableBottomToolbar(false);
        manager.enableTopToolbar(false);
        manager.setAttachedActivity((Activity)context);
        manager.onCreate((Activity)context, pdfViewCtrl, null);
        pdfViewCtrl.setUIExtensionsManager(manager);
        pdfViewCtrl.setMaxZoomLimit(maxScale);
        addView(manager.getContentView(), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Unregister every tool handler whose type constant is not kept by shouldUnload
        for (Field f : ToolHandler.class.getDeclaredFields()) {
            // Each declared field is read as a static String; instance fields, non-String fields
            // and inaccessible ones throw and are skipped by the empty catch.
            try {
                String type = (String)f.get(null);
                // Null and empty values are passed over before the name check.
                if(type != null && !type.isEmpty() && shouldUnload(type)){
                    // A type the manager has no handler for gives null and is left alone.
                    ToolHandler toolHandler = manager.getToolHandlerByType(type);
                    if(toolHandler != null){
                        manager.unregisterToolHandler(toolHandler);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Unload every module whose name constant is not kept by shouldUnload
        for (Field f : com.foxit.uiextensions.Module.class.getDeclaredFields()) {
        // Same reading of declared fields as the tool handler loop, with the same exceptions
        // swallowed.
        try {
            String name = (String)f.get(null);
            if(name != null && !name.isEmpty() && shouldUnload(name)){
                com.foxit.uiextensions.Module module = manager.getModuleByName(name);
                if(module != null){
                    module.unloadModule();
                }
            }
        } catch (Exception ignored) {
        }
    }
        
        // Links are enabled only after the pruning loops have run.
        manager.enableLinks(true);
        manager.setAttachedActivity((Activity)context);
        // Returns true only for a Link whose action is a URI; any other link, or one whose action
        // lookup throws, returns false.
        manager.setLinkEventListener(linkInfo -> {
            Log.d(getClass().getSimpleName(), Integer.toString(linkInfo.linkType));
            if(linkInfo.link instanceof Link){
                Link link = (Link)linkInfo.link;
                try {
                    // 6 is the URI action type
                    if(link.getAction().getType() == 6){
                        URIAction action = new URIAction(link.getAction());
                        if(this.handler != null){
                            // Undoes two encodings: "%20" to space and "%2B" to "+"; for
                            // "a%20b%2Bc" the result is "a b+c".
                            this.handler.onLinkClicked(action.getURI().replace("%20", " ").replace("%2B", "+"), context, pdfViewCtrl);
                        }
                        // Returns true even when no handler is set.
                        return true;
                    }
                } catch (PDFException pdfException) {
                    // The exception goes to the handler and execution then falls through to return
                    // false.
                    if(this.handler != null){
                        this.handler.onPDFException(pdfException, context);
                    }
                }
            }
            return false;
        });
    
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // A fully transparent colour, so link areas are not highlighted.
        manager.setLinkHighlightColor(Color.TRANSPARENT);

    }

    public int getCurrentPage() {
        return pdfViewCtrl.getCurrentPage();
    }

    public void registerPageEventListener(PDFViewCtrl.IPageEventListener pageEventListener) {
        pdfViewCtrl.registerPageEventListener(pageEventListener);
    }

    public void registerGestureEventListener(PDFViewCtrl.IGestureEventListener gestureEventListener) {
        pdfViewCtrl.registerGestureEventListener(gestureEventListener);
    }

    public void registerDocEventListener(PDFViewCtrl.IDocEventListener docEventListener) {
        pdfViewCtrl.registerDocEventListener(docEventListener);
    }

    /**
     * Negative pages, a missing document and pages at or past the count are all dropped silently,
     * so with 10 pages, 0 to 9 are accepted and 10 is ignored.
     */
    public void gotoPage(int page) {
        if(page < 0){
            return;
        }

        if(pdfViewCtrl.getDoc() == null || (page >= pdfViewCtrl.getPageCount())){
            return;
        }

        pdfViewCtrl.gotoPage(page);
    }

    /**
     * Any exception from the control yields 0, so callers see an empty document instead of an
     * error.
     */
    public int getPageCount(){
        try{
            return pdfViewCtrl.getPageCount();
        } catch (Exception e){
            return 0;
        }
    }

    /**
     * Returns the control's current document, which gotoPage treats as possibly null.
     */
    public PDFDoc getDoc(){
        return pdfViewCtrl.getDoc();
    }


    /**
     * Returning true from onInterceptTouch claims the whole gesture for the viewer.
     */
    public interface OnTouchInterceptListener{
        boolean onInterceptTouch(MotionEvent ev);
    }
}
