/*
 * Builds OkHttp client builders whose redirect handling follows a single flag and which can share
 * one lazily made disk cache, and reports whether the active network is connected.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * HTTP clients and the network state.
 */
public class TWXHttpKit {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the largest size the cache may reach on disk.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static Cache cache;

    /**
     * A client builder; useCache shares one HTTP cache in the app's cache folder.
     */
    public static OkHttpClient.Builder getOkHttpClient(Context context, boolean useCache, boolean followRedirects) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects);
        if (useCache) {
            builder.cache(getCache(context));
        }
        return builder;
    }

    /**
     * Synchronized so that concurrent first calls create only one Cache on the "http" folder;
     * later calls reuse it, whatever context they pass.
     */
    private static synchronized Cache getCache(Context context) {
        if (cache == null) {
            cache = new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE);
        }
        return cache;
    }

    public static boolean isReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as unreachable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
