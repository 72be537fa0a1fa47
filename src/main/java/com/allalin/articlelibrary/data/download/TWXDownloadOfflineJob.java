/*
 * Downloads, for offline use, every content item and uncached image of the given collections that
 * is not yet stored, and tracks the work in one progress notification per download id. start
 * counts each queued article and each image fetch as one unit in max, then registers as a
 * subscriber. onDownloadArticleUpdate counts finished updates whose tag begins with "offline_"
 * plus the download id until progress reaches max. close unsubscribes, and on success pushes the
 * offline-complete event and marks the collections offline, then runs the close callback.
 * stopCollectionDownload closes without marking, sets stop so later updates are ignored, and
 * removes the notification.
 */
package com.allalin.articlelibrary.data.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.allalin.articlelibrary.data.callbacks.TWXCallback;
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.Map;

public class TWXDownloadOfflineJob implements TWXDownloadSubscribe.TWXDownloaderSubscriber {

    public static final String TWX_OFFLINE_DOWNLOAD_COMPLETED = "TWX_OFFLINE_DOWNLOAD_COMPLETED";

    private Context context;
    /**
     * Total work units queued by start: one per article with content plus one per image not
     * already in Picasso's offline cache.
     */
    private int max = 0;
    /**
     * Finished units counted by onDownloadArticleUpdate; the job closes once this reaches max.
     */
    private int progress = 0;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotifyManager;
    /**
     * Set only by stopCollectionDownload, after which every update is dropped.
     */
    private boolean stop = false;
    private String title;
    private int notificationId;
    private TWXCollection[] collections;
    private String downloadId;
    private TWXCallback closeCallback;

    private static final String channelId = "channel-01";
    private static final String channelName = "Offline Channel";

    public TWXDownloadOfflineJob(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads title, so it must run after start has set it; the 10/0 progress bar is only a
     * placeholder until the first counted update replaces it with max and progress.
     */
    private NotificationCompat.Builder build() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setProgress(10, 0, false);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(false);
        if (title != null && !title.isEmpty()) {
            builder.setContentTitle("Download Offline (" + title + ")");
        } else {
            builder.setContentTitle("Download Offline");
        }
        builder.setSmallIcon(context.getApplicationInfo().icon);
        return builder;
    }

