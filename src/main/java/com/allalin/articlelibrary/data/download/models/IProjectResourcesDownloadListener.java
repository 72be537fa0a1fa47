package com.allalin.articlelibrary.data.download.models;

/**
 * Told how a project's resource download ends; called on a background thread.
 */
public interface IProjectResourcesDownloadListener {
    /**
     * The download manager passes only 100, after unpacking and storing the etag.
     */
    void onProgress(int progress);

    /** The server answered that the stored resources are unchanged. */
    void onNothingChanged();

    /** errorCode is the HTTP status, or 0 when no answer came. */
    void onError(int errorCode, Throwable t);
}
