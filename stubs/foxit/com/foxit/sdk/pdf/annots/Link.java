// Plain stand-in for the PDF SDK's link annotation (the SDK itself is not available here).
package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;

public class Link {
    private final Action action;
    /** Left, bottom, right, top in PDF page units. */
    private final float[] rect;

    public Link(Action action, float[] rect) {
        this.action = action;
        this.rect = rect;
    }

    public Action getAction() throws PDFException {
        return action;
    }

    public boolean contains(float x, float y) {
        return x >= rect[0] && y >= rect[1] && x <= rect[2] && y <= rect[3];
    }
}
