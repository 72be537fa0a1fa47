/*
 * Closed callback for one offline job: when the job calls it, it removes that job's entry from the
 * manager's offline job map, using the same download id it was registered under.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;

public final class TWXJobManagerJobClosedCallback implements TWXCallback {
    public final TWXDownloadManager.TWXJobManager manager;
    public final String downloadId;

    public TWXJobManagerJobClosedCallback(TWXDownloadManager.TWXJobManager manager, String downloadId) {
        this.manager = manager;
        this.downloadId = downloadId;
    }

    @Override
    public final void callback() {
        this.manager.removeOfflineJob(this.downloadId);
    }
}
