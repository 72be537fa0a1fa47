// Plain stand-in for the PDF SDK's link action (the SDK itself is not available here).
package com.foxit.sdk.pdf.actions;

public class Action {
    /** The type of a URI action. */
    public static final int TYPE_URI = 6;
    final String uri;

    public Action(String uri) {
        this.uri = uri;
    }

    public int getType() {
        return uri != null ? TYPE_URI : 0;
    }
}
