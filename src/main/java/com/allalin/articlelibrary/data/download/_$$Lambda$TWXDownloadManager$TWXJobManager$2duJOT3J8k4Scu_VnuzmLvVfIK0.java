package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Runnable holding a job manager, collections and project; run() passes the collections and
 * project to the manager's stop-downloading method.
 */
public final /* synthetic */ class _$$Lambda$TWXDownloadManager$TWXJobManager$2duJOT3J8k4Scu_VnuzmLvVfIK0 implements Runnable {
    public final /* synthetic */ TWXDownloadManager.TWXJobManager f$0;
    public final /* synthetic */ TWXCollection[] f$1;
    public final /* synthetic */ TWXProject f$2;

    public /* synthetic */ _$$Lambda$TWXDownloadManager$TWXJobManager$2duJOT3J8k4Scu_VnuzmLvVfIK0(TWXDownloadManager.TWXJobManager manager, TWXCollection[] collections, TWXProject project) {
        this.f$0 = manager;
        this.f$1 = collections;
        this.f$2 = project;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0._lambda$stopDownloadingCollections$2$TWXDownloadManager$TWXJobManager(this.f$1, this.f$2);
    }
}
