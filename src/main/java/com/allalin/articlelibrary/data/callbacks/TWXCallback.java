package com.allalin.articlelibrary.data.callbacks;

/**
 * Called when a piece of work is done.
 */
public interface TWXCallback {
    /**
     * Takes no arguments, so finishing and failing look the same to the receiver.
     */
    void callback();
}
