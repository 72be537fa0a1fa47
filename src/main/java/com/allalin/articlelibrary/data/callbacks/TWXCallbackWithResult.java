package com.allalin.articlelibrary.data.callbacks;

/**
 * Called with the result of a piece of work.
 */
public interface TWXCallbackWithResult<T> {
    /**
     * The caller picks T, for example a list of product details.
     */
    void callback(T result);
}
