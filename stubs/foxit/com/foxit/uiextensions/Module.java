// Plain stand-in for the PDF SDK's module type (the stand-in loads no modules).
package com.foxit.uiextensions;

public interface Module {
    boolean unloadModule();
}
