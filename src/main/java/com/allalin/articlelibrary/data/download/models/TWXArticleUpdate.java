/*
 * Carries one status report for an article download: the content item, a stage taken from the
 * STAGE_ constants, a progress value, an optional error, a tag and whether the download is
 * offline. The tag and offline flag are fixed at construction, while stage, progress and error can
 * be changed on the same instance afterwards. Because it is Serializable, every field, including
 * the item and the throwable, goes into its serialized form.
 */
package com.allalin.articlelibrary.data.download.models;

import com.allalin.articlelibrary.data.room.models.TWXContentItem;

import java.io.Serializable;

public class TWXArticleUpdate implements Serializable {
    public static final int STAGE_ARTICLE_CREATED = 0;
    public static final int STAGE_ARTICLE_ADDED = 1;
    public static final int STAGE_ARTICLE_PROGRESS = 2;

    public static final int STAGE_ARTICLE_COMPLETED = 4;

    public static final int STAGE_ARTICLE_CANCELED = 5;

    public static final int STAGE_ARTICLE_ERROR = 112;

    private TWXContentItem item;
    private int progress;

    private Throwable throwable;

    private final boolean offlineDownload;

    private final String tag;
    private int stage;


    /**
     * The throwable is not set here and stays null until setThrowable is called.
     */
    public TWXArticleUpdate(String tag, TWXContentItem item, boolean isOffline, int progress, int stage) {
        this.item = item;
        this.progress = progress;
        this.stage = stage;
        this.offlineDownload = isOffline;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isOfflineDownload() {
        return offlineDownload;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public TWXContentItem getItem() {
        return item;
    }


    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns this so calls can be chained, e.g. update.setProgress(50).getProgress() gives 50.
     */
    public TWXArticleUpdate setProgress(int progress) {
        this.progress = progress;
        return this;
    }

}
