/*
 * Keeps a process-wide list of download listeners and passes article updates and offline-complete
 * events to each one. An Activity, Fragment, View or ViewHolder listener is called on the main
 * thread through Needle, and any other listener on a background thread. Delivery is therefore
 * asynchronous: each push only queues the calls and returns. Every read or change of the list
 * holds one shared lock, so the list cannot change while a push walks it.
 */
package com.allalin.articlelibrary.data.download;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import java.util.ArrayList;
import java.util.Iterator;

import needle.Needle;

/**
 * Process-wide registry of download listeners; every list access is guarded by lock.
 */
public class TWXDownloadSubscribe {

    private static final Object lock = new Object();
    /**
     * Duplicates are allowed, so a listener that subscribes twice receives each event twice.
     */
    private static ArrayList<TWXDownloaderSubscriber> subscribers = new ArrayList<TWXDownloaderSubscriber>();

    public interface TWXDownloaderSubscriber {
        void onDownloadArticleUpdate(TWXArticleUpdate update);
        void onDownloadOfflineComplete();
    }

    public static void subscribe(TWXDownloaderSubscriber subscriber) {
        synchronized (TWXDownloadSubscribe.lock) {
            TWXLogger.debug("TWXDownloadSubscriber (subscribers count:" + subscribers.size() + ")");
            TWXLogger.debug("----------------------------START-------------------------------");
            subscribers.add(subscriber);
            for (TWXDownloaderSubscriber s : subscribers) {
                if (subscriber == s) {
                    TWXLogger.debug("TWXDownloadSubscriber (new):" + subscriber.getClass().getSimpleName());
                } else {
                    TWXLogger.debug("TWXDownloadSubscriber:" + s.getClass().getSimpleName());
                }
            }
            TWXLogger.debug("-----------------------------END-------------------------------");
        }
    }

    public static void remove(TWXDownloaderSubscriber subscriber) {
        synchronized (TWXDownloadSubscribe.lock) {
            Iterator<TWXDownloaderSubscriber> iterator = subscribers.iterator();
            while (iterator.hasNext()) {
                // Compares by identity and keeps scanning, so every copy of a listener added more
                // than once is removed.
                if (iterator.next() == subscriber) {
                    try {
                        iterator.remove();
                    } catch (Exception ignored) {
                    }
                }
            }
            TWXLogger.debug("TWXDownloadSubscriber (deleted):" + subscriber.getClass().getSimpleName());
        }
    }

    /**
     * Decides the callback thread: the main thread for these UI types, a background thread for
     * anything else.
     */
    private static boolean isUi(TWXDownloaderSubscriber subscriber) {
        return subscriber instanceof Activity || subscriber instanceof Fragment || subscriber instanceof View || subscriber instanceof RecyclerView.ViewHolder;
    }

    public static void pushDownloadOfflineComplete() {
        synchronized (TWXDownloadSubscribe.lock) {
            for (final TWXDownloaderSubscriber subscriber : subscribers) {
                TWXLogger.debug("TWXDownloadSubscriber (download offline completed):" + subscriber.getClass().getSimpleName());
                if (isUi(subscriber)) {
                    // Each call is queued with its own listener captured, so it can still run
                    // after that listener has been removed.
                    Needle.onMainThread().execute(subscriber::onDownloadOfflineComplete);
                } else {
                    Needle.onBackgroundThread().execute(subscriber::onDownloadOfflineComplete);
                }
            }
        }
    }

    public static void pushDownloadArticleUpdate(TWXArticleUpdate update) {
        synchronized (TWXDownloadSubscribe.lock) {
            for (final TWXDownloaderSubscriber subscriber : subscribers) {
                if (isUi(subscriber)) {
                    // The same update object is handed to every listener, each on its own queued
                    // task.
                    Needle.onMainThread().execute(() -> subscriber.onDownloadArticleUpdate(update));
                } else {
                    Needle.onBackgroundThread().execute(() -> subscriber.onDownloadArticleUpdate(update));
                }
            }
        }
    }
}
