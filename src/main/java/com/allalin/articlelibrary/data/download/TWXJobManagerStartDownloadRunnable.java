/*
 * Task queued by startDownloadingCollections on the serial offline thread. When it runs, the
 * manager registers and starts the job for the download id computed earlier on the caller's
 * thread. Because the task type is serial, starts and stops run one after another in call order.
 */
package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

public final class TWXJobManagerStartDownloadRunnable implements Runnable {
    public final TWXDownloadManager.TWXJobManager manager;
    public final String downloadId;
    public final TWXProject project;
    public final TWXCollection[] collections;

    public TWXJobManagerStartDownloadRunnable(TWXDownloadManager.TWXJobManager manager, String downloadId, TWXProject project, TWXCollection[] collections) {
        this.manager = manager;
        this.downloadId = downloadId;
        this.project = project;
        this.collections = collections;
    }

    @Override
    public final void run() {
        this.manager.startOfflineJob(this.downloadId, this.project, this.collections);
    }
}
