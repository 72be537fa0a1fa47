/*
 * Keeps one job manager per application context and runs its downloads on background threads
 * through the Needle library. Project resource archives and single article files share the
 * "download-thread" task type. Requests to start or stop offline collection jobs go through a
 * serial "offline-download-thread" task type, so they run one after another in call order. Article
 * stages go out as TWXArticleUpdate values through TWXDownloadSubscribe, while resource results go
 * to the caller's listener. Offline jobs are stored under a download id built from the project and
 * collection ids, and are removed again when the job calls its closed callback.
 */
package com.allalin.articlelibrary.data.download;

import android.content.Context;

import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener;
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback;
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls;
import com.allalin.articlelibrary.data.room.TWXDatabase;
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import needle.Needle;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads of a project's resources (holding its search index), of single articles and of whole
 * collections for offline reading.
 */
public class TWXDownloadManager {

    /**
     * The cached manager, replaced only when a different application context arrives.
     */
    private static TWXJobManager jobManager;

    /** One job manager for the application. */
    public static synchronized TWXJobManager getJobManager(Context context) {
        Context app = context.getApplicationContext();
        // The check compares application contexts, so any Activity or Service of the same app gets
        // the same manager. A different application context builds a new manager, and the old
        // manager's article tags and offline job map are no longer reachable from here.
        if (jobManager == null || jobManager.context != app) {
            jobManager = new TWXJobManager(app);
        }
        return jobManager;
    }

    /**
     * Holds the tags of article downloads in progress and the running offline jobs. Both
     * collections are thread-safe because the caller's thread and background threads read and
     * change them.
     */
    public static class TWXJobManager {
        private static final String DOWNLOADS = "download-thread";
        private static final String OFFLINE = "offline-download-thread";

        private final Context context;
        /**
         * Tags of article downloads that have started but not yet completed or failed. The add in
         * downloadArticle is also the check that keeps a tag from starting twice.
         */
        private final Set<String> articleTags = Collections.synchronizedSet(new HashSet<>());
        /**
         * Filled on the serial offline thread and emptied by the job's closed callback, on
         * whatever thread that callback runs.
         */
        private final Map<String, TWXDownloadOfflineJob> offlineJobs = new ConcurrentHashMap<>();

        TWXJobManager(Context context) {
            this.context = context;
        }