    /**
     * Synchronized with onDownloadArticleUpdate, so updates wait until every download is counted.
     */
    synchronized void start(final String downloadId, TWXProject project, final TWXCollection[] collections, TWXCallback closeCallback) {
        // Stored before the context check because close invokes it even on the early return.
        this.closeCallback = closeCallback;

        this.downloadId = downloadId;
        if (context == null) {
            close(true);
            return;
        }
        this.collections = collections;
        // Subscribing before any download is queued means no update from these downloads is
        // missed; the lock on start makes those updates wait until max is final.
        TWXDownloadSubscribe.subscribe(this);

        if (this.mNotifyManager == null) {
            this.mNotifyManager = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));
        }

        // Notification channels exist only from API 26, and posting on such devices needs the
        // channel to be created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            this.mNotifyManager.createNotificationChannel(notificationChannel);
        }

        // Notification id is derived from the first (at most 50) bytes of the download id
        this.notificationId = 0;
        // Uses the platform default charset; each byte is weighed by its place, so ids with the
        // same bytes in another order, such as "ab" and "ba", get different ids.
        byte[] bytes = downloadId.getBytes();
        // Example with ASCII bytes: "ab" gives 31*97+98 = 3105 and "ba" gives 31*98+97 = 3135;
        // long ids wrap on int overflow, and ids that differ only after byte 50 share a
        // notification.
        int length = bytes.length < 50 ? bytes.length : 50;
        for (int i = 0; i < length; i++) {
            this.notificationId = 31 * this.notificationId + bytes[i];
        }
        this.title = project.getTitle();
        // The collection name is added only for a single collection; with several, only the
        // project title is shown.
        if (collections.length == 1) {
            this.title += " - " + collections[0].getTitle();
        }
        this.builder = build();
        this.builder.setContentText("Download in progress");

        final TWXDatabase db = TWXDatabaseHelper.getDatabase(context);
        for (TWXCollection collection : collections) {
            for (TWXContentItem contentItem : db.itemDao().getAllFromCollectionId(project.getId(), collection.getId())) {
                String tag = "offline_" + downloadId + "_" + contentItem.getId();
                // The tag format "offline_<downloadId>_<itemId>" is what onDownloadArticleUpdate
                // matches by prefix; items already stored or already downloading add no units.
                if (!contentItem.isDownloaded(context) && !TWXDownloadManager.getJobManager(context).isDownloadingArticle(tag)) {
                    if (contentItem.isHasContent()) {
                        max++;
                        TWXDownloadManager.getJobManager(context).downloadArticle(tag, project, collection, contentItem, true);
                    }
                    for (Map.Entry<String, String> entry : contentItem.getImageLibrary().entrySet()) {
                        boolean download = true;
                        if (TextUtils.isEmpty(entry.getValue())) {
                            continue;
                        }
                        // Only fetch images that are not yet in the offline cache
                        try {
                            // With the OFFLINE policy this synchronous get succeeds only from
                            // Picasso's cache and throws otherwise; Picasso rejects get() on the
                            // main thread, so start must run on a background thread.
                            Picasso.get().load(entry.getValue()).networkPolicy(NetworkPolicy.OFFLINE).get();
                            download = false;
                        } catch (Exception e) {
                            // Each uncached image adds one unit, matched by exactly one pushed
                            // update from the fetch callback below.
                            max++;
                        }

                        if (download) {
                            Picasso.get().load(entry.getValue()).fetch(new Callback() {
                                @Override
                                public void onSuccess() {
                                    // STAGE_ARTICLE_COMPLETED is one of the stages onDownloadArticleUpdate counts,
                                    // so each image fetch advances progress once.
                                    TWXDownloadSubscribe.pushDownloadArticleUpdate(new TWXArticleUpdate(tag, contentItem, true, 1, TWXArticleUpdate.STAGE_ARTICLE_COMPLETED).setProgress(100));
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed image still pushes a completed update, so progress
                                    // can still reach max.
                                    onSuccess();
                                }
                            });
                        }
                    }
                }
            }
        }

        // With nothing to download the job closes at once as a success, so the collections are
        // still marked offline.
        if (max == 0) {
            close(true);
        } else {
            // Shows, for example, "0/7" for seven queued units.
            this.builder.setSubText(progress + "/" + max);
            this.mNotifyManager.notify(notificationId, builder.build());
        }
    }

    private void close(boolean success) {
        // Unsubscribing first stops further updates from reaching this job.
        TWXDownloadSubscribe.remove(this);

        if (success) {
            final TWXDatabase db = TWXDatabaseHelper.getDatabase(context);

            TWXDownloadSubscribe.pushDownloadOfflineComplete();
            // All collections are marked offline in one transaction, so either all of the flags
            // are written or none are.
            db.runInTransaction(() -> {
                for (TWXCollection c : collections) {
                    c.setOffline(true);
                    db.collectionsDao().insert(c);
                }
            });
        }

        TWXLogger.info("NOTIFICATION CLOSED");
        // Runs on both success and failure.
        closeCallback.callback();
    }

    @Override
    public synchronized void onDownloadArticleUpdate(TWXArticleUpdate update) {
        if (stop) {
            return;
        }
        // Completed, error and canceled stages each count as one finished unit.
        if ((update.getStage() == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED
                || update.getStage() == TWXArticleUpdate.STAGE_ARTICLE_ERROR
                || update.getStage() == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) && update.getTag().startsWith("offline_" + downloadId)) {
            progress++;
            TWXLogger.info("NOTIFICATION PROGRESS:" + progress + " MAX:" + max);
            // Uses >= so the job still closes if more updates arrive than were counted.
            if (progress >= max) {
                mNotifyManager.cancel(notificationId);
                close(true);
            } else {
                builder.setProgress(max, progress, false);
                builder.setSubText(progress + "/" + max);
                mNotifyManager.notify(notificationId, builder.build());
            }
        } else if (update.getStage() == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS && update.getTag().startsWith("offline_" + downloadId)) {
            // Progress stages only re-post the notification; no counts change.
            mNotifyManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public void onDownloadOfflineComplete() {
    }

    public String getDownloadId() {
        return downloadId;
    }

    /**
     * Synchronized with onDownloadArticleUpdate, so no update is handled between close and stop.
     */
    public synchronized void stopCollectionDownload() {
        // Closes as a failure, which unsubscribes without marking the collections offline.
        close(false);
        stop = true;
        mNotifyManager.cancel(notificationId);
    }
}
