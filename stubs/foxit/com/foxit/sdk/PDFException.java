// Plain stand-in for the PDF SDK's error (the SDK itself is not available here).
package com.foxit.sdk;

public class PDFException extends Exception {
    public PDFException(String message) {
        super(message);
    }
}
