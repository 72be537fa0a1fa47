package com.allalin.articlelibrary.data.download;

import com.allalin.articlelibrary.data.callbacks.TWXCallback;

/**
 * Callback that keeps a download id and hands it back to its job manager when called.
 */
public final /* synthetic */ class _$$Lambda$TWXDownloadManager$TWXJobManager$Ey0YX4IqXw_RjSp_QkugVHP5uoY implements TWXCallback {
    public final /* synthetic */ TWXDownloadManager.TWXJobManager f$0;
    public final /* synthetic */ String f$1;

    public /* synthetic */ _$$Lambda$TWXDownloadManager$TWXJobManager$Ey0YX4IqXw_RjSp_QkugVHP5uoY(TWXDownloadManager.TWXJobManager manager, String downloadId) {
        this.f$0 = manager;
        this.f$1 = downloadId;
    }

    @Override // com.allalin.articlelibrary.data.callbacks.TWXCallback
    public final void callback() {
        this.f$0._lambda$null$0$TWXDownloadManager$TWXJobManager(this.f$1);
    }
}