        /**
         * Fetches the project's resources unless the server answers that the stored etag is
         * current, unpacks them into the project's folder and moves the search index into place.
         */
        public void addResourceJob(String projectId, IProjectResourcesDownloadListener listener) {
            // The whole job runs on a background thread, so every listener call comes from that
            // thread.
            Needle.onBackgroundThread().withTaskType(DOWNLOADS).execute(() -> {
                try {
                    TWXDatabase db = TWXDatabaseHelper.getDatabase(context);
                    TWXProject project = db.projectsDao().getProjectById(projectId);
                    Map<String, String> params = new HashMap<>();
                    // The etag is sent only when the project is stored and has one. Otherwise the
                    // server has nothing to compare against and sends the full archive.
                    if (project != null && project.getResourceEtag() != null) {
                        params.put("etag", project.getResourceEtag());
                    }
                    Response<ResponseBody> response = ApplicationCalls.resources(context, projectId, params);
                    // A 304 means the stored resources are current. Nothing is unpacked and the
                    // stored etag is kept.
                    if (response.code() == 304) {
                        listener.onNothingChanged();
                        return;
                    }
                    if (!response.isSuccessful()) {
                        // Any other non-2xx answer reports its HTTP status, with an IOException
                        // that carries the server's error text.
                        listener.onError(response.code(), failure(response));
                        return;
                    }
                    // Files land under filesDir/projectId. An entry with the same name as an
                    // existing file overwrites it.
                    File folder = new File(context.getFilesDir(), projectId);
                    try (ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                        // Each entry name is taken as a path relative to the project folder. A
                        // file's parent folders are created before writing, because an archive
                        // need not list its directories as entries.
                        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                            File file = new File(folder, entry.getName());
                            if (entry.isDirectory()) {
                                file.mkdirs();
                            } else {
                                file.getParentFile().mkdirs();
                                // ZipInputStream returns -1 at the end of the current entry, so
                                // copy writes exactly one entry per call.
                                copy(zip, file, null);
                            }
                        }
                    }
                    // The unpacked index is renamed to the project's search database path. When
                    // the archive holds no index, nothing is moved and the previous index stays in
                    // place.
                    File index = new File(folder, "search" + TWXDatabaseHelper.EXTENSION);
                    if (index.exists() && !index.renameTo(TWXDatabaseHelper.getSearchDBPath(context, projectId))) {
                        throw new IOException("Search index not moved");
                    }
                    // The etag is kept on the stored project; a project not yet stored fetches again next time.
                    String etag = response.headers().get("ETag");
                    // The project is read again inside the transaction, so the row written back is
                    // the current one and not the copy read before the download. The etag is saved
                    // only after the files are in place; if anything fails earlier, the old etag
                    // stays and the next call fetches again.
                    db.runInTransaction(() -> {
                        TWXProject stored = db.projectsDao().getProjectById(projectId);
                        if (stored != null) {
                            stored.setResourceEtag(etag);
                            db.projectsDao().insert(stored);
                        }
                    });
                    // The only progress report is 100, given on success.
                    listener.onProgress(100);
                } catch (Exception e) {
                    // Every failure after the answer arrives, such as unzipping, renaming or the
                    // database write, is reported with code 0.
                    listener.onError(0, e);
                }
            });
        }

        /**
         * True from the downloadArticle call until the COMPLETED or ERROR update is pushed.
         */
        public boolean isDownloadingArticle(String tag) {
            return articleTags.contains(tag);
        }

        /**
         * Fetches the item's content into the content folder, pushing its stages under the tag; a
         * tag already downloading is not started again.
         */
        public void downloadArticle(String tag, TWXProject project, TWXCollection collection, TWXContentItem item, boolean offline) {
            // Set.add returns false when the tag is already present. A second call for a running
            // tag then pushes nothing at all.
            if (!articleTags.add(tag)) {
                return;
            }
            // CREATED is pushed on the caller's thread before queueing. ADDED follows once a
            // background thread takes the work.
            push(new TWXArticleUpdate(tag, item, offline, 0, TWXArticleUpdate.STAGE_ARTICLE_CREATED));
            Needle.onBackgroundThread().withTaskType(DOWNLOADS).execute(() -> {
                push(new TWXArticleUpdate(tag, item, offline, 0, TWXArticleUpdate.STAGE_ARTICLE_ADDED));
                try {
                    // The content is fetched from the relative path "items/<item id>" under the
                    // project.
                    Response<ResponseBody> response = ApplicationCalls.uriForDownload(context, project.getId(), "items/" + item.getId(), new HashMap<>());
                    if (!response.isSuccessful()) {
                        throw failure(response);
                    }
                    File file = item.getContentFile(context);
                    // The body is written to a ".part" sibling and renamed only after the whole
                    // stream is copied. The content file therefore gets only a fully copied body.
                    File part = new File(file.getPath() + ".part");
                    ResponseBody body = response.body();
                    long length = body.contentLength();
                    // A one-element array lets the lambda keep the last percentage it pushed.
                    int[] percent = {0};
                    copy(body.byteStream(), part, done -> {
                        // One update a percent, so large files don't flood the listeners.
                        if (length > 0 && done * 100 / length > percent[0]) {
                            // For example, with length 2,000,000, reaching done 20,000 gives 1 >
                            // 0, so an update for 1% is pushed. Further reads below 40,000 bytes
                            // still give 1 and push nothing. When the length is unknown (OkHttp
                            // reports -1), no progress updates are pushed.
                            percent[0] = (int) (done * 100 / length);
                            push(new TWXArticleUpdate(tag, item, offline, percent[0], TWXArticleUpdate.STAGE_ARTICLE_PROGRESS));
                        }
                    });
                    if (!part.renameTo(file)) {
                        throw new IOException("Content not stored");
                    }
                    // The tag is removed before COMPLETED is pushed, so a listener reacting to it
                    // can start the same tag again.
                    articleTags.remove(tag);
                    push(new TWXArticleUpdate(tag, item, offline, 100, TWXArticleUpdate.STAGE_ARTICLE_COMPLETED));
                } catch (Throwable t) {
                    articleTags.remove(tag);
                    TWXArticleUpdate update = new TWXArticleUpdate(tag, item, offline, 0, TWXArticleUpdate.STAGE_ARTICLE_ERROR);
                    update.setThrowable(t);
                    push(update);
                }
            });
        }

