package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXProject;

/**
 * Runnable holding the download id, project and collections, forwarded in that order to the
 * manager's start-downloading method.
 */
public final /* synthetic */ class _$$Lambda$TWXDownloadManager$TWXJobManager$9LyjNfbzxewO9QptgRO2ymyQdOc implements Runnable {
    public final /* synthetic */ TWXDownloadManager.TWXJobManager f$0;
    public final /* synthetic */ String f$1;
    public final /* synthetic */ TWXProject f$2;
    public final /* synthetic */ TWXCollection[] f$3;

    public /* synthetic */ _$$Lambda$TWXDownloadManager$TWXJobManager$9LyjNfbzxewO9QptgRO2ymyQdOc(TWXDownloadManager.TWXJobManager manager, String downloadId, TWXProject project, TWXCollection[] collections) {
        this.f$0 = manager;
        this.f$1 = downloadId;
        this.f$2 = project;
        this.f$3 = collections;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.f$0._lambda$startDownloadingCollections$1$TWXDownloadManager$TWXJobManager(this.f$1, this.f$2, this.f$3);
    }
}
