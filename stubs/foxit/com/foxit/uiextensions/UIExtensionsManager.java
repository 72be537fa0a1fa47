// Plain stand-in for the PDF SDK's UI extensions: no toolbars, tools or modules; opens documents and handles link taps.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.annots.Link;

public class UIExtensionsManager {
    /** 0: the tapped link is a link annotation. */
    public static final int LINK_ANNOTATION = 0;

    public interface ILinkEventListener {
        /** True when the link is handled. */
        boolean onLinkTapped(LinkInfo linkInfo);
    }

    public static class LinkInfo {
        public final int linkType;
        public final Object link;

        LinkInfo(int linkType, Object link) {
            this.linkType = linkType;
            this.link = link;
        }
    }

    private final PDFViewCtrl viewCtrl;
    private ILinkEventListener linkListener;
    private boolean linksEnabled;

    public UIExtensionsManager(Context context, PDFViewCtrl viewCtrl) {
        this.viewCtrl = viewCtrl;
    }

    public void openDocument(String path, byte[] password) {
        try {
            viewCtrl.setDoc(new PDFDoc(path, new String(password)));
        } catch (PDFException e) {
            viewCtrl.setDoc(null);
        }
    }

    public View getContentView() {
        return viewCtrl;
    }

    public void enableLinks(boolean enabled) {
        linksEnabled = enabled;
    }

    public void setLinkEventListener(ILinkEventListener listener) {
        linkListener = listener;
    }

    /** Called by the view for a tap on a link's area. */
    public boolean onLinkTapped(Link link) {
        return linksEnabled && linkListener != null && linkListener.onLinkTapped(new LinkInfo(LINK_ANNOTATION, link));
    }

    public ToolHandler getToolHandlerByType(String type) {
        // Always null here, while the SDK returns the tool handler registered for that type.
        return null;
    }

    public void unregisterToolHandler(ToolHandler handler) {
    }

    public Module getModuleByName(String name) {
        // Always null here, while the SDK returns the loaded module of that name.
        return null;
    }

    public void enableTopToolbar(boolean enabled) {
    }

    public void enableBottomToolbar(boolean enabled) {
    }

    public void setAttachedActivity(Activity activity) {
    }

    public void setLinkHighlightColor(int color) {
    }

    public void onCreate(Activity activity, PDFViewCtrl viewCtrl, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onConfigurationChanged(Activity activity, Configuration config) {
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }
}