        /** Downloads the collections' articles and images; one job at a time, in call order. */
        public void startDownloadingCollections(TWXProject project, TWXCollection... collections) {
            // The id is computed on the caller's thread, from the same project and collections
            // order that stopDownloadingCollections must later pass.
            String downloadId = downloadId(collections, project);
            Needle.onBackgroundThread().withTaskType(OFFLINE).serially().execute(new TWXJobManagerStartDownloadRunnable(this, downloadId, project, collections));
        }

        /**
         * Runs on the serial offline thread. The job is put in the map before it starts, so a stop
         * queued after this start finds it.
         */
        void startOfflineJob(String downloadId, TWXProject project, TWXCollection[] collections) {
            TWXDownloadOfflineJob job = new TWXDownloadOfflineJob(context);
            offlineJobs.put(downloadId, job);
            job.start(downloadId, project, collections, new TWXJobManagerJobClosedCallback(this, downloadId));
        }

        void removeOfflineJob(String downloadId) {
            offlineJobs.remove(downloadId);
        }

        /** Stops the job that startDownloadingCollections began for the same collections. */
        public void stopDownloadingCollections(TWXProject project, TWXCollection... collections) {
            Needle.onBackgroundThread().withTaskType(OFFLINE).serially().execute(new TWXJobManagerStopDownloadRunnable(this, collections, project));
        }

        /**
         * The id is rebuilt from the arguments, so the stop matches only the same project with the
         * same collections in the same order. When no job matches, nothing happens.
         */
        void stopOfflineJob(TWXCollection[] collections, TWXProject project) {
            TWXDownloadOfflineJob job = offlineJobs.get(downloadId(collections, project));
            if (job != null) {
                job.stopCollectionDownload();
            }
        }

        /**
         * For example, project "p1" with collections "a" then "b" gives "p1_a_b". The order "b",
         * "a" gives "p1_b_a", which is a different job.
         */
        private static String downloadId(TWXCollection[] collections, TWXProject project) {
            StringBuilder id = new StringBuilder(project.getId());
            for (TWXCollection collection : collections) {
                id.append('_').append(collection.getId());
            }
            return id.toString();
        }

        private static void push(TWXArticleUpdate update) {
            TWXDownloadSubscribe.pushDownloadArticleUpdate(update);
        }

        /**
         * The message is the text of an {"error": …} body when there is one, else the HTTP status
         * message.
         */
        private static IOException failure(Response<?> response) {
            return new IOException(TWXRetroCallback.errorText(response));
        }

        /**
         * Receives the running total of bytes written after each write.
         */
        private interface Progress {
            void read(long done);
        }

        /**
         * Copies until the stream reports its end, then closes only the output file. For example,
         * 20,000 bytes read in full 8,192-byte chunks give the totals 8,192, 16,384 and 20,000.
         * The input stream is left for the caller to close.
         */
        private static void copy(InputStream in, File file, Progress progress) throws IOException {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progress != null) {
                        progress.read(done);
                    }
                }
            }
        }
    }
}
