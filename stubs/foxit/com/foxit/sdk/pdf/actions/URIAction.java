// Plain stand-in for the PDF SDK's URI action (the SDK itself is not available here).
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.PDFException;

public class URIAction extends Action {
    public URIAction(Action action) throws PDFException {
        super(action.uri);
        if (action.getType() != TYPE_URI) {
            throw new PDFException("not a URI action");
        }
    }

    public String getURI() {
        return uri;
    }
}
