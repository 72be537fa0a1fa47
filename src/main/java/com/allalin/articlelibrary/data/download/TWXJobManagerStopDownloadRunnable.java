/*
 * Task queued by stopDownloadingCollections behind any earlier starts on the same serial thread.
 * When it runs, the manager rebuilds the download id from the project and collections, then stops
 * the matching job, or does nothing if none is registered.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

public final class TWXJobManagerStopDownloadRunnable implements Runnable {
    public final TWXDownloadManager.TWXJobManager manager;
    public final TWXCollection[] collections;
    public final TWXProject project;

    public TWXJobManagerStopDownloadRunnable(TWXDownloadManager.TWXJobManager manager, TWXCollection[] collections, TWXProject project) {
        this.manager = manager;
        this.collections = collections;
        this.project = project;
    }

    @Override
    public final void run() {
        this.manager.stopOfflineJob(this.collections, this.project);
    }
}
