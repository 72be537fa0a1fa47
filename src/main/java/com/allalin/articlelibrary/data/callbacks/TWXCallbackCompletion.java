package com.allalin.articlelibrary.data.callbacks;

/**
 * Called when a piece of work is done, with its text result (null when there is none).
 */
public interface TWXCallbackCompletion {
    /**
     * The result may be null, so receivers must check it before use.
     */
    void complete(String result);
}
