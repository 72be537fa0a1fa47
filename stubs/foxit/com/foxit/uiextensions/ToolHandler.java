// Plain stand-in for the PDF SDK's tool handler type (the stand-in registers no tools).
package com.foxit.uiextensions;

public interface ToolHandler {
}
